/*
 * Robolectric tests for the recordings list on the main screen and the player it drives. They
 * cover order and sorting; play, pause, seek and volume; the end-of-play toast and rating prompt;
 * the playback notice; and share, rename and delete from a row's slide-out actions. Rows are
 * stored through the base class's recording helper before the screen opens. Helpers here lay the
 * list out, read the adapter's order and reach the player by reflection. Every source reports a
 * 10000 ms length, so idling the main looper past 10 s reaches the end of a recording.
 */
package com.mr.general.aaarecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mr.general.aaarecord.adapter.FileAdapter;
import com.mr.general.aaarecord.bean.RecFile;
import com.mr.general.aaarecord.util.SharedPreferencesUtils;
import com.mr.general.aaarecord.util.UME;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FilesTest extends AppTest {

    /**
     * Runs before each test; the second MediaInfo argument is the preparation delay, set to zero.
     */
    @Before
    public void mediaInfo() {
        // Every recording plays for 10 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /**
     * Stores three rows whose dates, lengths (30 s, 10 s, 20 s) and sizes (11.36, 0.64, 8.85 MB)
     * each put them in a different order, so every sort can be told apart.
     */
    private GeneralMainActivity filesWithThree() throws Exception {
        recording("Recording #1", "2026-01-01_10:00:00", "00:00:30", "11.36MB", 1);
        recording("Recording #2", "2026-01-02_10:00:00", "00:00:10", "0.64MB", 2);
        recording("Recording #3", "2026-01-03_10:00:00", "00:00:20", "8.85MB", 3);
        return main(1);
    }

    /**
     * The adapter's list is read in display order, so the names show how the rows are sorted.
     */
    private static List<String> names(GeneralMainActivity main) {
        List<String> names = new ArrayList<>();
        for (RecFile recFile : adapter(main).getList()) {
            names.add(recFile.getName());
        }
        return names;
    }

    private static FileAdapter adapter(GeneralMainActivity main) {
        return (FileAdapter) ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter();
    }

    /** Lays the list out and returns its row at position. */
    private static View row(GeneralMainActivity main, int position) {
        // Without a measure and layout at a fixed 480 by 800, the RecyclerView has no children and
        // getChildAt returns null.
        RecyclerView list = main.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // A child index matches the adapter position only while all rows fit from the top, as the
        // three rows here do.
        return list.getChildAt(position);
    }

    /** Selects a row with its "more" point, which slides out share, rename and delete. */
    private static View select(GeneralMainActivity main, int position) {
        // Clicking the point selects the row; idling the main looper for a second lets anything it
        // posts with a delay run.
        click(row(main, position), R.id.point);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The list is laid out again and the row is looked up afresh, because the earlier view may
        // have been rebound.
        return row(main, position);
    }

    private static void rename(GeneralMainActivity main, int position, String name) {
        // Opens the rename dialog from the slide-out edit action, then types the name and
        // confirms.
        click(select(main, position), R.id.edit);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        click(dialog, R.id.sure);
    }

    private static MediaPlayer player(GeneralMainActivity main, String field) throws Exception {
        // Reads the named field from the object returned by the base class's player helper, here
        // always "mediaPlayer", to check its playing state and position.
        java.lang.reflect.Field player = AppTest.player(main).getClass().getDeclaredField(field);
        player.setAccessible(true);
        return (MediaPlayer) player.get(AppTest.player(main));
    }

    private static int image(GeneralMainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theListShowsNewestFirstOrTheEmptyState() throws Exception {
        // With no rows, the blank view shows and the sort bar is gone.
        GeneralMainActivity empty = main(1);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.blank_root).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.sort_bar).getVisibility());
        GeneralMainActivity main = filesWithThree();
        assertEquals(List.of("Recording #3", "Recording #2", "Recording #1"), names(main));
        // The blank view becomes INVISIBLE rather than GONE once rows exist.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.blank_root).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sort_bar).getVisibility());
    }

    @Test
    public void sortingByDateLengthAndSizeFlipsOnTheSameChoice() throws Exception {
        GeneralMainActivity main = filesWithThree();
        // Date is already the active sort, newest first, so choosing it again flips it to oldest
        // first.
        click(main, R.id.sort_date);
        assertEquals(List.of("Recording #1", "Recording #2", "Recording #3"), names(main));
        click(main, R.id.sort_length);
        // Length sorts shortest first: #2 at 10 s, #3 at 20 s, then #1 at 30 s; a second click
        // reverses it.
        assertEquals(List.of("Recording #2", "Recording #3", "Recording #1"), names(main));
        click(main, R.id.sort_length);
        assertEquals(List.of("Recording #1", "Recording #3", "Recording #2"), names(main));
        click(main, R.id.sort_size);
        // Size sorts smallest first by value: 0.64, 8.85, 11.36 MB; a text sort would put "11.36"
        // before "8.85" and give another order.
        assertEquals(List.of("Recording #2", "Recording #3", "Recording #1"), names(main));
        click(main, R.id.sort_size);
        assertEquals(List.of("Recording #1", "Recording #3", "Recording #2"), names(main));
        // Choosing date after size gives newest first again.
        click(main, R.id.sort_date);
        assertEquals(List.of("Recording #3", "Recording #2", "Recording #1"), names(main));
    }

    @Test
    public void playPauseResumeSwitchSeekAndVolume() throws Exception {
        GeneralMainActivity main = filesWithThree();
        // One play button cycles start, pause and resume, and its image follows as pause while
        // playing and play while stopped.
        click(main, R.id.play);
        assertTrue(player(main, "mediaPlayer").isPlaying());
        assertEquals(R.mipmap.pause, image(main, R.id.play));
        click(main, R.id.play);
        assertFalse(player(main, "mediaPlayer").isPlaying());
        assertEquals(R.mipmap.play, image(main, R.id.play));
        click(main, R.id.play);
        assertTrue(player(main, "mediaPlayer").isPlaying());

        click(main, R.id.play);
        // Clicking row 2, which holds the oldest recording, switches playback to it and makes 2
        // the adapter's selected position.
        click(row(main, 2), R.id.list_item_root);
        assertTrue(player(main, "mediaPlayer").isPlaying());
        assertEquals(2, adapter(main).selPosition);

        SeekBar seekBar = main.findViewById(R.id.seekbar);
        seekBar.setProgress(4000);
        // The player only seeks when tracking stops, so the listener is called by hand after the
        // progress is set; 4000 ms falls inside the 10 s length.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(4000, player(main, "mediaPlayer").getCurrentPosition());

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Each down or up click moves the music stream one step, so 5 goes to 4 and back to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        click(main, R.id.down);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(main, R.id.up);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aRecordingWhoseFileIsGoneIsNotStarted() throws Exception {
        // Starting a player that was never prepared fails here, as it throws on a phone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        GeneralMainActivity main = filesWithThree();
        // Deletes the file of the top row, #3, which the play button picks up, so the player has
        // nothing to prepare.
        assertTrue(new File(UME.DATA_DIRECTORY + "/Recording #3.wav").delete());
        click(main, R.id.play);
        MediaPlayer player = player(main, "mediaPlayer");
        assertFalse(player.isPlaying());
        // Closing the screen stops the player in any state.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
    }

    @Test
    public void theEndToastsAndAsksForARatingUntilRatedOrThreeNotNow() throws Exception {
        GeneralMainActivity main = filesWithThree();
        click(main, R.id.play);
        // Eleven seconds passes the 10 s length, so completion fires, shows the toast and opens
        // the rating dialog.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        View rating = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Rating opens the store page with a view intent and stores prise_not_appear as true, so
        // the prompt stops appearing.
        click(rating, R.id.sure);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://store.example/details?id=com.mr.general.voice.recorder"), store.getData());
        assertTrue((boolean) SharedPreferencesUtils.getData(main, "prise_not_appear", false));

        SharedPreferencesUtils.saveData(main, "prise_not_appear", false);
        // Storing 3 in prise_close stands for three "not now" answers, which should also stop the
        // prompt.
        SharedPreferencesUtils.saveData(main, "prise_close", 3);
        // The dialog record is cleared, so a null latest dialog proves that no new prompt was
        // shown.
        ShadowDialog.reset();
        click(main, R.id.play);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private int noticeImage() {
        // Inflates the RemoteViews content of notice 102 into a throwaway FrameLayout so its image
        // can be read.
        View notice = notification(102).contentView.apply(app, new FrameLayout(app));
        return shadowOf(((ImageView) notice.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theNoticeFollowsPlaybackAndItsButtonTogglesIt() throws Exception {
        GeneralMainActivity main = filesWithThree();
        click(main, R.id.play);
        assertEquals(R.mipmap.pause, noticeImage());
        click(main, R.id.play);
        assertEquals(R.mipmap.play, noticeImage());
        // The "action.control" broadcast toggles playback the same way as the notice button, and
        // the notice image follows.
        main.sendBroadcast(new Intent("action.control"));
        idle();
        assertTrue(player(main, "mediaPlayer").isPlaying());
        assertEquals(R.mipmap.pause, noticeImage());
        main.sendBroadcast(new Intent("action.control"));
        idle();
        assertFalse(player(main, "mediaPlayer").isPlaying());
    }

    @Test
    public void shareOffersTheFileThroughTheProvider() throws Exception {
        GeneralMainActivity main = filesWithThree();
        // Row 0 is the newest recording, #3, so its file is the one shared.
        click(select(main, 0), R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is wrapped inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.mr.general.voice.recorder.provider", uri.getAuthority());
        // The path may come back with the space and # encoded or left as they are, so both forms
        // pass.
        assertTrue(uri.getPath().endsWith("Recording%20%233.wav") || uri.getPath().endsWith("Recording #3.wav"));
    }

    @Test
    public void renameMovesTheFileAndTheRowAndRefusesAnEmptyTakenOrMissingOne() throws Exception {
        GeneralMainActivity main = filesWithThree();
        // Row 0 shows #3, which is the third stored row, hence get(2) in the database checks.
        rename(main, 0, "Interview");
        File renamed = new File(UME.DATA_DIRECTORY + "/Interview.wav");
        assertTrue(renamed.exists());
        assertFalse(new File(UME.DATA_DIRECTORY + "/Recording #3.wav").exists());
        RecFile row = DataSupport.findAll(RecFile.class).get(2);
        assertEquals("Interview", row.getName());
        assertEquals(renamed.getPath(), row.getPath());

        // An empty name is refused with a toast and leaves the stored name unchanged.
        rename(main, 0, "");
        assertEquals(main.getString(R.string.name_cant_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("Interview", DataSupport.findAll(RecFile.class).get(2).getName());

        // Renaming #2 to a name already in use fails, and both its file and its row stay as they
        // were.
        rename(main, 1, "Interview");
        assertEquals(main.getString(R.string.fail_rename), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(UME.DATA_DIRECTORY + "/Recording #2.wav").exists());
        assertEquals("Recording #2", DataSupport.findAll(RecFile.class).get(1).getName());

        // With its file gone, renaming #1 (row 2 on screen, first in the database) is refused.
        assertTrue(new File(UME.DATA_DIRECTORY + "/Recording #1.wav").delete());
        rename(main, 2, "Memo");
        assertEquals(main.getString(R.string.fail_file_is_not_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("Recording #1", DataSupport.findAll(RecFile.class).get(0).getName());
    }

    @Test
    public void deleteRemovesFileAndRowAndTheLastLeavesTheEmptyState() throws Exception {
        RecFile only = recording("Recording #1", "2026-01-01_10:00:00", "00:00:30", "0.9MB", 1);
        GeneralMainActivity main = main(1);
        // Delete asks first, so the dialog's sure button has to be pressed before the file and the
        // row are removed.
        click(select(main, 0), R.id.delete);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sure);
        assertFalse(new File(only.getPath()).exists());
        assertTrue(DataSupport.findAll(RecFile.class).isEmpty());
        // Removing the last row brings back the empty state.
        assertEquals(View.VISIBLE, main.findViewById(R.id.blank_root).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sort_bar).getVisibility());
    }
}
