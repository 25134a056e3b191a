/*
 * Wraps blocking HTTP calls for the app. post, get and upload each build an OkHttp request with
 * the same fixed headers from getHeaders, then pass it to execute. execute builds a client with
 * 15-second timeouts and returns the trimmed body, or an empty string. The header and client
 * builders are static and shared by every call, so the two methods that change them are
 * synchronized. makeServiceCall is a separate instance path over HttpURLConnection that returns
 * the body with line endings normalised, or null on any error. All request methods block, so
 * callers must run them off the main thread.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EvrotiaHttpHandler {

    /**
     * Used for the read, write and connect timeouts alike, so a stalled call can wait up to 15
     * seconds in each phase.
     */
    private static final int TIMEOUT_IN_SECOND = 15;
    /**
     * Content type given to the file part that upload sends.
     */
    private static final MediaType MEDIA_IMAGE = MediaType.parse("image/png");
    private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = EvrotiaHttpHandler.class.getSimpleName();
    /**
     * Shared by all requests; getHeaders uses set, which replaces any earlier value for a name, so
     * repeated calls never pile up duplicate headers.
     */
    private static okhttp3.Headers.Builder headersBuilder = new okhttp3.Headers.Builder();
    /**
     * Reused on every request: configureClient applies the same settings to it again and builds a
     * fresh client from it.
     */
    private static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

    /*Public Function to check Active Internet Connection*/
    public static boolean isOnline(@NonNull Context mcontext) {
        ConnectivityManager cm = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online, so true can come back before the
        // link is usable.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        // With no active network, this still returns true when the device model string equals
        // "google_sdk".
        return Build.MODEL.equals("google_sdk");
    }

    /*Private Function to configure HttpClient before making any HttpRequests*/
    private static synchronized OkHttpClient configureClient() {
        // Synchronized because two threads could otherwise change and build the one static builder
        // at the same time.
        httpClientBuilder.readTimeout(TIMEOUT_IN_SECOND, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(TIMEOUT_IN_SECOND, TimeUnit.SECONDS);
        httpClientBuilder.connectTimeout(TIMEOUT_IN_SECOND, TimeUnit.SECONDS);
        httpClientBuilder.retryOnConnectionFailure(true);
        return httpClientBuilder.build();
    }

    //Private Function to get Headers required for all the HttpRequests
    private static synchronized okhttp3.Headers getHeaders(@NonNull Context mcontext) {

        // Every request carries these four headers, whatever its body type.
        headersBuilder.set("Accept", "application/json");
        headersBuilder.set("Content-Type", "application/json");
        headersBuilder.set("X-Requested-With", "XMLHttpRequest");
        headersBuilder.set("Authorization", "API_KEY_PLACEHOLDER::4.3.7");

        return headersBuilder.build();
    }

    //Private Function to get Parameters required for ParticularHttpRequests
    private static RequestBody getparam(HashMap<String, String> hashmap){
        // Fields are added in HashMap iteration order, not the order the caller put them in; a
        // null map throws here.
        final FormBody.Builder formBuilder = new FormBody.Builder();
        for(String key:hashmap.keySet()){
            formBuilder.add(key, hashmap.get(key));
        }
        RequestBody postData = formBuilder.build();
        return postData;
    }

    /**
     * Sends hashmap as form fields and returns what execute returns: the trimmed body, or an empty
     * string on any failure.
     */
    @NonNull
    public static String post(@NonNull Context mcontext,
                              @NonNull String url, HashMap<String,String> hashmap) {

        RequestBody postData = getparam(hashmap);
        Request.Builder requestBuilder = new Request.Builder()
                .headers(getHeaders(mcontext))
                .url(url)
                .post(postData);
        Request request = requestBuilder.build();
        return execute(mcontext, request);
    }

    @NonNull
    public static String get(@NonNull Context mcontext, @NonNull String url) {
        Request request = new Request.Builder()
                .headers(getHeaders(mcontext))
                .url(url)
                .get()
                .build();
        return execute(mcontext, request);
    }

    /**
     * The file path is TEMP_IMAGES_STORAGE + imageName joined with no separator, so the directory
     * string must end with one, e.g. "/cache/" + "a.png" gives "/cache/a.png"; the file goes in a
     * form part named "photo".
     */
    @NonNull
    public static String upload(@NonNull Context mcontext,
                                @NonNull String url, String TEMP_IMAGES_STORAGE, String imageName) {
        Request request = new Request.Builder()
                .headers(getHeaders(mcontext))
                .url(url)
                .post(new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("photo", imageName, RequestBody.create(MEDIA_IMAGE, new File(TEMP_IMAGES_STORAGE + imageName)))
                        .build())
                .build();
        return execute(mcontext, request);
    }

    @NonNull
    private static String execute(@NonNull Context mcontext,
                                  @NonNull Request request) {
        // Stays empty unless a 2xx response arrives, so callers cannot tell a failed call, a
        // non-2xx status and an empty body apart.
        String strResponse = "";

        try {
            // A new client is built for each request from the shared builder.
            Response response = EvrotiaHttpHandler.configureClient().newCall(request).execute();
            if (response.isSuccessful()) {
                // The body is read only on success and trimmed of surrounding whitespace.
                strResponse = response.body().string().trim();
            }
            // Closing releases the connection, including for non-2xx responses whose body was
            // never read.
            response.close();

        } catch (UnknownHostException e) {
            e.printStackTrace();
            // A failed host lookup posts message 0 to a main-thread handler whose handleMessage
            // has an empty body; the method then returns the empty string like the other failures.
            Handler mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                }
            };
            mHandler.sendEmptyMessage(0);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strResponse;
    }




    /**
     * Blocking GET without OkHttp; returns the body text, or null when anything throws, unlike the
     * empty string from execute.
     */
    public String makeServiceCall(String theUrl) {
        /**
         * First creates a UrlConnection<br>
         * if there is no error it will convert the InputStreen to a readable String
         */

        try {
            URL url = new URL(theUrl);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            // getInputStream throws IOException for error status codes (400 and up), so those end
            // in the IOException branch and return null.
            InputStream in = new BufferedInputStream(connection.getInputStream());
            return convertStreamToString(in);
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        return null;
    }

	/**
	 * Converting InputStream to String
	 *
	 *  @param is InputSteam from url-connection
	 * @return String value of InputStream
	 * **/


    private String convertStreamToString(InputStream is) {
        // The reader uses the platform default charset, since none is given.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // readLine drops "\n" or "\r\n" and a '\n' is appended to every line, so "a\r\nb"
            // becomes "a\nb\n" with a trailing newline.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error keeps the lines read so far, so partial text is returned rather than
            // nothing.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally, on success and on failure alike.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
