/*
 * Runs each download as a task on a shared pool of three threads, streaming the response body into
 * a temporary file and renaming it onto the target. Every outcome goes through post, which queues
 * the matching callback on the main looper, so callbacks arrive on the UI thread in the order they
 * were posted. A caller sees some progress values below 100, then either 100 followed by getData
 * with the target file, or onError with a NetCode. That NetCode carries the status and server text
 * for a non-200 answer, or -1 for any exception.
 */
package com.alsavo.http;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.DownloadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP downloads on a background thread; progress and results are handed to the main thread.
 */
public class DDHttp {
    /**
     * With three threads busy, a further download waits in the pool's queue until one of them
     * finishes.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Downloads url into target: the body goes to a temporary file beside target, which replaces
     * target only once it is complete, so a failed download never leaves a partial file.
     */
    public static void download(final String url, String tag, final File target, final DownloadCallBack<File> cb) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File temp = null;
                HttpURLConnection conn = null;
                try {
                    target.getParentFile().mkdirs();
                    // a file of its own, so downloads of the same url at once don't mix
                    temp = File.createTempFile(target.getName(), ".tmp", target.getParentFile());
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    int status = conn.getResponseCode();
                    // Any status but 200, including other 2xx codes, is reported as an error with
                    // that status.
                    if (status != HttpURLConnection.HTTP_OK) {
                        temp.delete();
                        post(cb, new NetCode(status, errorText(conn, status)), -1);
                        return;
                    }
                    // getContentLength gives -1 when the length is unknown, so total is not
                    // positive and a single progress of 0 is posted.
                    long total = conn.getContentLength();
                    long done = 0;
                    int lastPercent = -1;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Multiplying in long keeps large files from overflowing; for example
                            // total 20000 after the first 8192 bytes gives 819200 / 20000 = 40.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Only a changed value is posted, so at most 100 progress posts; 100
                            // is held back until the file has been renamed into place.
                            if (percent != lastPercent && percent < 100) {
                                lastPercent = percent;
                                post(cb, null, percent);
                            }
                        }
                    } finally {
                        // Both streams are closed even when a read fails, before the catch deletes
                        // the temporary file.
                        in.close();
                        out.close();
                    }
                    // A failed rename throws into the catch below, which deletes the temporary
                    // file and reports code -1.
                    if (!temp.renameTo(target)) {
                        throw new java.io.IOException("cannot write " + target);
                    }
                    post(cb, null, 100);
                    // Posted after 100, so getData comes only after the final progress call.
                    post(cb, null, -2);
                } catch (Exception e) {
                    if (temp != null) {
                        temp.delete();
                    }
                    // Every exception, including a failed rename, ends here with code -1 and a
                    // fixed message.
                    post(cb, new NetCode(-1, "网络连接失败"), -1);
                } finally {
                    // Runs on each path, including the early return for a non-200 status.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

            /** The server's error text, or the status when it sends none. */
            private String errorText(HttpURLConnection conn, int status) {
                try {
                    InputStream err = conn.getErrorStream();
                    // The "\\A" delimiter makes next() return the whole error body as one token; a
                    // null error stream makes the Scanner throw, which falls to the catch.
                    java.util.Scanner text = new java.util.Scanner(err, "UTF-8").useDelimiter("\\A");
                    // An empty body gives, for a 404, the text "HTTP 404".
                    return text.hasNext() ? text.next() : "HTTP " + status;
                } catch (Exception e) {
                    return "HTTP " + status;
                }
            }

            /** -1 reports the error, -2 the data, any other value the progress. */
            private void post(final DownloadCallBack<File> cb, final NetCode code, final int what) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (what == -1) {
                            cb.onError(code);
                        } else if (what == -2) {
                            cb.getData(target);
                        } else {
                            cb.progress(what);
                        }
                    }
                });
            }
        });
    }
}
