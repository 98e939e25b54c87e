package com.branoro.commonui.widget.itemtouch;

/** A row that a swipe opens only as far as its actions reach. */
public interface Extension {
    float getActionWidth();
}
