/*
 * Debug screen for picking the network environment (product, test or dev) and switching log
 * printing on or off, saving each choice through SettingPreference. Every tap saves the choice,
 * shows a toast asking the user to kill the app and its helper process and reopen it, and calls
 * setIde to refresh the two labels from the stored settings. The app name in the toast comes from
 * AppUtils.getAppName.
 */
package com.quarilor.core.utils.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.core.R;
import com.quarilor.core.common.NetConfig;
import com.quarilor.core.utils.AppUtils;
import com.quarilor.core.utils.SettingPreference;

/**
 * 类描述：DebugSettingsActivity
 */
public class DebugSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private String appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);
        initData();
        // Only onClick reads appName, so it may be set after initData has run.
        appName = AppUtils.getAppName(this);
    }

    @Override
    public void onClick(View view) {

        int i = view.getId();

        // Product and test show their own toast and return early; dev and both log toggles fall
        // through to the shared toast and refresh below.
        if (i == R.id.id_activity_debug_product) {
            SettingPreference.setCurrentEnv(this, NetConfig.Enviroment.PRODUCT);

            Toast.makeText(getApplicationContext(), "环境修改成功,请杀掉" + appName + "和" + appName + "辅助进程，重新打开即可生效", Toast.LENGTH_LONG).show();
            setIde();
            return;

        } else if (i == R.id.id_activity_debug_test) {

            SettingPreference.setCurrentEnv(this, NetConfig.Enviroment.TEST);

            Toast.makeText(getApplicationContext(), "环境修改成功,请杀掉" + appName + "和" + appName + "辅助进程，重新打开即可生效", Toast.LENGTH_LONG).show();
            setIde();
            return;
        } else if (i == R.id.id_activity_debug_box) {

            // Unlike product and test, dev has no toast of its own here; it gets the shared one
            // below.
            SettingPreference.setCurrentEnv(this, NetConfig.Enviroment.DEV);

            setIde();
        } else if (i == R.id.id_activity_debug_open_yes) {

            SettingPreference.setOpenLogPrint(this, true);
            setIde();

        } else if (i == R.id.id_activity_debug_open_no) {

            // No refresh here; the setIde call after the shared toast updates the log label.
            SettingPreference.setOpenLogPrint(this, false);
        }

        // Runs for the remaining buttons, including the log toggles.
        Toast.makeText(getApplicationContext(), "环境修改成功,请杀掉" + appName + "和" + appName + "辅助进程，重新打开即可生效", Toast.LENGTH_LONG).show();

        setIde();
    }

    private void initData() {
        // Fills both labels before the listeners are attached, so the screen opens showing the
        // stored settings.
        setIde();

        findViewById(R.id.id_activity_debug_product).setOnClickListener(this);

        findViewById(R.id.id_activity_debug_test).setOnClickListener(this);

        findViewById(R.id.id_activity_debug_box).setOnClickListener(this);

        findViewById(R.id.id_activity_debug_open_yes).setOnClickListener(this);

        findViewById(R.id.id_activity_debug_open_no).setOnClickListener(this);
    }

    private void setIde() {


        // getCurrentEnv is read again in each branch; the text starts with NetConfig.BASE_URL
        // followed by fixed text naming the stored choice, and if the stored environment is none
        // of the three the label keeps its previous text.
        if (NetConfig.Enviroment.DEV == SettingPreference.getCurrentEnv(this)) {

            TextView text = (TextView) findViewById(R.id.id_activity_debug_ide);
            text.setText("当前环境：" + NetConfig.BASE_URL
                    + "\n本地沙盒环境 \nBASE_URL：\nhttp://192.168.1.195:81/");
        } else if (NetConfig.Enviroment.TEST == SettingPreference.getCurrentEnv(this)) {

            TextView text = (TextView) findViewById(R.id.id_activity_debug_ide);

            text.setText("当前环境：" + NetConfig.BASE_URL
                    + "\n测试环境 \nBASE_URL：\nhttp://203.0.113.10:60081/");
        } else if (NetConfig.Enviroment.PRODUCT == SettingPreference.getCurrentEnv(this)) {

            TextView text = (TextView) findViewById(R.id.id_activity_debug_ide);

            text.setText("当前环境：" + NetConfig.BASE_URL
                    + "\n正式环境 \nBASE_URL：\nhttps://api.sample-host.example/");
        }

        // The log label is refreshed whatever the environment is.
        TextView text = (TextView) findViewById(R.id.id_activity_debug_open_log);
        text.setText("是否开启打印Log：已" + getState());
    }

    private String getState() {

        // Reads the saved flag, which defaults to on, and returns the matching on or off wording.
        if (SettingPreference.getOpenLogPrint(this)) {
            return "开启";
        } else {
            return "关闭";
        }
    }
}
