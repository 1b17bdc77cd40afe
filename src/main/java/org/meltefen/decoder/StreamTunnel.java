/*
 * Turns a producer that writes to an OutputStream into an InputStream. The first read starts a
 * thread that runs the listener's startReading against the internal output. That output fills 64
 * KB buffers and hands each full one through a fair SynchronousQueue. The reader polls the queue
 * every 10 ms and reports end of stream once the thread has finished. A producer exception is
 * stored and rethrown to the reader as an IOException.
 */
package org.meltefen.decoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class StreamTunnel {
	private static final int BUFFER_LENGTH = 64 * 1024;
	private OutputStream output;
	private InputStream input;
	private Throwable throwable;
	private Thread readThread = null;
	private BlockingQueue<byte[]> queue = new SynchronousQueue<byte[]>(true);
	private byte[][] writeBuffer;
	private int writeBufferIndex = 0;
	private int writePos = 0;

	public StreamTunnel(final IStreamTunnelListener listener) {
		output = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				if (writePos < getWriteBuffer().length) {
					getWriteBuffer()[writePos++] = (byte) b;
				}
				// put blocks until the reader takes the buffer, so the producer moves at the
				// reader's pace.
				if (writePos >= getWriteBuffer().length) {
					try {
						queue.put(getWriteBuffer());
						writeBufferIndex++;
						writePos = 0;
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
			}
		};
		input = new InputStream() {
			private byte[] readBuffer;
			private int readPos = 0;
			private AtomicBoolean isClosed = new AtomicBoolean(false);
			
			@Override
			public void close() throws IOException {
				super.close();
				// Takes the buffers the writer still offers until it ends, so it is not left blocked
				// after close.
				while (readThread != null && readThread.isAlive()) {
					try {
						queue.poll(10, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
				
				// Setting the flag under the isClosed lock orders it against the producer's final
				// hand-over, which is skipped once the flag is set.
				synchronized (isClosed) {
					isClosed.set(true);
				}
			}
			
			@Override
			public int read() throws IOException {
				if (readThread == null) {
					synchronized (StreamTunnel.this) {
						if (readThread == null) {
							readThread = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										listener.startReading(output);
									} catch (Throwable e) {
										if (e instanceof ThreadDeath) {
											throw (ThreadDeath) e;
										}
										throwable = e;
									}
									
									//hand over the last, partly filled buffer unless the reader is closed
									synchronized (isClosed) {
										if (!isClosed.get()) {
											try {
												queue.put(getWriteBuffer());
											} catch (InterruptedException e) {
											    e.printStackTrace();
											}
										}
									}
								}
							});
							readThread.start();
						}
					}
				}

				try {
					if (readBuffer == null || readPos >= readBuffer.length) {
						// Once the producer's thread has ended, nothing more comes: the stream ends.
						while ((readBuffer = queue.poll(10, TimeUnit.MILLISECONDS)) == null) {
							if (!readThread.isAlive()) {
								return -1;
							}
						}
						readPos = 0;
					}
					// The stored error surfaces only on a read that has already obtained a byte,
					// and that byte is dropped in favor of the exception.
					int result = readBuffer[readPos++] & 0xff;
					if (throwable != null) {
						throw new IOException(throwable);
					}
					return result;
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
		};
	}

	public OutputStream getOutputStream() {
		return output;
	}

	public InputStream getInputStream() {
		return input;
	}
	
	private byte[] getWriteBuffer() {
		if (writeBuffer == null) {
			writeBuffer = new byte[2][];
			writeBuffer[0] = new byte[BUFFER_LENGTH];
			writeBuffer[1] = new byte[BUFFER_LENGTH];
		}
		// Two buffers alternate by writeBufferIndex % 2, so indexes 0, 1, 2 pick buffers 0, 1, 0.
		// Because put blocks until the reader takes a buffer, and the reader takes the next one
		// only after finishing the current one, the writer cannot refill a buffer that is still
		// being read.
		return writeBuffer[writeBufferIndex % 2];
	}
}
