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

/**
 * One stateless class covering several callback interfaces; kind picks the branch in c() and
 * apply(), and unmatched kinds fall to each default branch.
 */
public final class TextBundleConverter implements androidx.activity.result.b_2, s5.x_2, o2.g, v5.e_2, b2.r_2, j1.c_2 {
    public final int kind;

    public TextBundleConverter(int i) {
        this.kind = i;
    }

    /**
     * Decodes the first length bytes and rotates the result to match the EXIF Orientation tag.
     * Throws r1.d_2 when BitmapFactory returns null or reading EXIF fails.
     */
    public static Bitmap decodeOrientedBitmap(byte[] data, int length) throws r1.d_2 {
        int height;
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(data, 0, length);
        if (decodedBitmap != null) {
            try (InputStream stream = new ByteArrayInputStream(data, 0, length)) {
                x0.g exif = new x0.g(stream);
                x0.c_2 orientationAttribute = exif.c("Orientation");
                // A missing or unparsable tag stays 1, which leads to no rotation.
                int orientation = 1;
                if (orientationAttribute != null) {
                    try {
                        orientation = orientationAttribute.e(exif.f);
                    } catch (NumberFormatException unused) {
                    }
                }
                // Mirrored orientations share the rotation of their pair, for example 4 and 3 both
                // give 180; no flip is applied.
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
                // With no rotation the decoded bitmap itself is returned, not a copy.
                if (height == 0) {
                    return decodedBitmap;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(height);
                // For 90 or 270 the new bitmap has width and height swapped, for example 400x300
                // becomes 300x400.
                return Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, false);
            } catch (IOException e) {
                throw new r1.d_2(e);
            }
        }
        throw new r1.d_2("Could not decode image data with BitmapFactory. (data.length = " + data.length
                + ", input length = " + length + ")");
    }

    @Override
    public boolean a(int i, int i2, int i3, int i4, int i5) {
        return (i2 == 67 && i3 == 79 && i4 == 77 && (i5 == 77 || i == 2)) || (i2 == 77 && i3 == 76 && i4 == 76 && (i5 == 84 || i == 2));
    }

    @Override
    public void b(Object obj) {
        int i = ((androidx.activity.result.a_2) obj).f;
    }

    @Override
    public b2.o_2[] c() {
        // Kind 5 gives a u2.m_2 extractor built with 16; every other kind gives a v2.d_2.
        switch (this.kind) {
            case 5:
                return new b2.o_2[]{new u2.m_2(x2.i_2.d, 16)};
            default:
                return new b2.o_2[]{new v2.d_2()};
        }
    }

    @Override
    public void accept(Object obj) {
        ((v1.r0_2) obj).b.getClass();
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 4:
                return (u2.p_2) obj;
            case 6:
                w5.b1_2 element = ((v1.w_2) obj).j().b;
                // Both branches wrap the same element with a kind-8 converter, which maps each
                // g1.t0_2 to its c field.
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
                CharSequence charSequence = bundle.getCharSequence(i1.b_2.r);
                if (charSequence != null) {
                    ArrayList parcelableArrayList = bundle.getParcelableArrayList(i1.b_2.s);
                    if (parcelableArrayList != null) {
                        SpannableString spannable = SpannableString.valueOf(charSequence);
                        // Span type 1, 2 or 3 matches what case 13 writes; a missing type reads as
                        // -1 and, like any other value, adds no span.
                        for (Object item : parcelableArrayList) {
                            Bundle bundle2 = (Bundle) item;
                            int i = bundle2.getInt(i1.d_2.a);
                            int i2 = bundle2.getInt(i1.d_2.b);
                            int i3 = bundle2.getInt(i1.d_2.c);
                            int i4 = bundle2.getInt(i1.d_2.d, -1);
                            BaseBundle spanBundle = bundle2.getBundle(i1.d_2.e);
                            if (i4 != 1) {
                                if (i4 != 2) {
                                    if (i4 == 3) {
                                        spannable.setSpan(new i1.e_2(), i, i2, i3);
                                    }
                                } else {
                                    // Types 1 and 2 need their nested bundle; the getClass() call
                                    // throws if it is absent.
                                    spanBundle.getClass();
                                    spannable.setSpan(new i1.g(spanBundle.getInt(i1.g.d), spanBundle.getInt(i1.g.e), spanBundle.getInt(i1.g.f)), i, i2, i3);
                                }
                            } else {
                                spanBundle.getClass();
                                spannable.setSpan(new i1.f_2(Objects.requireNonNull(spanBundle.getString(i1.f_2.c)), spanBundle.getInt(i1.f_2.d)), i, i2, i3);
                            }
                        }
                        charSequence = spannable;
                    }
                } else {
                    charSequence = null;
                }
                Layout.Alignment alignment = (Layout.Alignment) bundle.getSerializable(i1.b_2.t);
                if (alignment == null) {
                    alignment = null;
                }
                Layout.Alignment alignment2 = (Layout.Alignment) bundle.getSerializable(i1.b_2.u);
                if (alignment2 == null) {
                    alignment2 = null;
                }
                // A parcelled bitmap wins; otherwise the PNG bytes written by case 13 are decoded,
                // and a failed decode leaves the bitmap null.
                Bitmap bitmap = (Bitmap) bundle.getParcelable(i1.b_2.v);
                if (bitmap == null) {
                    byte[] byteArray = bundle.getByteArray(i1.b_2.w);
                    bitmap = byteArray != null ? BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length) : null;
                }
                // Line position and line type are read only when both keys exist; otherwise they
                // get the unset markers -3.4028235E38f (-Float.MAX_VALUE) and Integer.MIN_VALUE.
                float f = bundle.containsKey(i1.b_2.x) && bundle.containsKey(i1.b_2.y) ? bundle.getFloat(i1.b_2.x) : -3.4028235E38f;
                int i5 = bundle.containsKey(i1.b_2.x) && bundle.containsKey(i1.b_2.y) ? bundle.getInt(i1.b_2.y) : Integer.MIN_VALUE;
                int i6 = bundle.containsKey(i1.b_2.z) ? bundle.getInt(i1.b_2.z) : Integer.MIN_VALUE;
                float f2 = bundle.containsKey(i1.b_2.A) ? bundle.getFloat(i1.b_2.A) : -3.4028235E38f;
                int i7 = bundle.containsKey(i1.b_2.B) ? bundle.getInt(i1.b_2.B) : Integer.MIN_VALUE;
                // Same pairing rule: size and size type are taken only when both D and C are
                // present.
                float f3 = (!bundle.containsKey(i1.b_2.D) || !bundle.containsKey(i1.b_2.C)) ? -3.4028235E38f : bundle.getFloat(i1.b_2.D);
                int i8 = (!bundle.containsKey(i1.b_2.D) || !bundle.containsKey(i1.b_2.C)) ? Integer.MIN_VALUE : bundle.getInt(i1.b_2.C);
                float f4 = bundle.containsKey(i1.b_2.E) ? bundle.getFloat(i1.b_2.E) : -3.4028235E38f;
                float f5 = bundle.containsKey(i1.b_2.F) ? bundle.getFloat(i1.b_2.F) : -3.4028235E38f;
                boolean hasWindowColor = bundle.containsKey(i1.b_2.G);
                // -16777216 is 0xFF000000, the default when no colour is stored.
                int windowColor = bundle.containsKey(i1.b_2.G) ? bundle.getInt(i1.b_2.G) : -16777216;
                // The colour counts as set only when key G exists and the H flag is true.
                if (!bundle.getBoolean(i1.b_2.H, false)) {
                    hasWindowColor = false;
                }
                return new i1.b_2(charSequence, alignment, alignment2, bitmap, f, i5, i6, f2, i7, i8, f3, f4, f5, hasWindowColor, windowColor, bundle.containsKey(i1.b_2.I) ? bundle.getInt(i1.b_2.I) : Integer.MIN_VALUE, bundle.containsKey(i1.b_2.J) ? bundle.getFloat(i1.b_2.J) : 0.0f);
            case 13:
                // write a cue into its bundle form
                i1.b_2 cue = (i1.b_2) obj;
                Bitmap bitmap2 = cue.d;
                Bundle bundle3 = new Bundle();
                CharSequence charSequence2 = cue.a;
                // Null text writes no text key, so the reader restores null.
                if (charSequence2 != null) {
                    bundle3.putCharSequence(i1.b_2.r, charSequence2);
                    if (charSequence2 instanceof Spanned) {
                        Spanned spanned = (Spanned) charSequence2;
                        ArrayList arrayList = new ArrayList();
                        for (i1.f_2 span : spanned.getSpans(0, spanned.length(), i1.f_2.class)) {
                            span.getClass();
                            Bundle bundle4 = new Bundle();
                            bundle4.putString(i1.f_2.c, span.a);
                            bundle4.putInt(i1.f_2.d, span.b);
                            arrayList.add(i1.d_2.a(spanned, span, 1, bundle4));
                        }
                        for (i1.g span : spanned.getSpans(0, spanned.length(), i1.g.class)) {
                            span.getClass();
                            Bundle bundle5 = new Bundle();
                            bundle5.putInt(i1.g.d, span.a);
                            bundle5.putInt(i1.g.e, span.b);
                            bundle5.putInt(i1.g.f, span.c);
                            arrayList.add(i1.d_2.a(spanned, span, 2, bundle5));
                        }
                        for (i1.e_2 span : spanned.getSpans(0, spanned.length(), i1.e_2.class)) {
                            arrayList.add(i1.d_2.a(spanned, span, 3, null));
                        }
                        // An empty span list is not written, so a plain string round-trips
                        // unchanged.
                        if (!arrayList.isEmpty()) {
                            bundle3.putParcelableArrayList(i1.b_2.s, arrayList);
                        }
                    }
                }
                // Every field is written, including unset markers, so the reader always finds both
                // keys of each pair present.
                bundle3.putSerializable(i1.b_2.t, cue.b);
                bundle3.putSerializable(i1.b_2.u, cue.c);
                bundle3.putFloat(i1.b_2.x, cue.e);
                bundle3.putInt(i1.b_2.y, cue.f);
                bundle3.putInt(i1.b_2.z, cue.g);
                bundle3.putFloat(i1.b_2.A, cue.h);
                bundle3.putInt(i1.b_2.B, cue.i);
                bundle3.putInt(i1.b_2.C, cue.n);
                bundle3.putFloat(i1.b_2.D, cue.o);
                bundle3.putFloat(i1.b_2.E, cue.j);
                bundle3.putFloat(i1.b_2.F, cue.k);
                bundle3.putBoolean(i1.b_2.H, cue.l);
                bundle3.putInt(i1.b_2.G, cue.m);
                bundle3.putInt(i1.b_2.I, cue.p);
                bundle3.putFloat(i1.b_2.J, cue.q);
                if (bitmap2 != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless and ignores the quality argument of 0; j1.a_2.i receives the
                    // compress result.
                    j1.a_2.i(bitmap2.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream));
                    bundle3.putByteArray(i1.b_2.w, byteArrayOutputStream.toByteArray());
                }
                return bundle3;
            default:
                // The marker -9223372036854775807 (Long.MIN_VALUE + 1) is reported as 0; other
                // values pass through.
                return Long.valueOf(((x2.a_2) obj).b == -9223372036854775807L ? 0L : ((x2.a_2) obj).b);
        }
    }

    public TextBundleConverter(ProfileFragment fragment) {
        // The fragment is not kept; this behaves as kind 0.
        this.kind = 0;
    }
}
