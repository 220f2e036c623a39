/*
 * Holds a tour row's fixed name, display name and icon, plus four flags that the download adapter
 * reads to draw the row and rewrites as downloads start and finish.
 */
package com.belritix.smartmansions.utils;

/**
 * One row of the download list: a tour and the state of its content and download.
 */
public class DownloadTourListItem {

    private final int mIconId;
    /**
     * In the adapter the name builds the download URL, finds the tour and starts it, while the
     * display name is shown in the row and the delete popup.
     */
    private final String mName;
    private final String mDisplayName;
    /**
     * Chooses between the download button and the start and delete buttons.
     */
    private boolean mContentAvailable;
    private boolean mDownloading;
    /**
     * Cancelled and failed each show the status line; after a download the adapter sets at most
     * one of them to true.
     */
    private boolean mDownloadCancelled;
    private boolean mDownloadFailed;

    public DownloadTourListItem(int iconId, String name, String displayName,
            boolean contentAvailable, boolean downloading, boolean downloadCancelled,
            boolean downloadFailed) {
        mIconId = iconId;
        mName = name;
        mDisplayName = displayName;
        mContentAvailable = contentAvailable;
        mDownloading = downloading;
        mDownloadCancelled = downloadCancelled;
        mDownloadFailed = downloadFailed;
    }

    public int getIconId() {
        return mIconId;
    }

    public String getName() {
        return mName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean isContentAvailable() {
        return mContentAvailable;
    }

    public void setContentAvailable(boolean contentAvailable) {
        mContentAvailable = contentAvailable;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    public void setDownloading(boolean downloading) {
        mDownloading = downloading;
    }

    public boolean isDownloadCancelled() {
        return mDownloadCancelled;
    }

    public void setDownloadCancelled(boolean downloadCancelled) {
        mDownloadCancelled = downloadCancelled;
    }

    public boolean isDownloadFailed() {
        return mDownloadFailed;
    }

    public void setDownloadFailed(boolean downloadFailed) {
        mDownloadFailed = downloadFailed;
    }
}
