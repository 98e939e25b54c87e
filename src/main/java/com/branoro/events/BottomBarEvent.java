package com.branoro.events;

/**
 * A web module asks the home screen to show or hide its bottom tab bar.
 */
public class BottomBarEvent {
    private final boolean show;

    public BottomBarEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
