/*
 * Static strings shared across the app; the intro slide shows app_name.
 */
package com.veltaza.storysaver;

public class Constant {

    public static String app_name = "VELTAZA - Story And Post Downloader For Instagram";
    public static String app_link = "https://play.google.com/store/apps/details?id=com.veltaza.storysaver";
}
