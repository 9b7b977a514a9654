package com.norvabex.halluxvalgus_free;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norvabex.halluxvalgus_free.adapter.MenuListAdapter;
import com.norvabex.halluxvalgus_free.io.AppRater;

public class HomeActivity extends SherlockFragmentActivity {
	
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	
	private String[] mPlanetTitles;
	int[] icon;
	String[] title;
	String[] subtitle;
	MenuListAdapter mMenuAdapter;
	
	private boolean isDrawerLocked = false;

	//Declare all fragments objects here
	Fragment fragment_patients = new PatientListFragment();
	Fragment fragment_statistics = new StatisticsFragment();
	Fragment fragment_settings = new ShareSettingsFragment();
	Fragment fragment_backup = new BackupFragment();
	Fragment fragment_help = new HelpFragment();
	Fragment fragment_credits = new CreditsFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		AppRater.app_launched(this);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_home);
		
		mTitle = mDrawerTitle = getTitle();
		title = new String[] { 
				getString(R.string.Home),			//0
				getString(R.string.patients),		//1
				getString(R.string.backup),			//2
				getString(R.string.settings),		//3
				getString(R.string.help),			//4
				getString(R.string.credits),		//5
				};
		subtitle = new String[] { 
				getString(R.string.sub_statistics),			//0
				getString(R.string.sub_patientslist),		//1
				getString(R.string.sub_backup),				//2
				getString(R.string.sub_settings),			//3
				getString(R.string.sub_help),				//4
				getString(R.string.sub_credits),			//5
				};
		icon = new int[] { R.drawable.ic_menu_home,					//0
				R.drawable.ic_menu_cc,				//1
				R.drawable.ic_menu_save,				//2
				R.drawable.ic_menu_preferences,				//3
				R.drawable.ic_menu_help,					//4
				R.drawable.ic_menu_info_details,					//5
		};

		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		mDrawerList = (ListView) findViewById(R.id.listview_drawer);
		
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		
		// Set the drawer shadow
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		
		// Setup menu adapter
		mMenuAdapter = new MenuListAdapter(this, title, subtitle, icon);
		mDrawerList.setAdapter(mMenuAdapter);

		// Enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// A content margin equal to the drawer width means the drawer stays permanently open
		if (((ViewGroup.MarginLayoutParams)frameLayout.getLayoutParams()).leftMargin == (int) getResources().getDimension(R.dimen.drawer_size)) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, mDrawerList);
			mDrawerLayout.setScrimColor(Color.TRANSPARENT);
			isDrawerLocked =  true;
		}
		
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
            }
        };

        // Set the drawer toggle as the DrawerListener
		if ( !isDrawerLocked ) {
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		}

        // Implement item click listener
        DrawerItemClickListener drawerItemClickListener = new DrawerItemClickListener();
        
		mDrawerList.setOnItemClickListener(drawerItemClickListener);
		
		// Show the Up button in the action bar.
		if ( !isDrawerLocked )
			getActionBar().setDisplayHomeAsUpEnabled(true);
		
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
		if ( !isDrawerLocked )
			if (item.getItemId() == android.R.id.home) {
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.closeDrawer(mDrawerList);
				} else {
					mDrawerLayout.openDrawer(mDrawerList);
				}
			}
        return super.onOptionsItemSelected(item);
    }
    
    private void selectItem(int position) {
        
    	Fragment fragment;
		switch (position) {
		case 0:
			fragment = fragment_statistics;
			break;
		case 1:
			fragment = fragment_patients;
			break;
		case 2:
			fragment = fragment_backup;
			break;
		case 3:
			fragment = fragment_settings;
			break;
		case 4:
			fragment = fragment_help;
			break;
		case 5:
			fragment = fragment_credits;
			break;
		default:
			fragment = null;
		}

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		if (fragment != null)
			ft.replace(R.id.content_frame, fragment);
		// The first screen is not put on the back stack, so Back there leaves the app.
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null)
			ft.addToBackStack(null);
		ft.commit();
		
		getSherlock().getActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlock().getActionBar().setHomeButtonEnabled(true);
    	
		// Highlight the selected item
		mDrawerList.setItemChecked(position, true);
		
		// Change action bar title
		setTitle(title[position]);
		
		//Close drawer
		if ( !isDrawerLocked )
			mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu) {
	        // If the nav drawer is open, hide action items related to the content view
		 boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		 MenuItem item = menu.findItem(R.id.action_settings);
		 if ( item != null ) {
			 item.setVisible(!drawerOpen);
		 }
	 	return super.onPrepareOptionsMenu(menu);
	 }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	selectItem(position);
        }
    }

}
