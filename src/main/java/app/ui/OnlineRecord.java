/*
 * Immutable value pairing a timestamp with its formatted text. Two records are equal only when
 * both time and formattedTime match. hashCode is Long.hashCode(time) * 31 plus the string's hash,
 * so equal records hash alike.
 */
package app.ui;

public final class OnlineRecord {
    public final long time;
    public final String formattedTime;

    /**
     * The constructor takes formattedTime first and time second, the reverse of the field order.
     */
    public OnlineRecord(String formattedTime, long time) {
        this.time = time;
        this.formattedTime = formattedTime;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OnlineRecord)) {
            return false;
        }
        OnlineRecord that = (OnlineRecord) other;
        if (this.time != that.time) {
            return false;
        }
        if (!java.util.Objects.equals(this.formattedTime, that.formattedTime)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = Long.hashCode(this.time) * 31;
        return hash + this.formattedTime.hashCode();
    }

    @Override
    public final String toString() {
        return "OnlineRecord(time=" + this.time + ", formattedTime=" + this.formattedTime + ")";
    }
}
