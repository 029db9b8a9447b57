package com.qihoo.livecloud.tools;

import org.json.JSONObject;

/**
 * The "trans" section of cloud control: app auth switch and delay (seconds), and whether Java and
 * native crashes are uploaded.
 */
public class CloudControlTrans {
    public int enable_authenticate;
    public int authenticate_delay = 120;
    public int upload_java_crash;
    public int upload_c_crash;

    /**
     * Null when the JSON cannot be parsed or has no "trans" section.
     */
    public static CloudControlTrans fromJsonString(String json) {
        try {
            JSONObject section = new JSONObject(json).getJSONObject("trans");
            CloudControlTrans trans = new CloudControlTrans();
            trans.enable_authenticate = section.optInt("enable_authenticate", trans.enable_authenticate);
            trans.authenticate_delay = section.optInt("authenticate_delay", trans.authenticate_delay);
            trans.upload_java_crash = section.optInt("upload_java_crash", trans.upload_java_crash);
            trans.upload_c_crash = section.optInt("upload_c_crash", trans.upload_c_crash);
            return trans;
        } catch (Exception e) {
            return null;
        }
    }
}
