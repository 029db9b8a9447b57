/*
 * The start (README "Start"): a stand-in for the Dart UI and a person's hands. It runs the app on
 * Robolectric (App.onCreate, the launcher activity through its lifecycle) with the stand-in servers
 * up, then reads lines from the file named on the command line, or from standard input:
 *   call <channel> <method> <json arguments>, screen, type <id name> <text>, tap <id name or shown
 *   text or description> (the view, its nearest parent that takes clicks, or its list row), back,
 *   web <url> (handed to the shown WebView's client as a page's link or redirect would),
 *   user <account> <password> [inactive] (an account of the account stand-in; one with @ is an email),
 *   wait <ms>.
 * It also plays the activity manager: an activity the app starts is created and shown on top, and
 * one that finishes hands its result to the one below. Robolectric's clock keeps in step with the
 * real one, external storage reads mounted. After each line the main looper runs until
 * idle and the app's threads wait; replies, events, toasts and the log from level info
 * on are printed as they come.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import servers.AccountServer;
import servers.UpdateServer;
import standin.AuthServer;
import standin.RelaySignServer;
import standin.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /** An activity on the stack and the request code it was started with (-1: no result asked). */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Set<String> listened = new HashSet<>();
    /** Threads that are not the app's: those before the launch (the servers', the host's). */
    private final Set<Thread> initial = new HashSet<>();
    private final StringBuilder out = new StringBuilder();
    private FlutterActivity main;
    private AccountServer accounts;
    private int toasts;
    private int logs;
    /** The real time up to which Robolectric's clock has been moved. */
    private long clock = System.currentTimeMillis();

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.script", args[0]);
        }
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("start.script");
        try (AccountServer server = accounts = new AccountServer(443);
                UpdateServer files = new UpdateServer(new File("stubs/update"));
                AuthServer appAuth = new AuthServer();
                RelaySignServer relaySign = new RelaySignServer();
                UploadServer uploads = new UploadServer();
                BufferedReader in = new BufferedReader(script == null
                        ? new InputStreamReader(System.in) : new FileReader(script))) {
            System.out.print(launch());
            for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    try {
                        System.out.print(line(line));
                    } catch (Throwable e) {
                        System.out.print("cannot: " + e + "\n" + flush());
                    }
                }
            }
        }
    }

    /** Starts the launcher activity; returns what was printed. */
    public String launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        initial.addAll(Thread.getAllStackTraces().keySet());
        // Robolectric's default network has no type name, which every device reports (the net service reads it).
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        show(intent, -1);
        main = (FlutterActivity) top();
        settle();
        return flush();
    }

    /** Does one line of the script; returns what was printed. */
    public String line(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 4);
        switch (words[0]) {
            case "call":
                call(words[1], words[2], words.length > 3 ? toJava(new JSONTokener(words[3]).nextValue()) : null);
                break;
            case "screen":
                print("screen " + top().getClass().getName());
                Dialog dialog = ShadowDialog.getLatestDialog();
                views(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView());
                break;
            case "type":
                ((TextView) find(words[1])).setText(line.trim().split("\\s+", 3)[2]);
                break;
            case "tap":
                tap(find(line.trim().split("\\s+", 2)[1].replaceAll("^\"|\"$", "")));
                break;
            case "user":
                if (!words[1].contains("@")) {
                    accounts.addUser(words[1], words[2], null, null);
                } else if (words.length > 3 && words[3].equals("inactive")) {
                    accounts.addInactiveUser(words[1], words[2]);
                } else {
                    accounts.addUser(words[1], words[2], null, words[1]);
                }
                break;
            case "back":
                top().onBackPressed();
                break;
            case "web":
                WebView web = webView(top().getWindow().getDecorView());
                if (web == null) {
                    throw new IllegalArgumentException("no WebView shown");
                }
                @SuppressWarnings("deprecation")
                boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, words[1]);
                if (!handled) {
                    web.loadUrl(words[1]);
                    shadowOf(web).getWebViewClient().onPageFinished(web, words[1]);
                }
                break;
            case "wait":
                for (long end = System.currentTimeMillis() + Long.parseLong(words[1]); System.currentTimeMillis() < end; Thread.sleep(10)) {
                    tick();
                }
                break;
            default:
                print("unknown line: " + line);
        }
        settle();
        return flush();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    private void call(String channel, String method, Object arguments) {
        DartExecutor dart = main.getFlutterEngine().getDartExecutor();
        MethodChannel.MethodCallHandler handler = dart.getMethodCallHandler(channel);
        if (handler == null) {
            print("no channel " + channel);
            return;
        }
        String name = channel + " " + method;
        boolean[] replied = {false};
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replied[0] = true;
                print("reply " + name + ": success " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replied[0] = true;
                print("reply " + name + ": error " + errorCode + " " + errorMessage + " " + errorDetails);
            }

            @Override
            public void notImplemented() {
                replied[0] = true;
                print("reply " + name + ": not implemented");
            }
        });
        if (!replied[0]) {
            print("no reply yet " + name);
        }
    }

    /** Runs the main looper until it and the app's threads are idle at two looks in a row; keeps the stack. */
    private void settle() throws Exception {
        int idle = 0;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            tick();
            if (!stack.isEmpty()) {
                ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
                if (started != null && started.intent.getComponent() == null) {
                    print("not shown, no activity of the app: " + started.intent);
                } else if (started != null) {
                    stack.peek().controller.pause().stop();
                    show(started.intent, started.requestCode);
                }
                if (started != null) {
                    continue;
                }
            }
            if (finishOne()) {
                continue;
            }
            listen();
            boolean running = false;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                running |= !initial.contains(thread.getKey()) && !thread.getKey().isDaemon() && !waitsForWork(thread.getValue());
            }
            if (!running && !shadowOf(Looper.getMainLooper()).isIdle()) {
                running = true;
            }
            idle = running ? 0 : idle + 1;
            if (idle == 2) {
                break;
            }
            Thread.sleep(running ? 20 : 100);
        }
        List<ShadowLog.LogItem> log = ShadowLog.getLogs();
        for (; logs < log.size(); logs++) {
            if (log.get(logs).type >= android.util.Log.INFO) {
                print("log " + log.get(logs).tag + ": " + log.get(logs).msg);
            }
        }
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            print("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Moves Robolectric's clock on by the real time passed, running what falls due on the main looper. */
    private void tick() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        clock = now;
    }

    /**
     * Whether a thread waits for work: a pool's, a looper's or a timer's thread with nothing to do, a
     * sleeping thread, or a stand-in's http server.
     */
    private static boolean waitsForWork(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            String name = frame.getClassName() + "." + frame.getMethodName();
            if (name.endsWith("ThreadPoolExecutor.getTask") || name.equals("android.os.MessageQueue.next")
                    || name.equals("java.util.TimerThread.mainLoop") || name.startsWith("java.lang.Thread.sleep")
                    || name.equals("sun.net.httpserver.ServerImpl$Dispatcher.run")) {
                return true;
            }
        }
        return false;
    }

    private void show(Intent intent, int requestCode) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        print("start " + type.getName());
        stack.push(new Entry(Robolectric.buildActivity(type, intent), requestCode));
        stack.peek().controller.setup();
    }

    /** Ends one finished activity, if any; one on top hands its result to the one below. */
    private boolean finishOne() {
        for (Entry entry : stack) {
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean onTop = entry == stack.peek();
            stack.remove(entry);
            entry.controller.pause().stop().destroy();
            print("finish " + activity.getClass().getName());
            if (onTop && !stack.isEmpty()) {
                if (entry.requestCode >= 0) {
                    shadowOf(top()).callOnActivityResult(entry.requestCode,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                stack.peek().controller.restart().resume();
            }
            if (stack.isEmpty()) {
                print("the app has ended");
            }
            return true;
        }
        return false;
    }

    /** Listens, as the Dart UI would, on every event channel, printing each event. */
    private void listen() {
        if (main == null) {
            return;
        }
        for (Map.Entry<String, EventChannel.StreamHandler> channel
                : new ArrayList<>(main.getFlutterEngine().getDartExecutor().getStreamHandlers().entrySet())) {
            if (listened.add(channel.getKey())) {
                channel.getValue().onListen(null, new EventChannel.EventSink() {
                    @Override
                    public void success(Object event) {
                        print("event " + channel.getKey() + ": " + event);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        print("event " + channel.getKey() + ": error " + errorCode + " " + errorMessage);
                    }

                    @Override
                    public void endOfStream() {
                        print("event " + channel.getKey() + ": end");
                    }
                });
            }
        }
    }

    private void views(View view) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (id != null || (text != null && text.length() > 0)) {
            print("  " + id + " " + view.getClass().getSimpleName() + (text != null ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The last shown (else hidden) view of the shown dialog, else of the activity, of that id name, text or description. */
    private View find(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            find(dialog.getWindow().getDecorView(), id, name, found);
        }
        if (found.isEmpty()) {
            find(top().getWindow().getDecorView(), id, name, found);
        }
        if (found.isEmpty()) {
            throw new IllegalArgumentException("no view " + name + " shown");
        }
        found.sort((a, b) -> Boolean.compare(a.isShown(), b.isShown()));
        return found.get(found.size() - 1);
    }

    private static void find(View view, int id, String name, List<View> found) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if ((id != 0 && view.getId() == id) || (view.isShown() && (name.equals(String.valueOf(text))
                || name.equals(String.valueOf(view.getContentDescription()))))) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), id, name, found);
        }
    }

    /** Taps as a finger would: the view or its nearest parent that takes clicks, or the list row it sits in. */
    private static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (String key : (Iterable<String>) ((JSONObject) json)::keys) {
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    private synchronized void print(String text) {
        out.append(text).append('\n');
    }

    private synchronized String flush() {
        String text = out.toString();
        out.setLength(0);
        return text;
    }
}
