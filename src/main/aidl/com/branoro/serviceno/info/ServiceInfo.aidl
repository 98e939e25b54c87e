// ServiceInfo crosses the AIDL boundary (web IServiceNo) as a Parcelable.
package com.branoro.serviceno.info;

parcelable ServiceInfo;
