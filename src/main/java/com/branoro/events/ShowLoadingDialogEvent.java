package com.branoro.events;

/**
 * Asks the open screens (every McBaseActivity) to show their loading dialog.
 */
public class ShowLoadingDialogEvent {
}
