package com.google.android.vending.expansion.downloader;

/**
 * STAND-IN for Google Play's expansion-file download service and its licence check, which are not
 * rebuilt here. The licence check always refuses, so no file is ever downloaded: a download ends
 * in STATE_FAILED_UNLICENSED, reported to the client connected at the time.
 */
public class DownloaderService {
    public static final int STATE_FAILED_UNLICENSED = 15;

    public interface Client {
        void onDownloadStateChanged(int newState);
    }

    private Client m_Client;

    public void connect(Client client) {
        m_Client = client;
    }

    public void disconnect() {
        m_Client = null;
    }

    public void startDownload() {
        if (m_Client != null) {
            m_Client.onDownloadStateChanged(STATE_FAILED_UNLICENSED);
        }
    }
}
