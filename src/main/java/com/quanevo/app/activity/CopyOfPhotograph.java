package com.quanevo.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gxgranary.app.R;
import com.quanevo.app.view.DrawViewFrame;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 拍照并保存取景框内的照片
 *
 */
@SuppressWarnings("deprecation")
public class CopyOfPhotograph extends Activity implements SurfaceHolder.Callback {

	private TextView titleView = null;
	private SurfaceView previewView = null;
	private DrawViewFrame frameView = null;
	private SurfaceHolder surfaceHolder = null;
	private ImageButton takePhotoButton = null;

	private Camera camera = null;
	private Bitmap capturedBitmap = null;


	/**
	 * 图片数据回调处理
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera c) {
        	Log.i("Photograph", "myJpegCallback:onPictureTaken...");
        	if (null != data) {
        		capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
         		camera.stopPreview();
        		previewing = false;
        	}
        	// Without a decoded picture there is nothing to save: the preview runs again for another press.
        	if (null == data || null == capturedBitmap) {
        		camera.startPreview();
        		previewing = true;
        		return;
        	}
			// The saved image is the frame view's area minus a margin of one ninth of the width on
			// each side and one tenth of the height at top and bottom. For example, a 900x1000
			// view gives left 100 and top 100, and the crop is 700x800 from (100,100).
			int width = frameView.getWidth();
			int height = frameView.getHeight();
        	int left = width / 9;
        	int top = height / 10;
        	// The decoded picture is first stretched to the frame view's size, so the crop
        	// coordinates are in view pixels rather than camera pixels.
        	Bitmap tempBitmap = Bitmap.createScaledBitmap(capturedBitmap, width, height, true);
        	Bitmap saveBitmap = Bitmap.createBitmap(tempBitmap, left, top, width - left * 2, height-top * 2);
        	// Preview is restarted after capture so the camera stays usable until finish() runs.
        	camera.stopPreview();
        	camera.startPreview();
        	previewing = true;
        	
        	if (null != saveBitmap) {
        		String path = saveJpeg(saveBitmap);
        		// The caller receives the saved file path in the "path" extra with RESULT_OK, or
        		// RESULT_CANCELED when the file could not be written.
        		Intent intent = new Intent(CopyOfPhotograph.this, WebMain.class);
        		intent.putExtra("path", path);
        		setResult(null != path ? RESULT_OK : RESULT_CANCELED, intent);
        		finish();
        	}
        }
	};
	
	
	/**
	 * 处理图片方向
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int orientationDegree) {
		// If the rotated copy cannot be allocated, the input bitmap is returned unchanged. The
		// input is recycled only when a new bitmap replaced it, so callers must not reuse bm after
		// a successful rotation.
		Matrix matrix = new Matrix();
		matrix.postRotate(orientationDegree);
		Bitmap returnBm = null;
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}


	/**
	 * 对焦回调监听
	 *
	 */
	private class FocusCallback implements AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// A picture is taken only after a successful focus while the preview runs, and taking it
			// stops the preview; a failed focus leaves the press with no effect.
			if (success && previewing) {
				previewing = false;
				CopyOfPhotograph.this.camera.takePicture(null, null, pictureCallback);
			}
		}
	}


	@SuppressLint("WrongCall")
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.layout_photograph);
		
		titleView = findViewById(R.id.text);
		previewView = findViewById(R.id.previewSV);
		previewView.setZOrderOnTop(false);
		surfaceHolder = previewView.getHolder();
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
	    surfaceHolder.addCallback(this);
	    
	    String type = getIntent().getStringExtra("take_type");
	    titleView.setText(type);
	    
	    
	    frameView = findViewById(R.id.drawIV);
	    Canvas canvas = new Canvas();
	    frameView.onDraw(canvas);
	    
	    /**
	     * 拍照按钮点击事件
	     */
	    takePhotoButton = findViewById(R.id.takephoto);
	    takePhotoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Presses are ignored while no camera is open, for example after opening failed or
				// after the surface was destroyed, and while no preview runs during a capture.
				if (camera != null && previewing) {
					camera.autoFocus(new FocusCallback());
				}
			}
		});
	}

	
	/**
	 * 将拍摄的图片保存起来
	 */
	public String saveJpeg(Bitmap bitmap) {
		String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/app/";
		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdir();
		}

		// Each file is named by the current time in milliseconds, so two saves in the same
		// millisecond would share a name.
		String fileName = savePath + System.currentTimeMillis() + ".jpg";
		
		try (FileOutputStream outputStream = new FileOutputStream(fileName)) {
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
			// Output is always scaled to 800x500, whatever the crop's aspect ratio.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 800, 500, true);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);// (0 - 100)压缩文件       
			bufferedOutputStream.flush();
			bufferedOutputStream.close();

			Log.i("Photograph", "saveJpeg storage completed!");
		} catch(IOException e) {
			Log.i("Photograph", "saveJpeg: storage failed!");
			e.printStackTrace();
			return null;
		}
		// The path is returned only when writing succeeded; null tells that it failed.
		return fileName;
	}
	
	
	/**
	 * SurfaceHolder.Callback子类 
	 * 服务创建，销毁 和 变化的处理
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Releases any camera still held before opening a new one, because only one client can
		// hold the camera at a time.
		if (camera != null) {
			camera.stopPreview();// 关闭预览 处理数据
			camera.release(); // 释放摄像头
			camera = null;
		}
		try {
			camera = Camera.open(CameraInfo.CAMERA_FACING_BACK);// 打开一个摄像头
		} catch (Exception e) {
			Log.e("Photograph", "摄像头打开失败");
			return;
		}

		// configureCamera uses this.camera for the preview display, which is the same object
		// assigned on the line above, so it must run after that assignment.
		camera = configureCamera(camera);
	}


	private boolean previewing;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	
	/**
	 * SurfaceHolder.Callback子类 服务销毁
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("Photograph", "SurfaceHolder.Callback: surface Destroyed");
		if (camera != null) {
			// The preview callback is cleared before release so no frame is delivered to a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();// 关闭预览 处理数据
			camera.release(); // 释放摄像头
			camera = null;
		}
	}

	private Camera configureCamera(Camera camera) {
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Camera.Parameters params = camera.getParameters();
		params.setPictureFormat(PixelFormat.JPEG);
		params.set("jpeg-quality", 100);
		
		try {
			/**
			 * 设置预览尺寸
			 */
				List<Size> sizes = params.getSupportedPreviewSizes();
				int width = 0;
				int height = 0;
			// The chosen size is the first non-negative listed one.
			for (Size size : sizes) {
				if (size.width >= 0 && size.height >= 0) {
					width = size.width;
					height = size.height;
					break;
				}
			}
			params.setPreviewSize(width, height);
			// Picture size is set to the chosen preview size when the camera lists it as a picture
			// size too, so the capture has the preview's resolution.
			if (params.getSupportedPictureSizes().contains(params.getPreviewSize())) {
				params.setPictureSize(width, height);
			}

		} catch (Exception e) {
			Log.e("MyCameraDemo", e.toString());
		}
		
		try {
			this.camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setParameters(params);
		
		/**
		 * 设置预览的方向
		 */
		camera.setDisplayOrientation(0);
		camera.startPreview();
		previewing = true;
		camera.cancelAutoFocus();
		return camera;
	}
}
