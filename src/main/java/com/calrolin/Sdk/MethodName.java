/*
 * Method names on the Unity GameObject SdkBridge that SendMessage targets; the fields are
 * non-final statics, so reassigning one redirects every later callback.
 */
package com.calrolin.Sdk;

public class MethodName {
    public static String onInitCallBack = "OnInitCallBack";
    public static String onLoginCallBack = "OnLoginCallBack";
    public static String onLogoutCallBack = "OnLogoutCallBack";
    public static String onExitCallBack = "OnExitCallBack";
    public static String commonCallBack = "CommonCallBack";
    public static String fbLoginCallBack = "FbLoginCallBack";
    public static String fbGameRequestCallBack = "FbGameRequestCallBack";
}
