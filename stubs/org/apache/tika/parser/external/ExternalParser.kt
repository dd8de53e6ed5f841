// Stand-in for Tika's ExternalParser: only the members this library calls.
package org.apache.tika.parser.external

import java.io.InputStream
import java.util.regex.Pattern
import org.apache.tika.metadata.Metadata

/** A key of "" takes the name from group 1 and the value from group 2. */
class ExternalParser(@JvmField val metadataPatterns: Map<Pattern, String>) {
    companion object {
        /** Matches each line of [stream] against the parser's patterns, then closes it. */
        @JvmStatic
        fun c(parser: ExternalParser, stream: InputStream, metadata: Metadata) {
            stream.bufferedReader().use { reader ->
                reader.forEachLine { line ->
                    for ((pattern, key) in parser.metadataPatterns) {
                        val m = pattern.matcher(line)
                        if (!m.find()) continue
                        if (key.isEmpty()) metadata.add(m.group(1), m.group(2)) else metadata.add(key, m.group(1))
                    }
                }
            }
        }
    }
}
