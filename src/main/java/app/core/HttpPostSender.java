/*
 * Sends a JSON string as an HTTP POST to url and passes the outcome to callback, which every use
 * casts to AdClickTracker.ClickCallback. On a 200 reply the whole body is read into one string for
 * onResponse; any other code gets onResponse with a null body. An IOException triggers one
 * recursive retry per thread, counted in retryCount. The finally block closes the streams through
 * closeQuietly.
 */
package app.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to {@link #url} and reports the result to the callback.
 * A network error is retried once per thread.
 */
public class HttpPostSender {

    /**
     * Static, so all instances on a thread share one failure count; it starts as null and this
     * class only ever increments it, so the count carries over to later post calls on the same
     * thread.
     */
    public static final ThreadLocal<Integer> retryCount = new ThreadLocal<>();
    public String url;
    public Callback callback = null;

    public final void post(String body) {
        HttpURLConnection connection = null;
        DataOutputStream os = null;
        BufferedReader reader = null;
        if (AdClickTracker.DEBUG) {
            Log.d("AdClickAttribute", "HttpRequest, start request");
        }
        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // Both timeouts are 10000 ms, so a stalled connect or read raises an IOException and
            // takes the retry path below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            os = new DataOutputStream(connection.getOutputStream());
            os.write(body.getBytes("UTF-8"));
            os.flush();
            // Sends the request and waits for the status line before any body is touched, so
            // non-200 replies never open the input stream.
            int responseCode = connection.getResponseCode();
            if (AdClickTracker.DEBUG) {
                Log.d("AdClickAttribute", "HttpRequest responseCode: " + responseCode);
            }
            if (responseCode == 200) {
                InputStream inputStream = connection.getInputStream();
                StringBuilder sb = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine drops line terminators, so a multi-line reply is joined into one string
                // with no separators.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                if (callback != null) {
                    ((AdClickTracker.ClickCallback) callback).onResponse(responseCode, sb.toString());
                }
            } else {
                if (callback != null) {
                    ((AdClickTracker.ClickCallback) callback).onResponse(responseCode, null);
                }
            }
        } catch (IOException e) {
            if (AdClickTracker.DEBUG) {
                Log.e("AdClickAttribute", "HttpRequest catch", e);
            }
            // Worked case: on the first failure on a thread, null becomes 1, which is below 2, so
            // post runs again. A second failure gives 2 and goes to onError.
            int retryTime = retryCount.get() == null ? 1 : retryCount.get() + 1;
            retryCount.set(retryTime);
            if (retryTime < 2) {  // 网络请求错误, 重试一次,
                if (AdClickTracker.DEBUG) {
                    Log.d("AdClickAttribute", "HttpRequest \u7f51\u7edc\u9519\u8bef\u91cd\u8bd5");
                }
                post(body);
                // This runs only after the retried post has returned, whatever its outcome. The
                // event is reported through the tracker that owns the callback, using that
                // tracker's eventExtra.
                AdClickTracker tracker = ((AdClickTracker.ClickCallback) callback).tracker;
                tracker.reportEvent("cia_10010025", "", tracker.eventExtra);
            } else {
                if (callback != null) {
                    ((AdClickTracker.ClickCallback) callback).onError(e);
                }
            }
        } finally {
            closeQuietly(os);
            closeQuietly(reader);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Accepts null. A failing close is printed and swallowed, so it cannot override a result
     * already sent to the callback.
     */
    public final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface Callback {

    }

}
