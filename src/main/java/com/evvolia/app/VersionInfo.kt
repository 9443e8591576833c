package com.evvolia.app

/**
 * Release metadata: an Int versionCode alongside the version display string.
 */
data class VersionInfo(
    val version: String,
    val versionCode: Int,
    val releaseDate: String,
    val downloadUrl: String,
    val changelog: String
)
