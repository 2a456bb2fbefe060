/*
 * Bridge (not leanback's own code): the app's decompiled name for leanback's GuidedActionsStylist,
 * with its actions grid (b) and sub-actions grid (c) as fields.
 */
package androidx.leanback.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class K_2 extends GuidedActionsStylist {
    public VerticalGridView b;
    public VerticalGridView c;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        b = getActionsGridView();
        c = getSubActionsGridView();
        return view;
    }

    public final void a(boolean withTransition) {
        collapseAction(withTransition);
    }
}
