/*
 * Shows a list of countries with a section sidebar next to it, and reports the tapped entry to a
 * listener through CountryListView. The list starts with an empty adapter and no sections. Country
 * data and section names are pushed in later through setAdapterCountries and setSidebarSections,
 * and notifyCountryList and notifySidebarSections then redraw.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import account.ui.res.AccountStringIds;
import account.ui.res.CountryListAdapter;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import app.region.ZoneItem;
import account.ui.view.CountryListView;

import com.qihoo360.accounts.ui.base.p.CountrySelectPresenter;
import com.qihoo360.accounts.ui.widget.Sidebar;
import com.qihoo360.accounts.ui.widget.TitleBar;

import java.util.List;

@PageRegistry(CountrySelectPresenter.class)
public class CountrySelectFragment extends BasePage implements CountryListView {

    private View mRootView;
    private ListView mSelectCountryListView;
    private Sidebar mSidebar;
    /**
     * Holds the countries that are shown. It is created with no data and filled by
     * setAdapterCountries.
     */
    private CountryListAdapter mAdapter;

    private void initViews(Bundle args) {
        TitleBar titleBar = new TitleBar(this, mRootView, args);
        titleBar.setTitleRes(AccountStringIds.qihoo_accounts_select_countrys_top_title);

        mSelectCountryListView = (ListView) mRootView
                .findViewById(ViewIds.qihoo_accounts_select_country_list);

        mSidebar = (Sidebar) mRootView.findViewById(ViewIds.side_bar);
        // The sidebar is given the list and a header text view. Its sections start as null until
        // setSidebarSections supplies names.
        mSidebar.setListView(mSelectCountryListView);
        mSidebar.setHeader((TextView) mRootView.findViewById(ViewIds.touch_char));
        mSidebar.setSections(null);

        mAdapter = new CountryListAdapter(mActivity, null);
        mSelectCountryListView.setAdapter(mAdapter);
    }

    @Override
    public void notifyCountryList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifySidebarSections() {
        if (mSidebar != null) {
            mSidebar.refresh();
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_country_select, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(mRootView);
            }
        }

        // Unlike the other pages, initViews runs on every call, even when the root view is reused.
        // A new empty adapter therefore replaces the old one, so countries and sections have to be
        // pushed in again afterwards.
        initViews(savedInstanceState);

        return mRootView;
    }

    @Override
    public void setAdapterCountries(List<ZoneItem> mCountries) {
        // The null check covers calls made before onCreateView has built the adapter; such data is
        // dropped, not queued.
        if (mAdapter != null) {
            mAdapter.setCountries(mCountries);
        }
    }

    @Override
    public void setOnCountrySelectListener(final OnCountrySelectListener listener) {
        mSelectCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (listener != null) {
                    // The position is resolved against the adapter current at click time, which is
                    // the one built by the latest initViews.
                    listener.onCountrySelected(mAdapter.getItem(position));
                }
            }
        });
    }

    @Override
    public void setSidebarSections(List<String> mSecNameList) {
        if (mSidebar != null) {
            mSidebar.setSections(mSecNameList);
        }
    }
}
