package com.android.qns;

import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Delivers messages to their targets after a delay, each under an id that can cancel it. */
class QnsTimer {
    private final AtomicInteger mNextTimerId = new AtomicInteger();
    private final Map<Integer, Message> mTimers = new ConcurrentHashMap<>();

    /** Sends msg to its target after delayMs and returns the id that cancels it. */
    int registerTimer(Message msg, int delayMs) {
        int timerId = mNextTimerId.incrementAndGet();
        mTimers.put(timerId, msg);
        msg.getTarget()
                .postDelayed(
                        () -> {
                            Message expired = mTimers.remove(timerId);
                            if (expired != null) {
                                expired.sendToTarget();
                            }
                        },
                        delayMs);
        return timerId;
    }

    void unregisterTimer(int timerId) {
        mTimers.remove(timerId);
    }
}
