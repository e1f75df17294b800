/*
 * Base activity that gives subclasses one shared toast telling the user the network is
 * unavailable.
 */
package com.quanevo.app.base;

import android.app.Activity;
import android.widget.Toast;

public class BaseActivity extends Activity {

	/**
	 * 提示网络不可用
	 */
	public void NoNetWork() {
		Toast.makeText(this, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
	}
}
