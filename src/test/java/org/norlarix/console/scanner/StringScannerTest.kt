/*
 * Tests feed strings to the scanning functions and compare the resulting token lists, covering
 * number bases, one-character signs, notes, keys, placeholders and errors on unfinished input.
 */
package org.norlarix.console.scanner

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.norlarix.console.token.Token
import org.norlarix.console.token.Token.Type.*

class StringScannerTest {
    // Fractions follow the base: "0b1.1" is 1 + 1/2 and "0xa.8" is 10 + 8/16.
    @Test
    fun numbers() = mapOf("12" to 12.0, "3.5" to 3.5, "0b1.1" to 1.5, "0x1F" to 31.0, "0xa.8" to 10.5).forEach {
        (string, number) -> assertEquals(listOf(Token(Number, number)), scan(string))
    }

    // Each sign is a single character, so "==" gives two Sign tokens.
    @Test
    fun wordsAndSigns() = assertEquals(
        listOf(Token(Word, "x_1"), Token(Sign, "="), Token(Sign, "="), Token(Number, 2.0), Token(Word, "go"), Token(Sign, "#")),
        scan("x_1==2go #"))

    @Test
    fun note() = assertEquals(
        listOf(Token(Word, "go"), Token(Note, "# fast"), Token(Word, "x")),
        scan("go # fast  \nx"))

    // @num, @sign and @word become typed tokens with empty data, and the braces and spaces around
    // a key are dropped.
    @Test
    fun keysAndPlaceholders() = assertEquals(
        listOf(Token(Key, "speed"), Token(Key, "max"), Token(Number, Unit), Token(Sign, ""), Token(Word, "")),
        scan("@speed @{ max } @num @sign @word"))

    @Test
    fun scanByOwnScanners() = assertEquals(
        listOf(Token(Word, "go"), Token(Word, "x")),
        scanBy("go(1, x)", mapOf(Scanner[Word]!! to Word)))

    // The message shows the text kept before the refusal; "2" is not binary, so "0b" remains.
    @Test
    fun unfinishedTokens() = mapOf("1." to "1.", "0x " to "0x", "0b2" to "0b", "@{ x" to "@{ x").forEach {
        (string, token) -> assertEquals("illegal token: $token", assertThrows<RuntimeException> { scan(string) }.message)
    }
}
