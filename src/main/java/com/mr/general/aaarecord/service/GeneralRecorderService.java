/*
 * Captures 16-bit mono microphone audio through a WaveCanvas and merges the captured segments into
 * one WAV file. Binding reads the file number and name extras and posts a start to the handler;
 * that start builds an AudioRecord, starts and binds GeneralNoticeService so the recording notice
 * appears, then starts or resumes the canvas. Each start appends a new segment path to the
 * "savePcmPath" preference, and MyBinder.complete splits that list and merges the segments into a
 * WAV. Pause, restart and time updates go through MyBinder and are mirrored on the notice through
 * the notice service's binder.
 */
package com.mr.general.aaarecord.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.cokus.wavelibrary.draw.WaveCanvas;
import com.cokus.wavelibrary.utils.Pcm2Wav;
import com.cokus.wavelibrary.utils.SamplePlayer;
import com.cokus.wavelibrary.utils.SoundFile;
import com.mr.general.aaarecord.R;
import com.mr.general.aaarecord.bean.RecFile;
import com.mr.general.aaarecord.fragment.IndexInformer;
import com.mr.general.aaarecord.fragment.Informer;
import com.mr.general.aaarecord.util.Save;
import com.mr.general.aaarecord.util.SharedPreferencesUtils;
import com.mr.general.aaarecord.util.UME;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeneralRecorderService extends Service implements IndexInformer.OnIndexCallback {

    public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private static final int CHANNELCONFIGURATION = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIOENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private int recBufSize;
    /**
     * True while conn is bound to the notice service; it is checked so that bindService and
     * unbindService each run once per binding.
     */
    boolean isConn;
    private AudioRecord audioRecord;
    private WaveCanvas waveCanvas;
    /**
     * This is the segment number appended to each .pcm file name. It is taken from Save.index at
     * creation and on restart, and delete sets it to 0.
     */
    private int index;
    private int length_;
    private RecFile recFile;
    /**
     * When true, startAudio keeps the existing canvas and its segment list instead of creating a
     * new one.
     */
    private boolean restart;
    private List<RecFile> all;
    private String date;
    /**
     * This is the number used in the default file name. It is set from the bind intent and from
     * IndexInformer callbacks, and it is incremented after each completed merge.
     */
    private Integer index_max = 1;
    private List<Integer> integers;
    private String[] split;
    private Handler mHandler;
    /**
     * Holds the segment paths handed to the canvas and to the WAV merge; it is emptied after each
     * merge and when a new canvas is made.
     */
    private ArrayList<String> list = new ArrayList<>();
    private long timeIn;
    private GeneralNoticeService.NoticeBinder noticeBinder;
    private String mFileNameParam;
    private String name_intent;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
        index = Save.index;
        restart = Save.restart;
        recFile = Save.recFile;
        integers = new ArrayList<>();
        IndexInformer.getInstance().registerIndexInformer(this);
        Log.e("klt-----GeneralRecorderService", "录音服务开启-----onCreate ");
    }

    private void start() {
        // Posting rather than calling directly runs preRecord on the handler's looper after onBind
        // has returned the binder.
        mHandler.post(runnable);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.e("klt-----GeneralRecorderService", "Runnable-----start ");
            preRecord();
        }
    };

    private void preRecord() {
        initAudio();
        startAudio();
    }

    float mDensity;
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("klt-----GeneralRecorderService", "-----onBind ");
        // name_intent is set only here, while index_max can later change through callback.
        index_max = intent.getIntExtra("index_max", 0);
        name_intent = intent.getStringExtra("name");
        start();
        Log.e("test", "onStart: " + index_max);
        return new MyBinder();
    }

    @Override
    public void callback(int index_max) {
        this.index_max = index_max;
        Log.e("klt", "callback: " + index_max);
    }

    /**
     * pause, delete and restart use noticeBinder directly. noticeBinder is set only once
     * onServiceConnected has run. waveCanvas is null when startAudio had nothing to resume.
     */
    public class MyBinder extends Binder {
        public void pause() {
            if (waveCanvas != null) waveCanvas.Pause();
            noticeBinder.record_pause();
        }

        public void delete() {
            index = 0;
            if (waveCanvas != null) waveCanvas.delete();
            noticeBinder.record_delete();
        }

        /**
         * Save.index and Save.restart are read again, so the caller sets them first; with restart
         * true the existing canvas resumes and startAudio begins a new segment file.
         */
        public void restart() {
            noticeBinder.record_restart();
            index = Save.index;
            restart = Save.restart;
            start();
        }

        public int getLength() {
            return length_;
        }

        /**
         * Example: with savePcmPath "a.pcm_b.pcm" the list gets both paths in order; with no name
         * extra and index_max 3 the output is DATA_DIRECTORY/<default name> #3.wav, and index_max
         * then becomes 4. When nothing was saved, split yields a single empty string.
         */
        public void complete(Context context) {
            String data = (String) SharedPreferencesUtils.getData(context,
                    "savePcmPath", "");
            split = data.split("_");
            for (int i = 0; i < split.length; i++) {
                list.add(split[i]);
                Log.e("klt", "complete: " + split[i]);
            }
            if (waveCanvas != null) waveCanvas.setPcmList(list);
            String mergePcmFilePath = TextUtils.isEmpty(name_intent)?UME.DATA_DIRECTORY + "/" + getString(R.string.defaultFileName) +
                    " #" +
                    String.valueOf(index_max) +
                    ".wav":UME.DATA_DIRECTORY + "/" + name_intent + ".wav";
            integers.add(index_max);
            index_max++;
            for (String s : list) {
                Log.e("klt", "complete: " + s);
            }
            Pcm2Wav.mergePCMFilesToWAVFile(list, mergePcmFilePath, UME.VARIATE_FREQUENCY);
            // The notice is cancelled through the binder first; unbinding and stopService follow
            // so that the notice service can end.
            noticeBinder.complete_record();
            if(isConn){
                unbindService(conn);
                isConn = false;
            }
            stopService(new Intent(context, GeneralNoticeService.class));
            list.clear();
        }

        public void updateTime(String time){
            if(noticeBinder !=null){
                noticeBinder.updateTime_record(time);
            }
        }
    }

    /**
     * This is the connection to GeneralNoticeService. Its binder is kept for later calls, and
     * nothing is reset on disconnect.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            noticeBinder = (GeneralNoticeService.NoticeBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void startAudio() {
        // On resume the canvas from the earlier run is reused; if none exists, nothing is started
        // and the saved segment list is left unchanged.
        if(restart){
            if(waveCanvas==null){
                Log.e("klt", "startAudio: waveCanvas == nullwaveCanvas == nullwaveCanvas == nullwaveCanvas == nullwaveCanvas == nullwaveCanvas == null");
                return;
            }
        }else {
            waveCanvas = new WaveCanvas(this, (boolean) SharedPreferencesUtils.getData(this, "is_day", false), new WaveCanvas.OnUpdateListener() {
                @Override
                public void onUpdate(ArrayList<Short> pcmList) {
                    Informer.getInstance().notifyCallback(pcmList);
                }
            });
            list.clear();
            waveCanvas.setPcmList(list);
        }
        // The baseline sits at half the stored view height: the default of 580 gives 290.
        waveCanvas.baseLine = (int) SharedPreferencesUtils.getData(this, "sfv_height", 580) / 2;
        File file = new File(UME.DATA_DIRECTORY);
        // Example: with index_max 3 and index 0 the segment file is <default name>30.pcm under
        // DATA_DIRECTORY, because the number and the segment index are joined without a separator.
        mFileNameParam = getString(R.string.defaultFileName) + index_max;
        SharedPreferencesUtils.saveData(this,"length_",length_);
        String savePcmPath = (String) SharedPreferencesUtils.getData(this, "savePcmPath", "");
        String path;
        // Paths accumulate joined by "_": a second segment yields "<first
        // path>_<DATA_DIRECTORY>/<default name>31.pcm", which complete later splits apart.
        if (!TextUtils.isEmpty(savePcmPath)) {
            path = savePcmPath + "_" + UME.DATA_DIRECTORY + "/" + mFileNameParam + index + ".pcm";
        } else {
            path = UME.DATA_DIRECTORY + "/" + mFileNameParam + index + ".pcm";
        }
        Log.e("klttest", "startAudio: " + path);
        SharedPreferencesUtils.saveData(this, "savePcmPath", path);

        String name;

        // The display name follows the same rule as the WAV name in complete: the name extra if
        // given, otherwise the default name with " #" and the file number.
        if(TextUtils.isEmpty(name_intent)){
            name = getString(R.string.defaultFileName)+" #"+index_max;
        }else {
            name = name_intent;
        }
        waveCanvas.Start(audioRecord, recBufSize, getString(R.string.defaultFileName), UME
                .DATA_DIRECTORY, date, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                return true;
            }
        }, restart, index, index_max, (int) SharedPreferencesUtils.getData(this, "sfv_width", 540),name);
    }

    public File[] getFiles(String path) {
        File file = new File(path);
        return file.listFiles();
    }

    /**
     * Must run before startAudio, which hands the new AudioRecord and recBufSize to the canvas;
     * the buffer is the minimum size AudioRecord reports for the configured rate, mono and 16-bit
     * PCM.
     */
    public void initAudio() {
        recBufSize = AudioRecord.getMinBufferSize(UME.VARIATE_FREQUENCY,
                CHANNELCONFIGURATION, AUDIOENCODING);
        audioRecord = new AudioRecord(AUDIO_SOURCE,
                UME.VARIATE_FREQUENCY, CHANNELCONFIGURATION, AUDIOENCODING,
                recBufSize);
        Log.e("audio_init", "initAudio: " +audioRecord);
        UME.createDirectory();
        // With from = 0, GeneralNoticeService posts the recording notice; the binding, made once
        // per connection, supplies noticeBinder.
        Intent intent = new Intent(this, GeneralNoticeService.class);
        intent.putExtra("from", 0);
        startService(intent);
        if(!isConn){
            bindService(intent, conn, Context.BIND_AUTO_CREATE);
            isConn = true;
        }
        timeIn = System.currentTimeMillis();
        date = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date(timeIn));
        Log.e("klt", "initAudio: + date====================== " + date);
    }

    @Override
    public void onDestroy() {
        Log.e("klt-----onDestroy", "onDestroy: " + "====== stopRecorder");
        if(isConn){
            // Cancels the recording notice before unbinding so the notice does not outlive the
            // recording. Before the notice service has connected there is no binder yet.
            if (noticeBinder != null) noticeBinder.record_delete();
            unbindService(conn);
            isConn = false;
        }
        // Undoes the registration made in onCreate.
        IndexInformer.getInstance().unregisterIndexInformer(this);
        stopService(new Intent(this, GeneralNoticeService.class));
        // A start still waiting to run is dropped, and there is no canvas to stop before it runs.
        mHandler.removeCallbacks(runnable);
        if (waveCanvas != null) waveCanvas.Stop();
        waveCanvas = null;
        super.onDestroy();
    }


    Thread mLoadSoundFileThread;
    SoundFile mSoundFile;
    SamplePlayer mPlayer;
    File mFile;
    boolean mLoadingKeepGoing;


    private void initWaveView() {
        loadFromFile();
    }

    /**
     * Sleeps 300 ms on the calling thread first; the SoundFile and SamplePlayer are then built on
     * a new thread.
     */
    private void loadFromFile() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mFile = new File(UME.DATA_DIRECTORY + getString(R.string.defaultFileName) + ".wav");
        mLoadingKeepGoing = true;

        // Load the sound file in a background thread
        mLoadSoundFileThread = new Thread() {
            @Override
            public void run() {
                try {
                    mSoundFile = SoundFile.create(mFile.getAbsolutePath(), null);
                    // A null SoundFile ends the thread early with mPlayer left unchanged.
                    if (mSoundFile == null)
                        return;
                    mPlayer = new SamplePlayer(mSoundFile);
                } catch (final Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (mLoadingKeepGoing) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            finishOpeningSoundFile();
                        }
                    };
                }
            }
        };
        mLoadSoundFileThread.start();
    }

    private void finishOpeningSoundFile() {
    }
}
