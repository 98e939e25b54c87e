package com.branoro.map.sdk.bean;

/**
 * Runs after a module list request has ended, whether it succeeded or not.
 */
public interface AfterGetWidgets {
    void doAfter();
}
