/*
 * Each of the fourteen shared instances is a Kotlin one-argument function, fixed by its kind code,
 * that maps a value to a String. The possible results are two-digit hex for a byte, a random hex
 * byte or capital letter, "key=value" for a map entry (plain or URL-encoded), a lyric word's text,
 * or Base64 for a string. The instances hold no state besides kind, so they can be passed to calls
 * such as joinToString in LyricApiCrypto.
 */
package app.lyrics;

import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

/** One-argument mapping functions: byte hex formatting, "key=value" joining, word text, random hex and letters, Base64. */
public final class EncodeFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final EncodeFunction hexLower = new EncodeFunction(1, 0);
    public static final EncodeFunction hexUpper = new EncodeFunction(1, 1);
    public static final EncodeFunction byteHex = new EncodeFunction(1, 2);
    public static final EncodeFunction pairJoin = new EncodeFunction(1, 3);
    public static final EncodeFunction wordText = new EncodeFunction(1, 4);
    public static final EncodeFunction joinWordText = new EncodeFunction(1, 5);
    public static final EncodeFunction itText = new EncodeFunction(1, 6);
    public static final EncodeFunction partWordText = new EncodeFunction(1, 7);
    public static final EncodeFunction pairUrlEncode = new EncodeFunction(1, 8);
    public static final EncodeFunction hexByte = new EncodeFunction(1, 9);
    public static final EncodeFunction hexOfByte = new EncodeFunction(1, 10);
    public static final EncodeFunction randomHexByte = new EncodeFunction(1, 11);
    public static final EncodeFunction randomLetter = new EncodeFunction(1, 12);
    public static final EncodeFunction base64Encode = new EncodeFunction(1, 13);

    /**
     * Selects the branch in invoke. Codes 0 to 12 each have a case, and every other value, 13
     * included, falls to the Base64 case.
     */
    public final int kind;

    public EncodeFunction(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public Object invoke(Object p1) {
        switch(kind){
            // Narrowing to a byte keeps the output at two digits, because Formatter prints a
            // negative byte as its unsigned value. For example, 171 becomes byte -85 and prints
            // "ab", and 300 becomes 44 and prints "2c". Cases 1, 2, 9 and 10 work the same way,
            // with case 1 in upper case.
            case 0: return String.format("%02x", new Object[]{Byte.valueOf(((Number)p1).byteValue())});
            case 1: return String.format("%02X", new Object[]{Byte.valueOf(((Number)p1).byteValue())});
            case 2: return String.format("%02x", new Object[]{Byte.valueOf(((Number)p1).byteValue())});
            case 9: return String.format("%02x", new Object[]{Byte.valueOf(((Number)p1).byteValue())});
            case 10: return String.format("%02x", new Object[]{Byte.valueOf(((Number)p1).byteValue())});
            // The argument must be a Number or the cast throws, but its value does not affect the
            // result. nextInt(256) yields 0 to 255, printed as "00" to "FF".
            case 11: { ((Number)p1).intValue(); return String.format("%02X", new Object[]{Integer.valueOf(kotlin.random.Random.Default.nextInt(256))}); }
            case 12: {
                ((Number)p1).intValue();
                kotlin.ranges.CharRange range = new kotlin.ranges.CharRange('A', 'Z');
                kotlin.random.Random random = kotlin.random.Random.Default;
                int c;
                try {
                    // nextInt's upper bound is exclusive, so adding one to 'Z' makes the draw
                    // cover 65 to 90, which is every capital letter from A to Z.
                    int until = range.getLast() + 1;
                    c = random.nextInt(65, until);
                } catch (IllegalArgumentException e) {
                    throw new NoSuchElementException(e.getMessage());
                }
                return String.valueOf((char) c);
            }
            // Encodes the string's UTF-8 bytes with the standard Base64 alphabet and padding, so
            // "ab" gives "YWI=".
            default: return java.util.Base64.getEncoder().encodeToString(((String)p1).getBytes(StandardCharsets.UTF_8));
            case 3: {
                java.util.Map.Entry entry = (java.util.Map.Entry)p1;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "<name for destructuring parameter 0>");
                // Key and value must be Strings or the cast throws. A null value is joined as the
                // text "null".
                String key = (String)entry.getKey(), value = (String)entry.getValue();
                return key + "=" + value;
            }
            // Cases 4 to 7 differ only in the parameter name reported when the word is null.
            case 4: { FSLyricsWord w = (FSLyricsWord)p1; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(w, "w"); return w.text; }
            case 5: { FSLyricsWord w = (FSLyricsWord)p1; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(w, "w"); return w.text; }
            case 6: { FSLyricsWord w = (FSLyricsWord)p1; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(w, "it"); return w.text; }
            case 7: { FSLyricsWord w = (FSLyricsWord)p1; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(w, "w"); return w.text; }
            case 8: {
                java.util.Map.Entry entry = (java.util.Map.Entry)p1;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "<name for destructuring parameter 0>");
                String key = (String)entry.getKey(), value = (String)entry.getValue();
                try {
                    // Each side is encoded separately before joining. A space in the value becomes
                    // "+" and an "=" becomes "%3D", while the joining "=" stays literal.
                    return java.net.URLEncoder.encode(key, "UTF-8") + "=" + java.net.URLEncoder.encode(value, "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    // rethrow's return type lets this line compile as a throw; the call itself
                    // always throws and never returns.
                    throw rethrow(e);
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
