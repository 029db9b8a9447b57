/*
 * Request objects are created by the RTC client and taken apart by their action code: -1 for
 * errors, 100 for start, 101 for stop, and caller-chosen codes for connect steps.
 */
package com.qihoo.videocloud.rtc;

import android.content.Context;

/**
 * The requests RTCClient queues to its work thread; action tells them apart.
 */
class Param {
    static class BaseParam {
        /**
         * Final and fixed at construction, so a handler can switch on it and then cast to the
         * matching subclass.
         */
        final int action;

        BaseParam(int action) {
            this.action = action;
        }
    }

    static class ApiRtcError extends BaseParam {
        final int errCode;
        final String errMsg;

        ApiRtcError(int errCode, String errMsg) {
            super(-1);
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }

    static class ApiRtcStart extends BaseParam {
        final Context context;
        final int gatewayInAudioFmt;
        final int gatewayOutAudioFmt;
        final RTCClient.QHVCOneToOneRTCCallBack rtcFrameCallback;
        final QHVCCallback<String> callback;

        ApiRtcStart(Context context, int gatewayInAudioFmt, int gatewayOutAudioFmt, RTCClient.QHVCOneToOneRTCCallBack rtcFrameCallback, QHVCCallback<String> callback) {
            super(100);
            this.context = context;
            this.gatewayInAudioFmt = gatewayInAudioFmt;
            this.gatewayOutAudioFmt = gatewayOutAudioFmt;
            this.rtcFrameCallback = rtcFrameCallback;
            this.callback = callback;
        }
    }

    static class ApiRtcStop extends BaseParam {
        final QHVCCallback<String> callback;

        ApiRtcStop(QHVCCallback<String> callback) {
            super(101);
            this.callback = callback;
        }
    }

    /**
     * The only request whose action is chosen by the caller. param is an untyped payload that the
     * handler for that action must cast.
     */
    static class ApiRtcConnectStep extends BaseParam {
        final Object param;

        ApiRtcConnectStep(int action, Object param) {
            super(action);
            this.param = param;
        }
    }
}
