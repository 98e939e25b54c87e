/*
 * Collects the fields of a schedule update through setters. It has no getters, so its values are
 * read only by a serializer working on fields, which turns it into the JSON string that
 * ScheduleBeanNew.updateUserCalendar sends.
 */
package com.branoro.schedule.rest.request;

/**
 * The body of a schedule update (sent as JSON). Times are milliseconds; attendees and copiers are
 * uids joined by ",".
 */
public class SubmitRequest {
    /**
     * ScheduleListAdapter shows value 1 as a meeting and any other value as an item.
     */
    private int instancetype;
    private String subject;
    private String description;
    private String location;
    /**
     * Fields left unset keep their Java defaults, so an unset start or end time goes out as 0
     * milliseconds.
     */
    private long starttime;
    private long endtime;
    private String hosts;
    private String attendees;
    private String copiers;
    /**
     * An unset reminder is sent as 0.
     */
    private int reminder;
    /**
     * Null unless set; its format is not interpreted anywhere in this code.
     */
    private String recurringrule;

    public void setInstancetype(int instancetype) {
        this.instancetype = instancetype;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    public void setAttendees(String attendees) {
        this.attendees = attendees;
    }

    public void setCopiers(String copiers) {
        this.copiers = copiers;
    }

    public void setReminder(int reminder) {
        this.reminder = reminder;
    }

    public void setRecurringrule(String recurringrule) {
        this.recurringrule = recurringrule;
    }
}
