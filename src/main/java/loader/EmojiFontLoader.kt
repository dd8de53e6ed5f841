/*
 * Holds an Android Context and has no other members.
 */
package loader

import android.content.Context

class EmojiFontLoader(val context: Context)
