/*
 * Shows the details of one coupon handed over through the intent and lets the user claim it or
 * start using it. onCreate inflates the layout, then initView binds the views, reads the coupon,
 * ids and display state from the intent, and reads the user's phone and userId from the
 * "transition" preferences into fields that the click handlers use later. The display state
 * chooses how the coupon card is styled and what tapping its right half does: state 3 posts a
 * claim request, while the other states fall through to onClick, which posts an immediate-use
 * request and opens UsePacketActivity on success. Server replies arrive in callbacks, and any UI
 * work they do is posted with runOnUiThread.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Entity.Coupon;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView coupon_item_shopName;
    private TextView coupon_item_cupName;
    private TextView coupon_item_useTime;
    private RelativeLayout coupon_item_left;
    private RelativeLayout coupon_item_right;
    private LinearLayout details_phone;
    private TextView details_validityDate;
    private TextView details_useDate;
    private TextView details_useRange;
    private ImageView coupon_item_status;
    /**
     * Display state from the "parameter" extra, 0 when the extra is absent: 0 shows a plain card,
     * 1 and 2 grey it out with a used or expired badge, and 3 turns the right half into a claim
     * button.
     */
    private int parameter;
    private TextView receive;
    /**
     * Coupon template id sent as "cupId" in the claim request; it is 0 when the "cupId" extra is
     * missing.
     */
    private long cupId1;
    private Coupon coupon;
    private RoundImgView details_img;
    private TextView details_shopName;
    private TextView details_shopAddress;
    /**
     * Issued-coupon id sent as "id" to the immediate-use endpoint in onClick.
     */
    private String id;
    /**
     * userId and phone come from shared preferences and stay null if never stored; they are then
     * placed into the request maps as-is.
     */
    private String userId;
    private String phone;
    private LinearLayout details_parkingCharge_ll;
    private TextView details_parkingCharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_details);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        coupon_item_shopName = findViewById(R.id.coupon_item_shopName);
        coupon_item_cupName = findViewById(R.id.coupon_item_cupName);
        coupon_item_useTime = findViewById(R.id.coupon_item_useTime);
        coupon_item_left = findViewById(R.id.coupon_item_left);
        coupon_item_right = findViewById(R.id.coupon_item_right);
        // This activity-level listener routes taps to onClick's immediate-use case; state 3 later
        // replaces it with a claim listener, and states 1 and 2 make the view non-clickable.
        coupon_item_right.setOnClickListener(this);
        details_validityDate = findViewById(R.id.details_validityDate);
        details_useDate = findViewById(R.id.details_useDate);
        details_useRange = findViewById(R.id.details_useRange);
        details_parkingCharge = findViewById(R.id.details_parkingCharge);
        details_parkingCharge_ll = findViewById(R.id.details_parkingCharge_ll);
        details_img = findViewById(R.id.details_img);
        details_shopName = findViewById(R.id.details_shopName);
        details_shopAddress = findViewById(R.id.details_shopAddress);
        details_phone = findViewById(R.id.details_phone);
        coupon_item_status = findViewById(R.id.coupon_item_status);
        receive = findViewById(R.id.receive);
        details_phone.setOnClickListener(this);

        back.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null){
            // The caller must supply a "bundle" extra holding a "coupon" Parcelable, because the
            // rest of this block dereferences bundle and coupon without checks.
            Bundle bundle = intent.getBundleExtra("bundle");
            id = intent.getStringExtra("id");
            parameter = intent.getIntExtra("parameter",0);
            cupId1 = intent.getLongExtra("cupId",0);
            Log.e("TAG", "initView:"+cupId1 );
            // Same preferences file and keys that other screens read the logged-in user's details
            // from.
            SharedPreferences pre = getSharedPreferences("transition", Context.MODE_PRIVATE);
            phone = pre.getString("phone", null);
            userId = pre.getString("userId", null);

            coupon = bundle.getParcelable("coupon");

            // All four branches fill in the same three card texts; they differ only in badge,
            // colours and click behaviour. Any other parameter value leaves the card texts unset.
            if (parameter == 0) {
                coupon_item_shopName.setText(coupon.getShopName());
                coupon_item_cupName.setText(coupon.getCouponName());
                coupon_item_useTime.setText(coupon.getUseByWeek());
                coupon_item_status.setVisibility(View.GONE);
            } else if (parameter == 1) {
                coupon_item_shopName.setText(coupon.getShopName());
                coupon_item_cupName.setText(coupon.getCouponName());
                coupon_item_useTime.setText(coupon.getUseByWeek());
                coupon_item_status.setVisibility(View.VISIBLE);
                coupon_item_status.setImageResource(R.drawable.used_gray);
                coupon_item_left.setBackgroundResource(R.drawable.coupon_gray_bgleft);
                coupon_item_right.setBackgroundResource(R.drawable.coupon_gray_bgright);
                coupon_item_shopName.setTextColor(getResources().getColor(R.color.expired_text));
                coupon_item_cupName.setTextColor(getResources().getColor(R.color.expired_text));
                coupon_item_useTime.setTextColor(getResources().getColor(R.color.expired_text));
                // Disabling clicks keeps a used or expired coupon from reaching the immediate-use
                // request in onClick.
                coupon_item_right.setClickable(false);
            } else if (parameter == 2) {
                coupon_item_shopName.setText(coupon.getShopName());
                coupon_item_cupName.setText(coupon.getCouponName());
                coupon_item_useTime.setText(coupon.getUseByWeek());
                coupon_item_status.setVisibility(View.VISIBLE);
                coupon_item_status.setImageResource(R.drawable.expired);
                coupon_item_left.setBackgroundResource(R.drawable.coupon_gray_bgleft);
                coupon_item_right.setBackgroundResource(R.drawable.coupon_gray_bgright);
                coupon_item_shopName.setTextColor(getResources().getColor(R.color.expired_text));
                coupon_item_cupName.setTextColor(getResources().getColor(R.color.expired_text));
                coupon_item_useTime.setTextColor(getResources().getColor(R.color.expired_text));
                coupon_item_right.setClickable(false);
            } else if (parameter == 3) {
                coupon_item_shopName.setText(coupon.getShopName());
                coupon_item_cupName.setText(coupon.getCouponName());
                coupon_item_useTime.setText(coupon.getUseByWeek());
                coupon_item_status.setVisibility(View.GONE);
                receive.setText("立即领取");
                // Replacing the listener means taps in this state go only to the claim endpoint,
                // never to onClick's immediate-use case.
                coupon_item_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("cupId", String.valueOf(cupId1));
                        map.put("userId", userId);
                        map.put("phone", phone);
                        // Claim request body: the template id plus the user's id and phone from
                        // preferences.
                        NetworkUtils.sendPost("https://api.coupon-shop.example/taxiApp/CupIssuedCoupon/addCupIssuedCoupon", map, CouponDetailsActivity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res != null) {
                                    final int code;
                                    try {
                                        // getInt or getString throws JSONException when "code" or
                                        // "msg" is missing; the catch below then swallows it, so
                                        // the user sees no toast.
                                        code = res.getInt("code");
                                        final String msg = res.getString("msg");
                                        // The toast is posted to the UI thread because it is
                                        // created from inside the network callback.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Both outcomes show the server's msg; code 1 is not
                                                // treated differently here.
                                                if (code == 1){
                                                    Toast.makeText(CouponDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(CouponDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });

                    }
                });

            }

            details_shopName.setText(coupon.getShopName());
            details_shopAddress.setText(coupon.getDetailAddress());

            // A comma-separated value holds several image URLs, and only the first is loaded; for
            // "a.jpg,b.jpg" Glide loads "a.jpg". An empty string skips loading and leaves the
            // view's default image.
            if (coupon.getImageURL().contains(",")){
                String[] IMAGE = coupon.getImageURL().split(",");
                Glide.with(CouponDetailsActivity.this).load(IMAGE[0]).into(details_img);
            } else {
                if (!coupon.getImageURL().equals("")){
                    Glide.with(CouponDetailsActivity.this).load(coupon.getImageURL()).into(details_img);
                }
            }

            // "0" means no parking, so the row is hidden; any other value shows the row with the
            // parking fee text.
            if (coupon.getIsParkingSpace().equals("0")){
                details_parkingCharge_ll.setVisibility(View.GONE);
            } else {
                details_parkingCharge_ll.setVisibility(View.VISIBLE);
                details_parkingCharge.setText(coupon.getParkingSpaceMoney());
            }

            // Start and end dates are each formatted as year.month.day and joined by "至" into one
            // validity range.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            String validityStartTime = simpleDateFormat.format(coupon.getUseStartDatetime());
            String validityEndTime = simpleDateFormat.format(coupon.getUseEndDatetime());
            details_validityDate.setText(validityStartTime+"至"+validityEndTime);

            // Daily usable time window, shown as start and end joined by a hyphen.
            details_useDate.setText(coupon.getUseStartTime()+"-"+coupon.getUseEndTime());

            details_useRange.setText(coupon.getUseRange());
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; the coupon_item_right case is reached only while this activity is
        // still that view's listener and the view is clickable, which means states 0 or default.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.coupon_item_right:
                HashMap<String, String> map = new HashMap<>();
                // Immediate-use request body: the issued-coupon id from the intent and the user's
                // phone.
                map.put("id",id);
                map.put("phone",phone);
                NetworkUtils.sendPost("https://api.coupon-shop.example/taxiApp/CupIssuedCoupon/immediateUse", map, CouponDetailsActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(final JSONObject res) {
                        if (res != null){
                            // code starts at 0 so the variable is definitely assigned, and
                            // finalCode copies it because the anonymous Runnable can only capture
                            // effectively final locals.
                            int code = 0;
                            try {
                                code = res.getInt("code");
                                final int finalCode = code;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (finalCode == 1){
                                                // A code of 1 requires a "data" object with "code"
                                                // and "id"; a missing key throws JSONException,
                                                // which the inner catch logs without opening the
                                                // next screen.
                                                JSONObject data = res.getJSONObject("data");
                                                //请求成功 跳转到使用界面
                                                Intent intent = new Intent(CouponDetailsActivity.this,UsePacketActivity.class);
                                                intent.putExtra("code", data.getString("code"));
                                                intent.putExtra("id", data.getString("id"));
                                                // type "1" is passed along with the redeem code and
                                                // id so UsePacketActivity can tell how it was
                                                // opened.
                                                intent.putExtra("type","1");
                                                startActivity(intent);
                                            }else {
                                                // Any code other than 1 shows the server's msg
                                                // instead of navigating.
                                                String msg = res.getString("msg");
                                                Toast.makeText(CouponDetailsActivity.this,msg,Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;

            case R.id.details_phone:
                // Guards the dial action, since coupon is only set when the intent carried one.
                if (coupon == null) {
                    return;
                }
                // This local phone shadows the user's phone field; it is the shop's number taken
                // from the coupon.
                String phone = coupon.getPhone();
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is involved.
                Intent phint = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(phint);
                break;
        }
    }
}
