package app.callback;

/** The result handed to a ResultCallback; the code reads none of its members. */
public class UpdateResult {
}
