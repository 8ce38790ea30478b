package com.gartevo.dj.app;

import android.app.Activity;

/**
 * 普通界面的基类（群组、公众号、会议等界面继承它）
 */
public class BaseActivity extends Activity {

}
