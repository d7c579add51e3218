package com.prilavik.s23plus.utils;

import com.prilavik.s23plus.constant.Constant;

/**
 * Where the user's portrait is kept: the cropped picture, the same file the side menu reads.
 */
public class SelectPicUtil {
    /**
     * Not final, so an assignment here changes the path for every reader.
     */
    public static String picPath = Constant.PIC_PATH + "temp.jpg";
}
