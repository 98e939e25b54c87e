package com.branoro.serviceno.rest;

/**
 * The service accounts found by a search.
 */
public class ServiceSearchResult {
}
