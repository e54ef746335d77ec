/*
 * Checks that Encrypted round-trips mixed-script text and empty text, and that two encryptions of
 * one text differ. Input that is not a whole, unaltered encryption must decrypt to the empty
 * string instead of throwing.
 */
package com.pelvora.arrowdev

import com.pelvora.arrowdev.commonclasses.Encrypted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class EncryptedTest {

    @Test
    fun decryptGivesBackWhatEncryptMadeThoughEachEncryptionDiffers() {
        val plain = "東京 Mixer #2024|5001"
        val first = Encrypted.encryptData(plain)
        val second = Encrypted.encryptData(plain)
        assertNotEquals(first, second)
        assertEquals(plain, Encrypted.decryptData(first))
        assertEquals(plain, Encrypted.decryptData(second))
        assertEquals("", Encrypted.decryptData(Encrypted.encryptData("")))
    }

    @Test
    fun decryptGivesEmptyForWhatItCannotDecrypt() {
        val wire = Encrypted.encryptData("dispatch")
        assertEquals("", Encrypted.decryptData(""))
        assertEquals("", Encrypted.decryptData("NA"))
        // Both corrupted inputs start from a real encryption: one replaces its first two
        // characters, the other cuts off its last two.
        assertEquals("", Encrypted.decryptData("zz" + wire.substring(2)))
        assertEquals("", Encrypted.decryptData(wire.dropLast(2)))
    }
}
