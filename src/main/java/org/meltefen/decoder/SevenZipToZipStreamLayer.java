/*
 * One-shot byte pipe through a fixed 10 MB array. The writer appends at writePos and the reader
 * consumes at readPos, and both rewind to zero only after the reader has reached the end of the
 * array. The two semaphores act as wake-up signals: each side releases the other's permit when it
 * is zero, then blocks on its own. Closing the output marks the end of data, and closing the input
 * makes pending and later writes discard their bytes.
 */
package org.meltefen.decoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Buffered pipe between an output stream and an input stream,
 * synchronized with semaphores.
 */
public class SevenZipToZipStreamLayer {
	private static final int BUFFER_LIMIT = 10 * 1024 * 1024;
	private final byte[] buffer = new byte[BUFFER_LIMIT];//10Mb
	private volatile int readPos = 0;
	private volatile int writePos = 0;
	private IS is;
	private OS os;
	private Semaphore readSemaphore = new Semaphore(1);
	private Semaphore writeSemaphore = new Semaphore(1);
	private AtomicBoolean endOfOutputstream = new AtomicBoolean(false);
	private AtomicBoolean closedInputstream = new AtomicBoolean(false);

	public SevenZipToZipStreamLayer() {
		is = new SevenZipToZipStreamLayer.IS(this);
		os = new SevenZipToZipStreamLayer.OS(this);
	}

	private static class IS extends InputStream {

		private SevenZipToZipStreamLayer layer;

		private IS(SevenZipToZipStreamLayer layer) {
			this.layer = layer;
		}

		@Override
		public int read() throws IOException {
			for (;;) {
				if (layer.readPos < BUFFER_LIMIT && layer.readPos < layer.writePos) {
					return layer.buffer[layer.readPos++] & 0xff;
				} else if (layer.readPos >= BUFFER_LIMIT) {
					// The rewind happens only once readPos has reached the limit, so every stored
					// byte has been read and none is overwritten unread.
					layer.readPos = layer.writePos = 0;
				}

				try {
					if (layer.writeSemaphore.availablePermits() == 0) {
						layer.writeSemaphore.release();
					}
					// After the output is closed, the reader stops blocking and returns -1 once
					// readPos has caught up with writePos.
					if (!layer.endOfOutputstream.get()) {
						layer.readSemaphore.acquire();
					} else if (layer.readPos >= layer.writePos) {
						return -1;
					}
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
		}

		@Override
		public void close() throws IOException {
			super.close();
			layer.closedInputstream.set(true);
			if (layer.writeSemaphore.availablePermits() == 0) {
				layer.writeSemaphore.release();
			}
		}
	}

	private static class OS extends OutputStream {
		private SevenZipToZipStreamLayer layer;

		private OS(SevenZipToZipStreamLayer layer) {
			this.layer = layer;
		}

		@Override
		public void write(int b) throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (this.layer.closedInputstream.get()) {
				return;
			}

			int i = 0;
			while (i < len) {
				// A full array blocks the writer until the reader rewinds writePos to zero.
				while (this.layer.writePos >= BUFFER_LIMIT) {
					if (this.layer.closedInputstream.get()) {
						return;
					}

					try {
						if (this.layer.readSemaphore.availablePermits() == 0) {
							this.layer.readSemaphore.release();
						}
						this.layer.writeSemaphore.acquire();
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}

				// Copies as much as fits. With writePos at 10485000 and 2000 bytes left, n is
				// 10485760 - 10485000 = 760, and the rest waits for a rewind.
				int n = Math.min(getFreeSpace(), len - i);
				System.arraycopy(b, off + i, this.layer.buffer, this.layer.writePos, n);
				this.layer.writePos += n;
				i += n;
			}
		}

		private int getFreeSpace() {
			return BUFFER_LIMIT - this.layer.writePos;
		}

		@Override
		public void flush() throws IOException {
			super.flush();
			if (layer.readSemaphore.availablePermits() == 0) {
				layer.readSemaphore.release();
			}
		}

		@Override
		public void close() throws IOException {
			// The flag is set before flush, so the reader it wakes already sees the end of data.
			this.layer.endOfOutputstream.set(true);
			flush();
		}
	}

	public IS getInputStream() {
		return is;
	}

	public OS getOtputStream() {
		return os;
	}
}
