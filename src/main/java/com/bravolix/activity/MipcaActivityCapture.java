/*
 * Reads a QR code from the camera preview and passes its text on: token 0 (the default) opens the
 * card balance screen, any other value the order confirmation. The camera opens only when the
 * surface exists and the activity is resumed; surfaceCreated and onResume both call openCamera,
 * which ignores a second call, and onPause releases it. Each preview frame is decoded in the
 * preview callback. A frame without a code is dropped, and the first decoded code closes the
 * camera and finishes the activity.
 */
package com.bravolix.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velriro.bravolix.R;
import com.bravolix.utils.UIHelper;

/**
 * 扫描二维码：token 为 0 时查看卡余额，为 1 时打开订单
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceHolder surfaceHolder;
	/**
	 * Set by the surface callbacks; onResume opens the camera only while this is true, because the
	 * preview needs a ready surface.
	 */
	private boolean hasSurface;
	private Camera camera;
	private int token;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		token = getIntent().getIntExtra("token", 0);
		((TextView) findViewById(R.id.tv_title_text)).setText("扫一扫");
		findViewById(R.id.iv_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		// surfaceCreated and onResume can both fire, so a second call returns here.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			UIHelper.ToastMessage(this, "无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so onPreviewFrame is not called on a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false))));
		} catch (Exception e) {
			return;// 本帧没有二维码
		} finally {
			// The reader is reset after every frame, whether or not it decoded.
			reader.reset();
		}
		// The camera is closed first so no later frame decodes the same code again while the next
		// screen opens.
		closeCamera();
		if (token == 0) {
			UIHelper.showCarRemainMoney(this, result.getText());
		} else {
			UIHelper.showProjectOrderConfirmAcitvity(this, result.getText());
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
