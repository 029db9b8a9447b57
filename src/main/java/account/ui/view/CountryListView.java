/*
 * Contract for the country code list. Callers set the ZoneItem list and the sidebar section
 * strings, and each has its own notify method for refreshing. Selection is reported through
 * OnCountrySelectListener.
 */
package account.ui.view;

import java.util.List;

import app.region.ZoneItem;

/**
 * 国家区号选择列表视图
 */
public interface CountryListView {

    void setAdapterCountries(List<ZoneItem> result);

    void setSidebarSections(List<String> result);

    void notifyCountryList();

    void notifySidebarSections();

    void setOnCountrySelectListener(OnCountrySelectListener listener);

    interface OnCountrySelectListener {
        void onCountrySelected(ZoneItem item);
    }
}
