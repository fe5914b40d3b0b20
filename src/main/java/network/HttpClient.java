/*
 * Sends form-encoded POSTs with HttpURLConnection, on a new thread for each call, and returns each
 * outcome on the main looper through a Callback. The one shared instance keeps no state of its
 * own, so calls may overlap.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import util.ModelLoader;

public class HttpClient {
    public interface Callback {
        void onResponse(int status, String body);

        // The host could not be reached.
        void onFailure(IOException e);
    }

    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    // Posts the params as a form on a thread of its own and hands the reply to the callback on the
    // main thread.
    public void post(Context context, String url, Map<String, String> params, Map<String, String> headers, Callback callback) {
        // Bound to the main looper whatever thread calls post, so both callbacks run on the main
        // thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Ten seconds each to connect and to read; a timeout is an IOException and goes to
                // onFailure.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Keys and values are URL-encoded as UTF-8 and joined with & in the map's
                    // order; for example, {a=1, b=x y} gives a=1&b=x+y, or b=x+y&a=1.
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes());
                }
                int status = connection.getResponseCode();
                // Statuses of 400 and up are read from the error stream, which can be null; the
                // body is then empty, but the status still reaches onResponse.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = in == null ? "" : new String(ModelLoader.read(in));
                // Any status the server answers with, even 500, goes to onResponse; only an
                // IOException goes to onFailure.
                main.post(() -> callback.onResponse(status, body));
            } catch (IOException e) {
                main.post(() -> callback.onFailure(e));
            }
        }).start();
    }
}
