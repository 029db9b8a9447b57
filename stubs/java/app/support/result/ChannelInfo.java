package app.support.result;

/** Stand-in for the social-login SDK's channel list: no platform is available here. */
public class ChannelInfo {
    public static ChannelStatus getStatus(String platform) {
        return new ChannelStatus();
    }
}
