package com.bluehomestudio.luckywheel;

import android.graphics.Bitmap;

/** Stand-in for the LuckyWheel library's slice: its colour and its picture. */
public class WheelItem {

    final int color;
    final Bitmap bitmap;

    public WheelItem(int color, Bitmap bitmap) {
        this.color = color;
        this.bitmap = bitmap;
    }
}
