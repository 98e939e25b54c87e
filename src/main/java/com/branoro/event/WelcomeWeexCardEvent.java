package com.branoro.event;

/**
 * The welcome card (a Weex page) is to be shown on the home screen.
 */
public class WelcomeWeexCardEvent {
}
