/*
 * Runs the app's home screen: a three-page ViewPager (main, tools, me) kept in step with a bottom
 * RadioGroup, plus a side drawer whose entries open other screens, share the app or start an
 * email. onCreate runs a fixed sequence: status bar, one-time home-screen shortcut request, drawer
 * views and stats, pager, then broadcast receivers. Only after that does it route the launch
 * intent, so handleIntentAction can rely on viewPager and radioGroup existing. Two receivers, live
 * until onDestroy, mark the main page for refresh through the shared pages list that also backs
 * the adapter. Back returns to the first page first and exits only on a second press within two
 * seconds.
 */
package com.master.booster.ui;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.apptask.StatusBarHelper;
import com.master.booster.config.DebugFlags;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.prefs.PreferenceStore;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Drawer root: onPageSelected unlocks it on page 0 and locks it closed on pages 1 and 2, and
	 * onClick closes it after a handled drawer entry.
	 */
	public DrawerLayout drawerLayout;

	private static final String TAG = MainActivity.class.getSimpleName();

	private ViewPager viewPager;

	private RadioGroup radioGroup;

	/**
	 * Fixed order, filled in setupPager: index 0 main page, 1 tools, 2 me. The radio-button
	 * mapping, the onPageSelected cases and BackActionReceiver's cast of index 0 all depend on
	 * this order.
	 */
	private ArrayList<Fragment> pages = new ArrayList<Fragment>();

	private FragmentManager fragmentManager;

	private MainActivity.RefreshReceiver refreshReceiver;
	private MainActivity.BackActionReceiver backActionReceiver;

	/**
	 * Set to true when a back-action broadcast arrives and never reset in this class, so every
	 * later broadcast also passes true to the main page.
	 */
	private boolean backActionReceived = false;

	private MainPagerAdapter pagerAdapter;

	/**
	 * Page index saved in BackActionReceiver before the adapter is reattached, so the pager can
	 * return to it afterwards.
	 */
	private int currentPage = 0;

	/**
	 * Colour from colorWhite, handed to StatusBarHelper in setupStatusBar.
	 */
	private int statusBarColor;

	/**
	 * Time of the last back press on page 0 that showed the exit toast. Zero means none yet, so
	 * the first such press always shows the toast: now minus 0 is far above 2000 ms.
	 */
	long lastBackPressTime = 0;
	static {
		// Runs once when the class loads, before any instance inflates views, so AppCompat can
		// load vector drawables referenced from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Listens for the package name followed directly by BACK_ACTION, with no dot between them. It
	 * marks the main page for refresh and reattaches the adapter while keeping the current page.
	 */
	public class BackActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String specifiedAction = context.getPackageName()+"BACK_ACTION";
			if(DebugFlags.enabled) {
				Log.d(TAG, "receive action:" + action+",specifiedAction:"+specifiedAction);
			}
			if (action.equals(specifiedAction)) {
				backActionReceived = true;
				// Captured before setAdapter below, because setting an adapter resets the pager's
				// position; setCurrentItem restores it afterwards.
				currentPage = viewPager.getCurrentItem();
				// Index 0 holds the MainPageFragment added first in setupPager; this cast fails if
				// that order changes.
				MainPageFragment page = (MainPageFragment)pages.get(0);
				page.setNeedRefresh(backActionReceived);
				pages.set(0, page);
				pagerAdapter.notifyDataSetChanged();
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(currentPage);

			}
		}
	}

	/**
	 * Registered for the clean broadcast. It flags every MainPageFragment in pages for refresh
	 * without touching the adapter or the pager.
	 */
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			for(Fragment page : pages) {
				if (page instanceof MainPageFragment) {
					MainPageFragment mainPageFragment = (MainPageFragment) page;
					mainPageFragment.setNeedRefresh(true);
				}
			}

		}
	}

	/**
	 * Serves fragments straight from pages by position, so the page count and order come from that
	 * list.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter{
		public MainPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {

			return pages.size();
		}
	}
	
	/**
	 * Looks for a favourites row titled name, first in the launcher2 settings provider and then in
	 * the older launcher settings provider. Returns true if either query yields a row. A null
	 * cursor counts as not found, and each cursor is closed before the next step.
	 */
	public static boolean hasShortcut(Context cx, String name)  
    {  
        String url = "";  
        final ContentResolver localContentResolver = cx.getContentResolver();  
        final Uri localUri = Uri.parse(  
                "content://" + "com.android.launcher2.settings"  
                        + "/favorites?notify=true");  
  
        Cursor localCursor = localContentResolver.query(localUri, new String[] {  
                "title", "iconResource" }, "title=?", new String[] { name },  
                null);  
        boolean found = (localCursor != null) && (localCursor.getCount() > 0);  
        if (localCursor != null)  
            localCursor.close();  
        if (found)  
        {  
            return true;  
        }  
  
        // The second provider is queried only when the first found nothing, so found is still
        // false here.
        url = "content://"  
                + "com.android.launcher.settings"  
                + "/favorites?notify=true";  
        Uri CONTENT_URI = Uri.parse(url);  
        localCursor = localContentResolver.query(CONTENT_URI, new String[] {  
                "title", "iconResource" }, "title=?", new String[] { name },  
                null);  
        if ((localCursor != null) && (localCursor.getCount() > 0))  
        {  
            found = true;  
        }  
        if (localCursor != null)  
            localCursor.close();  
  
        return found;  
    }  
    
	/**
	 * Routes actions formed from the package name plus a dot suffix. Four of them open their
	 * screens; BOOST_MAIN switches to the first page and its radio button. A null or unmatched
	 * action does nothing. The method uses viewPager and radioGroup, so it must run after
	 * setupPager.
	 */
	private void handleIntentAction(Intent intent) {
		String action = intent.getAction();
		if(DebugFlags.enabled)
			Log.d(TAG, "notification action:"+action);
		if (action != null && action.equals( getPackageName()+".BOOST_CLEAN")) {
			Intent myIntent = new Intent(this, CleanActivity.class);
			startActivity(myIntent);
		}
		if (action != null && action.equals( getPackageName()+".BOOST_MEMBOOST")) {
			Intent myIntent = new Intent(this, MemBoostActivity.class);
			startActivity(myIntent);
		}
		if (action != null && action.equals( getPackageName()+".BOOST_CPUCOOL")) {
			Intent myIntent = new Intent(this, CpuCoolActivity.class);
			startActivity(myIntent);
		}
		if (action != null && action.equals( getPackageName()+".BOOST_MAIN")) {
			viewPager.setCurrentItem(0);
			radioGroup.check(R.id.home_btn);
		}
		if (action != null && action.equals( getPackageName()+".BOOST_NOTIFICATION")) {
			Intent myIntent = new Intent(this, NotificationManagerActivity.class);
			startActivity(myIntent);
		}
	}

	/**
	 * Wires the drawer: fonts, touch blocking, the stats header and the click handlers for each
	 * drawer entry, which all go to onClick.
	 */
	private void initViews() {

		drawerLayout = findViewById(R.id.drawer_layout);

		Typeface typeOne = Typeface.createFromAsset(getAssets(), "Rubik-Medium.ttf");
		TextView menuTitle = findViewById(R.id.menu_app_name);
		menuTitle.setTypeface(typeOne);

		LinearLayout llyContent = findViewById(R.id.drawer_content);
		// Returning true consumes every touch on the drawer content, so touches do not pass to
		// views behind the open drawer; the header and menu card below do the same.
		llyContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		RelativeLayout llyHeaderStatus = findViewById(R.id.drawer_header);
		llyHeaderStatus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		LinearLayout llyMenuCard = findViewById(R.id.menu_card_layout);
		llyMenuCard.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Fills the header counters; like the lookups around it, this needs activity_main already
		// set as the content view.
		showStats();

		RelativeLayout myDeviceStatusBtn = findViewById(R.id.my_device_status);

		LinearLayout settingButton = findViewById(R.id.setting_btn);

		LinearLayout feedbackBtn = findViewById(R.id.feedback_btn);
		LinearLayout shareBtn = findViewById(R.id.share_btn);
		LinearLayout aboutBtn = findViewById(R.id.about_btn);
		LinearLayout tools1Btn = findViewById(R.id.tools1_btn);

		myDeviceStatusBtn.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		feedbackBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		aboutBtn.setOnClickListener(this);
		tools1Btn.setOnClickListener(this);
	}

	/**
	 * Shows days since first start and a saved-space figure in the drawer header, both in the
	 * FjallaOne font.
	 */
	private void showStats() {
		TextView optimize_time = findViewById(R.id.optimize_time);
		Typeface typeOne = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
		optimize_time.setTypeface(typeOne);

		TextView free_trash = findViewById(R.id.free_trash);
		free_trash.setTypeface(typeOne);

		long start_time = PreferenceStore.getOrCreate(this).getFirstStartTime();

		// Integer division by milliseconds per day (86,400,000) plus one, so the first day counts
		// as 1. A start 36 hours ago gives 129,600,000 / 86,400,000 = 1, plus 1 = 2 days.
		int days = (int) ((System.currentTimeMillis() - start_time)/(1000*60*60*24))+1;
		// Exactly 1 uses the one_day string; any other count is inserted as text into the days
		// format string.
		optimize_time.setText(days == 1 ? getResources().getString(R.string.one_day) : String.format(getResources().getString(R.string.days), "" + days));

		long save_space = PreferenceStore.getOrCreate(this).getSaveSpace();
		// A stored zero means no figure yet. A value from 10000 up to 19999 is drawn once and
		// saved, so later calls show the same number through SizeFormatter.
		if(save_space == 0) {
			save_space = (long) (10000 + Math.random() * 10000);
			PreferenceStore.getOrCreate(this).setSaveSpace(save_space);
		}
		if(DebugFlags.enabled) {
			Log.d(TAG, "optimized time days:" + days + ",saveSpace:" + save_space);
		}

		free_trash.setText(SizeFormatter.format(save_space));
	}

	/**
	 * A nonzero stored shortcut time returns at once, and both paths past the O block store the
	 * current time, so this work is done once. On Android O and up it also asks ShortcutManager to
	 * pin a shortcut when the launcher supports that, then continues to the favourites check and
	 * broadcast.
	 */
	private void addShortcut() {
		long lastAddShortcutTime = PreferenceStore.getOrCreate(getApplicationContext()).getAddShortCutTime();

		if(DebugFlags.enabled) {
			Log.d(TAG, "=====addShortcut:" + lastAddShortcutTime);
		}
		if(lastAddShortcutTime != 0)
			return;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ShortcutManager shortcutManager = (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);

			if (shortcutManager.isRequestPinShortcutSupported()) {
				Intent shortcutInfoIntent = new Intent(this, MainActivity.class);
				shortcutInfoIntent.setAction(Intent.ACTION_VIEW);

				ShortcutInfo info = new ShortcutInfo.Builder(this, "The only id")
						.setIcon(Icon.createWithResource(this, R.mipmap.app_icon))
						.setShortLabel(getResources().getString(R.string.app_name))
						.setIntent(shortcutInfoIntent)
						.build();

				// Callback intent passed to requestPinShortcut. Request code 0 with
				// FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces its extras.
				PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(this, 0, new Intent(this,
						BroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

				shortcutManager.requestPinShortcut(info, shortcutCallbackIntent.getIntentSender());
			}
		}

		// If a launcher favourites provider already lists an entry with the app's name, only the
		// time is recorded and no install broadcast is sent.
		if(hasShortcut(this, getString(R.string.app_name))) {
			PreferenceStore.getInstance().setAddShortCutTime(System.currentTimeMillis());
			return;
		}

		// Launcher install-shortcut broadcast. The shortcut starts this activity with ACTION_MAIN,
		// under the app name and icon.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", true);
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(MainActivity.this, getClass().getName() );
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,
				R.mipmap.app_icon));
		sendBroadcast(shortcut);
		// Recording the time makes the early return at the top skip all of this on later launches.
		PreferenceStore.getInstance().setAddShortCutTime(System.currentTimeMillis());

	}

	/**
	 * Both receivers are registered when the activity is created and unregistered in onDestroy, so
	 * they keep receiving while the activity is in the background.
	 */
	private void registerReceivers(){
		refreshReceiver = new  MainActivity.RefreshReceiver();
		IntentFilter myintentFilter = new IntentFilter();
		myintentFilter.addAction("master.app.boostmaster.clean");
		registerReceiver(refreshReceiver, myintentFilter);

		backActionReceiver = new MainActivity.BackActionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// No separator between package name and BACK_ACTION. Senders must build exactly this
		// string, which BackActionReceiver compares against.
		intentFilter.addAction(getPackageName()+"BACK_ACTION");
		registerReceiver(backActionReceiver, intentFilter);

	}

	private void setupPager(){
		viewPager = findViewById(R.id.main_content);
		radioGroup = findViewById(R.id.radio_group);

		// Bottom-bar choice to page: home 0, tools 1, me 2; other ids are ignored.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.home_btn:

						viewPager.setCurrentItem(0);
						break;
					case R.id.tools_btn:
						viewPager.setCurrentItem(1);
						break;
					case R.id.me_btn:
						viewPager.setCurrentItem(2);
						break;
				}
			}
		});


		MainPageFragment mainPage = new MainPageFragment();
		ToolsFragment toolsFragment = new ToolsFragment();
		MeFragment meFragment = new MeFragment();

		pages.add(mainPage);
		pages.add(toolsFragment);
		pages.add(meFragment);
		// Needs fragmentManager, which onCreate sets before calling setupPager.
		pagerAdapter = new MainPagerAdapter(fragmentManager);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 on each side with three pages keeps all three fragments attached, whichever
		// page is showing.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(0);

		// Checked after the adapter is set, because the radio listener moves the pager.
		radioGroup.check(R.id.home_btn);

		// Page to bottom bar and drawer: each selection checks the matching radio button and, on
		// Lollipop and up, sets the status bar colour. The drawer can be opened only on page 0.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0:
						radioGroup.check(R.id.home_btn);

						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF3D60E7)));
						}

						drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

						break;
					case 1:
						radioGroup.check(R.id.tools_btn);
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF3D60E7)));
						}
						drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
						break;
					case 2:
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF3D60E7)));
						}
						radioGroup.check(R.id.me_btn);
						drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
						break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});


	}

	/**
	 * Order matters here: setContentView before every view lookup, fragmentManager before
	 * setupPager, and setupPager before handleIntentAction.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppTaskManager.getInstance(this).getRunningApps(this);

		setContentView(R.layout.activity_main);

		boolean isNotificationEnable = AppTaskManager.isNotificationListenerEnabled(this);
		if(DebugFlags.enabled) {
			Log.d(TAG, "isNotificationEnable:"+isNotificationEnable);
		}
		// Hidden notifications are shown only while the notification listener is enabled.
		if(isNotificationEnable) {
			NotificationHelper.showHiddenNotifications(this);
		}
		fragmentManager = getSupportFragmentManager();

    	setupStatusBar();

		addShortcut();

		initViews();

		setupPager();

        registerReceivers();

		handleIntentAction(getIntent());

	}

	/**
	 * Routes an intent delivered to the running instance the same way as the launch intent;
	 * getIntent is not updated here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
        handleIntentAction(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * The null checks cover an activity destroyed before registerReceivers ran.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(refreshReceiver != null)
			unregisterReceiver(refreshReceiver);
		if(backActionReceiver != null)
			unregisterReceiver(backActionReceiver);

	}

	/**
	 * Looks up drawer_layout, so it needs activity_main already set as the content view.
	 */
	protected void setupStatusBar() {
		statusBarColor = getResources().getColor(R.color.colorWhite);
		StatusBarHelper.applyDrawerStatusBar(this, findViewById(R.id.drawer_layout), statusBarColor, 31);
	}

	/**
	 * From page 1 or 2, back returns to page 0 and restores what onPageSelected sets for it: radio
	 * button, status bar colour and drawer unlock. On page 0, a press within 2000 ms of the last
	 * toast exits. Presses at 0 and 1500 ms exit; presses at 0 and 2500 ms show the toast again
	 * and restart the timer.
	 */
	@Override
	public void onBackPressed() {
		if(viewPager.getCurrentItem() != 0)
		{
			viewPager.setCurrentItem(0);

			radioGroup.check(R.id.home_btn);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF3D60E7)));
			}

			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

			return;
		}

		if(System.currentTimeMillis() - lastBackPressTime < 2000) {
			// The static junk size is cleared before the activity finishes.
			MainPageFragment.junkSize = 0;
			super.onBackPressed();
		} else {
			Toast.makeText(this, getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		}
	}

	/**
	 * Every single-argument startActivity from this class, including drawer and notification
	 * routes, plays the right-enter / left-exit transition.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
	}

	/**
	 * Opens a mail composer with a fixed recipient, subject and body. If no app handles SENDTO,
	 * the exception is caught and only printed, so the tap shows nothing.
	 */
	private void sendFeedback() {
		Intent feedbackEmail = new Intent(Intent.ACTION_SENDTO);
		feedbackEmail.setData(Uri.parse("mailto:feedback@mail.example"));

		feedbackEmail.putExtra(Intent.EXTRA_SUBJECT, "\u8fd9\u662f\u6807\u9898");

		feedbackEmail.putExtra(Intent.EXTRA_TEXT, "\u8fd9\u662f\u5185\u5bb9");

		try {
			startActivity(feedbackEmail);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shares plain text made by inserting the package name into share_content, shown through a
	 * chooser titled with the share string.
	 */
	private void shareApp() {
		Intent shareApp = new Intent(Intent.ACTION_SEND);
		shareApp.setType("text/plain");
		shareApp.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.share_content), getPackageName()));
		startActivity(Intent.createChooser(shareApp, getResources().getString(R.string.share)));
	}

	/**
	 * Handles drawer entries. After any handled id the drawer closes; an unknown id returns first
	 * and leaves it open.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.my_device_status:
				intent = new Intent(MainActivity.this, MyDeviceStatusActivity.class);
				startActivity(intent);
				break;
			case R.id.tools1_btn:
				intent = new Intent(MainActivity.this, ToolsActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_btn:
				intent = new Intent(MainActivity.this, MenuActivity.class);
				startActivity(intent);
				break;
			case R.id.feedback_btn:
				sendFeedback();

				break;
			case R.id.share_btn:
				shareApp();
				break;
			case R.id.about_btn:
				intent = new Intent(MainActivity.this, AboutActivity.class);
				startActivity(intent);
				break;
			default:
				return;
		}
		drawerLayout.closeDrawer(Gravity.START);
	}

}
