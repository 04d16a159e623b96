package com.mitabex.dartbotcar2;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.mitabex.blerobotcar.util.ActivityManager;
import com.mitabex.blerobotcar.util.ShareParam;

import java.util.Locale;

/**
 * Base of the app's screens: registers each screen with ActivityManager while it lives and shows
 * it in the language saved as "languages" (1 simplified, 2 traditional, 3 English, 0 the phone's).
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this);
		switchLanguage(ShareParam.getIntParam(this, "languages"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
	}

	protected void switchLanguage(int language) {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		if (language == 1) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (language == 2) {
			config.locale = Locale.TRADITIONAL_CHINESE;
		} else if (language == 3) {
			config.locale = Locale.ENGLISH;
		} else {
			config.locale = Locale.getDefault();
		}
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
