/*
 * Makes every signed request also carry a UI version entry and the string values of a given
 * Bundle, by wrapping the signer held in RequestConfig. attachUiParams installs the wrapper. sign
 * first asks the wrapped signer, then adds the extra entries on top.
 */
package ui.helper;

import android.os.Bundle;

import app.request.ParamSigner;
import app.request.RequestConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoginUiParams {

    /**
     * 附加登陆界面 ui 的参数信息.
     * @param extras
     */
    public static void attachUiParams(Bundle extras) {
        RequestConfig requestConfig = RequestConfig.getInstance();
        ParamSigner paramSigner = requestConfig.getSigner();
        // If a wrapper is already installed, it is kept with its original extras, and the Bundle
        // passed to later calls is not used.
        if (paramSigner == null || !(paramSigner instanceof BundleParamsProvider)) {
            requestConfig.setSigner(new BundleParamsProvider(paramSigner, extras));
        }
    }

    static class BundleParamsProvider implements ParamSigner {

        private ParamSigner delegate;
        private Bundle extras;

        public BundleParamsProvider(ParamSigner delegate, Bundle extras) {
            this.delegate = delegate;
            this.extras = extras;
        }

        @Override
        public Map<String, String> sign(String data) {
            Map<String, String> ret = null;
            if (delegate != null) {
                ret = delegate.sign(data);
            }
            if (ret == null) {
                ret = new HashMap<String, String>();
            }
            ret.put("ui_ver", "3.2.20-alert-ui");
            if (extras != null) {
                Set<String> keys = extras.keySet();
                // Bundle entries are put last, so a key shared with the wrapped signer's result or
                // with the version entry takes the Bundle's value.
                for (String key : keys) {
                    try {
                        String value = extras.getString(key);
                        ret.put(key, value);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            return ret;
        }

    }

}
