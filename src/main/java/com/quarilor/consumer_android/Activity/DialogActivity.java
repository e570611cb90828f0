/*
 * Reads a JSON payload from the intent's data URI or, when that is empty, from the JMessageExtra
 * extra. It takes the n_extras object, reads the to string inside it and parses that into an
 * ExtrasMessage with Gson. A non-null result is serialized back to JSON and handed to
 * MainActivity, after which the activity closes; a parse failure also closes it.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.ExtrasMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends BaseActivity {
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        initUI();

    }

    private void initUI() {
        if (intent != null) {
            if (intent.getExtras() != null) {
                String rul = null;
                // The data URI takes priority; the extra is read only when there is no URI or its
                // text is empty.
                if (intent.getData() != null) {
                    rul = intent.getData().toString();
                }
                if (TextUtils.isEmpty(rul)) {
                    if (intent.getExtras() != null) {
                        rul = intent.getExtras().getString("JMessageExtra");
                    }
                }
                Log.e("TAG", "setVendpush: ------" + rul);
                try {
                    if (!TextUtils.isEmpty(rul)) {
                        JSONObject json = new JSONObject(rul);
                        // Each getString throws JSONException when its key is missing, which ends
                        // in the catch below and closes the activity.
                        String n_extras = json.getString("n_extras");
                        JSONObject jsonObject = new JSONObject(n_extras);
                        String to = jsonObject.getString("to");
                        ExtrasMessage mExtrasMessage = new Gson().fromJson(to, ExtrasMessage.class);
                        if (mExtrasMessage != null) {
                            //复合类转字符串
                            String mExtrasMessageString = new Gson().toJson(mExtrasMessage);
                            if (TextUtils.isEmpty(mExtrasMessageString)) {
                                finish();
                                return;
                            }else {
                                // MainActivity receives the message as a JSON string, together
                                // with the tag dialogActivity.
                                MainActivity.newIntent(DialogActivity.this, mExtrasMessageString, "dialogActivity");
                            }
                        }
                        // Reached only with a non-empty payload that parsed. On an empty payload
                        // the activity stays open.
                        finish();
                    }
                } catch (JSONException | JsonSyntaxException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }

    }
}
