package com.quarilor.consumer_android.TransitionFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.quarilor.consumer_android.Activity.MainActivity;
import com.quarilor.consumer_android.R;

/**
 * Last page of the guide. Its button opens the app and records in the "data" preferences
 * ("isin" = "yes") that the guide was seen, which TransitionActivity checks on its next start.
 */
public class TransitionFragmentSecond extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transition_second, container, false);
        Button transition_start = view.findViewById(R.id.transition_start);
        transition_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("isin", "yes").apply();
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        });
        return view;
    }
}
