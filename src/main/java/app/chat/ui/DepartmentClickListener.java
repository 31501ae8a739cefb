/*
 * Handles a tap on a department row. If the adapter has a listener, it stores the department as
 * the fragment's selected department, writes the translated or raw name into the department form
 * field, refreshes that field and dismisses the picker dialog. With no listener set, the tap does
 * nothing.
 */
package app.chat.ui;

import android.view.View;

import app.chat.AgentStatus;
import app.chat.util.StringUtils;

import chat.ui.ArticleFragment;
import chat.ui.ShowDepartmentSheetListener;

public final class DepartmentClickListener implements View.OnClickListener {
    public final DepartmentAdapter adapter;
    public final AgentStatus department;

    public DepartmentClickListener(DepartmentAdapter adapter, AgentStatus department) {
        this.adapter = adapter;
        this.department = department;
    }

    @Override
    public final void onClick(View v) {
        DepartmentAdapter.DepartmentSelectionListener listener = adapter.listener;
        if (listener != null) {
            // The cast requires the adapter's listener to be a DepartmentPickerCallback; any other
            // implementation would throw ClassCastException here.
            ShowDepartmentSheetListener.DepartmentPickerCallback callback = (ShowDepartmentSheetListener.DepartmentPickerCallback) listener;
            callback.outer.fragment.selectedDepartment = department;
            String translatedName = StringUtils.translate(department.name);
            ArticleFragment.DepartmentFieldHolder departmentField = callback.outer.fieldHolder;
            if (translatedName != null) {
                departmentField.valueView.setText(translatedName);
            } else {
                departmentField.valueView.setText(department.name);
            }

            departmentField.refresh(false);
            // The dialog is dismissed only after the selection and the field text are updated.
            callback.dialog.dismiss();
        }

    }

}
