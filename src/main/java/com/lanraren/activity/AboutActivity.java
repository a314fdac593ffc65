/*
 * Shows the about screen: the version text from Config, a long-press on the logo that toasts the
 * partner number, and two rows that open a dialer or a mail app. Both rows take their target from
 * a TextView's text, keeping only what follows the last full-width colon, so the layout text
 * decides the number and the address.
 */
package com.lanraren.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quareria.R;
import com.lanraren.common.Config;
import com.lanraren.util.ToastUtils;

import java.util.List;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		final ImageView logoImage = (ImageView) findViewById(R.id.aboutLogoImage);
		logoImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true marks the long press as consumed, so no click is also delivered
				// to the logo.
				ToastUtils.displayTextLong(AboutActivity.this, "渠道号:" + Config.getPartnerNo(AboutActivity.this));
				return true;
			}

		});

		TextView version = (TextView) findViewById(R.id.settingAboutVersion);
		version.setText(Config.getVersioNo(this));

		RelativeLayout tel = (RelativeLayout) findViewById(R.id.aboutTelLayout);
		tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView settingAboutTelTxt = (TextView) findViewById(R.id.settingAboutTelTxt);
				String telTxt = settingAboutTelTxt.getText().toString();
				// Keeps only the part after the last full-width colon; with no colon, lastIndexOf
				// gives -1 and substring(0) keeps the whole text. Example: "X：12345" becomes
				// "tel:12345".
				telTxt = Uri.parse("tel:" + telTxt.substring(telTxt.lastIndexOf("：") + 1)).toString();

				// ACTION_DIAL only fills in the dialer, so no call is placed until the user
				// confirms it there.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telTxt));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		RelativeLayout email = (RelativeLayout) findViewById(R.id.aboutEmailLayout);
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView settingAboutEmailTxt = (TextView) findViewById(R.id.settingAboutEmailTxt);
				String mailtoTxt = settingAboutEmailTxt.getText().toString();
				mailtoTxt = mailtoTxt.substring(mailtoTxt.lastIndexOf("：") + 1);
				Intent intent = new Intent(Intent.ACTION_SENDTO);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("mailto:" + Uri.encode(mailtoTxt)));
				// If no installed app answers the mailto SENDTO intent, the code falls back to a
				// plain-text ACTION_SEND that carries the address in EXTRA_EMAIL and is shown
				// through a chooser.
				List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
				if (!activities.isEmpty()) {
					startActivity(intent);
				} else {
					Intent data = new Intent(Intent.ACTION_SEND);
					data.setType("text/plain");
					data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					data.putExtra(Intent.EXTRA_EMAIL, new String[] { mailtoTxt });
					startActivity(Intent.createChooser(data, "请选择邮件发送程序"));
				}
			}
		});
	}
}
