/*
 * Marker interface with no methods; extending Serializable makes every payload type serializable.
 */
package com.cysalor.internal.ads.payload;

import java.io.Serializable;

public interface AdPayload extends Serializable {
}
