/*
 * Parses the "player" object of a cloud-control JSON string into decoding, filter and sync
 * settings, which it exposes through getters. fromJsonStr reads each key with a fallback, so a
 * missing key gives 0 instead of an error. Only malformed JSON, or a missing or non-object player
 * entry, makes it return null.
 */
package com.qihoo.livecloud.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's part of the cloud-control settings: the "player" section of the cloud-control JSON.
 * The engine receives the whole object through PlayerControl.playerSetting.
 */
public class PlayerSettings {

    /**
     * The int flags and thresholds below are read with optInt, so a key that is absent or not
     * numeric stays 0.
     */
    private int av_diff_warning_threshold;
    private int av_sync_statistics_duration;
    private int filter_enable;
    private int filter_mode;
    /**
     * The three filter values are read with optDouble and narrowed to float.
     */
    private float filter_brightness;
    private float filter_contrast;
    private float filter_saturation;
    private int gp_play_state_upload;
    private int open_addgroup;
    private int switch_buffering_first;
    private int use_ffmpeg_hw_decode;
    private int use_hw_decode;
    private int use_hw_record;
    private int use_lent265decode;
    private int use_qy265dec;
    private int plugin_type;
    /**
     * This value is set by the parser and by setMax_analyze_duration, and it has no getter here.
     */
    private int max_analyze_duration;

    /** Null when the JSON is null, cannot be parsed or has no player section. */
    public static PlayerSettings fromJsonStr(String json) {
        if (json == null) {
            return null;
        }
        try {
            // getJSONObject throws when "player" is absent or not an object, and the JSONObject
            // constructor throws on malformed text; the catch below turns both into null. For
            // example, {"player":{"use_hw_decode":1}} gives use_hw_decode 1 and every other field
            // 0.
            JSONObject o = new JSONObject(json).getJSONObject("player");
            PlayerSettings s = new PlayerSettings();
            s.av_diff_warning_threshold = o.optInt("av_diff_warning_threshold");
            s.av_sync_statistics_duration = o.optInt("av_sync_statistics_duration");
            s.filter_enable = o.optInt("filter_enable");
            s.filter_mode = o.optInt("filter_mode");
            // The explicit 0 fallback matters: optDouble without one returns NaN for a missing
            // key.
            s.filter_brightness = (float) o.optDouble("filter_brightness", 0);
            s.filter_contrast = (float) o.optDouble("filter_contrast", 0);
            s.filter_saturation = (float) o.optDouble("filter_saturation", 0);
            s.gp_play_state_upload = o.optInt("gp_play_state_upload");
            s.open_addgroup = o.optInt("open_addgroup");
            s.switch_buffering_first = o.optInt("switch_buffering_first");
            s.use_ffmpeg_hw_decode = o.optInt("use_ffmpeg_hw_decode");
            s.use_hw_decode = o.optInt("use_hw_decode");
            s.use_hw_record = o.optInt("use_hw_record");
            s.use_lent265decode = o.optInt("use_lent265decode");
            s.use_qy265dec = o.optInt("use_qy265dec");
            s.plugin_type = o.optInt("plugin_type");
            s.max_analyze_duration = o.optInt("max_analyze_duration");
            return s;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The settings for a play mode (the player's cloudControlMode); all modes share one set of keys. */
    public static PlayerSettings fromJsonStr(String json, int mode) {
        // mode is not read, so this returns exactly what fromJsonStr(json) returns, including its
        // null cases.
        return fromJsonStr(json);
    }

    /**
     * The getters return the parsed values as they are, with no range checks; anything the JSON
     * left out reads as 0.
     */
    public int getAv_diff_warning_threshold() {
        return av_diff_warning_threshold;
    }

    public int getAv_sync_statistics_duration() {
        return av_sync_statistics_duration;
    }

    public int getFilter_enable() {
        return filter_enable;
    }

    public int getFilter_mode() {
        return filter_mode;
    }

    public float getFilter_brightness() {
        return filter_brightness;
    }

    public float getFilter_contrast() {
        return filter_contrast;
    }

    public float getFilter_saturation() {
        return filter_saturation;
    }

    public int getGp_play_state_upload() {
        return gp_play_state_upload;
    }

    public int getOpen_addgroup() {
        return open_addgroup;
    }

    public int getSwitch_buffering_first() {
        return switch_buffering_first;
    }

    public int getUse_ffmpeg_hw_decode() {
        return use_ffmpeg_hw_decode;
    }

    public int getUse_hw_decode() {
        return use_hw_decode;
    }

    public int getUse_hw_record() {
        return use_hw_record;
    }

    public int getUse_lent265decode() {
        return use_lent265decode;
    }

    public int getUse_qy265dec() {
        return use_qy265dec;
    }

    public int getPlugin_type() {
        return plugin_type;
    }

    /**
     * Overrides the parsed value after parsing.
     */
    public void setMax_analyze_duration(int max_analyze_duration) {
        this.max_analyze_duration = max_analyze_duration;
    }
}
