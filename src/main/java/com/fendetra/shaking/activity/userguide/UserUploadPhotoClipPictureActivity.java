package com.fendetra.shaking.activity.userguide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.utils.StringUtil;
import com.garrilix.androidwhipserpublish.util.UploadFileSaveToDiscCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪<br>
 * 
 * Shows the picked picture (extra "img_path", or the camera shot at
 * Global.UPLOAD_USER_PHOTO_TEMP_FILE_PATH) under a square frame. The picture can be moved, pinched
 * and turned by 90 degrees; submit writes the square under the frame as a JPEG to
 * Global.UPLOAD_USER_PHOTO_CLIPED_FILE_PATH and returns RESULT_OK.
 */
public class UserUploadPhotoClipPictureActivity extends TopBarBaseActivity {

	/** 输出头像的最大边长 */
	private static final int MAX_OUTPUT_SIZE = 640;

	private ImageView srcPic;
	private View clipView;
	private View loadingBg;
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private RectF clipRect = new RectF();
	private boolean layoutReady = false;

	// 手势状态
	private float lastX, lastY;
	private float lastDistance;
	private boolean zooming = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		srcPic = (ImageView) findViewById(R.id.src_pic);
		clipView = findViewById(R.id.clipview);
		loadingBg = findViewById(R.id.user_photo_loading_bg);
		srcPic.setScaleType(ImageView.ScaleType.MATRIX);

		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.TRANSPARENT);
		frame.setStroke(Math.max(2, dip(2)), Color.WHITE);
		clipView.setBackgroundDrawable(frame);

		next.setVisibility(View.VISIBLE);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		findViewById(R.id.rotate_image_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotate();
			}
		});
		srcPic.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(event);
			}
		});

		String path = getIntent().getStringExtra("img_path");
		if (StringUtil.isEmpty(path)) {
			path = Global.UPLOAD_USER_PHOTO_TEMP_FILE_PATH;
		}
		bitmap = UploadFileSaveToDiscCacheUtil.decodePicture(path);
		if (bitmap == null) {
			Toast.makeText(this, R.string.fragment_myself_choose_pic, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		srcPic.setImageBitmap(bitmap);

		final View container = (View) srcPic.getParent();
		container.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (!layoutReady && container.getWidth() > 0 && container.getHeight() > 0) {
							layoutReady = true;
							initClipFrame(container.getWidth(), container.getHeight());
						}
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_clip_picture;
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.activity_clip_user_photo_for_register_view_title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		srcPic.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}


	/** 裁剪框: 居中的正方形, 边长为容器短边减去两侧留白 */
	private void initClipFrame(int width, int height) {
		int size = Math.min(width, height) - dip(40);
		if (size <= 0) {
			size = Math.min(width, height);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
		lp.leftMargin = (width - size) / 2;
		lp.topMargin = (height - size) / 2;
		clipView.setLayoutParams(lp);
		clipRect.set(lp.leftMargin, lp.topMargin, lp.leftMargin + size, lp.topMargin + size);
		resetMatrix();
		if (loadingBg != null) {
			loadingBg.setVisibility(View.GONE);
		}
	}

	/** 图片刚好盖住裁剪框并居中 */
	private void resetMatrix() {
		if (bitmap == null || clipRect.width() <= 0) {
			return;
		}
		float scale = getMinScale();
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(clipRect.centerX() - bitmap.getWidth() * scale / 2,
				clipRect.centerY() - bitmap.getHeight() * scale / 2);
		srcPic.setImageMatrix(matrix);
		srcPic.invalidate();
	}

	private float getMinScale() {
		return Math.max(clipRect.width() / bitmap.getWidth(), clipRect.height() / bitmap.getHeight());
	}

	private float getCurrentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private boolean handleTouch(MotionEvent event) {
		if (bitmap == null || !layoutReady) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				zooming = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() >= 2) {
					lastDistance = distance(event);
					zooming = lastDistance > 10f;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (zooming && event.getPointerCount() >= 2) {
					float d = distance(event);
					if (d > 10f) {
						float factor = d / lastDistance;
						float newScale = getCurrentScale() * factor;
						if (newScale < getMinScale()) {
							factor = getMinScale() / getCurrentScale();
						}
						float cx = (event.getX(0) + event.getX(1)) / 2;
						float cy = (event.getY(0) + event.getY(1)) / 2;
						matrix.postScale(factor, factor, cx, cy);
						lastDistance = d;
					}
				} else if (!zooming) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				keepClipCovered();
				srcPic.setImageMatrix(matrix);
				srcPic.invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				zooming = false;
				int index = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(index);
				lastY = event.getY(index);
				break;
			default:
				break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** 不让图片边缘移进裁剪框 */
	private void keepClipCovered() {
		RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(shown);
		float dx = 0, dy = 0;
		if (shown.left > clipRect.left) {
			dx = clipRect.left - shown.left;
		} else if (shown.right < clipRect.right) {
			dx = clipRect.right - shown.right;
		}
		if (shown.top > clipRect.top) {
			dy = clipRect.top - shown.top;
		} else if (shown.bottom < clipRect.bottom) {
			dy = clipRect.bottom - shown.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	/** 旋转90度 */
	private void rotate() {
		if (bitmap == null) {
			return;
		}
		Bitmap old = bitmap;
		bitmap = UploadFileSaveToDiscCacheUtil.rotateBitmap(old, 90);
		srcPic.setImageBitmap(bitmap);
		resetMatrix();
	}

	/** 裁剪并保存, 成功返回 RESULT_OK */
	private void submit() {
		if (bitmap == null || clipRect.width() <= 0) {
			return;
		}
		float scale = getCurrentScale();
		int outSize = Math.max(1, Math.min(MAX_OUTPUT_SIZE, Math.round(clipRect.width() / scale)));
		Bitmap out = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		Matrix m = new Matrix(matrix);
		m.postTranslate(-clipRect.left, -clipRect.top);
		float outScale = outSize / clipRect.width();
		m.postScale(outScale, outScale);
		canvas.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

		String savePath = Global.UPLOAD_USER_PHOTO_CLIPED_FILE_PATH;
		boolean saved = false;
		FileOutputStream fos = null;
		try {
			File file = new File(savePath);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(file);
			saved = out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			out.recycle();
		}

		if (saved) {
			Intent data = new Intent();
			data.putExtra("img_path", savePath);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Toast.makeText(this, R.string.activity_get_user_photo_upload_failure, Toast.LENGTH_SHORT).show();
		}
	}

	private int dip(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
