/*
 * Holds the values of an ID3 MLLT frame and moves them through an Android Parcel: MPEG frames,
 * bytes and milliseconds between reference points, plus two per-reference deviation arrays.
 * writeToParcel writes the three ints and then the two arrays. The Parcel constructor reads them
 * back in that exact order, so a change to one must be mirrored in the other. equals and hashCode
 * compare the arrays by content, not by identity.
 */
package metadata.id3;

import android.os.Parcel;
import android.os.Parcelable;

import j1.v_2;

import java.util.Arrays;

import l3.h1_2;

public final class MpegLocationFrame extends Id3Frame {
    /**
     * Android's Parcelable convention looks up this public static field by name when it rebuilds
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<MpegLocationFrame> CREATOR = new h1_2(12);
    public final int bytesBetweenReferences;
    public final int[] bytesDeviations;
    public final int millisecondsBetweenReferences;
    public final int[] millisecondsDeviations;
    public final int mpegFramesBetweenReferences;

    /**
     * Both arrays are stored by reference, so later writes to them by the caller change this
     * frame's equals and hashCode results.
     */
    public MpegLocationFrame(int mpegFramesBetweenReferences, int bytesBetweenReferences, int millisecondsBetweenReferences, int[] bytesDeviations, int[] millisecondsDeviations) {
        super("MLLT");
        this.mpegFramesBetweenReferences = mpegFramesBetweenReferences;
        this.bytesBetweenReferences = bytesBetweenReferences;
        this.millisecondsBetweenReferences = millisecondsBetweenReferences;
        this.bytesDeviations = bytesDeviations;
        this.millisecondsDeviations = millisecondsDeviations;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || MpegLocationFrame.class != obj.getClass()) {
            return false;
        }
        MpegLocationFrame mpegLocationFrame = (MpegLocationFrame) obj;
        return this.mpegFramesBetweenReferences == mpegLocationFrame.mpegFramesBetweenReferences && this.bytesBetweenReferences == mpegLocationFrame.bytesBetweenReferences && this.millisecondsBetweenReferences == mpegLocationFrame.millisecondsBetweenReferences && Arrays.equals(this.bytesDeviations, mpegLocationFrame.bytesDeviations) && Arrays.equals(this.millisecondsDeviations, mpegLocationFrame.millisecondsDeviations);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order as equals, using the 31 multiplier from a seed of
        // 527; null arrays hash to 0. Example: 1 MPEG frame, every other value zero and both
        // arrays null gives 528 × 31⁴ = 487,619,088.
        return Arrays.hashCode(this.millisecondsDeviations) + ((Arrays.hashCode(this.bytesDeviations) + ((((((this.mpegFramesBetweenReferences + 527) * 31) + this.bytesBetweenReferences) * 31) + this.millisecondsBetweenReferences) * 31)) * 31);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mpegFramesBetweenReferences);
        parcel.writeInt(this.bytesBetweenReferences);
        parcel.writeInt(this.millisecondsBetweenReferences);
        parcel.writeIntArray(this.bytesDeviations);
        parcel.writeIntArray(this.millisecondsDeviations);
    }

    public MpegLocationFrame(Parcel parcel) {
        super("MLLT");
        this.mpegFramesBetweenReferences = parcel.readInt();
        this.bytesBetweenReferences = parcel.readInt();
        this.millisecondsBetweenReferences = parcel.readInt();
        this.bytesDeviations = parcel.createIntArray();
        int sdkInt = v_2.a;
        this.millisecondsDeviations = parcel.createIntArray();
    }
}
