/*
 * Adapts a Flutter platform-channel call and its reply handle to the MethodCall and MethodResult
 * types. Arguments are read straight from the Flutter call by key. Outcomes pass unchanged to the
 * Flutter reply through a single ChannelResult created in the constructor, so getResult returns
 * the same wrapper each time.
 */
package app.channel.result;

import io.flutter.plugin.common.MethodChannel;

public class ChannelMethodCall extends MethodCall {
    final io.flutter.plugin.common.MethodCall call;
    final ChannelResult wrapper;

    public ChannelMethodCall(io.flutter.plugin.common.MethodCall call2, MethodChannel.Result result) {
        this.call = call2;
        this.wrapper = new ChannelResult(result);
    }

    @Override // app.channel.result.MethodCall
    public <T> T get(String description) {
        // T is inferred at the call site, so a stored value of another type fails with a
        // ClassCastException there rather than here.
        return this.call.argument(description);
    }

    @Override // app.channel.result.MethodCall
    public MethodResult getResult() {
        return this.wrapper;
    }

    /**
     * A thin pass-through: each success or error call goes straight to the wrapped Flutter result,
     * with nothing stored on this side.
     */
    class ChannelResult implements MethodResult {
        final MethodChannel.Result result;

        ChannelResult(MethodChannel.Result result2) {
            this.result = result2;
        }

        @Override // app.channel.result.MethodResult
        public void success(Object o) {
            this.result.success(o);
        }

        @Override // app.channel.result.MethodResult
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.result.error(errorCode, errorMessage, errorDetails);
        }
    }
}
