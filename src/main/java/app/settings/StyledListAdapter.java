/*
 * Array adapter for string rows that restyles each row with the brand color, a selector
 * background, fixed padding and 18 sp text, taking the color through its owning AppInfoFragment.
 */
package app.settings;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dramerix.tn.R;

public final class StyledListAdapter extends ArrayAdapter {
    public final AppInfoFragment owner; // Fragment supplying the context for colors

    public StyledListAdapter(AppInfoFragment owner, ContextThemeWrapper context, String[] items) {
        // Built-in Android layout for simple text rows
        super(context, android.R.layout.simple_list_item_1, items);
        this.owner = owner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1's root is a TextView, so the cast holds; recycled views are restyled
        // each time, and the padding is in pixels rather than dp.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(androidx.core.content.ContextCompat.getColor(owner.z(), R.color.leanback_brand_color));
        view.setBackgroundResource(R.drawable.isom_list_item_selector_background);
        view.setPadding(32, 24, 32, 24);
        view.setTextSize(18);
        return view;
    }
}
