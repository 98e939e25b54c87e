/*
 * Each time it receives a Disposable, puts the inputting notice string into the given TextView and
 * ignores the Disposable.
 */
package com.drarezo.decorate

import android.widget.TextView

import com.yonghui.zsyh.R

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class InputNotifyShowConsumer<T>(private val textView: TextView) : Consumer<Disposable> {

    override fun accept(it: Disposable) {
        textView.setText(R.string.mc_chat_notify_inputting)
    }

}
