/*
 * Holds an ID3 URL link frame whose id comes from the caller rather than being fixed, together
 * with an optional description and a URL. It carries all three through an Android Parcel in the
 * order id, description, url, and equals compares all three.
 */
package metadata.id3;

import android.os.Parcel;
import android.os.Parcelable;

import j1.v_2;

import l3.h1_2;

public final class UrlLinkFrame extends Id3Frame {
    public static final Parcelable.Creator<UrlLinkFrame> CREATOR = new h1_2(15);
    public final String description;
    public final String url;

    public UrlLinkFrame(String id, String description, String url) {
        super(id);
        this.description = description;
        this.url = url;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || UrlLinkFrame.class != obj.getClass()) {
            return false;
        }
        UrlLinkFrame urlLinkFrame = (UrlLinkFrame) obj;
        return this.id.equals(urlLinkFrame.id) && v_2.a(this.description, urlLinkFrame.description) && v_2.a(this.url, urlLinkFrame.url);
    }

    @Override
    public final int hashCode() {
        // The hash starts from the id through i_2.d with 527 and 31, then folds in description and
        // url in turn, each counting as 0 when null.
        int idHash = android.support.v4.media.i_2.d(this.id, 527, 31);
        String description = this.description;
        int urlHash = 0;
        int hashCode = (idHash + (description != null ? description.hashCode() : 0)) * 31;
        String url = this.url;
        if (url != null) {
            urlHash = url.hashCode();
        }
        return hashCode + urlHash;
    }

    @Override
    public final String toString() {
        return this.id + ": url=" + this.url;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.description);
        parcel.writeString(this.url);
    }

    public UrlLinkFrame(Parcel parcel) {
        // The super call must be the first statement, which is why the id comes first in the
        // parcel layout; description and url follow in the order they were written.
        super(parcel.readString());
        int sdkInt = v_2.a;
        this.description = parcel.readString();
        this.url = parcel.readString();
    }
}
