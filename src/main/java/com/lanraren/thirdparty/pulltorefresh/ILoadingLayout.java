/*
 * Setters that a pull-to-refresh loading header or footer exposes for its pull, release and
 * refreshing labels, text typeface and colors, background, last-updated label and loading
 * drawable.
 */
package com.lanraren.thirdparty.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setTextTypeface(Typeface tf);
	
	void setTextColor(int textColor);
	void setSubTextColor(int textColor);
	void setBackgroundColor(int color);
	void setLastUpdatedLabel(CharSequence lastUpdatedLabel);
	void setLoadingDrawable(Drawable imageDrawable);
}
