/*
 * Immutable notice of a joining member, set once through the constructor and read back through the
 * getters. It stores the member's account with its fApp, the team's id and name, and the member's
 * nickname in the team, each exactly as given.
 */
package com.branoro.im.sdk.events;

/**
 * A member (account of app fApp) joined a team.
 */
public class TeamMemberAddEvent {
    private final String account;
    private final String teamId;
    private final String teamName;
    private final String fApp;
    private final String nickInTeam;

    public TeamMemberAddEvent(String account, String teamId, String teamName, String fApp, String nickInTeam) {
        this.account = account;
        this.teamId = teamId;
        this.teamName = teamName;
        this.fApp = fApp;
        this.nickInTeam = nickInTeam;
    }

    public String getAccount() {
        return account;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getFApp() {
        return fApp;
    }

    public String getNickInTeam() {
        return nickInTeam;
    }
}
