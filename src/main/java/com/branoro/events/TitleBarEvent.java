package com.branoro.events;

/**
 * A web module asks a host that is no MideaCommonListener (FoundWebFragment) to show or hide its
 * title bar, with the title to show (null keeps the current one).
 */
public class TitleBarEvent {
    private final boolean show;
    private final String title;

    public TitleBarEvent(boolean show, String title) {
        this.show = show;
        this.title = title;
    }

    public boolean isShow() {
        return show;
    }

    public String getTitle() {
        return title;
    }
}
