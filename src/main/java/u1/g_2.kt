/*
 * Holds a TextView in field a and nothing else.
 */
package u1

import android.widget.TextView

class g_2(val a: TextView)
