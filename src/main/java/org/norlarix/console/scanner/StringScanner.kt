/*
 * Splits a string into tokens by running one scanner per token type over its characters in
 * parallel. scanBy feeds each character to every scanner and keeps extending the current lexeme
 * while some scanner has taken all of it. When none has, it hands the lexeme to build, which
 * converts it according to the winning scanner's type and uses the number and key helpers above.
 */
package org.norlarix.console.scanner

import org.norlarix.console.token.Token

/**
 * Feeds one element to every scanner by invoking each one with it.
 */
private infix fun <T> Iterable<Scanner<T>>.offer(o: T) = forEach { it(o) }

/**
 * 首字符转为数值
 */
private val String.digit get() = when (this[0]) {
    in '0'..'9' -> this[0] - '0'
    in 'a'..'z' -> this[0] - 'a' + 10
    in 'A'..'Z' -> this[0] - 'A' + 10
    else        -> throw IllegalArgumentException("$this is not a digit")
}

/**
 * 多位浮点数
 */
private fun String.toDouble(radix: Int) =
    fold(0.0 to 1.0) { (number, step), c ->
        if (step == 1.0)
            // Step 1.0 marks the integer part, and '.' starts the fraction. With radix 2, "1.1"
            // gives 1, then step 0.5, then 1.5.
            if (c == '.') number to step / radix
            else number * radix + c.toString().digit to step
        else number + c.toString().digit * step to step / radix
    }.first

/**
 * 构造数字
 * 字符串为1位：数字
 * 否则区分识别数字的进制
 */
private fun buildNumber(string: String): Double {
    // A single character or plain decimal text goes to the standard parser; otherwise the second
    // character picks the radix, so "0x1f" drops its prefix and "1f" parses in base 16 as 31.0.
    return if (string.length == 1 || string[1].isDigit() || string[1] == '.') string.toDouble()
    else when (string[1]) {
        'b'  -> string.drop(2).toDouble(2)
        'x'  -> string.drop(2).toDouble(16)
        else -> throw RuntimeException()
    }
}

/**
 * 构造键
 */
private fun buildKey(string: String) =
    if (string[1] == '{') string.drop(2).dropLast(1).trim()
    else string.drop(1)


private fun <T> build(
    rules: Map<Scanner<T>, Token.Type>,
    string: String):
        Token<*> {
    // Of the scanners marked complete, the one with the greatest length wins, and it must span the
    // whole text.
    val scanner = rules
        .keys.filter(Scanner<T>::complete)
        .maxByOrNull(Scanner<T>::length)
    if (scanner == null ||
        scanner.length != string.length)
        throw RuntimeException("illegal token: $string")

    return when (rules[scanner] ?: throw RuntimeException("illegal token: $string")) {
        Token.Type.Number -> Token(Token.Type.Number,
                                   buildNumber(string))

        Token.Type.Sign   -> Token(Token.Type.Sign,
                                   string)

        Token.Type.Word   -> Token(Token.Type.Word,
                                   string)

        Token.Type.Note   -> Token(Token.Type.Note,
                                   string.trim())

        // 类型名键转为该类型的占位符号
        Token.Type.Key    -> when (val key = buildKey(string)) {
            "num"  -> Token(Token.Type.Number, Unit)
            "sign" -> Token(Token.Type.Sign, "")
            "word" -> Token(Token.Type.Word, "")
            else   -> Token(Token.Type.Key, key)
        }
    }
}

fun scanBy(string: String,
           pairs: Map<Scanner<Char>, Token.Type>): List<Token<*>> {
    val scanners = pairs.keys
    val sentence = mutableListOf<Token<*>>()

    // m is where the current lexeme starts and p is the next character to feed.
    var m = 0
    var p = 0
    while (p < string.length) {
        scanners offer string[p++]
        // The lexeme keeps growing while some scanner has matched every character since m.
        if (scanners.any { m + it.length == p }) continue
        // --p steps back so the rejected character starts the next lexeme, while a lone character
        // that no scanner accepts is never built and is skipped by m = p.
        if (m < p - 1) sentence += build(pairs, string.substring(m, --p))
        m = p
        // Every scanner has already seen the rejected character, so all must be reset.
        scanners.forEach(Scanner<Char>::reset)
    }
    if (m < p) sentence += build(pairs, string.substring(m, p))
    return sentence
}

fun scan(string: String)
        = scanBy(string, Token.Type.values().associate {
    // The !! throws if a token type has no scanner.
    Scanner[it]!! to it
})
