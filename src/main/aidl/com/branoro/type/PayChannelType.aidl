// PayChannelType crosses the AIDL boundary (IWallet) as a Parcelable.
package com.branoro.type;

parcelable PayChannelType;
