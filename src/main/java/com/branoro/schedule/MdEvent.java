package com.branoro.schedule;

/**
 * Events of the schedule module (EventBus).
 */
public class MdEvent {

    public enum Status {
        Success, Fail
    }

    /** A schedule changed; date ("yyyy-MM-dd HH:mm") is the day to refresh, empty for the selected one. */
    public static class RequestUpdateScheduleEvent {
        private final Status state;
        private final String date;

        public RequestUpdateScheduleEvent(Status state, String date) {
            this.state = state;
            this.date = date;
        }

        public Status getState() {
            return state;
        }

        public String getDate() {
            return date;
        }
    }
}
