/*
 * Declares unsigned byte and 16-bit reads, bulk reads and skips, and the early-end exception.
 */
package app.delegate

import java.io.IOException

interface ByteReader {
    fun readUInt8(): Short
    fun readUInt16(): Int
    fun readBytes(length: Int, buffer: ByteArray): Int
    fun skip(byteCount: Long): Long
}

class EndOfFileException : IOException("Unexpectedly reached end of a file")
