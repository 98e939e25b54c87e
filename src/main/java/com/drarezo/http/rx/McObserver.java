/*
 * Base observer for single-response requests that routes each emitted value to onSuccess or
 * onFailed and calls onFinal after either. A Result is judged by its code: 1 or 200 is success,
 * 30004 and 60004 become AccessTokenExpiredException, and any other code becomes McHttpException.
 * Values of other types always go to onSuccess. onError shows a toast or reports only when a
 * subclass overrides showToast or needToReport. The Disposable stored in onSubscribe gates every
 * onNext.
 */
package com.drarezo.http.rx;

import android.content.Context;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 这是 McObserver，它重写了 onSuccess，onFailed，onFinal这三个函数，易于使用的接口。
 * 注意，这个类必须有Context变量，是为了获取可用于错误信息解析的资源文件。
 *
 * @param <T> ${@link Result} 接口返回值
 */
public abstract class McObserver<T> implements Observer<T>, Disposable, Reportable {

    private static final String TAG = McObserver.class.getSimpleName();

    protected Disposable mDisposable;
    protected Context mContext;

    public McObserver(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.mDisposable = d;
    }

    @Override
    public void onNext(T t) {
        // isDisposed returns true until onSubscribe stores a Disposable, so values that arrive
        // before that, or after dispose, are dropped.
        if (!isDisposed()) {
            if (t instanceof Result) {
                int code = ((Result) t).getCode();
                String msg = ((Result) t).getMsg();
                if (code == 1 || code == 200) {
                    try {
                        onSuccess(t);
                        onFinal();
                    } catch (Exception e) {
                        // If onSuccess throws, the onFinal call above is skipped and onError runs
                        // it instead, after onFailed.
                        onError(e); // onSuccess 方法中 会抛出异常需要捕获
                    }
                } else if (code == 30004 || code == 60004) {
                    onError(new AccessTokenExpiredException(code, msg));
                } else {
                    onError(new McHttpException(code, msg));
                }
            } else {
                try {
                    // 如果没有返回实体是 Result 的对象，那就让子类 Override
                    onSuccess(t);
                    onFinal();
                } catch (Exception e) {
                    onError(e);
                }
            }
        }
    }

    /**
     * onComplete is empty, so onFinal runs only from onNext or onError.
     */
    @Override
    public void onComplete() {
        // Http 请求只能回调 onNext
    }

    @Override
    public void onError(Throwable e) {
        // The order is: optional toast, then onFailed, then optional report, with onFinal last.
        if (showToast(e)) {
            ErrorHandler.showError(mContext, e);
        }
        onFailed(e);
        if (needToReport(e)) {
            report(mContext, e);
        }
        onFinal();
    }

    /**
     * 成功回调
     *
     * @param t 成功返回的实体类对象 如果使用 {@link Result} 则回调成功回调意味着 Result.code 为 1 或 200
     * @throws Exception 成功回调中的代码如果出现异常，这里可以和ErrorHandler配合，处理一些已知异常
     */
    public abstract void onSuccess(T t) throws Exception;

    /**
     * 失败回调
     *
     * @param e 回调的异常
     */
    public abstract void onFailed(Throwable e);

    /**
     * 不管成功失败都会回调，所以不一定是这个Observer的最后一个回调
     * 但是可以确定的是，进入这个回调之后，就算这次请求结束了
     */
    public void onFinal() {
    }

    /**
     * @return 自动处理错误信息提示
     */
    public boolean showToast(Throwable e) {
        return false;
    }

    /**
     * @return 需要自动上报到日志系统
     * 这里可以自动上报远程日志系统
     */
    @Override
    public boolean needToReport(Throwable e) {
        return false;
    }

    @Override
    public void dispose() {
        if (null != mDisposable) {
            mDisposable.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return null == mDisposable || mDisposable.isDisposed();
    }
}
