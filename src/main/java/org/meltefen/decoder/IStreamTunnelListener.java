/*
 * Callback that produces data by writing it into the given stream.
 */
package org.meltefen.decoder;

import java.io.OutputStream;

public interface IStreamTunnelListener {
	void startReading(OutputStream output) throws Throwable;
}
