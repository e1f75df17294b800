/*
 * Holds the callback interface through which the gesture lock view reports a drawn pattern or the
 * result of checking it.
 */
package com.quanevo.app.view;

/**
 * 手势密码的回调
 */
public class GestureListener {

	public interface GestureCallback {
		/** 手势与密码一致 */
		void onVerifySuccess();

		/** 非验证模式下画出的手势 */
		void onGestureInput(String password);

		/** 手势与密码不一致 */
		void onVerifyFailed();
	}
}
