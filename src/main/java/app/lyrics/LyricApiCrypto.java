/*
 * Builds the encrypted "params=" text for lyric API requests and decrypts responses.
 * buildSignedParams serialises the arguments to JSON, adds an MD5 signature over fixed text, pads
 * the joined message and encrypts it through aesCrypt. aesDecryptUnpad runs aesCrypt in decrypt
 * mode and strips the padding. Both directions share the one static key.
 */
package app.lyrics;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/** AES-128-ECB request encryption with MD5-signed parameters, and decryption with padding removal. */
public abstract class LyricApiCrypto {
    public static final byte[] key = "AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8);

    /**
     * A new Cipher is made on each call with no padding, so data must be a whole number of 16-byte
     * blocks or doFinal throws IllegalBlockSizeException.
     */
    public static byte[] aesCrypt(byte[] data, int mode) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"));
        byte[] doFinal = c.doFinal(data);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(doFinal, "doFinal(...)");
        return doFinal;
    }

    public static byte[] aesDecryptUnpad(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] decrypted = aesCrypt(data, Cipher.DECRYPT_MODE);
        if (decrypted.length == 0) throw new NoSuchElementException("Array is empty.");
        // The last byte gives the number of bytes to drop. It is read as a signed byte, so any
        // value from 0x80 up is negative and rejected. For example, 32 bytes ending in 0x05 keep
        // their first 27.
        byte padLength = decrypted[decrypted.length - 1];
        if (padLength < 1 || padLength > 16) throw new IllegalArgumentException("invalid padding");
        byte[] copyOf = Arrays.copyOf(decrypted, decrypted.length - padLength);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
        return copyOf;
    }

    public static String buildSignedParams(String apiPath, LinkedHashMap args) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String json = new JSONObject(args).toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        byte[] bytes = ("nobody" + apiPath + "use" + json + "md5forencrypt").getBytes(StandardCharsets.UTF_8);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        kotlin.jvm.internal.Intrinsics.checkNotNull(digest);
        // The digest is joined as 32 lower-case hex digits; a limit of -1 means nothing is
        // truncated.
        byte[] bytes2 = (apiPath + "-36cd479b6b5-" + json + "-36cd479b6b5-" + kotlin.collections.ArraysKt.joinToString(digest, "", "", "", -1, "...", EncodeFunction.hexLower)).getBytes(StandardCharsets.UTF_8);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
        // Padding always adds 1 to 16 bytes, each holding the pad length. A 45-byte message gets
        // three bytes of 3 to reach 48, and a 48-byte message gets a full block of sixteen 16s, so
        // aesCrypt's block rule always holds.
        int pad = 16 - (bytes2.length % 16);
        byte[] bytes3 = new byte[pad];
        for (int i = 0; i < pad; i++) bytes3[i] = (byte) pad;
        int length = bytes2.length;
        byte[] copyOf = Arrays.copyOf(bytes2, length + pad);
        System.arraycopy(bytes3, 0, copyOf, length, pad);
        kotlin.jvm.internal.Intrinsics.checkNotNull(copyOf);
        // The ciphertext is written as upper-case hex, two digits per byte, so 48 encrypted bytes
        // give 96 characters after "params=".
        return "params=" + kotlin.collections.ArraysKt.joinToString(aesCrypt(copyOf, Cipher.ENCRYPT_MODE), "", "", "", -1, "...", EncodeFunction.hexUpper);
    }
}
