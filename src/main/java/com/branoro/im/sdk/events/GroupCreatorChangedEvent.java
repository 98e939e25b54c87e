/*
 * Immutable notice of an ownership change, set once through the constructor: from is the previous
 * owner's account and to is the new owner's, both kept as given.
 */
package com.branoro.im.sdk.events;

/**
 * A team's owner changed from one account to another.
 */
public class GroupCreatorChangedEvent {
    private final String from;
    private final String to;
    private final String teamId;

    public GroupCreatorChangedEvent(String from, String to, String teamId) {
        this.from = from;
        this.to = to;
        this.teamId = teamId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getTeamId() {
        return teamId;
    }
}
