/*
 * Builds the pre-chat form in code as one vertical column and, when the button is pressed, checks
 * it, stores the visitor's details and hands off to the chat screen. onCreateView fills the name
 * and email from what the visitor gave before, loads the departments and keeps the field views in
 * fields. submit reads those fields and validates them in a fixed order, stopping at the first
 * error. It then writes the name and email, passes any chosen department to the activity's
 * ChatFragment2 before asking it to start the chat, and removes this fragment.
 */
package chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.chat.AgentStatus;
import app.chat.util.Departments;
import app.chat.util.StringUtils;
import chat.sync.UiUtils;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import java.util.ArrayList;

/**
 * The pre-chat form (the "fill in the details" button of a form message): the visitor's name and
 * email, the department, and consent; submitting keeps them and starts the chat of "chid".
 */
public class ArticleFragment extends Fragment {

    /** The department field: its chosen value, opening the department sheet. */
    public static final class DepartmentFieldHolder {
        /**
         * onCreateView passes the department TextView as both row and valueView, so they can be
         * the same view.
         */
        public final TextView valueView;
        public final View row;

        DepartmentFieldHolder(View row, TextView valueView) {
            this.row = row;
            this.valueView = valueView;
        }

        /** error: the field is shown as missing. */
        public void refresh(boolean error) {
            // Passing null clears the error, so refresh(false) removes the required mark.
            valueView.setError(error ? valueView.getContext().getString(R.string.siq_form_required) : null);
        }
    }

    /** The consent field. */
    public static final class CheckboxFieldHolder {
        public final CheckBox checkBox;

        CheckboxFieldHolder(CheckBox checkBox) {
            this.checkBox = checkBox;
        }
    }

    /**
     * onCreateView sets this only when there is exactly one department; otherwise it stays null
     * until set from elsewhere.
     */
    public AgentStatus selectedDepartment;
    public DepartmentFieldHolder departmentField;
    public CheckboxFieldHolder consentField;
    public EditText nameInput;
    public EditText emailInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = UiUtils.dpToPx(16);
        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        // A clickable root consumes taps on the form's empty space, so they do not reach views
        // beneath it.
        column.setClickable(true);
        column.setBackgroundColor(app.chat.util.ThemeColors.resolveColor(requireContext(), R.attr.siq_backgroundcolor));
        nameInput = new EditText(requireContext());
        nameInput.setHint(R.string.livechat_messages_prechatform_conversation_name);
        nameInput.setText(StringUtils.getName(true));
        emailInput = new EditText(requireContext());
        emailInput.setHint(R.string.livechat_messages_prechatform_conversation_email);
        emailInput.setText(LiveChatRuntime.VisitorContact.getEmail());
        TextView department = new TextView(requireContext());
        department.setPadding(0, pad, 0, pad);
        department.setHint(R.string.livechat_messages_prechatform_conversation_dept);
        departmentField = new DepartmentFieldHolder(department, department);
        ArrayList<AgentStatus> departments = Departments.getFilteredDepartments(false);
        department.setOnClickListener(new ShowDepartmentSheetListener(this, departments, departmentField));
        // The field shows only when there is a real choice. With one department it is hidden and
        // preselected on the next line; with none it is hidden and nothing is selected.
        department.setVisibility(departments.size() > 1 ? View.VISIBLE : View.GONE);
        if (departments.size() == 1) selectedDepartment = departments.get(0);
        CheckBox consent = new CheckBox(requireContext());
        consent.setText(R.string.siq_form_consent);
        consentField = new CheckboxFieldHolder(consent);
        Button submit = new Button(requireContext());
        submit.setText(R.string.articles_startchat);
        submit.setOnClickListener(v -> submit());
        column.addView(nameInput);
        column.addView(emailInput);
        column.addView(department);
        column.addView(consent);
        column.addView(submit);
        return column;
    }

    void submit() {
        String name = nameInput.getText().toString().trim();
        // The text is trimmed first, so a name of only spaces counts as missing.
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.livechat_messages_prechatform_traditional_name_error));
            return;
        }
        String email = emailInput.getText().toString().trim();
        // Email is optional: an empty field passes, while a non-empty one must match the
        // platform's email pattern.
        if (!email.isEmpty() && !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(R.string.livechat_messages_prechatform_traditional_email_error));
            return;
        }
        // The department blocks submit only while its row is shown, so forms with zero or one
        // department never stop here.
        if (selectedDepartment == null && departmentField.row.getVisibility() == View.VISIBLE) {
            departmentField.refresh(true);
            return;
        }
        if (!consentField.checkBox.isChecked()) {
            consentField.checkBox.setError(getString(R.string.siq_form_required));
            return;
        }
        // Email is written only when given, so an empty field leaves the previously stored email
        // as it was.
        LiveChatRuntime.VisitorContact.setName(name);
        if (!email.isEmpty()) LiveChatRuntime.VisitorContact.setEmail(email);
        // Outside ChatActivity the details are still stored and the form still closes, but no chat
        // is started.
        if (getActivity() instanceof ChatActivity) {
            ChatFragment2 chat = ((ChatActivity) getActivity()).chatFragment;
            // The department goes onto the chat before initiateChat, so the started chat already
            // carries it.
            if (selectedDepartment != null) chat.onDepartmentSelected(selectedDepartment);
            chat.initiateChat(false);
        }
        // Removing the fragment reveals the chat screen beneath it.
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
