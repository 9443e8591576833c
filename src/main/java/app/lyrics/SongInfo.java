/*
 * Immutable record of a song's identity and metadata, with equals, hashCode and toString that
 * cover all seven fields, so equal instances hash alike. album and hash may be null everywhere.
 * id, title and artist are compared null-safely in equals, but hashCode dereferences them.
 */
package app.lyrics;

public final class SongInfo {
    public final String album;
    public final String artist;
    public final int durationMs;
    public final String hash;
    public final String id;
    public final boolean instrumental;
    public final String title;

    public SongInfo(String id, String title, String artist, String album, int durationMs, boolean instrumental, String hash) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.durationMs = durationMs;
        this.instrumental = instrumental;
        this.hash = hash;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SongInfo)) {
            return false;
        }
        SongInfo songInfo = (SongInfo) obj;
        // Intrinsics.areEqual treats two nulls as equal, so equals never throws on null fields.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.id, songInfo.id) && kotlin.jvm.internal.Intrinsics.areEqual(this.title, songInfo.title) && kotlin.jvm.internal.Intrinsics.areEqual(this.artist, songInfo.artist) && kotlin.jvm.internal.Intrinsics.areEqual(this.album, songInfo.album) && this.durationMs == songInfo.durationMs && this.instrumental == songInfo.instrumental && kotlin.jvm.internal.Intrinsics.areEqual(this.hash, songInfo.hash);
    }

    @Override
    public final int hashCode() {
        // Unrolls the usual fold with multiplier 31 in the order id, title, artist, album,
        // durationMs, instrumental, hash; a null id, title or artist throws NullPointerException
        // here.
        int textHash = (this.artist.hashCode() + (this.title.hashCode() + this.id.hashCode() * 31) * 31) * 31;
        String album = this.album;
        // A null album or hash contributes 0; Boolean.hashCode adds 1231 for true and 1237 for
        // false.
        int partialHash = (Boolean.hashCode(this.instrumental) + ((Integer.hashCode(this.durationMs) + ((textHash + (album == null ? 0 : album.hashCode())) * 31)) * 31)) * 31;
        String hash = this.hash;
        return partialHash + (hash != null ? hash.hashCode() : 0);
    }

    @Override
    public final String toString() {
        String id = this.id;
        String title = this.title;
        String artist = this.artist;
        String album = this.album;
        int durationMs = this.durationMs;
        boolean instrumental = this.instrumental;
        String hash = this.hash;
        // Prints the fields in constructor order; a null album or hash appears as the text null.
        StringBuilder builder = new StringBuilder("SongInfo(id=").append(id).append(", title=").append(title).append(", artist=");
        builder.append(artist).append(", album=").append(album).append(", durationMs=");
        builder.append(durationMs);
        builder.append(", instrumental=");
        builder.append(instrumental);
        builder.append(", hash=");
        return builder.append(hash).append(")").toString();
    }
}
