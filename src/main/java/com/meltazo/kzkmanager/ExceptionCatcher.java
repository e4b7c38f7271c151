/*
 * An uncaught-exception handler that writes a plain-text crash report into an ExceptionReport
 * folder on external storage. It then passes the exception on to the default handler that was
 * installed when it was constructed. It must be constructed before being set as the default, so
 * that the stored handler is the previous one rather than itself.
 */
package com.meltazo.kzkmanager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 例外報告のクラス
 */
public class ExceptionCatcher implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Thread.UncaughtExceptionHandler hDefault;

    public ExceptionCatcher( Context c )
    {
        context = c;
        // Captured at construction time, so the handler that existed before this one is kept for
        // forwarding.
        hDefault = Thread.getDefaultUncaughtExceptionHandler();
    }
    public void uncaughtException( Thread thread, Throwable ex )
    {
        StringBuilder logStr = new StringBuilder();
        logStr.append("Exception Catcher v0.01\n");
        logStr.append("Time : "); logStr.append(Common.getDateString(System.currentTimeMillis())); logStr.append("\n");
        logStr.append("\n");

        logStr.append("Message : "); logStr.append(ex.getMessage()); logStr.append("\n");
        logStr.append("\n");

        logStr.append("StackTrace : "); logStr.append("\n");
        // Each stack frame is tab-indented; causes are appended recursively, each in its own
        // "Cause :" block.
        for (StackTraceElement line : ex.getStackTrace()) {
            logStr.append("\t");logStr.append(line.toString());logStr.append("\n");
        }
        if (ex.getCause() != null) {
            logStr.append(causeToString(ex.getCause()));
        }

        try {
            String path = Environment.getExternalStorageDirectory()  + "/" + context.getString(R.string.app_name) + "/ExceptionReport/";
            new File(path).mkdirs();
            // A millisecond timestamp in the file name keeps separate crashes from overwriting
            // each other's reports.
            FileWriter fw = new FileWriter(path + "report_" + System.currentTimeMillis() + ".txt", false);
            fw.write(logStr.toString());
            fw.close();
        } catch(IOException e)
        {
            e.printStackTrace();
        }
        // Forwarding to the earlier handler lets the platform's normal crash handling and process
        // termination happen after the report is written.
        hDefault.uncaughtException( thread, ex );
    }

    /**
     * Recurses down the cause chain, appending only stack frames for each cause and not its
     * message.
     */
    private String causeToString( Throwable e )
    {
        StringBuilder ret = new StringBuilder();
        ret.append("Cause : "); ret.append("\n");
        for (StackTraceElement line : e.getStackTrace()) {
            ret.append("\t");ret.append(line.toString());ret.append("\n");
        }
        if (e.getCause() != null) {
            ret.append(causeToString(e.getCause()));
        }

        return ret.toString();
    }
}
