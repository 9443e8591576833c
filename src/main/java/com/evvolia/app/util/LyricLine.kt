/*
 * Holds one text line paired with a Long time value.
 */
package com.evvolia.app.util

/**
 * As a data class, two lines are equal only when both time and text match.
 */
data class LyricLine(val time: Long, val text: String)
