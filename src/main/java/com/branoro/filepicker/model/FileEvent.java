package com.branoro.filepicker.model;

/**
 * Files were picked in the file picker.
 */
public class FileEvent {
}
