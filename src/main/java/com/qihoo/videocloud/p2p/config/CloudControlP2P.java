package com.qihoo.videocloud.p2p.config;

import org.json.JSONObject;

/**
 * The "p2p" section of cloud control: P2P switch, the share of users it covers (0-100), the
 * vendors with their shares ("vendor:share:..."), and on which networks uploading is allowed.
 */
public class CloudControlP2P {
    public int enable_p2p;
    public int p2p_coverage;
    public String p2p_operators;
    public int p2p_upload_net_type;

    /**
     * Null when the JSON cannot be parsed or has no "p2p" section.
     */
    public static CloudControlP2P fromJsonStr(String json) {
        try {
            JSONObject section = new JSONObject(json).getJSONObject("p2p");
            CloudControlP2P p2p = new CloudControlP2P();
            p2p.enable_p2p = section.optInt("enable_p2p");
            p2p.p2p_coverage = section.optInt("p2p_coverage");
            p2p.p2p_operators = section.optString("p2p_operators");
            p2p.p2p_upload_net_type = section.optInt("p2p_upload_net_type");
            return p2p;
        } catch (Exception e) {
            return null;
        }
    }
}
