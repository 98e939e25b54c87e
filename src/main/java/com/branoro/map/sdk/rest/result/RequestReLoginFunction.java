/*
 * Turns a stream of request errors into a stream of auto-login results. Each error is paired with
 * an index from a bounded range, and the last allowed error is rethrown. Expired-token errors,
 * when a secret key is stored, are answered with an auto login subscribed on the io scheduler.
 * Every other error is re-emitted as an error, which ends the chain.
 */
package com.branoro.map.sdk.rest.result;

import android.text.TextUtils;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.AbsRequestReLoginFunction;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public final class RequestReLoginFunction extends AbsRequestReLoginFunction<PwdLogin> {

    public RequestReLoginFunction() {
    }

    public RequestReLoginFunction(int maxRetryCount) {
        super(maxRetryCount);
    }

    /**
     * Zipping with a range of maxRetryCount + 1 numbers caps how many errors are handled. The
     * error that comes after the last retry ends the chain with it. For example, with
     * maxRetryCount 3, at most three errors go on to flatMap.
     */
    @Override
    public ObservableSource<Result<PwdLogin>> apply(Observable<? extends Throwable> throwableObservable) {
        return throwableObservable
                .zipWith(Observable.range(0, maxRetryCount + 1), new BiFunction<Throwable, Integer, Throwable>() {
                    @Override
                    public Throwable apply(Throwable throwable, Integer integer) throws Exception {
                        // With maxRetryCount 3, the fourth error is paired with index 3 and
                        // thrown. A throwable that is not an Exception, such as an Error, passes
                        // through here and leaves through Observable.error in flatMap instead.
                        if (integer == maxRetryCount && throwable instanceof Exception) {
                            throw (Exception) throwable;
                        }
                        return throwable;
                    }
                })
                .flatMap(new Function<Throwable, ObservableSource<Result<PwdLogin>>>() {
                    @Override
                    public ObservableSource<Result<PwdLogin>> apply(Throwable throwable) throws Exception {
                        // Both conditions must hold: the token expired and a secret key is stored.
                        // Otherwise even a token error ends the chain, because no auto login is
                        // possible.
                        if (throwable instanceof AccessTokenExpiredException
                                && !TextUtils.isEmpty(MapSDK.getSecretKey())) {
                            return ModuleBean.getInstance(MapSDK.getContext()).getAutoLoginObservable()
                                    .subscribeOn(Schedulers.io());
                        } else {
                            return Observable.error(throwable);
                        }
                    }
                });
    }
}
