/*
 * Menu side; END is the only value, resolved by layout direction.
 */
package com.lanraren.thirdparty.menudrawer;

public enum Position {
	END
}
