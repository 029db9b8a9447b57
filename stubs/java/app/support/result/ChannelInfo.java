package app.support.result;

/** Stand-in for the social-login SDK's channel list: the channels set up are available. */
public class ChannelInfo {
    public static ChannelStatus getStatus(String platform) {
        return new ChannelStatus(ActivityResultDispatcher.PLATFORMS.contains(platform));
    }
}
