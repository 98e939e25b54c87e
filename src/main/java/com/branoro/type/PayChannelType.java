package com.branoro.type;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who a wallet payment is for (IWallet.setPayChannel), so that its result (the payResult action)
 * reaches it: Ecard a web page's card payment, LM a red packet, OTHER any other payment.
 */
public enum PayChannelType implements Parcelable {
    Ecard, LM, OTHER;

    public static final Creator<PayChannelType> CREATOR = new Creator<PayChannelType>() {
        @Override
        public PayChannelType createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public PayChannelType[] newArray(int size) {
            return new PayChannelType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
