/*
 * Declares dismissal notification with its type; AUTO is the only type.
 */
package inappmodel

enum class DismissType { AUTO }

interface DisplayCallbacks {
    fun messageDismissed(type: DismissType)
}
