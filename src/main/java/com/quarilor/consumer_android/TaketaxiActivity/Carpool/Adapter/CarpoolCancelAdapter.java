package com.quarilor.consumer_android.TaketaxiActivity.Carpool.Adapter;

import android.content.Context;

import com.quarilor.consumer_android.Entity.ComplaintSon;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.Adapter.DetailsAdapter;

import java.util.List;

/**
 * Carpool cancel reasons: the same single-choice rows as the taxi DetailsAdapter.
 */
public class CarpoolCancelAdapter extends DetailsAdapter {

    public CarpoolCancelAdapter(Context context, List<ComplaintSon> list_safety) {
        super(context, list_safety);
    }
}
