/*
 * A RecyclerView adapter for a department picker: each row shows a status dot coloured by the
 * department's availability and the department's translated name, falling back to the raw name.
 * The dot is drawn into a new bitmap on every bind, using colours taken from theme attributes. A
 * tap is passed to a DepartmentClickListener, which reads this adapter's listener field when the
 * click happens, so the listener can be assigned after rows are bound. A null department list
 * gives zero rows.
 */
package app.chat.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.AgentStatus;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;

import chat.sync.UiUtils;

import com.zoho.livechat.android.R;

import java.util.ArrayList;

public final class DepartmentAdapter extends RecyclerView.Adapter {

    /**
     * This is read at click time, not at bind time; while it is null, taps on rows do nothing.
     */
    public DepartmentAdapter.DepartmentSelectionListener listener;

    public final ArrayList<AgentStatus> departments;

    public DepartmentAdapter(ArrayList<AgentStatus> departments) {

        this.departments = departments;
    }

    @Override
    public int getItemCount() {
        return departments == null ? 0 : departments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var inflater = LayoutInflater.from(parent.getContext());
        return new DepartmentAdapter.DepartmentHolder(inflater.inflate(R.layout.siq_dialog_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DepartmentAdapter.DepartmentHolder departmentHolder = (DepartmentAdapter.DepartmentHolder) holder;
        AgentStatus department = this.departments.get(position);
        // Status dot: a filled circle tinted by availability
        var bmp = Bitmap.createBitmap(UiUtils.dpToPx(24.0F), UiUtils.dpToPx(24.0F), Bitmap.Config.ARGB_8888);
        var canvas = new Canvas(bmp);
        var paint = new Paint();
        paint.setStrokeWidth(10.0F);
        paint.setStyle(Paint.Style.FILL);
        // The colours come from theme attributes resolved against the icon's context, so they
        // follow the theme of the hosting screen.
        var color = department.isAvailable() ? ThemeColors.resolveColor(departmentHolder.statusIcon.getContext(), R.attr.siq_chat_department_suggestion_available_statusviewcolor)
                : ThemeColors.resolveColor(departmentHolder.statusIcon.getContext(), R.attr.siq_chat_department_suggestion_unavailable_statusviewcolor);
        paint.setColor(color);
        canvas.drawCircle(UiUtils.dpToPx(12.0F), UiUtils.dpToPx(12.0F), UiUtils.dpToPx(10.0F), paint);
        departmentHolder.statusIcon.setImageBitmap(bmp);
        var deptName = department.name;
        String translatedName = StringUtils.translate(deptName);
        TextView nameView = departmentHolder.nameView;
        // translate may return null; in that case the untranslated department name is shown.
        if (translatedName != null) {
            nameView.setText(translatedName);
        } else {
            nameView.setText(deptName);
        }

        // A new listener on each bind ties the row to the department it now shows, which keeps
        // recycled rows correct.
        departmentHolder.itemView.setOnClickListener(new DepartmentClickListener(this, department));
    }

    /**
     * Caches the dot and name views, and sets the regular typeface once when the holder is created
     * rather than on every bind.
     */
    public final class DepartmentHolder extends RecyclerView.ViewHolder {
        public final ImageView statusIcon;
        public final TextView nameView;

        public DepartmentHolder(View view) {
            super(view);
            this.statusIcon = view.findViewById(R.id.siq_dept_status);
            this.nameView = view.findViewById(R.id.siq_dept_name);
            this.nameView.setTypeface(UiUtils.regularTypeface);
        }
    }

    /**
     * A marker type with no methods; DepartmentClickListener casts it to a concrete callback type
     * before using it.
     */
    public interface DepartmentSelectionListener {
    }
}
