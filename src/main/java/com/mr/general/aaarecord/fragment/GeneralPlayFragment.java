/*
 * Shows the stored recordings in a list and plays the row the adapter has selected with a
 * MediaPlayer, keeping a seek bar and two mm:ss labels in step. The play button calls ClickPlay,
 * which picks pause, resume, switch or fresh start from isPlaying, isPause and playingPosition
 * against adapter.selPosition. A Runnable posted on mHandler redraws progress every second until
 * hadDestroy is set. When a track finishes, a success count is saved in SharedPreferences and a
 * rating dialog may show. OnListSizeChangeListener is told whether the list is empty and what the
 * play state was.
 */
package com.mr.general.aaarecord.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mr.general.aaarecord.R;
import com.mr.general.aaarecord.adapter.FileAdapter;
import com.mr.general.aaarecord.bean.RecFile;
import com.mr.general.aaarecord.util.MmUtils;
import com.mr.general.aaarecord.util.SharedPreferencesUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class GeneralPlayFragment extends Fragment {

    /**
     * view
     */
    private View view;

    /**
     * 控件
     */
    private RecyclerView recyclerView;
    private SeekBar seekBar;
    private ImageView play, iv_down, iv_up;
    private FileAdapter adapter;
    private TextView tv_current, tv_max;
    private MediaPlayer mediaPlayer;
    private OnListSizeChangeListener onListSizeChangeListener;
    private RelativeLayout blank;
    private List<RecFile> all;
    private boolean is_day;
    /**
     * 音频播放器
     */
    boolean isKeep = false;
    /**
     * True after a pause from the button or a transient focus loss; ClickPlay treats the next
     * click as resume or switch only while it is set.
     */
    boolean isPause = false;
    private AudioManager audioMgr = null;

    /**
     * 时间
     */
    public static int i;
    /**
     * Track length as "mm:ss", written in onPrepared and copied to tv_current when a fresh start
     * finishes.
     */
    private String time_max;
    /**
     * 播放和暂停
     */
    private boolean isPlaying;
    /**
     * Stops the progress Runnable; set by onDestroy and by completion, and cleared again by
     * ClickPlay.
     */
    private boolean hadDestroy = false;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Order matters: initView reads all and initEvent reads is_day, so both are loaded first.
        view = inflater.inflate(R.layout.fragment_play, container, false);
        all = DataSupport.findAll(RecFile.class);
        is_day = (boolean) SharedPreferencesUtils.getData(getContext(), "is_day", false);

        initView();
        initEvent();
        initData();
        return view;
    }

    private void initData() {

        audioMgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // keep_play defaults to true; holding focus is what lets a transient loss reach pause()
        // through mAudioFocusChange.
        boolean keep_play = (boolean) SharedPreferencesUtils.getData(getContext(), "keep_play", true);

        if (keep_play) {
            isKeep = true;
            audioMgr.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        }
    }

    /**
     * handleMessage handles nothing; the Handler is used only to post runnable on the looper of
     * the thread that creates the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            }

        }
    };
    /**
     * 播放
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            /**
             * 退出页面后不再继续刷新进度
             */
            if (hadDestroy) {
                return;
            }
            // Reschedules before reading the player, so ticks keep coming even when the read below
            // throws.
            mHandler.postDelayed(this, 1000);

            try {
                // Milliseconds become whole seconds and then minutes and seconds: 125000 ms gives
                // 125 s, printed as "02:05".
                int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
                int minute = currentPosition / 60;
                int second = currentPosition % 60;

                String time_current = String.format("%02d:%02d", minute, second);
                tv_current.setText(time_current);
                if (mediaPlayer != null) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
            } catch (IllegalStateException e) {
                // A released player throws here; swapping in a new idle player stops each later
                // tick from failing the same way.
                e.printStackTrace();
                /**
                 * 从列表退出和页面销毁的时候  释放 mp 仍然会调用 runnable
                 */
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
        }
    };

    private void initEvent() {

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClickPlay();
            }
        });

//        播放音量减
        iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
        });

        iv_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (mediaPlayer != null) {

                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

        if (is_day) {
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_back_2));
        } else {
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_back));

        }
    }

    public void ClickPlay() {

        // Cleared so the progress Runnable keeps ticking after an earlier completion had stopped
        // it.
        hadDestroy = false;
        /**
         * 检查当前播放状态
         */
        isPlaying = false;
        if (mediaPlayer != null) {
            try {
                // isPlaying on a released player throws; the catch swaps in a new idle player and
                // leaves isPlaying false, so the click falls to the later branches.
                isPlaying = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
        }
        if (isPlaying == true) {

            mediaPlayer.pause();
            Log.e("klt", "onCompletion: + 暂停播放音乐 +   mediaPlayer.pause();");
            isPause = true;
            play.setImageResource(R.mipmap.play);

        } else if (isPause == true) {

            // Resumes when nothing has played yet (-1001) or the selected row is the one last
            // played; otherwise the paused track is dropped for the new row.
            if (playingPosition == -1001 || adapter.selPosition == playingPosition) {
                if (mediaPlayer != null) {

                    mediaPlayer.start();
                    Log.e("klt", "onCompletion: + 恢复播放音乐 +   mediaPlayer.start();" + isPause);
                    isPause = false;
                }
                play.setImageResource(R.mipmap.pause);

            } else {

                // The old player is released, so the new one needs its own prepared and completion
                // listeners before play() uses it.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        // Duration becomes mm:ss the same way as the progress label: 754000 ms is
                        // 754 s, shown as "12:34".
                        int max = mediaPlayer.getDuration() / 1000;
                        int max_minute = max / 60;
                        int max_second = max % 60;
                        time_max = String.format("%02d:%02d", max_minute, max_second);
                        tv_max.setText(time_max);

                        seekBar.setMax(mediaPlayer.getDuration());
                        // The first progress tick follows 300 ms after prepare here, against 1000
                        // ms on a fresh start.
                        mHandler.postDelayed(runnable, 300);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        if (mp != null) {
                            // The finished player is released first; the rest of the block resets
                            // the UI and the prompt counters.
                            mp.release();
                            Log.e("onCompletion", "onCompletion: + 播放完成 + mprelease2222222");
                            play.setImageResource(R.mipmap.play);
                            int success_not_prise = (int) SharedPreferencesUtils.getData(getContext(), "success", 0);
                            success_not_prise = success_not_prise + 1;
                            /**
                             * 完功次数 ++
                             */
                            SharedPreferencesUtils.saveData(getContext(), "success", success_not_prise);

                            boolean prise_not_appear = (boolean) SharedPreferencesUtils.getData(getContext(), "prise_not_appear", false);
                            int prise_close = (int) SharedPreferencesUtils.getData(getContext(), "prise_close", 0);
                            // The dialog appears only until the user accepts (prise_not_appear) or
                            // has pressed "not now" three times (prise_close goes past 2).
                            if (!prise_not_appear && prise_close <= 2) {

                                if (success_not_prise != 0) {
                                    showPriseDialog();
                                }
                            }

                            // With the field null and isPause false, the next click takes the
                            // fresh-start branch and builds a new player.
                            mediaPlayer = null;
                            hadDestroy = true;
                            seekBar.setProgress(seekBar.getMax());
                            Toast.makeText(getContext(), R.string.complete, Toast.LENGTH_SHORT).show();
                            isPause = false;
                            if (onListSizeChangeListener != null) {
                                onListSizeChangeListener.clickPlay(true);
                            }
                        }
                    }
                });
                // Plays only for a non-negative selection, recording the row so a later pause can
                // tell resume from switch.
                if (adapter.selPosition >= 0 && adapter.selPosition <= adapter.getList().size()) {
                    playingPosition = adapter.selPosition;
                    play(adapter.selPosition);
                }
                isPause = false;
                play.setImageResource(R.mipmap.pause);
                // Returns early, so the listener call at the end of ClickPlay is skipped for a
                // switch.
                return;
            }

        } else {
            Log.e("selposition", "onClick: " + adapter.selPosition);
            /**
             *风险  防止报错
             */
            if (adapter.selPosition == -1001) {
                adapter.selPosition = 0;
                adapter.notifyDataSetChanged();
            }


            // Reuses a player left over from the catch above; only a null field gets a new one.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    int max = mediaPlayer.getDuration() / 1000;
                    int max_minute = max / 60;
                    int max_second = max % 60;
                    time_max = String.format("%02d:%02d", max_minute, max_second);
                    tv_max.setText(time_max);

                    seekBar.setMax(mediaPlayer.getDuration());
                    // Starts the one-second progress loop after the first second of playback.
                    mHandler.postDelayed(runnable, 1000);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    if (mp != null) {
                        mp.release();

                        Log.e("klt", "onCompletion: + 播放完成 + mprelease");
                        play.setImageResource(R.mipmap.play);

                        int success_not_prise = (int) SharedPreferencesUtils.getData(getContext(), "success", 0);
                        success_not_prise = success_not_prise + 1;

                        /**
                         * 完功次数 ++
                         */
                        SharedPreferencesUtils.saveData(getContext(), "success", success_not_prise);

                        boolean prise_not_appear = (boolean) SharedPreferencesUtils.getData(getContext(), "prise_not_appear", false);
                        int prise_close = (int) SharedPreferencesUtils.getData(getContext(), "prise_close", 0);
                        if (!prise_not_appear && prise_close <= 2) {

                            if (success_not_prise != 0) {
                                showPriseDialog();
                            }
                        }

                        hadDestroy = true;
                        mediaPlayer = null;
                        // Sets the elapsed label to the full length so the finished track reads as
                        // complete.
                        tv_current.setText(time_max);
                        seekBar.setProgress(seekBar.getMax());
                        Toast.makeText(getContext(), R.string.complete, Toast.LENGTH_SHORT).show();
                        isPause = false;
                        if (onListSizeChangeListener != null) {
                            onListSizeChangeListener.clickPlay(true);
                        }
                    }
                }
            });
            if (adapter.selPosition >= 0 && adapter.selPosition <= adapter.getList().size()) {
                playingPosition = adapter.selPosition;
                play(adapter.selPosition);
            }
            isPause = false;
            /**
             * 播放  暂停
             */
            play.setImageResource(R.mipmap.pause);
        }

        // Reports the state from before the click: true means playback has just been paused, false
        // means it started or resumed.
        if (onListSizeChangeListener != null) {

            onListSizeChangeListener.clickPlay(isPlaying);
        }
    }

    /**
     * Only a transient loss pauses; permanent loss and ducking are only logged, and playback
     * continues.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.e("klt", "AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.e("klt", "AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e("klt", "AUDIOFOCUS_LOSS_TRANSIENT");
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e("klt", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
            }
        }
    };

    /**
     * Same as the pause branch of ClickPlay, including the player swap on IllegalStateException,
     * but without telling the listener.
     */
    private void pause() {
        boolean playState = false;
        if (mediaPlayer != null) {
            try {
                playState = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
        }
        if (playState == true) {
            mediaPlayer.pause();
            Log.e("klt", "onCompletion: + 暂停播放音乐 +   mediaPlayer.pause();");
            isPause = true;
            play.setImageResource(R.mipmap.play);
        }
    }

    /**
     * Row index of the last track handed to play(); -1001 until the first play.
     */
    private int playingPosition = -1001;

    private void play(int selposition) {

        // An empty or missing list leaves the player untouched and returns.
        if (adapter == null || adapter.getList().isEmpty()) {

            Log.e("error", "play: adapter为null 或 listsize <= 0");
            return;
        }
        try {
            // The stream can be closed right after setDataSource(FileDescriptor) because the
            // player keeps its own use of the descriptor; prepare() is synchronous, so onPrepared
            // runs before start().
            FileInputStream fis = new FileInputStream(adapter.getList().get(selposition).getPath());
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
        } catch (IOException e) {
            // A file that can't be opened or prepared is not started.
            e.printStackTrace();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("klt", "play:IllegalStateExceptionIllegalStateException ");
        }

        mediaPlayer.start();
        Log.e("klt", "play: " + mediaPlayer.isPlaying());
    }

    private void initView() {
        recyclerView = view.findViewById(R.id.recycler);
        seekBar = view.findViewById(R.id.seekbar);
        play = view.findViewById(R.id.play);
        iv_down = view.findViewById(R.id.down);
        iv_up = view.findViewById(R.id.up);
        tv_current = view.findViewById(R.id.time_current);
        tv_max = view.findViewById(R.id.time_max);
        blank = view.findViewById(R.id.blank_root);

        if (all != null) {
            // The list is shown in reverse of the order findAll returns; updateList keeps the same
            // order.
            Collections.reverse(all);
            adapter = new FileAdapter(getContext(), all, this);
            recyclerView.setAdapter(adapter);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // blank is shown for an empty list and the listener is told, matching updateList.
        if (all.size() <= 0) {
            blank.setVisibility(View.VISIBLE);
            if (onListSizeChangeListener != null) {
                onListSizeChangeListener.onListSizeChange(true);
            }
        } else {
            blank.setVisibility(View.INVISIBLE);
            if (onListSizeChangeListener != null) {
                onListSizeChangeListener.onListSizeChange(false);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reloads from the database, selects row 0 and resets newId to 0 before redrawing.
     */
    public void updateList() {
        all = DataSupport.findAll(RecFile.class);
        Collections.reverse(all);

        if (adapter == null) {
            adapter = new FileAdapter(getContext(), all, GeneralPlayFragment.this);
        }
        adapter.updateList(all);
        adapter.selPosition = 0;
        adapter.newId = 0;
        adapter.notifyDataSetChanged();
        if (all.size() <= 0) {
            blank.setVisibility(View.VISIBLE);
            if (onListSizeChangeListener != null) {
                onListSizeChangeListener.onListSizeChange(true);
            }
        } else {
            blank.setVisibility(View.INVISIBLE);
            if (onListSizeChangeListener != null) {
                onListSizeChangeListener.onListSizeChange(false);
            }
        }
    }

    /**
     * Same as updateList, except newId is passed to the adapter after narrowing to int.
     */
    public void updateList(long newId) {
        all = DataSupport.findAll(RecFile.class);
        Collections.reverse(all);

        if (adapter == null) {
            adapter = new FileAdapter(getContext(), all, GeneralPlayFragment.this);
        }
        adapter.updateList(all);
        adapter.selPosition = 0;
        adapter.newId = (int) newId;
        adapter.notifyDataSetChanged();
        if (all.size() <= 0) {
            // blank is null until onCreateView runs, so this overload may be called before the
            // view exists; the adapter is built here if needed.
            if (blank != null) {
                blank.setVisibility(View.VISIBLE);
            }
            if (onListSizeChangeListener != null) {
                onListSizeChangeListener.onListSizeChange(true);
            }
        } else {
            if (blank != null) {
                blank.setVisibility(View.INVISIBLE);
            }
            if (onListSizeChangeListener != null) {
                onListSizeChangeListener.onListSizeChange(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows in case the data or selection changed while the fragment was hidden.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the progress Runnable from posting again; the player is then stopped and released,
        // with IllegalStateException from a released player only logged.
        hadDestroy = true;
        if (isKeep) {
            audioMgr.abandonAudioFocus(mAudioFocusChange);
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the current player first, so ClickPlay's isPlaying check throws, swaps in a new
     * player and, unless paused, starts the selected row.
     */
    public void clickPlay() {

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        ClickPlay();
    }

    /**
     * Plain toggle through ClickPlay without releasing the current player.
     */
    public void click() {
        ClickPlay();
    }

    /**
     * Shows the empty view and reports an empty list whatever all holds.
     */
    public void updateUI() {
        blank.setVisibility(View.VISIBLE);
        if (onListSizeChangeListener != null) {
            onListSizeChangeListener.onListSizeChange(true);
        }
    }

    /**
     * Sorts all in place and hands it back to the adapter. Category 1 orders by getTime and 2 by
     * size in MB, both following ascending. Category 0 by getWhen is inverted: ascending true puts
     * larger values first. Other categories leave the order as is but still redraw, and a null or
     * empty list does nothing.
     */
    public void rank(int category, boolean ascending) {
        if (all == null || all.size() == 0) {

        } else {
            if (category == 1) {
                if (ascending == true) {
                    Collections.sort(all, new Comparator<RecFile>() {
                        @Override
                        public int compare(RecFile o1, RecFile o2) {
                            return o1.getTime().compareTo(o2.getTime());
                        }
                    });
                } else {
                    Collections.sort(all, new Comparator<RecFile>() {
                        @Override
                        public int compare(RecFile o1, RecFile o2) {
                            return -o1.getTime().compareTo(o2.getTime());

                        }
                    });
                }
            } else if (category == 0) {

                if (ascending == true) {
                    Collections.sort(all, new Comparator<RecFile>() {
                        @Override
                        public int compare(RecFile o1, RecFile o2) {
                            return -o1.getWhen().compareTo(o2.getWhen());
                        }
                    });
                } else {
                    Collections.sort(all, new Comparator<RecFile>() {
                        @Override
                        public int compare(RecFile o1, RecFile o2) {
                            return o1.getWhen().compareTo(o2.getWhen());
                        }
                    });
                }

            } else if (category == 2) {

                if (ascending == true) {
                    Collections.sort(all, new Comparator<RecFile>() {
                        @Override
                        public int compare(RecFile o1, RecFile o2) {
                            return Double.compare(megabytes(o1), megabytes(o2));//升序
                        }
                    });
                } else {
                    Collections.sort(all, new Comparator<RecFile>() {
                        @Override
                        public int compare(RecFile o1, RecFile o2) {
                            return -Double.compare(megabytes(o1), megabytes(o2));//降序
                        }
                    });
                }
            }
            if (adapter != null) {

                adapter.updateList(all);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private AlertDialog dialog1;

    private void showPriseDialog() {

        View view = View.inflate(getContext(), R.layout.dialog_prise, null);
        LinearLayout dialog_root = view.findViewById(R.id.dialog_root);
        TextView sure = view.findViewById(R.id.sure);
        TextView not_now_prise = view.findViewById(R.id.not_now_prise);
        dialog_root.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_rank));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Accepting opens the rating flow and sets prise_not_appear, so the prompt never
                // shows again.
                MmUtils.rate(getContext());
                SharedPreferencesUtils.saveData(getContext(), "prise_not_appear", true);
                dialog1.dismiss();
            }
        });

        not_now_prise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each "not now" adds one: the prompt shows at counts 0, 1 and 2, and after the
                // third press the count is 3 and the check fails.
                int prise_close = (int) SharedPreferencesUtils.getData(getContext(), "prise_close", 0);
                prise_close = prise_close + 1;
                SharedPreferencesUtils.saveData(getContext(), "prise_close", prise_close);
                dialog1.dismiss();
            }
        });

        dialog1 = new AlertDialog.Builder(getContext(), R.style.dialog).create();
        dialog1.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();
        // The content view is set after show() because AlertDialog builds its own layout when
        // first shown, which would replace a view set earlier.
        dialog1.getWindow().setContentView(view);
    }

    /** Sizes are stored as a number followed by "MB", such as "8.85MB". */
    private static double megabytes(RecFile recFile) {
        // Strips "MB" and parses the rest, so "12.5MB" gives 12.5; a size that is not numeric
        // throws NumberFormatException out of the sort.
        return Double.parseDouble(recFile.getSize().replace("MB", ""));
    }

    public boolean getPlayStatus() {
        return mediaPlayer.isPlaying();
    }

    public void setOnListSizeChangeListener(OnListSizeChangeListener onListSizeChangeListener) {
        this.onListSizeChangeListener = onListSizeChangeListener;
    }

    /**
     * onListSizeChange gets true when the list is empty; clickPlay gets the pre-click play state,
     * or true after a track completes.
     */
    public interface OnListSizeChangeListener {

        void onListSizeChange(boolean is_empty);

        void clickPlay(boolean isplaying);
    }

    public boolean isNoFiles() {

        // Loads from the database only when all has not been loaded yet; otherwise the cached list
        // is checked.
        if (all == null) {
            all = DataSupport.findAll(RecFile.class);
        }
        if (all.size() > 0) {

            return false;
        }
        return true;
    }
}
