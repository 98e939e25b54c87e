package com.branoro.events;

/**
 * A web module asks for the web view's size (MideaCommonPlugin "webview").
 */
public class OpenWebviewEvent {
}
