// Library code (ConstraintSet XML loading, MediaCodec adapter, Emoji text watcher); nothing in the app calls it.
// Not compiled.
import android.content.res.XmlResourceParser
import android.media.MediaCodec
import android.os.HandlerThread
import android.util.Log
import android.util.SparseArray
import android.util.Xml
// ...
import java.io.IOException
import java.util.Locale
import org.xmlpull.v1.XmlPullParserException
// ...
    override fun toString(): String {
        // Only kind 3 has a custom form: the first 9 entries of m from owner. A null owner prints
        // "[ ] null".
        if (kind == 3) {
            val variable = owner as r.f_2?
            var result = "[ "
            if (variable != null) {
                for (i in 0 until 9) {
                    result = result + variable.m[i] + " "
                }
            }
            result += "] $variable"
            return result
        }
        return super.toString()
    }

// ...

    @Throws(IOException::class)
    override fun h(configuration: s1.h): s1.c_2 {
        val codecName = configuration.a.a
        var adapter: s1.c_2? = null
        var codec: MediaCodec? = null
        try {
            j1.a_2.b("createCodec:$codecName")
            codec = MediaCodec.createByCodecName(codecName)
            val format = configuration.c
            var flags = 0
            val bufferEnqueuer: s1.k_2
            // On API 34+, when this format test passes, a different buffer enqueuer is used and
            // flag 4 is passed to configure.
            if (j1.v_2.a >= 34 && g1.h0.g(format.m)) {
                bufferEnqueuer = l.n_2(13, codec)
                flags = 4
            } else {
                bufferEnqueuer = s1.e_2(codec, (extra as s1.b_2).get() as HandlerThread)
            }
            // The owner's HandlerThread and the extra's HandlerThread come from the two s1.b_2
            // built by the kind 4 constructor.
            adapter = s1.c_2(codec, (owner as s1.b_2).get() as HandlerThread, bufferEnqueuer)
            j1.a_2.o()
            s1.c_2.b(adapter, configuration.b, configuration.d, configuration.e, flags)
            return adapter
        } catch (e: Exception) {
            // 생성 도중 실패하면 만들어진 어댑터 또는 코덱을 해제한 뒤 다시 던짐
            if (adapter == null) {
                codec?.release()
            } else {
                adapter.a()
            }
            throw e
        }
    }

    /**
     * XML의 ConstraintSet 태그 속성 로드
     *
     * @param context  Android 컨텍스트
     * @param parser   XML 파서
     */
    fun loadConstraintSet(context: Context?, parser: XmlResourceParser) {
        val constraintSet = w.n_2()

        // Only an "id" attribute triggers parsing. The method returns after the first one, so
        // without it nothing is stored.
        for (i in 0 until parser.attributeCount) {
            val attr = parser.getAttributeName(i) ?: continue
            val attrValue = parser.getAttributeValue(i) ?: continue

            if (attr == "id") {
                var id = -1
                // A value containing '/' is resolved as a resource name, which requires a non-null
                // context.
                if (attrValue.contains("/")) {
                    val key = attrValue.substring(attrValue.indexOf('/') + 1)
                    id = context!!.getResources().getIdentifier(key, "id", context.getPackageName())
                }
                if (id == -1) {
                    // Without a resolved id, the text after the first character is parsed as a
                    // number. A one-character value logs an error and keeps -1 as the key.
                    if (attrValue.length > 1) {
                        id = attrValue.substring(1).toInt()
                    } else {
                        Log.e("ConstraintLayoutStates",
                            "error in parsing id")
                    }
                }
                try {
                    var eventType = parser.eventType
                    var constraint: w.i_2? = null
                    // XmlPullParser event codes: 0 start document, 1 end document, 2 start tag, 3
                    // end tag. Parsing stops at the end of the document or at the closing
                    // ConstraintSet tag.
                    loop@ while (eventType != 1) {
                        when (eventType) {
                            0 -> parser.name
                            // Layout, Motion, PropertySet, Transform and Custom* tags must follow
                            // an open Constraint, Guideline, Barrier or ConstraintOverride.
                            // Otherwise a RuntimeException escapes, because the catches below do
                            // not handle it.
                            2 -> when (parser.name) {
                                "Layout" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    constraint.d.a(context, Xml.asAttributeSet(parser))
                                }
                                "Motion" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    constraint.c.a(context, Xml.asAttributeSet(parser))
                                }
                                "ConstraintOverride" -> constraint = w.n_2.d(context, Xml.asAttributeSet(parser), true)
                                "PropertySet" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    constraint.b.a(context, Xml.asAttributeSet(parser))
                                }
                                "Transform" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    constraint.e.a(context, Xml.asAttributeSet(parser))
                                }
                                "Guideline" -> {
                                    constraint = w.n_2.d(context, Xml.asAttributeSet(parser), false)
                                    constraint.d.a = true
                                }
                                "Barrier" -> {
                                    constraint = w.n_2.d(context, Xml.asAttributeSet(parser), false)
                                    constraint.d.h0 = 1
                                }
                                "Constraint" -> constraint = w.n_2.d(context, Xml.asAttributeSet(parser), false)
                                "CustomMethod", "CustomAttribute" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    w.b_2.a(context, parser, constraint.f)
                                }
                            }
                            // Closing tags are matched case-insensitively. Closing a constraint
                            // element stores it under its own a value and clears it for the next
                            // one.
                            3 -> when (parser.name.lowercase(Locale.ROOT)) {
                                "guideline", "constraint", "constraintoverride" -> {
                                    constraintSet.c.put(constraint!!.a, constraint)
                                    constraint = null
                                }
                                "constraintset" -> break@loop
                            }
                        }
                        eventType = parser.next()
                    }
                } catch (e: XmlPullParserException) {
                    // Parse errors are only printed, so a partly filled set is still stored below.
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                @Suppress("UNCHECKED_CAST")
                (extra as SparseArray<Any?>).put(id, constraintSet)
                return
// ...
    /**
     * Kind 3 keeps the row in extra and leaves owner null.
     */
    constructor(row: r.d_2) {
        kind = 3
        extra = row
    }

    constructor(context: Context) {
        kind = 2
        owner = context
    }

    /**
     * Both holders get the same value with index 0 and 1. In h, owner supplies the codec's thread
     * and extra supplies the enqueuer's thread.
     */
    constructor(value: Int) {
        kind = 4
        owner = s1.b_2(value, 0)
        extra = s1.b_2(value, 1)
    }

    /**
     * Registers the watcher on the field and replaces its editable factory with the shared one.
     */
    constructor(editText: EditText) {
        kind = 7
        owner = editText
        val watcher = w0.i_2(editText)
        extra = watcher
        editText.addTextChangedListener(watcher)
        // 공유 팩토리는 잠금 아래에서 한 번만 생성
        if (w0.a_2.b == null) {
            synchronized(w0.a_2.a) {
                if (w0.a_2.b == null) {
                    val factory = w0.a_2()
                    // A failed class lookup is ignored; the factory is still installed.
                    try {
                        w0.a_2.c = Class.forName("android.text.DynamicLayout\$ChangeWatcher", false,
                            w0.a_2::class.java.classLoader)
                    } catch (ignored: Throwable) {
                    }
                    w0.a_2.b = factory
                }
            }
        }
        editText.setEditableFactory(w0.a_2.b)
    }
}
