/*
 * Runs a recording screen that starts, pauses, resumes, finishes and discards recordings through a
 * bound GeneralRecorderService, and draws incoming sample batches as a waveform on a SurfaceView.
 * Record-button clicks drive a three-state machine held in isRecording and onPause, and resumes
 * are mirrored into the static Save fields and the "index" preference. A java.util.Timer counts
 * seconds off the main thread and posts to a Handler, which updates the on-screen clock and the
 * service. Finishing saves a RecFile row through LitePal whose index is one above the largest
 * stored index; that maximum also builds the default "#n" file name. The fragment registers with
 * three informer singletons between onCreateView and onDestroyView, and a PhoneReceiver pauses
 * recording on calls when the "onCalling" preference is on.
 */
package com.mr.general.aaarecord.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.cokus.wavelibrary.view.WaveSurfaceView;
import com.cokus.wavelibrary.view.WaveformView;
import com.mr.general.aaarecord.R;
import com.mr.general.aaarecord.bean.RecFile;
import com.mr.general.aaarecord.service.GeneralRecorderService;
import com.mr.general.aaarecord.util.FileSizeUtil;
import com.mr.general.aaarecord.util.MeTool;
import com.mr.general.aaarecord.util.Save;
import com.mr.general.aaarecord.util.SharedPreferencesUtils;
import com.mr.general.aaarecord.util.UME;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class GeneralRecorderFragment extends Fragment implements Informer.OnRecorderCallback, UpdateInformer.OnUpdateCallBack, QualityInformer.OnQualityCallback {
    /**
     * True only while samples are being captured. It is false both when idle and when paused, and
     * onPause tells those two apart.
     */
    private boolean isRecording = false;
    private ImageView btn_complete;
    private ImageView btn_delete;
    /**
     * Stores the service's binder once bindService connects. The pause, restart, complete, delete,
     * getLength and updateTime calls all go through that stored binder.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (GeneralRecorderService.MyBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private GeneralRecorderService.MyBinder binder;
    private Canvas canvas = null;
    public boolean restart;
    /**
     * True after a pause until the session is finished or deleted. It decides whether the next
     * record click resumes the session (restart) or starts a new one and binds the service.
     */
    private boolean onPause = false;
    private LinearLayout ll_ready;
    private AlertDialog dialog1;
    private TextView name;
    private TextView time;
    /**
     * Set right after bindService and cleared at each unbindService, so each unbind happens at
     * most once per bind.
     */
    private boolean isConn;
    /**
     * Divisor that scales a 16-bit sample (up to 32767) down to pixels. SimpleDraw recomputes it
     * from the surface height on each batch.
     */
    public int rateX = 100;
    public int rateY = 1;
    public int baseLine = 0;
    /**
     * Vertical offset subtracted from the surface height when SimpleDraw scales and centres the
     * wave.
     */
    private int line_off;
    private EditText editText;
    private String fileName;
    private ImageView edit_pen;
    /**
     * Holds either a timestamp or an elapsed gap, depending on the last outcome of limitTime().
     */
    private long limitTime = 0;
    private TextView save_time;
    private Timer timer;
    /**
     * Elapsed clock of the current session. The Timer thread advances it, the handler reads it,
     * and timeRecover sets it back to zero.
     */
    private int second = 0;
    private int minute = 0;
    private int hour = 0;
    /**
     * All RecFile rows, as loaded by onCreateView or callback().
     */
    private List<RecFile> all;
    /**
     * The index of every saved RecFile, plus each index added on completion. Its maximum plus one
     * gives the next default file name.
     */
    private List<Integer> integers;
    private String savePath;
    private OnCompleteClickListener onCompleteClickListener;
    private ArrayList<String> pcmList;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment, normally
     * the main thread. This lets the Timer task reach the TextView safely by sending a message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: hour 1, minute 5, second 9 formats as "01:05:09".
            time.setText(String.format("%1$02d:%2$02d:%3$02d", hour, minute, second));
            if (binder != null)
                binder.updateTime(String.format("%1$02d:%2$02d:%3$02d", hour, minute, second));
            super.handleMessage(msg);
        }
    };
    /**
     * Start time of the current session in yyyy-MM-dd_HH:mm:ss form. It is written into the saved
     * RecFile as its "when" value.
     */
    private String currentTime;
    boolean notifi_voice;
    private boolean onCalling;
    private PhoneReceiver phoneReceiver;
    /**
     * Tracks whether phoneReceiver is currently registered, so that initData registers it once and
     * onPause unregisters it once.
     */
    boolean isregister = false;
    /**
     * Pixels kept clear at the right edge of the surface. Samples and the needle that would fall
     * inside this margin are pinned at width minus marginRight.
     */
    private int marginRight = 30;
    private int draw_time = 5;
    private Paint mPaint;
    private Paint center;
    /**
     * Horizontal pixels per sample. For example, 1000 samples span 200 px.
     */
    private float divider = 0.2f;
    private int height;
    /**
     * Largest RecFile index seen so far. It stays 0 if the table is empty when the view is
     * created, in which case the default name ends "#1".
     */
    private Integer index_max = 0;
    private ImageView btn_recorder;
    private WaveformView waveView;
    private WaveSurfaceView waveSfv;
    private boolean isRecreate = false;

    /**
     * Builds the two paints that SimpleDraw uses: a dashed centre line (4 px on, 4 px off) and a
     * solid stroke for the wave bars. Both use the same colour.
     */
    public void init() {
        center = new Paint();
        center.setStrokeWidth(2);
        center.setAntiAlias(true);
        center.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        center.setFilterBitmap(true);
        center.setStyle(Paint.Style.FILL);

        mPaint = new Paint();
        mPaint.setColor(Color.rgb(235,55,106));

        center.setColor(Color.rgb(235,55,106));
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_recorder, null);
        // These three registrations are undone in onDestroyView.
        Informer.getInstance().registerInformer(this);
        UpdateInformer.getInstance().registerUpdateInformer(this);
        QualityInformer.getInstance().registerQualityInformer(this);

        btn_recorder = view.findViewById(R.id.btn_recorder);
        btn_complete = view.findViewById(R.id.btn_complete);
        btn_delete = view.findViewById(R.id.btn_delete);
        waveView = view.findViewById(R.id.waveview);
        waveSfv = view.findViewById(R.id.wavesfv);

        ll_ready = view.findViewById(R.id.ll_ready);
        editText = view.findViewById(R.id.edit_text);
        edit_pen = view.findViewById(R.id.edit_pen);
        save_time = view.findViewById(R.id.save_time);
        // Must run after save_time is looked up, since updateSaveTime writes into it.
        updateSaveTime();

        // post defers the work until after layout, when the surface has a real size. SimpleDraw
        // reads the cached "sfv_height" back whenever getHeight() still returns 0.
        waveSfv.post(new Runnable() {
            @Override
            public void run() {
                int height = waveSfv.getHeight();
                int width = waveSfv.getWidth();
                SharedPreferencesUtils.saveData(getContext(), "sfv_height", height);
                SharedPreferencesUtils.saveData(getContext(), "sfv_width", width);
            }
        });
        //获取文件总数，存入各个索引值
        integers = new ArrayList<>();
        // Scans every stored RecFile to find the largest index. Example: indices 1, 2 and 5 give
        // index_max 5, so the default name becomes "... #6".
        all = DataSupport.findAll(RecFile.class);
        if (all.size() != 0) {
            for (int i = 0; i < all.size(); i++) {
                integers.add(all.get(i).getIndex());
            }
            index_max = Collections.max(integers);
            Log.e("klt", "onCreateView: " + index_max);
        }

        fileName = getString(R.string.defaultFileName) + " #" + (index_max + 1);
        name = view.findViewById(R.id.name);
        time = view.findViewById(R.id.time);
        // When the "firstinit" preference is true, first() rebuilds the index list and writes the
        // default name into both text fields. That is why name is looked up before this check.
        boolean firstinit = (boolean) SharedPreferencesUtils.getData(getContext(), "firstinit", false);
        if (firstinit)
            first();

        // The view's own line_off is set to 42. The fragment's line_off field is a separate value.
        if (waveSfv != null) {
            waveSfv.setLine_off(42);
            // Placing the surface above the window with a transparent pixel format lets areas that
            // are not painted show what lies beneath.
            waveSfv.setZOrderOnTop(true);
            waveSfv.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
        init();
        return view;
    }

    /**
     * Divides free storage (after two divisions by 1024) by a per-quality cost: 300 for index 0,
     * 108 for index 1 (the default), and 54 for index 2. Any other index gives 0. Example: 5400 at
     * index 1 gives 50, which is passed as the argument of the save_time string.
     */
    @SuppressLint("StringFormatInvalid")
    public void updateSaveTime() {
        String s = "";
        long sdAvailableSize = MeTool.getSDAvailableSize(getContext());
        int AUDIO_QUALITY_INDEX = (int) SharedPreferencesUtils.getData(getContext(), "audio_quality_index", 1);
        long l = sdAvailableSize / 1024 / 1024;
        int i1 = 0;
        if (AUDIO_QUALITY_INDEX == 1) {
            i1 = (int) l / 108;
        } else if (AUDIO_QUALITY_INDEX == 0) {
            i1 = (int) l / 300;
        } else if (AUDIO_QUALITY_INDEX == 2) {
            i1 = (int) l / 54;
        }

        s += i1;
        Log.e("klt", "updateSaveTime: " + s);
        save_time.setText(getResources().getString(R.string.save_time, s));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registrations made in onCreateView.
        Informer.getInstance().unregisterInformer(this);
        UpdateInformer.getInstance().unregisterUpdateInformer(this);
        QualityInformer.getInstance().unregisterQualityInformer(this);
    }

    /**
     * Rereads both preferences on every resume. The call receiver is registered only when
     * "onCalling" is true and it is not already registered; onPause undoes the registration.
     */
    private void initData() {
        notifi_voice = (boolean) SharedPreferencesUtils.getData(getContext(), "notifi_voice", false);
        onCalling = (boolean) SharedPreferencesUtils.getData(getContext(), "onCalling", false);
        if (onCalling) {
            Log.e("klt", "initData: " + onCalling);
            // One receiver, and so one call listener, serves every resume of this fragment.
            if (phoneReceiver == null) phoneReceiver = new PhoneReceiver();
            IntentFilter filter = new IntentFilter();
            // Listens for phone-state changes and outgoing-call broadcasts. The maximum priority
            // places this receiver among the first for ordered broadcasts.
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            filter.setPriority(Integer.MAX_VALUE);
            if (!isregister) {
                isregister = true;
                getActivity().registerReceiver(phoneReceiver, filter);
            }
        }
    }

    /**
     * Uses half of the surface height as the baseline, so each sample's bar is mirrored around the
     * middle.
     */
    @Override
    public void callback(ArrayList<Short> value) {
        SimpleDraw(value, waveSfv.getHeight() / 2);
    }


    /**
     * Returns at once unless recording. Each call repaints the whole surface: background, needle
     * bitmap, dashed centre line, then one vertical bar per sample in the batch.
     */
    void SimpleDraw(ArrayList<Short> input, int start) {
        if (!isRecording) {
            return;
        }
        if (waveSfv != null) {
            height = waveSfv.getHeight();
            // getHeight() is 0 before layout, so the code falls back to the height cached after
            // layout, or to 300.
            if (height == 0) height = (int) SharedPreferencesUtils.getData(getContext(), "sfv_height", 300);
            int height1 = height - line_off;
            try {
                // Example: height 300 and line_off 0 give rateY = 32767 / 300 = 109. If both
                // heights are 0, the division throws and rateY keeps its previous value.
                if (height1 == 0)
                    rateY = 32767 / height;
                else
                    rateY = 32767 / (height1);
            } catch (ArithmeticException e) {
                height = (int) SharedPreferencesUtils.getData(getContext(), "sfv_height", 300);
            }
        }

        // Each sample is split into little-endian bytes by getBytes and then rebuilt, high byte
        // shifted by 8 ORed with the masked low byte. This yields the same short, written back
        // into the caller's list. Example: -2 becomes {0xFE, 0xFF}, then 0xFFFE, which is -2
        // again.
        byte[] buffer;

        //手动把字节转换成short类型
        for (int i = 0; i < input.size(); i++) {
            short s = input.get(i);

            buffer = getBytes(s);
            int temp = (buffer[1] << 8) | (buffer[0] & 0xff);
            input.set(i, (short) temp);
        }
        // lockCanvas returns null while the surface is not ready, and then the batch is not drawn.
        canvas = waveSfv.getHolder().lockCanvas(new Rect(0, 0, waveSfv.getWidth(), waveSfv.getHeight()));
        if (canvas == null) {
            return;
        }
        // The opaque fill erases the previous frame, so only the current batch shows.
        canvas.drawARGB(255, 24, 30, 42);

        // The needle sits just after the last sample. Example: 2000 samples give x = 400; on a
        // 380-px surface, 380 - 400 <= 30, so it moves to 350.
        int needlePosition = (int) (divider * input.size());
        if (waveSfv.getWidth() - needlePosition <= marginRight) {
            needlePosition = waveSfv.getWidth() - marginRight;
        }
        // The needle bitmap is decoded from resources again on every frame.
        Bitmap needle = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.needle);
        canvas.drawBitmap(needle, needlePosition, (waveSfv.getHeight() - line_off) * 0.5f + line_off / 2 - needle.getHeight() / 2, new Paint());
        // Vertical midpoint of the drawable area. The needle above is centred on the same value.
        float centerY = (waveSfv.getHeight() - line_off) * 0.5f + line_off / 2;
        canvas.drawLine(0, centerY, waveSfv.getWidth(), centerY, center);
        for (int i = 0; i < input.size(); i++) {

            // Integer division by rateY. Example: sample 10900 with rateY 109 and start 150 gives
            // y = 250.
            float y = input.get(i) / rateY + start;

            // Each sample is placed at i × divider. Once (i - 1) × divider comes within
            // marginRight of the right edge, every later sample is drawn at width minus
            // marginRight.
            float draw_time1 = i * divider;
            if (waveSfv.getWidth() - (i - 1) * divider <= marginRight) {
                draw_time1 = waveSfv.getWidth() - marginRight;
            }

            // Draws from y - 1 to height - y + 1. With y = 250 on a 300-px surface, the bar runs
            // from 249 to 51, symmetric about 150.
            canvas.drawLine(draw_time1, y - 1, draw_time1, waveSfv.getHeight() - y + 1, mPaint);
        }

        // Each successful lockCanvas must be paired with unlockCanvasAndPost, both to show the
        // frame and to release the surface for the next batch.
        waveSfv.getHolder().unlockCanvasAndPost(canvas);
    }


    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared before unregistering, so it stays false even if the call throws.
        if (isregister) {
            try {
                isregister = false;
                getActivity().unregisterReceiver(phoneReceiver);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("klt", "onViewCreated: " + index_max);
        // Losing focus can restore the default name, as the comment inside explains. Gaining focus
        // reports an event through AndroidSdk.track.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // When the name field loses focus and holds only whitespace, the default "#max+1"
                // name is put back. If fileName is null, nothing is restored.
                if (!hasFocus) {
                    if (fileName != null && TextUtils.isEmpty(fileName.trim())) {
                        String s = "";
                        if (integers.size() == 0) {
                            s = getString(R.string.defaultFileName) + " #1";
                        } else {
                            s = getString(R.string.defaultFileName) + " #" + (Collections.max(integers) + 1);
                        }
                        editText.setText(s);
                        name.setText(s);
                        fileName = s;
                    }
                } else
                    AndroidSdk.track("录音界面", "录音文件名被选中", "", 1);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the field, including setText calls made elsewhere in this class,
                // copies the text into fileName and the name label. Because of this, callback(),
                // refreshEdit() and the complete handler also reset fileName.
                fileName = s.toString();
                name.setText(fileName);
            }
        });

        edit_pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the name field focusable and focuses it, then asks the input method to
                // show the keyboard with no flags.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        });

        btn_recorder.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                recordButtonClick();
            }
        });

        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing a session: unbind, restore the ringer, reset the pause and resume
                // state, hide the session controls, call binder.complete, then build and save the
                // RecFile row.
                if (isConn) {
                    getContext().unbindService(conn);
                    isConn = false;
                }
                silentSwitchOff();
                Save.restart = false;
                onPause = false;
                Save.index = 0;
                isRecording = false;
                btn_delete.setVisibility(View.INVISIBLE);
                btn_complete.setVisibility(View.INVISIBLE);
                waveView.setVisibility(View.INVISIBLE);
                waveSfv.setVisibility(View.INVISIBLE);
                btn_recorder.setImageResource(R.mipmap.button);
                binder.complete(getContext());
                RecFile recf = new RecFile();
                Integer integer = 1;
                Log.e("name_test", "onClick: integers = " + integers + integers.size());
                // Example: with indices {1, 4}, the new row gets 5, 5 is added to integers and
                // index_max becomes 5. With an empty list, the row gets 1.
                if (integers != null && integers.size() > 0) {
                    integer = Collections.max(integers);
                    integers.add(++integer);
                    recf.setIndex(integer);
                } else {
                    recf.setIndex(integer);
                    integers.add(integer);
                }
                index_max = integer;
                // This default is used only when fileName is empty. Example: a new row with index
                // 5 would then be named "#6".
                String s = getString(R.string.defaultFileName) + " #" + (integer + 1);
                if (TextUtils.isEmpty(fileName)) {
                    fileName = s;
                }
                Log.e("name_test", "onClick: " + fileName);
                // The file path comes from the name, so two sessions with the same name map to the
                // same .wav path.
                savePath = UME.DATA_DIRECTORY + "/" + fileName + ".wav";
                recf.setName(fileName);
                recf.setTime(String.format("%1$02d:%2$02d:%3$02d", hour, minute, second));
                recf.setWhen(currentTime);
                recf.setPath(savePath);
                // The size is read from the file at savePath. The unit argument 3 is paired with
                // the "MB" suffix added here.
                recf.setSize(FileSizeUtil.getFileOrFilesSize(savePath, 3) + "MB");
                recf.save();
                Log.e("klt", "onClick: " + recf.toString());
                if (isConn) {
                    getContext().unbindService(conn);
                    isConn = false;
                }
                // Stops the tick and shows 00:00:00 again. A later start creates a fresh Timer.
                timer.cancel();
                timeRecover();

                SharedPreferencesUtils.saveData(getContext(), "save_size", binder.getLength() + 1);
                // Through the TextWatcher, setting the field here also sets fileName to the next
                // default name, "#(index_max + 1)".
                name.setText(getString(R.string.defaultFileName) + " #" + (index_max + 1));
                editText.setText(getString(R.string.defaultFileName) + " #" + (index_max + 1));
                // LitePal assigns the row id during save(), so the id is available for the
                // notification here.
                CompleteInformer.getInstance().notifyCallback(recf.getId());
                ll_ready.setVisibility(View.VISIBLE);
                if (onCompleteClickListener != null)
                    onCompleteClickListener.onComplete();
                Log.e("kltdatabase", "onClick: " + recf.getName() + "----" + recf.getSize() + "----" + recf.getTime() + "----" + recf.getWhen());
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    public void recordButtonClick() {
        //判断是否获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later, if any of the five permissions is missing, a dialog is shown
            // and the method returns without touching the recording state.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED||
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED||
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_NOTIFICATION_POLICY) != PackageManager.PERMISSION_GRANTED||
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                showDisturbDialog();
                return;
            }
        }
        if (onCompleteClickListener != null)
            onCompleteClickListener.onRecorderClick();
        // Three paths follow: recording leads to a pause, paused leads to a resume, and idle leads
        // to a new session that binds the service.
        if (isRecording) {
            silentSwitchOff();
            isRecording = false;
            onPause = true;
            Log.e("klt", "onPause=======:+ 暂停操作 ");
            btn_recorder.setImageResource(R.mipmap.play);
            binder.pause();
            timer.cancel();
        } else {
            // The "disturb_power" preference gates the call to silentSwitchOn, and silentSwitchOn
            // also requires notifi_voice.
            boolean mode = (boolean) SharedPreferencesUtils.getData(getContext(), "disturb_power", false);
            if (mode)
                silentSwitchOn();
            isRecording = true;
            if (onPause) {
                onPause = false;
                recordTime();
                // On each resume, the persisted "index" counter is incremented (first resume 1,
                // second 2) and copied to Save.index, and Save.restart is set before
                // binder.restart. A new start or a delete sets the counter back to 0.
                int index = (int) SharedPreferencesUtils.getData(getContext(), "index", 0);
                index++;
                Log.e("klt", "index: =========" + index);
                SharedPreferencesUtils.saveData(getContext(), "index", index);
                btn_recorder.setImageResource(R.mipmap.pause);
                Save.restart = true;
                Save.index = index;
                binder.restart();
            } else {
                // Starting a new session: record the start time, start the clock, clear "index"
                // and "savePcmPath", show the session controls, and bind the service.
                long timeMillis = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                currentTime = format.format(new Date(timeMillis));
                recordTime();
                // Clearing "savePcmPath" here means that clearPcm for this session only touches
                // paths recorded after this point.
                SharedPreferencesUtils.saveData(getContext(), "index", 0);
                SharedPreferencesUtils.saveData(getContext(), "savePcmPath", "");
                Log.e("klt", "Recording");
                waveSfv.setVisibility(View.VISIBLE);
                waveView.setVisibility(View.INVISIBLE);
                btn_complete.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                btn_recorder.setImageResource(R.mipmap.pause);
                Intent intent = new Intent(getContext(), GeneralRecorderService.class);
                Log.e("klt", "onClick: " + index_max + "=====" + fileName);
                // The service receives index_max and the file name through the intent.
                // BIND_AUTO_CREATE creates the service if it is not already running.
                intent.putExtra("index_max", index_max);
                if (TextUtils.isEmpty(fileName)) {
                    String s = getString(R.string.defaultFileName) + " #" + (index_max + 1);
                    fileName = s;
                }
                intent.putExtra("name", fileName);
                ll_ready.setVisibility(View.GONE);
                getContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
                isConn = true;
            }
        }
    }

    /**
     * Full-screen confirmation dialog. Confirming discards the current session; the other two
     * buttons only dismiss the dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showDeleteDialog() {
        View inflate = View.inflate(getContext(), R.layout.dialog_delete, null);
        LinearLayout root = inflate.findViewById(R.id.root);
        TextView sure = inflate.findViewById(R.id.sure);
        TextView not_now = inflate.findViewById(R.id.not_now_delete);
        root.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_rank));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the session and resets the state, the timer and the bar visibility.
                // clearPcm must run before "savePcmPath" is cleared, because it reads the paths
                // from that preference.
                binder.delete();
                isRecording = false;
                Save.index = 0;
                Save.restart = false;
                onPause = false;
                if (isConn) {
                    getContext().unbindService(conn);
                    isConn = false;
                }
                timer.cancel();
                timeRecover();
                clearPcm();
                SharedPreferencesUtils.saveData(getContext(), "index", 0);
                SharedPreferencesUtils.saveData(getContext(), "savePcmPath", "");
                btn_recorder.setImageResource(R.mipmap.button);
                btn_complete.setVisibility(View.INVISIBLE);
                btn_delete.setVisibility(View.INVISIBLE);
                waveSfv.setVisibility(View.INVISIBLE);
                waveView.setVisibility(View.INVISIBLE);
                ll_ready.setVisibility(View.VISIBLE);
                silentSwitchOff();
                dialog1.dismiss();
                onCompleteClickListener.onForgive();
            }
        });
        not_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        inflate.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        // The dialog is shown first; its window size, system UI flags and content are set on the
        // window afterwards.
        dialog1 = new AlertDialog.Builder(getContext(), R.style.dialog).create();
        dialog1.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();

        // getRealMetrics requires API 17, which is the reason for the JELLY_BEAN_MR1 annotation on
        // this method.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        WindowManager.LayoutParams params = dialog1.getWindow().getAttributes();
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        int uiOptions;
        // KitKat and later use immersive sticky mode. Older versions use low-profile mode instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        dialog1.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        dialog1.getWindow().setAttributes(params);
        dialog1.getWindow().setContentView(inflate);
    }

    /**
     * Returns 1 while recording, 2 while paused, and 3 when idle.
     */
    public int getRecordStatus() {
        if (isRecording)
            return 1;
        if (onPause)
            return 2;
        return 3;
    }

    /**
     * performClick runs the same listener, so this goes through recordButtonClick, including its
     * permission check.
     */
    public void click() {
        btn_recorder.performClick();
    }

    public void first() {
        callback();
    }


    /**
     * Returns during an active recording but still runs while paused. It rebuilds integers from
     * the database. An empty table sets the fields to "#1" and index_max to 1.
     */
    @Override
    public void callback() {
        Log.e("klt", "callback: ");

        if (isRecording) {
            return;
        }
        if (integers != null) {
            integers.clear();
        } else integers = new ArrayList<>();
        all = DataSupport.findAll(RecFile.class);
        if (all.size() != 0) {
            for (int i = 0; i < all.size(); i++) {
                integers.add(all.get(i).getIndex());
            }
            index_max = Collections.max(integers);
            Log.e("klt", "callback: " + index_max);
            // Through the TextWatcher, these setText calls also replace fileName with the default.
            name.setText(getString(R.string.defaultFileName) + " #" + (index_max + 1));
            editText.setText(getString(R.string.defaultFileName) + " #" + (index_max + 1));
        } else {
            name.setText(getString(R.string.defaultFileName) + " #" + 1);
            editText.setText(getString(R.string.defaultFileName) + " #" + 1);
            index_max = 1;
        }
    }

    /**
     * Shows or hides the wave surface. hideSurface below does the same without a null check.
     */
    public void sfv(boolean hide) {
        if (hide) {
            if (waveSfv != null)
                waveSfv.setVisibility(View.INVISIBLE);
        } else {
            if (waveSfv != null)
                waveSfv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * fileName and isRecreate are set only when at least one index is known. With an empty list,
     * only the two text fields change.
     */
    public void refreshEdit() {
        Log.e("klt", "refreshEdit: "+ getResources().getString(R.string.defaultFileName));
        if (integers != null && integers.size() > 0) {
            editText.setText(getString(R.string.defaultFileName) + " #" + (Collections.max(integers) + 1));
            name.setText(getString(R.string.defaultFileName) + " #" + (Collections.max(integers) + 1));
        }
        // Both branches set the field text, and the TextWatcher copies that text into fileName
        // whichever branch runs.
        if (integers != null) {
            if (integers.size() == 0) {
                Log.e("klt", "refreshEdit: 1111111111111111");
                editText.setText(getString(R.string.defaultFileName) + " #1");
                name.setText(getString(R.string.defaultFileName) + " #1");
            } else
            if (integers.size() > 0) {
                Log.e("klt", "refreshEdit: " + getString(R.string.defaultFileName) + " #" + (Collections.max(integers) + 1));
                editText.setText(getString(R.string.defaultFileName) + " #" + (Collections.max(integers) + 1));
                name.setText(getString(R.string.defaultFileName) + " #" + (Collections.max(integers) + 1));
                fileName = getString(R.string.defaultFileName) + " #" + (Collections.max(integers) + 1);
                isRecreate = true;
            }
        }
    }


    /**
     * Registers the receiver again only when isregister is already true, and leaves the flag
     * unchanged.
     */
    public void regist() {
        if (isregister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            filter.setPriority(Integer.MAX_VALUE);
            getActivity().registerReceiver(phoneReceiver, filter);
        }
    }

    public void hideSurface(boolean hide) {
        if (hide) {
            waveSfv.setVisibility(View.INVISIBLE);
        } else {
            waveSfv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void qualityCallBack() {
        updateSaveTime();
    }

    public void setOnCompleteClickListener(OnCompleteClickListener onCompleteClickListener) {
        this.onCompleteClickListener = onCompleteClickListener;
    }

    /**
     * Sets the counters to zero and updates the clock text immediately, without waiting for a
     * tick.
     */
    private void timeRecover() {
        second = 0;
        minute = 0;
        hour = 0;
        time.setText(String.format("%1$02d:%2$02d:%3$02d", hour, minute, second));
    }

    /**
     * Each call creates a new Timer. Its first tick comes after one second and then every second.
     * The counters change on the Timer thread, and the handler updates the display on its own
     * thread.
     */
    private void recordTime() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Example: 00:59:59 plus one tick rolls over to 01:00:00.
                second++;
                if (second >= 60) {
                    second = 0;
                    minute++;
                    if (minute >= 60) {
                        minute = 0;
                        hour++;
                    }
                }
                handler.sendEmptyMessage(1);
            }
        };
        timer = new Timer();
        timer.schedule(task, 1000, 1000);
    }

    private String getTime() {
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy年MM月dd日HH：mm：ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return simpleDateFormat.format(curDate);
    }

    /**
     * The result is true when at least 1100 ms have passed since the stored timestamp, and then
     * the timestamp is refreshed. After a false result the field holds the gap rather than a
     * timestamp, so the next call computes a large value and returns true.
     */
    private boolean limitTime() {
        limitTime = System.currentTimeMillis() - limitTime;
        if (limitTime >= 1100) {
            limitTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Removes any unfinished PCM segments and resets the shared Save state, so a new fragment
     * starts idle. The time stops, and calls are no longer listened to.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        // LISTEN_NONE stops call-state callbacks to the listener that the receiver registered.
        if (phoneReceiver != null)
            ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneReceiver.listener, PhoneStateListener.LISTEN_NONE);
        // clearPcm still reads "savePcmPath" here, so any paths listed there are removed.
        clearPcm();
        Save.restart = false;
        restart = false;
        onPause = false;
        Save.index = 0;
        isRecording = false;
        if(isConn) getContext().unbindService(conn);
    }

    /**
     * Acts only when notifi_voice is true. It switches the ringer to silent for the duration of
     * recording.
     */
    private void silentSwitchOn() {
        if (notifi_voice) {
            AudioManager audioManager =
                    (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                int currentRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                Log.d("Silent:", "RINGING 已被静音");
            }
        }
    }

    /**
     * Called on every pause, finish, delete and call-triggered pause, whether or not
     * silentSwitchOn ran. It acts only when notifi_voice is true.
     */
    private void silentSwitchOff() {
        if (notifi_voice) {
            AudioManager audioManager =
                    (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // 设置响铃模式
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                // 获取当前响铃音量
                int currentRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                Log.d("SilentListenerService", "RINGING 取消静音");
            }
        }
    }

    /**
     * Splits a short into little-endian bytes. Example: 0x1234 becomes {0x34, 0x12}.
     */
    public byte[] getBytes(short data) {
        byte[] bytes = new byte[2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (data & 0xff);
            data = (short) (data >> 8);
        }

        return bytes;
    }

    /**
     * "savePcmPath" holds file paths joined by "_". Each path is deleted in order, and the loop
     * returns at the first path that does not exist. An empty value deletes nothing.
     */
    public void clearPcm() {
        String savePcm = (String) SharedPreferencesUtils.getData(getContext(), "savePcmPath", "");
        if (TextUtils.isEmpty(savePcm)) return;
        String[] split = savePcm.split("_");
        for (int i = 0; i < split.length; i++) {
            Log.e("klt", "clearPcm: " + split[i]);
            File file = new File(split[i]);
            if (!file.exists()) {
                return;
            } else {
                file.delete();
            }
        }
    }

    /**
     * Neither touching outside nor pressing back closes this dialog. Its only button dismisses it
     * and requests the permissions.
     */
    private void showDisturbDialog() {
        View inflate = View.inflate(getContext(), R.layout.dialog_dont_disturb, null);
        LinearLayout root = inflate.findViewById(R.id.root);
        TextView tv_word = inflate.findViewById(R.id.tv_word);
        tv_word.setText(getString(R.string.app_name)+getString(R.string.need_some_permission_to_use_it));
        TextView sure = inflate.findViewById(R.id.sure);
        root.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_rank));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                requestPermission();
            }
        });

        dialog1 = new AlertDialog.Builder(getContext(), R.style.dialog).create();
        dialog1.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setCancelable(false);
        dialog1.show();
        dialog1.getWindow().setContentView(inflate);
    }

    /**
     * The context is cast to Activity, so the result arrives in the activity's
     * onRequestPermissionsResult with request code 2.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions((Activity) getContext(),new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                Manifest.permission.READ_PHONE_STATE},2);
    }

    /**
     * onRecorderClick fires on each record click that passes the permission check. onComplete
     * fires after a row is saved, and onForgive after a delete is confirmed.
     */
    public interface OnCompleteClickListener {
        void onComplete();

        void onRecorderClick();

        void onForgive();
    }

    /**
     * 来电或拨打电话时暂停录音
     */
    public class PhoneReceiver extends BroadcastReceiver {

        /**
         * Registered with TelephonyManager by onReceive. Off-hook and ringing pause recording the
         * same way the record button does. Idle only logs, so resuming is left to the user.
         */
        PhoneStateListener listener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.e("klt", "call OUT:" + "挂断");
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.e("klt", "call OUT:接听");
                        if (isRecording) {
                            silentSwitchOff();
                            isRecording = false;
                            onPause = true;
                            Log.e("klt", "onPause=======:+ 暂停操作 ");
                            btn_recorder.setImageResource(R.mipmap.play);
                            binder.pause();
                            timer.cancel();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.e("klt", "call OUT:响铃来电话码" + incomingNumber);
                        if (isRecording) {
                            silentSwitchOff();
                            isRecording = false;
                            onPause = true;
                            Log.e("klt", "onPause=======:+ 暂停操作 ");
                            btn_recorder.setImageResource(R.mipmap.play);
                            binder.pause();
                            timer.cancel();
                        }
                        break;

                }
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("klt", "onReceive" + intent.getAction());
            // An outgoing-call broadcast pauses recording directly. Any other action received,
            // such as a phone-state change, starts call-state listening instead.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                String num = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                if (isRecording) {
                    silentSwitchOff();
                    isRecording = false;
                    onPause = true;
                    Log.e("klt", "onPause=======:+ 暂停操作 ");
                    btn_recorder.setImageResource(R.mipmap.play);
                    binder.pause();
                    timer.cancel();
                }
                Log.e("klt", "call OUT:" + num);
            } else {
                Log.e("klt", "call IN:");
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        }
    }

}
