package app.chat;

import java.util.ArrayList;

/**
 * Represents a set of option text
 */
public final class OptionSet
{
    public final String text;

    public final ArrayList options;

    /**
     * Keeps the given list itself, so later changes to it show here.
     */
    public OptionSet(String text, ArrayList options)
    {
        this.text    = text;
        this.options = options;
    }
}
