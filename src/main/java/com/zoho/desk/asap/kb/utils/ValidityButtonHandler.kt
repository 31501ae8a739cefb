/*
 * Callback whose behaviour is chosen by index: index 0 stores a reported scroll offset on a
 * TextToSpeechImpl, and any other index enables or dims a Button according to a validity flag.
 */
package com.zoho.desk.asap.kb.utils

import android.widget.Button
import com.zoho.gc.gc_base.ZDThemeUtil
import kotlin.math.abs

internal class ValidityButtonHandler(private val index: Int, private val context: Any) :
        Function1<Any?, Unit> {
    override fun invoke(data: Any?) {
        when(index){
            0 -> {
                // Index 0 needs data to be a Number and context to be a TextToSpeechImpl; the
                // offset is stored as its absolute value.
                val offset = (data as Number).toInt()
                (context as TextToSpeechImpl).scrollOffset = abs(offset)
            }
            else ->{
                val dataSet = data as HashMap<*, *>
                // Other indexes need a map and a Button. A missing isValid key reads as the string
                // null, so the button is disabled.
                val isValidSpeed =
                        dataSet.get("isValid").toString().toBoolean()
                (context as Button).apply {
                    isEnabled = isValidSpeed
                    // An invalid speed keeps the accent and text colours but at half alpha.
                    val backgroundColor = if (isValidSpeed) {
                        ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
                    } else {
                        ZDThemeUtil.getColorWithAlpha(
                                ZDThemeUtil.ZDColorEnum.COLOR_ACCENT,
                                0.5f
                        )
                    }
                    setBackgroundColor(backgroundColor)
                    val textColor = if (isValidSpeed) {
                        ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY)
                    } else {
                        ZDThemeUtil.getColorWithAlpha(
                                ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY,
                                0.5f
                        )
                    }
                    setTextColor(textColor)
                }
            }
        }
    }
}
