/*
 * Declares after advice on ChatPhotoFragment's clearSelected and afterViews with empty bodies, so
 * each match runs advice that does nothing.
 */
package com.drarezo.aop;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class DevAspect {
    @After("execution(*  com.branoro.fragment.ChatPhotoFragment.clearSelected(..))")
    public void afterClearSelected(final JoinPoint joinPoint){
    }
    @After("execution(*  com.branoro.fragment.ChatPhotoFragment.afterViews(..))")
    public void afterAfterViews(final JoinPoint joinPoint){
    }
}
