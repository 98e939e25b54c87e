/*
 * Immutable notice of a dismissed team, set once through the constructor. It keeps the team's name
 * beside its id, so a reader can name the team without a lookup.
 */
package com.branoro.im.sdk.events;

/**
 * A team was dismissed by its owner (from).
 */
public class GroupDismissEvent {
    private final String from;
    private final String teamId;
    private final String teamName;

    public GroupDismissEvent(String from, String teamId, String teamName) {
        this.from = from;
        this.teamId = teamId;
        this.teamName = teamName;
    }

    public String getFrom() {
        return from;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }
}
