/*
 * Keeps one eagerly created AppBean that holds the current sort mode, read through getMode and
 * replaced through setMode. Its starting mode comes from an AspectJ around-advice method reached
 * through getDefaultMode, not from a plain field value.
 */
package com.branoro.bean;

import com.drarezo.aop.CustomAspect;
import com.branoro.type.AppSortMode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AppBean {
    private static AppBean appBean;
    private static JoinPoint.StaticPart defaultModeJoinPoint = null;
    static {
        // This runs before the constructor call below because the instance's mode initializer
        // needs defaultModeJoinPoint. Static initializers run in source order, so swapping these
        // two lines would pass Factory.makeJP a null static part.
        preClinit();
        appBean = new AppBean();
    }
    private AppSortMode mode = getDefaultMode();

    private AppSortMode getDefaultMode() {
        // Pairs the static join point with this instance as both the this object and the target.
        // The cast below relies on Factory.makeJP returning an object that also implements
        // ProceedingJoinPoint.
        JoinPoint point = Factory.makeJP(defaultModeJoinPoint, this, this);
        return getDefaultModeAdvice(this, point, CustomAspect.aspectOf(), (ProceedingJoinPoint) point);
    }

    public static AppBean getInstance() {
        return appBean;
    }
    private AppBean() {

    }

    private static final AppSortMode getDefaultModeBody(AppBean self, JoinPoint point) {
        return AppSortMode.CATEGORY_NONE;
    }

    private static void preClinit() {
        Factory factory = new Factory("AppBean.java", AppBean.class);
        defaultModeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getDefaultMode", "com.branoro.bean.AppBean", "", "", "", "com.branoro.type.AppSortMode"), 25);
    }

    // Woven around-advice for getDefaultMode; always yields CATEGORY_YES
    private static final AppSortMode getDefaultModeAdvice(AppBean self, JoinPoint thisJoinPoint, CustomAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        return AppSortMode.CATEGORY_YES;
    }

    public AppSortMode getMode() {
        return mode;
    }

    /**
     * No check is made, so null is stored as given and getMode then returns null.
     */
    public void setMode(AppSortMode mode) {
        this.mode = mode;
    }
}
