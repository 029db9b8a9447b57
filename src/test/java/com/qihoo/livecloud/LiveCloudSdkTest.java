/*
 * Exercises the live cloud SDK: app auth through validity checks, Java crash capture switched by
 * the cloud control config, zipped crash and log uploads to a local UploadServer, and the frame
 * limiter. init builds a config and asserts that the SDK accepts it. await polls a condition while
 * idling the main looper. unzip joins every entry of an uploaded archive into one string, so the
 * assertions can search it.
 */
package com.qihoo.livecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.crashupload.DefaultExceptionHandler;
import com.qihoo.livecloud.sdk.DebugUtils;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.upload.LiveCloudUploadConfig;
import com.qihoo.livecloud.upload.OnUploadListener;
import com.qihoo.livecloud.upload.utils.UploadError;
import com.qihoo.livecloud.upload.utils.UploadLogger;
import com.qihoo.livecloud.utils.WriteInfoToFile;
import com.zenvoria.tools.GPFPSLimiter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import standin.AuthServer;
import standin.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class LiveCloudSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * App auth is a process-wide singleton shared by every test of the sandbox: the next test starts
     * with the auth state of a fresh process, not with this test's refusal or countdown.
     */
    @After
    public void freshAuthState() throws Exception {
        // The static instance field of the nested holder class is overwritten by reflection with a
        // newly built object.
        ReflectionHelpers.setStaticField(Class.forName(QHVCAppAuth.class.getName() + "$QHVCAppAuthHolder"),
                "instance", new QHVCAppAuth());
    }

    private QHVCSdkConfig init(boolean writeLogs) {
        Logger.enable();
        QHVCSdkConfig config = new QHVCSdkConfig.Builder(app).setAppId("bid").setAppVersion("1.0")
                .setMachineId("m").setUserId("u").setOptions(Collections.emptyMap())
                .setDebugUtils(new DebugUtils().setWriteLogs(writeLogs).setKeyLogLevel(2).setPlayerLogLevel(1)).build();
        // Init must return 0, including the second call that crashIsZippedAndUploaded makes on the
        // same SDK.
        assertEquals(0, QHVCSdk.getInstance().init(config));
        return config;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds of a 50 ms sleep followed by a looper idle, which is about 10
        // seconds. The final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String unzip(byte[] zip) throws Exception {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Entries are read in archive order and their text is joined with no separator, so
            // callers test only with contains.
            while (in.getNextEntry() != null) {
                text.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }

    private static String validityCheck() throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        // The callback records the outcome as "accepted" or as the error number and message, so
        // tests compare plain strings.
        QHVCSdk.getInstance().validityCheck("bid", "token", 1700000000L, 42, new QHVCAppAuth.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answer.set("accepted");
            }

            @Override
            public void onFailed(int errNo, String errMessage) {
                answer.set(errNo + " " + errMessage);
            }
        });
        await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void validityCheckIsRefusedByTheAuthServer() throws Exception {
        init(false);
        // Without the server the check fails in transport (or finds no such path on the https host that
        // another test started), which leaves the status as it was.
        assertTrue(validityCheck().matches("(-1|404) .*"));
        assertEquals(QHVCAppAuth.StatusCode.AUTH_OK, QHVCAppAuth.getInstance().getAuthStatus());
        try (AuthServer server = new AuthServer()) {
            // With the auth server up, the check is refused with code 1, and afterwards the status
            // reads AUTH_FAILED.
            assertEquals("1 app auth refused", validityCheck());
        }
        assertEquals(QHVCAppAuth.StatusCode.AUTH_FAILED, QHVCAppAuth.getInstance().getAuthStatus());
    }

    @Test
    public void cloudControlSwitchesJavaCrashCaptureOffAndOn() {
        CloudControlManager manager = CloudControlManager.getInstance();
        String shipped = manager.getConfigJson();
        // Clearing the default handler first makes the identity checks below depend only on this
        // test's init calls.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The cached config JSON is edited by reflection to set upload_java_crash to 0. replace
        // matches only this exact spacing, so the shipped JSON must hold it in that form.
        ReflectionHelpers.setField(manager, "mConfigJson", shipped.replace("\"upload_java_crash\": 1", "\"upload_java_crash\": 0"));
        DefaultExceptionHandler.getInstance().init(app);
        // With capture switched off, init leaves something other than the exception handler as the
        // default.
        assertNotSame(DefaultExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        ReflectionHelpers.setField(manager, "mConfigJson", shipped);
        // After the shipped JSON is restored, the same init installs the handler as the default.
        DefaultExceptionHandler.getInstance().init(app);
        assertSame(DefaultExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void crashIsZippedAndUploaded() throws Exception {
        // External storage is reported as mounted before init, ahead of any crash file being
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.setDefaultUncaughtExceptionHandler(null);
        init(false);
        init(false); // a second init must not make the handler hand the crash on to itself
        try (UploadServer server = new UploadServer()) {
            // The handler is called directly rather than reached through a thrown exception, so
            // the test thread keeps running.
            DefaultExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            await(() -> !server.files.isEmpty());
            String name = server.files.keySet().iterator().next();
            // The upload name must start with the app id, app version, machine id and user id from
            // init, joined by dashes, and end in .zip.
            assertTrue(name, name.startsWith("bid-1.0-m-u-") && name.endsWith(".zip"));
            assertTrue(unzip(server.files.get(name)).contains("IllegalStateException: boom"));
        }
    }

    @Test
    public void logsAreZippedAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        init(true);
        // One line goes through the upload logger and one file is written into the log directory;
        // the wait until dump is non-empty lets the writer finish before the upload starts.
        UploadLogger.i("Upload", "upload me");
        File dump = new File(LogEntry.getLogDir(), "dump.log");
        WriteInfoToFile.getInstance().writeToFile(dump.getPath(), "dumped".getBytes(StandardCharsets.UTF_8));
        await(() -> dump.length() > 0);
        AtomicReference<String> result = new AtomicReference<>();
        try (UploadServer server = new UploadServer()) {
            // onSuccess keeps the server's JSON reply and onFailed keeps the error code, so either
            // outcome ends the wait below.
            UploadLogger.uploadLog(app, new LiveCloudUploadConfig("u", "sid", "chan", "1.0", "wifi", "log", "m"), new OnUploadListener() {
                public void onProgress(long completed, long total) {
                }

                public void onSuccess(String json) {
                    result.set(json);
                }

                public void onFailed(UploadError error) {
                    result.set("failed " + error.getErrCode());
                }

                public void onBlockProgress(int count, int completed) {
                }
            });
            await(() -> result.get() != null);
            // The reply must start with errno 0; on failure the message shows the full reply.
            assertTrue(result.get(), result.get().startsWith("{\"errno\":0"));
            String zipped = unzip(server.files.values().iterator().next());
            // The zipped logs must hold both the logger line, prefixed with its tag, and the
            // dumped file's text.
            assertTrue(zipped.contains("Upload: upload me") && zipped.contains("dumped"));
        }
    }

    /** The limiter reads the clock that Robolectric drives once its package is instrumented. */
    @Test
    @Config(instrumentedPackages = "com.zenvoria.tools")
    public void fpsLimiterHoldsFramesToTheConfiguredRate() {
        GPFPSLimiter limiter = new GPFPSLimiter();
        int kept = 0;
        for (int i = 0; i < 100; i++) {
            // A true result from limate means the frame is dropped, so kept counts only the frames
            // it let through.
            kept += limiter.limate() ? 0 : 1;
            // Each pass moves Robolectric's clock 5 ms, so a 70 ms gap is 14 passes, and the 100
            // passes fit 8 such frames.
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
        // 500 ms at most 15 frames a second: one frame kept each 70 ms.
        assertEquals(8, kept);
    }
}
