package com.branoro.im.sdk.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class ProfileUtil {
    private static final AtomicInteger SQ = new AtomicInteger();

    /** The next file request sq, 1..0x7fff and round again (it travels in 2 bytes). */
    public static int incrementAndGet7f() {
        while (true) {
            int current = SQ.get();
            int next = current >= 0x7fff ? 1 : current + 1;
            if (SQ.compareAndSet(current, next)) {
                return next;
            }
        }
    }
}
