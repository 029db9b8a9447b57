package app.support.result;

/** Stand-in for the social-login SDK's channel state: never available here. */
public class ChannelStatus {
    public boolean isAvailable() {
        return false;
    }
}
