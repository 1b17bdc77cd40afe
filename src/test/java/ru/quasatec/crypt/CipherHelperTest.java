package ru.quasatec.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.normevel.core.tools.FileHelperBase;

public class CipherHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stringRoundTrip() throws Exception {
        String text = "vasya \u0439\u0446\u0443\u043a\u0435";
        assertEquals(text, CipherHelper.decrypt(CipherHelper.encrypt(text)));
    }

    @Test
    public void fileEncrypterOutputDecryptsBack() throws Exception {
        // 16 bytes end on a block, so the last block is all padding; 13 do not.
        for (int length : new int[] { 16, 13 }) {
            byte[] plain = Arrays.copyOf("0123456789abcdef".getBytes("UTF-8"), length);
            File in = tmp.newFile();
            File out = tmp.newFile();
            Files.write(in.toPath(), plain);
            FileEncrypter.main(new String[] { in.getPath(), out.getPath() });

            byte[] encrypted = Files.readAllBytes(out.toPath());
            assertEquals(CipherHelper.CIPHER_LENGTH + (length / 8 + 1) * 8, encrypted.length);
            byte[] key = Arrays.copyOf(encrypted, CipherHelper.CIPHER_LENGTH);
            InputStream body = new ByteArrayInputStream(encrypted, key.length, encrypted.length - key.length);
            assertArrayEquals(plain, CipherHelper.decrypt(body, key));

            body.reset();
            ByteArrayOutputStream wrapped = new ByteArrayOutputStream();
            FileHelperBase.copyInputStream(CipherHelper.wrapInputStream(body, key), wrapped, FileHelperBase.LENGTH_1024);
            assertArrayEquals(plain, wrapped.toByteArray());
        }
    }

    @Test
    public void shortReadsKeepTheBlocks() throws Exception {
        byte[] plain = "0123456789abcdefghij".getBytes("UTF-8");
        byte[] key = CipherHelper.getRandomBytes();
        byte[] encrypted = CipherHelper.encrypt(new TrickleStream(plain), key);
        assertArrayEquals(CipherHelper.encrypt(new ByteArrayInputStream(plain), key), encrypted);
        assertArrayEquals(plain, CipherHelper.decrypt(new TrickleStream(encrypted), key));
        ByteArrayOutputStream wrapped = new ByteArrayOutputStream();
        FileHelperBase.copyInputStream(CipherHelper.wrapInputStream(new TrickleStream(encrypted), key), wrapped, FileHelperBase.LENGTH_1024);
        assertArrayEquals(plain, wrapped.toByteArray());
    }

    // Gives at most three bytes a read, as a pipe may
    private static class TrickleStream extends ByteArrayInputStream {
        TrickleStream(byte[] data) {
            super(data);
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) {
            return super.read(b, off, Math.min(len, 3));
        }
    }
}
