/*
 * Returns the app directory that Android leaves out of automatic backup.
 */
package compat

import android.content.Context
import java.io.File

object ContextCompat {
    @JvmStatic
    fun getNoBackupFilesDir(context: Context): File = context.noBackupFilesDir
}
