package app.channel.result;

import e.a.c.a.i;
import e.a.c.a.j;

public class ChannelMethodCall extends MethodCall {
    final i call;
    final ChannelResult wrapper;

    public ChannelMethodCall(i call2, j.d_2 result) {
        this.call = call2;
        this.wrapper = new ChannelResult(result);
    }

    @Override // app.channel.result.MethodCall
    public <T> T get(String description) {
        return this.call.a(description);
    }

    @Override // app.channel.result.MethodCall
    public MethodResult getResult() {
        return this.wrapper;
    }

    class ChannelResult implements MethodResult {
        final j.d_2 result;

        ChannelResult(j.d_2 result2) {
            this.result = result2;
        }

        @Override // app.channel.result.MethodResult
        public void success(Object o) {
            this.result.a(o);
        }

        @Override // app.channel.result.MethodResult
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.result.a(errorCode, errorMessage, errorDetails);
        }
    }
}
