package com.qualevio.hempelcd;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.qualevio.MyQualevio";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "qualevioProd";
    public static final int VERSION_CODE = 26;
    public static final String VERSION_NAME = "1.5.1";
    public static final boolean enableFlurry = false;
    public static final String flurryKey = "YOUR_FLURRY_API_KEY";
    public static final boolean setTestCredentials = false;
    public static final String testLogin = "";
    public static final String testPass = "";
    // The system property hempelcd.server (e.g. "http://127.0.0.1:8080/") puts one server in place of the two.
    public static final String[] SERVER_URLS = System.getProperty("hempelcd.server") != null
            ? new String[]{System.getProperty("hempelcd.server")}
            : new String[]{"https://app-mobile-prod-neu.example/", "https://app-mobile-prod-eas.example/"};
}
