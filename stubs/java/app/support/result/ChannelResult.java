package app.support.result;

/** Stand-in for the social-login SDK's result of a channel set up; it holds nothing. */
public class ChannelResult {
}
