/*
 * Holds a row's icon, label and check views so that recycled rows can reuse them.
 */
package app.remap.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class AppViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public ImageView checkView;
}
