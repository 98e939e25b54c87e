package com.branoro.model;

import android.view.View;

/**
 * A chooser page whose rows of type T can be picked.
 */
public interface SelectAble<T> {

    /** The row of model (its view) was tapped. */
    void onSelect(T model, View view);

    /** Shows the host's selection again. */
    void refresh();
}
