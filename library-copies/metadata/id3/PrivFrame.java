/*
 * Holds an ID3 PRIV frame, an owner string and a raw byte payload, and carries it through an
 * Android Parcel. The owner is written and read first, then the bytes. Equality and hashing take
 * in both the owner and the payload contents.
 */
package metadata.id3;

import android.os.Parcel;
import android.os.Parcelable;

import j1.v_2;

import java.util.Arrays;

import l3.h1_2;

public final class PrivFrame extends Id3Frame {
    public static final Parcelable.Creator<PrivFrame> CREATOR = new h1_2(13);
    public final byte[] data;
    public final String owner;

    public PrivFrame(String owner, byte[] data) {
        super("PRIV");
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || PrivFrame.class != obj.getClass()) {
            return false;
        }
        PrivFrame privFrame = (PrivFrame) obj;
        return v_2.a(this.owner, privFrame.owner) && Arrays.equals(this.data, privFrame.data);
    }

    @Override
    public final int hashCode() {
        int hashCode;
        String owner = this.owner;
        if (owner != null) {
            hashCode = owner.hashCode();
        } else {
            hashCode = 0;
        }
        // A null owner counts as 0 and a null data array also hashes to 0, following the same
        // seed-527, multiplier-31 pattern as the other frames.
        return Arrays.hashCode(this.data) + ((527 + hashCode) * 31);
    }

    @Override
    public final String toString() {
        // Only the id and the owner appear here; the payload bytes are left out of the text.
        return this.id + ": owner=" + this.owner;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.owner);
        parcel.writeByteArray(this.data);
    }

    public PrivFrame(Parcel parcel) {
        super("PRIV");
        String owner = parcel.readString();
        int sdkInt = v_2.a;
        this.owner = owner;
        this.data = parcel.createByteArray();
    }
}
