/*
 * Holds the module whose install failed, fixed at construction, for subscribers to look up.
 */
package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * Installing a module failed.
 */
public class RefreshModuleFailEvent {
    private final ModuleInfo module;

    public RefreshModuleFailEvent(ModuleInfo module) {
        this.module = module;
    }

    public ModuleInfo getModule() {
        return module;
    }
}
