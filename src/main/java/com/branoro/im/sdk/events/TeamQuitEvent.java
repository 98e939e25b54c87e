package com.branoro.im.sdk.events;

/**
 * The user left a team, or was removed from it (from: who did it).
 */
public class TeamQuitEvent {
    private final String teamId;
    private final String from;
    private final String teamName;
    private final String nickInTeam;

    public TeamQuitEvent(String teamId, String from, String teamName, String nickInTeam) {
        this.teamId = teamId;
        this.from = from;
        this.teamName = teamName;
        this.nickInTeam = nickInTeam;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getFrom() {
        return from;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getNickInTeam() {
        return nickInTeam;
    }
}
