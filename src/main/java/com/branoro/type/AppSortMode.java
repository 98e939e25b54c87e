package com.branoro.type;

/**
 * How the app list is laid out: CATEGORY_YES groups modules under category headers, CATEGORY_NONE
 * shows one flat, reorderable grid. Also posted on EventBus when the mode changes.
 */
public enum AppSortMode {
    CATEGORY_NONE,
    CATEGORY_YES
}
