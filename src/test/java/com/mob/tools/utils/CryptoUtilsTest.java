/*
 * Checks CryptoUtils under Robolectric against fixed expectations: digests, MD5 over part of an
 * array, AES and RSA round trips, base 62, CRC32 hex and percent-encoding. Callers may rely on
 * what these tests fix, such as null for an empty SHA-1 input.
 */
package com.mob.tools.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void digestsOfKnownInput() throws Throwable {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CryptoUtils.toHex(CryptoUtils.sha1("abc")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.md5Hex("abc"));
        assertNull(CryptoUtils.sha1(""));
    }

    @Test
    public void md5OfARangeHashesOnlyThatRange() {
        byte[] bytes = "xxabcyy".getBytes(StandardCharsets.UTF_8);
        // The range runs from index 2 up to but not including 5, so only the bytes "abc" are
        // hashed; a length of 5 would take "abcyy" instead.
        assertEquals(CryptoUtils.md5Hex("abc"), CryptoUtils.md5Hex(bytes, 2, 5));
    }

    @Test
    public void aesEncryptThenDecryptReturnsTheInput() throws Throwable {
        String plain = "match three, 消除";
        byte[] cipher = CryptoUtils.aesEncrypt("a key longer than sixteen bytes", plain);
        // The cipher length is a multiple of the 16-byte AES block, so the plain text is padded up
        // to whole blocks.
        assertEquals(0, cipher.length % 16);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CryptoUtils.decryptStream("a key longer than sixteen bytes", new ByteArrayInputStream(cipher), out);
        assertEquals(plain, out.toString("UTF-8"));
        assertEquals(plain, CryptoUtils.aesDecryptToString("a key longer than sixteen bytes", cipher));
    }

    @Test
    public void rsaEncryptThenDecryptWithAGeneratedKeyPair() throws Throwable {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // Longer than one 117-byte block, so the input is split and joined again.
        byte[] input = new byte[300];
        for (int i = 0; i < input.length; i++) {
            input[i] = (byte) i;
        }

        byte[] cipher = CryptoUtils.rsaEncrypt(input, pair.getPublic().getEncoded(), 1024);
        // A 1024-bit key gives 128-byte blocks. 300 input bytes need three blocks of at most 117
        // bytes each, so the cipher text is 3 * 128 = 384 bytes.
        assertEquals(3 * 128, cipher.length);
        assertArrayEquals(input, CryptoUtils.rsaDecrypt(cipher, pair.getPrivate().getEncoded(), 1024));
    }

    @Test
    public void base62Crc32AndUrlEncoding() throws Throwable {
        assertEquals("0", CryptoUtils.encodeBase62(0));
        // 62 is one times 62 plus zero, hence "10"; 61, the last single digit, is "Z".
        assertEquals("10", CryptoUtils.encodeBase62(62));
        assertEquals("Z", CryptoUtils.encodeBase62(61));

        assertEquals("352441c2", CryptoUtils.crc32Hex("abc".getBytes(StandardCharsets.UTF_8)));
        // CRC32("g") is 0x01d41b76: leading zeros are dropped.
        assertEquals("1d41b76", CryptoUtils.crc32Hex("g".getBytes(StandardCharsets.UTF_8)));

        // Spaces become %20 rather than +, the characters + and & are escaped, and 消 becomes its
        // three UTF-8 bytes.
        assertEquals("a%20b%2Bc%26%E6%B6%88", CryptoUtils.urlEncode("a b+c&消"));
        assertEquals("", CryptoUtils.urlEncode(""));
    }
}
