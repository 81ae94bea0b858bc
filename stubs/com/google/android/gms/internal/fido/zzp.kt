// Stand-in for Play services' FIDO client and its service: the service answers a registration with
// the request's challenge, in place of the FIDO device.
package com.google.android.gms.internal.fido

import fido.TaskCallback
import fidomodel.CredentialOptions

class zzp(@JvmField val service: zzs)

class zzs {
    fun zzc(callback: TaskCallback, options: CredentialOptions) {
        callback.onResult(options.challenge)
    }
}
