/*
 * Stores the absolute value of a reported offset as the scroll offset; for example, -120 becomes
 * 120.
 */
package com.zoho.desk.asap.kb.utils

import kotlin.math.abs

internal class ScrollOffsetSetter(private val speech: TextToSpeechImpl) :
        Function1<Int, Unit> {
    override fun invoke(data: Int) {
        speech.scrollOffset = abs(data)
    }
}
