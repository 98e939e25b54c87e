// Module access that the main process offers the web process (IModuleImpl serves it).
package com.branoro.web;

import com.branoro.map.sdk.model.ModuleInfo;

interface IModule {
    boolean isExits(in ModuleInfo moduleInfo);
}
