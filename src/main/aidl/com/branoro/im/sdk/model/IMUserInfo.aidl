// IMUserInfo crosses the AIDL boundary (IApplication) as a Parcelable.
package com.branoro.im.sdk.model;

parcelable IMUserInfo;
