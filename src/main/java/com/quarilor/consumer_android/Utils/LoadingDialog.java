/*
 * Builds a loading dialog that shows a message but does not show the dialog itself.
 */
package com.quarilor.consumer_android.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quarilor.consumer_android.R;

/**
 * 加载中弹框，由调用方显示和关闭
 */
public class LoadingDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = View.inflate(context, R.layout.view_loading, null);
        TextView loading_text = view.findViewById(R.id.loading_text);
        loading_text.setText(msg);
        // The LoadingDialog style sets the dialog's look.
        Dialog dialog = new Dialog(context, R.style.LoadingDialog);
        dialog.setContentView(view);
        // The back key can close it, while a touch outside cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
