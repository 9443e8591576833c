/*
 * XORs UTF-8 text byte by byte with a repeating key, and lazily creates the shared DownloadManager
 * kept in its static instance field.
 */
package app.ui;

import com.evvolia.app.DownloadManager;

public final class DownloadHelper {
    /**
     * Byte i is XORed with key[i % key.length], so with a 3-byte key, byte 4 uses key[1]. The key
     * must be non-empty whenever the text is non-empty, and helper is only null-checked.
     */
    public static final byte[] xorBytes(DownloadHelper helper, String text, byte[] key) {
        helper.getClass();
        byte[] bytes = text.getBytes(kotlin.text.Charsets.UTF_8);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] result = new byte[bytes.length];
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (bytes[i] ^ key[i % key.length]);
        }
        return result;
    }

    public final DownloadManager getDownloadManager() {
        DownloadManager existing = DownloadManager.instance;
        if (existing != null) {
            return existing;
        }

        // The second read under the lock returns a manager that another thread holding this lock
        // has already created, instead of replacing it.
        synchronized (this) {
            DownloadManager created = DownloadManager.instance;
            if (created == null) {
                created = new DownloadManager(null);
                DownloadManager.instance = created;
            }
            return created;
        }
    }
}
