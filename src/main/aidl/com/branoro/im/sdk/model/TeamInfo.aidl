// TeamInfo crosses the AIDL boundary (web IIM) as a Parcelable.
package com.branoro.im.sdk.model;

parcelable TeamInfo;
