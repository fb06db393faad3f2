/*
 * Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which Maven Central does not serve.
 * A small stand-in with only the members the app calls, written from the app's call sites:
 * the callback that receives the date confirmed in a TimePickerView.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    /** Called when a date is confirmed; v is the view that confirmed it. */
    void onTimeSelect(Date date, View v);
}
