package com.branoro.common.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class McParcelableUtil {

    /**
     * Copies a list deeply by writing each item to a Parcel and reading it back through its
     * class's CREATOR. Only items of the given Parcelable classes are copied; other items are
     * taken over as they are.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> list, Class... classes) {
        List<T> copy = new ArrayList<>(list.size());
        for (T item : list) {
            Class type = null;
            for (Class c : classes) {
                if (c.isInstance(item)) {
                    type = c;
                    break;
                }
            }
            if (type == null || !(item instanceof Parcelable)) {
                copy.add(item);
                continue;
            }
            Parcel parcel = Parcel.obtain();
            try {
                ((Parcelable) item).writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                Parcelable.Creator<T> creator = (Parcelable.Creator<T>) type.getField("CREATOR").get(null);
                copy.add(creator.createFromParcel(parcel));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type.getName() + " has no CREATOR", e);
            } finally {
                parcel.recycle();
            }
        }
        return copy;
    }
}
