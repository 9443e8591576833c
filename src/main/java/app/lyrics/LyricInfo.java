/*
 * Immutable record of a lyric candidate's id, access key, creator, duration and score, compared by
 * value. equals checks all five fields in order. hashCode folds them with the factor 31 as
 * (((id*31+accessKey)*31+creator)*31+duration)*31+score, wrapping on int overflow. The three
 * string fields must be non-null, because hashCode calls hashCode on each directly while equals
 * tolerates null.
 */
package app.lyrics;

public final class LyricInfo {

    public LyricInfo(String id, String accessKey, String creator, int duration, int score) {
        this.id = id;
        this.accessKey = accessKey;
        this.creator = creator;
        this.duration = duration;
        this.score = score;
    }

    @Override
    public final String toString() {
        return "LyricInfo(id=" +id +", accesskey=" + accessKey+", creator=" +creator+", duration=" +duration+", score=" + score + ")";
    }

    @Override
    public final int hashCode() {
        int idHash = id.hashCode() * 31;
        int withAccessKey = (accessKey.hashCode() + idHash) * 31;
        int withCreator = (creator.hashCode() + withAccessKey) * 31;
        int withDuration = (Integer.hashCode(duration) + withCreator) * 31;
        return Integer.hashCode(score) + withDuration;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof LyricInfo)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(id, ((LyricInfo)other).id)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(accessKey, ((LyricInfo)other).accessKey)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(creator, ((LyricInfo)other).creator)) {
            return false;
        }

        if(duration != ((LyricInfo)other).duration) {
            return false;
        }

        return score == ((LyricInfo)other).score ? true : false;
    }

    public final String id;
    public final String accessKey;
    public final String creator;
    public final int duration;
    public final int score;
}
