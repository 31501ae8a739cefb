/*
 * Opens a bottom sheet listing departments when a form's department field is tapped. Each click
 * builds a new sheet and fills a RecyclerView with a DepartmentAdapter over the given list. It
 * also attaches a DepartmentPickerCallback that holds this listener and the sheet, so the callback
 * can reach the field holder through this listener and close that same sheet.
 */
package chat.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zoho.livechat.android.R;

import java.util.ArrayList;

import app.chat.ui.DepartmentAdapter;

public final class ShowDepartmentSheetListener implements View.OnClickListener {
    public final ArticleFragment fragment;
    public final ArrayList departments;
    public final ArticleFragment.DepartmentFieldHolder fieldHolder;

    public ShowDepartmentSheetListener(ArticleFragment articleFragment, ArrayList arrayList, ArticleFragment.DepartmentFieldHolder departmentFieldHolder) {
        this.fragment = articleFragment;
        this.departments = arrayList;
        this.fieldHolder = departmentFieldHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ArticleFragment articleFragment = this.fragment;
        // A new sheet is made on each click, so the callback created below always refers to the
        // sheet currently shown.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(articleFragment.getActivity());
        View inflate = articleFragment.getActivity().getLayoutInflater().inflate(R.layout.siq_bottomsheet_dialog_dept, null);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.siq_dept_bottomsheet);
        DepartmentAdapter departmentAdapter = new DepartmentAdapter(this.departments);
        // A tapped department is set on the form's field and closes the sheet (DepartmentClickListener).
        departmentAdapter.listener = new DepartmentPickerCallback(this, bottomSheetDialog);
        recyclerView.setLayoutManager(new LinearLayoutManager(articleFragment.getContext()));
        recyclerView.setAdapter(departmentAdapter);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip relayout for them.
        recyclerView.setHasFixedSize(true);
        bottomSheetDialog.setContentView(inflate);
        bottomSheetDialog.show();
    }

    /** The sheet's department list tells the form which department was picked and closes. */
    public static final class DepartmentPickerCallback implements DepartmentAdapter.DepartmentSelectionListener {
        /**
         * The listener that opened the sheet, through which the fragment, the department list and
         * the field holder are reachable.
         */
        public final ShowDepartmentSheetListener outer;
        public final BottomSheetDialog dialog;

        DepartmentPickerCallback(ShowDepartmentSheetListener outer, BottomSheetDialog dialog) {
            this.outer = outer;
            this.dialog = dialog;
        }
    }
}
