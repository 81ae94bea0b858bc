/*
 * Holds a parser's data buffer and header bytes, both nulled when recycled.
 */
package gif

import java.nio.ByteBuffer

class HeaderParser {
    @JvmField
    var data: ByteBuffer? = null
    @JvmField
    var header: ByteArray? = null
}
