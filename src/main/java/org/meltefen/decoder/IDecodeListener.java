/*
 * Callback that receives decode progress as a total length and a current position.
 */
package org.meltefen.decoder;

public interface IDecodeListener {
	void onDecoded(long totalLength, long currentPosition);
}
