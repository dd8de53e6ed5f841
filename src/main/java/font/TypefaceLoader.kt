/*
 * Plain holders for typeface loading: a request of family, weight and style, a result pairing the
 * typeface with whether it may be cached, and the resolver and loader wrappers.
 */
package font

import android.graphics.Typeface

/** typefaces selects how default families resolve (SharedDispatch 13: exact weight). */
class PlatformResolver(val typefaces: Any)

class TypefaceLoader(val platformResolver: PlatformResolver)

object DefaultFamily

class TypefaceHolder(val typeface: Typeface)

class LoadedFamily(val typefaceHolder: TypefaceHolder)

data class Weight(val value: Int) {
    companion object {
        /**
         * Normal is 400 and bold is 700.
         */
        val normal = Weight(400)
        val bold = Weight(700)
    }
}

/** fontStyle: 0 normal, 1 italic. */
data class TypefaceRequest(val fontFamily: Any?, val fontWeight: Weight, val fontStyle: Int)

class TypefaceResult(val typeface: Typeface, val cacheable: Boolean)

object StyleFlags {
    /**
     * Plain equality; isStyle(1, 1) is true for an italic request.
     */
    fun isStyle(style: Int, v: Int) = style == v
}
