/*
 * Declares a rasterizer carrying mutable flags and a callback that receives text spans with their
 * rasterizer and yields a result.
 */
package emoji

/** Emoji rasterizer [flags]; bit 2 (4) marks it excluded. */
class EmojiRasterizer(var flags: Int)

interface EmojiProcessCallback {
    fun getResult(): Any

    fun handleEmoji(text: CharSequence, start: Int, end: Int, rasterizer: EmojiRasterizer): Boolean
}
