/*
 * Groups a row's text label, check box and linear layout so they can be held together.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Taxi.Adapter;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
    TextView name;
    CheckBox box;
    LinearLayout linear;

}
