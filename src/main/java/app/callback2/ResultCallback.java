package app.callback2;

public interface ResultCallback {
    void onResult(UpdateResult updateResult);
}
