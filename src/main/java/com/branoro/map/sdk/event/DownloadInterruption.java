package com.branoro.map.sdk.event;

/**
 * A running download (app update or module) was interrupted.
 */
public class DownloadInterruption {
}
