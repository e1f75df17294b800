/*
 * Splash screen that sets up a translucent status bar and then, 1500 ms after creation, opens
 * WebMain and closes itself. When dark status bar text cannot be set, a half-transparent dark bar
 * colour is used instead.
 */
package com.quanevo.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.gxgranary.app.R;
import com.quanevo.app.base.BaseActivity;
import com.quanevo.app.utils.status.StatusBarUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * APP启动页
 *
 */
public class LaunchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setFitsSystemWindows(this, false);
		StatusBarUtil.setTranslucentStatus(this);
		// 无法设置深色状态栏文字时，改用半透明状态栏背景色
		if (!StatusBarUtil.setDarkStatusBarText(this, true)) {
			StatusBarUtil.setStatusBarColor(this, Color.parseColor("#55000000"));
		}

		setContentView(R.layout.activity_launch);
		
		
		final Intent intent = new Intent(LaunchActivity.this, WebMain.class);
		
		// The task runs once on the Timer's own background thread, not the main thread, and starts
		// WebMain before finishing this activity.
		final TimerTask task = new TimerTask() {  
	        @Override  
	        public void run() {  
	        	startActivity(intent);
                finish();
	        }  
	    }; 
	    
	    Timer timer = new Timer();
	    timer.schedule(task, 1500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
