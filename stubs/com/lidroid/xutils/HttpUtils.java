// Stand-in for xUtils 2: a small working replacement of the one call the update download uses.
// download() fetches the URL with HttpURLConnection on a background thread into the target file.
// With autoResume and an existing file it asks for the rest (Range: bytes=<file length>-) and
// appends when the server answers 206; otherwise it writes the file anew. autoRename is not
// supported (the target name is always used). onStart, onLoading, onSuccess and onFailure are
// called on the main thread; after HttpHandler.cancel() no callback comes.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public HttpUtils() {
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        Download d = new Download(url, new File(target), autoResume, callback);
        // Each call starts its own new thread, so downloads run side by side and are not queued;
        // xUtils 2 runs its requests on a shared executor.
        new Thread(d, "HttpUtils-download").start();
        return d;
    }

    private static final class Download extends HttpHandler<File> implements Runnable {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final String url;
        private final File file;
        private final boolean resume;
        private final RequestCallBack<File> cb;
        private volatile boolean cancelled;

        Download(String url, File file, boolean resume, RequestCallBack<File> cb) {
            this.url = url;
            this.file = file;
            this.resume = resume;
            this.cb = cb;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        /** Runs r on the main thread unless cancelled by then. */
        private void post(final Runnable r) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        r.run();
                    }
                }
            });
        }

        private void loading(final long total, final long current) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onLoading(total, current, false);
                }
            });
        }

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onStart();
                }
            });
            HttpURLConnection conn = null;
            try {
                long existing = resume && file.isFile() ? file.length() : 0;
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (existing > 0) {
                    conn.setRequestProperty("Range", "bytes=" + existing + "-");
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
                }
                boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                long length = conn.getContentLengthLong();
                long current = append ? existing : 0;
                long total = length < 0 ? -1 : current + length;
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buf = new byte[8192];
                    long lastReport = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (cancelled) {
                            return;
                        }
                        out.write(buf, 0, n);
                        current += n;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= 100) {
                            lastReport = now;
                            loading(total, current);
                        }
                    }
                }
                if (cancelled) {
                    return;
                }
                loading(total, current);
                post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(new ResponseInfo<File>(file));
                    }
                });
            } catch (final IOException | RuntimeException e) {
                if (cancelled) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onFailure(new HttpException(e.toString(), e), e.toString());
                    }
                });
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
