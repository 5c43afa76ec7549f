/*
 * Hosts a detail screen as three action-bar tabs: the first for live status and cost, the second
 * for rules, the third for settings. Each tab has its own MyTablisten, which creates its fragment
 * on the tab's first selection, attaches it again on later selections and detaches it when another
 * tab is chosen. The action bar is kept in a static field so DetailMain can hide it while a
 * connection is being made and show it again afterward. Every options item, including the up
 * arrow, closes the activity.
 */
package com.evvitor.helloandroid.detail;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.support.v7.app.ActionBar.TabListener;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.syritor.R;

public class Detail extends ActionBarActivity{
	/**
	 * Holds the bar from the most recent onCreate, so it is set before the fragment views read it;
	 * DetailMain hides it in onCreateView and shows it in onAfterRunit.
	 */
	public static ActionBar actionBar;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    /* 這邊是當橫式顯示時，就會跑到這裡 */
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		actionBar = getSupportActionBar();
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setTitle(Detail.this.getString(R.string.back));
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        ColorDrawable bg = new ColorDrawable(Color.parseColor("#ffFEBB31")); 
		actionBar.setBackgroundDrawable(bg);
		
		// The first tab added becomes the selected one, so its listener runs at once and the
		// DetailMain fragment is created here; each tag doubles as the fragment manager tag and
		// must differ per tab.
		actionBar.addTab(actionBar.newTab().setText("  "+Detail.this.getString(R.string.detail)).setTabListener(new MyTablisten(Detail.this,"DetailMain",DetailMain.class)));
		actionBar.addTab(actionBar.newTab().setText("    "+Detail.this.getString(R.string.rule)).setTabListener(new MyTablisten(Detail.this,"Detailrule",DetailRule.class)));
		actionBar.addTab(actionBar.newTab().setText("  "+Detail.this.getString(R.string.setting)).setTabListener(new MyTablisten(Detail.this,"DetailSetting",DetailSetting.class)));
	}
	
	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event)    
	{
	     // Both branches return false, so no key, back included, is consumed here and each keeps
	     // its default handling.
	     if(keyCode == KeyEvent.KEYCODE_BACK)
			{    
				return false;   
			}  	 	
			return false;
	}
	
	/**
	 * T is the fragment class to build, and it is instantiated by name, so it needs a public
	 * no-argument constructor.
	 */
	public class MyTablisten<T> implements TabListener{
		private final Activity active;
		private final String tag;
		private final Class<T> clz;
		private final Bundle bundle;
		/**
		 * Null until the first selection unless a fragment with this tag survived recreation;
		 * after that the same instance is only attached and detached.
		 */
		private Fragment fragment;
	
		public MyTablisten(Activity active, String tag, Class<T> clz){
			this(active, tag, clz,null);
		}
		
		public MyTablisten(Activity active, String tag, Class<T> clz,Bundle bundle){
			this.active=active;
			this.tag=tag;
			this.clz=clz;
			this.bundle=bundle;
			// A fragment restored after recreation is reused; one still attached is detached at once,
			// before the activity starts, so it neither builds its view nor shows under another tab,
			// and selection reattaches it.
			fragment=getSupportFragmentManager().findFragmentByTag(tag);
			if(fragment!=null && !fragment.isDetached()){
				getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
			}
		}
	
		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
			
			// Reselecting the current tab changes nothing but this toast.
			Toast.makeText(active, "Reselected!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft) {

			if(fragment==null){
				//初次點選
				fragment = Fragment.instantiate(active, clz.getName(),bundle);
				// Added to the activity's root content container, under the tag that the
				// constructor looks up after recreation.
				ft.add(android.R.id.content,fragment,tag);
			}else{
				//已經呼叫過一次
				ft.attach(fragment);
			}
		}

		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {

			//非選定狀態，將Fragment從view中detach
			if(fragment != null){
				ft.detach(fragment);
			}
		}
	}
	
	/**
	 * Any item ends the activity, because there is no check of the item id.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
	    return true;
	}
}
