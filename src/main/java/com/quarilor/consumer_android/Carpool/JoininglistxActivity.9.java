package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.recordsBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.PwdEditTextx;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.List;

public class JoininglistxActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PwdEditTextx.OnInputFinishListener {
    private List<recordsBean> list = new ArrayList<>();
    private Dialog dialog_difference;
    private ArrayList<String> list_name;
    private String phone;
    private RelativeLayout  obtain_yz;
    private TextView verification_code;
    public Dialog dialog_Insufficientbalance(Context context, final String difference) {
        final Dialog dialog_Insufficient = new Dialog(context);
        dialog_Insufficient.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable=new ColorDrawable(ContextCompat.getColor(context,R.color.line_font));
        // The alpha of 200 out of 255 leaves the full-screen backdrop about 78% opaque.
        drawable.setAlpha(200);
        dialog_Insufficient.setContentView(R.layout.insufficient_balance);
        dialog_Insufficient.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog_Insufficient.getWindow().setBackgroundDrawable(drawable);
        RelativeLayout cancel = (RelativeLayout) dialog_Insufficient.findViewById(R.id.cancel);
        RelativeLayout confirm = (RelativeLayout) dialog_Insufficient.findViewById(R.id.confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel and confirm buttons close only the dialog held in dialog_difference.
                // The dialog returned here closes through them only if the caller stores it in
                // that field first.
                if (dialog_difference != null) {
                    dialog_difference.dismiss();
                    dialog_difference.cancel();
                }
            }

        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_difference != null) {
                    dialog_difference.dismiss();
                    dialog_difference.cancel();
                }
                Intent intent_recharge = new Intent(JoininglistxActivity.this, RechargeActivity.class);
                // Both the "distinguish" extra and the request code are 201, so the result comes
                // back to onActivityResult with request code 201.
                intent_recharge.putExtra("distinguish", 201);
                // The shortfall is passed on as the same string this method received, with no
                // parsing.
                intent_recharge.putExtra("balance", difference);
                startActivityForResult(intent_recharge, 201);
            }

        });
        return dialog_Insufficient;
    }
    /**
     * This ticks on the views obtain_yz and verification_code, so both must be assigned before
     * start() is called.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The get-code button stays unclickable for the whole countdown and is enabled again
            // only in onFinish.
            obtain_yz.setClickable(false);
            // Integer division truncates, so 59,999 ms remaining shows as 59 seconds.
            verification_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
            verification_code.setTextColor(getResources().getColor(R.color.text_11));
        }
        @Override
        public void onFinish() {// 计时完毕时触发
            verification_code.setText("重新获取验证码");
            obtain_yz .setClickable(true);
            verification_code.setTextColor(getResources().getColor(R.color.theme_black));
        }
    }
    public static class NameAdapterlist extends RecyclerView.Adapter<NameAdapterlist.ViewHolder> {
        Context context;
        List<String> list_name;
        /**
         * The list is kept by reference, so the caller's later changes show after a notify call.
         */
        public NameAdapterlist(Context context, ArrayList<String> userNames) {
            this.context = context;
            this.list_name=userNames;
        }
        @Override
        public JoininglistxActivity.NameAdapterlist.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_name, parent, false);
            JoininglistxActivity.NameAdapterlist.ViewHolder holder = new JoininglistxActivity.NameAdapterlist.ViewHolder(inflate);
            return holder;
        }
        @Override
        public void onBindViewHolder(JoininglistxActivity.NameAdapterlist.ViewHolder holder, final int position) {
            // Holders are never returned to the pool, so each bound position keeps its own view.
            // This costs memory on long lists.
            holder.setIsRecyclable(false);
                // With more than one name, every row shows its comma, including the last, and long
                // names are cut short. A single name is always shown in full.
                if(list_name.size()>1){
                    holder.comma.setVisibility(View.VISIBLE);
                    // Names longer than 5 characters keep their first 4 plus "...", so "Abcdefg"
                    // becomes "Abcd...". A name of exactly 5 characters is kept whole.
                    if(list_name.get(position).length()>5) {
                        String substring = list_name.get(position).substring(0, 4);
                        holder.name.setText(substring+ "...");
                    }else {
                        holder.name.setText(list_name.get(position));
                    }
                }else{
                    holder.name.setText(list_name.get(position));
                }


        }

        @Override
        public int getItemCount() {
            return list_name.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private TextView comma;
            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                comma = itemView.findViewById(R.id.comma);
            }
        }
    }

    public static class ImageAdapterlist extends RecyclerView.Adapter<ImageAdapterlist.ViewHolder> {
        Context context;
        ArrayList<String> userHeadImgs;
        public ImageAdapterlist(Context context, ArrayList<String> userHeadImgs) {
            this.context = context;
            this.userHeadImgs = userHeadImgs;
        }
        @Override
        public JoininglistxActivity.ImageAdapterlist.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_img, parent, false);
            JoininglistxActivity.ImageAdapterlist.ViewHolder holder = new JoininglistxActivity.ImageAdapterlist.ViewHolder(inflate);
            return holder;
        }

        @Override
        public void onBindViewHolder(JoininglistxActivity.ImageAdapterlist.ViewHolder holder, int position) {
            holder.setIsRecyclable(false);
            // Placeholder, fallback and error all use the logo, so a null URL or a failed load
            // looks the same as loading.
            RequestOptions requestOptions=new RequestOptions()
                    .placeholder(R.drawable.logo_image)  //加载过程中显示的占位图
                    .fallback(R.drawable.logo_image) //可以用来设置 model是空的时候的drawable
                    .error(R.drawable.logo_image);  //设置error
            Glide.with(context)
                 .load(userHeadImgs.get(position))
                 .apply(requestOptions)
                 .into(holder.avatar_img);
        }

        @Override
        public int getItemCount() {
            return userHeadImgs.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView avatar_img;
            public ViewHolder(View itemView) {
                super(itemView);
                avatar_img = itemView.findViewById(R.id.avatar_img);
            }
        }
    }

    /**
     * This class is not static, so each instance holds a reference to its activity.
     */
    public class joininglistAdapter extends RecyclerView.Adapter<joininglistAdapter.ViewHolder> {
        Context context;
        List<recordsBean> list;
        String phone;String startLats;
        String startLngs;
        String endLats;
        String endlngs;
        /**
         * Coordinates are kept as the strings given, with no parsing or checks.
         */
        public joininglistAdapter(Context context, List<recordsBean> list, String phone, String startLat, String startLng, String endLat, String endLng) {
            this.context = context;
            this.list = list;
            this.phone = phone;
            this.startLats = startLat;
            this.startLngs = startLng;
            this.endLats = endLat;
            this.endlngs = endLng;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_layout, parent, false);
            ViewHolder holder = new ViewHolder(inflate);
            return holder;
        }
    }
}
