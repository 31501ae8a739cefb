/*
 * Holds a user label's display style, made of background colour, shape and text colour, each as
 * the raw string from the matching JSON key.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class ASAPUserLabelPref {

    @SerializedName("bgColor")
    private String bgColor;

    @SerializedName("shape")
    private String shape;

    @SerializedName("textColor")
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
