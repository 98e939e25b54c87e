package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;

/**
 * Posted when the server confirmed a team this user created (create_team).
 */
public class TeamCreatedEvent {
    private final TeamInfo data;

    public TeamCreatedEvent(TeamInfo data) {
        this.data = data;
    }

    public TeamInfo getData() {
        return data;
    }
}
