/*
 * Implements UserManager without declaring any members of its own.
 */
package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.manager.UserManager;

public class UserManagerImpl implements UserManager {
}
