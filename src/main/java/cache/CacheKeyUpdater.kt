package cache

import java.security.MessageDigest

interface CacheKeyUpdater {
    fun update(messageDigest: ByteArray?, `object`: Any?, algorithm: MessageDigest?)
}
