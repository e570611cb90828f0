/*
 * Pulls a push payload out of an Intent, preferring its data URI and falling back to the
 * JMessageExtra extra. It then reads the payload as JSON, goes down to the to field of its
 * n_extras object, and maps that with Gson into an ExtrasMessage whose image URL is logged;
 * nothing is stored or returned.
 */
package com.quarilor.consumer_android.Jpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarilor.consumer_android.Entity.ExtrasMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorPush {
    private Context context;
    public VendorPush(Context context) {
        this.context = context;

    }

    public void setVendpush(Intent intent) {
        // Intents without extras are skipped entirely, even when they carry a data URI.
        if (intent != null && intent.getExtras() != null) {
            String Data = null;
            if (intent.getData() != null) {
                Data=intent.getData().toString();
            }
            if (TextUtils.isEmpty(Data)) {
                if (intent.getExtras() != null) {
                    Data = intent.getExtras().getString("JMessageExtra");
                }
            }
            Log.e("TAG", "setVendpush: ------"+Data );
            try {
                // A missing n_extras or to key makes getString throw JSONException, and a to value
                // Gson cannot map throws JsonSyntaxException; both are printed and the method ends
                // quietly.
                if(!TextUtils.isEmpty(Data)){
                    JSONObject mJSONObject = new JSONObject(Data);
                    String n_extras = mJSONObject.getString("n_extras");
                    JSONObject n_extrasJSONObject = new JSONObject(n_extras);
                    String to = n_extrasJSONObject.getString("to");
                    ExtrasMessage mExtrasMessage = new Gson().fromJson(to, ExtrasMessage.class);
                    if (mExtrasMessage != null) {
                        Log.e("TAG", "setVendpush1: ----"+mExtrasMessage.getImgUrl() );
                    }
                }
            } catch (JSONException mE) {
                mE.printStackTrace();
            } catch (JsonSyntaxException mE) {
                mE.printStackTrace();
            }

        }

    }



}
