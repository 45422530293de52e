/*
 * Base class for a parsed ad. It holds the raw response text, type, creative id, container id and
 * close delay, and subclasses supply an ad type id, a codec class and a prepare step.
 * findCreativeParserClass finds by reflection the codec that builds a creative class, and
 * AdFetcher uses it to assemble its parser chain.
 */
package com.cysalor.internal.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cysalor.internal.parse.Codec;
import com.cysalor.internal.parse.ParseResult;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

/**
 * creative that fetched from api, have raw and read able content and creative information
 * data in server response
 */
public abstract class Creative<P extends Codec> implements ParseResult, Serializable {

    private String rawData;

    private String type;
    private String creativeId;
    /**
     * Set from the requester's getContainerId before delivery. Stays 0 until then.
     */
    private int containerId;

    private long closeDelay;

    /**
     * Scans public methods for a non-static one whose generic return type has exactly one type
     * argument. That argument must be a wildcard with a single upper bound that is a Codec
     * subtype, and the bound is returned. Example: getClass returns Class<?> with bound Object,
     * which is not a Codec, so it is passed over. A bound that is not a plain class throws at the
     * cast, which ends the whole search with null.
     */
    @Nullable
    public static Class<? extends Codec> findCreativeParserClass(@NonNull Class<? extends Creative> clazz) {
        try {
            Method[] declaredMethods;
            for (Method m : declaredMethods = clazz.getMethods()) {
                Type type = m.getGenericReturnType();

                if (type != null && type instanceof ParameterizedType) {
                    if (!Modifier.isStatic(m.getModifiers())) {
                        Type[] typeParameters = ((ParameterizedType) type).getActualTypeArguments();
                        // check parser class
                        if (typeParameters.length == 1) {
                            if (!(typeParameters[0] instanceof WildcardType)) {
                                continue;
                            }
                            WildcardType wildcardType = (WildcardType) typeParameters[0];
                            Type[] bounds = wildcardType.getUpperBounds();
                            if (bounds.length == 1) {
                                Class<?> boundClass = (Class<?>) bounds[0];
                                if (Codec.class.isAssignableFrom(boundClass)) {
                                    //noinspection unchecked
                                    return (Class<? extends Codec>) boundClass;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @NonNull
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SuppressWarnings("unused")
    public String getCreativeId() {
        // A null creative id is returned as an empty string.
        return creativeId == null ? "" : creativeId;
    }

    @SuppressWarnings("unused")
    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public long getCloseDelay() {
        return closeDelay;
    }

    @SuppressWarnings("unused")
    public void setCloseDelay(long closeDelay) {
        this.closeDelay = closeDelay;
    }

    public abstract int getAdTypeId();

    protected abstract Class<? extends Codec> getParser();

    /**
     * Prepare creative for ad
     * @return true if creative prepared successful
     */
    @WorkerThread
    public abstract boolean prepare(@NonNull Context context);

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @SuppressWarnings("unused")
    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    @SuppressWarnings("unused")
    public void addRawData(String rawData) {
        // Appends after a newline. If setRawData was never called, the text starts with "null" and
        // then the newline, because string concatenation renders null that way.
        this.rawData = this.rawData + '\n' + rawData;
    }

    public String getRawData() {
        return rawData;
    }
}
