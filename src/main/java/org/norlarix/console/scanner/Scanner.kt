/*
 * Regex-backed scanners take characters one at a time, keeping each while the collected text
 * matches or could still match; the first refusal stops intake until reset. The companion picks a
 * pattern per token type.
 */
package org.norlarix.console.scanner

import org.norlarix.console.token.Token
import java.util.regex.Pattern

/**
 * 扫描器
 * 逐个接收输入，首次拒收后不再接收，直至重置
 */
interface Scanner<T> {
    /** 接收一个输入 */
    operator fun invoke(o: T)

    /** 连续接收的输入数 */
    val length: Int

    /** 已收输入是否构成完整符号 */
    val complete: Boolean

    /** 清空已收输入 */
    fun reset()

    companion object {
        /** 新建该类型的扫描器 */
        operator fun get(type: Token.Type): Scanner<Char>? = PatternScanner(when (type) {
            // Decimal, binary or hex, each with an optional fraction; "1." is kept but is not
            // complete.
            Token.Type.Number -> """\d+(\.\d+)?|0b[01]+(\.[01]+)?|0x\p{XDigit}+(\.\p{XDigit}+)?"""
            Token.Type.Sign   -> """[^\w\s]"""
            Token.Type.Word   -> """[A-Za-z_]\w*"""
            Token.Type.Note   -> "#.*"
            Token.Type.Key    -> """@([A-Za-z_]\w*|\{[^}]*})"""
        })
    }
}

/**
 * 正则扫描器
 * 输入使已收文本匹配或仍可能匹配时收下
 */
private class PatternScanner(regex: String) : Scanner<Char> {
    private val pattern = Pattern.compile(regex)
    private val text = StringBuilder()
    private var stopped = false

    override val length get() = text.length

    override val complete get() = pattern.matcher(text).matches()

    override fun invoke(o: Char) {
        if (stopped) return
        val matcher = pattern.matcher("$text$o")
        // hitEnd means more input could still change the result, so "0x" is kept though it does
        // not match yet.
        if (matcher.matches() || matcher.hitEnd()) text.append(o) else stopped = true
    }

    override fun reset() {
        text.clear()
        stopped = false
    }
}
