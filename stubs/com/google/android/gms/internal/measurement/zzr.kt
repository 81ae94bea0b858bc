// Stand-in for Play services' measurement log interface.
package com.google.android.gms.internal.measurement

interface zzr {
    fun zza(level: Int, str: String, list: List<Any?>, isService: Boolean, isRemote: Boolean)
}
