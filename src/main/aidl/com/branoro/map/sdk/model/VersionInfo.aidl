// VersionInfo crosses the AIDL boundary (IApplication) as a Parcelable.
package com.branoro.map.sdk.model;

parcelable VersionInfo;
