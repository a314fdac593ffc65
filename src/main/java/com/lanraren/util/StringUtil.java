package com.lanraren.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    /**
     * The pull header's "last updated" label.
     */
    public static String buildLatestRefresh(String latestRefresh) {
        return isEmpty(latestRefresh) ? "最后更新：暂无" : "最后更新：" + latestRefresh;
    }
}
