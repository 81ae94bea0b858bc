/*
 * Declares load success and error callbacks, plus a string-keyed Bitmap LRU cache.
 */
package imageload

import android.graphics.Bitmap
import android.util.LruCache

interface LoadCallback {
    fun onSuccess()
    fun onError()
}

class MemoryCache(capacity: Int) : LruCache<String, Bitmap>(capacity)
