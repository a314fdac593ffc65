package com.lanraren.util;

/**
 * The screen metrics, set once by SplashActivity.
 */
public class LocalPxUtils {

    public static int width;

    public static int height;

    public static float density;

    public static int densityDpi;
}
