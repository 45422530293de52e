package com.cysalor.internal.statistics;

import androidx.annotation.Nullable;

/** Interface for logging events */
public interface EventLogger {

    /**
     * Log event by url. Event will send to sever in queue
     *
     * @param events events to log
     */
    void logEvent(@Nullable StatisticsEvent... events);
}
