package com.cysalor;

/**
 * Ad interaction callback with a persistence flag
 */
public interface PersistentAdCallback extends AdCallback {
    /**
     * @return whether this callback is persistent
     */
    boolean isPersistent();
}
