package com.branoro.model;

/**
 * One page of a directory user search.
 */
public class SearchPage {
}
