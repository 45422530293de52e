/*
 * Holds one HttpTransport instance in a public final field set at construction.
 */
package com.cysalor.internal.validation;

public final class TransportHolder {
    public final com.cysalor.internal.http.HttpTransport transport;

    public TransportHolder(com.cysalor.internal.http.HttpTransport transport) {
        this.transport = transport;
    }
}
