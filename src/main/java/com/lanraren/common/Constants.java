/*
 * Builds storage paths under a "baba" folder at the external storage root. The root is read once,
 * when the class first loads, and each other path is made by appending to BASE_PATH or
 * RESOURCE_PATH.
 */
package com.lanraren.common;

import android.os.Environment;

public class Constants {

    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/baba";

    public static final String APK_NAME = "baba-android.apk";

    public static final String UPDATE_APK_PATH = BASE_PATH + "/apk/";

    public static final String USER_HEAD_PATH = BASE_PATH + "/head/";

    public static final String LOGIN_IMAGE_PATH = BASE_PATH + "/loginimage/";

    public static final String RESOURCE_PATH = BASE_PATH + "/resource/";

    public static final String HTML_PATH = RESOURCE_PATH + "/html/";

    public static final String TEMP_PATH = BASE_PATH + "/temp/";

}
