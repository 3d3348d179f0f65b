/*
 * Checks that PinHasher salts each hash and that verify accepts only the PIN that was hashed.
 */
package com.quavotia.parkingapp.data

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinHasherTest {

    @Test fun saltedHashesOfOnePinDifferAndBothVerifyOnlyThatPin() {
        val first = PinHasher.hash("1234")
        val second = PinHasher.hash("1234")
        // Two hashes of the same PIN differ, so each call uses a fresh salt.
        assertNotEquals(first, second)
        assertTrue(PinHasher.verify("1234", first))
        assertTrue(PinHasher.verify("1234", second))
        assertFalse(PinHasher.verify("1235", first))
    }

    @Test fun malformedHashVerifiesNothing() {
        // verify must return false, not throw, for a stored value it cannot parse.
        assertFalse(PinHasher.verify("1234", "pbkdf2\$x\$c2FsdA==\$aGFzaA=="))
    }
}
