/*
 * Declares request start and end callbacks; the end gets result, response and message.
 */
package nemosofts.driving.exam.interfaces

interface SuccessListener {
    fun onStart()
    fun onEnd(result: String?, response: String?, resultRaw: String?)
}
