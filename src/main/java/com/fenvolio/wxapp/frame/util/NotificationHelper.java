/*
 * Turns incoming ImMessage objects into status-bar notifications, and cancels them. Both show
 * methods run the same gate first. They return when push is off, or when quiet mode is on and the
 * hour is before 8 or from 23. Otherwise they refresh the launcher badge with the unread count and
 * lazily fetch the NotificationManager held in a static field. showSystemNotification picks the
 * title, text and target screen by msg.subject and posts under that subject. showChatNotification
 * resolves the sender, picks the text by content type and posts under the numeric friend id. The
 * static lastNotifyTime, shared by both, lets sound and vibration fire at most once every three
 * seconds.
 */
package com.fenvolio.wxapp.frame.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chat.ChatActivity;
import com.fenvolio.wxapp.frame.chat.GroupChatActivity;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.page.activities.LoadingActivity;
import com.fenvolio.wxapp.frame.util.launcher.ActivityLauncher;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.v2.campus.activity.HBHXMsgListActivity;
import com.fenvolio.wxapp.v2.ch.teacher.ActivitiesActivity;
import com.fenvolio.wxapp.v2.task.TaskRemindListActivty;

import java.util.Date;

public class NotificationHelper {
    /**
     * Fetched from the first Context passed in and reused afterwards; every method null-checks it
     * before use.
     */
    private static NotificationManager notificationManager;
    /**
     * Time of the last notification that was given sound and vibration. It starts at 0, so the
     * first notification after launch always qualifies.
     */
    private static long lastNotifyTime;

    /**
     * Only subjects 301, 403 and 601 to 604 produce a notification. Any other subject still
     * updates the badge, then returns at the default branch without posting.
     */
    public static void showSystemNotification(Context context, ImMessage msg) {
        boolean mode_push = SharedPrefs.getBooleanOrDefault(context, SharedPrefs.PrefKeys.MODE_PUSH, true);
        if (!mode_push) {
            return;
        }
        // getHours gives the local hour from 0 to 23. With quiet mode on, 7:59 is suppressed and
        // 8:00 shows, 22:59 shows and 23:00 is suppressed.
        int currentHour = new Date(System.currentTimeMillis()).getHours();
        boolean mode_trouble = SharedPrefs.getBooleanOrDefault(context, SharedPrefs.PrefKeys.MODE_TROUBLE, true);
        if (mode_trouble && (currentHour < 8 || currentHour >= 23)) {
            return;
        }
        // The badge is refreshed before the subject filter, so messages that end up with no
        // notification still update it.
        int unreadCount = MeetRecordDao.getInstance(context).getUnreadCount(msg.uid);
        ActivityLauncher.updateBadge(context, LoadingActivity.class, true, String.valueOf(unreadCount), true);

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        // The ticker defaults to the generic received-message string and becomes the message
        // content for the handled subjects.
        String tickerText = context.getResources().getString(R.string.hint_revice_message);
        switch (msg.subject) {
            case 301:
            case 403:
            case 601:
            case 602:
            case 603:
            case 604:
                tickerText = msg.bodyBean.content;
                break;
            default:
                break;
        }

        long when = System.currentTimeMillis();
        Intent notifyIntent = new Intent();
        String title = context.getResources().getString(R.string.hint_notice);
        // Title per subject: task, class, or the tag_hbhx label for 601 to 604; other subjects
        // keep the generic notice title, although they return before posting.
        switch (msg.subject) {
            case 301:
                title = context.getResources().getString(R.string.hint_task_message);
                break;
            case 403:
                title = context.getResources().getString(R.string.hint_class_message);
                break;
            case 601:
            case 602:
            case 603:
            case 604:
                title = context.getString(R.string.tag_hbhx);
                break;
        }
        String contentText = tickerText;
        switch (msg.subject) {
            case 301:
                try {
                    // Any exception while reading the task hint falls back to the generic new-task
                    // text and is logged instead of aborting the notification.
                    contentText = msg.bodyBean.taskInfo.taskHint;
                } catch (Exception e) {
                    contentText = context.getResources().getString(R.string.hint_new_task);
                    Logger.logError("sendNotice:" + e.toString());
                }

                break;
            case 403:
                contentText = msg.bodyBean.content;
                break;
            case 601:
            case 602:
            case 603:
            case 604:
                contentText = msg.bodyBean.qInfo.getTitle();
                break;
        }
        // Chooses the screen to open. FLAG_ACTIVITY_SINGLE_TOP reuses that activity when it is
        // already on top instead of stacking another copy.
        switch (msg.subject) {
            case 301:
                notifyIntent.setClass(context, TaskRemindListActivty.class);
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case 403:
                notifyIntent.setClass(context, ActivitiesActivity.class);
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case 601:
            case 602:
            case 603:
            case 604:
                notifyIntent.setClass(context, HBHXMsgListActivity.class);
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            default: // 其余消息不发系统通知
                return;
        }

        //设置PendingIntent
        PendingIntent appIntent = PendingIntent.getActivity(context, msg.subject,
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The PendingIntent above uses the subject as its request code, so messages of one subject
        // share it, and FLAG_UPDATE_CURRENT updates it in place from the latest intent.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(tickerText)
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(when)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(contentText)
                .setContentIntent(appIntent);
        // The notify call below uses msg.subject as the id, so a newer message of the same subject
        // replaces the shown one instead of adding another.
        Notification notification = builder.build();
        // Sound and vibration are added only when more than 3000 ms have passed since the last
        // audible one. In a burst within 3 s, every message is still posted, but only the first
        // makes noise.
        if (System.currentTimeMillis() - lastNotifyTime > 3000) {
            lastNotifyTime = System.currentTimeMillis();
            boolean mode_voice = SharedPrefs.getBooleanOrDefault(context, SharedPrefs.PrefKeys.MODE_VOICE, true);
            if (mode_voice) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            boolean mode_move = SharedPrefs.getBooleanOrDefault(context, SharedPrefs.PrefKeys.MODE_MOVE, true);
            if (mode_move) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                // Android reads this as wait 0 ms, vibrate 100, pause 200, vibrate 300.
                notification.vibrate = new long[]{0, 100, 200, 300};
            }
        }

        //用notificationManager的notify方法通知用户生成标题栏消息通知
        notificationManager.notify(msg.subject, notification);
    }

    /**
     * Unlike showSystemNotification, this posts for every subject; only the body text depends on
     * the subject.
     */
    public static void showChatNotification(Context context, ImMessage msg) {
        boolean mode_push = SharedPrefs.getBooleanOrDefault(context, SharedPrefs.PrefKeys.MODE_PUSH, true);
        if (!mode_push) {
            return;
        }
        int currentHour = new Date(System.currentTimeMillis()).getHours();
        boolean mode_trouble = SharedPrefs.getBooleanOrDefault(context, SharedPrefs.PrefKeys.MODE_TROUBLE, true);
        if (mode_trouble && (currentHour < 8 || currentHour >= 23)) {
            return;
        }
        int unreadCount = MeetRecordDao.getInstance(context).getUnreadCount(msg.uid);
        ActivityLauncher.updateBadge(context, LoadingActivity.class, true, String.valueOf(unreadCount), true);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        UserDbManager userDbManager = UserDbManager.getInstance(context);
        // A sender missing from the local user store gets a built-in entry. The customer_jid
        // account gets the tag_long name and a fixed avatar URL; anyone else gets the id as the
        // name.
        UserData friendData = userDbManager.getUser(msg.friend_id);
        if (friendData == null || friendData.getUserId() == null) {
            // 没有在通讯录找到，走默认
            if (msg.friend_id.equals(context.getResources().getString(R.string.customer_jid))) {
                friendData = new UserData();
                friendData.setUserId(msg.friend_id);
                friendData.setUserName(context.getResources().getString(R.string.tag_long));
                friendData.setUserPhoto("http://assets.example/support/avatar.png");
            } else {
                friendData = new UserData();
                friendData.setUserId(msg.friend_id);
                friendData.setUserName(msg.friend_id);
            }
        }
        String tickerText = context.getResources().getString(R.string.hint_revice_message);
        long when = System.currentTimeMillis();
        String title = friendData.getUserName();
        String content;
        // Subject 1 shows the message text, 2 and 3 show the voice and image labels, and anything
        // else shows the generic received-message string.
        switch (msg.subject) {
            case 1:
                content = msg.content;
                break;
            case 2:
                content = context.getResources().getString(R.string.content_tag_voice);
                break;
            case 3:
                content = context.getResources().getString(R.string.content_tag_img);
                break;
            default:
                content = context.getResources().getString(R.string.hint_revice_message);
                break;
        }

        Intent notifyIntent = null;
        // Group chats open GroupChatActivity with no extras or flags. One-to-one chats get
        // SINGLE_TOP and the resolved friendData under tag_friend_data.
        if (msg.isGroupchat) {
            notifyIntent = new Intent(context, GroupChatActivity.class);
        } else {
            notifyIntent = new Intent(context, ChatActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notifyIntent.putExtra("tag_friend_data", friendData);
        }

        //设置PendingIntent
        PendingIntent appIntent = PendingIntent.getActivity(context, Integer.parseInt(msg.friend_id),
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The PendingIntent request code and the notify id are both friend_id parsed as an int.
        // Each conversation therefore keeps one notification that newer messages replace, and
        // friend_id must parse as an int or parseInt throws.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(tickerText)
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(when)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(appIntent);
        Notification notification = builder.build();
        // This shares lastNotifyTime with showSystemNotification, so a chat message arriving right
        // after a system one is silent too.
        if (System.currentTimeMillis() - lastNotifyTime > 3000) {
            lastNotifyTime = System.currentTimeMillis();
            boolean mode_voice = SharedPrefs.getBooleanOrDefault(context, SharedPrefs.PrefKeys.MODE_VOICE, true);
            if (mode_voice) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            boolean mode_move = SharedPrefs.getBooleanOrDefault(context, SharedPrefs.PrefKeys.MODE_MOVE, true);
            if (mode_move) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.vibrate = new long[]{0, 100, 200, 300};
            }
        }
        //用notificationManager的notify方法通知用户生成标题栏消息通知
        notificationManager.notify(Integer.parseInt(msg.friend_id), notification);
    }

    /**
     * subject is the notification id: a subject code for system notifications, or the numeric
     * friend id for chat ones.
     */
    public static void cancelNotification(Context context, int subject) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(subject);
    }

    /**
     * Removes every notification this app posted, from both show methods.
     */
    public static void cancelAllNotifications(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancelAll();
    }
}
