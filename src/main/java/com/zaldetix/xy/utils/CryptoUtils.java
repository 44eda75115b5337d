/*
 * Converts text to and from lowercase hex using AES in CBC mode with a key and IV taken from
 * KeyConstants. Clear text is padded with spaces to a 16-byte multiple because the cipher adds no
 * padding. decrypt trims that padding off again. Both directions return null for empty input or
 * any failure.
 */
package com.zaldetix.xy.utils;

import android.text.TextUtils;

import com.zaldetix.xy.base.KeyConstants;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /* AES/CBC without padding: the clear text is padded with spaces to a block
     * boundary and the result is hex encoded.
     */
    public static String encrypt(String clear) {
        String encrypted = null;

        if(!TextUtils.isEmpty(clear)){
            try {
                // The IV and key bytes come from the default charset encoding of the KeyConstants
                // strings. Their lengths must suit AES, or init throws and the result is null.
                IvParameterSpec iv = new IvParameterSpec(KeyConstants.getAESIv().getBytes());
                SecretKeySpec skeySpec = new SecretKeySpec(KeyConstants.getAESKey().getBytes(), "AES");

                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
                byte[] b = cipher.doFinal(padWithSpaces(clear).getBytes());
                // Any exception from the cipher setup or from doFinal is swallowed, leaving the
                // result null.
                encrypted = toHex(b);
            } catch (Exception e) {
            }
        }
        
        return encrypted;
    }

    private static String toHex(byte[] buf) {
        if (buf == null) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        for (byte b : buf) {
            // Masking turns the signed byte into 0 to 255. Values below 16 get a leading zero so
            // every byte is exactly two characters, for example 10 becomes "0a" and -1 becomes
            // "ff".
            int i = b & 0xff;
            if (i < 16) {
                result.append("0").append(Integer.toHexString(i));
            } else {
                result.append(Integer.toHexString(i));
            }
        }

        return result.toString();
    }

    /* Reverses encrypt(): hex decodes, decrypts and trims the space padding.
     */
    public static String decrypt(String encrypted) {
        String clear = null;

        if(!TextUtils.isEmpty(encrypted)){
            try {
                IvParameterSpec iv = new IvParameterSpec(KeyConstants.getAESIv().getBytes());
                SecretKeySpec skeySpec = new SecretKeySpec(KeyConstants.getAESKey().getBytes(), "AES");

                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                byte[] b = cipher.doFinal(hexToBytes(encrypted));
                // trim removes the padding spaces, and also any leading or trailing whitespace
                // that was in the original text.
                clear = new String(b).trim();
            } catch (Exception e) {
            }
        }
        
        return clear;
    }
    
    private static byte[] hexToBytes(String data) {
        if (data == null || data.length() < 2) {
            return null;
        }

        // Reads pairs of hex digits, so a trailing odd character is ignored. Example: "0aff"
        // becomes the bytes 10 and -1.
        int len = data.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(data.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }
    
    private static String padWithSpaces(String s) {
        int l = s.getBytes().length;
        // Always appends between 1 and 16 spaces. Example: 20 bytes gets 12 spaces to reach 32,
        // and 16 bytes gets a full block of 16.
        int m = 16 - l % 16;
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < m; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
