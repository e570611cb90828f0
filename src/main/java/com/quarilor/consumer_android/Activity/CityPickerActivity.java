/*
 * Builds a one-row list from the district located in MyApplication. The row text and its backing
 * entity sit in two parallel lists, so a tapped position indexes both. Tapping a row writes that
 * entity's district id to shared preferences and closes the screen; back closes without writing
 * anything. When no city code has been located, the list stays empty and nothing can be picked.
 */
package com.quarilor.consumer_android.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Custom.CityPicker.Bean.UserEntity;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市: lists the district the app has located and keeps the one picked as "districtId" in
 * the "transition" preferences, where the coupon screen reads it.
 */
public class CityPickerActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_picker);
        TextView back = findViewById(R.id.back);
        ListView city_list = findViewById(R.id.city_list);
        back.setOnClickListener(this);

        // list and names grow together, one entry each per row, so list.get(position) in the click
        // handler matches the row the adapter drew.
        final List<UserEntity> list = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (MyApplication.cityCode != null) {
            UserEntity located = new UserEntity();
            located.setDistrictId(MyApplication.cityCode);
            // The district name is preferred; the city name stands in when no district is known.
            located.setManageDistrictName(MyApplication.district != null ? MyApplication.district : MyApplication.city);
            list.add(located);
            names.add("当前定位：" + located.getManageDistrictName());
        }
        city_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = getSharedPreferences("transition", MODE_PRIVATE).edit();
                editor.putString("districtId", list.get(position).getDistrictId());
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background, so readers in this process see the new id after finish().
                editor.apply();
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
