/*
 * Search entry screen for goods: keeps past search terms in a local database and shows them as
 * clickable tags. Submitting a term stores it once per distinct name and opens
 * SearchResultActivity with the term under the key "good"; tapping a tag opens the same screen for
 * that stored term. onStart reloads the history through refresh, so terms saved before leaving
 * show up on return. The button beside the box acts as cancel when the box is empty and as search
 * otherwise, and a confirm dialog can delete the whole history.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarilor.consumer_android.Custom.TagAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Custom.FlowLayout;
import com.quarilor.consumer_android.Custom.TagFlowLayout;
import com.quarilor.consumer_android.Entity.HistorySearch;
import com.quarilor.consumer_android.Entity.HistorySearchDao;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.DbHelper;
import com.quarilor.consumer_android.Utils.MyDialog;

import java.util.List;

public class SearchgoodsActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private TextView search_tv, search_tvs;
    private EditText search_edit;
    private TagFlowLayout search_Tagflowlayout;
    private ImageView search_clear;
    private List<HistorySearch> lable;
    private LayoutInflater mInflater;
    private ImageView back;
    private HistorySearchDao historySearchDao;
    private TagAdapter<HistorySearch> tagAdapter;
    /**
     * Set true in initView, so every onStart after creation, including each return from the
     * results screen, reloads the history.
     */
    private boolean isinonCreate;
    /**
     * 记录最后点击时间
     */
    private long lastClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchgoods);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isinonCreate) {
            initData();
        }
    }

    private void initView() {
        search_Tagflowlayout = (TagFlowLayout) findViewById(R.id.search_Tagflowlayout);
        search_clear = (ImageView) findViewById(R.id.search_clear);
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(this);
        search_tv = (TextView) findViewById(R.id.search_tv);
        back = (ImageView) findViewById(R.id.back);
        search_clear.setOnClickListener(this);
        search_edit.setOnClickListener(this);
        mInflater = LayoutInflater.from(this);
        search_tv.setOnClickListener(this);
        back.setOnClickListener(this);
        isinonCreate = true;
        getIntent();
    }

    private void initData() {
        // Run on every onStart, so this listener and the DAO are set again each time.
        search_Tagflowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Intent intent = new Intent(SearchgoodsActivity.this, SearchResultActivity.class);
                intent.putExtra("good", lable.get(position).getName());
                startActivity(intent);
                return true;
            }
        });
        historySearchDao = DbHelper.getInstance(this).getHistorySearchDao();
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.search_tv:
                // The button's current text, kept up to date by onTextChanged, decides between
                // leaving and searching.
                if (search_tv.getText().toString().trim().equals("取消")) {
                    finish();
                } else {
                    submit();
                }
                break;

            case R.id.search_clear:
                // A second tap within 500 ms of the last accepted one is ignored, so only one
                // confirm dialog opens.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                Dialog dialog = dialog_one(SearchgoodsActivity.this, "确定清空搜索历史吗?");
                dialog.show();
                break;

        }
    }

    private void submit() {
        // validate
        String search_goods = search_edit.getText().toString().trim();
        if (TextUtils.isEmpty(search_goods)) {
            MyDialog.dialog_one(this, "请输入搜索内容").show();
            return;
        }

        HistorySearch historySearch = new HistorySearch();
        historySearch.setName(search_goods);
        // Inserts only when no stored row has the same name, so submitting "shoes" twice keeps one
        // history entry; the results screen opens either way.
        if (historySearchDao.queryBuilder().where(HistorySearchDao.Properties.Name.eq(search_goods)).count() <= 0) {
            historySearchDao.insert(historySearch);
        }
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("good", search_goods);
        startActivity(intent);
    }

    public Dialog dialog_one(Context context, String text) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置对话框标题不可见
        // A line_font color at alpha 200 out of 255 fills the full-screen dialog window as a
        // partly see-through backdrop.
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two);// 填充对话框的布局
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes all history rows, then refresh builds a new, empty tag list and adapter.
                historySearchDao.deleteAll();
                refresh();
                tagAdapter.notifyDataChanged();
                dialog.dismiss();
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(text);
        return dialog;
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Reads every stored row and builds a new adapter around that list each time, replacing
        // the one shown before.
        lable = historySearchDao.queryBuilder().build().list();
        tagAdapter = new TagAdapter<HistorySearch>(lable) {
            @Override
            public View getView(FlowLayout parent, int position, HistorySearch s) {
                // Each tag gets its own inflated view; search_tvs keeps only the last one made.
                search_tvs = (TextView) mInflater.inflate(R.layout.search_tvs, search_Tagflowlayout, false);
                search_tvs.setText(lable.get(position).getName());
                search_tvs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchgoodsActivity.this, SearchResultActivity.class);
                        // Reads lable at tap time, so the term comes from the list in place then,
                        // not when the view was built.
                        intent.putExtra("good", lable.get(position).getName());
                        startActivity(intent);
                    }
                });
                return search_tvs;
            }
        };
        search_Tagflowlayout.setAdapter(tagAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Uses the untrimmed length, so spaces alone switch the button to search, while submit
        // trims them and shows the prompt dialog.
        if (s.length() > 0) {
            search_tv.setText("搜索");
        } else {
            search_tv.setText("取消");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
