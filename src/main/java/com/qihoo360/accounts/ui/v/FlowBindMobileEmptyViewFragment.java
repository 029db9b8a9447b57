/*
 * Shows a plain loading layout for the page paired with FlowBindMobilePresenter; it implements
 * only Marker, so it offers the presenter no inputs. The root view is inflated once and reused.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import account.ui.res.LayoutIds;
import account.ui.view.Marker;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;

import com.qihoo360.accounts.ui.base.p.FlowBindMobilePresenter;

@PageRegistry(FlowBindMobilePresenter.class)
public class FlowBindMobileEmptyViewFragment extends BasePage implements Marker {
    private View mRootView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_loading_empty, container, false);
        } else {
            // A kept root view is detached from its old parent before being returned, since a view
            // may have only one parent.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }
}
