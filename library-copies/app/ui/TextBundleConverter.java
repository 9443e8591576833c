/*
 * Gathers several unrelated callbacks behind one class, and the kind field, fixed at construction,
 * picks the branch that c() and apply() run. The largest branches turn a cue object into a Bundle
 * and back. Kind 13 writes text, spans, layout values and a PNG-encoded bitmap, and kind 12 reads
 * them back with unset markers for missing keys, so the two must agree on keys and span type
 * codes. A static helper decodes image bytes and rotates the bitmap by the EXIF orientation found
 * in the same bytes. a() tests five int arguments against two fixed id sets.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;

import com.evvolia.app.ProfileFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

public final class TextBundleConverter implements androidx.activity.result.b_2, s5.x_2, o2.g, v5.e_2, b2.r_2, j1.c_2 {
    /**
     * Chooses the branch: apply() handles 4, 6, 8, 10, 11, 12 and 13 and sends any other value to
     * its default, while c() singles out only 5.
     */
    public final int kind;

    public TextBundleConverter(int i) {
        this.kind = i;
    }

    /**
     * Decodes the first length bytes of data and rotates the result by the EXIF Orientation tag
     * read from the same bytes; throws r1.d_2 when BitmapFactory returns null or reading the EXIF
     * data fails.
     */
    public static Bitmap decodeOrientedBitmap(byte[] data, int length) throws r1.d_2 {
        int height;
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(data, 0, length);
        if (decodedBitmap != null) {
            try (InputStream stream = new ByteArrayInputStream(data, 0, length)) {
                x0.g exif = new x0.g(stream);
                x0.c_2 orientationAttribute = exif.c("Orientation");
                // Orientation 1, and any value the switch does not list, means no rotation; 1 is
                // kept when the tag is missing or its value is not a number.
                int orientation = 1;
                if (orientationAttribute != null) {
                    try {
                        orientation = orientationAttribute.e(exif.f);
                    } catch (NumberFormatException unused) {
                    }
                }
                // The rotation in degrees is held in height: for example orientation 6 gives 90, 3
                // gives 180 and 8 gives 270.
                switch (orientation) {
                    case 3:
                    case 4:
                        height = 180;
                        break;
                    case 5:
                    case 8:
                        height = 270;
                        break;
                    case 6:
                    case 7:
                        height = 90;
                        break;
                    default:
                        height = 0;
                        break;
                }
                // With no rotation the decoded bitmap itself is returned, avoiding a second
                // full-size copy.
                if (height == 0) {
                    return decodedBitmap;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(height);
                // Rotating by 90 or 270 swaps the sides, so a 400 by 300 source comes back 300 by
                // 400; filtering is off for this copy.
                return Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, false);
            } catch (IOException e) {
                // An IOException while reading the EXIF data is wrapped in r1.d_2, so callers
                // catch one exception type.
                throw new r1.d_2(e);
            }
        }
        // Reached only when BitmapFactory could not decode; the message carries both the array
        // size and the length that was asked for.
        throw new r1.d_2("Could not decode image data with BitmapFactory. (data.length = " + data.length
                + ", input length = " + length + ")");
    }

    @Override
    public boolean a(int majorVersion, int id0, int id1, int id2, int id3) {
        // True for two fixed sets of ids; in each set the fourth id is not checked when
        // majorVersion is 2, so id3 may be anything then.
        return (id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2)) || (id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2));
    }

    @Override
    public void b(Object obj) {
        int i = ((androidx.activity.result.a_2) obj).f;
    }

    @Override
    public b2.o_2[] c() {
        switch (this.kind) {
            case 5:
                // Kind 5 returns a one-element array built from u2.m_2; every other kind returns
                // one built from v2.d_2.
                return new b2.o_2[]{new u2.m_2(x2.i_2.d, 16)};
            default:
                return new b2.o_2[]{new v2.d_2()};
        }
    }

    /**
     * The only effect is the getClass call, which throws NullPointerException when the argument or
     * its field b is null.
     */
    @Override
    public void accept(Object obj) {
        ((v1.r0_2) obj).b.getClass();
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 4:
                // Kind 4 hands the argument back unchanged, only cast to u2.p_2.
                return (u2.p_2) obj;
            case 6:
                // Kind 6 picks one of two wrapper types by whether element is null, gives each a
                // new kind-8 converter (which reads field c of g1.t0_2), and passes the wrapper to
                // w5.j0_2.i.
                w5.b1_2 element = ((v1.w_2) obj).j().b;
                return w5.j0_2.i(element != null ? new w5.u0_2(element, new TextBundleConverter(8)) : new w5.v0_2(element, new TextBundleConverter(8)));
            case 8:
                return ((g1.t0_2) obj).c;
            case 10:
                return ((x2.a_2) obj).b;
            case 11:
                return ((x2.a_2) obj).c;
            case 12:
                // rebuild a cue from its bundle form
                Bundle bundle = (Bundle) obj;
                // A missing text key leaves text null; the span list is read only when text is
                // present.
                CharSequence text = bundle.getCharSequence(i1.b_2.r);
                if (text != null) {
                    ArrayList spanBundles = bundle.getParcelableArrayList(i1.b_2.s);
                    // With no span list the plain CharSequence from the bundle is kept, which is
                    // the case kind 13 produces when the text had none of the three known span
                    // types.
                    if (spanBundles != null) {
                        SpannableString spannable = SpannableString.valueOf(text);
                        for (Object item : spanBundles) {
                            Bundle spanInfo = (Bundle) item;
                            int start = spanInfo.getInt(i1.d_2.a);
                            int end = spanInfo.getInt(i1.d_2.b);
                            int flags = spanInfo.getInt(i1.d_2.c);
                            // A span bundle without a type key reads -1 and, like any type other
                            // than 1, 2 or 3, adds no span.
                            int spanType = spanInfo.getInt(i1.d_2.d, -1);
                            BaseBundle spanBundle = spanInfo.getBundle(i1.d_2.e);
                            if (spanType != 1) {
                                if (spanType != 2) {
                                    if (spanType == 3) {
                                        spannable.setSpan(new i1.e_2(), start, end, flags);
                                    }
                                } else {
                                    // For types 1 and 2 the nested bundle must exist: getClass
                                    // throws NullPointerException when it is missing, and type 1
                                    // also requires its string key to be set.
                                    spanBundle.getClass();
                                    spannable.setSpan(new i1.g(spanBundle.getInt(i1.g.d), spanBundle.getInt(i1.g.e), spanBundle.getInt(i1.g.f)), start, end, flags);
                                }
                            } else {
                                spanBundle.getClass();
                                spannable.setSpan(new i1.f_2(Objects.requireNonNull(spanBundle.getString(i1.f_2.c)), spanBundle.getInt(i1.f_2.d)), start, end, flags);
                            }
                        }
                        text = spannable;
                    }
                } else {
                    text = null;
                }
                Layout.Alignment textAlignment = (Layout.Alignment) bundle.getSerializable(i1.b_2.t);
                if (textAlignment == null) {
                    textAlignment = null;
                }
                Layout.Alignment multiRowAlignment = (Layout.Alignment) bundle.getSerializable(i1.b_2.u);
                if (multiRowAlignment == null) {
                    multiRowAlignment = null;
                }
                // A bitmap stored as a Parcelable wins; otherwise the PNG bytes that kind 13
                // writes under key w are decoded, and failing both the bitmap stays null.
                Bitmap bitmap = (Bitmap) bundle.getParcelable(i1.b_2.v);
                if (bitmap == null) {
                    byte[] byteArray = bundle.getByteArray(i1.b_2.w);
                    bitmap = byteArray != null ? BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length) : null;
                }
                // Line and its type are read only when both keys are present; otherwise line takes
                // -Float.MAX_VALUE and lineType Integer.MIN_VALUE, the unset markers used for most
                // optional values below.
                float line = bundle.containsKey(i1.b_2.x) && bundle.containsKey(i1.b_2.y) ? bundle.getFloat(i1.b_2.x) : -3.4028235E38f;
                int lineType = bundle.containsKey(i1.b_2.x) && bundle.containsKey(i1.b_2.y) ? bundle.getInt(i1.b_2.y) : Integer.MIN_VALUE;
                int lineAnchor = bundle.containsKey(i1.b_2.z) ? bundle.getInt(i1.b_2.z) : Integer.MIN_VALUE;
                float position = bundle.containsKey(i1.b_2.A) ? bundle.getFloat(i1.b_2.A) : -3.4028235E38f;
                int positionAnchor = bundle.containsKey(i1.b_2.B) ? bundle.getInt(i1.b_2.B) : Integer.MIN_VALUE;
                // Text size and its type are likewise read only as a pair: if either key C or D is
                // missing, both stay unset.
                float textSize = (!bundle.containsKey(i1.b_2.D) || !bundle.containsKey(i1.b_2.C)) ? -3.4028235E38f : bundle.getFloat(i1.b_2.D);
                int textSizeType = (!bundle.containsKey(i1.b_2.D) || !bundle.containsKey(i1.b_2.C)) ? Integer.MIN_VALUE : bundle.getInt(i1.b_2.C);
                float size = bundle.containsKey(i1.b_2.E) ? bundle.getFloat(i1.b_2.E) : -3.4028235E38f;
                float bitmapHeight = bundle.containsKey(i1.b_2.F) ? bundle.getFloat(i1.b_2.F) : -3.4028235E38f;
                // hasWindowColor ends up true only when key G exists and the boolean under H is
                // true; for example G present with H absent gives false, while the color is still
                // read from G. Without G the color defaults to -16777216.
                boolean hasWindowColor = bundle.containsKey(i1.b_2.G);
                int windowColor = bundle.containsKey(i1.b_2.G) ? bundle.getInt(i1.b_2.G) : -16777216;
                if (!bundle.getBoolean(i1.b_2.H, false)) {
                    hasWindowColor = false;
                }
                return new i1.b_2(text, textAlignment, multiRowAlignment, bitmap, line, lineType, lineAnchor, position, positionAnchor, textSizeType, textSize, size, bitmapHeight, hasWindowColor, windowColor, bundle.containsKey(i1.b_2.I) ? bundle.getInt(i1.b_2.I) : Integer.MIN_VALUE, bundle.containsKey(i1.b_2.J) ? bundle.getFloat(i1.b_2.J) : 0.0f);
            case 13:
                // write a cue into its bundle form
                i1.b_2 cue = (i1.b_2) obj;
                Bitmap cueBitmap = cue.d;
                Bundle cueBundle = new Bundle();
                CharSequence cueText = cue.a;
                if (cueText != null) {
                    cueBundle.putCharSequence(i1.b_2.r, cueText);
                    // Spans are saved only for Spanned text and only for the three span classes
                    // below, each tagged with the type code 1, 2 or 3 that kind 12 switches on;
                    // any other span is dropped.
                    if (cueText instanceof Spanned) {
                        Spanned spanned = (Spanned) cueText;
                        ArrayList spanBundles = new ArrayList();
                        for (i1.f_2 span : spanned.getSpans(0, spanned.length(), i1.f_2.class)) {
                            span.getClass();
                            Bundle rubyBundle = new Bundle();
                            rubyBundle.putString(i1.f_2.c, span.a);
                            rubyBundle.putInt(i1.f_2.d, span.b);
                            spanBundles.add(i1.d_2.a(spanned, span, 1, rubyBundle));
                        }
                        for (i1.g span : spanned.getSpans(0, spanned.length(), i1.g.class)) {
                            span.getClass();
                            Bundle emphasisBundle = new Bundle();
                            emphasisBundle.putInt(i1.g.d, span.a);
                            emphasisBundle.putInt(i1.g.e, span.b);
                            emphasisBundle.putInt(i1.g.f, span.c);
                            spanBundles.add(i1.d_2.a(spanned, span, 2, emphasisBundle));
                        }
                        for (i1.e_2 span : spanned.getSpans(0, spanned.length(), i1.e_2.class)) {
                            spanBundles.add(i1.d_2.a(spanned, span, 3, null));
                        }
                        // An empty list is not stored, so kind 12 then keeps the text as read
                        // instead of rebuilding a SpannableString.
                        if (!spanBundles.isEmpty()) {
                            cueBundle.putParcelableArrayList(i1.b_2.s, spanBundles);
                        }
                    }
                }
                // Every layout value is written even when it holds an unset marker, so on reading
                // both keys of each pair are present and kind 12 restores the same value.
                cueBundle.putSerializable(i1.b_2.t, cue.b);
                cueBundle.putSerializable(i1.b_2.u, cue.c);
                cueBundle.putFloat(i1.b_2.x, cue.e);
                cueBundle.putInt(i1.b_2.y, cue.f);
                cueBundle.putInt(i1.b_2.z, cue.g);
                cueBundle.putFloat(i1.b_2.A, cue.h);
                cueBundle.putInt(i1.b_2.B, cue.i);
                cueBundle.putInt(i1.b_2.C, cue.n);
                cueBundle.putFloat(i1.b_2.D, cue.o);
                cueBundle.putFloat(i1.b_2.E, cue.j);
                cueBundle.putFloat(i1.b_2.F, cue.k);
                // H holds cue.l and G always holds cue.m, so kind 12 sets its window-color flag
                // from cue.l alone.
                cueBundle.putBoolean(i1.b_2.H, cue.l);
                cueBundle.putInt(i1.b_2.G, cue.m);
                cueBundle.putInt(i1.b_2.I, cue.p);
                cueBundle.putFloat(i1.b_2.J, cue.q);
                // The bitmap is stored as PNG bytes under key w, never as a Parcelable under key
                // v; PNG ignores the quality argument 0, so no detail is lost.
                if (cueBitmap != null) {
                    ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
                    j1.a_2.i(cueBitmap.compress(Bitmap.CompressFormat.PNG, 0, pngStream));
                    cueBundle.putByteArray(i1.b_2.w, pngStream.toByteArray());
                }
                return cueBundle;
            default:
                // Every other kind, kind 0 included, returns field b of x2.a_2 as a Long, mapping
                // the marker -9223372036854775807 (one above Long.MIN_VALUE) to 0.
                return Long.valueOf(((x2.a_2) obj).b == -9223372036854775807L ? 0L : ((x2.a_2) obj).b);
        }
    }

    /**
     * Builds a kind-0 instance; the fragment is not stored, so the result behaves like one from
     * the int constructor with 0.
     */
    public TextBundleConverter(ProfileFragment fragment) {
        this.kind = 0;
    }
}
