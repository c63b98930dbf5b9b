package com.drateto.util;

import com.drateto.log.HciLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 計數器工具
 * 用於追蹤與管理計數操作
 */
public class Counter {
    private final String TAG = Counter.class.getSimpleName();

    /**
     * count keeps the starting value; only counter is decremented.
     */
    public int count = 0;
    public AtomicInteger counter = new AtomicInteger();

    public Counter() {
    }

    public Counter(int c) {
        HciLog.info(TAG,"CounterUtil: CounterUtil: [countquote]=" + c);
        count = c;
        counter.set(c);
    }

    public final void setCount(int c) {
        count = c;
        counter.set(c);
    }

    public final boolean countDown() {
        // Returns true only on the call that reaches zero. Example: set to 2, the calls return
        // false, true, then false from then on. The check and the decrement are one atomic step.
        int c;
        do {
            c = counter.get();
        } while (c != 0 && !counter.compareAndSet(c, c - 1));
        return c == 1;
    }

    public final boolean isZero() {
        return counter.get() == 0;
    }

}
