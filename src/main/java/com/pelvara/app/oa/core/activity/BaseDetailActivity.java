package com.pelvara.app.oa.core.activity;

/**
 * 详情界面
 */
public class BaseDetailActivity extends BaseOrientationActivity {
}
