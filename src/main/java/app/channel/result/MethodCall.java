package app.channel.result;

/**
 * A call from the Dart side with its arguments and the result to answer it through.
 */
public abstract class MethodCall {

    public abstract <T> T get(String key);

    public abstract MethodResult getResult();

    public boolean isNoResult() {
        return false;
    }
}
