/*
 * Gets the main expansion file ready. At creation it checks the OBB folder and, if the file is
 * missing, connects a new DownloaderService and starts a download. Start and stop reconnect and
 * disconnect that service, and each resume checks again, dropping the service once the file is
 * there. Whenever the file is found, the activity is told through onObbResourceReady.
 */
package com.quanevo.bfg.placeholder.downloader;

import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.cc5.BuildConfig;

import java.io.File;

/**
 * Finds the main expansion file in the app's OBB folder, or asks Google Play to download it.
 * Download states reach this client while the activity is started.
 */
public class GooglePlayObbDownloaderClient implements DownloaderService.Client {
    /**
     * Non-null only while a download is still wanted.
     */
    private DownloaderService m_Downloader;

    public void onCreate() {
        if (!findObb()) {
            m_Downloader = new DownloaderService();
            m_Downloader.connect(this);
            m_Downloader.startDownload();
        }
    }

    /**
     * Reconnects the service that onStop disconnected, so download states reach this client again.
     */
    public void onStart() {
        if (m_Downloader != null) {
            m_Downloader.connect(this);
        }
    }

    /** The file may have been put in place while the game was away. */
    public void onResume() {
        // The search only runs while a download is pending, so a file found at creation is
        // reported only by onCreate.
        if (m_Downloader != null && findObb()) {
            m_Downloader.disconnect();
            m_Downloader = null;
        }
    }

    public void onStop() {
        // Disconnects but keeps the service, so onStart can reconnect it.
        if (m_Downloader != null) {
            m_Downloader.disconnect();
        }
    }

    private boolean findObb() {
        GameActivity activity = GameActivity.getGameActivity();
        File obb = new File(activity.getObbDir(),
                "main." + BuildConfig.RESOURCE_VERSION + "." + activity.getPackageName() + ".obb");
        if (!obb.isFile()) {
            return false;
        }
        activity.onObbResourceReady();
        return true;
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Only the unlicensed failure is shown to the player; other states are ignored.
        if (newState == DownloaderService.STATE_FAILED_UNLICENSED) {
            Toast.makeText(GameActivity.getGameActivity(),
                    "The game files could not be downloaded: Google Play did not confirm your licence.",
                    Toast.LENGTH_LONG).show();
        }
    }
}
