package com.branoro.map.sdk.bean;

/**
 * Common base of the app's beans (singletons holding one area's logic).
 */
public abstract class BaseBean {
}
