package com.lanraren.thirdparty.menudrawer;

public enum Position {
	START, END
}
