/*
 * ClassCastException with a fixed message about casting null to String.
 */
package util.types

class NullCastException : ClassCastException(
    "null cannot be cast to non-null type java.lang.String"
)
