/*
 * A response body listing the schedules a user created, nested as data and then calendars. Each
 * entry carries only its subject, its times as text, an all-day flag and an instance type, with no
 * id of its own.
 */
package com.branoro.schedule.rest.result;

import java.util.List;

/**
 * The schedules a user created, in start order.
 */
public class ScheduleResult extends BaseResult {
    /**
     * Stays null unless the reply carried a data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CalendarsBean> calendars;

        public List<CalendarsBean> getCalendars() {
            return calendars;
        }

        public static class CalendarsBean {
            private String subject;
            /**
             * The times are raw text; DateUtil.getDate returns null for text that is not in its
             * "yyyy-MM-dd HH:mm" pattern.
             */
            private String starttime;
            private String endtime;
            private int isallday;
            private int instancetype;

            public String getSubject() {
                return subject;
            }

            public String getStarttime() {
                return starttime;
            }

            public String getEndtime() {
                return endtime;
            }

            public int getIsallday() {
                return isallday;
            }

            public int getInstancetype() {
                return instancetype;
            }
        }
    }
}
