/*
 * Handles uncaught exceptions for the whole process by writing a timestamped crash report into the
 * app's external Documents folder, then acting by thread: a crash on the main thread goes to the
 * previous handler and the process is ended, while a crash on any other thread is only logged. The
 * report holds the thread name, exception class, message and full stack trace, plus the app's
 * version name and version code.
 */
package app.ui;

import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.evvolia.app.MainActivity;
import com.evvolia.app.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// 全局未捕获异常：写入崩溃日志；主线程异常交给原处理器并结束进程，后台线程异常仅记录
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final MainActivity activity;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogHandler(MainActivity activity, Thread.UncaughtExceptionHandler defaultHandler) {
        this.activity = activity;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        MainActivity host = activity;
        Thread.UncaughtExceptionHandler defaultHandler = this.defaultHandler;
        String threadName = thread.getName();
        String exceptionClass = exception.getClass().getName();
        String message = exception.getMessage();
        String stackTrace = Log.getStackTraceString(exception);
        String errorInfo = "线程: " + threadName + "\n异常: " + exceptionClass + "\n消息: " + message + "\n堆栈: " + stackTrace;
        Logger.INSTANCE.e("GlobalException", "未捕获异常", exception);
        try {
            // Any exception while creating the folder or writing the report, including a failed
            // package lookup, is caught below and printed, so the thread handling that follows
            // still runs.
            File crashDir = new File(host.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "EvvoLia/crashes");
            if (!crashDir.exists()) {
                crashDir.mkdirs();
            }
            File crashFile = new File(crashDir, "crash_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date()) + ".txt");
            FileWriter fw = new FileWriter(crashFile);
            try {
                fw.write("===== EvvoLia 崩溃日志 =====\n");
                fw.write("时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()) + "\n");
                fw.write("版本: " + host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionName + "\n");
                fw.write("版本代码: " + host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionCode + "\n");
                fw.write("\n错误信息:\n" + errorInfo + "\n============================\n");
            } catch (Throwable t) {
                kotlin.io.CloseableKt.closeFinally(fw, t);
                throw t;
            }
            fw.close();
            Logger.INSTANCE.i("MainActivity", "崩溃日志已保存到: " + crashFile.getAbsolutePath());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // The handler runs on the crashing thread, so comparing its looper with the main looper
        // tells whether the UI thread died.
        boolean uiThread = Looper.myLooper() == Looper.getMainLooper();
        if (uiThread) {
            if (defaultHandler != null) {
                try {
                    defaultHandler.uncaughtException(thread, exception);
                } catch (Exception e3) {
                }
            }
            // The process is ended here whether the previous handler returned or threw.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } else {
            Logger.INSTANCE.e("GlobalException", "已忽略后台线程异常（线程=" + thread.getName() + "）");
        }
    }
}
