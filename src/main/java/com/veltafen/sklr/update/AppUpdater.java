/*
 * Checks for app updates and downloads them. getInstance returns one process-wide instance that
 * holds a Context and an updateInfo record. isUpdateDue decides whether a check is due from the
 * stored last-check time. checkForUpdate fetches an XML description over HTTP, fills updateInfo
 * and compares versions; it does network I/O and throws on failure, so it belongs off the UI
 * thread. downloadUpdate queues the client file using the URL that checkForUpdate stored, and
 * attaches UpdateDownloadListener to install the file.
 */
package com.veltafen.sklr.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Xml;

import com.veltafen.bqjh.guide.R;
import com.veltafen.app.utils.FileUtils;
import com.veltafen.sklr.download.DownloadManager;
import com.veltafen.sklr.download.DownloadTask;
import com.veltafen.sklr.model.NavItem;
import com.veltafen.sklr.util.AppSettings;
import com.veltafen.sklr.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 检查并下载应用更新。
 */
public final class AppUpdater {
    /**
     * Holds the context from the first getInstance call for the life of the instance; contexts
     * passed later are ignored.
     */
    final Context context;

    private static final byte[] lock = new byte[0];
    private volatile static AppUpdater instance;

    /**
     * NavItem fields are reused here: itemId holds the server versionCode, name the versionName,
     * url the description, and iconUrl the client download URL.
     */
    public final NavItem updateInfo = new NavItem();

    private AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock makes sure only one is created.
     */
    public static AppUpdater getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppUpdater(context);
                }
            }
        }
        return instance;
    }

    public final boolean isUpdateDue() {
        Calendar rightNow = Calendar.getInstance();
        long current = rightNow.getTimeInMillis();
        // Whole days since the last check, rounded down. For example, 7.9 days gives 7 and returns
        // false, while 8 days returns true, so a check is due only after eight full days. A stored
        // time of 0 always makes one due.
        int days = (int) ((current - AppSettings.getInstance(context)
                                                .getLastCheckUpdate()) / DateUtils.DAY_IN_MILLIS);
        if (days > 7) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the server versionCode is greater than the installed one. Tags
     * missing from the XML leave the previous values in updateInfo.
     */
    public final boolean checkForUpdate() throws PackageManager.NameNotFoundException,
                                         IOException, XmlPullParserException {
        String xmlPath = context.getString(R.string.update_url);
        // 1. 请求xml文件
        XmlPullParser pullParser = Xml.newPullParser(); // 得到pull解析器
        // 解析服务器上的xml文件
        URL url = new URL(xmlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connecting may take up to 5 s and each read up to 10 s before an IOException is thrown.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        InputStream is = conn.getInputStream();
        // 设置输入流及编码
        pullParser.setInput(is, "utf-8");
        // 2.解析xml
        int type = pullParser.getEventType();
        // Walks every parser event up to the end of the document. Only the three known start tags
        // are read, and a repeated tag overwrites the earlier value.
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                String tag = pullParser.getName();
                if ("versionCode".equals(tag)) {
                    String versionCode = pullParser.nextText().trim();
                    // A non-numeric code such as "1.2" is skipped and leaves the previous itemId;
                    // "12" is stored as 12.
                    if (TextUtils.isDigitsOnly(versionCode)) {
                        updateInfo.setItemId(Integer.parseInt(versionCode));
                    }
                } else if ("versionName".equals(tag)) {
                    updateInfo.setName(pullParser.nextText().trim());
                } else if ("description".equals(tag)) {
                    // The description is stored untrimmed, unlike the two version fields.
                    updateInfo.setUrl(pullParser.nextText());
                }
            }
            // 进入下个节点
            type = pullParser.next();
            // 判断下个节点的类型
        }
        // 获得客户端地址
        updateInfo.setIconUrl(context.getString(R.string.client_url));

        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context
                                                               .getPackageName(),
                0);
        if (pInfo != null) {
            // An update is reported only when the server code is strictly greater. For example,
            // server 12 against installed 11 returns true, and 12 against 12 returns false.
            if (updateInfo.getItemId() > pInfo.versionCode) {
                return true;
            }
        }
        return false;
    }

    public final void downloadUpdate() {
        StoragePaths paths = StoragePaths.getInstance(context);
        // The file path is built from a fixed name in the download directory and passed through
        // makeUniquePath. Only its file-name part goes to the task, with the directory given
        // separately.
        String finalPath = paths.downloadDir + File.separator + "bibeishenqi.apk";
        finalPath = FileUtils.makeUniquePath(finalPath);
        String finalName = FileUtils.getFileName(finalPath);

        DownloadTask task = new DownloadTask(updateInfo.getIconUrl(), paths.downloadDir,
                finalName, context.getString(R.string.app_name), null);
        // The listener is registered before the task is added, so it is in place for the task's
        // callbacks.
        DownloadManager.getInstance(context).addListener(task,
                new UpdateDownloadListener(this));
        DownloadManager.getInstance(context).addTask(task);
    }
}
