package com.branoro.web;

/**
 * Sticky: the main process's services of the web modules (WebAidlManger's interfaces) are connected. The web host
 * loads its page once it is posted (ModuleWebActivity.AfterViews).
 */
public class WebServiceConnectEvent {
}
