/*
 * Serializable holder for the display fields of one calendar invite, filled by
 * CalendarUtil.initCalendar. The date and time fields hold formatted text whose layout depends on
 * isOneDay. On one day, calendarDate is the date and calendarTime a "start - end" range; otherwise
 * they hold the start and the end, each as a date plus a time.
 */
package com.drarezo.mail;

import java.io.Serializable;

public class CalendarInfoEntity implements Serializable {
    /**
     * Holds the first attendee's participation status value.
     */
    private String calendarType;
    private String calendarDate;
    private String calendarTime;
    private String calendarTitle;
    private String calendarAddress;
    /**
     * True when the formatted start and end dates are equal.
     */
    private boolean isOneDay;
    /**
     * True once the current time is past the event end.
     */
    private boolean isTimeOut;
    /**
     * Organizer address with the "MAILTO:" prefix removed.
     */
    private String mailTo;
    /**
     * Holds the calendar's METHOD value.
     */
    private String reply;
    private String status;

    public String getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }

    public String getCalendarDate() {
        return calendarDate;
    }

    public void setCalendarDate(String calendarDate) {
        this.calendarDate = calendarDate;
    }

    public String getCalendarTime() {
        return calendarTime;
    }

    public void setCalendarTime(String calendarTime) {
        this.calendarTime = calendarTime;
    }

    public String getCalendarTitle() {
        return calendarTitle;
    }

    public void setCalendarTitle(String calendarTitle) {
        this.calendarTitle = calendarTitle;
    }

    public String getCalendarAddress() {
        return calendarAddress;
    }

    public void setCalendarAddress(String calendarAddress) {
        this.calendarAddress = calendarAddress;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getMailTo() {
        return mailTo;
    }

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }

    public boolean isOneDay() {
        return isOneDay;
    }

    public void setOneDay(boolean oneDay) {
        isOneDay = oneDay;
    }

    public boolean isTimeOut() {
        return isTimeOut;
    }

    public void setTimeOut(boolean timeOut) {
        isTimeOut = timeOut;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
