// Stand-in for the maker's material library's ProgressDialog: a dialog showing a spinner.
package androidx.nemosofts.material

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class ProgressDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
    }
}
