/*
 * Hosts the game's GL view and wires it to storage permission, expansion-file download, billing,
 * analytics and rating and store links. On API 23+ startup waits for READ_EXTERNAL_STORAGE. Only
 * after it is granted does the activity either start the Google Play OBB downloader or call
 * onObbResourceReady, which makes the view visible. The billing implementation is chosen by the
 * same ObbProvider type and registered with an ActivityObservable, which then receives every
 * lifecycle callback. The static gameActivity reference set in onCreate is how the renderer and
 * the native bridge reach this activity from other threads. Unlock state is kept in preferences
 * under the package name plus ".unlock".
 */
package com.quanevo.bfg.placeholder;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.UI.MoreGames;
import com.quanevo.bfg.placeholder.UI.RateAppDialog;
import com.quanevo.bfg.placeholder.billing.ActivityObservable;
import com.quanevo.bfg.placeholder.billing.Billing;
import com.quanevo.bfg.placeholder.billing.BillingAmazon;
import com.quanevo.bfg.placeholder.billing.BillingGoogle;
import com.quanevo.bfg.placeholder.downloader.GooglePlayObbDownloaderClient;
import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.quanevo.cc5.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class GameActivity extends FragmentActivity {
    /**
     * Request code for the system permission dialog, checked in onRequestPermissionsResult;
     * PERMISSION_REQUEST_CODE is the separate code for returning from the app settings screen.
     */
    private static final int REQUEST_READ_WRITE = 200;

    public GameView mView;
    public Bundle m_SaveBundle;
    /**
     * Static and only assigned in createMainGame, so UnlockMessage and isAppRated must not run
     * before it.
     */
    public static SharedPreferences m_SharedPreferences;
    protected ViewGroup mLayout;
    // In-app store object
    protected Billing m_BillingService;
    private static final int PERMISSION_REQUEST_CODE = 1;
    protected GooglePlayObbDownloaderClient mObbDownloader;

    protected ActivityObservable m_Observable;

    /**
     * Set either when a stored unlock count is found or on the first purchased item in
     * UnlockMessage; it stops message 1000 from being pushed more than once.
     */
    public boolean m_bIsUnlocked = false;
    /**
     * The "activity_pref" file holds only the firstrun flag; it is a different file from
     * m_SharedPreferences, which comes from getPreferences.
     */
    protected SharedPreferences prefs = null;

    public GameNativeMsgProcessor m_GameNativeMsgProcessor;
    private static final String m_FirstRunID = "firstrun";
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Points at the most recently created instance and stays null until the first onCreate.
     */
    protected static GameActivity gameActivity;

    public static GameActivity  getGameActivity() {
        return gameActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstState) {
        // Save bundle from parent call
        m_SaveBundle = savedInstState;
        prefs = getSharedPreferences("activity_pref", MODE_PRIVATE);

        super.onCreate(savedInstState);
        gameActivity = this;

        m_Observable = new ActivityObservable(this);
        m_GameNativeMsgProcessor = new GameNativeMsgProcessor();
        mView = new GameView(getApplication());
        // Stays hidden until onObbResourceReady runs, which happens only after permission is
        // granted and resources are ready.
        mView.setVisibility(View.INVISIBLE);
        mView.SetGameNativeMsgProcessor(m_GameNativeMsgProcessor);
        mLayout = new RelativeLayout(this);
        mLayout.addView(mView);

        // The advertising ID lookup blocks, so it runs in an AsyncTask and its result is posted
        // afterwards.
        new GetGAIDTask().execute();

        createMainGame();
        AnalyticsWrapper.requestDeepLink(this);
    }

    /**
     * When permission is still missing, the OBB and resource step is skipped here and
     * permissionIsGranted runs it later. Billing setup, unlock restore and setContentView run in
     * either case.
     */
    void createMainGame() {
        // Wait for permission
        boolean bWaitPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission() != PackageManager.PERMISSION_GRANTED) {
                bWaitPermission = true;
                requestPermission(true);
            } else {
                bWaitPermission = false;
                Log.v("TEST_LOG", "READ_EXTERNAL_STORAGE Permission is granted");
                mView.onViewPermissionReady();
            }
        } else {
            bWaitPermission = false;
            mView.onViewPermissionReady();
        }
        if (!bWaitPermission) {
            Log.v("GameActivity", "ObbProvider type: " + ObbProvider.getObbProviderTypeString());
            if (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE) {
                mObbDownloader = new GooglePlayObbDownloaderClient();
                mObbDownloader.onCreate();
            } else {
                onObbResourceReady();
            }
        }

        // The store for billing follows the OBB provider: Google for GOOGLE, BillingAmazon for any
        // other type.
        if (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE) {
            // Create In app service
            m_BillingService = new BillingGoogle();
            m_Observable.addObserver(m_BillingService);
        } else {
            // Create In app service
            m_BillingService = new BillingAmazon();
            m_Observable.addObserver(m_BillingService);
        }
        // Runs after the billing observer has been added, so billing takes part in the create
        // step.
        m_Observable.onCreate();

        m_SharedPreferences = getPreferences(MODE_PRIVATE);
        String UnlockID = getPackageName() + ".unlock";
        // A stored count of 1 or more, for example 1 after an earlier purchase, pushes message
        // 1000 and marks the game unlocked again at each launch.
        int unlockCount = m_SharedPreferences.getInt(UnlockID, 0);
        if (unlockCount > 0) {
            m_GameNativeMsgProcessor.pushMessage(1000);
            m_bIsUnlocked = true;
        }

        setContentView(mLayout);
    }

    /**
     * The renderer calls this from the GL thread, so the activity launch is posted to the UI
     * thread.
     */
    void  showMoreGames() {

        GameActivity.this.runOnUiThread(new Runnable() {


            @Override
            public void run() {
                Intent i = new Intent(GameActivity.this, MoreGames.class);
                GameActivity.this.startActivity(i);
            }
        });
    }

    /**
     * Uses the same package-name plus ".unlock" ID that UnlockMessage and createMainGame use as
     * the preference key.
     */
    public void unlockGame() {
        String UnlockID = getPackageName() + ".unlock";
        m_BillingService.purchase(UnlockID, "");
    }

    /**
     * The count goes up at most once per process, because the flag flips on the first item.
     * Example: not unlocked, stored count 0 and three items gives count 1 and a single 1000 push.
     * When already unlocked, or for an empty array, the old count is written back unchanged.
     */
    public void UnlockMessage(String[] p_Item) {
        if (p_Item == null) {
            return;
        }
        String UnlockID = getPackageName() + ".unlock";

        int NumUnlock = m_SharedPreferences.getInt(UnlockID, 0);
        for (int i = 0; i < p_Item.length; i++) {
            if (!m_bIsUnlocked) {
                m_bIsUnlocked = true;
                m_GameNativeMsgProcessor.pushMessage(1000);
                NumUnlock++;
            }
        }

        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(UnlockID, NumUnlock);
        // commit writes synchronously, so the count is on disk before the method returns.
        editor.commit();
    }

    public boolean isAppRated() {
        return m_SharedPreferences.getInt("never_rate_dialog", 0) > 0;
    }

    public void rateDialog() {
        GameActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RateAppDialog d = new RateAppDialog();
                d.show(getSupportFragmentManager(), "rate_dialog");
            }
        });
    }

    /**
     * Tries the in-app store URL first and falls back to the web URL when no activity can handle
     * it; a failure on the fallback is not caught.
     */
    public void rateApp()
    {
        boolean bGoogle = (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE);
        String url = this.getResources().getString(bGoogle ? R.string.rate_game_inapp_url_google : R.string.rate_game_inapp_url_amazon);
        try {
            startActivity(openIntentForUrl(url));
        } catch (ActivityNotFoundException e) {
            url = this.getResources().getString(bGoogle ? R.string.rate_game_url_google : R.string.rate_game_url_amazon);
            startActivity(openIntentForUrl(url));
        }
    }

    private Intent openIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s", url)));
        // The launched page is kept out of the history and opens as a separate document task, so
        // returning does not leave it on top of the game.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    public void showPage(String url)
    {
        startActivity(openIntentForUrl(url));
    }

    public void showMoreGames(String areaName)
    {
        boolean bGoogle = (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE);
        String url = this.getResources().getString(bGoogle ? R.string.more_games_url_google : R.string.more_games_url_amazon);
        // If no app can open the link, nothing happens.
        try {
            startActivity(openIntentForUrl(url));
        } catch (ActivityNotFoundException e) {
        }
    }

    public void showDominiAppPage(String areaName)
    {
        boolean bGoogle = (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE);
        String url = this.getResources().getString(bGoogle ? R.string.more_games_app_url_google : R.string.more_games_app_url_amazon);
        try {
            startActivity(openIntentForUrl(url));
        } catch (ActivityNotFoundException e) {
        }
    }

    public void sendMail(String address) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        // EXTRA_EMAIL expects an array, so the single address is wrapped. Subject and body are
        // left empty.
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {
                address
        });
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(i, "Send mail..."));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The game view is told about every focus change.
        mView.onFocusChanged(hasFocus);
    }

    public ViewGroup getLayout() {
        return mLayout;
    }

    @Override
    protected void onStart() {
        // The downloader exists only once the Google provider path has run, which may wait for
        // permission, so it can be null here.
        if (mObbDownloader != null) {
            mObbDownloader.onStart();
        }
        super.onStart();
        m_Observable.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mView.onPause();

        m_Observable.onPause();

        AnalyticsWrapper.onPause(this);
    }

    @Override
    protected void onResume() {
        if (mObbDownloader != null) {
            mObbDownloader.onResume();
        }
        super.onResume();
        mView.onResume();

        m_Observable.onResume();

        AnalyticsWrapper.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        m_Observable.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        if (mObbDownloader != null) {
            mObbDownloader.onStop();
        }
        super.onStop();

        m_Observable.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        m_Observable.onDestroy();

        AnalyticsWrapper.shutdown(this);
    }

    /**
     * super is not called, so back never finishes the activity directly; it pushes message 1001 to
     * the native side and lets observers react.
     */
    @Override
    public void onBackPressed() {
        openQuitDialog();

        m_Observable.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is swallowed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returning from the settings screen re-checks the permission. If it is still denied,
            // requestPermission(false) can reopen settings, and this repeats until the user grants
            // it.
            if (requestCode == PERMISSION_REQUEST_CODE) {
                if (checkPermission() == PackageManager.PERMISSION_GRANTED) {
                    permissionIsGranted();
                } else {
                    requestPermission(false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

        m_Observable.onActivityResult(requestCode, resultCode, data);

        // Logging payment
        HashMap<String, String> logparams = new HashMap<String,String>();
        // A NullPointerException from Flurry's payment logging is printed and dropped so the
        // result handling goes on.
        try {
            FlurryAgent.logPayment(resultCode, data, logparams);
        } catch ( NullPointerException e ) {
            e.printStackTrace();
        }
    }

    // Open dialog for requests quit game
    private void openQuitDialog() {
        m_GameNativeMsgProcessor.pushMessage(1001);
    }


    private int checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            return PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * firstRun defaults to true and is forced false for any repeat request. Example: first launch
     * passes true and true, so the system dialog appears. After "don't ask again" the rationale
     * flag is false and async is false, so app settings open instead. The toast is shown on every
     * M+ level except 7.1 (N_MR1).
     */
    private void requestPermission(boolean async) {
        boolean firstRun   = prefs.getBoolean(m_FirstRunID, true);
        if (!async) {
            firstRun = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean shouldShow = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!shouldShow && !firstRun) {
                openApplicationSettings();
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_WRITE);
            }

            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1)
                Toast.makeText(getApplicationContext(),
                        "You must enable this permission to play the game.",
                        Toast.LENGTH_SHORT).show();
        }
    }

    private void openApplicationSettings() {
        Intent appSettingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        // The result comes back in onActivityResult under PERMISSION_REQUEST_CODE.
        startActivityForResult(appSettingsIntent, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == REQUEST_READ_WRITE) {
                // Only the first result, READ_EXTERNAL_STORAGE, decides; an empty array, as on a
                // cancelled request, counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionIsGranted();
                } else {
                    requestPermission(false);
                }
            }
        }
    }

    /**
     * Continues the startup that createMainGame skipped while it waited for permission.
     */
    public void permissionIsGranted() {
        mView.onViewPermissionReady();
        Log.v("GameActivity", "ObbProvider type: " + ObbProvider.getObbProviderTypeString());
        if (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE) {
            mObbDownloader = new GooglePlayObbDownloaderClient();
            mObbDownloader.onCreate();
        } else {
            onObbResourceReady();
        }
    }

    /**
     * Clears firstrun before the process is killed, using commit so it is saved first. Later
     * denials then go to app settings rather than the system dialog.
     */
    public void ExiGame() { if (prefs.getBoolean(m_FirstRunID, true)) {
        prefs.edit().putBoolean(m_FirstRunID, false).commit();
    }

        int pid = android.os.Process.myPid();
        try {
            android.os.Process.killProcess(pid);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onObbResourceReady() {
        // Set main view
        mView.setVisibility(View.VISIBLE);
        mView.onObbResourceReady();
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate of a fixed package. A missing package
     * or algorithm is printed and ignored.
     */
    private void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.quanevo.mt6",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " +
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    // Client for remote command
    protected static class CommandHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * Created on the thread that builds the activity, so it binds to the main looper, and posts to
     * it run on the UI thread.
     */
    Handler commandHandler = new CommandHandler();

    public class GetGAIDTask extends AsyncTask<String, Integer, String> {

        /**
         * Returns "ERROR" when ad tracking is limited and "false" when the info cannot be read.
         * Otherwise it returns the advertising ID.
         */
        protected String getForGoogle()
        {
            AdvertisingIdClient.Info ai = null;
            try {
                ai = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.this.getBaseContext());
                if ( ai != null && ai.isLimitAdTrackingEnabled() ){
                    return "ERROR";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
            return ( ai != null )?ai.getId():"false";
        }

        protected String getForAmazon()
        {
            ContentResolver cr = getContentResolver();
            // Defaults to 2 when the setting is absent; only an explicit 0 returns an ID, and 1 or
            // 2 give null.
            int limit = Settings.Secure.getInt(cr, "limit_ad_tracking", 2);
            if( limit == 0 ) {
                return Settings.Secure.getString(cr, "advertising_id");
            } else {
                return null;
            }
        }

        @Override
        protected String doInBackground(String... adParams) {
            return getForGoogle();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                return;
            }
            // A null result and the limited-tracking marker both stop the report; "false" is still
            // sent as the id.
            if (result != null && result == "ERROR") {
                return;
            }
            String result_string = "http://stats.example/dev/index.php?idfa_counter=" + result + "&idfa_platform=google" ;
            new RequestToServer().execute(result_string);
        }
    }
}
