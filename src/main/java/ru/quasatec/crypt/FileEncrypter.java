/*
 * Encrypts the file args[0] under a fresh random key into file args[1], key first, then closes it.
 */
package ru.quasatec.crypt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileEncrypter {
    public static void main(String[] args) throws IOException {
        CipherHelper.encryptInputStream(new BufferedInputStream(new FileInputStream(new File(args[0]))), new File(args[1]), CipherHelper.getRandomBytes()).close();
    }
}
