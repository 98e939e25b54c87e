package com.branoro.im.sdk.model;

/**
 * The "servers" object of a successful IM login (parsed with Gson; kept on the client by
 * MIMClient.set). Nothing built reads a server address from it yet, so it names no fields.
 */
public class ServerInfo {
}
