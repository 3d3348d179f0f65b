/*
 * Hashes PINs and checks them against stored hashes, and only the two public functions reach
 * derive. A stored hash splits on '$' into four parts, which works because the Base64 alphabet has
 * no '$'. For example, a 16-byte salt encodes to 24 characters and the 256-bit key to 44, giving
 * "pbkdf2$10000$" plus the salt and hash. verify runs derive again with the salt and iteration
 * count read back from the string and compares in constant time. A bad number or Base64 part
 * throws inside runCatching and gives false.
 */
package com.quavotia.parkingapp.data

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Salted PIN hashes. The stored string carries its own iteration count and salt
 * ("pbkdf2$iterations$salt$hash", Base64), so a hash made on one device verifies on another.
 */
object PinHasher {
    private const val ALGORITHM = "PBKDF2WithHmacSHA256"
    private const val ITERATIONS = 10_000
    private const val SALT_BYTES = 16
    private const val KEY_BITS = 256

    private val random = SecureRandom()

    fun hash(pin: String): String {
        val salt = ByteArray(SALT_BYTES).also { random.nextBytes(it) }
        val encoder = Base64.getEncoder()
        return "pbkdf2\$$ITERATIONS\$${encoder.encodeToString(salt)}\$${encoder.encodeToString(derive(pin, salt, ITERATIONS))}"
    }

    /** A malformed hash verifies nothing. */
    fun verify(pin: String, hash: String): Boolean {
        val parts = hash.split('$')
        if (parts.size != 4 || parts[0] != "pbkdf2") return false
        return runCatching {
            val decoder = Base64.getDecoder()
            val expected = decoder.decode(parts[3])
            MessageDigest.isEqual(expected, derive(pin, decoder.decode(parts[2]), parts[1].toInt()))
        }.getOrDefault(false)
    }

    private fun derive(pin: String, salt: ByteArray, iterations: Int): ByteArray =
        SecretKeyFactory.getInstance(ALGORITHM)
            .generateSecret(PBEKeySpec(pin.toCharArray(), salt, iterations, KEY_BITS))
            .encoded
}
