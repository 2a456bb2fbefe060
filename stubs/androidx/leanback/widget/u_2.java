/*
 * Bridge (not leanback's own code): the app's decompiled name for a leanback GuidedAction. The app
 * writes these public fields and then hands the action to leanback; push() copies them into the
 * real action before leanback reads it, and pull() copies leanback's changes (a check-set click,
 * an edited description) back into the fields before the app reads them.
 */
package androidx.leanback.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class u_2 extends GuidedAction {
    public long a = NO_ID;
    public Drawable b;
    public CharSequence c;
    public CharSequence d;
    /** Leanback's flags: 1 checked, 0x8 info only, 0x10 enabled, 0x20 focusable, 0x40 autorestore. */
    public int e = 0x70;
    public CharSequence f;
    public CharSequence g;
    /** 0 not editable, 1 title editable, 2 description editable. */
    public int h;
    public int i = 524289;
    public int j = 524289;
    public int k = 1;
    public int l = 1;
    public int m = NO_CHECK_SET;
    public ArrayList n;
    public Intent o;

    public u_2() {
        super();
    }

    public final boolean b() {
        return (e & 1) != 0;
    }

    public final void f(int values, int mask) {
        e = (e & ~mask) | (values & mask);
    }

    /** Copies the fields into the action that leanback reads. */
    public final void push() {
        setId(a);
        setIcon(b);
        setTitle(c);
        setDescription(d);
        mActionFlags = e;
        setEditTitle(f);
        setEditDescription(g);
        mEditable = h;
        mInputType = i;
        mDescriptionInputType = j;
        mEditInputType = k;
        mDescriptionEditInputType = l;
        mCheckSetId = m;
        setIntent(o);
        if (n != null) {
            for (Object child : n) {
                ((u_2) child).push();
            }
        }
        setSubActions(n);
    }

    /** Copies what leanback changed back into the fields. */
    public final void pull() {
        a = getId();
        b = getIcon();
        c = getTitle();
        d = getDescription();
        e = mActionFlags;
        f = getEditTitle();
        g = getEditDescription();
        h = mEditable;
        m = mCheckSetId;
        o = getIntent();
        List<GuidedAction> children = getSubActions();
        if (children != null) {
            for (GuidedAction child : children) {
                ((u_2) child).pull();
            }
        }
    }
}
