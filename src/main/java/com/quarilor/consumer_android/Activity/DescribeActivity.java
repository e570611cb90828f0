/*
 * Fills three text views from a serializable TaskBean.Tasklist passed in the starting intent; back
 * closes the screen.
 */
package com.quarilor.consumer_android.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.TaskBean;
import com.quarilor.consumer_android.R;

/**
 * 任务说明: the task tapped in the task list (extra "describe"), with its title, points text and description.
 */
public class DescribeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_describe);
        TextView back = findViewById(R.id.back);
        TextView describe_title = findViewById(R.id.describe_title);
        TextView describe_point = findViewById(R.id.describe_point);
        TextView describe_text = findViewById(R.id.describe_text);
        back.setOnClickListener(this);
        // The extra is cast without a type check, so callers must put a TaskBean.Tasklist under
        // this key. When the extra is absent, the three views keep their layout text.
        TaskBean.Tasklist tasklist = (TaskBean.Tasklist) getIntent().getSerializableExtra("describe");
        if (tasklist != null) {
            describe_title.setText(tasklist.getTitle());
            describe_point.setText(tasklist.getPointText());
            describe_text.setText(tasklist.getDescribe());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
