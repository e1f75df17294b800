/*
 * Status bar helpers that change window flags and the decor view's system UI flags. Each helper
 * reads the current system UI flags and only adds or clears the bits it uses.
 */
package com.quanevo.app.utils.status;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具类
 */
public class StatusBarUtil {

	/**
	 * 设置内容布局是否为状态栏留出空间，内容尚未设置时不做处理
	 */
	public static void setFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Child 0 of the content frame is the view passed to setContentView. Before that call it
		// is null and nothing changes.
		View child = content.getChildAt(0);
		if (child != null) {
			child.setFitsSystemWindows(fitSystemWindows);
		}
	}

	/**
	 * 透明状态栏，内容延伸到状态栏下
	 */
	public static void setTranslucentStatus(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		// OR-ing keeps flags already set. LAYOUT_FULLSCREEN draws content under the status bar,
		// and LAYOUT_STABLE keeps the insets steady when bars show or hide.
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		setStatusBarColor(activity, Color.TRANSPARENT);
	}

	/**
	 * 设置状态栏深色文字，系统不支持(Android 6.0以下)时返回false
	 */
	public static boolean setDarkStatusBarText(Activity activity, boolean dark) {
		// LIGHT_STATUS_BAR exists only from API 23 on, so older systems get false and keep their
		// text colour.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		View decorView = activity.getWindow().getDecorView();
		int flags = decorView.getSystemUiVisibility();
		if (dark) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			// Clearing the bit brings back light text while leaving every other system UI flag as
			// it was.
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decorView.setSystemUiVisibility(flags);
		return true;
	}

	public static void setStatusBarColor(Activity activity, int color) {
		Window window = activity.getWindow();
		// setStatusBarColor has no effect while FLAG_TRANSLUCENT_STATUS is set or while the window
		// does not draw the system bar backgrounds.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}
}
