/*
 * Watches the clipboard and, when copied text looks like a supported video link while the app is
 * not in the foreground, posts a notification and briefly shows a floating overlay; both open
 * WebActivity with the link. onCreate gets a ClipboardReader from MonitorFactory and registers one
 * ChangeListener, and onDestroy removes that same instance. Binding throws, so the service can
 * only be started. showPopup sets notificationText before calling showNotification, which reads
 * it, so that order matters.
 */
package com.mivevik.trumptube.MonitorCopyPaste;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivevik.trumptube.R;
import com.mivevik.trumptube.WebActivity;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.VideoDomains;
import com.mivevik.trumptube.utils.CountryUtils;

import java.util.List;

public class MonitorCopyPasteService extends Service {
    private WindowManager windowManager;
    private ClipboardReader clipboardMonitor;
    private ChangeListener changeListener;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * The title stays fixed for every notification.
     */
    private String notificationTitle = "Click to download Youtube video";
    /**
     * This default text is replaced on each showPopup before any notification is built.
     */
    private String notificationText = "Trumptube found:https//m.youtube.com";

    public MonitorCopyPasteService() {
        Log.e("tag", "new service");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Any bind attempt fails with UnsupportedOperationException.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // On API 11 and later this is the callback-based reader; below that, a reader that polls
        // on the main looper.
        clipboardMonitor = MonitorFactory.create(this);
        // The instance is kept in changeListener so onDestroy can remove exactly this one; being
        // the first listener is what makes the reader start watching.
        clipboardMonitor.addListener(changeListener = new ChangeListener() {
            //剪切板发生改变的时候会被调用
            @Override
            public void onChanged() {
                CharSequence text = clipboardMonitor.getText();
                // A cleared clipboard has no text to look at.
                if (text == null) {
                    return;
                }
                String strCopy = text.toString();
                Log.e("tag", "strCopy:" + strCopy);
                // While this app's process is in the foreground, a copy shows nothing.
                if (!isAppInForeground(getApplicationContext())) {
                    Log.e("tag", "strCopy url :" + strCopy);
                    Log.e("tag", "strCopy url contains mp4:" + AppUtils.isSupportedVideoUrl(strCopy));
                    // 如果资源是视频直接显示提示按条，否则判断域名是不是在我们支持的范围内，yes，显示提示按钮
                    if (AppUtils.isSupportedVideoUrl(strCopy)) {
                        showPopup(strCopy);
                    } else {
                        // Each entry is tested as a plain substring of the copied text, and the
                        // first hit shows one popup and returns, so a change yields at most one
                        // popup.
                        for (int i = 0; i < VideoDomains.domains.size(); i++) {
                            if (strCopy.contains(VideoDomains.domains.get(i).toString())) {
                                showPopup(strCopy);
                                return;
                            }
                        }
                        if (strCopy.contains("youtube.com")) {
                            showPopup(strCopy);
                            return;
                        }
                    }
                }
            }
        });
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The reader stops watching the clipboard with its last listener.
        clipboardMonitor.removeListener(changeListener);
        super.onDestroy();
    }

    /**
     * 利用ActivityManager判断这个 Android 应用的进程是否位于前台（Foreground）
     */

    public static boolean isAppInForeground(Context context) {

        // The app counts as foreground only if a process named exactly like the package has
        // IMPORTANCE_FOREGROUND. A process with a suffixed name does not match, and a null process
        // list gives false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Log.e("tag", "isForeground:" + appProcess.processName);
                return true;
            }
        }
        return false;
    }

    public void showPopup(final String url) {
        // Must be assigned before showNotification, which copies this field into the notification
        // text.
        notificationText = "Trumptube found:" + url;
        showNotification(url);
        final View view = View.inflate(this, R.layout.monitor_copy_paste_layout, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("tag", "手指点击事件");
                // An explicit component plus FLAG_ACTIVITY_NEW_TASK lets startActivity work from a
                // Service, which has no task of its own.
                Intent i = new Intent();
                i.setComponent(new ComponentName("com.mivevik.trumptube","com.mivevik.trumptube.WebActivity"));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The overlay passes the URL under "copy_img_click", the notification under
                // "copy_notify_click", so WebActivity can tell the two taps apart.
                i.putExtra("copy_img_click",url);
                if (i != null) {
                    startActivity(i);
                }
            }
        });
        TextView txtMessage = (TextView)view.findViewById(R.id.contentTv);
        txtMessage.setText("");

        // The overlay window is a 200 by 200 dp square anchored at the bottom-right corner.
        int w = CountryUtils.dpToPx(200);
        int h = CountryUtils.dpToPx(200);
        int type = WindowManager.LayoutParams.TYPE_PHONE;

        if (Build.VERSION.SDK_INT >= 19){
            type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams(w, h, type, 0, PixelFormat.TRANSLUCENT);
        windowLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        windowManager.addView(view, windowLayoutParams);

        if (Build.VERSION.SDK_INT >= 11) {
            int SPACE = CountryUtils.dpToPx(100);
            int SPACE_SMALL = CountryUtils.dpToPx(80);
            // The eight values are spread evenly over 3000 ms. With w = 200 dp, translationX goes
            // 200, 100, 120, 100, 120, 100, 100, 100 dp: the view starts just outside the window's
            // right edge, slides in until half of it shows, wobbles by 20 dp and rests at 100 dp.
            ObjectAnimator slideAnimation = ObjectAnimator.ofFloat(view, "translationX", w, w - SPACE, w - SPACE_SMALL, w - SPACE, w - SPACE_SMALL, w - SPACE, w - SPACE, w - SPACE);
            Log.i("testTranslation:", "w:" + w);
            // Keeps translationY at 0 for the same duration while the slide runs.
            ObjectAnimator holdYAnimation = ObjectAnimator.ofFloat(view, "translationY", 0, 0);
            AnimatorSet set = new AnimatorSet();
            set.play(slideAnimation).with(holdYAnimation);
            set.setDuration(3000);
            set.start();
        }

       //新开一个线程，停留3秒后撤销视图
        final Thread removeViewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The view is removed after the same 3000 ms the animation takes; an interrupt
                    // skips the removal and leaves the view attached.
                    Thread.sleep(3000);
                    windowManager.removeView(view);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }


            }
        });
        removeViewThread.start();
    }

    private void showNotification(String text){
        Context context = getApplicationContext();
        // A tap on the notification opens WebActivity with the URL under "copy_notify_click".
        Intent intent = new Intent(this, WebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("copy_notify_click",text);
        // With request code 0 and FLAG_CANCEL_CURRENT, each new notification cancels the previous
        // PendingIntent, so only the latest URL can be delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        notificationBuilder = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(R.mipmap.icon_notify_small_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_notify_logo))
                .setColor(Color.parseColor("#da3227")) //设置通知图标的背景色
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setContentIntent(pendingIntent);

        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 makes each new popup replace the earlier notification instead of adding
        // another.
        notificationManager.notify(1, notificationBuilder.build());

    }

}
