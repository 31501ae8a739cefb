package com.zoho.desk.asap.kb.utils

/**
 * The TTS role of the community's ExceptionOrSizeHandler (its non-zero mode), moved beside its
 * owner: the absolute value is stored on the TextToSpeechImpl.
 */
class TtsPositionHandler(private val mode: Int, private val handler: Any?) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        // value must be a Number, or the cast throws. For example, -3 is stored as position 3.
        (handler as TextToSpeechImpl).position = Math.abs((value as Number).toInt())
    }
}
