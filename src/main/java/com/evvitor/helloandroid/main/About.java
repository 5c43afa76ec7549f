/*
 * Builds the About tab as one centered TextView showing the app name followed by the versionName
 * read from the package manager.
 */
package com.evvitor.helloandroid.main;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritor.R;

/**
 * The third tab: the app's name and version.
 */
public class About extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView about = new TextView(inflater.getContext());
		about.setGravity(Gravity.CENTER);
		String version;
		try {
			version = inflater.getContext().getPackageManager()
					.getPackageInfo(inflater.getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found, the version is empty, so the text is just the name
			// and a trailing space.
			version = "";
		}
		about.setText(getString(R.string.app_name) + " " + version);
		return about;
	}
}
