package com.branoro.im.sdk.model;

import java.util.Map;

/**
 * The "servers" object of a successful IM login (parsed with Gson): the addresses of the IM
 * side servers by name, e.g. the file server.
 */
public class ServerInfo {
    private Map<String, String> servers;

    public Map<String, String> getServers() {
        return servers;
    }
}
