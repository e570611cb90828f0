/*
 * Collects a free-text complaint about a driver and posts it to the complaint endpoint with an
 * optional order id from the Intent and the stored user id and phone. Back and a successful submit
 * both hide the soft keyboard before finishing. A failed submit shows the server's message and
 * keeps the screen open for another try.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDriverActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private EditText evaluate_et;
    private RecyclerView evaluate_rv_bottom;
    private LinearLayout evaluate_rv_bottom_ll;
    private RelativeLayout evaluate_submit;
    /**
     * Order id passed in by the launcher; it is sent as orderId only when present.
     */
    private String id;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_driver);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        evaluate_et = findViewById(R.id.evaluate_et);
        evaluate_rv_bottom = findViewById(R.id.evaluate_rv_bottom);
        evaluate_rv_bottom_ll = findViewById(R.id.evaluate_rv_bottom_ll);
        evaluate_submit = findViewById(R.id.evaluate_submit);
        intent = getIntent();
        id = intent.getStringExtra("id");
        evaluate_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // The keyboard is closed from the text field's window token before finishing, so
                // it does not stay on screen after the activity closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(evaluate_et.getWindowToken(), 0);
                finish();
                break;
            case R.id.evaluate_submit:
                submit();
                break;
        }
    }

    /**
     * Rejects input that is empty after trimming, with a toast; otherwise it posts the complaint.
     * userId and phone come from the "transition" preferences and go into the map even when null,
     * while orderType is always "B".
     */
    private void submit() {
        final String et = evaluate_et.getText().toString().trim();
        if (TextUtils.isEmpty(et)) {
            Toast.makeText(this, "请输入您的投诉内容", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences pre = getSharedPreferences("transition", MODE_PRIVATE);
        String phone = pre.getString("phone", null);
        String userId = pre.getString("userId", null);

        HashMap<String, String> map = new HashMap<>();
        if (id != null) {
            map.put("orderId", id);
        }
        map.put("content", et);
        map.put("userId", userId);
        map.put("phone", phone);
        map.put("orderType", "B");

        NetworkUtils.sendPost("https://api.promo.example/taxiApp/complaint/addComplaint", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    int code = res.getInt("code");
                    if (code == 1) {
                        // On code 1 the keyboard is hidden, the server's msg is toasted and the
                        // activity finishes, all on the main thread. getString is called inside
                        // the Runnable, which is why it needs its own try/catch.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(evaluate_et.getWindowToken(), 0);
                                    Toast.makeText(ReportDriverActivity.this, res.getString("msg"), Toast.LENGTH_SHORT).show();
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Any other code reads msg here on the callback thread and toasts it on
                        // the main thread without closing the screen.
                        final String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ReportDriverActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
