/*
 * Pins five numbered pairs of gift drawable and button color. MoreAppsAdapter and MoreAppsDialog
 * build these names at run time as "ma_gift_" or "ma_button_color_" plus a number.
 */
package com.renberen.firebase.moreapps;

import com.renberen.firebase.R;

public final class KeepResources {
    //References resources that are only looked up by name, so they are kept

    private static final int ma_gift_1 = R.drawable.ma_gift_1;
    private static final int ma_button_1 = R.color.ma_button_color_1;

    private static final int ma_gift_2 = R.drawable.ma_gift_2;
    private static final int ma_button_2 = R.color.ma_button_color_2;

    private static final int ma_gift_3 = R.drawable.ma_gift_3;
    private static final int ma_button_3 = R.color.ma_button_color_3;

    private static final int ma_gift_4 = R.drawable.ma_gift_4;
    private static final int ma_button_4 = R.color.ma_button_color_4;

    private static final int ma_gift_5 = R.drawable.ma_gift_5;
    /**
     * The highest suffix, 5, matches the top of the dialog's random style range of 1 to 5.
     */
    private static final int ma_button_5 = R.color.ma_button_color_5;
}
