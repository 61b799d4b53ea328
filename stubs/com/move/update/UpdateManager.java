/*
 * Stand-in for the com.move.update app update library, which no registry serves: only the members
 * this app calls, written from its callers. The check URL answers with the newest versionCode as a
 * whole number; the download URL is a pattern with %d for that version.
 */
package com.move.update;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mUrl;
    private String mDownLoadUrl;
    private boolean mManual;
    private boolean mWifiOnly;
    private int mNotifyId;

    private UpdateManager(Context context) {
        mContext = context;
    }

    public static UpdateManager create(Context context) {
        return new UpdateManager(context);
    }

    public UpdateManager setUrl(String url) {
        mUrl = url;
        return this;
    }

    public UpdateManager setDownLoadUrl(String downLoadUrl) {
        mDownLoadUrl = downLoadUrl;
        return this;
    }

    /** Manual: the user is also told when there is no update, or when the check failed. */
    public UpdateManager setManual(boolean manual) {
        mManual = manual;
        return this;
    }

    public UpdateManager setWifiOnly(boolean wifiOnly) {
        mWifiOnly = wifiOnly;
        return this;
    }

    public UpdateManager setNotifyId(int notifyId) {
        mNotifyId = notifyId;
        return this;
    }

    /** Reads the newest version in the background and offers it when above the app's own. */
    public void check() {
        if (mWifiOnly) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int version;
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(open(mUrl), body, null);
                    version = Integer.parseInt(body.toString("UTF-8").trim());
                } catch (Exception e) {
                    if (mManual) tell("检查更新失败");
                    return;
                }
                int current;
                try {
                    current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    return;
                }
                if (version > current) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ask(version);
                        }
                    });
                } else if (mManual) {
                    tell("已是最新版本");
                }
            }
        }).start();
    }

    private void ask(final int version) {
        new AlertDialog.Builder(mContext).setTitle("发现新版本")
                .setMessage("是否下载并安装新版本？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(version);
                    }
                })
                .setNegativeButton("以后再说", null).show();
    }

    private void download(final int version) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(mContext)
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle("正在下载新版本").setOngoing(true);
                File file = new File(mContext.getExternalCacheDir(), "update" + version + ".apk");
                try {
                    copy(open(String.format(mDownLoadUrl, version)), new FileOutputStream(file), builder);
                } catch (IOException e) {
                    nm.cancel(mNotifyId);
                    tell("下载失败");
                    return;
                }
                nm.notify(mNotifyId, builder.setContentTitle("下载完成").setOngoing(false)
                        .setProgress(0, 0, false).build());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }).start();
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        return conn;
    }

    /** Copies the body to out; with a builder, the progress shows in the notification under the notify id. */
    private void copy(HttpURLConnection conn, OutputStream out, Notification.Builder builder) throws IOException {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        int length = conn.getContentLength();
        InputStream in = conn.getInputStream();
        long total = 0;
        int shown = -1;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
                int percent = length > 0 ? (int) (total * 100 / length) : 0;
                if (builder != null && percent != shown) {
                    shown = percent;
                    nm.notify(mNotifyId, builder.setProgress(100, percent, length <= 0).build());
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void tell(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
