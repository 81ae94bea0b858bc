/*
 * Wraps a TextView reference that may be null.
 */
package text

import android.widget.TextView

class TextViewHelper(@JvmField val view: TextView?)
