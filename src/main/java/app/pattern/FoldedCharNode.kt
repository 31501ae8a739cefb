/*
 * Matches one character the way CharNode does, but it also fills the fourth MatchNode argument
 * with a character where CharNode passes null.
 */
package app.pattern

import matching.MatchNode
import matching.PatternNode

internal class FoldedCharNode(
        next: PatternNode?,
        internal val foldChar: Char)
    : PatternNode(next) {

    override fun matchChar(charToCompare: Char): MatchNode {
        // Both outcomes put the same character in the second and last arguments: the input
        // character on a match, foldChar otherwise.
        return if (this.foldChar == charToCompare)
            MatchNode(this.next!!, charToCompare, true, charToCompare)
        else
            MatchNode(this.next!!, this.foldChar, false, this.foldChar)
    }

    override fun failure(): MatchNode {
        return MatchNode(this.next!!, this.foldChar, false, this.foldChar)
    }

    override fun toString(): String {
        val stringBuilder = StringBuilder("{")
        stringBuilder.append(foldChar)
        stringBuilder.append("} -> ")
        stringBuilder.append(if (next == null) "null" else next.toString())

        return stringBuilder.toString()
    }
}
