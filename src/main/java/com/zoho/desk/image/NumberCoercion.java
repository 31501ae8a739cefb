/*
 * Returns its argument unchanged, or an Integer zero when the argument is null, typed as the
 * caller's Number type.
 */
package com.zoho.desk.image;

public final class NumberCoercion {

    public static final <T extends Number> T numberOrZero(T obj) throws ClassCastException {
        try {
            if(obj == null)
                obj = (T) Integer.valueOf(0);
        } catch (ClassCastException ex) {
            throw new ClassCastException("This object type is not a Number");
        }
        return obj;
    }
}
