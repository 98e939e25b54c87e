package com.drarezo.aop;

/**
 * The user info handed to the AOPPoint.getUserInfoSuccess join point. Nothing reads its contents.
 */
public class AOPUserInfo {
}
