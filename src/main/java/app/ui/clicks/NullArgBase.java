/*
 * SingleArgBase subclass whose constructor always hands null to the superclass.
 */
package app.ui.clicks;

import common.SingleArgBase;

public final class NullArgBase extends SingleArgBase {
    protected NullArgBase() {
        super(null);
    }
}
