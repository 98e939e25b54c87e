/*
 * Implements SqManager without declaring any members of its own.
 */
package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.manager.SqManager;

public class SqManagerImpl implements SqManager {
}
