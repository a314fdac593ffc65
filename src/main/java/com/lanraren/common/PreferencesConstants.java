/*
 * String constants: a preferences file name and six keys. Each key's value is its constant name in
 * lower case.
 */
package com.lanraren.common;

public class PreferencesConstants {

    public static final String PREFERENCES_NAME = "BabaPrefsFile";

    public static final String FIRST_OPEN_KEY = "first_open_key";

    public static final String INDEX_INFO_KEY = "index_info_key";

    public static final String USER_INFO_KEY = "user_info_key";

    public static final String PUSH_INFO_KEY = "push_info_key";

    public static final String SETTING_INFO_KEY = "setting_info_key";

    public static final String CONTENT_INFO_KEY = "content_info_key";

}
