/*
 * Moves a ListView's selection to a fixed position when run; storing the list and position lets
 * the call be deferred and run later.
 */
package app.remap.ui;

import android.widget.ListView;

import com.dramerix.tn.remap.AppPickerActivity;

public final class SelectionRunnable implements Runnable {
    public final ListView listView;
    public final int position;

    public SelectionRunnable(ListView listView, int position) {
        this.listView = listView;
        this.position = position;
    }

    @Override
    public final void run() {
        int marker = AppPickerActivity.UNSET;
        listView.setSelection(position);
    }
}
