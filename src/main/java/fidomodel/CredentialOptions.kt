/*
 * Carries a registration's string id and its challenge bytes.
 */
package fidomodel

class CredentialOptions(@JvmField val rpId: String, @JvmField val challenge: ByteArray)
