/*
 * A response body for one schedule in full: its owner, texts, times, recurrence rule, reminder and
 * attendees. Each attendee holds an id, a role number and the UserInfo from the common UI module.
 * Like the other results it extends BaseResult and exposes only getters.
 */
package com.branoro.schedule.rest.result;

import com.branoro.commonui.model.UserInfo;

import java.util.List;

/**
 * One schedule with its attendees (role 0 host, 1 participant, other copy-to).
 */
public class UserCalendarResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int ucalendarid;
        private String userid;
        private String subject;
        private String description;
        private String location;
        private String starttime;
        private String endtime;
        /**
         * Kept as the server's text; nothing here parses the rule.
         */
        private String recurringrule;
        private int reminder;
        /**
         * Null when the reply has no attendees field, so check it before iterating.
         */
        private List<AttendeesBean> attendees;

        public int getUcalendarid() {
            return ucalendarid;
        }

        public String getUserid() {
            return userid;
        }

        public String getSubject() {
            return subject;
        }

        public String getDescription() {
            return description;
        }

        public String getLocation() {
            return location;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getRecurringrule() {
            return recurringrule;
        }

        public int getReminder() {
            return reminder;
        }

        public List<AttendeesBean> getAttendees() {
            return attendees;
        }

        public static class AttendeesBean {
            private String attendeeid;
            /**
             * Compared by number; any value other than 0 or 1 falls into the copy-to case.
             */
            private int role;
            private UserInfo userInfo;

            public String getAttendeeid() {
                return attendeeid;
            }

            public int getRole() {
                return role;
            }

            public UserInfo getUserInfo() {
                return userInfo;
            }
        }
    }
}
