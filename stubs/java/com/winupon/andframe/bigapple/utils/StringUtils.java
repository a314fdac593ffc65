// Stand-in for the bigapple library's StringUtils: not the real library; only what the app calls.
package com.winupon.andframe.bigapple.utils;

import java.util.Iterator;

public class StringUtils {

    public static String join(Iterator<?> it, String separator) {
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
