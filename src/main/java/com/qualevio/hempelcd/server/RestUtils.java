/*
 * Builds and caches the Retrofit clients for the server API. getAuthServices creates, on its first
 * call, one AuthServices per BuildConfig.SERVER_URLS entry, each with a client that adds no token,
 * and getAuthService picks one of them by URL. getRestServices builds a single RestServices on the
 * first server URL. Its client runs CustomInterceptor, which adds timestamp and lang parameters
 * and the logged user's Bearer token to each request. Both lazy initialisations lock on
 * AuthServices.class, so they never run at the same time.
 */
package com.qualevio.hempelcd.server;

import android.os.Build;

import com.google.android.gms.common.util.Strings;
import com.qualevio.hempelcd.BuildConfig;
import com.qualevio.hempelcd.data.Timestamp;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.LocaleManager;
import com.qualevio.hempelcd.server.services.AuthServices;
import com.qualevio.hempelcd.server.services.RestServices;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class RestUtils {

    private static RestServices restServices;
    /**
     * Keys are the exact SERVER_URLS strings; volatile lets the unlocked first check see the map
     * once it is published.
     */
    private static volatile Map<String, AuthServices> authServices;


    /**
     * Only the first caller builds the map, under the lock; later calls return the same map, which
     * is empty rather than null when SERVER_URLS is empty.
     */
    public static Map<String, AuthServices> getAuthServices() {
        if (authServices == null) {
            synchronized (AuthServices.class) {
                if (authServices == null) {
                    // Filled before it is published, so no caller sees a partly filled map.
                    Map<String, AuthServices> services = new HashMap<>();
                    for (String serverUrl : BuildConfig.SERVER_URLS) {
                        OkHttpClient httpClient = createHttpClient(false);
                        Retrofit retrofit = createRetrofit(httpClient, serverUrl);
                        services.put(serverUrl, retrofit.create(AuthServices.class));
                    }
                    authServices = services;
                }
            }
        }
        return authServices;
    }

    /**
     * Calling getAuthServices first makes sure the field read on the next line is set; a URL that
     * is not a key, or an empty map, gives null.
     */
    public static AuthServices getAuthService(String serverUrl) {
        if (getAuthServices().size() > 0) {
            return authServices.get(serverUrl);
        }
        return null;
    }

    public static RestServices getRestServices() {
        if (restServices == null) {
            synchronized (AuthServices.class) {
                if (restServices == null) {
                    OkHttpClient httpClient = createHttpClient(true);
                    // A null URL makes createRetrofit fall back to the first SERVER_URLS entry.
                    Retrofit retrofit = createRetrofit(httpClient, null);
                    restServices = retrofit.create(RestServices.class);
                }
            }
        }
        return restServices;
    }

    /**
     * A null, empty or whitespace-only URL falls back to SERVER_URLS[0], so at least one entry is
     * needed, and Retrofit rejects a base URL that does not end in '/'.
     */
    private static Retrofit createRetrofit(OkHttpClient httpClient, String url) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create());
        if (!Strings.isEmptyOrWhitespace(url)) {
            builder.baseUrl(url);
        } else {
            builder.baseUrl(BuildConfig.SERVER_URLS[0]);
        }
        return builder.build();
    }


    private static OkHttpClient createHttpClient(boolean setToken) {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // debugging tool; bodies (e.g. login credentials) are only logged in debug builds
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Added first, the logger sees each request before CustomInterceptor adds the parameters
        // and the Authorization header, so its output lacks them.
        httpBuilder.addInterceptor(interceptor);
        // token setter
        if (setToken) {
            httpBuilder.addInterceptor(new CustomInterceptor());
        }
        // timeout
        httpBuilder.readTimeout(120, TimeUnit.SECONDS);
        // Reads and writes each get 120 seconds; the connect timeout keeps OkHttp's default.
        httpBuilder.writeTimeout(120, TimeUnit.SECONDS);
        return httpBuilder.build();
    }

    private static class CustomInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            HttpUrl requestUrl = originalRequest.url();

            // access current logged user
            User user = User.getLoggedUser();
            // Requests through this client need a logged user; without one the call ends in an
            // exception and nothing is sent.
            if (user == null) {
                throw new UnsupportedOperationException();
            }
            String token = user.getAuthorizationToken();

            // build common request parts
            HttpUrl.Builder urlBuilder = requestUrl.newBuilder();
            // The stored timestamp is looked up with a key derived from the original URL, before
            // lang is added; when none is stored, no timestamp parameter is sent.
            String queryString = Timestamp.prepareQueryForTimestamp(requestUrl);
            Long timestamp = Timestamp.getTimestampFor(queryString);
            if (timestamp != null) {
                urlBuilder.addQueryParameter("timestamp", Long.toString(timestamp));
            }
            urlBuilder.addQueryParameter(Constants.LANG, RestUtils.getLang());

            HttpUrl url = urlBuilder.build();

            // build new authorized request
            Request.Builder requestBuilder = originalRequest.newBuilder()
                    .url(url)
                    .addHeader("Authorization", "Bearer " + token);
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }


    /**
     * Joins language, optional '-script' and optional '_country': a converted language 'sr',
     * script 'Latn' and country 'RS' give 'sr-Latn_RS', and with both parts empty only the
     * language is left.
     */
    private static String getLang() {
        String lang = LocaleManager.convertToSupported(Locale.getDefault().getLanguage());
        String script = null;
        // Locale.getScript exists only from API 21, so older devices put the locale variant in
        // that slot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            script = Locale.getDefault().getScript();
        } else {
            script = Locale.getDefault().getVariant();
        }
        if (!com.qualevio.hempelcd.framework.Strings.isEmpty(script)) {
            lang += "-" + script;
        }
        String country = Locale.getDefault().getCountry();
        if (!com.qualevio.hempelcd.framework.Strings.isEmpty(country)) {
            lang += "_" + country;
        }
        return lang;
    }
}
