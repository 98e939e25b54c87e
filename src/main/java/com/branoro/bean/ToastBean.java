/*
 * Shows short toasts through one instance using the application context; a call from a worker
 * thread is posted to the main looper, and a call on the main thread shows at once.
 */
package com.branoro.bean;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.branoro.commonui.CommonApplication;

/**
 * Shows short toasts with the application context, from any thread.
 */
public class ToastBean {
    private static final ToastBean instance = new ToastBean();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastBean() {
    }

    public static ToastBean getInstance() {
        return instance;
    }

    public void showToast(int resId) {
        // The string is resolved on the calling thread, before any hand-off to the main thread.
        showToast(CommonApplication.getAppContext().getString(resId));
    }

    public void showToast(final String text) {
        // Comparing loopers tells whether this already is the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(CommonApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CommonApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
