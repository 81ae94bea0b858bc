/*
 * Holds one view, which a failed image load hides by setting it GONE.
 */
package adapters

import android.view.View

class ImageViewHolder(@JvmField val loadingView: View)
