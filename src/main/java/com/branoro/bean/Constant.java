/*
 * Holds the production and test API base URLs, plus a fixed test request URL built on the test
 * base.
 */
package com.branoro.bean;

public class Constant {
    public static final String ONLINE = "https://api.prod.example/mas-api/";
    public static final String TEST = "https://api.test.example/mas-api/";
    public static final String TEST_TODO_COUNT_URL = TEST + "getTodoCount&target={\"PersonNo\":\"10000001\"}&type=[{\"type\":\"0\"}]";
}
