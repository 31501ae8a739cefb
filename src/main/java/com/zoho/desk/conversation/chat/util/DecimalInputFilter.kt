/*
 * Restricts an editable field to signed decimal text by checking each edit against the whole text
 * it would produce.
 */
package com.zoho.desk.conversation.chat.util

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import java.util.regex.Pattern

internal class DecimalInputFilter(decimalDigits: Int?) : InputFilter {

    val pattern = Pattern.compile(
        "-?[0-9]{0,100}+((\\.[0-9]{0,"
                + (decimalDigits ?: 100) + "})?)||(\\.)?"
    )

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // The candidate text is the kept prefix, then the inserted span, then the kept suffix.
        // With decimalDigits 2, typing 4 after "1.23" gives "1.234", which fails; null allows up
        // to 100 decimals.
        val matcher = pattern.matcher(
            dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length).toString()
        )

        // A failing insertion is dropped by returning "". A failing deletion has an empty source,
        // so it returns the removed text and that text stays.
        if (!matcher.matches()) return if (TextUtils.isEmpty(source)) dest.subSequence(
            dstart,
            dend
        ) else ""

        return null
    }
}
