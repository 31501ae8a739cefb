/*
 * A BaseAdapter for list-style widgets that draws the same department rows as DepartmentAdapter: a
 * status dot coloured by availability and a translated name that falls back to the raw name.
 * getView inflates a new row on every call and ignores the recycled view it is given. The
 * department list must not be null, because getCount and getItem use it without a check. dpToPx
 * converts using the system display density.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.chat.AgentStatus;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;

import chat.sync.UiUtils;

import com.zoho.livechat.android.R;

import java.util.ArrayList;

public final class DepartmentListAdapter extends BaseAdapter {
    public final ArrayList<AgentStatus> departments;
    public final Activity activity;

    /**
     * The raw list is stored in a typed field; every element must be an AgentStatus, or the
     * implicit cast in getView throws ClassCastException.
     */
    public DepartmentListAdapter(FragmentActivity context, ArrayList data) {
        this.departments = data;
        this.activity = context;
    }

    @Override
    public int getCount() {
        return this.departments.size();
    }

    @Override
    public Object getItem(int i) {
        return this.departments.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable when the list changes.
        return (long) position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int dptParam;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        // With a null parent, the layout params of the layout's root are not applied, and a new
        // view is built on every call.
        var view1 = inflater.inflate(R.layout.siq_dialog_layout, (ViewGroup) null);
        ImageView priorityView = view1.findViewById(R.id.siq_dept_status);
        TextView nameView = view1.findViewById(R.id.siq_dept_name);
        nameView.setTypeface(UiUtils.regularTypeface);
        AgentStatus department = departments.get(i);
        var bmp = Bitmap.createBitmap(dpToPx(24), dpToPx(24), Bitmap.Config.ARGB_8888);
        var canvas = new Canvas(bmp);
        var paint = new Paint();
        paint.setStrokeWidth(10.0F);
        paint.setStyle(Paint.Style.FILL);
        if (department.isAvailable()) {
            // Both attributes are resolved against the dot's context, so the colour follows the
            // activity's theme.
            dptParam = R.attr.siq_chat_department_suggestion_available_statusviewcolor;
        } else {
            dptParam = R.attr.siq_chat_department_suggestion_unavailable_statusviewcolor;
        }
        var color = ThemeColors.resolveColor(priorityView.getContext(), dptParam);
        paint.setColor(color);
        canvas.drawCircle(dpToPx(12), dpToPx(12), dpToPx(10), paint);
        priorityView.setImageBitmap(bmp);
        String deptName = department.name;
        String translatedName = StringUtils.translate(deptName);

        if (translatedName != null) {
            nameView.setText(translatedName);
        } else {
            nameView.setText(deptName);
        }

        return view1;
    }

    /**
     * Truncates toward zero using the system density rather than the activity's. Example: 24dp at
     * density 2.75 gives 66px, and 10dp at density 1.5 gives 15px.
     */
    public static int dpToPx(int dp) {
        Resources resources = Resources.getSystem();
        float value = (float) dp;
        float density = resources.getDisplayMetrics().density;
        return (int) (value * density);
    }
}
