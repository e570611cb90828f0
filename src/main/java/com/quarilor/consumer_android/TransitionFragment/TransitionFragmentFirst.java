/*
 * Inflates fragment_transition_first as the guide's opening page; it holds no state and sets no
 * listeners.
 */
package com.quarilor.consumer_android.TransitionFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quarilor.consumer_android.R;

/**
 * First page of the guide.
 */
public class TransitionFragmentFirst extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container.
        return inflater.inflate(R.layout.fragment_transition_first, container, false);
    }
}
