package com.prilavik.s23plus.constant;

import android.os.Environment;

/**
 * PIC_PATH is built once, when this class first loads, from the external storage path at that
 * moment.
 */
public class Constant {
    /**
     * Folder of the avatar file; ends with a slash so that both PIC_PATH + "temp.jpg" and
     * PIC_PATH + "/temp.jpg" name the same file.
     */
    public static final String PIC_PATH = Environment.getExternalStorageDirectory().getPath() + "/S23/";

    public enum ToolbarGravity {
        LEFT, CENTER, RIGHT
    }

    public static class DefaultData {
        // Lowest value on the pound weight wheel (the kilogram wheel starts at 10 kg).
        public static final int WEIGHT_LOW_LBS = 22;
    }
}
