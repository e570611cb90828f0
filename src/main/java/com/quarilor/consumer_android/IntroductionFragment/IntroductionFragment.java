/*
 * Shows one shop's introduction page from a JSONObject: address, first image, name, rating,
 * business hours, distance, delivery mode and intro text, with a button that opens the phone
 * dialer. The shop JSON and the distance come in through a constructor, which also stores them as
 * strings in the fragment arguments. If the system rebuilds the fragment with the no-arg
 * constructor, onCreateView parses them back from those arguments. onCreateView inflates the
 * layout, then initView binds the views and calls initData to fill them.
 */
package com.quarilor.consumer_android.IntroductionFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroductionFragment extends ImmersionFragment implements View.OnClickListener {
    private JSONObject store;
    private TextView introduction_address, introduction_Name, introduction_Grade, introduction_Distance, introduction_opening_hours, introduction_way, introduction_remark_tv;
    private String store_Distance;
    private RoundImgView introduction_Img;
    private ImageView call;

    /**
     * Used by the system when it rebuilds the fragment; the shop then comes from the arguments.
     */
    public IntroductionFragment() {
    }

    public IntroductionFragment(JSONObject store) {
        this(store, null);
    }

    /**
     * The arguments Bundle lets the fragment survive being rebuilt; the JSON is stored as its
     * string form because a JSONObject cannot be put into a Bundle directly.
     */
    public IntroductionFragment(JSONObject store, String store_Distance) {
        this.store = store;
        this.store_Distance = store_Distance;
        Bundle args = new Bundle();
        args.putString("store", store.toString());
        args.putString("store_Distance", store_Distance);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // store is null only when the no-arg constructor ran, so the values are rebuilt from the
        // arguments saved above; a parse failure is printed and store stays null.
        if (store == null) {
            try {
                store = new JSONObject(getArguments().getString("store"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            store_Distance = getArguments().getString("store_Distance");
        }
        View view = inflater.inflate(R.layout.fragment_introduction, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        introduction_address = view.findViewById(R.id.introduction_address);
        introduction_Img = view.findViewById(R.id.introduction_Img);
        introduction_Name = view.findViewById(R.id.introduction_Name);
        introduction_Grade = view.findViewById(R.id.introduction_Grade);
        introduction_Distance = view.findViewById(R.id.introduction_Distance);
        introduction_opening_hours = view.findViewById(R.id.introduction_opening_hours);
        introduction_way = view.findViewById(R.id.introduction_way);
        introduction_remark_tv = view.findViewById(R.id.introduction_remark_tv);
        call = view.findViewById(R.id.call);
        call.setOnClickListener(this);
        initData();
    }

    private void initData() {
        try {
            // Address name and detail address are joined with no separator between them.
            introduction_address.setText(store.getString("shopAddressName") + store.getString("detailAddress"));
            String shopImage = store.getString("shopImage");
            // several images may be comma-separated; only the first one is shown
            if (shopImage.contains(",")) {
                String[] shopImages = shopImage.split(",");
                Glide.with(getActivity()).load(shopImages[0]).into(introduction_Img);
            } else {
                Glide.with(getActivity()).load(shopImage).into(introduction_Img);
            }
            introduction_Name.setText(store.getString("shopName"));
            // Concatenating with "" turns the double into text, e.g. 4.5 shows "4.5" and an
            // integer 5 in the JSON shows "5.0".
            introduction_Grade.setText(store.getDouble("giveMark") + "");
            introduction_opening_hours.setText("营业时间 " + store.getString("businessStartTime") + "-" + store.getString("businessEndTime"));
            introduction_Distance.setText(store_Distance);
            // A dispatching value of 0 shows the door-delivery label; any other value shows the
            // in-store pickup label.
            if (store.getInt("dispatching") == 0) {
                introduction_way.setText("送货上门");
            } else {
                introduction_way.setText("到店自提");
            }
            introduction_remark_tv.setText(store.getString("shopIntro"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initImmersionBar() {
        // Gives the status bar a white background with dark icons and text while this fragment is
        // shown.
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up for this fragment after the base class has torn down.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.call) {
            try {
                String phone = store.getString("phone");
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
