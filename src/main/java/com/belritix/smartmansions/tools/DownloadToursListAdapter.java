/*
 * Drives the tour download list. getView draws each row from its DownloadTourListItem flags, and
 * the row's buttons call startDownload, startTour or the activity's delete popup. startDownload
 * runs one download at a time on a background thread, streaming the zip from the configured URL
 * straight into TourUnzipManager. It then posts onDownloadFinished to the main thread to update
 * the item and notify the activity. mDownloadingPosition, set and cleared on the main thread,
 * marks the running download, and stopDownloadFile sets a flag that the thread checks before its
 * reads. goToTour resumes a tour start that waited for permissions.
 */
package com.belritix.smartmansions.tools;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.TourUnzipManager;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DownloadTourListItem;
import com.belritix.smartmansions.utils.FileLog;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Rows of the download screen: a tour with start and delete buttons when its content is there,
 * or a download button that fetches and unzips the tour's zip.
 */
public class DownloadToursListAdapter extends ArrayAdapter<DownloadTourListItem> {

    private static final String TAG = "DownloadToursListAdapter";
    /**
     * Starting a tour needs all three; any missing ones are requested together.
     */
    private static final String[] TOUR_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private final DownloadToursPopupActivity mActivity;
    private final int mRowLayout;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Name of the tour whose start waits on a permission request; null when none waits.
     */
    private String mPendingTourName;
    /**
     * -1 means no download runs; any other value is the row being downloaded.
     */
    private int mDownloadingPosition = -1;
    /**
     * volatile because the main thread writes it and the download thread reads it.
     */
    private volatile boolean mDownloadCancelled;

    public DownloadToursListAdapter(DownloadToursPopupActivity activity, int rowLayout,
            ArrayList<DownloadTourListItem> list, boolean autodownload, final int autodownloadPosition) {
        super(activity, rowLayout, list);
        mActivity = activity;
        mRowLayout = rowLayout;
        if (autodownload) {
            // Posted, so the download starts once the screen has finished its creation.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startDownload(autodownloadPosition);
                }
            });
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mRowLayout, parent, false);
        }
        final DownloadTourListItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.tour_icon)).setImageResource(item.getIconId());
        ((TextView) convertView.findViewById(R.id.tour_name)).setText(item.getDisplayName());
        TextView status = (TextView) convertView.findViewById(R.id.download_status);
        // The status text shows only after a failed or cancelled download; the failed wording wins
        // when both flags are set.
        status.setVisibility(item.isDownloadFailed() || item.isDownloadCancelled() ? View.VISIBLE : View.GONE);
        status.setText(item.isDownloadFailed() ? R.string.download_failed : R.string.download_cancelled);
        convertView.findViewById(R.id.download_progress)
                .setVisibility(item.isDownloading() ? View.VISIBLE : View.GONE);

        Button download = (Button) convertView.findViewById(R.id.button_download);
        // Download shows when the content is missing, and start and delete show when it is
        // present, so exactly one of the two button sets is visible.
        download.setVisibility(item.isContentAvailable() ? View.GONE : View.VISIBLE);
        // Listeners are set on every bind because a recycled row would keep the previous row's
        // listener and position.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(position);
            }
        });
        Button start = (Button) convertView.findViewById(R.id.button_start);
        start.setVisibility(item.isContentAvailable() ? View.VISIBLE : View.GONE);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTour(item.getName());
            }
        });
        Button delete = (Button) convertView.findViewById(R.id.button_delete);
        delete.setVisibility(item.isContentAvailable() ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showDeleteConfirmationPopup(item.getDisplayName(), item.getName(), position);
            }
        });
        return convertView;
    }

    /**
     * Checks each permission now; when all are granted, the activity opens the tour at once.
     */
    private void startTour(String tourName) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : TOUR_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            mActivity.goToTour(tourName);
        } else {
            // Remembered so goToTour can continue once the permission request returns.
            mPendingTourName = tourName;
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]),
                    DownloadToursPopupActivity.APP_PERMISSIONS_REQUEST);
        }
    }

    /**
     * Continues to the tour whose start waited for the permissions.
     */
    public void goToTour() {
        if (mPendingTourName != null) {
            String tourName = mPendingTourName;
            mPendingTourName = null;
            mActivity.goToTour(tourName);
        }
    }

    private void startDownload(final int position) {
        // Only one download runs at a time; taps on other rows do nothing while one is running.
        if (isDownloadInProgress()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Without storage permission the request is made, and the download is neither started
            // nor remembered.
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    DownloadToursPopupActivity.TOUR_PERMISSIONS_REQUEST);
            return;
        }
        final DownloadTourListItem item = getItem(position);
        // Example: a tour named castle downloads from the tour_download_url string followed by
        // castle.zip.
        final String url = mActivity.getString(R.string.tour_download_url) + item.getName() + ".zip";
        final File folder = new File(mActivity.getMansion().findTourByName(item.getName()).getContentPath());
        // All state is set before the thread starts, so a second tap or a cancel sees this
        // download as running.
        mDownloadingPosition = position;
        mDownloadCancelled = false;
        item.setDownloading(true);
        item.setDownloadCancelled(false);
        item.setDownloadFailed(false);
        mActivity.toggleDownloadCancel(View.VISIBLE);
        notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false on any exception, so the cleanup below treats the download as
                // failed.
                boolean downloaded = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // A cancel stops the download at its next read.
                    try (InputStream in = new FilterInputStream(connection.getInputStream()) {
                        // Only the three-argument read checks the flag; the IOException it throws
                        // leaves unzip and lands in the catch below.
                        @Override
                        public int read(byte[] buffer, int offset, int length) throws IOException {
                            if (mDownloadCancelled) {
                                throw new IOException("download cancelled");
                            }
                            return super.read(buffer, offset, length);
                        }
                    }) {
                        TourUnzipManager.unzip(in, folder);
                    }
                    // A cancel that arrives after the last read still counts as not downloaded.
                    downloaded = !mDownloadCancelled;
                } catch (IOException e) {
                    FileLog.e(TAG, "download of " + url + " stopped: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (!downloaded) {
                    // The folder is deleted after any failure or cancel, so a partly unzipped tour
                    // isn't left behind.
                    new AssetManagerUtil(mActivity).deleteFile(folder.getPath());
                }
                final boolean success = downloaded;
                // Item flags and the adapter change only on the main thread, through this post.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadFinished(item, success);
                    }
                });
            }
        }).start();
    }

    private void onDownloadFinished(DownloadTourListItem item, boolean success) {
        mDownloadingPosition = -1;
        item.setDownloading(false);
        item.setContentAvailable(success);
        // The cancel flag is read here rather than passed in: an unsuccessful download with the
        // flag set shows as cancelled, and one without it shows as failed.
        item.setDownloadCancelled(mDownloadCancelled);
        item.setDownloadFailed(!success && !mDownloadCancelled);
        mActivity.toggleDownloadCancel(View.GONE);
        notifyDataSetChanged();
        if (success) {
            mActivity.downloadComplete(item.getName());
        }
    }

    public boolean isDownloadInProgress() {
        return mDownloadingPosition >= 0;
    }

    public int getDownloadingPosition() {
        return mDownloadingPosition;
    }

    /**
     * Stops the running download; the download thread then removes what it unzipped.
     */
    public void stopDownloadFile(int position) {
        // A cancel for any other row is ignored, and mDownloadingPosition stays set until
        // onDownloadFinished runs.
        if (position == mDownloadingPosition) {
            mDownloadCancelled = true;
        }
    }

    /**
     * Replaces all rows with the items of the given list.
     */
    public void setListData(ArrayList<DownloadTourListItem> list) {
        clear();
        addAll(list);
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

    /**
     * After a delete: the row at the position turns to download when the content is gone.
     */
    public void refreshView(boolean deleted, int position) {
        if (deleted) {
            // When deleted is false the row stays as it was and is only redrawn.
            getItem(position).setContentAvailable(false);
        }
        notifyDataSetChanged();
    }
}
