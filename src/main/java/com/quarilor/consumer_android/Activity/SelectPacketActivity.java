/*
 * Lists the red packets handed over by the calling screen and returns the one the user taps. On
 * every resume, initData parses the "list" string extra, turns each element of its "redPacket"
 * array into a Packet in the shared list field, and tells the nested PacketAdapter, which holds
 * that same list instance, to redraw. Tapping an item's type view puts that packet's id and deduct
 * money, both as strings, into a result intent with RESULT_OK and finishes. The caller reads them
 * when it handles the activity result.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.Packet;
import com.quarilor.consumer_android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPacketActivity extends BaseActivity implements View.OnClickListener {

    private String phone;
    private String userId;
    private ImageView back;
    private SmartRefreshLayout home_RefreshLayout;
    private RecyclerView all_ListView;
    private ImageView place_img;
    private int pageNum = 1;
    private PacketAdapter packetAdapter;
    /**
     * The adapter keeps a reference to this exact list object, so initData clears and refills it
     * in place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<Packet> list = new ArrayList<>();
    private Dialog loadingDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_packet);
        initView();

    }

    private void initView( ) {

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        all_ListView = findViewById(R.id.all_ListView);
        place_img = findViewById(R.id.place_img);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        all_ListView.setLayoutManager(layout);
        all_ListView.setHasFixedSize(true);
        // The adapter is created before the first onResume, so initData can always call
        // notifyDataSetChanged on it.
        packetAdapter = new PacketAdapter(list,this);
        all_ListView.setAdapter(packetAdapter);

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Reparses the intent extra on each return to this screen; because initData clears the
        // list first, items are not duplicated.
        initData();

    }

    @Override
    public void onClick( View v ) {

        if (v.getId() == R.id.back) {
            finish();
        }

    }

    protected void initData() {

        Intent intent = getIntent();
        String lists = intent.getStringExtra("list");
        // If the extra is not valid JSON, or an element lacks a field, the JSONException is caught
        // and only the packets parsed before the failing element stay in the list.
        list.clear();
        try {
            JSONObject jsonObject = new JSONObject(lists);
            JSONArray redPacket = jsonObject.getJSONArray("redPacket");
            for (int i=0;i<redPacket.length();i++){
                JSONObject jsonObject1 = redPacket.getJSONObject(i);
                Packet packet1 = new Packet();
                // getLong, getString and getDouble throw when a key is absent, so every element
                // must carry all ten fields for parsing to continue past it.
                packet1.setId(jsonObject1.getLong("id"));
                packet1.setUserId(jsonObject1.getString("userId"));
                packet1.setRedPacketExplain(jsonObject1.getString("redPacketExplain"));
                packet1.setDeductMoney(jsonObject1.getDouble("deductMoney"));
                packet1.setRedPacketType(jsonObject1.getString("redPacketType"));
                packet1.setUseConditionMoney(jsonObject1.getDouble("useConditionMoney"));
                // expiryTime and createTime are stored as longs and later formatted by the adapter
                // as millisecond timestamps.
                packet1.setExpiryTime(jsonObject1.getLong("expiryTime"));
                packet1.setRedPacketStatus(jsonObject1.getString("redPacketStatus"));
                packet1.setCreateTime(jsonObject1.getLong("createTime"));
                packet1.setUpdateTime(jsonObject1.getLong("updateTime"));
                list.add(packet1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        packetAdapter.notifyDataSetChanged();

    }

    public class PacketAdapter extends RecyclerView.Adapter<PacketAdapter.ViewHolder> {

        private List<Packet> list;
        private  Context context;

        public PacketAdapter( List<Packet> list,  SelectPacketActivity context) {

            this.list = list;
            this.context = context;

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.packet_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;

        }

        @Override
        public void onBindViewHolder( @NonNull ViewHolder holder, int position) {

            // Concatenating the double with an empty string gives Java's default double text, so a
            // deduct money of 5 shows as "5.0".
            holder.packet_item_price.setText(list.get(position).getDeductMoney()+"");
            holder.packet_item_explain.setText(list.get(position).getRedPacketExplain());
            // Converting the long to a string and parsing it back yields the same value; Date
            // treats it as milliseconds since the epoch.
            Date date = new Date(Long.parseLong(String.valueOf(list.get(position).getExpiryTime())));
            Date date1 = new Date(Long.parseLong(String.valueOf(list.get(position).getCreateTime())));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Shows the creation time, a hyphen and then the expiry time, each as yyyy-MM-dd
            // HH:mm:ss in the device's default time zone.
            holder.packet_item_time.setText(format.format(date1)+"-"+format.format(date));
            holder.packet_item_type.setOnClickListener(new View.OnClickListener() {
                @ Override
                public void onClick( View v) {

                    Intent intent = new Intent();
                    // The listener uses the position captured at bind time. Id and money are sent
                    // as strings, so the caller must read them with getStringExtra; a deduct money
                    // of 5 arrives as "5.0".
                    intent.putExtra("id", String.valueOf(list.get(position).getId()));
                    intent.putExtra("money", String.valueOf(list.get(position).getDeductMoney()));
                    // The result is set before finish so that it reaches the caller when this
                    // activity closes.
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });

        }

        @Override
        public int getItemCount() {

            return list.size();

        }

        /**
         * Caches the four text views of the packet_item layout once, so binding does not search
         * the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            private final TextView packet_item_price;
            private final TextView packet_item_explain;
            private final TextView packet_item_time;
            private final TextView packet_item_type;

            public ViewHolder( @NonNull View itemView) {

                super(itemView);
                packet_item_type = itemView.findViewById(R.id.packet_item_type);
                packet_item_price = itemView.findViewById(R.id.packet_item_price);
                packet_item_explain = itemView.findViewById(R.id.packet_item_explain);
                packet_item_time = itemView.findViewById(R.id.packet_item_time);
            }

        }
    }
}
