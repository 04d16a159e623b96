/*
 * Shows the app's name, a space and the installed version name, in whatever language BaseActivity
 * set up during super.onCreate.
 */
package com.mitabex.dartbotcar2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Stays empty if the package lookup fails, so the screen then shows only the name and a
		// trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView about = (TextView) findViewById(R.id.about_text);
		about.setText(getString(R.string.app_name) + " " + version);
	}
}
