/*
 * Sorts a media resource into two int flags based on its API framework and MIME type, and keeps
 * its size alongside.
 */
package com.cysalor.internal.ads.types.vast.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class VastMediaResource implements Serializable {
    private final int width;
    private final int height;

    public final int isStreaming;
    public final int resourceType;

    public VastMediaResource(@NonNull String apiFramework, @NonNull String type, int width, int height) {
        // Exact, case-sensitive match, so "Streaming" gives 0.
        if (apiFramework.equals("streaming")) {
            this.isStreaming = 1;
        } else {
            this.isStreaming = 0;
        }

        this.width = width;
        this.height = height;

        // Substring check, so "application/javascript; charset=utf-8" still gives 0. Any other
        // type gives 1.
        if (type.contains("application/javascript")) {
            resourceType = 0;
        } else {
            resourceType = 1;
        }
    }
}
