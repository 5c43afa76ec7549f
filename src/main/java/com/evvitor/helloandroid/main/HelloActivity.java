/*
 * Builds a screen with three tabs (add, list and about), each backed by a fragment that is created
 * the first time its tab is chosen and afterwards only detached and reattached. onCreate calls
 * gotoMain, which builds the tabs on the support action bar and selects the list tab. The options
 * menu then switches tabs by position through the static actionBar field. Each MyTablisten owns
 * one tab's fragment and moves it in and out of the content area as the action bar reports
 * selection changes.
 */
package com.evvitor.helloandroid.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;

import com.evvitor.helloandroid.AddDev.Add;
import com.evvitor.helloandroid.List.ListSPM;
import com.syritor.R;

public class HelloActivity extends ActionBarActivity  {

    /**
     * Static so menu handling can reach the tab bar. It stays null until gotoMain runs and is
     * replaced each time gotoMain runs.
     */
    public static ActionBar actionBar;
    Button getaddbtn;

    @Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		Log.d("<<helloandroid Activity>>", " entry onConfigurationChanged ");

	}

    public void gotoMain() {

    	HelloActivity.this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.main);
        actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tab order fixes the positions used elsewhere: add is 0, list 1, about 2. The first tab
		// added becomes selected, so the add fragment is created here and then detached when
		// position 1 is selected below.
		actionBar.addTab(actionBar.newTab().setText(getString(R.string.add)).setIcon(R.drawable.adddev).setTabListener(new MyTablisten<Add>(this, "add", Add.class)));
		actionBar.addTab(actionBar.newTab().setText(getString(R.string.list)).setIcon(R.drawable.list).setTabListener(new MyTablisten<ListSPM>(this, "List", ListSPM.class)));
		actionBar.addTab(actionBar.newTab().setText(getString(R.string.about)).setIcon(R.drawable.about32x32).setTabListener(new MyTablisten<About>(this, "about", About.class)));
		actionBar.setSelectedNavigationItem(1);// set default tab To list(1)
    }


	public void inittabhost(){


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	
		gotoMain();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mymenu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.listdev:
	   	 	getString(R.string.list);
	        // These positions match the order in which gotoMain added the tabs.
	        actionBar.setSelectedNavigationItem(1);
	        return true;
	    case R.id.adddev:
	    	getString(R.string.add);
	        actionBar.setSelectedNavigationItem(0);
	        return true;
	    case R.id.aboutit:
	    	getString(R.string.about);
	        actionBar.setSelectedNavigationItem(2);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }	  
	}
	
	

	/**
	 * Holds one tab's fragment across selections, so switching tabs reuses a single instance per
	 * tag instead of creating a new one each time.
	 */
	public class MyTablisten<T> implements ActionBar.TabListener {

		private Fragment fragment;
		private final FragmentActivity active;
		private final String tag;
		private final Class<T> clz;
		private final Bundle bundle;

		public MyTablisten(FragmentActivity active, String tag, Class<T> clz) {

			this(active, tag, clz, null);

		}

		public MyTablisten(FragmentActivity active, String tag, Class<T> clz,Bundle bundle) {

			this.active = active;
			this.tag = tag;
			this.clz = clz;
			this.bundle = bundle;
			// Picks up a fragment already registered under this tag, for example after the
			// activity is recreated, and detaches it so it stays hidden until its tab is selected.
			// Keeping the reference makes onTabSelected reattach it rather than add a duplicate.
			fragment = this.active.getSupportFragmentManager()
					.findFragmentByTag(this.tag);

			if (fragment != null && !fragment.isDetached()) {

				FragmentTransaction ft = this.active
						.getSupportFragmentManager().beginTransaction();

				ft.detach(fragment);

				ft.commit();
			}

		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

			if (fragment == null) {

				// Created only on first selection, with bundle as its arguments (null from the
				// three-argument constructor), and added under the tag the constructor searches
				// for.
				fragment = Fragment.instantiate(active, clz.getName(), bundle);

				ft.add(android.R.id.content, fragment, tag);

			} else {

				ft.attach(fragment);
			}

		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment != null) {
				// Detaching keeps the fragment in the manager but drops its view.
				ft.detach(fragment);
			}

		}

	}

}
