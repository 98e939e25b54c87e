/*
 * Turns request failures into short user messages and recognises result codes that mean the access
 * token expired. showError picks the text by exception type, looking up localized messages through
 * HttpMessage when a McHttpException has no message of its own. showToast moves the toast onto the
 * main thread when called from another thread. parseResult is the check CheckReLoginFunction
 * applies to each Result.
 */
package com.drarezo.http.error;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.drarezo.http.R;
import com.drarezo.http.result.Result;
import com.drarezo.http.util.PropertiesUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorHandler {

    private static final String TAG = ErrorHandler.class.getSimpleName();

    public static void showError(final Context context, Throwable e) {
        if (e instanceof McHttpException) {
            // With no message, the numeric code is both the lookup key and the fallback text: code
            // 40001 with no "40001" entry in the properties shows "40001".
            if (TextUtils.isEmpty(e.getMessage())) {
                PropertiesUtil p = HttpMessage.getInstance(context).getHttpProperties();
                String errorCode = String.valueOf(((McHttpException) e).getErrorCode());
                String msg = p.getString(errorCode, errorCode);
                showToast(context, msg);
            } else {
                showToast(context, e.getMessage());
            }
        } else if (e instanceof SocketTimeoutException) {
            showToast(context, context.getString(R.string.http_connect_timeout));
        } else if (e instanceof UnknownHostException) {
            showToast(context, context.getString(R.string.http_connect_failed));
        } else if (e instanceof HttpException) {
            showToast(context, e.getMessage());
        } else {
            // Any other throwable is only logged, so the user sees no toast for it.
            Log.e(TAG, "McObserver error", e);
        }
    }

    private static boolean isInMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    private static void showToast(final Context context, String msg) {
        // A Toast needs a Looper thread, so off the main thread the message is re-emitted on the
        // main scheduler and shown there.
        if (isInMainThread()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            Observable.just(msg).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 状态码检查
     */
    public static AccessTokenExpiredException parseResult(Result result) {
        int code = result.getCode();
        // Codes 60004, 30004 and 15010 give an AccessTokenExpiredException carrying the code and
        // message; any other code, success included, gives null.
        if (code == 60004 || code == 30004 || code == 15010) {
            return new AccessTokenExpiredException(result.getCode(), result.getMsg());
        }
        return null;
    }
}
