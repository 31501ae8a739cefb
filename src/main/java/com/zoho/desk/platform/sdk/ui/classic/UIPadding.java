package com.zoho.desk.platform.sdk.ui.classic;

import com.zoho.desk.platform.sdk.data.StringUtil;

/**
 * Defines padding for the view from start, end, top and bottom.
 */
public final class UIPadding {
    /**
     * Defines padding for the view from start.
     */
    public int start;
    /**
     * Defines padding for the view from top.
     */
    public int top;
    /**
     * Defines padding for the view from end.
     */
    public int end;
    /**
     * Defines padding for the view from bottom.
     */
    public int bottom;

    /**
     * Mask 15 sets all four bits, so every side is 0.
     */
    public UIPadding() {
        this(0, 0, 0, 0, 15);
    }

    public UIPadding(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    // Each set bit of mask replaces the matching argument with 0
    public UIPadding(int start, int top, int end, int bottom, int mask) {
        this((mask & 1) != 0 ? 0 : start, (mask & 2) != 0 ? 0 : top, (mask & 4) != 0 ? 0 : end, (mask & 8) != 0 ? 0 : bottom);
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-UIPadding argument never matches.
        UIPadding other = o instanceof UIPadding ? (UIPadding) o : null;
        // Two paddings are equal only when all four sides match.
        return other != null && this.start == other.start && this.end == other.end && this.top == other.top && this.bottom == other.bottom;
    }

    @Override
    public int hashCode() {
        return ((this.start * 31 + this.top) * 31 + this.end) * 31 + this.bottom;
    }

    @Override
    public String toString() {
        return StringUtil.newStringBuilder("ZPlatformUIPadding(start = ")
                .append(this.start).append(", top = ").append(this.top).append(", end = ").append(this.end)
                .append(", bottom = ").append(this.bottom).append(')').toString();
    }
}
