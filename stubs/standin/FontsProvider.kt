// Stand-in for the fonts provider app: answers queries with the rows of its own small font list
// whose name matches the query argument.
package standin

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class FontsProvider : ContentProvider() {
    private val fonts = listOf("Roboto" to 400, "Roboto" to 700, "Noto Sans" to 400)

    override fun onCreate() = true

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        val cursor = MatrixCursor(projection ?: arrayOf("_id", "name", "weight"))
        fonts.forEachIndexed { id, (name, weight) ->
            if (name == selectionArgs?.firstOrNull()) cursor.newRow().add("_id", id).add("name", name).add("weight", weight)
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
