package com.qualevio.hempelcd.helpers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

public class DownloadHelper {
    /**
     * Shows a notification on completion, and runs runnable on the main thread once this download
     * ends. runnable must be non-null.
     */
    public static void download(String url, String fileName, Context context, Runnable runnable) {

        DownloadListener listener = new DownloadListener(runnable);

        // Registered before enqueue, so a completion broadcast cannot arrive with nobody
        // listening. The receiver unregisters itself only when the broadcast for this download's
        // id arrives.
        context.registerReceiver(listener.onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri Download_Uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        //Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //Set whether this download may proceed over a roaming connection.
        request.setAllowedOverRoaming(false);
        //Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle(fileName);
        //Set the local destination for the downloaded file to the public Downloads directory
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Until this runs, id stays 0.
        listener.setDownloadId(downloadManager.enqueue(request));
    }

    private static class DownloadListener {
        private long id;
        private Runnable runnable;

        public DownloadListener(Runnable runnable) {
            this.runnable = runnable;
        }

        private BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Completion broadcasts for other downloads are ignored. This broadcast is also
                // sent for failed downloads, so runnable runs after a failure too.
                if (isIdDownloaded(ctx, intent)) {
                    ctx.unregisterReceiver(this);
                    runnable.run();
                }
            }
        };

        private boolean isIdDownloaded(Context ctx, Intent intent) {
            Bundle extras = intent.getExtras();
            new DownloadManager.Query();

            // getLong gives 0 when the extra is missing.
            Long downloadReference = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            return id == downloadReference;
        }

        public void setDownloadId(long id) {
            this.id = id;
        }
    }
}
