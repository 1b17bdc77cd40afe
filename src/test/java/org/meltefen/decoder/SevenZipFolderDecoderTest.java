package org.meltefen.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

import ru.normevel.core.ChildJava;
import ru.normevel.core.tools.FileHelperBase;
import ru.normevel.zip.ZipHelper;
import ru.quasatec.crypt.CipherHelper;

public class SevenZipFolderDecoderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File lzmaZippedFolder() throws Exception {
		File folder = tmp.newFolder("folder");
		new File(folder, "sub").mkdir();
		Files.write(new File(folder, "a.txt").toPath(), "hello".getBytes("UTF-8"));
		Files.write(new File(folder, "sub/b.txt").toPath(), "world".getBytes("UTF-8"));
		Files.write(new File(folder, "zeros.bin").toPath(), new byte[300 * 1024]);
		File zip = new File(tmp.getRoot(), "a.zip");
		ZipHelper.zipFolder(zip, folder, ZipHelper.NO_COMPRESSION);
		File lzma = new File(tmp.getRoot(), "a.zip.lzma");
		// Unknown size with an end marker, as the lzma command writes it.
		OutputStream out = new LZMAOutputStream(new FileOutputStream(lzma), new LZMA2Options(), -1);
		out.write(Files.readAllBytes(zip.toPath()));
		out.close();
		return lzma;
	}

	private void assertUnpacked(File out) throws Exception {
		assertEquals("hello", new String(Files.readAllBytes(new File(out, "a.txt").toPath()), "UTF-8"));
		assertEquals("world", new String(Files.readAllBytes(new File(out, "sub/b.txt").toPath()), "UTF-8"));
	}

	@Test
	public void unpacksPlainAndEncryptedArchives() throws Throwable {
		File lzma = lzmaZippedFolder();
		File out = tmp.newFolder("out");
		final long[] decoded = new long[1];
		// Each pass closes the archive it opened: no file descriptor is left open.
		File fds = new File("/proc/self/fd");
		int open = fds.list().length;
		SevenZipFolderDecoder.unpack(lzma, out, new IDecodeListener() {
			@Override
			public void onDecoded(long totalLength, long currentPosition) {
				decoded[0] = currentPosition;
			}
		}, false);
		assertUnpacked(out);
		assertTrue(decoded[0] > 0);

		File encrypted = new File(tmp.getRoot(), "enc.lzma");
		CipherHelper.encryptInputStream(new ByteArrayInputStream(Files.readAllBytes(lzma.toPath())), encrypted, CipherHelper.getRandomBytes()).close();
		File out2 = tmp.newFolder("out2");
		SevenZipFolderDecoder.unpack(encrypted, out2, null, true);
		assertUnpacked(out2);
		assertFalse(encrypted.exists());
		assertEquals(open, fds.list().length);
	}

	private static void assertDecodeFails(int code, byte[] data) throws Exception {
		try {
			LzmaAloneDecoder.decode(new ByteArrayInputStream(data), new ByteArrayOutputStream(), null);
			fail();
		} catch (LzmaException e) {
			assertEquals(code, e.getCode());
		}
	}

	@Test
	public void decoderReportsEachBrokenPart() throws Exception {
		byte[] props = { 0x5d, 0, 0, 1, 0 };
		assertDecodeFails(LzmaException.INPUT_FILE_IS_TOO_SHORT, new byte[] { 0x5d, 0, 0 });
		assertDecodeFails(LzmaException.INCORRECT_STREAM_PROPERTIES, new byte[] { (byte) 225, 0, 0, 1, 0 });
		assertDecodeFails(LzmaException.INCORRECT_STREAM_PROPERTIES, new byte[] { 0x5d, 0, 0, 0, (byte) 0x80 });
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(props);
		data.write(new byte[] { 1, 0, 0 });
		assertDecodeFails(LzmaException.CAN_NOT_READ_STREAM_SIZE, data.toByteArray());
		data.write(new byte[] { 0, 0, 0, 0, 0, 7, 7, 7, 7, 7, 7 });
		assertDecodeFails(LzmaException.ERROR_IN_DATA_STREAM, data.toByteArray());
	}

	@Test(timeout = 10000)
	public void failedUnpackLeavesNoProducerRunning() throws Throwable {
		byte[] lzma = Files.readAllBytes(lzmaZippedFolder().toPath());
		File cut = new File(tmp.getRoot(), "cut.lzma");
		Files.write(cut.toPath(), Arrays.copyOf(lzma, lzma.length / 2));
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		try {
			SevenZipFolderDecoder.unpack(cut, tmp.newFolder("out"), null, false);
			fail();
		} catch (IOException e) {
		}
		Set<Thread> left = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		left.removeAll(before);
		assertEquals(Collections.emptySet(), left);
	}

	@Test
	public void mainExitsWithTheFailureCodeAndWritesTheLog() throws Exception {
		File missing = new File(tmp.getRoot(), "missing");
		String main = SevenZipFolderDecoder.class.getName();
		assertEquals(2, ChildJava.run(main, missing.getPath(), tmp.getRoot().getPath()).exitCode);
		File log = new File(tmp.getRoot(), "log.txt");
		assertEquals(3, ChildJava.run(main, tmp.newFile().getPath(), missing.getPath(), log.getPath()).exitCode);
		String report = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(report, report.startsWith("LzmaException+code+%3D+3%0A"));
	}

	@Test(timeout = 10000)
	public void tunnelPassesBytesThenEndsOrFails() throws Exception {
		final byte[] data = new byte[100 * 1024];
		data[70000] = 42;
		StreamTunnel tunnel = new StreamTunnel(new IStreamTunnelListener() {
			@Override
			public void startReading(OutputStream output) throws Throwable {
				output.write(data);
			}
		});
		byte[] read = readAll(tunnel.getInputStream());
		// The last buffer is handed over whole, so the stream ends at its end.
		assertEquals(2 * 64 * 1024, read.length);
		assertArrayEquals(data, Arrays.copyOf(read, data.length));

		StreamTunnel failing = new StreamTunnel(new IStreamTunnelListener() {
			@Override
			public void startReading(OutputStream output) throws Throwable {
				throw new LzmaException(LzmaException.ERROR_IN_DATA_STREAM);
			}
		});
		try {
			failing.getInputStream().read();
			fail();
		} catch (IOException e) {
			assertTrue(e.getCause() instanceof LzmaException);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileHelperBase.copyInputStream(in, out, FileHelperBase.LENGTH_1024);
		return out.toByteArray();
	}

	@Test(timeout = 10000)
	public void tunnelCloseLetsTheProducerFinish() throws Exception {
		final boolean[] finished = new boolean[1];
		StreamTunnel tunnel = new StreamTunnel(new IStreamTunnelListener() {
			@Override
			public void startReading(OutputStream output) throws Throwable {
				output.write(new byte[5 * 64 * 1024]);
				finished[0] = true;
			}
		});
		tunnel.getInputStream().read();
		tunnel.getInputStream().close();
		assertTrue(finished[0]);
	}

	@Test(timeout = 10000)
	public void streamLayerPassesBytesAcrossThreads() throws Exception {
		final byte[] data = new byte[1000];
		Arrays.fill(data, (byte) 7);
		// The last bytes may come just before the close while the reader waits: none is lost.
		for (int round = 0; round < 100; round++) {
			final SevenZipToZipStreamLayer layer = new SevenZipToZipStreamLayer();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						OutputStream os = layer.getOtputStream();
						for (int i = 0; i < data.length; i++) {
							os.write(data, i, 1);
							os.flush();
						}
						os.close();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}).start();
			assertArrayEquals(data, readAll(layer.getInputStream()));
		}
	}

	@Test
	public void crcOfCheckString() throws Exception {
		CRC crc = new CRC();
		crc.Update("123456789".getBytes("US-ASCII"));
		assertEquals(0xCBF43926, crc.GetDigest());
	}
}
