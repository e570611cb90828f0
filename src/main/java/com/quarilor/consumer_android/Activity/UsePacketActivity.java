/*
 * Shows a red packet for redemption: the "code" extra is encoded by the library's
 * CodeUtils.createImage into a 400 by 400 bitmap, and the id is shown as the packet number. The
 * price line appears only when the "type" extra is "0".
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;

public class UsePacketActivity extends BaseActivity{

    private ImageView back;
    private TextView use_packet_price;
    private ImageView use_packet_code;
    private TextView use_packet_number;

    @Override
    protected void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_packet);
        initView();

    }

    private void initView( ) {

        back = findViewById(R.id.back);
        use_packet_price = findViewById(R.id.use_packet_price);
        use_packet_code = findViewById(R.id.use_packet_code);
        use_packet_number = findViewById(R.id.use_packet_number);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {

                finish();

            }
        });
        Intent intent = getIntent();
        if (intent!=null){
            String code = intent.getStringExtra("code");
            String id = intent.getStringExtra("id");
            String type = intent.getStringExtra("type");
            // Calling equals on the constant handles a null type, which falls to the branch that
            // hides the price.
            if ("0".equals(type)){
                use_packet_price.setVisibility(View.VISIBLE);
                // The caller must put money as a double extra; if it is absent, the default of 0
                // shows as "¥0.0".
                double money = intent.getDoubleExtra("money", 0);
                use_packet_price.setText("¥"+money);
            }else {
                use_packet_price.setVisibility(View.GONE);
            }
            // The bitmap is 400 by 400 pixels regardless of the image view's size.
            Bitmap mBitmap = CodeUtils.createImage(code, 400, 400, null);
            use_packet_code.setImageBitmap(mBitmap);
            use_packet_number.setText("编号："+id);
        }

    }
}
