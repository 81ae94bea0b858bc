// Stand-in for Play services' remote call interface: a call given the client and its result source.
package com.google.android.gms.common.api.internal

interface s_2 {
    fun accept(t: Any, u: Any)
}
