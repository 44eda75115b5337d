/*
 * The stand-in server's side of the app's encrypted bodies (see Backend.onSealed): AES/CBC with
 * no padding over text padded with spaces, hex-encoded, under the stand-in key and IV that
 * stubs/jni/KeyConstants.c hands the app.
 */
package standin;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Sealed {
    private static final byte[] KEY = "standin-aes-key!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "standin-aes-iv!!".getBytes(StandardCharsets.UTF_8);

    private Sealed() {
    }

    static String seal(String clear) throws Exception {
        byte[] bytes = clear.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(bytes.length + 15) / 16 * 16];
        java.util.Arrays.fill(padded, (byte) ' ');
        System.arraycopy(bytes, 0, padded, 0, bytes.length);
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(padded);
        StringBuilder hex = new StringBuilder();
        for (byte b : out) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    static String open(String hex) {
        try {
            byte[] in = new byte[hex.length() / 2];
            for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            throw new IllegalArgumentException("not a sealed text: " + hex, e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c;
    }
}
