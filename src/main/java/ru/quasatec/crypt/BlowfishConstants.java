package ru.quasatec.crypt;

/**
 * Block and key limits in bytes, shared by the Blowfish helpers in this package.
 */
interface BlowfishConstants {
    int BLOWFISH_BLOCK_SIZE = 8; // bytes = 64 bits
	int BLOWFISH_MAX_KEYSIZE = 56; // bytes = 448 bits
}
