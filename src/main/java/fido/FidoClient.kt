/*
 * Starts a registration: register makes a TaskCompletionSource, hands it with the client to a
 * TaggedDelegate built over the options, and returns it at once. TaskCallback later completes such
 * a source with whatever result it is given.
 */
package fido

import app.delegate.TaggedDelegate
import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.tasks.TaskCompletionSource
import fidomodel.CredentialOptions

class FidoClient(private val client: zzp) {
    fun register(options: CredentialOptions): TaskCompletionSource<Any?> {
        val source = TaskCompletionSource<Any?>()
        TaggedDelegate(this, options).accept(client, source)
        return source
    }
}

class TaskCallback(private val source: TaskCompletionSource<*>) {
    @Suppress("UNCHECKED_CAST")
    fun onResult(result: Any?) {
        (source as TaskCompletionSource<Any?>).setResult(result)
    }
}
