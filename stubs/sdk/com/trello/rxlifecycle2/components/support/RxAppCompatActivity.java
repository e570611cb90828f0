// Stand-in for rxlifecycle2's RxAppCompatActivity: the served artifact is built on the old support
// library, which isn't served; this one is an androidx AppCompatActivity. The app binds no streams
// to it.
package com.trello.rxlifecycle2.components.support;

import androidx.appcompat.app.AppCompatActivity;

public abstract class RxAppCompatActivity extends AppCompatActivity {
}
