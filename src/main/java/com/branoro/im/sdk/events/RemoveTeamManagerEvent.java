package com.branoro.im.sdk.events;

/**
 * Accounts are no longer managers of a team (from: who removed them).
 */
public class RemoveTeamManagerEvent {
    private final String teamId;
    private final String from;
    private final String[] accounts;

    public RemoveTeamManagerEvent(String teamId, String from, String[] accounts) {
        this.teamId = teamId;
        this.from = from;
        this.accounts = accounts;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getFrom() {
        return from;
    }

    public String[] getAccounts() {
        return accounts;
    }
}
