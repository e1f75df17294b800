/*
 * Verifies a drawn gesture against the password stored by AppCache and reports the outcome to the
 * calling activity through result codes. A correct gesture returns code 1 with
 * "gesture_password_status" set to "ok". Cancel returns code 10. Both "forget" links return code 2
 * with status "forget". The "take_type" extra picks the screen mode: the change and
 * cancel-verification modes show the title bar and hide both links, and any other value does the
 * opposite. A wrong gesture keeps the activity open for another try.
 */
package com.quanevo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gxgranary.app.R;
import com.quanevo.app.cache.AppCache;
import com.quanevo.app.view.GestureListener;
import com.quanevo.app.view.GestureLockView;

public class GestureVerifyActivity extends Activity implements View.OnClickListener {

	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";


	private RelativeLayout topLayout;

	private TextView titleText;
	private ImageView cancelButton;
	private TextView phoneNumberText;
	private TextView tipText;
	private FrameLayout gestureContainer;
	private GestureLockView gestureView;
	private TextView forgetGestureText;
	private TextView otherAccountText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_verify);
		Log.i("验证手势密码", "验证手势密码2");
		// The order matters: bindClickListeners uses the view fields that initViews fills, so
		// swapping them would dereference null fields.
		readIntentExtras();
		initViews();
		bindClickListeners();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		String phoneNumber = intent.getStringExtra(PARAM_PHONE_NUMBER);
		int intentCode = intent.getIntExtra(PARAM_INTENT_CODE, 0);
	}

	private void initViews() {
		topLayout = findViewById(R.id.top_layout);
		titleText = findViewById(R.id.text_title);
		cancelButton = findViewById(R.id.text_cancel);
		ImageView logoImage = findViewById(R.id.user_logo);
		phoneNumberText = findViewById(R.id.text_phone_number);
		tipText = findViewById(R.id.text_tip);
		gestureContainer = findViewById(R.id.gesture_container);
		forgetGestureText = findViewById(R.id.text_forget_gesture);
		otherAccountText = findViewById(R.id.text_other_account);

		// The remembered account may be null when none was stored.
		String phone = AppCache.getPayCache(this);
		Log.i("验证手势密码回显账号", String.valueOf(phone));
		phoneNumberText.setText(phone);
		
		// The caller must supply "take_type": without it type is null and the equals call below
		// throws.
		String type = getIntent().getStringExtra("take_type");
		if (type.equals("修改手势密码")) {
			forgetGestureText.setVisibility(View.GONE);
			otherAccountText.setVisibility(View.GONE);
			topLayout.setVisibility(View.VISIBLE);
			titleText.setText("修改手势密码");
		}
		else if (type.equals("取消手势密码验证")) {
			forgetGestureText.setVisibility(View.GONE);
			otherAccountText.setVisibility(View.GONE);
			topLayout.setVisibility(View.VISIBLE);
			titleText.setText("取消手势密码验证");
		}
		else {
			forgetGestureText.setVisibility(View.VISIBLE);
			otherAccountText.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
		}

		// The stored password may be null when none was saved; the callback methods below are the
		// only place the activity result is set for a drawn gesture.
		gestureView = new GestureLockView(this, true, AppCache.getGesturePassword(this), new GestureListener.GestureCallback() {
			@Override
			public void onVerifySuccess() {
				gestureView.clearGesture(0L);

				// 解锁成功
				Intent intent = new Intent();
				intent.putExtra("gesture_password_status", "ok");
				// Code 1 is the success signal; callers tell outcomes apart by code 1, 2 or 10
				// together with the extras.
				setResult(1, intent);
				finish();
			}

			@Override
			public void onGestureInput(String password) {
			}

			@Override
			public void onVerifyFailed() {
				// A failure clears the pattern with 1300 instead of 0, shows the red error tip and
				// shakes it, but does not finish, so the user can draw again.
				gestureView.clearGesture(1300L);
				
				tipText.setVisibility(View.VISIBLE);
				tipText.setText(Html.fromHtml("<font color='#c70c1e'>密码错误</font>"));

				Animation shakeAnim = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
				tipText.startAnimation(shakeAnim);

			}
		});

		gestureView.setParentView(gestureContainer);
		
	}
	

	private void bindClickListeners() {
		cancelButton.setOnClickListener(this);
		forgetGestureText.setOnClickListener(this);
		otherAccountText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_cancel:
			Intent intent = new Intent();
			intent.putExtra("cancel", "cancel");
			setResult(10, intent);
			finish();
			break;
			
		case R.id.text_forget_gesture:
			Intent gestureIntent = new Intent();
			gestureIntent.putExtra("gesture_password_status", "forget");
			setResult(2, gestureIntent);
			finish();
			break;
			
		case R.id.text_other_account:
			// This link gives exactly the same result as "forget gesture", so the caller cannot
			// tell the two apart.
			Intent otherAccountIntent = new Intent();
			otherAccountIntent.putExtra("gesture_password_status", "forget");
			setResult(2, otherAccountIntent);
			finish();
			break;

		}
	}
}
