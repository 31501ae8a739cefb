package com.zoho.desk.platform.sdk.data;

import androidx.recyclerview.widget.m_2;

public final class StringUtil {
    /**
     * Single entry point used to start the text in UIPadding.toString.
     */
    public static StringBuilder newStringBuilder(String str) {
        return m_2.c(str);
    }
}
