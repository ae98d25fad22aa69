/*
 * Hosts the app's four main tabs (profiles, expenses, reports, reminders) as an action bar tab
 * strip kept in step with a swipeable view pager. Each tab has its own back stack of fragments in
 * the shared Utils.stack map, keyed by the tab's text. Tab selection and page changes both reload
 * the profile list and force position 0 when it is empty, so the other tabs open only once a
 * profile exists. Back and the home arrow pop the current tab's stack into that tab's container,
 * or ask to close the app when one fragment or none is left. An overflow popup opens the convert,
 * help and about screens, and a successful convert result refreshes the current tab's top
 * fragment.
 */
package com.prirovo.android.cartask;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.prirovo.android.cartask.adapters.ViewPagerAdapter;
import com.prirovo.android.cartask.customcomponent.MainNavigationViewPager;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.fragments.settings.AboutActivity;
import com.prirovo.android.cartask.fragments.settings.Convert;
import com.prirovo.android.cartask.fragments.settings.Reminders;
import com.prirovo.android.cartask.help.ProfileHelpOptionMenuActivity;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.interfaces.TabManipulatable;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.Profile;
import com.prirovo.android.cartask.tabs.CarExpenses_tab2;
import com.prirovo.android.cartask.tabs.CarProfile_tab1;
import com.prirovo.android.cartask.tabs.Reminders_tab4;
import com.prirovo.android.cartask.tabs.Reports_tab3;
import com.prirovo.android.cartask.utils.ActiveReminder;
import com.prirovo.android.cartask.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Through TabManipulatable it shows all four tabs or only the profiles tab, and through
 * ActiveReminder it offers a jump to the reminders tab.
 */
public class CarsTaskActivity extends ActionBarActivity implements ActiveReminder, ViewPager.OnPageChangeListener,TabManipulatable {

	/**
	 * Created once in createMenuItems at the end of onCreate; the overflow item handler and
	 * onDestroy both dereference it.
	 */
	private PopupWindow popupWindow;

	/* Fragments */
	private  HashMap<String, Integer>baseFragments;
	
	/* Request codes */
	private final int EXPENSE_REQUEST_CODE = 2;
	/**
	 * Shared by the help and about launches; onActivityResult acts only on CONVERT_REQUEST_CODE,
	 * so results for this code are ignored.
	 */
	private final int INQUIRY_REQUEST_CODE = 1;
	
	private final int CONVERT_REQUEST_CODE = 3;
	private final int HELP_REQUEST_CODE = 2;
	
	/**
	 * Scratch reference reused while building the four tabs; the lasting references are kept in
	 * tabsArray.
	 */
	private ActionBar.Tab tab;
	public ActionBar mActionBar;

	/* View Pager with fragments */
	private MainNavigationViewPager mPager;

	/**
	 * Index order matches the pager pages, and the array is kept so tabs can be re-added after
	 * removeAllTabs in onAddFirstProfile and onDeleteLastProfile.
	 */
	public ActionBar.Tab[] tabsArray = new ActionBar.Tab[4];
	
	/**
	 * Decides whether the overflow item shows or dismisses the popup; each popup button sets it
	 * back to false as it dismisses the popup.
	 */
	private boolean isPopUpDialogShowed = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.abc_main_tabs);

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);

		// Initilization View Pager Manager
		mPager = (MainNavigationViewPager) findViewById(R.id.abc_main_pager);
		
		// Joining fragments with ViewPagerAdapter
		FragmentManager fm = getSupportFragmentManager();
		// The activity's onPageSelected moves the action bar tab to follow swipes.
		mPager.setOnPageChangeListener(this);
		// With four pages a limit of 3 keeps every tab fragment alive, so switching tabs does not
		// recreate them.
		mPager.setOffscreenPageLimit(3);

		// Page order must match the tab order in tabsArray, because a tab's position is used
		// directly as the pager item.
		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(this,CarProfile_tab1.class.getName()));
		fragments.add(Fragment.instantiate(this,CarExpenses_tab2.class.getName()));
		fragments.add(Fragment.instantiate(this,Reports_tab3.class.getName()));
		fragments.add(Fragment.instantiate(this,Reminders_tab4.class.getName()));

		// Maps each tab's text to the container id that removeFragmentFromTab replaces into; keys
		// must equal the text the tabs show, since lookups use getText().
		baseFragments = new HashMap<String, Integer>();
		baseFragments.put(getString(R.string.main_tab_profiles), R.id.car_fragment);
		baseFragments.put(getString(R.string.main_tab_expenses), R.id.expenses_fragment);
		baseFragments.put(getString(R.string.main_tab_reports), R.id.inquiry_fragment);
		baseFragments.put(getString(R.string.main_tab_reminders), R.id.reminders_fragment);

		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(fm, fragments);
		mPager.setAdapter(viewPagerAdapter);
		

		/* Initialize maps of stack for every (fragments) tab */
		Utils.stack = new HashMap<String, Stack<Fragment>>();
		
		// Every tab needs an entry here, because the tab listener, the home handler and
		// removeFragmentFromTab all look up the stack by the selected tab's text.
		Utils.stack.put(getString(R.string.main_tab_profiles), new Stack<Fragment>());
		Utils.stack.put(getString(R.string.main_tab_expenses), new Stack<Fragment>());
		Utils.stack.put(getString(R.string.main_tab_reports), new Stack<Fragment>());
		Utils.stack.put(getString(R.string.main_tab_reminders), new Stack<Fragment>());

		ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			boolean isThereCars;

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				int pos = tab.getPosition();
				
				// The profile list is read again on each selection, so the check reflects profiles
				// added or deleted since the last switch.
				ProfilesAdapter profilesAdapter = new ProfilesAdapter(CarsTaskActivity.this);
				ArrayList<Profile> profileArrayList = profilesAdapter.getProfiles();
				
				
				if (profileArrayList != null && profileArrayList.size() > 0) {
					isThereCars = true;
					
					if(mPager != null){
						mPager.setCurrentItem(pos);
					}
					
				} else {
					isThereCars = false;
					// With no profiles the selection is pushed back to the profiles tab, which
					// fires this listener again for tab 0; the pager is not moved here.
					mActionBar.setSelectedNavigationItem(0);
				}

				Stack<Fragment> inStack = Utils.stack.get(tab.getText().toString());
				
				if (!inStack.isEmpty() && isThereCars) {
				
					// The top of the stack is the fragment showing in this tab; it is refreshed
					// through onUpdate, but only when profiles exist.
					BaseFragment f = (BaseFragment) inStack.get(inStack.size() - 1);			
					f.onUpdate();
				}

				// The up arrow shows only when a fragment lies below the top one: a stack of 2
				// shows it, a stack of 1 or 0 hides it.
				if (inStack.size() <= 1) {
					mActionBar.setDisplayHomeAsUpEnabled(false);
				} else {
					mActionBar.setDisplayHomeAsUpEnabled(true);
				}

			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};

		tab = mActionBar.newTab().setText(getString(R.string.main_tab_profiles)).setTabListener(tabListener);
		tabsArray[0] = tab;

		tab = mActionBar.newTab().setText(getString(R.string.main_tab_expenses)).setTabListener(tabListener);
		tabsArray[1] = tab;

		tab = mActionBar.newTab().setText(getString(R.string.main_tab_reports)).setTabListener(tabListener);
		tabsArray[2] = tab;

		tab = mActionBar.newTab().setText(getString(R.string.main_tab_reminders)).setTabListener(tabListener);
		tabsArray[3] = tab;

		for (int i = 0; i < tabsArray.length; i++) {
			mActionBar.addTab(tabsArray[i]);
		}

		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		/* Check reminders with alerts */
		List<Expense> expensesArray_activeReminder = Utils.checkActiveReminders(this);
		// Any entry in the returned list brings up the dialog offering the reminders tab, once per
		// onCreate.
		if (expensesArray_activeReminder.size() > 0) {
			changeTab();
		}
		
		createMenuItems();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/* Forces the overflow menu by clearing the permanent menu key flag via reflection */
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/* Action Bar Menu Setup */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		getMenuInflater().inflate(R.menu.menu, menu); 
		
		menu.findItem(R.id.menu_moreoverflow);

		return true;

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		// Up acts as back only when the tab holds more than one fragment, so it never reaches the
		// exit prompt that onBackPressed shows for a single fragment.
		case android.R.id.home: {
			Utils.hideKeyboard(this);
			String currentTab = mActionBar.getSelectedTab().getText().toString();
			if (Utils.stack.get(currentTab).size() > 1) {
				this.onBackPressed();
			}
			return true;
		}

		case R.id.menu_moreoverflow: {
			View view = findViewById(R.id.menu_moreoverflow);
			Rect location = CarsTaskActivity.locateView(view);
			
		
			
			
			if(!isPopUpDialogShowed){
				isPopUpDialogShowed = true;
			// Anchors the popup just below the overflow item: its left edge at the item's left and
			// its top at the item's bottom on screen.
			popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location.left, location.bottom);
			
			}else{
				isPopUpDialogShowed = false;				
				popupWindow.dismiss();
			}
			
			
			
			return true;
		}

		default:
			break;
		}

		return false;
	}
	
	
	/**
	 * Gives the view's bounds in screen coordinates; a 48x48 view at screen (600, 50) yields left
	 * 600, top 50, right 648, bottom 98. It returns null for a null view or when
	 * getLocationOnScreen throws a NullPointerException.
	 */
	public static Rect locateView(View v)
    {
        int[] loc_int = new int[2];
        Rect location = null;
        if (v == null
        ) return location;
        try
        {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe)
        {
            return location;
        }
        location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }
	
	
	/**
	 * Builds the popup once from overflow_menu and wires its three buttons; each resets the toggle
	 * and dismisses the popup before starting its screen, so the next overflow tap shows it again.
	 */
	private void createMenuItems() {
		
		
		  LayoutInflater layoutInflater 
          = (LayoutInflater)getBaseContext()
           .getSystemService(LAYOUT_INFLATER_SERVICE);  
		View popupView = layoutInflater.inflate(R.layout.overflow_menu, null);    
		popupWindow = new PopupWindow(
		  popupView, 
		  LayoutParams.WRAP_CONTENT, 
		               LayoutParams.WRAP_CONTENT);  
		
	
		  Button convert = (Button)popupView.findViewById(R.id.menu_convert);
		  Button help = (Button)popupView.findViewById(R.id.menu_help);
		  Button about = (Button)popupView.findViewById(R.id.menu_about);

		  convert.setOnClickListener(new OnClickListener() {
		  @Override
		   public void onClick(View v) {
			   isPopUpDialogShowed = false;
			   popupWindow.dismiss();
			   
			   Intent intentSettings = new Intent(CarsTaskActivity.this, Convert.class);
			   
			   // This launch alone uses CONVERT_REQUEST_CODE, the only code onActivityResult
			   // reacts to.
			   startActivityForResult(intentSettings, CONVERT_REQUEST_CODE);
		   }});
		  
		  
		  help.setOnClickListener(new OnClickListener() {

		   public void onClick(View v) {
			   isPopUpDialogShowed = false;
			   popupWindow.dismiss();
			   
			   Intent intentHelp = new Intent(CarsTaskActivity.this, ProfileHelpOptionMenuActivity.class);
			   
			   startActivityForResult(intentHelp, INQUIRY_REQUEST_CODE);
		   }});
		  about.setOnClickListener(new OnClickListener() {

			   public void onClick(View v) {
				   isPopUpDialogShowed = false;
				   popupWindow.dismiss();
				   
				   Intent intent = new Intent(CarsTaskActivity.this, AboutActivity.class);
				   
				   startActivityForResult(intent, INQUIRY_REQUEST_CODE);
			   }});
	}
	
	
	@Override
	protected void onDestroy() {
		// Dismisses the popup so it is not left attached to the window of an activity being
		// destroyed.
		popupWindow.dismiss();
		super.onDestroy();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful convert result refreshes; the top fragment of the selected tab's stack
		// gets onUpdate, and an empty stack is skipped.
		if (requestCode == CONVERT_REQUEST_CODE && resultCode == RESULT_OK) {
			String currentTab = mActionBar.getSelectedTab().getText().toString();
			if (!Utils.stack.get(currentTab).empty()) {
				BaseFragment f = (BaseFragment) Utils.stack.get(currentTab).lastElement();
				f.onUpdate();
			}
		}
	}

	private void createAlertDialog() {

		// create an alert builder
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(R.string.no_profiles_expenses_title);
		alertDialog.setMessage(R.string.no_car_profiles_expenses_message);
		alertDialog.setPositiveButton(R.string.Ok, null);
		
		// Show the AlertDialog
		alertDialog.show();

	}

	@Override
	public void onBackPressed() {
		// Back never reaches the default handling; it always goes through the current tab's stack.
		String currentTab = mActionBar.getSelectedTab().getText().toString();
		removeFragmentFromTab(currentTab); 
	}

	/**
	 * With one fragment or none left it asks before finishing the activity; otherwise it shows the
	 * fragment just below the top, so a stack of size 3 shows element 1 and then drops element 2.
	 */
	public void removeFragmentFromTab(String currentTab) {
		
		if (Utils.stack.get(currentTab).size() <= 1) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.closing))
					.setMessage(getString(R.string.exit_confirm))
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							finish();
						}

					}).setNegativeButton(R.string.no, null).show();
		} else {
			BaseFragment fragment = (BaseFragment) Utils.stack.get(currentTab).elementAt(Utils.stack.get(currentTab).size() - 2);
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();

			// The container id comes from baseFragments, so currentTab must be one of the four tab
			// texts.
			transaction.replace(baseFragments.get(currentTab), fragment);
			transaction.commit();
			// The stack is trimmed after the commit, and the fragment just shown stays on it as
			// the new top.
			Utils.stack.get(currentTab).remove(Utils.stack.get(currentTab).size() - 1);

			// Hides the up arrow once the pop leaves a single fragment, matching the rule used in
			// the tab listener.
			if (Utils.stack.get(currentTab).size() <= 1) {
				mActionBar.setDisplayHomeAsUpEnabled(false);
			}
		}
	}

	/**
	 * Choosing show calls Reminders.setActiveReminders before selecting tab index 3, the reminders
	 * tab; cancel only closes the dialog.
	 */
	@Override
	public void changeTab() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.main_reminders);
		builder.setMessage(R.string.reminders_expire);

		builder.setPositiveButton(R.string.show, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Reminders.setActiveReminders();
				mActionBar.setSelectedNavigationItem(3);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * View pager listener
	 */

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Runs on each page change: with profiles the tab follows the page, without any both tab and
	 * pager go back to position 0, undoing a swipe away from the profiles page.
	 */
	@Override
	public void onPageSelected(int position) {

		/* Here set current flags if there are no profiles */
		ProfilesAdapter profilesAdapter = new ProfilesAdapter(this);
		ArrayList<Profile> profileArrayList = profilesAdapter.getProfiles();
		
		if (profileArrayList != null && profileArrayList.size() > 0) {			
			mActionBar.setSelectedNavigationItem(position);
			mPager.setCurrentItem(position);
			
		}else {
			mActionBar.setSelectedNavigationItem(0);
			mPager.setCurrentItem(0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Re-adds all four stored tabs at their original positions after clearing, so tab indices keep
	 * matching pager pages, and turns swiping back on.
	 */
	@Override
	public void onAddFirstProfile() {

		mActionBar.removeAllTabs();
		
		for (int i = 0; i < tabsArray.length; i++) {
			mActionBar.addTab(tabsArray[i], i);
		}
				
		mPager.enableSwipe(true);

	}

	/**
	 * Leaves only the profiles tab and turns swiping off, so the other pages stay out of reach
	 * until a profile exists again.
	 */
	@Override
	public void onDeleteLastProfile() {

		mActionBar.removeAllTabs();
		
		mActionBar.addTab(tabsArray[0], 0);
		mPager.enableSwipe(false);

	}

	

}
