/*
 * A response body that nests a user's schedules in three levels: data, then one entry per day,
 * then the schedule units of that day. No setters exist, so the fields can only be filled
 * reflectively, as a JSON mapper does, and are then read through the getters.
 */
package com.branoro.schedule.rest.result;

import java.io.Serializable;
import java.util.List;

/**
 * A user's schedules in a time window, grouped by day ("yyyy-MM-dd").
 */
public class CalendarInfoResult extends BaseResult {
    /**
     * Stays null unless the reply carried a data object, so check it before reading calendars.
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
            private String date;
            private List<UnitsBean> units;

            public String getDate() {
                return date;
            }

            public List<UnitsBean> getUnits() {
                return units;
            }

            /** One schedule of the day; instancetype 1 is a meeting. */
            public static class UnitsBean implements Serializable {
                /**
                 * This field has the same name as ucalendarid in UserCalendarResult.DataBean.
                 */
                private int ucalendarid;
                private String userid;
                private int instancetype;
                private String subject;
                /**
                 * Start and end are kept as text, not dates; DateUtil.getDate turns text in its
                 * pattern into a Date and returns null for anything else.
                 */
                private String starttime;
                private String endtime;
                /**
                 * An int, not a boolean, so callers compare it with a value themselves.
                 */
                private int isallday;

                public int getUcalendarid() {
                    return ucalendarid;
                }

                public String getUserid() {
                    return userid;
                }

                public int getInstancetype() {
                    return instancetype;
                }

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
            }
        }
    }
}
