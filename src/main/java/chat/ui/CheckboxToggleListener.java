/*
 * Flips the form checkbox on each click by setting it to the opposite of its current state, so a
 * tap anywhere on the view it is attached to acts like a tap on the box itself.
 */
package chat.ui;

import android.view.View;

public final class CheckboxToggleListener implements View.OnClickListener {
    public final ArticleFragment.CheckboxFieldHolder holder;

    public CheckboxToggleListener(ArticleFragment.CheckboxFieldHolder checkboxFieldHolder) {
        this.holder = checkboxFieldHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ArticleFragment.CheckboxFieldHolder fieldHolder = this.holder;
        boolean isChecked = fieldHolder.checkBox.isChecked();
        fieldHolder.checkBox.setChecked(!isChecked);
    }
}
