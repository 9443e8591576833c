/*
 * Helpers for reading TTML: attribute lookup on a pull parser and time parsing to milliseconds.
 */
package ttml

import org.xmlpull.v1.XmlPullParser
import kotlin.math.roundToLong

/** 不带命名空间的属性值，缺失时为 null */
fun XmlPullParser.attribute(name: String): String? = getAttributeValue(null, name)

/**
 * TTML 时间表达式转毫秒："hh:mm:ss.fff"、"mm:ss.fff"、"ss.fff"、"12.5s"、"450ms"。
 * 无法识别的部分按 0 计。
 */
fun parseTime(value: String): Long {
    val text = value.trim()
    // ms is tested before s, since "450ms" also ends in s.
    if (text.endsWith("ms")) return text.dropLast(2).toDoubleOrNull()?.roundToLong() ?: 0L
    if (text.endsWith("s")) return ((text.dropLast(1).toDoubleOrNull() ?: 0.0) * 1000).roundToLong()
    var seconds = 0.0
    // Each colon part multiplies the running total by 60: "1:02.5" gives 62.5 s, so 62500.
    for (part in text.split(":")) seconds = seconds * 60 + (part.toDoubleOrNull() ?: 0.0)
    return (seconds * 1000).roundToLong()
}
