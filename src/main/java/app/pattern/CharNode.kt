/*
 * Matches one exact character and passes control to the following pattern node, wrapping the
 * outcome in a MatchNode.
 */
package app.pattern

import matching.MatchNode
import matching.PatternNode

internal class CharNode(
        child: PatternNode,
        internal val exactChar: Char) : PatternNode(child) {

    override fun matchChar(charToCompare: Char): MatchNode {
        // On a mismatch the result carries the expected character instead of the input one; both
        // branches need next to be non-null.
        return if (this.exactChar == charToCompare)
            MatchNode(this.next!!, charToCompare, true, null)
        else
            MatchNode(this.next!!, this.exactChar, false, null)
    }

    override fun failure(): MatchNode {
        return MatchNode(this.next!!, this.exactChar, false, null)
    }

    override fun toString(): String {
        val stringBuilder = StringBuilder("")
        stringBuilder.append(exactChar)
        stringBuilder.append(" -> ")
        stringBuilder.append(if (next == null) "null" else next.toString())
        return stringBuilder.toString()
    }
}
