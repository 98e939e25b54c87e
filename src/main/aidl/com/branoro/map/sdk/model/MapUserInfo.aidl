// MapUserInfo crosses the AIDL boundary (IApplication) as a Parcelable.
package com.branoro.map.sdk.model;

parcelable MapUserInfo;
