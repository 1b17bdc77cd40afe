/*
 * Unpacks an LZMA-compressed zip archive into an existing folder. unpack checks both paths, then
 * decode runs the LZMA decoder on a producer thread inside a StreamTunnel. The tunnel's input side
 * goes to ZipHelper.unzipFile on the calling thread, so decompression and unzipping overlap. If
 * the plain attempt fails, it is retried once with the stream treated as encrypted. main maps
 * failures to exit codes and can log them to a file.
 */
package org.meltefen.decoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;

import ru.normevel.zip.ZipHelper;
import ru.quasatec.crypt.CipherHelper;

public class SevenZipFolderDecoder {

	/**
	 * Expects the archive path and the output folder as arguments, plus an optional log file path
	 * as the third. On failure it exits with the LzmaException code, or 100 for any other error.
	 */
	public static void main(String[] args) throws Throwable {
		try {
			unpack(new File(args[0]), new File(args[1]), new IDecodeListener() {
				private long prev = -1;
				@Override
				public void onDecoded(long totalLength, long currentPosition) {
					long p = Math.round((double)currentPosition / (double)totalLength * 100.0);
					if (prev != p) {
						prev = p;
					}
				}
			}, false);
		} catch (Throwable e) {
			// Логгируем ошибку, если это необходимо
			e.printStackTrace();
			if (args.length >= 3) {
				Log.log(args[2], e);
			}

			if (e instanceof LzmaException) {
				System.exit(((LzmaException) e).getCode());
			} else {
				System.exit(LzmaException.UNKNOWN_EXCEPTION);
			}
		}
	}

	private static final String UTF_8 = "UTF-8";

	private static class Log {

		public static void log(String filename, Throwable e) {
			// A null, empty or whitespace-only file name skips logging, and an IOException while
			// writing the log is swallowed.
			if (filename != null && filename.length() > 0 && filename.trim().length() > 0) {
				try {
					OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(filename)));
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					PrintWriter pw = new PrintWriter(os);
					if (e instanceof LzmaException) {
						pw.write("LzmaException code = " + ((LzmaException)e).getCode() + "\n");
					}
					e.printStackTrace(pw);
					pw.flush();
					// The whole report is URL-encoded into a single line, so each newline in the
					// stack trace becomes %0A.
					writer.write(URLEncoder.encode(os.toString(), UTF_8));
					writer.flush();
					writer.close();
				} catch (IOException e_) {
					// do nothing
				}
			}
		}
	}



	public static void unpack(File lzmaZipped, File output, IDecodeListener listener, boolean removeSourceLzmaFileAfterUnpack) throws Throwable {
		if (!lzmaZipped.exists()) {
			throw new LzmaException(LzmaException.INPUT_FILE_NOT_FOUND);
		}
		if (!output.exists()) {
			throw new LzmaException(LzmaException.OUTPUT_FOLDER_NOT_FOUND);
		}

		InputStream input = new BufferedInputStream(new FileInputStream(lzmaZipped));

		// Any failure of the plain attempt triggers the encrypted retry, not only a format error.
		// If the retry also fails, the first error is only printed and the second one is thrown.
		try {
			decode(lzmaZipped, output, listener, input, false);
		} catch (Throwable e) {
			// retry, treating the file as encrypted
			input.close();
			input = new BufferedInputStream(new FileInputStream(lzmaZipped));
			try {
				decode(lzmaZipped, output, listener, input, true);
			} catch (Throwable e2) {
				e.printStackTrace();
				throw e2;
			}
		} finally {
			input.close();
		}

		// Reached only when one of the attempts succeeded, because failures propagate before this
		// point.
		if (removeSourceLzmaFileAfterUnpack) {
			lzmaZipped.delete();
		}
	}

	private static void decode(File lzmaZipped, File output, final IDecodeListener listener, final InputStream in, boolean encrypted) throws Throwable {
		final InputStream lzmaInput;
		if (encrypted) {
			byte[] key = new byte[CipherHelper.CIPHER_LENGTH];
			// The first CIPHER_LENGTH bytes are the key; the return value of read is not checked,
			// so a short read leaves part of the key zero.
			in.read(key);
			lzmaInput = CipherHelper.wrapInputStream(in, key);
		} else {
			lzmaInput = in;
		}
		
		StreamTunnel tunnel = new StreamTunnel(new IStreamTunnelListener() {
			@Override
			public void startReading(OutputStream output) throws Throwable {
				LzmaAloneDecoder.decode(lzmaInput, output, listener);
			}
		});
		
		ZipHelper.unzipFile(tunnel.getInputStream(), output, null, true);
	}
}
