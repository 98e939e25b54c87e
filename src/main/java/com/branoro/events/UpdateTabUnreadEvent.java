package com.branoro.events;

/**
 * A web module sets the badge of a home tab (position 0 = messages ... 4 = me); empty content
 * removes it.
 */
public class UpdateTabUnreadEvent {
    private final int position;
    private final String content;

    public UpdateTabUnreadEvent(int position, String content) {
        this.position = position;
        this.content = content;
    }

    public int getPosition() {
        return position;
    }

    public String getContent() {
        return content;
    }
}
