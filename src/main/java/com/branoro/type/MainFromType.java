package com.branoro.type;

import java.io.Serializable;

/**
 * The screen that opened MainActivity, passed as the Serializable extra "from".
 */
public enum MainFromType implements Serializable {
    LOGIN,
    SPLASH,
    GUIDE,
    MAIN
}
