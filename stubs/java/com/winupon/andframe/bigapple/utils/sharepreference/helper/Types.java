// Stand-in for the bigapple library's preference value types: not the real library.
package com.winupon.andframe.bigapple.utils.sharepreference.helper;

public enum Types {
    BOOLEAN, STRING
}
