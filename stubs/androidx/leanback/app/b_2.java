/*
 * Bridge (not leanback's own code): the app's decompiled name for leanback's
 * GuidedStepSupportFragment. Each hook (L, M, N, O, P, Q, R, T, s, u, v) is called from the real
 * callback; the short-named calls hand on to the real members. Actions pass through u_2.push()
 * before leanback reads them and u_2.pull() before the app reads them.
 */
package androidx.leanback.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.leanback.widget.K_2;
import androidx.leanback.widget.u_2;

import java.util.ArrayList;
import java.util.List;

public class b_2 extends GuidedStepSupportFragment {
    /** The current actions list. */
    public List b0 = new ArrayList();
    /** The actions stylist. */
    public K_2 V;
    /** Written by subclasses that replace u() without calling it. */
    public boolean C;

    public void L(ArrayList actions) {
    }

    public View M(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateBackgroundView(inflater, container, savedInstanceState);
    }

    public GuidanceStylist N() {
        return super.onCreateGuidanceStylist();
    }

    public void O(u_2 action) {
    }

    public void P() {
    }

    public void Q(u_2 action) {
    }

    public void R(u_2 action) {
    }

    public void T(u_2 action) {
    }

    public void s(FragmentActivity activity) {
    }

    public void u() {
    }

    public void v() {
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        ArrayList created = new ArrayList();
        L(created);
        for (Object action : created) {
            ((u_2) action).push();
            actions.add((GuidedAction) action);
        }
        b0 = actions;
    }

    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return M(inflater, container, savedInstanceState);
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return N();
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        V = new K_2();
        return V;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        pullAll();
        O((u_2) action);
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        pullAll();
        P();
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        pullAll();
        Q((u_2) action);
        return super.onGuidedActionEditedAndProceed(action);
    }

    @Override
    public void onGuidedActionFocused(GuidedAction action) {
        pullAll();
        R((u_2) action);
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        pullAll();
        T((u_2) action);
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            s((FragmentActivity) context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        u();
    }

    @Override
    public void onResume() {
        super.onResume();
        v();
    }

    private void pullAll() {
        for (Object action : b0) {
            ((u_2) action).pull();
        }
    }

    public final FragmentActivity y() {
        return requireActivity();
    }

    public final Context z() {
        return requireContext();
    }

    public final Context f() {
        return getContext();
    }

    public final Resources j() {
        return getResources();
    }

    public final String k(int resId) {
        return getString(resId);
    }

    public final FragmentManager i() {
        return requireFragmentManager();
    }

    public final void C(Intent intent) {
        startActivity(intent);
    }

    public static int D(FragmentManager fragmentManager, GuidedStepSupportFragment fragment) {
        return add(fragmentManager, fragment);
    }

    public final u_2 F(long id) {
        return (u_2) findActionById(id);
    }

    public final int G(long id) {
        return findActionPositionById(id);
    }

    public final int H() {
        return getSelectedActionPosition();
    }

    /** The fields are the app's model: every action takes them on, then the row redraws. */
    public final void K(int position) {
        for (Object action : b0) {
            ((u_2) action).push();
        }
        notifyActionChanged(position);
    }

    public final void V(List actions) {
        for (Object action : actions) {
            ((u_2) action).push();
        }
        b0 = actions;
        setActions(actions);
    }
}
