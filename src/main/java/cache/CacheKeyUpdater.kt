/*
 * Declares how key bytes and a value are fed into a MessageDigest.
 */
package cache

import java.security.MessageDigest

interface CacheKeyUpdater {
    fun update(keyBytes: ByteArray?, `object`: Any?, messageDigest: MessageDigest?)
}
