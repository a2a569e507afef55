package com.bluehomestudio.luckywheel;

/** Stand-in for the LuckyWheel library's callback: the wheel has stopped on its target slice. */
public interface OnLuckyWheelReachTheTarget {
    void onReachTarget();
}
