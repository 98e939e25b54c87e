package com.branoro.rest;

/**
 * The team REST API that TeamBean creates with Retrofit. Nothing in the program calls it, so it names no call.
 */
public interface TeamRestClient {
}
