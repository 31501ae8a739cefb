package com.zoho.desk.asap.api.response;

import tb.b_2;

/**
 * Display preferences for a user label. All fields stay null until set, so callers need their own
 * defaults.
 */
public final class ASAPUserLabelPref {

    @b_2("bgColor")
    private String bgColor;

    @b_2("shape")
    private String shape;

    @b_2("textColor")
    private String textColor;

    public final String getBgColor() {
        return bgColor;
    }

    public final String getShape() {
        return shape;
    }

    public final String getTextColor() {
        return textColor;
    }

    public final void setBgColor(String bgColor) {
        this.bgColor = bgColor;

    }

    public final void setShape(String shape) {
        this.shape = shape;

    }

    public final void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
