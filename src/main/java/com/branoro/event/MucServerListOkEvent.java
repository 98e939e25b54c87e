package com.branoro.event;

/**
 * The list of organisation (MUC) servers was loaded.
 */
public class MucServerListOkEvent {
}
