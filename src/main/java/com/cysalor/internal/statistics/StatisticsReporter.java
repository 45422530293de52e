/*
 * Queues statistics events and sends them one at a time through an EventSender, as a process-wide
 * singleton set up by init. logEvent adds the non-null events to a thread-safe queue and starts a
 * send pass. Each pass runs off the main thread, takes one event, sends it, then calls itself
 * again until the queue is empty or the network is unavailable. An atomic flag lets only one pass
 * send at a time.
 */
package com.cysalor.internal.statistics;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.internal.device.NetworkHelper;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Statistics reporter class. Logs, stores and sends events
 */
public final class StatisticsReporter implements EventLogger {

    /**
     * Null until init runs; while it is null, getInstance hands out a no-op logger instead.
     */
    private static EventLogger instance = null;

    private final Queue<StatisticsEvent> queue;
    /**
     * True while a pass holds the right to poll and send; compareAndSet lets just one thread claim
     * it.
     */
    private final AtomicBoolean sending = new AtomicBoolean(false);
    private final Context context;
    private final EventSender sender;

    private StatisticsReporter(
            @NonNull Context context,
            @NonNull Queue<StatisticsEvent> queue,
            @NonNull EventSender sender) {
        this.queue = queue;
        this.sender = sender;
        this.context = context;
    }

    /**
     * Later calls are ignored, so the first context passed is kept for the life of the process.
     */
    public static synchronized void init(@NonNull Context context) {
        if (instance == null) {
            EventSender sender = new HttpEventSender();
            Queue<StatisticsEvent> queue = new ConcurrentLinkedQueue<>();
            instance = new StatisticsReporter(context, queue, sender);
        }
    }

    /**
     * @return return event logger
     */
    @NonNull
    public static synchronized EventLogger getInstance() {
        if (instance == null) {
            Log.w("AirnowSDK", "AirnowSDK is not initialized, " +
                    "call AirnowSDK.init(Context ctx, String apiKey, String appId) method");
            // Events logged to this logger are dropped without being queued.
            return events -> {
            };
        }
        return instance;
    }

    @Override
    public void logEvent(@Nullable StatisticsEvent... events) {
        if (events == null || events.length == 0) {
            return;
        }
        for (StatisticsEvent event : events) {
            if (event != null) {
                queue.add(event);
            }
        }
        // Runs even if all the given events were null, so events left queued earlier still get a
        // chance to be sent.
        sendNext();
    }

    @AnyThread
    private void sendNext() {
        final Runnable sendNextRunnable = () -> {
            // With no network the pass ends, and queued events wait until a later logEvent call
            // starts another pass.
            if (!NetworkHelper.isNetworkAvailable(context)) {
                return;
            }

            // If another pass already holds the flag, this one returns and leaves the queue to
            // that pass.
            if (!sending.compareAndSet(false, true)) {
                return;
            }

            StatisticsEvent next = queue.poll();
            // On an empty queue the flag is released so a later call can send again.
            if (next == null) {
                sending.set(false);
                return;
            }

            try {
                // poll has already removed the event, so it is not queued again whether send
                // returns false or throws.
                sender.send(next, NetworkHelper.getUserAgent(context));
            } catch (IOException ex) {
            }

            sending.set(false);
            // The flag is cleared first so this call can claim it; it runs inline because the pass
            // is never on the main looper.
            sendNext();
        };

        // Network I/O is not allowed on the main thread, so calls from there start a new thread,
        // while other threads run the pass directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(sendNextRunnable).start();
        } else {
            sendNextRunnable.run();
        }
    }
}
