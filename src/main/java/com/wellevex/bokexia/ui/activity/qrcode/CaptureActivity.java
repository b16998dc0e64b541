package com.wellevex.bokexia.ui.activity.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.activity.BaseActivity;

/**
 * 二维码扫描基类。
 * The camera is a device this host does not have: its preview is the image file that the setting
 * "wellevex.qr.preview" (a system property) names. initQRcode starts scanning it with zxing; a
 * code found is handed to handleDecode on the main thread, and with no image or no code in it
 * nothing happens. Sending R.id.restart_preview to getHandler() scans again.
 */
public abstract class CaptureActivity extends BaseActivity {

	private boolean lightOn = false;// 闪光灯状态

	/**
	 * Created on the main thread, so decode and handleDecode run there; each restart_preview
	 * message scans the image once.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == R.id.restart_preview) {
				decode();
			}
		}
	};

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 开始扫描
	 */
	protected void initQRcode() {
		// Posted rather than called, so the scan runs after the caller returns.
		handler.sendEmptyMessage(R.id.restart_preview);
	}

	/**
	 * 开灯/关灯; the preview image has no torch, so only the state is kept.
	 */
	public void light() {
		lightOn = !lightOn;
	}

	/**
	 * 解码预览图片
	 */
	private void decode() {
		String path = System.getProperty("wellevex.qr.preview");
		// An unset or empty property means there is no preview; nothing is scanned and no result
		// is delivered.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// decodeFile gives null for a missing or unreadable file, which counts as no image.
		if (bitmap == null) {
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, row by row with stride width; e.g. 640×480 needs 307200 ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Result result;
		try {
			// Decoding runs synchronously on the main thread; ReaderException covers an image with
			// no code.
			result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))));
		} catch (ReaderException e) {
			// 预览中没有二维码
			return;
		}
		handleDecode(result, bitmap);
	}

	/**
	 * 扫描结果
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Subclasses that need only the text implement the String overload; the bitmap is not
		// passed on.
		handleDecode(result.getText());
	}

	/**
	 * 处理扫描出的文字
	 */
	public abstract void handleDecode(String result);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭后不再扫描
		handler.removeCallbacksAndMessages(null);
	}
}
