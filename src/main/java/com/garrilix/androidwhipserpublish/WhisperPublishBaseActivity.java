/*
 * Hosts the shared publish screen: onCreate reads the launch params, initViews wires up the square
 * image area, the font and colour toggles and the buttons, and the photo dialog leads through
 * onActivityResult and setPhotoFromFile into the photo field. Publishing reads its state from
 * fields: photo, selectedFont (an index into typefaces) and textColor (white or black). publish
 * composes a 640-pixel JPEG from that state and posts it. publishResponse then reads the header
 * result and either broadcasts and finishes, or toasts an error. Subclasses supply the layout and
 * tip strings, and can take the back key first through onBackKey.
 */
package com.garrilix.androidwhipserpublish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilix.androidnetwork.util.StringUtil;
import com.garrilix.androidwhipserpublish.base.jsonparser.WhisperPublishJsonParser;
import com.garrilix.androidwhipserpublish.base.loopj.RequestPostJsonWrap;
import com.garrilix.androidwhipserpublish.base.loopj.WhisperPublishRequestClient;
import com.garrilix.androidwhipserpublish.vo.UploadWhisperPhotoResultVo;
import com.garrilix.androidwhipserpublish.vo.WhisperMatchPictureBody;
import com.garrilix.androidwhipserpublish.vo.WhisperPublishNeedParams;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.handler.TextHttpResponseHandler;
import com.velnera.ftftottf.SaveTTFToLocalUtil;
import com.garrilix.androidwhipserpublish.util.UploadFileSaveToDiscCacheUtil;

import org.apache.http.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 悠悠话发布页的公共部分 (used by WhisperPublishActivityNew and WhisperThemePublishActivity).<br>
 * 
 * Reads the extra "whisper_publish_need_params". The user picks a photo (album or camera), writes
 * one line on it and picks a font (default, or one of the three that SaveTTFToLocalUtil leaves in
 * ttfLocalSavePath) and a text colour. Submit draws photo and line into a square JPEG at
 * saveWaitUploadPicPath and uploads it as "upfile" to projectImgInterfaceUrl with postUrlParams
 * and the line as "content". On success it toasts, sends "yoyo.refresh.whisper" and finishes.
 */
public abstract class WhisperPublishBaseActivity extends Activity {

	/**
	 * Key for the Serializable WhisperPublishNeedParams; a missing extra or one of any other type
	 * makes onCreate finish at once.
	 */
	public static final String EXTRA_NEED_PARAMS = "whisper_publish_need_params";
	/** 发布成功后通知列表刷新 */
	public static final String WHISPER_REFRESH_ACTION = "yoyo.refresh.whisper";

	/**
	 * onActivityResult tells these codes apart; a camera result is read from saveTempPicPath, not
	 * from the returned intent.
	 */
	protected static final int REQUEST_CODE_PICK_PHOTO_FROM_CAMERA = 0;
	protected static final int REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS = 1;

	/** 上传图片的边长 */
	private static final int OUTPUT_SIZE = 640;

	/** font indexes: default, then SaveTTFToLocalUtil.convertedTtf order (dou, le, xue) */
	protected static final int FONT_DEFAULT = 0;
	/**
	 * Each font index is also the slot used in typefaces and fontSelectIndicators, so both arrays
	 * hold four entries.
	 */
	protected static final int FONT_DOU = 1;
	protected static final int FONT_LE = 2;
	protected static final int FONT_XUE = 3;

	/**
	 * Stays null when onCreate finished because of a bad extra; subclasses check it before use.
	 */
	protected WhisperPublishNeedParams needParams;

	protected View imgContainer;
	protected ImageView whisperImg;
	protected ProgressBar processLoadingBar;
	protected EditText coverTextEdit;
	protected TextView coverText;
	private View fontMenu;
	private ImageView[] fontSelectIndicators = new ImageView[4];

	/**
	 * Owned by this activity: setPhoto recycles the bitmap it replaces and onDestroy recycles the
	 * last one, so a bitmap must not be used after it is handed to setPhoto.
	 */
	protected Bitmap photo;
	private Typeface[] typefaces = new Typeface[4];
	private int selectedFont = FONT_DEFAULT;
	/**
	 * Only Color.WHITE and Color.BLACK are ever set, and every colour choice below tests only for
	 * white.
	 */
	private int textColor = Color.WHITE;
	/**
	 * Set just before posting and cleared in onFinish; while it is set, publish returns at once,
	 * so taps on submit during an upload are ignored.
	 */
	private boolean uploading = false;
	private ProgressDialog progressDialog;
	/**
	 * Kept in a field so the row click listeners can dismiss whichever dialog instance is
	 * currently showing.
	 */
	private AlertDialog selectPhotoDialog;

	protected abstract int getLayoutId();

	/** 发布成功的提示 */
	protected abstract int getPublishSuccessTipId();

	/** 发布失败的提示 */
	protected abstract int getPublishFailureTipId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// A missing or wrongly typed extra leaves needParams null and skips setContentView and
		// initViews, so every view field stays null as well.
		Object params = extras == null ? null : extras.get(EXTRA_NEED_PARAMS);
		if (!(params instanceof WhisperPublishNeedParams)) {
			finish();
			return;
		}
		needParams = (WhisperPublishNeedParams) params;
		setContentView(getLayoutId());
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Clearing the ImageView before recycling keeps it from drawing a recycled bitmap; the
		// null check covers the early-finish path.
		if (whisperImg != null) {
			whisperImg.setImageBitmap(null);
		}
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
		}
	}

	private void initViews() {
		imgContainer = findViewById(R.id.whisper_img_container);
		whisperImg = (ImageView) findViewById(R.id.whisper_img);
		processLoadingBar = (ProgressBar) findViewById(R.id.whisper_img_process_loading_bar);
		coverTextEdit = (EditText) findViewById(R.id.whisper_img_cover_text_edit);
		coverText = (TextView) findViewById(R.id.whisper_img_cover_text);
		fontMenu = findViewById(R.id.whisper_publish_bottom_menu_font);

		// 图片区域为正方形
		ViewGroup.LayoutParams lp = imgContainer.getLayoutParams();
		// Container height is set to the screen width, so a full-width container is square;
		// composeWhisperBitmap scales its text from this width.
		lp.height = getResources().getDisplayMetrics().widthPixels;
		imgContainer.setLayoutParams(lp);
		processLoadingBar.setVisibility(View.GONE);
		fontMenu.setVisibility(View.GONE);

		findViewById(R.id.whisper_publish_back_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmCancelPublish();
			}
		});
		findViewById(R.id.whisper_publish_submit_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		findViewById(R.id.whisper_publish_change_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontMenu.setVisibility(View.GONE);
				showSelectPhotoDialog();
			}
		});
		findViewById(R.id.whisper_publish_change_color).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button toggles the font menu, not a colour; the change-image button also
				// hides the menu before opening the dialog.
				fontMenu.setVisibility(fontMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.whisper_publish_change_text_color).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textColor = textColor == Color.WHITE ? Color.BLACK : Color.WHITE;
				applyTextStyle();
			}
		});

		// Typefaces must load before initFontItem puts them on the sample texts, and
		// applyTextStyle runs last so that every select indicator is already registered.
		loadTypefaces();
		initFontItem(FONT_DEFAULT, R.id.whisper_publish_text_tpface_default,
				R.id.whisper_publish_text_tpface_default_text_indicator,
				R.id.whisper_publish_text_tpface_default_select_indicator);
		initFontItem(FONT_DOU, R.id.whisper_publish_text_tpface_dou,
				R.id.whisper_publish_text_tpface_dou_text_indicator,
				R.id.whisper_publish_text_tpface_dou_select_indicator);
		initFontItem(FONT_LE, R.id.whisper_publish_text_tpface_le,
				R.id.whisper_publish_text_tpface_le_text_indicator,
				R.id.whisper_publish_text_tpface_le_select_indicator);
		initFontItem(FONT_XUE, R.id.whisper_publish_text_tpface_xue,
				R.id.whisper_publish_text_tpface_xue_text_indicator,
				R.id.whisper_publish_text_tpface_xue_select_indicator);
		applyTextStyle();
	}

	/** 读入转换好的字体, 缺少时用默认字体 */
	private void loadTypefaces() {
		typefaces[FONT_DEFAULT] = Typeface.DEFAULT;
		String dir = needParams.getTtfLocalSavePath();
		// Slot i+1 takes convertedTtf[i]; the i < 3 cap keeps writes inside the four-entry array
		// even when convertedTtf is longer.
		for (int i = 0; i < SaveTTFToLocalUtil.convertedTtf.length && i < 3; i++) {
			Typeface tf = null;
			if (!StringUtil.isEmpty(dir)) {
				File file = new File(dir, SaveTTFToLocalUtil.convertedTtf[i]);
				// A missing, empty or unreadable font file falls back to Typeface.DEFAULT;
				// createFromFile failures are caught as Throwable.
				if (file.exists() && file.length() > 0) {
					try {
						tf = Typeface.createFromFile(file);
					} catch (Throwable e) {
						tf = null;
					}
				}
			}
			typefaces[i + 1] = tf != null ? tf : Typeface.DEFAULT;
		}
	}

	private void initFontItem(final int font, int itemId, int textIndicatorId, int selectIndicatorId) {
		TextView sample = (TextView) findViewById(textIndicatorId);
		sample.setTypeface(typefaces[font]);
		fontSelectIndicators[font] = (ImageView) findViewById(selectIndicatorId);
		findViewById(itemId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedFont = font;
				applyTextStyle();
			}
		});
	}

	private void applyTextStyle() {
		coverTextEdit.setTypeface(typefaces[selectedFont]);
		coverTextEdit.setTextColor(textColor);
		// The hint uses the text colour at alpha 0x99, about 60 percent opacity, so it stays
		// lighter than typed text.
		coverTextEdit.setHintTextColor(textColor == Color.WHITE ? 0x99ffffff : 0x99000000);
		coverText.setTypeface(typefaces[selectedFont]);
		coverText.setTextColor(textColor);
		for (int i = 0; i < fontSelectIndicators.length; i++) {
			if (fontSelectIndicators[i] != null) {
				fontSelectIndicators[i].setVisibility(i == selectedFont ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	// --------------------------- 选图 ---------------------------------

	protected void showSelectPhotoDialog() {
		// Each call builds a new view and dialog; the field simply points at the newest dialog.
		View view = View.inflate(this, R.layout.whisper_select_photo_dialog, null);
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhotoDialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhotoDialog.dismiss();
				Intent pickPhoto = new Intent(Intent.ACTION_PICK, null);
				pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(pickPhoto, REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS);
			}
		});
		view.findViewById(R.id.tv_take).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhotoDialog.dismiss();
				takePhoto();
			}
		});
		selectPhotoDialog = new AlertDialog.Builder(this).create();
		// The custom view goes onto the window after show(), replacing the AlertDialog's own
		// content, and is sized to the full screen width at the bottom.
		selectPhotoDialog.show();
		selectPhotoDialog.getWindow().setGravity(Gravity.BOTTOM);
		selectPhotoDialog.getWindow().setContentView(view, new ViewGroup.LayoutParams(
				getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void takePhoto() {
		// Creating the file and its folders first gives the camera an existing output path; an
		// IOException here is ignored and the camera still starts.
		File file = new File(needParams.getSaveTempPicPath());
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		} catch (IOException e) {
		}
		try {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(cameraIntent, REQUEST_CODE_PICK_PHOTO_FROM_CAMERA);
		} catch (RuntimeException e) {
			// A RuntimeException while starting the camera, such as ActivityNotFoundException when
			// no app handles the intent, only shows the request-failure toast.
			Toast.makeText(this, R.string.whipser_publish_request_failure, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS && data != null) {
			setPhotoFromFile(getPathFromUri(data.getData()));
		} else if (requestCode == REQUEST_CODE_PICK_PHOTO_FROM_CAMERA) {
			// The camera was told to write to saveTempPicPath, so the shot is read from that file
			// rather than from data.
			setPhotoFromFile(needParams.getSaveTempPicPath());
		}
	}

	private String getPathFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		// file URIs carry the path directly; all other URIs are resolved through the MediaStore
		// DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			// A null cursor, an empty cursor or a query exception all end in null, which
			// setPhotoFromFile turns into the select-photo toast.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** 读入本地图片作为底图 */
	protected boolean setPhotoFromFile(String path) {
		// decodePicture returns null for a null, empty or missing path or an undecodable file;
		// otherwise it returns a subsampled bitmap turned upright from EXIF.
		Bitmap bitmap = UploadFileSaveToDiscCacheUtil.decodePicture(path);
		if (bitmap == null) {
			Toast.makeText(this, R.string.activity_whisper_select_photo, Toast.LENGTH_SHORT).show();
			return false;
		}
		setPhoto(bitmap);
		return true;
	}

	protected void setPhoto(Bitmap bitmap) {
		// The new bitmap is stored and shown before the old one is recycled; the identity check
		// stops a repeated call with the same bitmap from recycling what is on screen.
		Bitmap old = photo;
		photo = bitmap;
		whisperImg.setImageBitmap(bitmap);
		if (old != null && old != bitmap && !old.isRecycled()) {
			old.recycle();
		}
	}


	// --------------------------- 发布 ---------------------------------

	protected String getCoverText() {
		return coverTextEdit.getText().toString().trim();
	}

	private boolean hasEdited() {
		// Text counts only after trimming, so a line of spaces alone does not bring up the cancel
		// confirmation.
		return photo != null || getCoverText().length() > 0;
	}

	/** 照片与文字合成正方形图片 */
	private Bitmap composeWhisperBitmap(String text) {
		// The background is dark grey under white text and light grey under black text; it shows
		// wherever no photo is drawn.
		Bitmap out = Bitmap.createBitmap(OUTPUT_SIZE, OUTPUT_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(textColor == Color.WHITE ? 0xff333333 : 0xfff2f2f2);
		if (photo != null && !photo.isRecycled()) {
			// center crop
			int w = photo.getWidth();
			int h = photo.getHeight();
			int side = Math.min(w, h);
			// Centre crop to a square: a 1280x960 photo gives side 960 and source rect (160, 0,
			// 1120, 960), which is scaled into 640x640.
			Rect src = new Rect((w - side) / 2, (h - side) / 2, (w - side) / 2 + side, (h - side) / 2 + side);
			canvas.drawBitmap(photo, src, new Rect(0, 0, OUTPUT_SIZE, OUTPUT_SIZE),
					new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		}
		if (text.length() > 0) {
			// Maps the on-screen text size onto the 640 output: a 1080-pixel container and
			// 48-pixel text give scale 0.593 and about 28.4 pixels. The screen width is used while
			// the container has no width yet, and max(1, …) avoids division by zero.
			float scale = OUTPUT_SIZE / (float) Math.max(1, imgContainer.getWidth() > 0
					? imgContainer.getWidth() : getResources().getDisplayMetrics().widthPixels);
			TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(textColor);
			paint.setTypeface(typefaces[selectedFont]);
			paint.setTextSize(coverTextEdit.getTextSize() * scale);
			paint.setShadowLayer(2f, 1f, 1f, textColor == Color.WHITE ? 0x88000000 : 0x88ffffff);
			// A 64-pixel margin on each side leaves a 512-pixel wrap width; lines are centred with
			// 1.2 line spacing.
			int margin = OUTPUT_SIZE / 10;
			StaticLayout layout = new StaticLayout(text, paint, OUTPUT_SIZE - margin * 2,
					Layout.Alignment.ALIGN_CENTER, 1.2f, 0f, false);
			canvas.save();
			// Shifting down by half the leftover height centres the text block vertically; a block
			// taller than 640 gets a negative offset and is clipped at both edges.
			canvas.translate(margin, (OUTPUT_SIZE - layout.getHeight()) / 2f);
			layout.draw(canvas);
			canvas.restore();
		}
		return out;
	}

	private boolean saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(file);
			// Returns compress's own success flag; any IOException, including a path that cannot
			// be opened, yields false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	protected void publish() {
		if (uploading) {
			return;
		}
		// 空文字由服务端以 -73 拒绝
		String text = getCoverText();
		Bitmap composed = composeWhisperBitmap(text);
		String savePath = needParams.getSaveWaitUploadPicPath();
		// The composed bitmap is recycled right after saving, because only the file at savePath is
		// uploaded.
		boolean saved = saveBitmap(composed, savePath);
		composed.recycle();
		if (!saved) {
			Toast.makeText(this, getPublishFailureTipId(), Toast.LENGTH_SHORT).show();
			return;
		}

		RequestParams params = new RequestParams();
		try {
			params.put("upfile", new File(savePath));
		} catch (FileNotFoundException e) {
			Toast.makeText(this, getPublishFailureTipId(), Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		if (needParams.getPostUrlParams() != null) {
			urlParams.putAll(needParams.getPostUrlParams());
		}
		// content is added to a new map filled from postUrlParams, so the caller's map is left
		// untouched and any content key in it is overwritten.
		urlParams.put("content", text);
		// Every text value travels in the query string built by generateUploadPicRequestParams;
		// the request params carry only upfile.
		String url = needParams.getProjectImgInterfaceUrl() + "?"
				+ RequestPostJsonWrap.generateUploadPicRequestParams(urlParams);

		uploading = true;
		WhisperPublishRequestClient.post(this, params, url, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				processLoadingBar.setVisibility(View.VISIBLE);
				// The dialog is indeterminate and not cancelable, so back cannot dismiss it while
				// the upload runs.
				progressDialog = ProgressDialog.show(WhisperPublishBaseActivity.this, null,
						getString(R.string.whipser_publish_progress_dialog_tip_type), true, false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				publishResponse(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Toast.makeText(WhisperPublishBaseActivity.this, R.string.whipser_publish_request_failure,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the flag, the bar and the
				// dialog are reset even after publishResponse has called finish().
				uploading = false;
				processLoadingBar.setVisibility(View.GONE);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	private void publishResponse(String responseString) {
		UploadWhisperPhotoResultVo result = null;
		try {
			result = WhisperPublishJsonParser.getUploadUserPhotoResultFromJson(responseString);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Success needs a parsed result whose header result is exactly "1"; a parse exception
		// leaves result null and falls through to the failure tip.
		if (result != null && result.getHeader() != null && "1".equals(result.getHeader().getResult())) {
			Toast.makeText(this, getPublishSuccessTipId(), Toast.LENGTH_SHORT).show();
			Intent refresh = new Intent(WHISPER_REFRESH_ACTION);
			refresh.setPackage(getPackageName());
			sendBroadcast(refresh);
			finish();
			return;
		}
		// 失败: 把返回码换成提示文字
		String tip = null;
		if (result != null && result.getHeader() != null) {
			try {
				// The same response is parsed again with the match-picture parser, and the result
				// text in its header becomes the toast.
				WhisperMatchPictureBody body = WhisperPublishJsonParser
						.getWhisperMatchPictureResultFromJson(responseString, this);
				if (body != null && body.getHeader() != null) {
					tip = body.getHeader().getResult();
				}
			} catch (RuntimeException e) {
				tip = null;
			}
		}
		// An empty tip, or a first parse with no header, falls back to the subclass's failure
		// string.
		if (StringUtil.isEmpty(tip)) {
			tip = getString(getPublishFailureTipId());
		}
		Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
	}

	// --------------------------- 返回 ---------------------------------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first press of a held key counts; the back key is
		// always consumed, by onBackKey or by the cancel flow.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (onBackKey()) {
				return true;
			}
			confirmCancelPublish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 子类先处理返回键时返回 true */
	protected boolean onBackKey() {
		// By default an open font menu is closed instead of leaving the screen.
		if (fontMenu.getVisibility() == View.VISIBLE) {
			fontMenu.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	protected void confirmCancelPublish() {
		// With no photo and no text there is nothing to lose, so the screen closes without asking.
		if (!hasEdited()) {
			finish();
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage(R.string.activity_whisper_cancel_publish)
				.setPositiveButton(R.string.activity_whisper_cancel_publish_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
				.setNegativeButton(R.string.activity_whisper_cancel_publish_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
	}
}
