/*
 * Immutable value object for one published app version, compared, hashed and printed by all six
 * fields in the way a Kotlin data class is. All fields are final and set once in the constructor,
 * and the class implements Serializable.
 */
package app.ui;

import java.io.Serializable;

public final class VersionInfo implements Serializable {
    public final String version;     // 版本号
    public final int versionCode;    // versionCode
    public final String releaseDate; // 发布日期
    public final String downloadUrl; // 下载链接
    public final String changelog;   // 更新日志
    public final boolean forceUpdate; // 是否强制更新

    public VersionInfo(
            String version, int versionCode,
            String releaseDate, String downloadUrl,
            String changelog, boolean forceUpdate
    ) {
        this.version = version;
        this.versionCode = versionCode;
        this.releaseDate = releaseDate;
        this.downloadUrl = downloadUrl;
        this.changelog = changelog;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof VersionInfo)) return false;
        VersionInfo other = (VersionInfo) obj;
        // Strings are compared with a null-safe equality and the int and boolean directly, so two
        // versions are equal only when all six fields match.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.version, other.version) && this.versionCode == other.versionCode && kotlin.jvm.internal.Intrinsics.areEqual(this.releaseDate, other.releaseDate) && kotlin.jvm.internal.Intrinsics.areEqual(this.downloadUrl, other.downloadUrl) && kotlin.jvm.internal.Intrinsics.areEqual(this.changelog, other.changelog) && this.forceUpdate == other.forceUpdate;
    }

    @Override
    public final int hashCode() {
        // Builds ((((h(version)*31 + versionCode)*31 + h(releaseDate))*31 + h(downloadUrl))*31 +
        // h(changelog))*31 + h(forceUpdate), and int overflow simply wraps. Boolean.hashCode gives
        // 1231 for true and 1237 for false, so two objects that differ only in forceUpdate have
        // hashes 6 apart.
        int versionHash = this.version.hashCode();
        int result = (Integer.hashCode(this.versionCode) + (versionHash * 31)) * 31;
        result = (result + this.releaseDate.hashCode()) * 31;
        result = (result + this.downloadUrl.hashCode()) * 31;
        result = (result + this.changelog.hashCode()) * 31;
        return Boolean.hashCode(this.forceUpdate) + result;
    }

    @Override
    public final String toString() {
        // Produces text such as VersionInfo(version=1.2, versionCode=12, releaseDate=...,
        // downloadUrl=..., changelog=..., forceUpdate=true), with the fields in declaration order.
        StringBuilder sb = new StringBuilder("VersionInfo(version=");
        sb.append(this.version);
        sb.append(", versionCode=");
        sb.append(this.versionCode);
        sb.append(", releaseDate=");
        sb.append(this.releaseDate).append(", downloadUrl=").append(this.downloadUrl).append(", changelog=");
        sb.append(this.changelog);
        sb.append(", forceUpdate=");
        sb.append(this.forceUpdate);
        sb.append(")");
        return sb.toString();
    }
}
