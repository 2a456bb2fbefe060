/*
 * Bridge (not leanback's own code): the app's decompiled name for a header-row builder that makes a
 * u_2 the way leanback's GuidedAction.Builder does.
 */
package androidx.leanback.widget;

public final class t_2 {
    public CharSequence d;
    public int flags = 0x70;

    /** Info only: the row shows text and takes no clicks. */
    public final void e() {
        flags |= 0x8;
    }

    public final void h(int values, int mask) {
        flags = (flags & ~mask) | (values & mask);
    }

    public final u_2 b() {
        u_2 action = new u_2();
        action.d = d;
        action.e = flags;
        action.push();
        return action;
    }
}
