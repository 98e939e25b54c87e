/*
 * Stand-in for com.taobao.weex.WXSDKEngine of the Weex SDK, which no package registry serves.
 * Written from its callers (ConnectApplication, drarezo/weex/demo/WeexDemoActivity): it keeps the
 * modules registered by name; there is no script engine.
 */
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new ConcurrentHashMap<>();

    private WXSDKEngine() {
    }

    /** Makes the module's @JSMethod methods callable by pages under moduleName. */
    public static void registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        MODULES.put(moduleName, moduleClass);
    }

    static Class<? extends WXModule> getModuleClass(String moduleName) {
        return MODULES.get(moduleName);
    }

    /**
     * Restarts the script engine so new WXEnvironment settings apply. The stand-in has no engine,
     * so there is nothing to restart.
     */
    public static void reload() {
    }
}
