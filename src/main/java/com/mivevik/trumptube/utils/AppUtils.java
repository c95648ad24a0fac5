/*
 * Static helpers shared across the app: network checks, url checks, HTTP fetching, and JSON
 * parsing that picks a playable url out of Dailymotion or YouTube quality lists. It also builds
 * share, store and email intents, draws bitmaps, formats date strings, and offers many typed
 * getters and setters over the default SharedPreferences. Most state lives in those preferences
 * under fixed keys, each read with its own default and written with a synchronous commit, plus one
 * static counter in memory. The self-update path resolves the download directory, then either
 * installs an apk already there whose signing certificates match this app's, or starts a
 * FileDownloader task whose listener drives notifications and a completion broadcast.
 */
package com.mivevik.trumptube.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.SettingActivity;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.download.notification.NotificationHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App的工具方法
 */
public class AppUtils
{
    private static final String TAG = AppLog.tagFor(AppUtils.class);
    /**
     * Incremented only by nextCounter; it lives as long as the process and is not guarded for use
     * from several threads.
     */
    private static int counter = 0;

    private static String DAILYMOTION_EMBED_URL = "http://www.dailymotion.com/embed/video/";
    private static String DAILYMOTION_VIDEO_URL = "http://www.dailymotion.com/video/";
    /**
     * Format string whose single %s takes a YouTube video id; the other query parameters are
     * fixed.
     */
    public static String YOUTUBE_VIDEO_INFO_URL = "http://www.youtube.com/get_video_info?video_id=%s&asv=3&el=detailpage&hl=en_US";

    public static Uri getFileUri(Context context, File file)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.mivevik.trumptube.fileProvider", file);
        }
        else
            return Uri.fromFile(file);
    }

    /**
     * 判断是否是移动网络
     */
    public static boolean isOnMobileNetwork(Context context)
    {
        // getActiveNetworkInfo returns null when no network is active, which falls through to
        // false; any active type other than wifi or mobile, such as ethernet, also gives false.
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return false;
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    //on only wifi download
    public static boolean confirmDownloadOnNetwork(final Context context, Boolean isDownload)
    {
        // Returns true, meaning the caller may go on, when isDownload is false or the only-wifi
        // preference is off; the dialog is shown whenever that preference is on, without
        // consulting the current network. Showing the dialog returns false at once: the positive
        // button opens SettingActivity and the negative button clears the preference, but neither
        // starts the download, so the user has to start it again. isDownload is unboxed, so null
        // throws NullPointerException.
        if (isDownload && AppUtils.isOnlyWifiDownload(context)) {
            // context has to be one that can host a dialog window, such as an Activity;
            // setCancelable(false) means back presses and outside taps cannot close it without
            // choosing a button.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.remind))
                    .setMessage(context.getString(R.string.toast_download_onlywifi))
                    .setPositiveButton(context.getString(R.string.go_to_set), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, SettingActivity.class);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.can_download_2g), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.setOnlyWifiDownload(context, false);
                        }
                    }).setCancelable(false);
            // getButton only returns the buttons once show() has built the dialog, so the colours
            // are applied after showing it.
            AlertDialog alertDialog = builder.show();
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
            return false;
        }
        return true;
    }

    /**
     * 判断是否连接网络
     */
    public static boolean isNetworkConnected(Context context)
    {
        // Connected or still connecting on either the mobile or the wifi network counts as online;
        // mobile is checked first and returns early, and other network types such as ethernet are
        // not looked at.
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectManager == null) return false;
        NetworkInfo.State state = null;
        // 3G
        NetworkInfo networkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
            state = networkInfo.getState();
            if (NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state) {
                return true;
            }
        }
        // Wifi
        networkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // No wifi network info at all, so only the mobile check above could have returned true.
        if (networkInfo == null)
            return false;
        state = networkInfo.getState();
        return NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state;
    }

    /**
     * 根据url返回内容
     */
    public static String fetchUrlContent(String urlString)
    {
        // Reads the whole body line by line and joins the lines with no separator, so line breaks
        // are dropped. On a malformed url or any IO error the stack trace is printed and whatever
        // was read so far is returned, possibly an empty string, so callers cannot tell a failure
        // from an empty body. The reader uses the platform default charset. The call blocks, and
        // Android throws NetworkOnMainThreadException if it runs on the main thread.
        HttpURLConnection urlConnection = null;
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(urlString);
            // start connection
            urlConnection = (HttpURLConnection) url.openConnection();
            // HttpURLConnection throws IOException here for error statuses such as 404, which
            // lands in the IOException branch below.
            InputStream in = urlConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return sb.toString();
    }

    /**
     * 寻找Dailymotion
     */
    public static String findDailymotionUrl(String content)
    {
        // content must be a JSON object keyed by quality label, and null content throws. contains
        // is only a cheap test on the raw text, so a label such as 480 appearing anywhere, even
        // inside a url, triggers a full parse of the content that may still yield an empty string.
        String result = "";
        // Qualities are tried in the order 480, 720, 380, 1080, 240, auto, each whose text is in the
        // raw content, until one gives a url; "" when none does.
        if (content.contains("480")) {
            result = getUrlFromQualityArray(content, "480");
        }
        // getUrlFromQualityArray returns an empty string on a missing key or bad JSON, so a failed
        // lookup moves on to the next label rather than ending the search.
        if (result.equals("") && content.contains("720")) {
            result = getUrlFromQualityArray(content, "720");
        }
        if (result.equals("") && content.contains("380")) {
            result = getUrlFromQualityArray(content, "380");
        }
        if (result.equals("") && content.contains("1080")) {
            result = getUrlFromQualityArray(content, "1080");
        }
        if (result.equals("") && content.contains("240")) {
            result = getUrlFromQualityArray(content, "240");
        }
        if (result.equals("") && content.contains("auto")) {
            result = getUrlFromQualityArray(content, "auto");
        }
        return result;
    }

    /**
     * 寻找Youtube
     */
    public static String findYoutubeUrl(String urlContent)
    {
        // Only one quality is looked up: the first of 360p, 720p, 540p, 1080p whose text appears
        // in the content. If that label's entry has an empty url or the JSON does not parse, an
        // empty string comes back without trying the others. For example, content holding both
        // 720p and 1080p entries is searched for 720p only.
        String youtubeDownloadUrl = "";
        if (urlContent.contains("360p")) {
            youtubeDownloadUrl = findYoutubeUrlInArray(urlContent, "360p");
        }
        else if (urlContent.contains("720p")) {
            youtubeDownloadUrl = findYoutubeUrlInArray(urlContent, "720p");
        }
        else if (urlContent.contains("540p")) {
            youtubeDownloadUrl = findYoutubeUrlInArray(urlContent, "540p");
        }
        else if (urlContent.contains("1080p")) {
            youtubeDownloadUrl = findYoutubeUrlInArray(urlContent, "1080p");
        }
        return youtubeDownloadUrl;
    }

    private static String findYoutubeUrlInArray(String content, String filter)
    {
        String urlResult = "";
        try {
            // content must be a top-level JSON array of objects with quality and url string
            // fields. getString throws JSONException when a field is missing, which ends the
            // search. Because any hit returns at once, the result at that point is an empty
            // string.
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (filter.equals(object.getString("quality"))) {
                    urlResult = object.getString("url");
                }
                // urlResult only changes on an exact quality match, so this returns on the first
                // matching entry whose url is non-empty and keeps looking past a match with an
                // empty url.
                if (!urlResult.equals("")) {
                    return urlResult;
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return urlResult;
    }

    private static String getUrlFromQualityArray(String content, String quality)
    {
        String urlResult = "";
        try {
            // Expects a JSON object whose value under the quality key is an array of objects with
            // a url field, and returns the first non-empty url in that array. A missing key, a
            // non-array value or an entry without url throws JSONException. Since a non-empty url
            // returns at once, the method yields an empty string whenever the exception is caught.
            JSONObject jsonObject = new JSONObject(content);
            JSONArray jsonArray = jsonObject.getJSONArray(quality);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject qualityEntry = jsonArray.getJSONObject(i);
                urlResult = qualityEntry.getString("url");
                if (!urlResult.equals("")) {
                    return urlResult;
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return urlResult;
    }

    /**
     * 分享APP
     */
    public static void shareApp(Context context)
    {
        // The share text is the localized message followed by a landing url tagged with the
        // device's language code. The image url is chosen per language: Portuguese and Spanish
        // have their own image and every other language gets the English one.
        String urlShare = "http://www.appvendor.example/?lang=" + Locale.getDefault().getLanguage();
        String contentShare = context.getResources().getString(R.string.facebook_share_content) + urlShare;
        String urlImage = "http://www.appvendor.example/img/share_en.jpg";

        if (Locale.getDefault().getLanguage().equals("pt")) {
            urlImage = "http://www.appvendor.example/img/share_pt.jpg";
        }
        else if (Locale.getDefault().getLanguage().equals("es")) {
            urlImage = "http://www.appvendor.example/img/share_es.jpg";
        }

        Uri imgUri = Uri.parse(Glide.with(context).load(urlImage).asBitmap().toString());

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, contentShare + "\n" + urlImage);
        intent.setType("text/plain");

        // From Android M on, the chooser is built from explicit per-app intents. Packages whose
        // names contain whatsapp, facebook or com.snapchat.android get the text plus a stream
        // extra. Packages containing this app's own id are skipped, so the app does not offer
        // itself as a target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
            List<Intent> extraIntentList = new ArrayList<>();
            String packageName;
            for (int i = 0; i < matches.size(); i++) {
                ResolveInfo info = matches.get(i);
                packageName = info.activityInfo.packageName;
                Intent customIntent = new Intent();
                customIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                customIntent.setAction(Intent.ACTION_SEND);
                customIntent.setType("text/plain");
                customIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));

                if (packageName.contains("whatsapp") || packageName.contains("facebook") ||
                        packageName.contains("com.snapchat.android")) {
                    customIntent.putExtra(Intent.EXTRA_TEXT, contentShare);
                    customIntent.putExtra(android.content.Intent.EXTRA_STREAM, imgUri);
                }
                else if (packageName.contains("com.mivevik.trumptube")) {
                    continue;
                }
                // LabeledIntent keeps each target's own label and icon in the chooser; the package
                // name passed in tells the system where to load that icon from.
                extraIntentList.add(new LabeledIntent(customIntent, packageName, info.loadLabel(pm), info.icon));
            }

            LabeledIntent[] extraList = extraIntentList.toArray(
                    new LabeledIntent[extraIntentList.size()]);
            // The chooser's base intent is empty, so targets come only from EXTRA_INITIAL_INTENTS;
            // if matches is empty the chooser has nothing to offer.
            Intent chooseIntent = Intent.createChooser(new Intent(),
                    context.getString(R.string.chose_share_client));
            chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraList);
            context.startActivity(chooseIntent);
        }
        else {
            // Before M, the plain text intent, with the message and image url together in
            // EXTRA_TEXT, goes straight to the system chooser.
            context.startActivity(Intent.createChooser(intent,
                    context.getString(R.string.chose_share_client)));
        }
    }

    /**
     * The MIME type is looked up in the platform MimeTypeMap from the extension of the shared
     * uri's string form. flv is set to video/x-flv by hand so that extension always gets a type,
     * even if the map has none. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the
     * content uri produced on N and later.
     */
    public static void shareVideoFile(Context context, int downloadId, String fileFullPath)
    {
        File file = new File(fileFullPath);
        if (file.exists()) {
            AppLog.info("TEST", "file exist");
        }
        //setting intent
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //get file extension
        String extension = MimeTypeMap.getFileExtensionFromUrl(getFileUri(context, file).toString());
        //get type from extension
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);

        AppLog.info(TAG, extension + "," + type);
        if (extension.equals("flv")) {
            type = "video/x-flv";
        }
        intent.putExtra(android.content.Intent.EXTRA_STREAM, getFileUri(context, file));


        intent.setType(type);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.chose_share_client)));
    }

    /**
     * 发送反馈邮件
     */
    public static void sendFeedbackEmail(Context context)
    {
        // The body ends with the device model, the version name from preferences (a fixed default
        // until setVersionName stores one) and a further localized note. queryIntentActivities is
        // checked first, so a device with no handler for this plain/text SEND intent gets a toast
        // instead of a chooser.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        String[] sendTo = {"feedback@appvendor.example"};
        String subject = context.getString(R.string.feedback_subject);
        String phoneModel = Build.MODEL;
        String currentVersion = "Version：" + getVersionName(context);
        String features = context.getString(R.string.feedback_more);
        String emailBody = context.getString(R.string.feedback_body) + "\n\n\n" + phoneModel + "\n" + currentVersion + "\n" + features;
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sendTo);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> info = manager.queryIntentActivities(emailIntent, 0);
        if (info.size() > 0) {
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.chose_email_client)));
        }
        else {
            Toast.makeText(context, "Sorry,Can't find a email client app to send email.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * There is no resolveActivity check here, so startActivity throws ActivityNotFoundException
     * when nothing handles the chosen url.
     */
    public static void openFacebookPage(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getFacebookUrl(context)));
        context.startActivity(intent);
    }

    public static String getFacebookUrl(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        String fbUrl = "https://www.facebook.com/ExamplePage/";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
            versionCode = packageInfo.versionCode;
            if (versionCode >= 3002850) {
                fbUrl = "fb://facewebmodal/f?href=" + "https://www.facebook.com/ExamplePage/";
            }
            else {
                fbUrl = "fb://page/0000000000000000";
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // Facebook app not installed: keep the web url
        }
        return fbUrl;
    }

    /**
     * share video
     */
    public static void shareVideoFileWithAction(Context context, String fileFullPath, String type)
    {
        // type is used as the intent action, such as Intent.ACTION_SEND, not as a MIME type. The
        // MIME type is always video/mp4, whatever the file's extension.
        File file = new File(fileFullPath);
        Uri uri = getFileUri(context, file);

        Intent intent = new Intent();
        intent.setAction(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/mp4");

        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.chose_share_client)));
    }

    public static Rect getViewScreenRect(View view)
    {
        // Returns null for a null view or when getLocationOnScreen throws NullPointerException.
        // Otherwise the rect runs from the view's on-screen top-left corner by its current size:
        // location (10, 200) with size 300x50 gives left 10, top 200, right 310, bottom 250. A
        // view that has not been laid out yet has size 0 and gives an empty rect.
        Rect mRect = null;
        int[] location = new int[2];
        if (view != null) {
            try {
                view.getLocationOnScreen(location);
            }
            catch (NullPointerException e) {
                return mRect;
            }

            mRect = new Rect();
            mRect.left = location[0];
            mRect.top = location[1];
            mRect.right = mRect.left + view.getWidth();
            mRect.bottom = mRect.top + view.getHeight();
        }
        return mRect;
    }

    /**
     * 应用商店打开该App
     */
    public static void openAppInStore(Context context, String packName)
    {
        // Tries the market scheme first, handled by a store app, then the Play web page for a
        // browser, and shows a toast only when neither resolves. resolveActivity is checked before
        // each startActivity, so no intent without a handler is started.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packName));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
        else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packName));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
            else {
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.no_browser), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 判断应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        // GET_UNINSTALLED_PACKAGES also matches a package that was uninstalled but kept its data,
        // so such a package counts as installed here.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchOrInstallApp(Context context, String packName)
    {
        // The installed branch launches a fixed class name, packName plus
        // .activity.SplashActivity, and startActivity throws if that activity is missing or not
        // exported. Otherwise a web page is opened in a browser. When no browser resolves, a toast
        // is shown using the application context held by FacebookSdk.
        if (isPackageInstalled(context, packName)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packName, packName + ".activity.SplashActivity");
            intent.setComponent(cn);
            context.startActivity(intent);
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.chatapp.example/?referrer=videoapp"));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
            else {
                Toast.makeText(FacebookSdk.getApplicationContext(), context.getString(R.string.no_browser), Toast.LENGTH_LONG).show();
            }
        }
    }

    public static String formatFileSize(long size)
    {
        // size / 1024 is long division done before the value becomes a double, so the remainder is
        // dropped. For example, 1,536 bytes gives 1 and prints as 1.00 K, and 5,000,000 bytes
        // gives 4882, which is above 1024, so it prints 4882 / 1024 as 4.77 M. Exactly 1,048,576
        // bytes gives 1024, which is not above 1024, so it stays 1024.00 K. The decimal separator
        // follows the default locale.
        DecimalFormat df = new DecimalFormat("0.00 ");
        double dSize = size / 1024;
        String fileSize;
        if (dSize > 1024) {
            double fSize = dSize / 1024;
            fileSize = df.format(fSize) + "M";
        }
        else {
            fileSize = df.format(dSize) + "K";
        }
        return fileSize;
    }

    /**
     * Pre-increments the shared counter, so the first call returns 1. The increment is not atomic,
     * so concurrent callers can get the same value, and after Integer.MAX_VALUE it wraps to
     * Integer.MIN_VALUE.
     */
    public static int nextCounter()
    {
        counter++;
        return counter;
    }

    public static boolean isSupportedVideoUrl(String url)
    {
        // Lower-cases the url, then returns true only when both tests pass: it contains one of the
        // listed extensions or the espn host text, and it also contains one of the two host names
        // in the inner check. Matching is by substring anywhere in the url. So a vuclip.com link
        // containing .mp4 gives true, while a plain .mp4 link on any other host gives false.
        boolean result = false;
        if (null == url || url.isEmpty()) {
            return result;
        }

        url = url.toLowerCase();
        if (url.contains(".mp4") || url.contains(".3gp") || url.contains(".webm") || url.contains(".mkv")
                || url.contains(".asf") || url.contains(".avi") || url.contains(".mov") || url.contains(".flv")
                || url.contains(".rm") || url.contains(".rmvb") || url.contains("espn.go.com")) {
            if (url.contains("vuclip.com") || url.contains("videobash.com")) {
                result = true;
            }
        }

        return result;
    }

    //======================================================
    //  SharePreference
    //======================================================

    public static boolean consumeFirstOpenVersion23(Context cxt, boolean consume)
    {
        // The flag defaults to true, and consume=true clears it after reading. The first consuming
        // call therefore still returns true and every later call returns false, while
        // consume=false only peeks.
        boolean result = PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean("isFirstOpenVersionCode23", true);
        if (result && consume) {
            PreferenceManager.getDefaultSharedPreferences(cxt).edit().putBoolean("isFirstOpenVersionCode23", false).commit();
        }
        return result;
    }

    public static boolean consumeFirstOpenVersion24(Context cxt, boolean consume)
    {
        // Same read-then-clear scheme on its own key, so each version's flag is used up
        // independently of the others.
        boolean result = PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean("isFirstOpenVersionCode24", true);
        if (result && consume) {
            PreferenceManager.getDefaultSharedPreferences(cxt).edit().putBoolean("isFirstOpenVersionCode24", false).commit();
        }
        return result;
    }

    public static boolean consumeFirstOpenVersion26(Context cxt, boolean consume)
    {
        // Same scheme again under the key for this version; clearing it leaves the other two flags
        // as they were.
        boolean result = PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean("isFirstOpenVersionCode26", true);
        if (result && consume) {
            PreferenceManager.getDefaultSharedPreferences(cxt).edit().putBoolean("isFirstOpenVersionCode26", false).commit();
        }
        return result;
    }

    public static boolean isClipboardCheckEnabled(Context cxt)
    {
        return PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean("clipboard_check", true);
    }

    public static boolean isOnlyWifiDownload(Context cxt)
    {
        // Defaults to on, so on a fresh install confirmDownloadOnNetwork shows its dialog until
        // the user turns this off.
        return PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean("isonlywifi", true);
    }

    public static void setOnlyWifiDownload(Context cxt, boolean onlywifi)
    {
        // commit writes to disk synchronously, blocking the calling thread, and its success flag
        // is ignored; every preference write in this class works the same way.
        PreferenceManager.getDefaultSharedPreferences(cxt).edit().putBoolean("isonlywifi", onlywifi).commit();
    }

    public static boolean isDownloadNotifyEnabled(Context cxt)
    {
        // Defaults to on; downloadAndInstallApk overwrites it with its show argument each time it
        // starts a download.
        return PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean("downloadShowNotify", true);
    }

    public static void setDownloadNotifyEnabled(Context cxt, boolean enabled)
    {
        PreferenceManager.getDefaultSharedPreferences(cxt).edit().putBoolean("downloadShowNotify", enabled).commit();
    }

    public static String getDownloadDir(Context cxt)
    {
        // The public Downloads folder and the default subfolder are created on every call,
        // whatever folder is stored, which needs external storage write access. A directory stored
        // through setDownloadDir is not created here, so code writing into it has to make sure it
        // exists.
        if (!Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists()) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        }
        File downloadDir = new File(AppUtils.getDefaultDownloadDir(cxt));
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        // A folder stored by setDownloadDir wins; otherwise the default path is used.
        return PreferenceManager.getDefaultSharedPreferences(cxt).getString("downloaddir", AppUtils.getDefaultDownloadDir(cxt));
    }

    public static void setDownloadDir(Context cxt, String dir)
    {
        PreferenceManager.getDefaultSharedPreferences(cxt).edit().putString("downloaddir", dir).commit();
    }

    public static boolean isLanguageChanged(Context cxt)
    {
        // Defaults to true, so before setLanguageChanged is ever called the language counts as
        // changed.
        return PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean("ischange", true);
    }

    public static void setLanguageChanged(Context cxt, boolean value)
    {
        PreferenceManager.getDefaultSharedPreferences(cxt).edit().putBoolean("ischange", value).commit();
    }

    public static String getLanguage(Context cxt)
    {
        String language;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the configuration holds a locale list and the first entry is the
            // primary one; earlier versions expose a single locale field. A value stored by
            // setLanguage takes precedence over both.
            language = cxt.getResources().getConfiguration().getLocales().get(0).getLanguage();
        }
        else {
            language = cxt.getResources().getConfiguration().locale.getLanguage();
        }
        if (language.equals("zh_rTW")) {
            language = "zh";
        }
        return PreferenceManager.getDefaultSharedPreferences(cxt).getString("language", language);
    }

    public static void setLanguage(Context cxt, String language)
    {
        // Folds the names zh_rTW and vi-rvn into plain zh and vi before storing, so getLanguage
        // returns the bare code. Any other value is stored as given, and null throws
        // NullPointerException.
        if (language.equals("zh_rTW")) {
            language = "zh";
        }
        else if (language.equals("vi-rvn")) {
            language = "vi";
        }
        PreferenceManager.getDefaultSharedPreferences(cxt).edit().putString("language", language).commit();
    }

    public static boolean isValidUrl(String mUrl)
    {
        boolean valid = true;
        if (!URLUtil.isValidUrl(mUrl)) {
            // try adding http:// and check url again
            if (!mUrl.contains(".") || mUrl.endsWith(".") || mUrl.startsWith(".")) {
                valid = false;
            }
            else if (!mUrl.startsWith("http") && URLUtil.isValidUrl("http://" + mUrl)) {
                valid = true;
            }
            else {
                valid = false;
            }
        }
        return valid;
    }

    public static Bitmap drawRoundedBitmapWithText(Bitmap source, int roundSize, String text, int textSize, AssetManager assets)
    {
        // Paints an opaque rounded rectangle as a mask, then draws the source over it with SRC_IN,
        // so source pixels survive only inside the rounded shape and the corners stay transparent.
        // roundSize is the corner radius in pixels on both axes. The result always has the
        // source's size and uses ARGB_8888 so the corners can hold alpha.
        Bitmap targetBmp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBmp);
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        Paint paint = new Paint();
        Typeface typeFace = Typeface.createFromAsset(assets, "fonts/SuezOne-Regular.ttf");
        paint.setTypeface(typeFace);

        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundSize, roundSize, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        // A null text throws NullPointerException here; an empty text leaves just the rounded
        // image.
        if (!text.isEmpty()) {
            Paint targetPaint = new Paint();
            targetPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
            targetPaint.setTextAlign(Paint.Align.CENTER);
            targetPaint.setTextSize(textSize);

            int xPos = rect.width() / 2;
            // Centres the text vertically: ascent is negative and descent positive, so subtracting
            // their average from mid-height puts the middle of the glyphs on the centre line. For
            // example, height 100 with ascent -30 and descent 8 gives a baseline of 50 - (-22 / 2)
            // = 61.
            int yPos = (int) ((rect.height() / 2) - ((targetPaint.descent() + targetPaint.ascent()) / 2));

            canvas.drawText(text, xPos, yPos, targetPaint);
        }
        return targetBmp;
    }

    public static String getDisplayDownloadDir(Context cxt)
    {
        // Kept apart from the real path used by getDownloadDir, and an empty string until
        // setDisplayDownloadDir stores one.
        return PreferenceManager.getDefaultSharedPreferences(cxt).getString("displaydownloaddir", "");
    }

    public static void setDisplayDownloadDir(Context cxt, String dir)
    {
        PreferenceManager.getDefaultSharedPreferences(cxt).edit().putString("displaydownloaddir", dir).commit();
    }

    public static long getUsableStorageSpace()
    {
        // Bytes this app can still write on primary external storage, which can be less than the
        // volume's free space; getTotalStorageSpace below reports the size of the whole volume.
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static long getTotalStorageSpace()
    {
        return Environment.getExternalStorageDirectory().getTotalSpace();
    }

    public static String getDefaultDownloadDir(Context cxt)
    {
        // Builds the path only and creates nothing; getDownloadDir is the method that makes the
        // folders.
        String defDownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        return defDownloadDir + "/trumpTube";
    }

    public static void setSoftInputAlwaysVisible(Activity activity)
    {
        if (activity != null) {
            // Both soft input helpers ignore a null activity; ALWAYS_VISIBLE asks for the keyboard
            // whenever the window gains focus, and ALWAYS_HIDDEN keeps it hidden.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static void setSoftInputHidden(Activity activity)
    {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public static void setCurrentDate(Context context, String date)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("current_date", date).commit();
    }

    public static String getCurrentDate(Context context)
    {
        // Returns null until setCurrentDate has run once, so callers have to handle null before
        // comparing dates.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("current_date", null);
    }

    public static void addAdNumber(Context context, int value)
    {
        // Adds value to the stored count, but a value of 0 resets the count to zero instead of
        // leaving it unchanged. For example, a stored 3 plus 2 stores 5, while adding 0 stores 0.
        // The read and the write are separate steps, so two concurrent calls can lose an
        // increment.
        int tempNum = getAdNumber(context);
        tempNum += value;
        if (value == 0) {
            tempNum = 0;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ad_number", tempNum).commit();
    }

    public static int getAdNumber(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("ad_number", 0);
    }

    public static void setHotwordsJson(Context cxt, String json)
    {
        PreferenceManager.getDefaultSharedPreferences(cxt).edit().putString("hotwords_json", json).commit();
    }

    public static String getHotwordsJson(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("hotwords_json", "");
    }

    public static void setSearchKeyword(Context context, String keyword)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("abc_search", keyword).commit();
    }

    public static void setHotwordLoadDate(Context context, String date)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("current_load_hotword_date", date).commit();
    }

    public static String getHotwordLoadDate(Context context)
    {
        // When nothing is stored this defaults to the current time, so before the first
        // setHotwordLoadDate the load date looks fresh and a same-day check against now succeeds.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("current_load_hotword_date", getCurrentDateTime());
    }

    public static void setYoutubePopularLoadDate(Context context, String date)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("current_load_youtube_popular_date", date).commit();
    }

    public static String getYoutubePopularLoadDate(Context context)
    {
        // The default is a fixed past string with month and day 00. SimpleDateFormat is lenient by
        // default, so it still parses, rolling back into the previous year. Compared with today it
        // is never the same day, so the first check treats the data as stale.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("current_load_youtube_popular_date", "2011-00-00 00:00:00");
    }

    public static void addYtDownloadNumber(Context context, int value)
    {
        int tempNum = getYtDownloadNumber(context);
        tempNum += value;
        if (value == 0) {
            tempNum = 0;
        }
        // Same add-or-reset-on-zero rule as addAdNumber, applied to the YouTube download count
        // key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("yt_download_number", tempNum).commit();
    }

    public static int getYtDownloadNumber(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("yt_download_number", 0);
    }

    public static boolean isDownloadVideoEver(Context context)
    {
        // Defaults to false until completed downloads set it through the download listener or a
        // caller.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isDownloadVideoEver", false);
    }

    public static void setDownloadVideoEver(Context context, boolean isDownload)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isDownloadVideoEver", isDownload).commit();
    }

    public static boolean isShowHowToUseEver(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isShowHowtouseEver", false);
    }

    public static void setShowHowToUseEver(Context context, boolean isshow)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isShowHowtouseEver", isshow).commit();
    }

    public static void setVersionName(Context context, String versionName)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("trumptube_version_name", versionName).commit();
    }

    public static String getVersionName(Context context)
    {
        // Returns the stored string, or a fixed default when none is stored; it is not read from
        // the package manager.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("trumptube_version_name", "2.1.0");
    }

    public static void setVersionCode(Context context, String versionCode)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("trumptube_version_code", versionCode).commit();
    }

    public static String getVersionCode(Context context)
    {
        // The version code is kept as a string with its own fixed default, so callers comparing it
        // numerically have to parse it.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("trumptube_version_code", "27");
    }

    public static void setNewApkDownloadFinish(Context context, int status)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("new_apk_download_finish", status).commit();
    }

    public static int getNewApkDownloadFinish(Context context)
    {
        // downloadAndInstallApk treats any value above 0, together with the apk file being
        // present, as a finished update download.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("new_apk_download_finish", 0);
    }

    public static long getDownloadManagerId(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("DownloadManagerID", 0);
    }

    public static void setDownloadManagerId(Context context, long downloadID)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("DownloadManagerID", downloadID).commit();
    }

    public static void clearDownloadManagerId(Context context)
    {
        // Removing the key makes getDownloadManagerId fall back to its default of 0 again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("DownloadManagerID").commit();
    }

    public static void setVivachatPackageName(Context context, String name)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("vivachat_package_name", name).commit();
    }

    public static String getVivachatPackageName(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("vivachat_package_name", "com.vivachat");
    }

    public static void setWebviewLastUrl(Context context, String url)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("webview_last_url", url).commit();
    }

    public static String getWebviewLastUrl(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("webview_last_url", "m.youtube.com");
    }

    public static void setYoutubePopularJson(Context context, String json)
    {
        // The key keeps its spelling as it stands, since getYoutubePopularJson and data already
        // stored rely on it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("youtube_pupular_json", json).commit();
    }

    public static String getYoutubePopularJson(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("youtube_pupular_json", "");
    }

    /**
     * The stored popular-videos reply, or null when nothing has been fetched yet.
     */
    public static String getCachedData(Context context)
    {
        // A stored empty string also maps to null, so callers see the same thing as when nothing
        // was fetched.
        String json = getYoutubePopularJson(context);
        return json.isEmpty() ? null : json;
    }

    public static void setYoutubeCateJson(Context context, String json)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("youtube_cate_json", json).commit();
    }

    public static String getYoutubeCateJson(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("youtube_cate_json", "");
    }

    public static void addHiddenVideo(Context context, String videoId)
    {
        // Appends the id after a # separator to one stored string, so the list grows with every
        // call and duplicates are kept. The first entry also gets a leading #: adding a and then b
        // stores #a#b.
        String hiddenVideoList = getHiddenVideoList(context);

        hiddenVideoList += "#" + videoId;

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("video_hide_list", hiddenVideoList).commit();
    }

    public static String getHiddenVideoList(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("video_hide_list", "");
    }

    public static boolean isVideoHidden(Context context, String videoId)
    {
        String videoList = getHiddenVideoList(context);
        // Tests the joined list by substring, so an id that is part of a stored id also matches,
        // and an empty videoId always gives true.
        return videoList.contains(videoId);
    }

    public static String getCountryCode(Context cxt)
    {
        // Maps the lower-case code from detectCountryCode onto a fixed set of upper-case keys,
        // with language and country codes sharing branches. For example, pt and br both give PT,
        // and zh or cn give TC. Any code not listed, including the en fallback, gives EN.
        String countryCode = detectCountryCode(cxt);
        if (countryCode.equals("pt") || countryCode.equals("br")) {
            return "PT";
        }
        else if (countryCode.equals("ru")) {
            return "RS";
        }
        else if (countryCode.equals("tr")) {
            return "TK";
        }
        else if (countryCode.equals("de")) {
            return "GM";
        }
        else if (countryCode.equals("es")) {
            return "SP";
        }
        else if (countryCode.equals("zh_tw") || countryCode.equals("zh") || countryCode.equals("cn")) {
            return "TC";
        }
        else if (countryCode.equals("en_IN") || countryCode.equals("hi") || countryCode.equals("in")) {
            return "IN";
        }
        else if (countryCode.equals("vi_rvn") || countryCode.equals("vi") || countryCode.equals("vn")) {
            return "VN";
        }
        else {
            return "EN";
        }
    }

    public static String detectCountryCode(Context context)
    {
        String countryCode = "";

        try {
            // Prefers the SIM's country, then the network's country for phones that are not CDMA,
            // then the country of the configuration locale. The network value is skipped on CDMA
            // because the platform marks it unreliable there. A code counts only when it is
            // exactly two characters long. Any exception during the telephony lookup falls back to
            // the locale's country.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                // SIM country code is available
                countryCode = simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // not a CDMA phone: try the network country
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    // network country code is available
                    countryCode = networkCountry.toLowerCase(Locale.US);
                }
                else {
                    countryCode = context.getResources().getConfiguration().locale.getCountry();
                }
            }
            else {
                countryCode = context.getResources().getConfiguration().locale.getCountry();
            }
        }
        catch (Exception e) {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }

        // The code is kept only if LocaleConfig.locales holds it, compared ignoring case, and it
        // is then returned in lower case. Anything else, including an empty locale country,
        // becomes en. If br is listed, a SIM code of br returns br, which getCountryCode turns
        // into PT.
        int index = -1;
        for (int i = 0; i < LocaleConfig.locales.length; i++) {
            if (LocaleConfig.locales[i].equalsIgnoreCase(countryCode)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            return LocaleConfig.locales[index].toLowerCase();
        }
        else {
            return "en"; //default value
        }
    }

    public static void setTodayFirstUse(Context context, Boolean firstUse)
    {
        // firstUse is unboxed for putBoolean, so null throws NullPointerException.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("today_first_use", firstUse).commit();
    }

    public static void setUpdateCheckTime(Context cxt, String time)
    {
        // Stored under the key isCurrentCount. getUpdateCheckTime reads that key with the fixed
        // past default, so the first update check finds a stale time.
        PreferenceManager.getDefaultSharedPreferences(cxt).edit().putString("isCurrentCount", time).commit();
    }

    public static String getUpdateCheckTime(Context cxt)
    {
        return PreferenceManager.getDefaultSharedPreferences(cxt).getString("isCurrentCount", "2011-00-00 00:00:00");
    }

    /**
     * 获取现在时间
     * @return 返回时间类型 yyyy-MM-dd HH:mm:ss
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateTime()
    {
        // Uses the local time zone and a 24-hour clock, the same pattern getTimeDifference parses,
        // so the output can be passed back there. A new formatter is made on each call because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return formatter.format(date);
    }

    /**
     * 判断是否是同一天
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isSameDay(String oldData, String curData)
    {
        // Only the yyyy-MM-dd prefix of each string is parsed, so any time part is ignored. The
        // two dates are formatted back to text and compared, which normalizes lenient values such
        // as day 00. A string that does not start with a date parses to null, and formatting that
        // null throws.
        Date olDate = parseDate(oldData);
        Date curDate = parseDate(curData);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String oldStr = sdf.format(olDate);
        String curStr = sdf.format(curDate);

        return oldStr.equals(curStr);
    }

    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String source)
    {
        // Parses from the start using a ParsePosition, so trailing text such as a time is allowed
        // and left unread, and a failure returns null instead of throwing ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.parse(source, new ParsePosition(0));
    }

    /**
     * 计算时间差
     * @param startDate 2011-01-01 00:00:00
     * @param endDate 2011-01-21 00:00:00
     * @return 时间差毫秒
     */
    @SuppressLint("SimpleDateFormat")
    public static long getTimeDifference(String startDate, String endDate)
    {
        // Returns start minus end in milliseconds, so the result is negative when endDate is
        // later; the documented example values give minus twenty days, -1,728,000,000. If either
        // string fails to parse, the stack trace is printed and 0 is returned, the same value as
        // two equal times.
        long diff = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startTime = null;
        Date endTime = null;

        try {
            startTime = formatter.parse(startDate);
            endTime = formatter.parse(endDate);

            diff = startTime.getTime() - endTime.getTime();

        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return diff;
    }

    /**
     * download apk and install
     */
    public static void downloadAndInstallApk(final Context context, boolean show)
    {
        // An existing file counts as downloaded only when the stored finish flag is above 0, so a
        // file left without that flag is downloaded again to the same path.
        final String apkFilePath = AppUtils.getDownloadDir(context) + File.separator + "apk/TrumpTube_YoutubeDownload.apk";
        File apkFile = new File(apkFilePath);
        boolean downloaded = apkFile.exists() && AppUtils.getNewApkDownloadFinish(context) > 0;
        // Android only installs an update signed with the same certificates as the installed app,
        // so a mismatching apk is deleted and fetched again instead of being offered to the
        // installer.
        if (downloaded && !isSignedLikeThisApp(context, apkFile)) {
            Log.e(TAG, "apk signature mismatch");
            apkFile.delete();
            downloaded = false;
        }
        if (downloaded) {
            Log.e(TAG, "installApk");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces all flags, so NEW_TASK is added afterwards with addFlags. NEW_TASK
            // is required when context is not an Activity, and the read grant lets the installer
            // open the content uri.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(getFileUri(context, apkFile),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else {
            // show is stored as the notify preference and passed as the listener's showNotify. The
            // listener's own show is true here, so progress updates and completion handling run
            // for this task.
            AppUtils.setDownloadNotifyEnabled(context, show);
            BaseDownloadTask task = FileDownloader.getImpl().create("http://download.appvendor.example/OfficialPage.apk").setPath(apkFilePath);
            final FileInfo info = new FileInfo(task, "TrumpTube_YoutubeDownload.apk", "http://download.appvendor.example/OfficialPage.apk", FileInfo.DOWNLOADING, apkFilePath);
            task.setListener(createDownloadListener(context, info, true, show));
            task.start();
            // The preparing notification is keyed by task.getId, the same id the listener later
            // uses for progress updates and for cancelling.
            NotificationHelper.getInstance().showPreparingNotification(task.getId(), info);
        }
    }

    /**
     * Mirrors the task's state into info.status across callbacks. show decides whether progress
     * notifications and the completion bookkeeping run, while showNotify is only passed on to the
     * completion notification.
     */
    private static FileDownloadListener createDownloadListener(final Context context, final FileInfo info, final boolean show, final boolean showNotify)
    {
        return new FileDownloadListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes)
            {
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes)
            {
                info.status = FileInfo.DOWNLOADING;
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes)
            {
                Log.i(TAG, "soFarBytes = " + soFarBytes + ",totalBytes = " + totalBytes);
                info.status = FileInfo.DOWNLOADING;
                if (show && totalBytes > 0) {
                    //show notify
                    int progress = (int) (soFarBytes * 100.0 / totalBytes);
                    NotificationHelper.getInstance().updateProgress(task.getId(), progress, info.getFileName());
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task)
            {
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes)
            {
            }

            @Override
            protected void completed(BaseDownloadTask task)
            {
                // The COMBINE_FINISH broadcast and CountryUtils.notifyCombineFinish below run
                // whether or not show is set, so receivers hear about every completed task,
                // including the update apk.
                info.status = FileInfo.FINISH;
                if (show) {
                    AppUtils.setDownloadVideoEver(context, true);
                    Log.i(TAG, "finished");
                    Log.i("combine", "download finish");
                    boolean combineResult = false;

                    // Files whose name carries a -1080p or -1080P marker go to
                    // CountryUtils.combineVideo. Any exception there leaves combineResult false,
                    // and that value goes to the completion notification.
                    if (info.getFileName().contains("-1080p") || info.getFileName().contains("-1080P")) {
                        Log.i("combine", "combine start after 1s");
                        try {
                            combineResult = CountryUtils.combineVideo(info);
                        }
                        catch (Exception ex) {
                            Log.e(TAG, "combine exception");
                        }
                    }

                    NotificationHelper.getInstance().cancelNotification(task.getId());

                    NotificationHelper.getInstance().showDownloadCompleteNotification(task.getId(), info, combineResult, showNotify);
                    // info is removed from the shared MyApplication.downloadInfos list only inside
                    // the show branch.
                    MyApplication.downloadInfos.remove(info);
                }
                Intent intent = new Intent("COMBINE_FINISH");
                intent.putExtra("fileName", info.getFileName());
                intent.putExtra("fileFullPath", info.getVideoFullPath());
                intent.putExtra("fileSize", info.getLength());
                context.sendBroadcast(intent);
                CountryUtils.notifyCombineFinish(context, info.getFileName());
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes)
            {
                // Pause and error only set info.status; the progress notification is not touched
                // in either callback.
                info.status = FileInfo.PAUSE;
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e)
            {
                Log.i("taskListener", "error:" + e.toString());
                info.status = FileInfo.ERROR;
            }

            @Override
            protected void warn(BaseDownloadTask task)
            {
                Log.i("taskListener", "warn");
            }
        };
    }

    public static void installDownloadedApk(final Context context)
    {
        // Looks for the apk in the apk subfolder and, failing that, in a temp subfolder. A temp
        // file is only moved into place on this call, not installed, so installing it takes a
        // second call. If the move fails, the temp file is deleted. An existing apk is installed
        // only when its signing certificates match this app's; otherwise it is deleted.
        String apkFilePath = AppUtils.getDownloadDir(context) + "/apk/TrumpTube_YoutubeDownload.apk";
        Log.e(TAG, "installapk path:" + apkFilePath);
        File apkFile = new File(apkFilePath);
        Log.e(TAG, "apkfile path:" + apkFile);
        Log.e(TAG, "apkfile:" + apkFile);
        if (!apkFile.exists()) {
            File apkFileTemp = new File(AppUtils.getDownloadDir(context) + "/temp/TrumpTube_YoutubeDownload.apk");
            Log.e(TAG, "apkfileTemp path:" + apkFileTemp);
            if (!apkFileTemp.exists()) {
                Log.e(TAG, "download flag:0");
            }
            else {
                // renameTo reports failure by returning false rather than throwing, for example
                // when the two paths are on different file systems.
                boolean moved = apkFileTemp.renameTo(apkFile);
                if (!moved) {
                    apkFileTemp.delete();
                    Log.e(TAG, "download flag:0");
                }
            }
        }
        else if (!isSignedLikeThisApp(context, apkFile)) {
            Log.e(TAG, "apk signature mismatch");
            apkFile.delete();
            Log.e(TAG, "download flag:0");
        }
        else {
            Log.e(TAG, "installApk");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(getFileUri(context, apkFile),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isSignedLikeThisApp(Context context, File apkFile)
    {
        // Reads the archive's certificates from the file without installing it. A missing,
        // unreadable or unsigned file gives null info or no signatures and returns false.
        // Arrays.equals compares the two certificate arrays element by element in order, so both
        // must list the same certificates in the same order.
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo ownInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archiveInfo.signatures, ownInfo.signatures);
        }
        catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info cannot be read, the check returns false, so the apk
            // is treated as not matching.
            return false;
        }
    }
}
