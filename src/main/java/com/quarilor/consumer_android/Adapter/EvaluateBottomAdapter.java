package com.quarilor.consumer_android.Adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The second row of review photos (the fifth and sixth). Same rows and OnClicks as
 * EvaluateAdapter.
 */
public class EvaluateBottomAdapter extends EvaluateAdapter {

    public EvaluateBottomAdapter(ArrayList<String> list, Context context) {
        super(list, context);
    }
}
