/*
 * Installs itself as the process-wide handler for uncaught exceptions, collects a text report and
 * then ends the process. init must be called first: it stores the context and texts and registers
 * the singleton, and without a context handleException declines the crash. On a crash, buildReport
 * gathers device fields, package info, the caller's buildConfig and linkInfo texts and the stack
 * trace. handleException shows a toast on a helper thread, logs the report, appends it to a file
 * on external storage and passes it to OperateLogWriter. uncaughtException then waits two seconds
 * and kills the process.
 */
package cn.com.obmenix.pdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理全局未捕获的异常，保存应用的错误报告。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Set by init; while it is null every crash is passed to defaultHandler instead of being
     * reported.
     */
    private Context context;

    private String appId;
    /**
     * Appended verbatim to the report; if only the two-argument init was used, these appear as the
     * text null.
     */
    private String buildConfig;
    private String linkInfo;

    /**
     * Read when the singleton is constructed, on the first getInstance call and so before init
     * replaces the default; it holds the handler that was active before this one.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * The holder class defers creating the instance until getInstance first touches it, and class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        static final CrashHandler INSTANCE = new CrashHandler();
    }

    public static CrashHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }

        if (context == null) {
            return false;
        }

        // The report is built on the crashing thread before anything else, so the log, the file
        // and OperateLogWriter all receive the same text.
        final String report = buildReport(ex);

        new Thread() {
            @Override
            public void run() {
                // The helper thread needs its own Looper for the Toast to be shown; Looper.loop
                // keeps that thread running until the process is killed.
                Looper.prepare();
                String label = context.getString(context.getApplicationInfo().labelRes);
                Toast.makeText(context, "很抱歉，应用程序<" + label + ">出现错误，即将退出。错误报告已保存，" +
                        "我们会尽快修复这个问题！", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();

        // 输出默认日志
        Log.w("AppException", report, ex);

        // 保存错误报告文件到SDCARD
        saveCrashLog(report);

        return true;
    }

    private CrashHandler() {
    }

    /**
     * 获取错误的堆栈信息。
     */
    private String getStackTrace(Throwable t) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        t.printStackTrace(printWriter);
        // The direct cause's own trace is written after the trace of t; causes further down the
        // chain are not handled separately.
        Throwable cause = t.getCause();

        // 如果有原因，则一并打印
        if (cause != null) {
            cause.printStackTrace(printWriter);
        }

        // The text is taken out of the StringWriter before the writers are closed.
        String stacktrace = result.toString();
        printWriter.close();
        try {
            result.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stacktrace;
    }

    /**
     * 初始化。
     *
     * @param ctx   Context对象
     * @param appId 提供给CrashHandler作为唯一标识一个应用的ID，写Log时使用。
     */
    public void init(Context ctx, String appId) {
        this.context = ctx;
        this.appId = appId;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 初始化。
     *
     * @param ctx         Context对象
     * @param appId       提供给CrashHandler作为唯一标识一个应用的ID，写Log时使用。
     * @param buildConfig buildConfig文本
     * @param linkInfo    文本
     */
    public void init(Context ctx, String appId, String buildConfig, String linkInfo) {
        this.context = ctx;
        this.appId = appId;
        this.buildConfig = buildConfig;
        this.linkInfo = linkInfo;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The previous handler is called only when this handler declines, that is when the
        // throwable or the context is null; in both cases the method goes on to the pause and kill
        // below.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果自己不处理，那么交给原本的Handler处理。
            defaultHandler.uncaughtException(thread, ex);
        }
        try {
            // The two-second pause gives the toast thread time to show its message before the
            // process ends.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The process is ended here whether or not this handler reported the crash.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    private String getPhoneInfo() {
        StringBuilder result = new StringBuilder();

        // Each declared field of Build is read reflectively with a null receiver, giving lines
        // such as MODEL = value.
        Field[] fields = Build.class.getDeclaredFields();
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                result.append(field.getName()).append(" = ").append(field.get(null)).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setLength(0);
            result.append("MANUFACTURER = ").append(android.os.Build.MANUFACTURER).append("\n")
                    .append("BRAND = ").append(android.os.Build.BRAND).append("\n")
                    .append("MODEL = ").append(android.os.Build.MODEL).append("\n")
                    .append("VERSION = ").append(android.os.Build.VERSION.RELEASE).append("\n");
        }

        return result.toString();
    }

    /**
     * 保存错误信息到文件中。
     */
    private void saveCrashLog(final String report) {
        PackageInfo info = getPackageInfo(context);
        String packageName = null;
        if (info != null) {
            packageName = info.packageName;

        }
        long curts = TimeInfoReader.getTimeMillis(context);
        // The directory is external storage plus /obmenix/pstore/cr/ plus the package name; when
        // package info cannot be read, that last segment is the text null.
        String crPath = Environment.getExternalStorageDirectory().getPath() + "/obmenix/pstore/cr/" + packageName;

        // The name follows the pattern CR_yyyy-MM-dd-HH-mm-ss.txt using the time from
        // TimeInfoReader, so crashes within the same second share one file and are appended to it.
        String crFileName = "CR_" + formatTime(curts, "yyyy-MM-dd-HH-mm-ss") + ".txt";

        writeLogFile(crPath, crFileName, report);
        OperateLogWriter.insertExceptionLog(context, appId, report);
    }

    private String buildReport(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        // Sections appear in a fixed order: phone, app, build config, link info, then the stack
        // trace, each under its own heading.
        sb.append("\n\n")
                .append("About Phone：\n")
                .append(getPhoneInfo())
                .append("\nAbout App：\n")
                .append(getAppInfo())
                .append("\nBuildConfig：\n")
                .append(buildConfig).append("\n")
                .append("LinkInfo：\n")
                .append(linkInfo).append("\n")
                .append("Error Log：\n")
                .append(getStackTrace(ex))
                .append("\n");

        return sb.toString();
    }

    private String getAppInfo() {
        StringBuilder result = new StringBuilder();

        PackageInfo info = getPackageInfo(context);
        // When package info is unavailable the App section is empty, and the account line is left
        // out with it.
        if (info != null) {
            result.append("PACKAGE = ").append(info.packageName).append("\n")
                    .append("VERSION_CODE = ").append(info.versionCode).append("\n")
                    .append("VERSION_NAME = ").append(info.versionName).append("\n")
                    .append("ACCOUNT = ").append(UserInfoReader.getAccount(context)).append("\n");
        }

        return result.toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            // Flags 0 requests only the basic package fields, which are the only ones getAppInfo
            // and saveCrashLog read.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        return info;
    }

    private static String formatTime(long mills, String format) {
        // A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss; SimpleDateFormat uses the
        // device's default locale and time zone.
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(new Date(mills));
    }

    private static void writeLogFile(String dir, String fileName, String logContent) {
        File dirFile = new File(dir);

        if (!dirFile.exists()) {
            // mkdirs creates every missing directory along the path, not just the last one.
            dirFile.mkdirs();
        }

        File file = new File(dir + File.separator + fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileWriter out = null;
        try {
            // Append mode keeps earlier reports in the same file; each entry starts on a new line
            // and is prefixed by the current system time and a full-width colon.
            out = new FileWriter(file, true);

            // 换一行
            out.write("\n");
            out.write(formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "：" + logContent);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // close runs in finally so the file handle is released even when a write fails.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
