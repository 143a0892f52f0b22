package com.mr.general.aaarecord.util;

import com.mr.general.aaarecord.bean.RecFile;

/**
 * Hands the recorder screen's state to GeneralRecorderService: the segment index and whether a
 * start resumes a paused recording.
 */
public class Save {
    public static int index;
    public static boolean restart;
    public static RecFile recFile;
}
