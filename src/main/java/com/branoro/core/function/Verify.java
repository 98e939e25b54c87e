/*
 * An RxJava transformer that wraps each upstream item in a Holder pairing the item with a
 * freshness flag. Timestamps are read from OrganizationNode items or taken from Long items as
 * epoch millis, and compared with the current clock. Any other item type is passed through but
 * marked not fresh.
 */
package com.branoro.core.function;

import com.branoro.model.OrganizationNode;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * 验证component数据是否过期
 */

public final class Verify<T> implements ObservableTransformer<T, Verify.Holder<T>> {


    /**
     * 6*60*60*1000 = 21,600,000 ms fits in an int, which limits any custom expire to about 24.8
     * days.
     */
    public final static int EXPIRE = 6 * 60 * 60 * 1000; //6 hours in millis

    private int mExpire = EXPIRE;

    public Verify() {
    }

    public Verify(int expire) {
        this.mExpire = expire;
    }


    @Override
    public ObservableSource<Holder<T>> apply(Observable<T> upstream) {
        return upstream.map(new Function<T, Holder<T>>() {
            @Override
            public Holder<T> apply(T t) throws Exception {
                if (t instanceof OrganizationNode) {
                    long modifyTimestamp = ((OrganizationNode) t).getTimestamp();
                    long current = System.currentTimeMillis();
                    // Strictly less than: a node stamped 3 hours ago gives 10,800,000 <
                    // 21,600,000, so it is fresh, while an age of exactly 21,600,000 is not; a
                    // future timestamp gives a negative age and counts as fresh.
                    boolean effect = (current - modifyTimestamp) < mExpire;
                    return new Holder<T>(t, effect);
                } else if (t instanceof Long) {
                    long current = System.currentTimeMillis();
                    boolean effect = (current - (Long) t) < mExpire;
                    return new Holder<T>(t, effect);
                } else {
                    // Unknown types, and null items, which fail both instanceof checks, are
                    // reported as expired.
                    return new Holder<T>(t, false);
                }
            }
        });
    }


    /**
     * 二次封装使验证后的数据和验证结果一同返回
     *
     * @param <T> 同数据源类型一致
     */
    public static final class Holder<T> {
        private T source;
        private boolean effect;

        /**
         * Private, so only the transformer can build holders.
         */
        private Holder(T source, boolean effect) {
            this.source = source;
            this.effect = effect;
        }

        public T getSource() {
            return source;
        }

        public boolean isEffect() {
            return effect;
        }
    }
}
