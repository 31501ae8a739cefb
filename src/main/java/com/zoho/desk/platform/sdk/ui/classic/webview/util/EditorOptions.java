/*
 * Holds mutable settings for a text editor, such as length limits, rows, line height, a validator
 * pair, hint and the readOnly and enabled flags.
 */
package com.zoho.desk.platform.sdk.ui.classic.webview.util;

import kotlin.Pair;

/*
 * @suppress
 * */
public final class EditorOptions {
    public String title = null;

    /**
     * Boxed types let these limits stay null, which a primitive field could not.
     */
    public Integer maxLength = null;
    public Integer minLength = null;
    public Integer rows = null;
    public Float lineHeight = null;
    public Pair<String, Boolean> validator = null;
    public boolean multiline;
    public String hint;
    public boolean readOnly;
    public boolean enabled;


    public EditorOptions() {
        // Arguments go in constructor order, so the fifth is the validator and the last is
        // lineHeight; every default is null or false, which leaves enabled false.
        this(null, null, null, null, null,  false, null,  false, false, null);
    }

    public EditorOptions(String title,
                         Integer maxLength,
                         Integer minLength,
                         Integer rows,
                         Pair<String, Boolean> validator,
                         boolean multiline,
                         String hint,
                         boolean readOnly,
                         boolean enabled,
                         Float lineHeight) {
        this.title = title;
        this.maxLength = maxLength;
        this.minLength = minLength;
        this.rows = rows;
        this.validator = validator;
        this.lineHeight = lineHeight;
        this.multiline = multiline;
        this.hint = hint;
        this.readOnly = readOnly;
        this.enabled = enabled;
    }
}
