// ModuleInfo crosses the AIDL boundary (IModule) as a Parcelable.
package com.branoro.map.sdk.model;

parcelable ModuleInfo;
