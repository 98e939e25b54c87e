/*
 * Implements LoginHistoryManager without declaring any members of its own.
 */
package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.manager.LoginHistoryManager;

public class LoginHistoryManagerImpl implements LoginHistoryManager {
}
