/*
 * Collects feedback text and submits it: the button trims the input and rejects an empty result
 * with a toast. Otherwise it sends the text on a new thread, then returns to the UI thread to
 * report success or failure, closing the screen only on success.
 */
package com.lanraren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quareria.R;
import com.lanraren.util.ToastUtils;

public class FeedbackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		final EditText feedbackContent = (EditText) findViewById(R.id.feedbackContent);
		TextView feedbackSubmit = (TextView) findViewById(R.id.feedbackSubmit);
		feedbackSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = feedbackContent.getText().toString().trim();
				// Input made only of whitespace counts as empty after trim.
				if (content.length() == 0) {
					ToastUtils.displayTextShort(FeedbackActivity.this, "请输入反馈内容");
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						final boolean success = userModel.feedback(content);
						// The toast and finish touch the activity, so they are posted back to the
						// UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.displayTextShort(FeedbackActivity.this, success ? "反馈成功" : "反馈失败");
								if (success) {
									finish();
								}
							}
						});
					}
				}).start();
			}
		});
	}
}
