package app.net;

/** The account API's client types: the form of a reply's data field. */
public class ApiClient {
    public enum ResponseType {
        RESPONSE_BOOL, RESPONSE_STRING, RESPONSE_INT, RESPONSE_JSONOBJECT
    }
}
