/*
 * An activity base built on RxAppCompatActivity, so subclasses can bind Rx streams to the
 * lifecycle. onCreate fixes the order of setup.
 */
package com.quarilor.core.base;

import android.os.Bundle;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * 页面基类：setContentView(layoutID()) 之后依次调用 init()、data()
 */
public abstract class BaseRxActivity extends RxAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init so the views looked up there exist; data runs last and
        // does nothing unless overridden.
        setContentView(layoutID());
        //初始化控件
        init();
        //数据处理
        data();
    }

    /**
     * layout布局ID
     */
    public abstract int layoutID();

    /**
     * 初始化控件
     */
    public abstract void init();

    /**
     * 其他数据处理
     */
    public void data() {
    }
}
