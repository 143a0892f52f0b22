/*
 * A RecyclerView adapter that lists RecFile recordings and lets the user select, play, share,
 * rename or delete each one. Binding highlights the row at selPosition and slides its delete, edit
 * and share buttons in with startAnim. Tapping the dot on that row while the buttons show slides
 * them back out with closeAnim. Rename and delete each open a dialog kept in dialog1, then change
 * the file on disk, the LitePal row through DataSupport and the in-memory list before calling
 * notifyDataSetChanged. While isRunAnim is set by the animation listeners, taps on the row and its
 * buttons are ignored.
 */
package com.mr.general.aaarecord.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.android.util.SdkEnv;
import com.mr.general.aaarecord.R;
import com.mr.general.aaarecord.bean.RecFile;
import com.mr.general.aaarecord.fragment.GeneralPlayFragment;
import com.mr.general.aaarecord.fragment.UpdateInformer;
import com.mr.general.aaarecord.util.SharedPreferencesUtils;
import com.mr.general.aaarecord.util.UME;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.litepal.crud.DataSupport;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.MyHolder> {
    /**
     * Adapter position of the highlighted row. The value -1001 matches no position, so no row is
     * selected, and deleteFile resets the field to it.
     */
    public int selPosition = -1001;
    /**
     * Id of the RecFile whose row shows the new_red badge. deleteFile sets it back to -1000 when
     * that record is removed.
     */
    public int newId = -1000;
    /**
     * The list is held by reference, not copied, so the caller's later edits appear on the next
     * bind.
     */
    private Context mContext;
    private List<RecFile> mList;
    /**
     * Left and right edges of iv_delete, read in startAnim before the slide. closeAnim lays out
     * all three buttons relative to these two values.
     */
    private int defaultPositionL;
    private int defaultPositionR;
    /**
     * Holds whichever rename or delete dialog was built last. The button listeners dismiss through
     * this field, so each dialog method reassigns it before show().
     */
    private AlertDialog dialog1;
    /**
     * Set from the tap on delete until the delete dialog is dismissed, so repeated taps cannot
     * stack dialogs.
     */
    private boolean isRun = false;
    private CallBack callBack;
    private RecFile remove;
    private GeneralPlayFragment fragment;
    private boolean isClose;
    /**
     * True while startAnim's fade-in or closeAnim's slide is running. Row, share, edit and delete
     * clicks return early while it is set.
     */
    boolean isRunAnim;

    /**
     * The fragment gets clickPlay when a row is tapped and updateUI when deleteFile empties the
     * list.
     */
    public FileAdapter(Context context, List list, GeneralPlayFragment generalPlayFragment) {
        this.mContext = context;
        this.mList = list;
        fragment = generalPlayFragment;
    }

    /**
     * Only swaps the reference; the caller must call a notify method for the screen to change.
     */
    public void updateList(List list) {
        this.mList = list;
    }

    public List<RecFile> getList() {
        return mList;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its RecyclerView layout params
        // without adding it twice.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {
        holder.tv_name.setText(mList.get(position).getName());
        holder.tv_size.setText(mList.get(position).getSize());
        holder.tv_time.setText(mList.get(position).getTime());
        holder.tv_when.setText(mList.get(position).getWhen());

        // notifyDataSetChanged rebinds every row, so each notify replays the slide-in on the
        // selected row.
        if (position == selPosition) {
            holder.item_root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.B4));
            holder.iv_play_icon.setImageResource(R.mipmap.iv_play_red);
            holder.iv_point_small.setImageResource(R.mipmap.more_gray);
            startAnim(holder);
            holder.new_red.setVisibility(View.INVISIBLE);
        } else {
            // Recycled holders may come from a selected row, so every view the other branch
            // changed is reset here and the buttons are hidden.
            holder.item_root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.B8));
            holder.iv_point_small.setVisibility(View.VISIBLE);
            holder.new_red.setVisibility(View.INVISIBLE);
            holder.iv_point_small.setImageResource(R.mipmap.point_large);
            holder.iv_play_icon.setImageResource(R.mipmap.iv_play_white);
            holder.iv_delete.setVisibility(View.INVISIBLE);
            holder.iv_edit.setVisibility(View.INVISIBLE);
            holder.iv_share.setVisibility(View.INVISIBLE);
        }
        // Runs after both branches so the badge overrides the INVISIBLE they set.
        if (mList.get(position).getId() == newId){
            holder.new_red.setVisibility(View.VISIBLE);
        }
        // On the selected row with buttons showing, this closes them. On the selected row with
        // buttons hidden, a rebind replays startAnim. On any other row, it selects that row.
        holder.iv_point_small.setOnClickListener(new View.OnClickListener() {
            boolean isClose;

            @Override
            public void onClick(View v) {
                // position is captured at bind time. Each change ends in notifyDataSetChanged,
                // which rebuilds these listeners with current positions.
                if (selPosition == position) {
                    if (holder.iv_delete.getVisibility() == View.VISIBLE) {
                        closeAnim(holder);
                        holder.iv_point_small.setImageResource(R.mipmap.point_large);
                    } else {
                        notifyDataSetChanged();
                    }
                } else {
                    selPosition = position;
                    notifyDataSetChanged();
                }
            }
        });

        // A row tap moves the selection, asks the fragment to play, then rebinds so the highlight
        // follows.
        holder.item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunAnim)
                    return;
                selPosition = position;
                if (fragment != null) {
                    fragment.clickPlay();
                }
                notifyDataSetChanged();
            }
        });

        // Records a tracking event, then shares the file at this row's path.
        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunAnim)
                    return;
                AndroidSdk.track("录音文件条目", "点击分享", "", 1);
                saveShare(mList.get(position).getPath());
            }
        });

        // The buttons are hidden at once. The rename dialog's dismiss listener later rebinds the
        // row.
        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                if (isRunAnim)
                    return;
                AndroidSdk.track("录音文件条目", "点击重命名", "", 1);
                holder.iv_share.setVisibility(View.INVISIBLE);
                holder.iv_edit.setVisibility(View.INVISIBLE);
                holder.iv_delete.setVisibility(View.INVISIBLE);
                showRenameDialog(position);
            }
        });
        // The isRun guard stops a second delete dialog; the dialog's dismiss listener clears it.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                if (isRun || isRunAnim) {
                    return;
                }
                AndroidSdk.track("录音文件条目", "点击删除", "", 1);
                isRun = true;
                showDeleteDialog(position);
            }
        });
    }

    /**
     * Opens the file at the row's path and gives its descriptor to a new MediaPlayer, then
     * prepares it synchronously and starts it without looping.
     */
    private void play(int position) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            FileInputStream fis = new FileInputStream(mList.get(position).getPath());
            FileDescriptor fd = fis.getFD();
            mediaPlayer.setDataSource(fd);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
        Log.e("klt", "play: " + mediaPlayer.isPlaying());
    }

    /**
     * Builds a full-screen confirm dialog. "sure" deletes the row and then dismisses; the other
     * two buttons only dismiss. Every dismissal, whatever its cause, clears isRun.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showDeleteDialog(final int position) {
        View inflate = View.inflate(mContext, R.layout.dialog_delete, null);
        LinearLayout root = inflate.findViewById(R.id.root);
        TextView sure = inflate.findViewById(R.id.sure);
        TextView notNowDelete = inflate.findViewById(R.id.not_now_delete);

        Drawable drawable = mContext.getResources().getDrawable(R.drawable.shape_dialog_rank);
        root.setBackgroundDrawable(drawable);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFile(position);
                dialog1.dismiss();
            }
        });
        notNowDelete.setOnClickListener(new View.OnClickListener() {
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

        // The AlertDialog gets no content from the builder. The inflated layout replaces its
        // content through setContentView after show().
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog);
        dialog1 = builder.create();
        dialog1.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isRun = false;
            }
        });
        // Window attributes and the content view are applied after show(), once the dialog window
        // exists.
        dialog1.show();
        // getRealMetrics includes the navigation bar area, so the dialog spans the whole physical
        // screen.
        DisplayMetrics dm = new DisplayMetrics();
        SdkEnv.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;

        int uiOptions;
        // IMMERSIVE_STICKY exists only from KitKat, so the navigation bar hides again after a
        // swipe only there. Older versions use LOW_PROFILE instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        dialog1.getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        dialog1.getWindow().setAttributes(lp);

        dialog1.getWindow().setContentView(inflate);
    }

    /**
     * Reverses startAnim: the buttons fade from 1 to 0 over 400 ms while each is laid out
     * rightward from the captured edges. Example: defaultPositionL 600 and width 60 at value 1.5
     * put iv_delete's left edge at 600 + 90 = 690.
     */
    private void closeAnim(MyHolder holder) {
        holder.iv_delete.setVisibility(View.VISIBLE);
        holder.iv_edit.setVisibility(View.VISIBLE);
        holder.iv_share.setVisibility(View.VISIBLE);

        AlphaAnimation alp1 = new AlphaAnimation(1.0f, 0.0f);
        alp1.setDuration(400);
        holder.iv_delete.startAnimation(alp1);
        holder.iv_edit.startAnimation(alp1);
        holder.iv_share.startAnimation(alp1);

        // Slide the buttons back by 3, 2 and 1 widths respectively
        ValueAnimator move1 = ValueAnimator.ofFloat(0,3);
        ValueAnimator move2 = ValueAnimator.ofFloat(0,2);
        ValueAnimator move3 = ValueAnimator.ofFloat(0,1);
        // All three animators last 400 ms, so move3's listener stands for the whole slide. It sets
        // the buttons GONE at the end, unlike the INVISIBLE used in binding.
        move3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isRunAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isRunAnim = false;
                holder.iv_delete.setVisibility(View.GONE);
                holder.iv_edit.setVisibility(View.GONE);
                holder.iv_share.setVisibility(View.GONE);
            }
        });
        move1.setDuration(400);
        move2.setDuration(400);
        move3.setDuration(400);

        // layout() shifts both edges by the same amount, so the button keeps its width while it
        // moves.
        move1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                Log.e("klt", "onAnimationUpdate: zero"+ holder.iv_delete.getLeft()+"holder.iv_delete.getWidth() = "+holder.iv_delete.getWidth());
                holder.iv_delete.layout( (int)(defaultPositionL + holder.iv_delete.getWidth() * animatedValue),
                        holder.iv_delete.getTop(),
                        (int)(defaultPositionR + holder.iv_delete.getWidth() * animatedValue),
                        holder.iv_delete.getBottom());
            }
        });
        move1.start();
        move2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                holder.iv_edit.layout( (int)(defaultPositionL + holder.iv_edit.getWidth() * animatedValue),
                        holder.iv_edit.getTop(),
                        (int)(defaultPositionR + holder.iv_edit.getWidth() * animatedValue),
                        holder.iv_edit.getBottom());
            }
        });
        move2.start();
        move3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                holder.iv_share.layout( (int)(defaultPositionL + holder.iv_share.getWidth() * animatedValue),
                        holder.iv_share.getTop(),
                        (int)(defaultPositionR + holder.iv_share.getWidth() * animatedValue),
                        holder.iv_share.getBottom());
            }
        });
        move3.start();
    }

    /**
     * Translation is reset to 0 first, so every replay starts from the resting spot. Then delete,
     * edit and share slide left by 3, 2 and 1 widths, which leaves delete farthest out. Example:
     * width 48 gives end offsets of -144, -96 and -48. A row not yet laid out has width 0 and does
     * not move.
     */
    public void startAnim(MyHolder holder) {
        holder.iv_delete.setTranslationX(0);
        holder.iv_edit.setTranslationX(0);
        holder.iv_share.setTranslationX(0);
        defaultPositionL = holder.iv_delete.getLeft();
        defaultPositionR = holder.iv_delete.getRight();
        holder.iv_delete.setVisibility(View.VISIBLE);
        holder.iv_edit.setVisibility(View.VISIBLE);
        holder.iv_share.setVisibility(View.VISIBLE);
        AlphaAnimation alp1 = new AlphaAnimation(0.0f, 1.0f);
        alp1.setDuration(400);
        // The three views share one AlphaAnimation, so this single listener sets and clears
        // isRunAnim for all of them.
        alp1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isRunAnim = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isRunAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        holder.iv_delete.startAnimation(alp1);
        holder.iv_edit.startAnimation(alp1);
        holder.iv_share.startAnimation(alp1);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(holder.iv_delete, "translationX",
                holder.iv_delete.getTranslationX(), holder.iv_delete.getTranslationX() - holder.iv_delete.getWidth() * 3);
        anim1.setDuration(400);
        anim1.start();

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(holder.iv_edit, "translationX",
                holder.iv_edit.getTranslationX(), holder.iv_edit.getTranslationX() - holder.iv_edit.getWidth() * 2);
        anim2.setDuration(400);
        anim2.start();

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(holder.iv_share, "translationX",
                holder.iv_share.getTranslationX(), holder.iv_share.getTranslationX() - holder.iv_share.getWidth() * 1);
        anim3.setDuration(400);
        anim3.start();
    }

    /**
     * A null list shows as empty instead of throwing.
     */
    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * "sure" dismisses the dialog before renaming. The dismiss listener rebinds every row, which
     * brings back the buttons hidden by the edit click.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showRenameDialog(final int position) {
        View inflate = View.inflate(mContext, R.layout.dialog_rename, null);
        LinearLayout root = inflate.findViewById(R.id.root);

        TextView sure = inflate.findViewById(R.id.sure);
        TextView cancel = inflate.findViewById(R.id.cancel);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.shape_dialog_rank);
        root.setBackgroundDrawable(drawable);
        final EditText editText = inflate.findViewById(R.id.edit_text);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                String name = editText.getText().toString();
                rename(name, position);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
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
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog);
        dialog1 = builder.create();
        dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyDataSetChanged();
            }
        });
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();
        DisplayMetrics dm = new DisplayMetrics();
        SdkEnv.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // Let the EditText in the dialog bring up the soft keyboard
        Window window = dialog1.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // ADJUST_PAN pans the window instead of resizing it. ALWAYS_VISIBLE opens the keyboard
        // when the dialog takes focus.
        dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog1.getWindow().setContentView(inflate);
    }

    /**
     * Each failure shows a toast and returns: an empty name, a missing source file, an existing
     * target, or a failed renameTo. The database row and the RecFile object are updated only after
     * the file has moved.
     */
    private void rename(String name, int position) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mContext, mContext.getString(R.string.name_cant_be_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        File f = new File(mList.get(position).getPath());
        if (f.exists()) {
            // The new file always goes in DATA_DIRECTORY with a .wav extension. Example: "memo"
            // becomes DATA_DIRECTORY + "/memo.wav". A name that another file has, or a failed
            // rename, leaves the file and the row as they were.
            File renamed = new File(UME.DATA_DIRECTORY + "/" + name + ".wav");
            if (renamed.exists() || !f.renameTo(renamed)) {
                Toast.makeText(mContext, R.string.fail_rename, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(mContext, R.string.fail_file_is_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        // LitePal updates the row with this id, setting its name and path columns to the new
        // values.
        values.put("name", name);
        values.put("path", UME.DATA_DIRECTORY + "/" + name + ".wav");
        DataSupport.update(RecFile.class, values, mList.get(position).getId());
        mList.get(position).setName(name);
        mList.get(position).setPath(UME.DATA_DIRECTORY + "/" + name + ".wav");
        notifyDataSetChanged();
    }

    /**
     * The database row is deleted first, whether or not the file exists. Only an existing file
     * lowers the "save_size" count by one (for example 5 to 4) and notifies UpdateInformer; a
     * missing file only shows a toast.
     */
    private void deleteFile(int position) {
        Log.e("klt", "deleteFile: ");
        DataSupport.delete(RecFile.class,mList.get(position).getId());
        File f = new File(mList.get(position).getPath());
        if (f.exists()) {
            f.delete();
            int sizeSave = (int) SharedPreferencesUtils.getData(mContext, "save_size", 0);
            SharedPreferencesUtils.saveData(mContext, "save_size", sizeSave - 1);
            UpdateInformer.getInstance().notifyCallback();
        } else {
            Toast.makeText(mContext, R.string.fail_file_is_not_exists, Toast.LENGTH_SHORT).show();
        }
        // The id is taken from the removed element so it can be compared with newId after the list
        // shrinks.
        long removedId = mList.remove(position).getId();
        if (mList.size()<=0){
            fragment.updateUI();
        }
        if(newId == removedId) {
            newId= -1000;
        }
        // Positions after the removed row shift down, so the selection is cleared instead of
        // pointing at a different recording.
        selPosition = -1001;
        notifyDataSetChanged();
    }

    /**
     * Shares the file through a content URI from FileProvider. The authority is the package name
     * plus ".provider" and must match the provider declared for the app. A missing file returns
     * without a message, and exceptions such as a path outside the provider's configured roots are
     * only printed.
     */
    public void saveShare(String path) {
        Log.e("klt", "saveShare: " + path);
        try {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            Uri shareImgUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, shareImgUri);
            mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_title)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the callback in callBack.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onPlayClick();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only reads these fields.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_size;
        private TextView tv_when;
        private TextView tv_time;
        private ImageView iv_point_small;
        private ImageView iv_edit;
        private ImageView iv_play_icon;
        private ImageView iv_share;
        private ImageView iv_delete;
        private LinearLayout item_root;
        private TextView new_red;

        public MyHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.name);
            tv_size = view.findViewById(R.id.size);
            tv_when = view.findViewById(R.id.when);
            tv_time = view.findViewById(R.id.time);
            iv_point_small = view.findViewById(R.id.point);
            iv_edit = view.findViewById(R.id.edit);
            iv_play_icon = view.findViewById(R.id.iv_play_icon);
            iv_share = view.findViewById(R.id.share);
            iv_delete = view.findViewById(R.id.delete);
            item_root = view.findViewById(R.id.list_item_root);
            new_red = view.findViewById(R.id.new_red);
        }
    }
}
