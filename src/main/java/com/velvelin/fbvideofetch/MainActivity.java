/*
 * Hosts the app's single screen: a navigation drawer whose ten rows swap content fragments into
 * the main frame, a downloader fragment that is shown or hidden beside it, and banner ads gated by
 * an in-app "ads" purchase. onCreate wires the session callback, the drawer and billing in that
 * order. Drawer clicks go through onItemClick, which checks network and session before calling
 * loadFragment or a fragment's own openFragment helper. Premium state is cached in the "key"
 * preference and decided by verifyPremium, with an IabHelper inventory query as fallback, and any
 * billing failure ends in loadAds. The downloader fragment stays bound to its service from onStart
 * to onStop.
 */
package com.velvelin.fbvideofetch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.MobileCore;
import com.velvelin.fbvideofetch.components.DrawerAdapter;
import com.velvelin.fbvideofetch.fragments.ActivityVideos;
import com.velvelin.fbvideofetch.fragments.Bookmarks;
import com.velvelin.fbvideofetch.fragments.Downloader;
import com.velvelin.fbvideofetch.fragments.Downloads;
import com.velvelin.fbvideofetch.fragments.ExplorerMode;
import com.velvelin.fbvideofetch.fragments.ExplorerMode.OnBackPressed;
import com.velvelin.fbvideofetch.fragments.ListUsers;
import com.velvelin.fbvideofetch.fragments.ListUsers.Type;
import com.velvelin.fbvideofetch.fragments.LoginFragment;
import com.velvelin.fbvideofetch.fragments.NewsFeed;
import com.velvelin.fbvideofetch.fragments.Preferences;
import com.velvelin.fbvideofetch.fragments.Search;
import com.velvelin.fbvideofetch.fragments.UserFeed;
import com.velvelin.fbvideofetch.model.DownloadHolder;
import com.velvelin.fbvideofetch.model.User;
import com.velvelin.fbvideofetch.server.FacebookServer;
import com.velvelin.fbvideofetch.util.Base64;
import com.velvelin.fbvideofetch.util.IabHelper;
import com.velvelin.fbvideofetch.util.IabResult;
import com.velvelin.fbvideofetch.util.Inventory;
import com.velvelin.fbvideofetch.util.Purchase;

import java.util.List;
import java.util.Locale;

public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    public static final boolean DEBUG = false;

    public static final String TAG = "VideoDownloader";

    ListView mDrawerList;
    DrawerAdapter mDrawerListAdapter;
    private DrawerLayout mDrawerLayout;
    /**
     * Static, so it is shared across instances and survives recreation. It holds the drawer row
     * that is re-checked after every click, so a refused row leaves the previous section
     * highlighted.
     */
    static int currentPosition = 0;

    private RelativeLayout mDrawerRelativeLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ConnectivityManager connMgr;

    private Menu mMenu;

    private Fragment loginFragment;
    private Downloader downFragment;
    /**
     * Set by fragments. When it is non-null and its override returns true, the back press is
     * consumed before any drawer or back-stack handling.
     */
    public OnBackPressed onBackPressedCallback;
    private View progressBar;


    IabHelper mHelper;
    /**
     * Read by onPrepareOptionsMenu to hide the no_ads item. It is set by verifyPremium, the
     * purchase listener and the inventory listener.
     */
    boolean mIsPremium = false;
    private static final String SKU_ADS = "ads";
    /**
     * Passed to launchPurchaseFlow; onActivityResult gives mHelper first chance to match results
     * carrying this request code.
     */
    private static final int RC_REQUEST = 45189;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Must run before setupNavigationDrawer, which calls FacebookServer.getInstance() to register
	// the session callback.
	FacebookServer.initialize(this);
	// Assigned before verifyPremium and the listeners read the cached "key" preference.
	prefs = PreferenceManager.getDefaultSharedPreferences(this);
	connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	setContentView(R.layout.activity_main);

	flexiAds();
	progressBar = findViewById(R.id.progressBar);
	// The downloader is declared in the layout, so it exists as soon as setContentView returns;
	// show, hide and service binding all use this reference.
	downFragment = (Downloader) getSupportFragmentManager().findFragmentById(R.id.DownloaderFragment);
	if (loginFragment == null) {
	    loginFragment = new LoginFragment();
	}

	setupNavigationDrawer();
	// Kept visible only while DownloadService reports an active download, so recreating the
	// activity mid-download keeps the panel on screen.
	if (!DownloadService.downloading)
	    setDownloaderVisibility(false);
	// Only on first creation; after recreation the fragment manager restores the back stack, and
	// pushing login again would duplicate it.
	if (savedInstanceState == null) {
	    showLoginFragment();
	    mDrawerList.setItemChecked(0, true);
	}
	// If nothing occupies the main frame, the drawer is opened so the user picks a section.
	if (getSupportFragmentManager().findFragmentById(R.id.main_frame) == null) {
	    mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	// Google Play public key for in-app billing
	String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";

	// Both IabHelper construction and the premium check are guarded; any exception in them falls
	// back to showing ads.
	try {
	    mHelper = new IabHelper(this, base64PublicKey);
	    verifyPremium();
	} catch (Exception e) {
	    loadAds();
	}
    }

    /**
     * Errors such as a missing progressBar view are swallowed, so callers can toggle loading at
     * any time.
     */
    public void setLoading(boolean b) {
	try {
	    progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
	} catch (Exception e) {

	}
    }

    public void addToDownloadQueue(List<DownloadHolder> list) {

	String state = Environment.getExternalStorageState();
	if (!Environment.MEDIA_MOUNTED.equals(state)) {
	    Toast.makeText(this, R.string.err_no_sd, Toast.LENGTH_LONG).show();
	}

	Downloader down = (Downloader) getSupportFragmentManager().findFragmentById(R.id.DownloaderFragment);
	down.addToDownloadQueue(list);
	// The panel is revealed only when hidden, so adding to a visible queue leaves the layout
	// unchanged.
	if (down.isHidden())
	    setDownloaderVisibility(true);
    }

    public void setDownloaderVisibility(boolean b) {
	FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
	if (b)
	    trans.show(downFragment);
	else {
	    trans.hide(downFragment);
	}
	// commitAllowingStateLoss lets this run after state has been saved, for example from late
	// callbacks, without an IllegalStateException; the hidden or shown state may then be lost on
	// restore.
	trans.commitAllowingStateLoss();
    }

    public void loadFragment(Class<?> cls, Bundle b) {
	try {
	    // Requires a public no-argument constructor. Reflection failures are printed and ignored,
	    // and the current screen stays.
	    Fragment f = (Fragment) cls.newInstance();
	    f.setArguments(b);
	    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
	    trans.replace(R.id.main_frame, f);
	    // Every replacement is pushed onto the back stack, so Back returns to the previous
	    // section.
	    trans.addToBackStack(null);
	    trans.commit();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public Downloader getDownloaderFragment() {
	return downFragment;
    }

    private void showLoginFragment() {
	// One login fragment instance is reused; skipping when it is already visible avoids stacking a
	// duplicate entry.
	boolean isLoginVisible = loginFragment != null && loginFragment.isVisible();
	if (!isLoginVisible) {
	    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
	    trans.replace(R.id.main_frame, loginFragment);
	    trans.addToBackStack(null);
	    trans.commit();
	}
    }

    private void setupNavigationDrawer() {
	final int size = 10;
	// The order of this array must match the switch positions in onItemClick; row 9 is Downloads,
	// which onNewIntent opens by index.
	final String menuItems[] = new String[size];
	menuItems[0] = ("Login");
	menuItems[1] = ("Explorer mode");
	menuItems[2] = (getString(R.string.newsFeed));
	menuItems[3] = (getString(R.string.myVids));
	menuItems[4] = (getString(R.string.friends));
	menuItems[5] = (getString(R.string.pages));
	menuItems[6] = (getString(R.string.groups));
	menuItems[7] = (getString(R.string.search));
	menuItems[8] = (getString(R.string.bookmarks));
	menuItems[9] = ("Downloads");

	mDrawerList = (ListView) findViewById(R.id.left_drawer);

	for (int i = 0; i < menuItems.length; i++) {
	    // Locale.US keeps the casing independent of the device locale, so "Explorer mode" always
	    // becomes "EXPLORER MODE".
	    menuItems[i] = menuItems[i].toUpperCase(Locale.US);
	}

	mDrawerListAdapter = new DrawerAdapter(this, menuItems);
	mDrawerList.setAdapter(mDrawerListAdapter);
	mDrawerList.setOnItemClickListener(this);

	mDrawerRelativeLayout = (RelativeLayout) findViewById(R.id.drawerRelativeLayout);
	mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

	mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

	// Opening or closing the drawer invalidates the menu so onPrepareOptionsMenu runs again.
	mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.ok, R.string.cab_done) {

	    @Override
	    public void onDrawerClosed(View view) {
		supportInvalidateOptionsMenu();
	    }

	    @Override
	    public void onDrawerOpened(View drawerView) {
		supportInvalidateOptionsMenu();
	    }
	};

	mDrawerLayout.setDrawerListener(mDrawerToggle);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setHomeButtonEnabled(true);

	// The callback rewrites row 0 in this same array between LOGOUT and LOGIN, records
	// sessionValid, then notifies the adapter to redraw.
	FacebookServer.getInstance().addOnSessionChangeCallback(new FacebookServer.Callback() {

	    @Override
	    public void onCompleted() {
		if (FacebookServer.getInstance().isSessionValid()) {
		    menuItems[0] = "LOGOUT";
		    sessionValid = true;
		} else {
		    menuItems[0] = "LOGIN";
		    if (sessionValid) {
			sessionValid = false;
		    }
		}
		mDrawerListAdapter.notifyDataSetChanged();
	    }
	});
    }

    boolean sessionValid;
    SharedPreferences prefs;

    @Override
    public void setSupportProgressBarIndeterminateVisibility(boolean show) {
	// Routes indeterminate progress to the action bar's custom view instead of the framework
	// indicator.
	getSupportActionBar().getCustomView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
	// currentPosition changes only when a section actually opens. For rows 4 to 6,
	// ListUsers.dataAreReady decides, and the list opens only when its callback reports false.
	switch (position) {
	case 0:
	    showLoginFragment();
	    currentPosition = position;
	    break;
	case 1:
	    if (checkConnection()) {
		loadFragment(ExplorerMode.class, null);
		currentPosition = position;
	    }
	    break;
	case 2:
	    if (checkConnection() && checkSession()) {
		currentPosition = position;
		NewsFeed.openFragment(MainActivity.this);
	    }
	    break;
	case 3:
	    if (checkConnection()) {
		// Row 3 opens a chooser; currentPosition for it is set in the dialog handler, not here.
		showMyVideosDialog();
	    }
	    break;
	case 4:
	    Type type = Type.FRIENDS;
	    ListUsers.dataAreReady(type, MainActivity.this, new ListUsers.Callback() {

		@Override
		public void onCompleted(boolean flag) {
		    if (!flag) {
			Bundle b = ListUsers.getBundle(ListUsers.Type.FRIENDS);
			loadFragment(ListUsers.class, b);
			currentPosition = position;
		    }
		}
	    });
	    break;
	case 5:
	    type = Type.PAGES;
	    ListUsers.dataAreReady(type, MainActivity.this, new ListUsers.Callback() {

		@Override
		public void onCompleted(boolean flag) {
		    if (!flag) {
			Bundle b = ListUsers.getBundle(ListUsers.Type.PAGES);
			loadFragment(ListUsers.class, b);
			currentPosition = position;
		    }
		}
	    });
	    break;
	case 6:
	    type = Type.GROUPS;
	    ListUsers.dataAreReady(type, MainActivity.this, new ListUsers.Callback() {

		@Override
		public void onCompleted(boolean flag) {
		    if (!flag) {
			Bundle b = ListUsers.getBundle(ListUsers.Type.GROUPS);
			loadFragment(ListUsers.class, b);
			currentPosition = position;
		    }
		}
	    });
	    break;
	case 7:
	    if (checkConnection() && checkSession()) {
		loadFragment(Search.class, null);
		currentPosition = position;
	    }
	    break;
	case 8:
	    loadFragment(Bookmarks.class, null);
	    currentPosition = position;
	    break;
	case 9:
	    loadFragment(Downloads.class, null);
	    currentPosition = position;
	    break;
	}
	// Re-checking currentPosition undoes the tap highlight of a refused row; tapping Search while
	// offline leaves the last opened section checked.
	mDrawerList.setItemChecked(currentPosition, true);
	mDrawerLayout.closeDrawer(mDrawerRelativeLayout);
    }

    private void showMyVideosDialog() {
	AlertDialog.Builder b = new AlertDialog.Builder(this);
	// which indexes the R.array.myVids entries: 0 opens the feed of the "me" user, and 1 to 4 open
	// activity video lists. The session is checked on choice, not when the dialog opens.
	b.setItems(R.array.myVids, new android.content.DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		if (checkSession()) {
		    switch (which) {
		    case 0:
			User u = new User("Me", "me", null);
			UserFeed.openFragment(MainActivity.this, u);
			break;
		    case 1:
			ActivityVideos.openFragment(MainActivity.this, ActivityVideos.UPLOADED);
			break;
		    case 2:
			ActivityVideos.openFragment(MainActivity.this, ActivityVideos.TAGGED);
			break;
		    case 3:
			ActivityVideos.openFragment(MainActivity.this, ActivityVideos.LIKED);
			break;
		    case 4:
			ActivityVideos.openFragment(MainActivity.this, ActivityVideos.SAVED);
			break;

		    }
		    // onItemClick has already finished, so row 3 is checked here by hand once a choice is
		    // made.
		    mDrawerList.setItemChecked(3, true);
		    currentPosition = 3;
		}
	    }
	});
	b.show();
    }

    /**
     * Shows its own error toast, so callers only need to skip the action on false.
     */
    public boolean checkConnection() {
	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	if (networkInfo != null && networkInfo.isConnected()) {

	    return true;
	} else {
	    Toast.makeText(this, R.string.err_no_network, Toast.LENGTH_SHORT).show();
	    return false;
	}

    }

    /**
     * Like checkConnection, it reports the missing session itself and returns false.
     */
    public boolean checkSession() {
	if (!FacebookServer.getInstance().isSessionValid()) {
	    showText(R.string.err_no_session, Toast.LENGTH_SHORT);
	    return false;
	}
	return true;
    }

    AdView adView;

    final void loadAds() {
	adView = new AdView(this);
	adView.setAdSize(AdSize.SMART_BANNER);

	// The package name selects the ad unit, so the beta build uses a separate one.
	if (this.getPackageName().equals("com.velvelin.fbvideofetch2")) {
		adView.setAdUnitId("YOUR_BETA_AD_UNIT_ID");
	} else {
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
	}

	RelativeLayout mainlayout = (RelativeLayout) findViewById(R.id.adContainer);
	mainlayout.addView(adView);

	// Registered test devices receive test ads instead of live ones.
	AdRequest.Builder builder = new AdRequest.Builder().addTestDevice("97D4ABF1D34E0ACE5544EA74210EDF72")
		.addTestDevice("36F034DB49187DD3C9B5225DDC045A32");

	try {
	    // A load failure is logged to Crashlytics rather than thrown; the menu is then invalidated
	    // to refresh item visibility.
	    adView.loadAd(builder.build());
	} catch (Exception e) {
	    Crashlytics.logException(e);
	}
	supportInvalidateOptionsMenu();
    }

    // The "key" preference holds "1234" for a non-premium user, or the purchase payload for a premium one
    private void verifyPremium() {
	// Four branches. A missing key queries inventory; the non-premium marker shows ads and sets up
	// billing without a query; a key matching verifyDeveloperPayload grants premium with no
	// billing call; anything else shows ads and runs a full query.
	String code = prefs.getString("key", null);
	if (code == null) {
		
	    initializeBilling(true);
	} else if (code.equals("1234")) {
		
	    loadAds();
	    initializeBilling(false);
	} else if (verifyDeveloperPayload(code)) {
		
	    mIsPremium = true;
	    supportInvalidateOptionsMenu();
	} else {
		
	    loadAds();
	    initializeBilling(true);
	}
    }

    /**
     * A setup failure shows ads. With queryInventory false the helper is still prepared, so
     * buyAdblock can launch a purchase.
     */
    private void initializeBilling(final boolean queryInventory) {
	mHelper.enableDebugLogging(MainActivity.DEBUG);
	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

	    @Override
	    public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
		    loadAds();
		} else {
		    if (queryInventory) {
		    	mHelper.queryInventoryAsync(inventoryListener);	
		    }
		}
	    }
	});
    }

    private void buyAdblock() {
	// The developer payload is the Base64 of the device ANDROID_ID, the same value
	// verifyDeveloperPayload recomputes.
	String com = Base64.encode(Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)
		.getBytes());
	// Launching requires finished setup and no async billing call in progress; otherwise only an
	// error toast appears.
	if (mHelper.mSetupDone && !mHelper.mAsyncInProgress) {
	    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		    if (result.isFailure() || !verifyDeveloperPayload(purchase.getDeveloperPayload())) {
			return;
		    } else if (true) {
			Log.d(TAG, "Purchase successful.");
			if (purchase.getSku().equals(SKU_ADS)) {
			    SharedPreferences.Editor e = prefs.edit();
			    // Storing the payload in "key" lets the next verifyPremium take the premium branch
			    // without contacting billing. The existing banner is then hidden and destroyed.
			    e.putString("key", purchase.getDeveloperPayload());
			    e.commit();
			    mIsPremium = true;

			    supportInvalidateOptionsMenu();
			    if (adView != null) {
				adView.setVisibility(View.GONE);
					adView.removeAllViews();
					adView.destroy();
			    }
			}
		    }

		}
	    };

	    mHelper.launchPurchaseFlow(this, SKU_ADS, RC_REQUEST, mPurchaseFinishedListener, com);
	} else {
	    Toast.makeText(MainActivity.this, R.string.err_while_loading_purchase, Toast.LENGTH_SHORT).show();
	}
    }

    /**
     * An owned "ads" purchase stores the device code, so the cached key matches on the next
     * launch. With no purchase, ads load and the marker is stored, so later starts skip the
     * inventory query.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	    if (result.isFailure()) {
		loadAds();
		return;
	    } else {

		Purchase adsPurchase = inventory.getPurchase(SKU_ADS);
		mIsPremium = (adsPurchase != null);

		if (mIsPremium) {
		    String code = Base64.encode(Settings.Secure.getString(getApplicationContext().getContentResolver(),
			    Settings.Secure.ANDROID_ID).getBytes());
		    SharedPreferences.Editor e = prefs.edit();
		    e.putString("key", code);
		    e.commit();
		    supportInvalidateOptionsMenu();

		} else {
		    loadAds();
		    SharedPreferences.Editor e = prefs.edit();
		    e.putString("key", "1234");
		    e.commit();
		}
	    }
	}
    };

    final boolean verifyDeveloperPayload(String payload) {

	// The Base64 of the ANDROID_ID is recomputed on every call. A key copied from a device with a
	// different ID fails the comparison and falls into verifyPremium's last branch.
	String code = Base64.encode(Settings.Secure.getString(getApplicationContext().getContentResolver(),
		Settings.Secure.ANDROID_ID).getBytes());

	return (payload.equals(code));

    }

    public void showText(String str, int length) {
	Toast.makeText(this, str, length).show();
    }

    public void showText(int id, int length) {
	Toast.makeText(this, id, length).show();
    }

    /**
     * false hides the indicator and locks the drawer closed, so the home button acts as back
     * through onOptionsItemSelected. The menu groups are left alone until onCreateOptionsMenu has
     * stored mMenu.
     */
    public void setSettingsMenuVisibility(boolean b) {
	if (b) {
	    mDrawerToggle.setDrawerIndicatorEnabled(true);
	    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	} else {
	    mDrawerToggle.setDrawerIndicatorEnabled(false);
	    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	if (mMenu != null) {
	    mMenu.setGroupVisible(1, b);
	    mMenu.setGroupVisible(R.id.adsFree, b);
	}
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	// Syncs the indicator with the drawer's restored open or closed state.
	mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
	super.onConfigurationChanged(config);
	mDrawerToggle.onConfigurationChanged(config);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// mHelper returns false for request codes it did not start, and those go to the default
	// handling.
	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Log.d(TAG, "onActivityResult natively handled");
	} else {
	    Log.d(TAG, "onActivityResult handled by IABUtil.");
	}

    }

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	// A notification intent opens the Downloads row (index 9). Null parent and view are passed
	// because onItemClick reads only the position.
	if (intent.getBooleanExtra("notification", false)) {
	    onItemClick(null, null, 9, 9);
	}
    }

    @Override
    protected void onStart() {
	super.onStart();
	// Paired with doUnbindService in onStop, so the binding lasts exactly while the activity is
	// started.
	downFragment.doBindService();

    }

    @Override
    public void onPause() {
	// The banner exists only after loadAds, so both pause and resume guard against null.
	if (adView != null) {
	    adView.pause();
	}
	super.onPause();
    }

    @Override
    public void onResume() {
	super.onResume();
	if (adView != null) {
	    adView.resume();
	}
    }

    @Override
    public void onStop() {
    super.onStop();
    downFragment.doUnbindService();
    }

    @Override
    public void onDestroy() {
	// The helper and banner are released with their exceptions swallowed; an NPE from the
	// superclass is logged instead of crashing.
	if (mHelper != null) {
	    try {
		mHelper.dispose();		
	    } catch (Exception e) {
	    }
	}
	if (adView != null) {
	    try {
		adView.removeAllViews();
		adView.destroy();
	    } catch (Exception e) {
	    }
	}

	try {
	    super.onDestroy();
	} catch (NullPointerException e) {
	    Crashlytics.logException(e);
	}
    }

    @Override
    public void onBackPressed() {
	// The fragment callback gets first say, then an open drawer is closed. Otherwise, with exactly
	// one back-stack entry, it is popped explicitly before the default handling runs.
	if (onBackPressedCallback == null || !onBackPressedCallback.onBackPressedOverride()) {

	    if (mDrawerLayout.isDrawerOpen(mDrawerRelativeLayout)) {
		mDrawerLayout.closeDrawers();
	    } else {
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
		    getSupportFragmentManager().popBackStack();
		}
		super.onBackPressed();
	    }
	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.menu_main, menu);
	mMenu = menu;
	return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	// Premium users never see the remove-ads item.
	menu.findItem(R.id.no_ads).setVisible(!mIsPremium);
	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean b = true;
	int id = item.getItemId();
	// The toggle takes the first chance, so tapping the indicator opens the drawer; when the
	// indicator is disabled, home acts as back.
	if (mDrawerToggle.onOptionsItemSelected(item)) {
	    b = true;
	} else if (item.getItemId() == android.R.id.home) {
	    onBackPressed();
	} else if (id == R.id.no_ads) {
		    // The remove-ads item only shows a message here; no purchase is launched from the
		    // menu.
		    if (this.getPackageName().equals("com.velvelin.fbvideofetch2")) {
			showText("Not available in Beta version", Toast.LENGTH_SHORT);
		    } else {
			showText("We are working hard to implement this. Please check in later :)", Toast.LENGTH_SHORT);
	    }
	} else if (id == R.id.action_settings) {
	    loadFragment(Preferences.class, null);
	} else if (id == R.id.action_help) {
	    Utility.openFeedbackDialog(this);
	} else if (id == R.id.action_faq) {
	    Utility.openFAQDialog(this);
	} else if (id == R.id.action_about) {
	    Utility.openAboutDialog(this);
	} else {
	    b = super.onOptionsItemSelected(item);
	}
	return b;
    }

    public void flexiAds() {
	// ironsource, flexi ads
	MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION);
	// Called from onCreate before verifyPremium, so the interstitial is shown on every creation
	// whatever the premium state.
	MobileCore.showInterstitial(this, null);
    }

}
