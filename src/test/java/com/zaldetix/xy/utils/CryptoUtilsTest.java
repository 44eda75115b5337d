package com.zaldetix.xy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone number of every sign-in, registration and bind request goes out through
 * CryptoUtils.encrypt, and the server's encrypted answers come back through decrypt (with the
 * stand-in AES key and IV of libKeyConstants). Robolectric, so that the native library loads in
 * the same class loader as in every other test.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void encryptThenDecryptGivesThePhoneNumberBack() {
        String encrypted = CryptoUtils.encrypt("13800138000");
        // one AES block of the space-padded number, hex encoded
        assertTrue(encrypted, encrypted.matches("[0-9a-f]{32}"));
        assertEquals("13800138000", CryptoUtils.decrypt(encrypted));
    }

    @Test
    public void aLongListOfNumbersSpansSeveralBlocks() {
        String phones = "13800138000,13900139000,15000150000";
        String encrypted = CryptoUtils.encrypt(phones);
        assertEquals(96, encrypted.length());
        assertEquals(phones, CryptoUtils.decrypt(encrypted));
    }

    @Test
    public void emptyInputGivesNull() {
        assertNull(CryptoUtils.encrypt(""));
        assertNull(CryptoUtils.encrypt(null));
        assertNull(CryptoUtils.decrypt(""));
    }
}
