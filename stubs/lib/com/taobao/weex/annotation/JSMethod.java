/*
 * Stand-in for com.taobao.weex.annotation.JSMethod of the Weex SDK, which no package registry
 * serves. Written from its callers (the modules of drarezo/weex/module).
 */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a WXModule method that pages may call by its name (WXSDKInstance.callModuleMethod). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /** Whether the call runs on the main thread; otherwise it runs on the script thread. */
    boolean uiThread() default true;
}
