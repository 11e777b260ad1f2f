package com.torremex.www.gw.utils;

import com.google.gson.Gson;
import com.torremex.www.gw.database.DataBaseAdapter;

/**
 * App-wide state: the session, the language, whether ordering is open, and shared helpers.
 */
public class GlobalConstants {
    public static String AccessToken;
    public static String SessionToken;
    public static String UserLanguage;
    public static int UserLanguageValue;
    public static boolean canOrder = true;
    public static String canOrderDesc;
    public static int openAppCount;
    public static DataBaseAdapter db = new DataBaseAdapter();
    public static Gson gson = new Gson();
}
