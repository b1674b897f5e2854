/*
 * Holds compile-time switches and identifiers for two store billing integrations and an analytics
 * service. The private constructor leaves the class usable only through its constants. In the
 * shown code only FiveRocks_AppKey is read, by MainActivity as the key passed to Tapjoy.connect,
 * and both store flags are false.
 */
package com.ixberel.ilovepasta4gsp;

/**
 * 앱 설정 값 모음
 */
final class AppSettings {
    //--------------------------------------------------//
    // 네이버 앱스토어 설정
    //--------------------------------------------------//
    public static final boolean NaverAppstore_Enabled = false;
    public static final String NaverAppstore_AppCode = "YOUR_NAVER_APP_CODE";
    public static final String NaverAppstore_IapKey = "YOUR_NAVER_IAP_KEY";
    public static final String NaverAppstore_PublicKey = "";

    //--------------------------------------------------//
    // SKT 앱스토어 설정
    //--------------------------------------------------//
    public static final boolean SKTstore_Enabled = false;
    public static final String SKTstore_AppId = "YOUR_SKTSTORE_APP_ID";
    public static final String SKTstore_PluginMode = "release";

    //--------------------------------------------------//
    // 5Rocks 애널리틱스 설정
    //--------------------------------------------------//
    public static final boolean FiveRocks_Enabled = true;
    public static final String FiveRocks_AppId = "YOUR_FIVEROCKS_APP_ID";
    public static final String FiveRocks_AppKey = "YOUR_FIVEROCKS_APP_KEY";
    public static final boolean FiveRocks_Debug = false;

    private AppSettings() { }
}
