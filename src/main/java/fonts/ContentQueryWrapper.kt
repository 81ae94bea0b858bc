/*
 * Declares a content query that may give a null cursor, and a close.
 */
package fonts

import android.database.Cursor
import android.net.Uri

interface ContentQueryWrapper {
    fun query(uri: Uri?, projection: Array<String>?, arguments: Array<String>?): Cursor?
    fun close()
}
