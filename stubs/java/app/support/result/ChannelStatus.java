package app.support.result;

/** Stand-in for the social-login SDK's channel state: whether the channel is set up. */
public class ChannelStatus {
    private final boolean available;

    ChannelStatus(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
