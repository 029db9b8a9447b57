/*
 * Loads and shows the sectioned country list for picking a dialing zone and returns the chosen
 * entry to the caller. onCreate schedules a one-time idle task that first shows the cached list
 * and then fetches a fresh one; onStart hands the view the two lists and a selection listener.
 * Both sources go through parseCountryList, which refills the lists in place and notifies the
 * view; a fresh reply is cached only after it parses.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import app.net.ApiClient;
import app.request.api.DataRequest;
import app.callback.ResponseHandler;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import accounts.ui.resources.StringIds;
import app.region.ZoneItem;
import app.region.ZoneResponse;
import ui.skin.SkinUtils;
import accounts.dialog.error.CountryInfoStore;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import account.ui.view.CountryListView;
import ui.widget.TimeoutDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountrySelectPresenter extends BasePresenter<CountryListView> implements ResponseHandler {

    /**
     * Section keys for the sidebar; the first section's key is left out.
     */
    private List<String> sidebarSections;// 侧边栏分区
    /**
     * Flat list in which each section's header item is followed by that section's countries.
     */
    private List<ZoneItem> countries;
    private TimeoutDialog progressDialog;

    private void selectCountry(ZoneItem item) {
        // Null entries and placeholder items are ignored; the chosen zone is returned with
        // RESULT_OK under "data", the extra CompleteUserInfoPresenter reads.
        if (item == null) {
            return;
        }
        if (item.isPlaceholder()) {
            return;
        }
        if (null == account || null == view) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("data", item);
        account.handleBackResult(Activity.RESULT_OK, data);
    }

    private void parseCountryList(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        List<ZoneResponse> zones = new ArrayList<ZoneResponse>();
        sidebarSections.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject zone = array.getJSONObject(i);
            ZoneResponse r = new ZoneResponse();
            r.parse(zone);
            sidebarSections.add(r.getKey());
            zones.add(r);
        }
        // Example: sections "A" with two countries and "B" with one give countries [header A, two
        // countries, header B, one country] and sidebar ["B"].
        sidebarSections.remove(0);// 删除第一个分区
        countries.clear();
        for (ZoneResponse zone : zones) {
            countries.add(new ZoneItem(zone.getKey()));// 添加分区标题
            countries.addAll(zone.getZones());// 添加该分区下的国家
        }
        view.notifyCountryList();
        view.notifySidebarSections();
    }

    private void loadCachedCountries() {
        try {
            // A cache that is not valid JSON is skipped, and the list stays as it was until the
            // network reply.
            final String data = CountryInfoStore.getCountryInfo(account);
            parseCountryList(data);
        } catch (JSONException e) {
            // 缓存无效时忽略
        }

    }

    @Override
    public void onResponse(int errorCode, int subCode, String subLabel, DataResponse response) {
        // A failed request closes the progress dialog and shows the error; any cached list stays
        // on screen.
        DialogUtils.dismissDialogSafely(account, progressDialog);
        MessageManager.getInstance().showMessage(account,
                                                 ErrorMessages.getErrorMessage(account, errorCode, subCode,
                                                                               subLabel));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sidebarSections = new ArrayList<>();
        countries = new ArrayList<>();
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                loadCachedCountries();
                requestCountryList();
                // Returning false removes the idle handler, so it runs once, after the main queue
                // first empties.
                return false;
            }
        });
    }

    @Override
    public void onData(DataResponse response) {
        DialogUtils.dismissDialogSafely(account, progressDialog);
        String data = response.getStringData();
        try {
            parseCountryList(data);
            // Saved only after parsing succeeds, so an unparsable reply never replaces the cache.
            CountryInfoStore.saveCountryInfo(account, data);
        } catch (Exception e) {
            // 数据无效时忽略
        }
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissDialogSafely(account, progressDialog);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        view.setSidebarSections(sidebarSections);
        view.setAdapterCountries(countries);
        view.setOnCountrySelectListener(new CountryListView.OnCountrySelectListener() {
            @Override
            public void onCountrySelected(ZoneItem zone) {
                selectCountry(zone);
            }
        });
    }

    public void requestCountryList() {
        // The progress dialog appears only when nothing is listed yet, for example without a
        // usable cache; otherwise the list refreshes quietly.
        if (countries == null || countries.size() <= 0) {
            progressDialog = LoadingDialogManager.getInstance()
                    .showDialogWithCallback((Activity) account, 8,
                                            (TimeoutDialog.OnDismissListener) null);
            progressDialog.show();
        }
        DataRequest request = new DataRequest(
                account, RequestConfig.getInstance(), this);
        Map<String, String> params = new HashMap<String, String>();
        // The language parameter comes from the skin's string resource.
        params.put("language", SkinUtils.getText(account, StringIds.language));
        request.request("CommonAccount.getSortStateList", params, null, null, ApiClient.ResponseType.RESPONSE_STRING, "data");
    }
}
