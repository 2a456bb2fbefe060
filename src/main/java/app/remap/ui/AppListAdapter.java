/*
 * Supplies the app picker's list rows from a list of ActivityEntry objects. getView builds a row's
 * views once and keeps them in an AppViewHolder tag, so a recycled row only has its content
 * rebound. The mapped app is found by reading the uniqueId-prefixed package and class keys that
 * the picker's click handler writes, so after a new mapping, notifyDataSetChanged makes each
 * visible row check again.
 */
package app.remap.ui;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramerix.tn.BaseClass;
import com.dramerix.tn.remap.AppPickerActivity;

import java.util.ArrayList;

import app.model.ActivityEntry;

public final class AppListAdapter extends BaseAdapter {
    public final AppPickerActivity activity;
    public final ArrayList apps;

    public AppListAdapter(AppPickerActivity activity, ArrayList apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public final int getCount() {
        return apps.size();
    }

    @Override
    public final Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    // Builds each row in code: app icon, label and a check mark for the currently mapped app.
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        AppViewHolder holder;
        AppPickerActivity activity = this.activity;
        // A null convertView means no recycled row is available, so the view tree and holder are
        // created here and reused later through the tag.
        if (convertView == null) {
            row = new LinearLayout(activity);
            row.setOrientation(0);
            row.setPadding(32, 24, 32, 24);
            row.setGravity(16);
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
            row.addView(imageView);
            TextView textView = new TextView(activity);
            textView.setPadding(24, 0, 0, 0);
            textView.setTextSize(18.0f);
            textView.setGravity(16);
            textView.setTextColor(ContextCompat.getColor(activity, 2131034232));
            // A restricted activity keeps the default typeface instead of loading the font
            // resource.
            textView.setTypeface(activity.isRestricted() ? null : ResourcesCompat.getFont(activity, 2131230720));
            // Zero width with weight 1 makes the label fill the space left between the icon and
            // the check mark.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            textParams.setMargins(24, 0, 0, 0);
            textView.setLayoutParams(textParams);
            // This clears the left padding set earlier, so the gap before the label comes only
            // from the 24-pixel margin.
            textView.setPadding(0, 0, 0, 0);
            row.addView(textView);
            ImageView checkImageView = new ImageView(activity);
            LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(80, 80);
            checkParams.setMargins(24, 0, 0, 0);
            checkImageView.setLayoutParams(checkParams);
            // The check view starts gone (8 is GONE) and shows only for the mapped entry.
            checkImageView.setVisibility(8);
            row.addView(checkImageView);
            holder = new AppViewHolder();
            holder.iconView = imageView;
            holder.titleView = textView;
            holder.checkView = checkImageView;
            row.setTag(holder);
        } else {
            row = (LinearLayout) convertView;
            holder = (AppViewHolder) row.getTag();
        }
        ActivityEntry entry = (ActivityEntry) this.apps.get(position);
        // Entries without an icon fall back to the platform's default app icon.
        holder.iconView.setImageDrawable(entry.getIcon() != null ? entry.getIcon() : activity.getDrawable(android.R.drawable.sym_def_app_icon));
        SharedPreferences sp = BaseClass.preferences;
        String mappedPkg = sp.getString(activity.uniqueId + "_package", null);
        String mappedCls = sp.getString(activity.uniqueId + "_class", null);
        // Both keys must be present and must equal the entry's package and class; when nothing is
        // mapped yet, no row shows the check.
        if (mappedPkg != null && mappedCls != null
                && entry.getPackageName().equals(mappedPkg) && entry.getClassName().equals(mappedCls)) {
            holder.checkView.setImageDrawable(ContextCompat.getDrawable(activity, android.R.drawable.checkbox_on_background));
            holder.checkView.setVisibility(0);
        } else {
            // A recycled row must hide the check again, or a mark left from a previous item would
            // remain.
            holder.checkView.setVisibility(8);
        }
        // With showClassName set, the class name is added on a second line in parentheses.
        if (entry.showClassName) {
            holder.titleView.setText(entry.getLabel() + "\n(" + entry.getClassName() + ")");
        } else {
            holder.titleView.setText(entry.getLabel());
        }
        return row;
    }
}
