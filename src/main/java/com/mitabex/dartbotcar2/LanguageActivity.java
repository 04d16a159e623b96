/*
 * Lets the user pick one of three interface languages and relaunches the app when the choice
 * changes. On start it reads the saved "languages" integer and shows the check mark beside the
 * matching option, treating 0 the same as 3. Picking a different option saves the new code, moves
 * the mark, calls switchLanguage and ActivityManager.finishAll, then relaunches through a delayed
 * handler message. Picking the option already in effect does nothing.
 */
package com.mitabex.dartbotcar2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitabex.blerobotcar.util.ActivityManager;
import com.mitabex.blerobotcar.util.ShareParam;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout simple_ll;
	LinearLayout traditional_ll;
	LinearLayout english_ll;
	ImageView simple_iv;
	ImageView traditional_iv;
	ImageView english_iv;
	/**
	 * Code read in onCreate: 1, 2 and 3 each select one option, and 0 is shown as 3. Any other
	 * value leaves the three marks as the layout set them.
	 */
	private int language = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);

		simple_ll = (LinearLayout) findViewById(R.id.simple_ll);
		traditional_ll = (LinearLayout) findViewById(R.id.traditional_ll);
		english_ll = (LinearLayout) findViewById(R.id.english_ll);

		simple_ll.setOnClickListener(this);
		traditional_ll.setOnClickListener(this);
		english_ll.setOnClickListener(this);

		simple_iv = (ImageView) findViewById(R.id.simple_iv);
		traditional_iv = (ImageView) findViewById(R.id.traditional_iv);
		english_iv = (ImageView) findViewById(R.id.english_iv);

		language = ShareParam.getIntParam(this, "languages");

		if (language == 0x1) { //简体
			simple_iv.setVisibility(View.VISIBLE);
			traditional_iv.setVisibility(View.INVISIBLE);
			english_iv.setVisibility(View.INVISIBLE);
		} else if (language == 0x2) {//繁体
			simple_iv.setVisibility(View.INVISIBLE);
			traditional_iv.setVisibility(View.VISIBLE);
			english_iv.setVisibility(View.INVISIBLE);
		} else if (language == 0x3 || language == 0x0) {
			simple_iv.setVisibility(View.INVISIBLE);
			traditional_iv.setVisibility(View.INVISIBLE);
			english_iv.setVisibility(View.VISIBLE);
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.simple_ll:
				// The comparison uses the code loaded at start, so choosing the language already
				// in effect skips both the save and the relaunch.
				if (language != 1) {
					ShareParam.putIntParam(this, "languages", 1);
					simple_iv.setVisibility(View.VISIBLE);
					traditional_iv.setVisibility(View.INVISIBLE);
					english_iv.setVisibility(View.INVISIBLE);
					switchLanguage(1);
					ActivityManager.finishAll();
					restartApp();
				}
				break;
			case R.id.traditional_ll:
				if (language != 2) {
					simple_iv.setVisibility(View.INVISIBLE);
					traditional_iv.setVisibility(View.VISIBLE);
					english_iv.setVisibility(View.INVISIBLE);
					ShareParam.putIntParam(this, "languages", 2);
					switchLanguage(2);
					ActivityManager.finishAll();
					restartApp();
				}
				break;
			case R.id.english_ll:
				if (language != 3) {
					simple_iv.setVisibility(View.INVISIBLE);
					traditional_iv.setVisibility(View.INVISIBLE);
					english_iv.setVisibility(View.VISIBLE);
					ShareParam.putIntParam(this, "languages", 3);
					switchLanguage(3);
					ActivityManager.finishAll();
					restartApp();
				}
				break;
		}
	}

	/**
	 * Only message 1 is handled; it relaunches the app a short time after the click.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Asks the package manager for the launch intent of the named package.
					// CLEAR_TOP removes any activities above an existing instance of that
					// activity.
					Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage("com.nst.blecarnewding2");
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
			}
		}
	};

	public void restartApp() {
		// Posts message 1 with a 50 ms delay, so the relaunch runs only after the current click
		// handling has returned.
		handler.sendEmptyMessageDelayed(1, 50);
	}
}
