/*
 * Adds server-suggested pictures to the base publish screen. The change button calls
 * loadMatchPictures, which posts a paged request built from the cover text and token.
 * matchPicturesResponse fills matchPictures, the list behind MatchPicturePagerAdapter, and records
 * the page and whether a full page came back. Tapping a page calls chooseMatchPicture, which loads
 * the full bitmap and hands a copy to setPhoto. matchLoading blocks a second request while one is
 * running, and the pager layout is hidden on cancel, back, an empty result or a chosen picture.
 */
package com.garrilix.androidwhipserpublish;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrilix.androidnetwork.util.StringUtil;
import com.garrilix.androidwhipserpublish.base.jsonparser.WhisperPublishJsonParser;
import com.garrilix.androidwhipserpublish.base.loopj.RequestPostJsonWrap;
import com.garrilix.androidwhipserpublish.base.loopj.WhisperPublishRequestClient;
import com.garrilix.androidwhipserpublish.vo.WhisperMatchPictureBody;
import com.garrilix.androidwhipserpublish.vo.WhisperMatchPictureVo;
import com.loopj.android.http.handler.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布悠悠话 (the "+" button).<br>
 * 
 * Besides an album or camera photo, the user can ask the server for pictures that suit the line
 * (loadMatchPicRequestType, F00.00.01.94, sent to projectDataInterfaceUrl); they show in a pager,
 * a tap takes one as the photo, and "change" asks for the next page.
 */
public class WhisperPublishActivityNew extends WhisperPublishBaseActivity {

	/**
	 * Sent as the page size, and also the count that marks a returned page as full.
	 */
	private static final int MATCH_PAGE_SIZE = 10;

	private View pagerLayout;
	private ViewPager matchPager;
	private ProgressBar matchLoadingProgress;
	private ArrayList<WhisperMatchPictureVo> matchPictures = new ArrayList<WhisperMatchPictureVo>();
	private MatchPicturePagerAdapter matchAdapter;
	private boolean matchLoading = false;
	private int matchCurrentPage = 0;
	/** 上一页是满的, 还可以往后取 */
	private boolean matchHasMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no needParams nothing below runs and the picker views stay null, which is why
		// onBackKey tests pagerLayout for null.
		if (needParams == null) {
			return;
		}
		coverTextEdit.setHint(R.string.activity_whisper_publish_new_hint);

		pagerLayout = findViewById(R.id.pager_layout);
		matchPager = (ViewPager) findViewById(R.id.view_pager);
		matchLoadingProgress = (ProgressBar) findViewById(R.id.whisper_load_match_picture_progress);
		matchAdapter = new MatchPicturePagerAdapter();
		matchPager.setAdapter(matchAdapter);
		// Hidden until the first request starts.
		pagerLayout.setVisibility(View.GONE);

		findViewById(R.id.whisper_cancel_load_match_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pagerLayout.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.whisper_publish_change_match_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMatchPictures();
			}
		});

		String imgPath = needParams.getImgPath();
		if (!StringUtil.isEmpty(imgPath)) {
			setPhotoFromFile(imgPath);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_whisper_publish_new;
	}

	@Override
	protected int getPublishSuccessTipId() {
		return R.string.whipser_publish_success_tip;
	}

	@Override
	protected int getPublishFailureTipId() {
		return R.string.whipser_publish_failure_tip;
	}

	@Override
	protected boolean onBackKey() {
		// While the picture pager is open, back closes it and reports the key as handled instead
		// of passing it to the base class.
		if (pagerLayout != null && pagerLayout.getVisibility() == View.VISIBLE) {
			pagerLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onBackKey();
	}

	// --------------------------- 配图 ---------------------------------

	/** 向服务器要一页配图, 再次点击时取下一页 */
	private void loadMatchPictures() {
		// Ignored while a request is running or when the URL or request type is missing.
		if (matchLoading || StringUtil.isEmpty(needParams.getProjectDataInterfaceUrl())
				|| StringUtil.isEmpty(needParams.getLoadMatchPicRequestType())) {
			return;
		}
		// After a full page the next page is requested; otherwise it starts again at 1, so with
		// pages of 10, 10 and 4 pictures the fourth click asks for page 1.
		int page = matchHasMore ? matchCurrentPage + 1 : 1;
		HashMap<String, String> body = new HashMap<String, String>();
		String text = getCoverText();
		if (text.length() > 0) {
			body.put("content", text);
		}
		// The token comes from the "token" entry of the post URL parameters and is null when there
		// are none.
		String token = needParams.getPostUrlParams() == null ? null : needParams.getPostUrlParams().get("token");
		StringEntity entity = RequestPostJsonWrap.generateCommonPostEntity(this,
				needParams.getLoadMatchPicRequestType(), token, page, MATCH_PAGE_SIZE, 0, body);
		if (entity == null) {
			return;
		}
		// The page is captured so the response handler records exactly the page that was
		// requested.
		final int requestPage = page;
		matchLoading = true;
		// The pager opens before the request so its progress bar shows while waiting.
		pagerLayout.setVisibility(View.VISIBLE);
		matchLoadingProgress.setVisibility(View.VISIBLE);
		WhisperPublishRequestClient.post(this, needParams.getProjectDataInterfaceUrl(), entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						matchPicturesResponse(responseString, requestPage);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Toast.makeText(WhisperPublishActivityNew.this, R.string.whipser_publish_request_failure,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						// loopj calls onFinish after both success and failure, so the loading flag
						// and progress bar are always reset.
						matchLoading = false;
						matchLoadingProgress.setVisibility(View.GONE);
					}
				});
	}

	private void matchPicturesResponse(String responseString, int requestPage) {
		WhisperMatchPictureBody body = null;
		try {
			body = WhisperPublishJsonParser.getWhisperMatchPictureResultFromJson(responseString, this);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// A parse error is caught and handled like a null result.
		if (body == null || body.getHeader() == null) {
			Toast.makeText(this, R.string.whipser_publish_request_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		// the parser has put the message text in place of the code
		String result = body.getHeader().getResult();
		if (!getString(R.string.whipser_request_success).equals(result)) {
			// Any other result is shown to the user as it stands.
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<WhisperMatchPictureVo> list = body.getBody() == null ? null : body.getBody().getPicture();
		matchPictures.clear();
		if (list != null) {
			for (WhisperMatchPictureVo vo : list) {
				// Entries with no URL are dropped, but matchHasMore is worked out from the
				// unfiltered list, so a page of 10 with one empty URL still counts as full.
				if (vo != null && !StringUtil.isEmpty(vo.getUrl())) {
					matchPictures.add(vo);
				}
			}
		}
		matchCurrentPage = requestPage;
		matchHasMore = list != null && list.size() >= MATCH_PAGE_SIZE;
		// An empty result hides the pager; the page number is still recorded above.
		if (matchPictures.isEmpty()) {
			pagerLayout.setVisibility(View.GONE);
			Toast.makeText(this, R.string.whipser_publish_request_failure, Toast.LENGTH_SHORT).show();
		}
		matchAdapter.notifyDataSetChanged();
		// Because getItemPosition returns POSITION_NONE, this rebuilds every page, then the pager
		// returns to the first one.
		matchPager.setCurrentItem(0);
	}

	/** 取用一张配图 */
	private void chooseMatchPicture(String url) {
		processLoadingBar.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				processLoadingBar.setVisibility(View.GONE);
				// Skipped when the activity is closing, so a late callback does not touch a
				// finished screen.
				if (loadedImage != null && !isFinishing()) {
					// a copy: the loader keeps the original in its memory cache
					setPhoto(loadedImage.copy(Bitmap.Config.ARGB_8888, false));
					pagerLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				processLoadingBar.setVisibility(View.GONE);
				Toast.makeText(WhisperPublishActivityNew.this, R.string.whipser_publish_request_failure,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private class MatchPicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return matchPictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and recreate all pages on
			// notifyDataSetChanged, so old pictures are not left on screen.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final WhisperMatchPictureVo vo = matchPictures.get(position);
			// Inflated without attaching and added below, so the page view itself is the key
			// object that isViewFromObject compares.
			View page = LayoutInflater.from(WhisperPublishActivityNew.this).inflate(
					R.layout.activity_whisper_publish_new_match_picture_list_item, container, false);
			ImageView img = (ImageView) page.findViewById(R.id.whisper_publish_photo);
			final ProgressBar progress = (ProgressBar) page.findViewById(R.id.whisper_publish_photo_load_progress);
			progress.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(vo.getUrl(), img, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progress.setVisibility(View.GONE);
				}
			});
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// vo is captured per page, so a tap always takes the picture that page shows.
					chooseMatchPicture(vo.getUrl());
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
