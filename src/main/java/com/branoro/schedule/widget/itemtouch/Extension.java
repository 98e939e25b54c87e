package com.branoro.schedule.widget.itemtouch;

/**
 * A row that a swipe opens to show actions of this width behind it.
 */
public interface Extension {
    float getActionWidth();
}
