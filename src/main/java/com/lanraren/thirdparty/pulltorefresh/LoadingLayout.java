/*
 * Header view for pull-to-refresh that shows one of three labels, for the pull, release and
 * refreshing states, with an image in the first two and a spinner while refreshing. The state
 * constants double as indexes into labels, so setState and the label setters share one array.
 * Changing a label re-applies the current state, so visible text updates at once.
 */
package com.lanraren.thirdparty.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quareria.R;

/**
 * 下拉刷新的头部
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	/**
	 * These must stay 0, 1 and 2 in the order labels is filled, since setState indexes the array
	 * with them.
	 */
	static final int PULL = 0;
	static final int RELEASE = 1;
	static final int REFRESHING = 2;

	private final ImageView image;
	private final ProgressBar progress;
	private final TextView text;
	private final TextView subText;
	private final CharSequence[] labels;
	private int state;

	public LoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		image = (ImageView) findViewById(R.id.pull_to_refresh_image);
		progress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) findViewById(R.id.pull_to_refresh_text);
		subText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		labels = new CharSequence[] { context.getString(R.string.pull_to_refresh_pull_label),
				context.getString(R.string.pull_to_refresh_release_label),
				context.getString(R.string.pull_to_refresh_refreshing_label) };
		setState(PULL);
	}

	void setState(int state) {
		this.state = state;
		text.setText(labels[state]);
		// The image turns INVISIBLE, keeping its space during refresh, while the spinner is GONE
		// in the other two states.
		image.setVisibility(state == REFRESHING ? INVISIBLE : VISIBLE);
		progress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
	}

	/**
	 * Re-applies the current state so a change to its own label shows at once; setting the release
	 * label while in PULL only stores it.
	 */
	private void setLabel(int index, CharSequence label) {
		labels[index] = label;
		setState(state);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		setLabel(PULL, pullLabel);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		setLabel(REFRESHING, refreshingLabel);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		setLabel(RELEASE, releaseLabel);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		text.setTypeface(tf);
		subText.setTypeface(tf);
	}

	@Override
	public void setTextColor(int textColor) {
		// Only the main text; the sub-text has its own colour setter.
		text.setTextColor(textColor);
	}

	@Override
	public void setSubTextColor(int textColor) {
		subText.setTextColor(textColor);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
		subText.setText(lastUpdatedLabel);
		// An empty or null label hides the sub-text entirely.
		subText.setVisibility(TextUtils.isEmpty(lastUpdatedLabel) ? GONE : VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		image.setImageDrawable(imageDrawable);
	}
}
