package org.norlarix.console.token

/**
 * 符号：类型与数据
 */
data class Token<T>(val type: Type, val data: T) {
    /** 符号类型 */
    enum class Type { Number, Sign, Word, Note, Key }
}
