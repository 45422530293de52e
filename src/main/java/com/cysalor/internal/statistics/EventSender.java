package com.cysalor.internal.statistics;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Interface for sending events.
 */
public interface EventSender {

    /**
     * Sent event to server
     *
     * @param userAgent device userAgent
     * @param event     event to send
     * @return true if event send successfully
     * @throws IOException if the request fails
     */
    boolean send(@NonNull StatisticsEvent event, @NonNull String userAgent) throws IOException;
}
