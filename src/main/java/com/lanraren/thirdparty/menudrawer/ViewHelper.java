/*
 * Gives a view's edges and layout direction in a form MenuDrawer can use on any API level. Edges
 * include the view's translation when MenuDrawer.USE_TRANSLATIONS is set, and layout direction
 * falls back to LTR below API 17.
 */
package com.lanraren.thirdparty.menudrawer;

import android.os.Build;
import android.view.View;

/**
 * 用于支持不同的版本
 *
 */
final class ViewHelper {

	private ViewHelper() {
	}

	public static int getLeft(View v) {
		// The sum is truncated, so a left of 100 with translationX -40.5 gives 59.
		return MenuDrawer.USE_TRANSLATIONS ? (int) (v.getLeft() + v.getTranslationX()) : v.getLeft();
	}

	public static int getTop(View v) {
		return MenuDrawer.USE_TRANSLATIONS ? (int) (v.getTop() + v.getTranslationY()) : v.getTop();
	}

	public static int getRight(View v) {
		return MenuDrawer.USE_TRANSLATIONS ? (int) (v.getRight() + v.getTranslationX()) : v.getRight();
	}

	public static int getBottom(View v) {
		return MenuDrawer.USE_TRANSLATIONS ? (int) (v.getBottom() + v.getTranslationY()) : v.getBottom();
	}

	public static int getLayoutDirection(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			return v.getLayoutDirection();
		else
			return View.LAYOUT_DIRECTION_LTR;
	}

}
