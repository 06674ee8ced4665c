/*
 * Handles uncaught exceptions by turning the stack trace into a string and naming it LOG_Crash
 * plus a fourteen-digit yyyyMMddHHmmss stamp. It writes the trace to logDir when that is set,
 * posts it to reportUrl when that is set, and notifies an optional CrashListener. It then passes
 * the crash to the handler that was the default when this object was constructed. Each step runs
 * on the crashing thread, one after another, so the network post blocks until it finishes before
 * the earlier handler runs.
 */
package com.ralrolin.ppinngapps.ppinngHDR.listeners;

import com.ralrolin.ppinngapps.ppinngHDR.listeners.CrashListener;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private String logDir;
    private String reportUrl;
    private CrashListener listener = null;

    /**
     * Keeps the handler installed before this one, to pass each crash on to it.
     */
    public CrashHandler(String logDir, String reportUrl) {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.logDir = logDir;
        this.reportUrl = reportUrl;
    }

    /**
     * FileWriter without append replaces any file of the same name, so two crashes within one
     * second keep only the later trace.
     */
    private void writeToFile(String currentStacktrace, String pathToFile) {
        try {
            BufferedWriter mWriter = new BufferedWriter(
                    new FileWriter(logDir + "/" + pathToFile));
            mWriter.write(currentStacktrace);
            mWriter.flush();
            mWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a UTF-8 form-encoded POST with the fields filename and stacktrace. The response is
     * ignored, and an IOException is only printed.
     */
    private void sendReport(String currentStacktrace, String fileName) {
        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(reportUrl);
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("filename", fileName));
        pairs.add(new BasicNameValuePair("stacktrace", currentStacktrace));
        try {
            httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            mHttpClient.execute(httppost);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setListener(CrashListener listener) {
        this.listener = listener;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        exception.printStackTrace(printWriter);
        final String stacktrace = writer.toString();
        printWriter.close();

        final String fileName = "LOG_Crash"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".txt";

        if (logDir != null) {
            writeToFile(stacktrace, fileName);
        }
        if (reportUrl != null) {
            sendReport(stacktrace, fileName);
        }
        if (listener != null) {
            listener.onCrash(thread, exception);
        }

        // This runs last so that the log, report and listener all happen before the earlier
        // handler, which may end the process.
        defaultHandler.uncaughtException(thread, exception);
    }

}
