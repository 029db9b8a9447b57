package com.qihoo.livecloud.settings;

import com.qihoo.livecloud.tools.CloudControlManager;

import org.json.JSONObject;

/**
 * Device settings for live video from the "webrtc" section of cloud control: the FPS limiter
 * type (GPFPSLimiter's NO_DROP, FRAME_DROP or DELAY_DROP) and the hardware codec switches.
 */
public class GPWebrtcSettings {
    private static final GPWebrtcSettings sInstance = new GPWebrtcSettings();

    public static GPWebrtcSettings getInstance() {
        return sInstance;
    }

    private int get(String key) {
        try {
            return new JSONObject(CloudControlManager.getInstance().getConfigJson())
                    .getJSONObject("webrtc").optInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getFpsLimiterType() {
        return get("fps_limiter_type");
    }

    public int getEnableLiveHwDecodeH264() {
        return get("enable_live_hw_decode_h264");
    }

    public int getEnableLiveHwDecodeH265() {
        return get("enable_live_hw_decode_h265");
    }

    public int getEnableLiveHwEncodeH264() {
        return get("enable_live_hw_encode_h264");
    }
}
