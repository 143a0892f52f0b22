/*
 * Posts and updates two custom-layout notifications, one for recording under id 101 and one for
 * playback under id 102. A start intent whose "from" extra is 0 builds the recording notice; any
 * other value builds the playback notice. Bound clients then use NoticeBinder to change the
 * elapsed-time text, swap the image between the play and pause icons, and cancel a notice. Each
 * change edits the stored RemoteViews and reposts the stored Notification under the same id, so a
 * notice must be built by a start command before its binder methods are called.
 */
package com.mr.general.aaarecord.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.mr.general.aaarecord.GeneralMainActivity;
import com.mr.general.aaarecord.R;

public class GeneralNoticeService extends Service {

    /**
     * Assigned only when a notice is built, so it stays null until the first start command has
     * run.
     */
    private NotificationManager notificationManager;
    private RemoteViews rv_record;
    private RemoteViews rv_play;
    /**
     * These flags gate the time updates: while a flag is false, updateTime_record or
     * updateTime_play leaves its notice untouched.
     */
    private boolean isrecording;
    private boolean isplaying;

    /**
     * The recording notice that showNotice built last, and the playback notice that
     * showPlayNotice built last. Each notify call below reposts its own one.
     */
    private Notification notification;
    private Notification notification_play;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new NoticeBinder();
    }
    /**
     * A fresh binder is returned from each onBind, but every method works on the service's shared
     * fields, so all bound clients act on one state.
     */
    public class NoticeBinder extends Binder{

        /**
         * Reposting under 101 replaces the shown recording notice in place rather than adding a
         * second one; while paused, the call changes nothing.
         */
        public void updateTime_record(String time){
            if(isrecording){
                rv_record.setTextViewText(R.id.time,time);
                notificationManager.notify(101,notification);
            }
        }
        public void updateTime_play(String time){
            if(isplaying){
                rv_play.setTextViewText(R.id.time,time);
                notificationManager.notify(102,notification_play);
            }
        }

        public void complete_record() {
            isrecording = false;
            notificationManager.cancel(101);
        }
        public void complete_play() {
            isplaying = false;
            Log.e("klt", "complete_play: "+isplaying );
            notificationManager.cancel(102);
        }

        /**
         * Shows the play icon so the next tap reads as resume, then clears isrecording so later
         * time updates are ignored until record_restart sets it again.
         */
        public void record_pause() {
            rv_record.setImageViewResource(R.id.image,R.mipmap.play);
            notificationManager.notify(101,notification);
            isrecording = false;
        }
        public void record_restart(){
            rv_record.setImageViewResource(R.id.image,R.mipmap.pause);
            notificationManager.notify(101,notification);
            isrecording = true;
        }


        public void play_pause() {
            rv_play.setImageViewResource(R.id.image,R.mipmap.play);
            notificationManager.notify(102,notification_play);
            isplaying = false;
        }
        public void play_restart(){
            rv_play.setImageViewResource(R.id.image,R.mipmap.pause);
            notificationManager.notify(102,notification_play);
            isplaying = true;
        }

        /**
         * Has the same effect as complete_record.
         */
        public void record_delete() {
            isrecording = false;
            notificationManager.cancel(101);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("klt", "showNotice:onCreateonCreateonCreateonCreate");
        // Both flags start true, so time updates are accepted as soon as a notice exists.
        isplaying = true;
        isrecording = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default return of Service.onStartCommand lets the system restart a killed service
        // with a null intent; in that case nothing is posted.
        if(intent!=null){
            int from = intent.getIntExtra("from", -1);
            Log.e("klt", "onStartCommand: "+from);
            // Example: the recorder service sends from = 0 and gets the recording notice; an
            // intent lacking the extra reads -1 and gets the playback notice.
            if(from == 0){
                showNotice();
            }else {
                showPlayNotice();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showNotice() {
        Log.e("klt", "showNotice: showNoticeshowNoticeshowNoticeshowNotice");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setDefaults(Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.mipmap.title_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher));
        // A fresh RemoteViews replaces any earlier one, so binder updates act on the notice built
        // last.
        rv_record = new RemoteViews(getPackageName(), R.layout.layout_notifycation_record);
        rv_record.setTextViewText(R.id.tv_recording,getString(R.string.recording));
        builder.setContent(rv_record);
        Intent intent = new Intent(this, GeneralMainActivity.class);
        intent.putExtra("fragment",0);
        // Each notice has its own request code (0 here, 1 for playback), so FLAG_UPDATE_CURRENT
        // keeps each one's "fragment" extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // The tap broadcast carries isrecording as it is at build time; FLAG_UPDATE_CURRENT makes
        // a later build overwrite that extra instead of keeping the first value.
        PendingIntent pendingIntent_pause = PendingIntent.getBroadcast(this, 101,new Intent("action.record").putExtra("isrecording",isrecording), PendingIntent.FLAG_UPDATE_CURRENT);
        rv_record.setOnClickPendingIntent(R.id.image,pendingIntent_pause);
        rv_record.setOnClickPendingIntent(R.id.rv_root,pendingIntent);
        builder.setColor(Color.parseColor("#EAA935"));
        notification = builder.build();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(101,notification);
        }

    private void showPlayNotice() {
        Log.e("klt", "showNotice: showNoticeshowNoticeshowNoticeshowNotice");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        rv_play = new RemoteViews(getPackageName(), R.layout.layout_notifycation_play);
        builder.setContent(rv_play);
        Intent intent = new Intent(this, GeneralMainActivity.class);
        intent.putExtra("fragment",1);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,1,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // This uses request code 101 like the recording button, but its different action keeps the
        // two PendingIntents apart.
        PendingIntent pendingIntent_pause = PendingIntent.getBroadcast(this, 101,new Intent("action.control").putExtra("isplaying",isplaying), PendingIntent.FLAG_UPDATE_CURRENT);
        rv_play.setOnClickPendingIntent(R.id.image,pendingIntent_pause);
        rv_play.setOnClickPendingIntent(R.id.rv_root,pendingIntent);
        notification_play = builder.build();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(102,notification_play);
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
