/*
 * Installs a process-wide handler for uncaught Java exceptions that writes a crash report, zips it
 * and uploads it, and it can also start native crash capture into the same directory. Remote
 * control flags read in init decide whether the Java handler is installed and whether native
 * capture starts. On a crash, uncaughtException runs dump, zip, delete and upload in that order,
 * passing the crash time, the text file name and the zip name through instance fields, and then
 * chains to the handler that was installed before. uploadCrashZipFile later retries any .zip or
 * .dmp files left in the crash directory, since only a successful upload deletes its file.
 */
package com.qihoo.livecloud.crashupload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CloudControlTrans;
import com.qihoo.livecloud.tools.DeviceIDUtils;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.upload.LiveCloudUploadConfig;
import com.qihoo.livecloud.upload.OnUploadListener;
import com.qihoo.livecloud.upload.config.SDKUploadControl;
import com.qihoo.livecloud.upload.core.LiveCloudUploadManager;
import com.qihoo.livecloud.upload.utils.UploadError;
import com.qihoo.livecloud.upload.utils.UploadUtil;
import com.qihoo.livecloud.utils.FileUtils;
import com.qihoo.livecloud.utils.ZipUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipOutputStream;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "LiveCloud_" + "crashUpload";
    private static final String CRASH_BUCKET = "android-crash-report";
    private static final String CRASH_BUSINESS_SUBID = "crashReport";

    /**
     * 获取DefaultExceptionHandler实例,单例模式
     */
    public static DefaultExceptionHandler getInstance() {
        // Returns the one instance shared by init, the crash path and uploadCrashZipFile, so the
        // directory, flags and saved handler set in init are the ones used later.
        return DefaultExceptionHandlerHolder.instance;
    }

    /**
     * Event code sent to Stats.notifyCommonStat with each successful crash upload.
     */
    private static final int CRASH_REPORT_ST = 408;
    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    /**
     * 程序的Context对象
     */
    private Context mContext;

    private QHVCSdkConfig mConfig;

    /**
     * 是否上传java crash
     */
    private boolean openJavaCrashUpload = false;

    /**
     * 是否上传c crash
     */
    private boolean openNativeCrashUpload = false;

    /**
     * Default directory under external storage. init replaces it with the app's internal files
     * directory, so the unmounted-storage check in dumpExceptionToSDCard matters only while this
     * default is still in place.
     */
    private String mPath = Environment.getExternalStorageDirectory().getPath() + "/Crash/log/";
    /**
     * These three are set during uncaughtException, the first two by dumpExceptionToSDCard and the
     * zip name by zipCrashFile, and the later steps read them. They keep the values of the last
     * crash handled.
     */
    private String mCrashTime;
    private String mCrashFileName;
    private String mCrashZipFileName;

    /**
     * The text report path is mPath + this prefix + crash time + ".txt".
     */
    private final String FILE_NAME = "QHVCSDK_" + "crash-";
    private final String FILE_NAME_SUFFIX = ".txt";


    /**
     * 保证只有一个DefaultExceptionHandler实例
     */
    private DefaultExceptionHandler() {
    }

    /**
     * 上报用户崩溃
     */
    private void crashUploadDot(String bid, String file) {

        // The map carries the zip file name plus each module version that is non-empty. Empty
        // versions are left out of the map instead of being sent blank.
        Map<String, String> map = new HashMap<>();

        map.put("crash_zip", file);

        if (!TextUtils.isEmpty(com.qihoo.livecloud.tools.ModuleVersion.getToolsVersion())) {
            map.put("common_ver", com.qihoo.livecloud.tools.ModuleVersion.getToolsVersion());
        }
        if (!TextUtils.isEmpty(com.qihoo.livecloud.tools.ModuleVersion.getPlayerVersion())) {
            map.put("player_ver", com.qihoo.livecloud.tools.ModuleVersion.getPlayerVersion());
        }
        if (!TextUtils.isEmpty(com.qihoo.livecloud.tools.ModuleVersion.getRecorderVersion())) {
            map.put("recorder_ver", com.qihoo.livecloud.tools.ModuleVersion.getRecorderVersion());
        }
        if (!TextUtils.isEmpty(com.qihoo.livecloud.tools.ModuleVersion.getHostinVersion())) {
            map.put("hostin_ver", com.qihoo.livecloud.tools.ModuleVersion.getHostinVersion());
        }

        if (!TextUtils.isEmpty(com.qihoo.livecloud.tools.ModuleVersion.getInteractVersion())) {
            map.put("interact_ver", com.qihoo.livecloud.tools.ModuleVersion.getInteractVersion());
        }
        if (!TextUtils.isEmpty(com.qihoo.livecloud.tools.ModuleVersion.getLocalServerVersion())) {
            map.put("localserver_ver", com.qihoo.livecloud.tools.ModuleVersion.getLocalServerVersion());
        }

        if (!TextUtils.isEmpty(com.qihoo.livecloud.tools.ModuleVersion.getScreenCastVersion())) {
            map.put("screencast_ver", com.qihoo.livecloud.tools.ModuleVersion.getScreenCastVersion());
        }

        if (!TextUtils.isEmpty(com.qihoo.livecloud.tools.ModuleVersion.getVideoEditorVersion())) {
            map.put("videoeditor_ver", com.qihoo.livecloud.tools.ModuleVersion.getVideoEditorVersion());
        }

        Stats.notifyCommonStat(bid, CRASH_BUSINESS_SUBID, CRASH_REPORT_ST, 3, map);
    }

    private void createRootPath(){

        // An empty path does nothing. Missing parent directories are created too, and any failure
        // is logged, not thrown, so the crash path goes on.
        if(TextUtils.isEmpty(mPath)){
            return;
        }

        try{

            File f = new File(mPath);

            if (!f.exists()) {
                f.mkdirs();
            }
        }catch(Exception e){
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }



    /**
     * The JVM initializes this holder class once, on the first getInstance call, which creates the
     * single instance lazily without explicit locking.
     */
    private static class DefaultExceptionHandlerHolder {
        private static DefaultExceptionHandler instance = new DefaultExceptionHandler();
    }

    /**
     * @param ctx context
     */
    public void init(Context ctx) {

        // Must run before a crash is handled and before uploadCrashZipFile, since it sets the
        // context, crash directory and flags that those paths read.
        Logger.i(TAG, TAG + ",DefaultExceptionHandler init..");

        if (ctx != null) {

            // Flags are read first because both branches below depend on them.
            initCrashReportCloudControl(ctx);

            mContext = ctx.getApplicationContext();

            // Reports go under the app's internal files directory, for example
            // <filesDir>/Crash/log/. This is also the directory handed to native capture and
            // scanned by uploadCrashZipFile.
            mPath = ctx.getFilesDir().getAbsolutePath() + "/Crash/log/";

            // The previous default handler is saved before replacing it, so uncaughtException can
            // chain to it. Calling init twice while Java upload is open keeps the handler saved
            // the first time.
            if (openJavaCrashUpload) {
                //获取系统默认的UncaughtException处理器
                if (Thread.getDefaultUncaughtExceptionHandler() != this) {
                    mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
                }
                //设置该CrashHandler为程序的默认处理器
                Thread.setDefaultUncaughtExceptionHandler(this);

                // mConfig is captured only when the Java handler is installed. When it stays null,
                // zipCrashFile uses placeholder fields in the zip name.
                mConfig = QHVCSdk.getInstance().getConfig();

            } else {
                Logger.w(TAG, TAG + ", warning, upload_java_crash is closed! ");
            }

            if (openNativeCrashUpload) {

                // The directory is created before native capture is pointed at it.
                createRootPath();

                QHVCNativeCrashHandler.getInstance().init(mPath);
            }

        } else {
            // With a null context nothing is set up, so the flags keep their previous values and
            // mPath keeps its external-storage default.
            Logger.e(TAG, TAG + ", error!! context is null, initialize failed!");
        }
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The order below matters: the dump sets mCrashTime and mCrashFileName, the zip reads both
        // and sets mCrashZipFileName, the text report is then deleted so only the zip remains, and
        // doUpload opens the zip by that name.
        ex.printStackTrace();

        //导出异常信息到文件中
        dumpExceptionToSDCard(ex);

        zipCrashFile();

        deleteCrashFile();

        // If the dump was skipped because external storage is not mounted, mCrashFileName and
        // mCrashTime stay from an earlier crash or null. With a null name the zip step is
        // skipped and no zip is written.
        File f = new File(mCrashZipFileName);

        doUpload(f);

        // Chaining lets the earlier handler, such as the platform's, do its usual handling after
        // doUpload returns.
        if (mDefaultCrashHandler != null) {
            //如果系统提供了默认的异常处理器,则交给系统去处理
            mDefaultCrashHandler.uncaughtException(thread, ex);
        }
        // Clearing the default handler afterward means a further uncaught exception no longer
        // reaches this handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * 将软件信息、设备信息和出错信息写入崩溃文件
     */
    private void dumpExceptionToSDCard(Throwable ex) {

        // SDCard是否存在或者具有写的权限
        if (mPath.startsWith(Environment.getExternalStorageDirectory().getPath())
                && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Skips only when the target lies under external storage and that storage is not
            // mounted. Internal paths are not checked here.
            Logger.w(TAG, "sdcard unmounted,skip dump exception");
            return;
        }

        createRootPath();

        long timeStamp = System.currentTimeMillis();
        // The yyyyMMdd-HHmmss format has second resolution, so two crashes within the same second
        // get the same name and FileWriter overwrites the earlier report.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
        mCrashTime = df.format(new Date(timeStamp));
        mCrashFileName = mPath + FILE_NAME + mCrashTime + FILE_NAME_SUFFIX;

        File file = new File(mCrashFileName);

        try {

            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));


            // Report layout: the crash time on the first line, then the app and device lines, a
            // blank line and the stack trace.
            pw.println(mCrashTime);

            dumpPhoneInfo(pw);

            pw.println();

            ex.printStackTrace(pw);

            pw.close();
        } catch (Exception e) {
            // Failures, including a package lookup error from dumpPhoneInfo, are only logged.
            // mCrashFileName is already set by then, so the zip step still runs with that name.
            Logger.e(TAG, "dump crash info failed");
        }
    }


    private void dumpPhoneInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {

        // 应用的版本名称和版本号
        PackageManager pm = mContext.getPackageManager();
        // The app's own package info supplies the version, printed as versionName_versionCode, for
        // example 1.2_12.
        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);

        pw.print("PackageName: ");
        pw.println(mContext.getPackageName());

        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print("_");
        pw.println(pi.versionCode);

        // android版本号
        pw.print("OS Version: ");
        // The OS line is release_sdk, for example 9_28.
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        // 手机制造商
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);

        // 手机型号
        pw.print("Model: ");
        pw.println(Build.MODEL);

        //cpu架构
        pw.print("CPU ABI: ");
        // From API 21, every supported ABI is printed, each followed by two spaces. Older releases
        // expose only the single CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            for (String str : abis) {
                pw.print(str + "  ");
            }
            pw.println();
        } else {
            pw.println(Build.CPU_ABI);
        }
    }


    private void zipCrashFile() {

        String tempString;
        if(mConfig != null){

            String uid = mConfig.getUserId();

            if(TextUtils.isEmpty(uid)){
                uid = "non";
            }

            tempString = String.format(mPath+"%s-%s-%s-%s-%s.zip",
                    mConfig.getBusinessId(),
                    mConfig.getAppVersion(),
                    mConfig.getMachineId(),
                    uid,
                    mCrashTime);
        }else{
            tempString = String.format(mPath+"%s-%s-%s-%s-%s.zip",
                    "non",
                    "0.0.0.0",
                    "non",
                    "non",
                    mCrashTime);
        }

        // The name is stored before the null check, so uncaughtException has a name to pass to
        // doUpload even when nothing is zipped.
        mCrashZipFileName = tempString;

        if (mCrashFileName == null) {
            Logger.w(TAG, TAG + ", zipCrashFile, crash file name is null, skip");
            return;
        }

        ZipOutputStream zipOutputStream = null;
        try {
            // The zip file is written through a 1 MiB buffer (1024 * 1024 bytes).
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(mCrashZipFileName), 1024 * 1024));
            File srcFile = new File(mCrashFileName);
            ZipUtils.zipFile(srcFile, zipOutputStream, "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally finishes the archive even when adding the entry throws.
            try {
                if (zipOutputStream != null) {
                    zipOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Logger.i(TAG, TAG + ", zipCrashFile, path = " + mCrashZipFileName);
    }


    private void deleteCrashFile(){
        // Removes the text report once it has been zipped, so the zip is the only copy that
        // doUpload sends.
        FileUtils.deleteFile(mCrashFileName);
    }

    /**
     * 上传闪退文件
     * @param file 闪退文件
     */
    private void doUpload(File file){

        if(file == null){
            Logger.w(TAG, TAG +",  doUpload.. crash file is null!");
            return;
        }

        // Files of 0 or 1 byte are skipped. Because File.length returns 0 for a file that does not
        // exist, this also stops a zip that was never written.
        if (file.length() <= 1) {
            Logger.w(TAG, TAG + ",  doUpload.. crash file: " + file.getName() + ", file size is 0!");
            return;
        }

        Logger.i(TAG, TAG + ",  doUpload.. crash file: " + file.getName());

        int queueNum = 0;
        /* 获取上传的控制信息 */
        String configJson = CloudControlManager.getInstance().getConfigJson();
        SDKUploadControl sdkUploadControl = SDKUploadControl.fromJsonString(configJson);
        // The remote threshold is multiplied by 1000 before the comparison. For example, a
        // threshold of 500 sends a 600000-byte file by block upload with the remote queue count.
        // If that queue count is 0, the file still falls back to form upload.
        if (file.length() > sdkUploadControl.getFileSizeThreshhold() * 1000) {
            queueNum = sdkUploadControl.getQueueNum();
        }

        String token = null;
        if (queueNum == 0) {
            token = UploadUtil.getFormToken(file, CRASH_BUCKET, Stats.getak(), Stats.getsk());
        } else {
            token = UploadUtil.getBlockToken(file, CRASH_BUCKET, queueNum, Stats.getak(), Stats.getsk());
        }

        LiveCloudUploadManager manager = new LiveCloudUploadManager("up-beijing.oss.yunpan.360.cn");

        QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();

        // The session id is an MD5 of the current milliseconds plus a random int. It goes out with
        // the upload and is reused as the stats id in crashUploadDot, which ties the two records
        // together.
        final String sid = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
        String net = NetUtil.getNetworkTypeName(mContext);
        final String fileName = file.getName();

        String imei = DeviceIDUtils.getIMEI2(mContext);

        // Without an SDK config the upload is sent with an empty user id and version 0.0.0.0.
        String uid = "";
        String version = "0.0.0.0";
        if (config != null) {
            uid = config.getUserId();
            version = config.getAppVersion();
        }

        manager.uploadFile(file,
                token,
                new LiveCloudUploadConfig(uid,
                        sid,
                        "QHVCExceptionGatherChannel",
                        version,
                        net,
                        fileName,
                        imei),

                new OnUploadListener() {
                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        Logger.i(TAG, TAG + ", upload crash file success, result: " + result);

                        // On success the stats event is reported and the file is deleted, so later
                        // scans by uploadCrashZipFile do not send it again. On failure the file
                        // stays for the next scan.
                        crashUploadDot(sid, fileName);

                        FileUtils.deleteFile(file.getAbsolutePath());
                    }

                    @Override
                    public void onFailed(UploadError error) {
                        Logger.i(TAG, TAG + ", upload crash file failed, errCode: " + error.getErrCode() + ", errMsg: " + error.getErrMsg());
                    }

                    @Override
                    public void onBlockProgress(int current, int total) {

                    }
                });
    }

    /**
     * 上传所有的Crash Zip文件
     */
    public void uploadCrashZipFile() {

        // Runs on a new thread that first waits 60 seconds. It then uploads each .zip or .dmp file
        // directly inside mPath; subdirectories are not searched. Any exception ends the scan and
        // is logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(60 * 1000);
                    if (TextUtils.isEmpty(mPath)) {
                        Logger.i(TAG, TAG + ", warning, mPath is null! ");
                        return;
                    }
                    File path = new File(mPath);
                    if (path.exists()) {

                        File[] files = path.listFiles();
                        for (File file : files) {
                            if (file.isDirectory()) {
                                continue;
                            }
                            // Both zipped Java reports and .dmp files pass this filter, so both go
                            // through the same size check and upload.
                            if (isCrashFile(file.getName())) {
                                doUpload(file);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, e.getMessage());
                }
            }
        }.start();
    }

    private boolean isCrashFile(String fileName) {
        // Names must be non-empty and end in .zip or .dmp. The match is case-sensitive, so for
        // example .ZIP is not accepted.
        return !TextUtils.isEmpty(fileName) && (fileName.endsWith(".zip") || fileName.endsWith(".dmp"));
    }

    private void initCrashReportCloudControl(Context ctx) {

        // Each flag turns on only when its control value is exactly 1. Any other value turns that
        // kind of upload off, even if a previous init had turned it on.
        CloudControlTrans cloudControlTrans = CloudControlTrans.fromJsonString(CloudControlManager.getInstance().getConfigJson(ctx));

        if (cloudControlTrans.upload_java_crash == 1) {
            openJavaCrashUpload = true;
        } else {
            openJavaCrashUpload = false;
        }

        if (cloudControlTrans.upload_c_crash == 1) {
            openNativeCrashUpload = true;
        } else {
            openNativeCrashUpload = false;
        }
    }
}
