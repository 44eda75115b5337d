package com.zaldetix.xy.base.ui;

/**
 * 支持右滑Activity
 */
public class BaseSlideActivity extends BaseActivity {
}
