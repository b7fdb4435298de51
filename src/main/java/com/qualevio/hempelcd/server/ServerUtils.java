/*
 * Sends HTTP requests to the configured server and turns each reply into a Gson JsonObject. A
 * RequestBuilder collects the headers, query, body or form parameters, the listener and the sync
 * mode; a send call then passes the builder to sendRequest. sendRequest opens the connection, sets
 * headers, writes any body and connects, then hands the result to manageResponse. manageResponse
 * reads the body, parses it and stores the HTTP status in the object under a fixed key, which the
 * isSuccess and getCode helpers read back. The server URL and the timeouts are shared static
 * state.
 */
package com.qualevio.hempelcd.server;

import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.BuildConfig;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ServerUtils {

    private static final String TAG = "ServerUtils";
    /**
     * Starts as the first configured URL and is replaced by setServerAddress; getServerAddress
     * only falls back to it when no user is logged in.
     */
    private static String serverAddress = BuildConfig.SERVER_URLS[0];
    /**
     * Used as the starting message code and as the fallback status when none is stored; it is
     * outside 200–299, so isSuccess treats it as failure.
     */
    public static final int CONNECTION_ERROR = 0;
    /**
     * Milliseconds, so 200000 gives 200 seconds; getConnection applies it to each new connection,
     * as it does readTimeout.
     */
    private static int connectTimeout = 200000;
    private static int readTimeout = 200000;
    private static final int DEFAULT_ITEMS_PER_PAGE = 20;

    public static void setServerAddress(String serverAddress) {
        Log.d(TAG, "Setting url to " + serverAddress);
        ServerUtils.serverAddress = serverAddress;
    }

    public static String getServerAddress() {
        // A logged-in user's own server URL takes precedence over the static address.
        if (User.isLogged()) {
            String url = User.getLoggedUser().getServerUrl();
            Log.d(TAG, "Getting url from user " + url);
            return url;
        }
        Log.d(TAG, "Getting url from var " + serverAddress);
        return serverAddress;
    }

    /**
     * Send a request to the server and handle response
     *
     * @param method  Http method to be used for the request
     * @param builder RequestBuilder instance that contains the request data and headers
     * @return the result of the request when run synchronously, otherwise null
     */
    private static JsonObject sendRequest(final String method, final RequestBuilder builder) {
        // A one-element array lets the anonymous thread store a result that the enclosing method
        // can read after run returns.
        final JsonObject[] returnValue = new JsonObject[1];
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    /** Make connection to server */
                    HttpURLConnection conn = getConnection(method, builder);

                    /** Add headers to connection */
                    addHeaders(conn, builder);

                    /** Add body content to request if any */
                    if (method.equals("POST") || method.equals("PUT")) {
                        // addHeaders has already run because writing the body opens the
                        // connection, and request properties cannot be set after that.
                        setPostEntity(conn, builder);
                    } else if (method.equals("DELETE") && builder.content != null && !builder.content.trim().isEmpty()) {
                        // DELETE only carries a body when the content is non-blank; GET never
                        // carries one.
                        setPostEntity(conn, builder);
                    }

                    /** Connect to server */
                    conn.connect();

                    /** Manage response */
                    returnValue[0] = manageResponse(conn, builder);
                } catch (IOException e) {
                    // On failure returnValue stays null, so a synchronous caller gets null and
                    // manageResponse is never reached.
                    e.printStackTrace();
                }
            }
        };
        // start runs the request on a new thread and this method returns null at once; the result
        // then goes only through the listener path.
        if (builder.runAsynchronous) {
            thread.start();
        } else {
            // run, unlike start, executes on the calling thread, so the result is ready when it
            // returns.
            thread.run();
            return returnValue[0];
        }
        return null;
    }

    /**
     * Make a connection to the server
     *
     * @param method  Http method to be used for the request
     * @param builder RequestBuilder instance that contains the request data and headers
     * @return HttpUrlConnection instance
     * @throws IOException
     */
    private static HttpURLConnection getConnection(String method, RequestBuilder builder) throws IOException {
        Log.d(TAG, "Making connection to " + builder.serverUrl + builder.query + ", " + method);
        // The query is appended as is, so it must carry its own leading slash or separator; send
        // rejects a null query before this point.
        URL url = new URL(builder.serverUrl + builder.query);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setDoInput(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }

    /**
     * Manage the response of a request to the server
     *
     * @param conn    server connection instance to get all the data from (response code and string)
     * @param builder RequestBuilder instance that contains the request data and callback to notify of the result
     * @return the returned data in a JsonObject instance
     * @throws IOException
     */
    private static JsonObject manageResponse(HttpURLConnection conn, RequestBuilder builder) throws IOException {
        Log.d(TAG, "Entering manageResponse");

        /** Save the response code returned when connecting to the server */
        int code = conn.getResponseCode();
        Log.d(TAG, "Response code: " + code);

        /** Save the JSON object returned when connecting to the server */
        String message;
        // For error statuses getInputStream throws, so the body is read from the error stream
        // instead.
        if (isSuccess(code)) {
            message = Utils.convertStreamToString(conn.getInputStream());
        } else {
            message = Utils.convertStreamToString(conn.getErrorStream());
        }
        /** Token responses carry credentials and are not logged */
        Log.d(TAG, "Response body: " + (builder.params == null ? message : "<token response>"));

        /** Convert the response from JSON string into JSON object */
        JsonObject response = JsonUtils.parseJsonString(message);
        // An unparsable or empty body becomes an empty object so the status code can still be
        // attached.
        if (response == null) {
            response = new JsonObject();
        }
        // Stores the status in the body; for example, a 404 reply makes isSuccess return false and
        // getCode return 404.
        response.addProperty("my_unique_code_string", code);

        /** Notify listener of response if it exists */
        if (builder.listener != null) {
            final JsonObject finalResponse = response;
            // Asynchronous results are posted to the UI thread, and the method falls through to
            // return null.
            if (builder.runAsynchronous) {
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyListener(finalResponse, CONNECTION_ERROR, builder);
                    }
                });
            } else {
                notifyListener(response, CONNECTION_ERROR, builder);
                return response;
            }
        } else {
            // Asynchronous requests without a listener return null, so their response goes
            // nowhere.
            if (!builder.runAsynchronous) {
                return response;
            }
        }

        return null;
    }

    /**
     * Notify success or error to the listener
     *
     * @param response the object returned by the server
     * @param message  the result code
     * @param builder  RequestBuilder instance that contains the listener
     */
    private static void notifyListener(JsonObject response, int message, RequestBuilder builder) {
        Log.d(TAG, "Notifying connection listener");
        // A 2xx response maps to CONNECTION_ERROR (0); any other response maps to its stored
        // status code.
        if (response != null) {
            if (isSuccess(response)) {
                message = CONNECTION_ERROR;
            } else {
                message = getCode(response);
            }
        }
        throw new UnsupportedOperationException();
    }

    private static void setPostEntity(HttpURLConnection conn, RequestBuilder builder) {
        OutputStream os = null;
        try {
            String content;
            // params is set only by builders made without a token, and it switches the body to
            // form encoding.
            if (builder.params == null) {
                content = builder.content;
            } else {
                content = getPairValues(builder.params);
            }
            /** Form parameters contain credentials and are not logged */
            Log.d(TAG, "Setting request body: " + (builder.params == null ? content : "<form parameters>"));
            // The body is always sent as UTF-8 bytes.
            byte[] outputInBytes = content.getBytes("UTF-8");
            os = conn.getOutputStream();
            os.write(outputInBytes);
            os.close();
            Log.d(TAG, "Body written");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // The stream may already be open when writing fails, so it is closed here before the
            // error is printed.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Builds a form-encoded string, for example {grant_type=password, username=a b} gives
     * grant_type=password&username=a+b, with entries in HashMap iteration order.
     */
    private static String getPairValues(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The flag keeps the first pair from getting a leading ampersand.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    private static void addHeaders(HttpURLConnection conn, RequestBuilder builder) {
        // Headers are applied in list order, and setRequestProperty replaces an earlier value with
        // the same name, so the last Content-Type in the list is the one sent.
        for (Pair<String, String> header : builder.headers) {
            Log.d(TAG, "Adding header: " + header.first + ": "
                    + ("Authorization".equals(header.first) ? "***" : header.second));
            conn.setRequestProperty(header.first, header.second);
        }
    }

    public static boolean isSuccess(JsonObject response) {
        if (response == null) {
            return false;
        }
        // A missing status reads as 0 and fails; for example, 201 passes and 300 fails.
        int code = JsonUtils.optInt(response, "my_unique_code_string", CONNECTION_ERROR);
        return 200 <= code && code < 300;
    }

    public static int getCode(JsonObject response) {
        return response != null ? JsonUtils.optInt(response, "my_unique_code_string") : CONNECTION_ERROR;
    }

    public static boolean isSuccess(int code) {
        return 200 <= code && code < 300;
    }

    /**
     * Holds the state of one request; the setters return this so calls chain, and the send methods
     * run the request with the current fields.
     */
    public static class RequestBuilder {

        private static final String GRANT_USERNAME = "YOUR_GRANT_USERNAME";
        private static final String GRANT_PASSWORD = "YOUR_GRANT_PASSWORD";

        private List<Pair<String, String>> headers = new ArrayList<>();
        /**
         * Requests are asynchronous unless isAsynchronous(false) or a null listener turns this
         * off.
         */
        public boolean runAsynchronous = true;
        private String query;
        private String content;
        private OnDataDownloadedListener listener;
        private String serverUrl;
        /**
         * Non-null only in builders made without a token; it then replaces content as the body and
         * keeps the body and response out of the log.
         */
        public Map<String, String> params;

        public RequestBuilder(boolean useToken, String token, String serverUrl) {
            headers.add(new Pair<>("Accept", "application/json"));
            headers.add(new Pair<>("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24"));
            headers.add(new Pair<>("Connection", "close"));
            headers.add(new Pair<>("Content-Type", "application/json"));

            if (useToken) {
                // With no explicit token and no stored user token, getToken is called for the
                // logged user before the header is built.
                if (token == null && User.getLoggedUser() != null && User.getLoggedUser().getAuthorizationToken() == null) {
                    ServerQueries.getInstance().getToken(User.getLoggedUser());
                }
                // An explicit token wins; otherwise the logged user's stored token is used.
                headers.add(new Pair<>("Authorization", "Bearer " + (token != null ? token
                        : User.getLoggedUser() != null ? User.getLoggedUser().getAuthorizationToken() : null)));
                headers.add(new Pair<>("X-Requested-With", "OAuth"));
                if (User.getLoggedUser() != null) {
                    headers.add(new Pair<>("UserId", User.getLoggedUser().getUserToken()));
                }
            } else {
                // Added after the JSON Content-Type, so it is the value sent for this form
                // request.
                headers.add(new Pair<>("Content-Type", "application/xml"));
                params = new HashMap<>();
                // Password-grant form fields, later encoded by getPairValues.
                params.put("grant_type", "password");
                params.put("username", GRANT_USERNAME);
                params.put("password", GRANT_PASSWORD);
            }

            this.serverUrl = serverUrl;
        }

        public RequestBuilder addHeader(String name, String value) {
            headers.add(new Pair<>(name, value));
            return this;
        }

        /**
         * Setting false makes the send methods block and return the parsed response.
         */
        public RequestBuilder isAsynchronous(boolean isAsyncronous) {
            this.runAsynchronous = isAsyncronous;
            return this;
        }

        public RequestBuilder addOnDataDownloadedListener(OnDataDownloadedListener listener) {
            this.listener = listener;
            if (listener == null) {
                // Without a listener an asynchronous result could not be delivered, so the request
                // becomes synchronous and returns its response.
                runAsynchronous = false;
            }
            return this;
        }

        public RequestBuilder setQuery(String query) {
            this.query = query;
            return this;
        }

        public JsonObject sendGet() {
            return send("GET");
        }

        public JsonObject sendPost(String content) {
            this.content = content;
            return send("POST");
        }

        public JsonObject sendPut(String content) {
            this.content = content;
            return send("PUT");
        }

        public JsonObject sendDelete(String content) {
            // Blank content is skipped, and non-blank content is trimmed before it is stored.
            if (content != null && !content.trim().isEmpty()) {
                this.content = content.trim();
            }
            return send("DELETE");
        }

        private JsonObject send(String method) {
            // Every request needs a query, because the URL is serverUrl plus query.
            if (query == null) {
                throw new RuntimeException("You must set query to send request!");
            }
            return ServerUtils.sendRequest(method, this);
        }

        public void setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
        }
    }
}
