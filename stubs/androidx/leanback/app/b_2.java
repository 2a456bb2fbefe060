/*
 * Bridge (not leanback's own code): the app's decompiled name for leanback's
 * GuidedStepSupportFragment. Each hook (L, M, N, O, P, Q, R, T, s, u, v) is called from the real
 * callback; the short-named calls hand on to the real members.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each overridden leanback callback on to a hook of its own. In this stub the hooks for
 * actions, clicks, focus, edits, attach, pause and resume have empty bodies, so the step builds an
 * empty action list and reacts to nothing. M and N return leanback's default background view and
 * guidance stylist.
 */
public class b_2 extends GuidedStepSupportFragment {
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

    public void O(GuidedAction action) {
    }

    public void P() {
    }

    public void Q(GuidedAction action) {
    }

    public void R(GuidedAction action) {
    }

    public void T(GuidedAction action) {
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
        actions.addAll(created);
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
    public void onGuidedActionClicked(GuidedAction action) {
        O(action);
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        P();
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        Q(action);
        return super.onGuidedActionEditedAndProceed(action);
    }

    @Override
    public void onGuidedActionFocused(GuidedAction action) {
        R(action);
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        T(action);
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

    public final GuidedAction F(long id) {
        return findActionById(id);
    }

    public final int G(long id) {
        return findActionPositionById(id);
    }

    public final int H() {
        return getSelectedActionPosition();
    }

    public final void K(int position) {
        notifyActionChanged(position);
    }

    public final void V(List actions) {
        setActions(actions);
    }
}
