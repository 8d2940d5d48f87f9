/*
 * Hosts the main screen: five menu buttons swap prayer, reading, bible, download and control
 * fragments into one frame, and a start-side drawer pushes that frame sideways as it opens. Each
 * fragment reports back through onFragmentSelected so the matching button is highlighted.
 * Connection changes arrive through onStateChanged: offline hides the last three buttons, online
 * signs in with the stored token or auto-login and shows them again. The signed-in user and the
 * last stop time are static, shared by every instance; onStart sends a missing user to the login
 * screen and uses the time away to decide on reloads and an ad.
 */
package org.telsafen.telsafen.gui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.fragment.BibleFragment;
import org.telsafen.telsafen.fragment.ControlFragment;
import org.telsafen.telsafen.fragment.DownloadFragment;
import org.telsafen.telsafen.fragment.reading.PrayerFragment;
import org.telsafen.telsafen.fragment.reading.ReadingBaseFragment;
import org.telsafen.telsafen.fragment.reading.ReadingFragment;
import org.telsafen.telsafen.util.AudioPlayer;
import org.telsafen.telsafen.util.ConnectivityMonitor;
import org.telsafen.telsafen.util.PrefsUtil;
import org.telsafen.telsafen.gui.widget.AlertListDialog;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.model.dto.UserSetting;
import org.telsafen.telsafen.repository.AlertLoader;
import org.telsafen.telsafen.repository.UserService;

public class MainActivity extends ResumeTrackingActivity implements ConnectivityMonitor.ConnectionListener {

    /**
     * Twenty minutes in milliseconds (20*60*1000 = 1,200,000); a return after a shorter absence
     * suppresses the ad and skips the prayer reload.
     */
    private static final long MIN_AD_INTERVAL = 20 * 60 * 1000;
    /**
     * Two hours in milliseconds (2*60*60*1000 = 7,200,000); only an absence longer than this
     * reloads the reading fragment.
     */
    private static final long READING_RELOAD_INTERVAL = 2 * 60 * 60 * 1000;
    /**
     * Static, so it outlives this activity and other screens can set it through setCurrentUser;
     * null means nobody is signed in, which onStart turns into a redirect to the login screen.
     */
    private static UserDto currentUser;
    /**
     * Time of the last stop or ad display, or null; onStart consumes and clears it, and
     * clearAdTimestamp resets it so the next start is treated like a first start.
     */
    private static Long lastPauseTime;
    /**
     * Normal icon for each menu index, used to un-highlight the previously selected button; its
     * order must match menuButtons.
     */
    private final int[] menuIconIds = {R.drawable.menu_item0, R.drawable.menu_item1, R.drawable.menu_item2, R.drawable.menu_item3, R.drawable.menu_item4};
    /**
     * Filled by initViews from menuItem0 to menuItem4; methods that index it rely on initViews
     * having run first.
     */
    private final ImageButton[] menuButtons = new ImageButton[5];
    /**
     * Only highlightMenuFor sets this, and only to prayer or reading; onMenuClicked compares it to
     * decide whether switching screens clears the audio playlist.
     */
    private String currentScreen;
    /**
     * Index of the highlighted button, also compared with a clicked button's tag to ignore repeat
     * taps.
     */
    private int selectedMenuIndex = 0;
    private boolean keepScreenOn = true;
    /**
     * Cached so returning to these tabs reuses the same instance; download and control fragments
     * are built fresh on each visit.
     */
    private PrayerFragment prayerFragment;
    private ReadingFragment readingFragment;
    private BibleFragment bibleFragment;
    private DrawerLayout drawerLayout;
    private FirebaseAnalytics analytics;

    /**
     * Logged out shows only buttons 0 and 1; logged in with a stored user shows all five. If
     * isLoggedIn is true but no user is stored, the buttons stay hidden while the audio buttons
     * are still told true.
     */
    private void updateMenuState(boolean isLoggedIn) {
        if (isLoggedIn && currentUser != null) {
            // Null and zero both mean no offline access: a range of 7 enables the download button,
            // 0 greys it out and disables it.
            if (currentUser.getOfflineDateRange() != null && currentUser.getOfflineDateRange() > 0) {
                menuButtons[3].setImageResource(R.drawable.menu_item3);
                menuButtons[3].setEnabled(true);
            } else {
                menuButtons[3].setImageResource(R.drawable.menu_dis_item3);
                menuButtons[3].setEnabled(false);
            }

            menuButtons[2].setVisibility(View.VISIBLE);
            menuButtons[3].setVisibility(View.VISIBLE);
            menuButtons[4].setVisibility(View.VISIBLE);

        } else {
            menuButtons[2].setVisibility(View.GONE);
            menuButtons[3].setVisibility(View.GONE);
            menuButtons[4].setVisibility(View.GONE);
        }

        if (prayerFragment != null) {
            prayerFragment.updateAudioButton(isLoggedIn);
        }

        if (readingFragment != null) {
            readingFragment.updateAudioButton(isLoggedIn);
        }
    }

    /**
     * Resets the previously selected button to its normal icon, then chooses the new one from the
     * fragment's tag; any unrecognised tag, prayer included, takes the default branch and selects
     * index 0.
     */
    private void highlightMenuFor(Fragment fragment) {
        if (fragment == null || menuButtons.length == 0 || fragment.getTag() == null) {
            return;
        }

        menuButtons[selectedMenuIndex].setImageResource(menuIconIds[selectedMenuIndex]);

        // Only the reading and default branches set currentScreen, so after bible, download or
        // control it still holds whichever of prayer or reading was last shown.
        switch (fragment.getTag()) {
            case "reading":
                currentScreen = "reading";
                menuButtons[1].setImageResource(R.drawable.menu_sel_item1);
                selectedMenuIndex = 1;
                break;

            case "bible":
                menuButtons[2].setImageResource(R.drawable.menu_sel_item2);
                selectedMenuIndex = 2;
                break;

            case "download":
                menuButtons[3].setImageResource(R.drawable.menu_sel_item3);
                selectedMenuIndex = 3;
                break;

            case "control":
                menuButtons[4].setImageResource(R.drawable.menu_sel_item4);
                selectedMenuIndex = 4;
                break;

            default:
                currentScreen = "prayer";
                menuButtons[0].setImageResource(R.drawable.menu_sel_item0);
                selectedMenuIndex = 0;
                break;
        }
    }

    /**
     * Lets other classes reach the signed-in user; null until a user is set.
     */
    public static UserDto getCurrentUser() {
        return currentUser;
    }

    /**
     * Besides enabling the logged-in menu, a resumed reading-type fragment is told to load its
     * content if it has none.
     */
    private void onSessionReady() {
        updateMenuState(true);
        var f = getSupportFragmentManager().findFragmentById(R.id.main_frame);

        // Skipped while paused, so a background activity does not start a content load.
        if (f instanceof ReadingBaseFragment && isActivityResumed()) {
            ((ReadingBaseFragment) f).reloadIfEmpty();
        }
    }

    /**
     * Auto-login callback: any result other than SUCCESS, null included, leaves the menu in its
     * logged-out form.
     */
    private void onTokenResult(Result r) {
        if (Result.SUCCESS.equals(r)) {
            onSessionReady();

        } else {
            updateMenuState(false);
        }
    }

    private void showAlertList(List list) {
        AlertListDialog.show(this, list);
    }

    private void closeDrawer() {
        setDrawerOpen(false);
    }

    /**
     * Online, a user that already has a non-empty token is treated as signed in at once; otherwise
     * auto-login is tried and its answer arrives in onTokenResult, while a false return from
     * autoLogin collapses the menu straight away. Offline, the menu collapses, and a foreground
     * bible or control screen is swapped for prayer.
     */
    private void handleSessionState(boolean isOn) {
        if (isOn) {
            if (currentUser != null && !TextUtils.isEmpty(currentUser.getToken())) {
                onSessionReady();

            } else if (!new UserService().autoLogin(this::onTokenResult)) {
                updateMenuState(false);
            }

        } else {
            updateMenuState(false);
            var f = getSupportFragmentManager().findFragmentById(R.id.main_frame);

            // Download is not in this check, so it stays on screen when the connection drops.
            if (f != null && ("bible".equals(f.getTag()) || "control".equals(f.getTag())) && isActivityResumed()) {
                // Going through the click handler reuses or creates the prayer fragment, applies
                // the playlist rule and closes the drawer exactly as a tap would.
                onMenuClicked(menuButtons[0]);
            }
        }
    }

    /**
     * resolveActivity returns null when no app can open the link, and startActivity is then
     * skipped instead of throwing ActivityNotFoundException.
     */
    private void openWebsite(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://portal.example/"));

        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        }
    }

    /**
     * Callback handed to every fragment this activity shows.
     */
    private void onFragmentSelected(Fragment f) {
        highlightMenuFor(f);
    }

    /**
     * Ignores a null view, a tap whose tag equals the selected index as a string (tag "1" while
     * index 1 is selected), and taps while finishing. Each branch replaces the frame only if its
     * fragment is not already added; the transaction is then committed and an open drawer is
     * closed half a second later.
     */
    private void onMenuClicked(View view) {
        if (view != null && !String.valueOf(selectedMenuIndex).equals(view.getTag()) && !isFinishing()) {
            var fragmentManager = getSupportFragmentManager();
            var ft = fragmentManager.beginTransaction();
            var id = view.getId();

            if (id == R.id.menuItem0) {
                //delay create fragment

                if (!"prayer".equals(currentScreen)) {
                    // Leaving another screen for prayer clears the queued audio; when
                    // currentScreen is already prayer the playlist is kept.
                    AudioPlayer.getInstance().clearPlaylist();
                }

                if (prayerFragment == null) {
                    prayerFragment = new PrayerFragment();
                }

                // Set on each visit so the cached fragment's callback targets this activity.
                prayerFragment.setFragmentListener(this::onFragmentSelected);

                // An already added fragment is left in place and the commit below runs with
                // nothing to do.
                if (!prayerFragment.isAdded()) {
                    ft.replace(R.id.main_frame, prayerFragment, "prayer");
                }

            } else if (id == R.id.menuItem1) {
                //delay create fragment

                if (!"reading".equals(currentScreen)) {
                    AudioPlayer.getInstance().clearPlaylist();
                }

                if (readingFragment == null) {
                    readingFragment = new ReadingFragment();
                }

                readingFragment.setFragmentListener(this::onFragmentSelected);

                if (!readingFragment.isAdded()) {
                    ft.replace(R.id.main_frame, readingFragment, "reading");
                }

            } else if (id == R.id.menuItem2) {
                //delay create fragment
                AudioPlayer.getInstance().pause();

                // Bible only pauses playback, keeping the playlist, unlike prayer and reading
                // which clear it when the screen changes.
                if (bibleFragment == null) {
                    bibleFragment = new BibleFragment();
                }

                bibleFragment.setFragmentListener(this::onFragmentSelected);

                if (!bibleFragment.isAdded()) {
                    ft.replace(R.id.main_frame, bibleFragment, "bible");
                }

            } else if (id == R.id.menuItem3) {
                // A new instance each time, so isAdded is false and the frame is always replaced.
                var df = new DownloadFragment();
                df.setFragmentListener(this::onFragmentSelected);

                if (!df.isAdded()) {
                    ft.replace(R.id.main_frame, df, "download");
                }

            } else if (id == R.id.menuItem4) {
                var cf = new ControlFragment();
                cf.setFragmentListener(this::onFragmentSelected);

                if (!cf.isAdded()) {
                    ft.replace(R.id.main_frame, cf, "control");
                }
            }

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The swap runs asynchronously after commit returns.
            ft.commit();

            // close drawer
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                // closeDrawer passes false to setDrawerOpen, so this always closes rather than
                // toggles.
                drawerLayout.postDelayed(this::closeDrawer, 500);
            }
        }
    }

    /**
     * Adds the first fragment with add rather than replace; only a stored preference exactly equal
     * to reading starts there, and anything else, a missing key included, starts on prayer.
     */
    private void showStartScreen() {
        var ft = getSupportFragmentManager().beginTransaction();
        String startScreen = PrefsUtil.getString(this, getString(R.string.default_screen_key), "prayer");

        if ("reading".equals(startScreen)) {
            if (readingFragment == null) {
                readingFragment = new ReadingFragment();
            }

            readingFragment.setFragmentListener(this::onFragmentSelected);
            ft.add(R.id.main_frame, readingFragment, "reading");

        } else {
            if (prayerFragment == null) {
                prayerFragment = new PrayerFragment();
            }

            prayerFragment.setFragmentListener(this::onFragmentSelected);
            ft.add(R.id.main_frame, prayerFragment, "prayer");
        }

        ft.commit();
    }

    /**
     * Forgets the last stop time, so the next onStart skips the ad-suppression and reload checks
     * entirely.
     */
    public static void clearAdTimestamp() {
        lastPauseTime = null;
    }

    public static void setCurrentUser(UserDto cu) {
        currentUser = cu;
    }

    /**
     * Besides the drawer and logo, wires all five menu buttons to onMenuClicked; must run before
     * anything indexes menuButtons.
     */
    private void initViews() {
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // Shifts the content by the drawer's visible width: a 300 px drawer at offset
                    // 0.5 moves the frame 150 px right, so the drawer appears to push the screen.
                    var contentView = (FrameLayout) findViewById(R.id.main_frame);

                    if (contentView != null) {
                        float moveFactor = (drawerView.getWidth() * slideOffset);
                        contentView.setTranslationX(moveFactor);
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });
        }

        //logo button 
        findViewById(R.id.logoButton).setOnClickListener(this::openWebsite);

        //menu buttons
        menuButtons[0] = findViewById(R.id.menuItem0);
        menuButtons[1] = findViewById(R.id.menuItem1);
        menuButtons[2] = findViewById(R.id.menuItem2);
        menuButtons[3] = findViewById(R.id.menuItem3);
        menuButtons[4] = findViewById(R.id.menuItem4);

        this.menuButtons[0].setOnClickListener(this::onMenuClicked);
        this.menuButtons[1].setOnClickListener(this::onMenuClicked);
        this.menuButtons[2].setOnClickListener(this::onMenuClicked);
        this.menuButtons[3].setOnClickListener(this::onMenuClicked);
        this.menuButtons[4].setOnClickListener(this::onMenuClicked);
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    /**
     * Writes the preference only when the value changes but always reapplies the window flag, so
     * onCreate can pass the stored value to set the flag without rewriting it.
     */
    public void setKeepScreenOn(boolean keepOn) {
        if (this.keepScreenOn != keepOn) {
            this.keepScreenOn = keepOn;
            PrefsUtil.putBoolean(this, getString(R.string.keep_screen_on_key), this.keepScreenOn);
        }

        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Connection callbacks may arrive off the main thread, so the view work is posted to the UI
     * thread.
     */
    @Override
    public void onStateChanged(boolean isOn) {
        runOnUiThread(() -> handleSessionState(isOn));
    }

    public void toggleDrawer() {
        setDrawerOpen(null);
    }

    /**
     * Null toggles from the drawer's current state; true or false force it open or closed.
     */
    public void setDrawerOpen(Boolean isOpen) {
        if (drawerLayout != null) {
            boolean open = isOpen == null ? !drawerLayout.isDrawerOpen(GravityCompat.START) : isOpen;

            if (open) {
                drawerLayout.openDrawer(GravityCompat.START);

            } else {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Requires a stored user; download and control fragments are not refreshed here.
     */
    public void updateUserSettings(UserSetting settings) {
        currentUser.setUserSettings(settings);

        if (prayerFragment != null) {
            prayerFragment.refreshSettings();
        }

        if (readingFragment != null) {
            readingFragment.refreshSettings();
        }

        if (bibleFragment != null) {
            bibleFragment.refreshSettings();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so returning shows the
        // same screen.
        moveTaskToBack(true);
    }

    /**
     * Order matters: the keep-screen flag is applied, the layout inflated and initViews fills the
     * buttons before showStartScreen adds the first fragment. Alerts load only when a user is
     * already stored and arrive in showAlertList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load keep on setting
        setKeepScreenOn(PrefsUtil.getBoolean(this, getString(R.string.keep_screen_on_key), true));

        //Obtain the FirebaseAnalytics instance
        analytics = FirebaseAnalytics.getInstance(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        initViews();

        if (currentUser != null) {
            new AlertLoader().loadAlerts(currentUser.getAlertDate(), this::showAlertList);
        }

        showStartScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered while visible; onStop clears it so callbacks stop reaching a stopped
        // activity.
        Telsafen.getInstance().setConnectionListener(this);
        ConnectivityMonitor.getInstance().startServerCheck();

        // Applies the offline state at once instead of waiting for a callback.
        if (!ConnectivityMonitor.getInstance().isConnected()) {
            // shrink the menu and return to prayer fragment
            handleSessionState(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without a user, the login screen replaces this one and nothing below runs.
        if (currentUser == null) {
            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return;
        }

        // Shown only when the user allows ads, has a token, and was away longer than
        // MIN_AD_INTERVAL or this is the first start.
        boolean showAd = currentUser.isDisplayAd();

        // Example: stopped 30 minutes ago gives 1,800,000 > 1,200,000, so prayer reloads and the
        // ad stays allowed; 3 hours also reloads reading; 5 minutes suppresses the ad.
        if (lastPauseTime != null) {
            long delay = System.currentTimeMillis() - lastPauseTime;

            if (delay > MIN_AD_INTERVAL) {
                //reload pages
                if (prayerFragment != null) {
                    prayerFragment.requestReload();
                }

            } else {
                showAd = false;
            }

            if (delay > READING_RELOAD_INTERVAL) {
                //reload pages
                if (readingFragment != null) {
                    readingFragment.requestReload();
                }
            }

            // Cleared so the same absence is not counted again.
            lastPauseTime = null;
        }

        if (showAd && !TextUtils.isEmpty(currentUser.getToken())) {
            // show ad here
            Telsafen.getInstance().showAd(this);
            // Stamped like a stop, so a start within twenty minutes of the ad shows no further ad.
            lastPauseTime = System.currentTimeMillis();
        }

        //setup firebase track user
        analytics.setUserId(currentUser.getUsername());
        // Both analytics and crash reports are tagged with the same username.
        FirebaseCrashlytics.getInstance().setUserId(currentUser.getUsername());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the start of the absence that onStart measures.
        lastPauseTime = System.currentTimeMillis();
        Telsafen.getInstance().setConnectionListener(null);
    }
}
