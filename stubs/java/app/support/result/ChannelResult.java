package app.support.result;

/** Stand-in for the social-login SDK's result of a channel; none is ever made here. */
public class ChannelResult {
}
