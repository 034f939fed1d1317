/*
 * Runs a shake-to-match screen: a strong sideways accelerometer reading or a tap on the screen
 * asks the server for a matched user, then shows that user's nickname, photo and a large whisper
 * photo. Both triggers go through shakingAction, which starts a short wobble animation, plays a
 * sound, shows a progress bar and posts the request. The result is shown only once both the
 * animation has ended and the response has arrived, and the boolean flags coordinate this between
 * the animation listener and the request delegate. The remaining shake count is kept in user
 * preferences, and the sensor listener is active only while the screen is resumed and not handed
 * off to another screen.
 */
package com.fendetra.shaking.activity.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.ShakingUserVo;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.body.ShakingResultBody;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.garrilix.androidprogresslibrary.ProgressWheel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ShakeActivity extends TopBarBaseActivity {
	Handler handler = new Handler();
	private TextView title, timeTextView, userNickNameText,fragmentShakingTip;
	private ImageView userPhotoImg, userWhisperImg, userHomeImg, shakingImg;
	private ImageButton voiceBtn;
	private LinearLayout shakingContainer;
	private FrameLayout shakingPersonInfo,shakingPersonInfoContainer;
	private ProgressBar loadingPersonInfoBar;
	
	// sound playback
	private SoundPool soundPool;
	/**
	 * Sample IDs returned by SoundPool.load in checkVoiceView, passed to playLoadSound for the
	 * shake and the match sound.
	 */
	private int shakeSoundId;
	private int matchSoundId;
	/**
	 * Set by the load-complete listener; until then playLoadSound plays nothing.
	 */
	private boolean isSoundLoaded = false;
	/**
	 * Mirrors the stored voice preference and is flipped by the sound button.
	 */
	private boolean isVoiceOpen;
	/**
	 * Size of the match card, computed once in initView from the screen width.
	 */
	private int shakingInfoWidth,shakingInfoHeight;

	private UserInfoPreUtil prefUtil;

	private String timesStr;

	// shake detection
	private SensorManager sensorManager;
	private Sensor sensor;
	private Animation translateAnimation;
	/**
	 * onAnimationEnd is one of two places that can show a match: it shows one only if the response
	 * already arrived (isShakingEnd true) and requestSuccess left isPersonShowed false.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			isAnimationEnd = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			isAnimationEnd = true;
			if (isShakingEnd && !isPersonShowed) {
				isPersonShowed = true;
				// userVo stays null until the first successful response, so an animation ending
				// before any match shows nothing.
				if (userVo != null) {
					showPersionInfo();
				}
			}
		}
	};
	private ShakingUserVo userVo;
	/**
	 * Only the x axis is read, so only side-to-side motion counts as a shake.
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			// A reading of -15 or 15 passes the threshold of 14 while 10 does not, and nothing
			// fires while a request is in flight or its result is not yet shown.
			if (Math.abs(x) >= 14 && isShakingEnd && isShowShakingPersonEnd) {
				shakingAction();
			}
		}
	};
	/**
	 * False while the wobble animation runs; requestSuccess checks it to decide whether to show
	 * the match at once or leave that to onAnimationEnd.
	 */
	private boolean isAnimationEnd = true;
	/**
	 * False from shakingAction until a response or failure arrives; blocks new taps and shakes
	 * meanwhile.
	 */
	private boolean isShakingEnd = true;
	/**
	 * Records that the current result was already shown or handled, so onAnimationEnd does not
	 * show it a second time.
	 */
	private boolean isPersonShowed = false;
	/**
	 * False from shakingAction until showPersionInfo or loadDataFail runs; the sensor listener
	 * also requires it.
	 */
	private boolean isShowShakingPersonEnd=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		prefUtil = UserInfoPreUtil.getInstance(this);
		timesStr = getString(R.string.times);
		// setNextBtn and initView look up their views inside this container, so it must be
		// assigned before they run.
		shakingContainer = (LinearLayout) findViewById(R.id.activity_shake_container);
		setNextBtn();
		initView();
	}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shaking;
    }

    @Override
    protected String getViewTitle() {
        return getResources().getString(R.string.fragment_shake_view_title);
    }
	
	private void setNextBtn() {
		title = (TextView) shakingContainer.findViewById(R.id.title);
		voiceBtn = (ImageButton) shakingContainer.findViewById(R.id.btn_next);
		// Hidden here, then made visible again by checkVoiceView once the stored voice setting is
		// applied.
		voiceBtn.setVisibility(View.INVISIBLE);
		voiceBtn.setImageResource(R.drawable.fragment_shake_sound_on);
		title.setText(R.string.fragment_shake_view_title);
		checkVoiceView();
	}

	/**
	 * Used when leaving for another screen: stops shake detection and returns the view to its idle
	 * tip, hiding the spinner and the match card.
	 */
	private void whenHiddeCurView() {
		sensorManager.unregisterListener(sensorEventListener);
		if (fragmentShakingTip != null) {
			fragmentShakingTip.setVisibility(View.VISIBLE);
		}
		if (loadingPersonInfoBar != null) {
			loadingPersonInfoBar.setVisibility(View.GONE);
		}
		if (shakingPersonInfoContainer != null) {
			shakingPersonInfoContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-reads the stored shake count, which a request may have changed, and starts listening to
	 * the accelerometer again.
	 */
	private void whenShowCurView() {
		updateTimeTextView();
		sensorManager.registerListener(sensorEventListener, sensor,SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onResume() {
		super.onResume();
		whenShowCurView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here stops shakes from firing requests while the screen is not in the
		// foreground; onResume registers again.
		sensorManager.unregisterListener(sensorEventListener);
	}

	private void updateTimeTextView() {
		String times = getSpUserShakeTimes();
		if (timeTextView != null) {
			// For example a stored count of "5" is shown as "5" followed by the times string.
			timeTextView.setText(times + timesStr);
		}
	}

	private String getSpUserShakeTimes() {
		if (prefUtil != null) {
			return prefUtil.getSpUserShakeTimes();
		}
		// With no preference helper the label shows only the times suffix.
		return "";
	}

	private void checkVoiceView() {
		voiceBtn.setVisibility(View.VISIBLE);
		// The preference is stored as a string; Boolean.parseBoolean yields true only for "true"
		// ignoring case, so any other value, null included, means sound off.
		String checkVoice = prefUtil.isSpShakeVoiceOpen();
		isVoiceOpen = Boolean.parseBoolean(checkVoice);
		if (isVoiceOpen) {
			voiceBtn.setImageResource(R.drawable.fragment_shake_sound_on);
		} else {
			voiceBtn.setImageResource(R.drawable.fragment_shake_sound_off);
		}

		// load the shake sounds
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		shakeSoundId = soundPool.load(this, R.raw.shake_sound_male, 1); // 1 priority
		matchSoundId = soundPool.load(this, R.raw.shake_match, 1); // 1 priority
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				isSoundLoaded = true;
			}
		});

		// Each tap flips the setting, updates the icon and saves the new value, so it survives the
		// next start.
		voiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isVoiceOpen) {
					voiceBtn.setImageResource(R.drawable.fragment_shake_sound_off);
					prefUtil.setSpShakeVoiceOpen("false");
					isVoiceOpen = false;
				} else {
					voiceBtn.setImageResource(R.drawable.fragment_shake_sound_on);
					prefUtil.setSpShakeVoiceOpen("true");
					isVoiceOpen = true;
				}
			}
		});
	}

	private void initView() {

		Resources re = getResources();
		DisplayMetrics metrics = re.getDisplayMetrics();
		int widths = metrics.widthPixels;
		int shakingPersonClickSize=re.getDimensionPixelSize(R.dimen.fragment_shaking_person_click_size);
		// For example a 1080 px wide screen and a 120 px dimension give a width of 960 and a
		// height of 1440.
		shakingInfoWidth=widths-shakingPersonClickSize;
		shakingInfoHeight=(int) (shakingInfoWidth*1.5f);// height : width = 3 : 2
		
		shakingImg = (ImageView) shakingContainer.findViewById(R.id.fragment_shaking_img);
		fragmentShakingTip=(TextView) shakingContainer.findViewById(R.id.fragment_shaking_tip);
		loadingPersonInfoBar=(ProgressBar) shakingContainer.findViewById(R.id.fragment_loading_person_info_bar);
		shakingPersonInfoContainer = (FrameLayout) shakingContainer.findViewById(R.id.shaking_person_info_container);
		shakingPersonInfo = (FrameLayout) shakingContainer.findViewById(R.id.shaking_person_info);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(shakingInfoWidth, shakingInfoHeight);
		flp.gravity=Gravity.CENTER;
		shakingPersonInfo.setLayoutParams(flp);
		userPhotoImg = (ImageView) shakingContainer.findViewById(R.id.user_photo);
		userNickNameText = (TextView) shakingContainer.findViewById(R.id.user_name);
		userWhisperImg = (ImageView) shakingContainer.findViewById(R.id.whisper_photo);
		userHomeImg = (ImageView) shakingContainer.findViewById(R.id.user_home_btn);

		shakingContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShakingEnd) {
					// Taps are disabled until showPersionInfo or loadDataFail makes the container
					// clickable again.
					shakingContainer.setClickable(false);
					shakingAction();
				}
			}
		});

		// Moves 0 to 12 px horizontally; CycleInterpolator(6) repeats that 6 times within 500 ms,
		// about 83 ms per swing.
		translateAnimation = new TranslateAnimation(0, 12, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(6));
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(animationListener);

		// show the user's remaining shake count
		timeTextView = (TextView) shakingContainer.findViewById(R.id.shaking_times);
		TextView shakingTimeTv = (TextView) shakingContainer.findViewById(R.id.shaking_time_tv);
		shakingTimeTv.setText(R.string.fragment_shake_times_tip_times);
		String times = getSpUserShakeTimes();
		timeTextView.setText(times + timesStr);
	}

	private void shakingAction() {
		// Both flags drop before the request is sent, so the sensor listener and the click handler
		// ignore input until the outcome is handled.
		isShakingEnd = false;
		isShowShakingPersonEnd=false;
		fragmentShakingTip.setVisibility(View.GONE);
		shakingPersonInfoContainer.setVisibility(View.GONE);
		shakingImg.startAnimation(translateAnimation);
		loadingPersonInfoBar.setVisibility(View.VISIBLE);
		playLoadSound(shakeSoundId);
		loadShakePersonData();
	}

	// plays a loaded sound if sound is enabled and loading has completed
	private void playLoadSound(int playSound) {
		if (isVoiceOpen && isSoundLoaded && soundPool != null) {
			// The left channel plays at full volume and the right at half.
			soundPool.play(playSound,
					1, // left volume
					0.5f, // right volume
					1, // priority
					0, // loop count
					1);// rate
		}
	}

	// shows the matched user's info
	private void showPersionInfo() {
		// Callers ensure userVo is non-null; this ends the loading state and re-enables taps
		// before filling in the card.
		loadingPersonInfoBar.setVisibility(View.GONE);
		isShowShakingPersonEnd=true;
		shakingContainer.setClickable(true);
		// An empty nickname counts as no match and only a toast is shown.
		if (!StringUtil.isEmpty(userVo.getNickname())) {
			shakingPersonInfoContainer.setVisibility(View.VISIBLE);
			userNickNameText.setText(userVo.getNickname());
			playLoadSound(matchSoundId);
			// An empty photo URL shows the default photo, not the one of an earlier match.
			ImageLoadingConfig.displayImage(userVo.getPhoto(), userPhotoImg, R.drawable.user_default_photo);
			String picUrl = userVo.getUrl();
			// A URL holding "300_300" is rewritten, for example ".../300_300/a.jpg" becomes
			// ".../640_1136/a.jpg".
			if (!StringUtil.isEmpty(picUrl) && picUrl.contains("300_300")) {
				picUrl = picUrl.replace("300_300", "640_1136");
			}
			ProgressWheel progressWheel = WhisperBigPhotoLoadWrap.initLoadProgressWheel(shakingPersonInfoContainer);
			if (!StringUtil.isEmpty(picUrl)) {
				WhisperBigPhotoLoadWrap.loadWhisperBigPhoto(progressWheel, userWhisperImg, picUrl, whisperBigPhotoOptions);
			}
			// The click listeners are set again for each match and read userVo when clicked, so
			// they always act on the latest match.
			userWhisperImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ShakeActivity.this, WhisperDetailListCommonActivity.class);
					intent.putExtra("position", 0);
					ArrayList<WhisperHomePhotoVo> photoList = new ArrayList<WhisperHomePhotoVo>();
					photoList.add(generateWhisperPhotoVo());
					intent.putParcelableArrayListExtra("whisperList", photoList);
					startActivity(intent);
					// After handing off, shake detection stops; onResume registers the listener
					// again when the user returns.
					whenHiddeCurView();
				}
			});

			userHomeImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ShakeActivity.this, OtherUserProfileFragmentActivity.class);
					intent.putExtra("userId", userVo.getUserid());
					startActivity(intent);
					whenHiddeCurView();
				}
			});
		} else {
			shakingPersonInfoContainer.setVisibility(View.GONE);
			Toast.makeText(this, getString(R.string.fragment_shake_no_people), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the matched user's whisper fields into a single photo entry for the detail list, with
	 * the status set to "1".
	 */
	private WhisperHomePhotoVo generateWhisperPhotoVo() {
		WhisperHomePhotoVo whisperVo = new WhisperHomePhotoVo();
		whisperVo.setId(userVo.getId());
		whisperVo.setUrl(userVo.getUrl());
		whisperVo.setContent(userVo.getContent());
		whisperVo.setOpt1(userVo.getOpt1());
		whisperVo.setOpt2(userVo.getOpt2());
		whisperVo.setOpt3(userVo.getOpt3());
		whisperVo.setMyopt1(userVo.getMyopt1());
		whisperVo.setMyopt2(userVo.getMyopt2());
		whisperVo.setMyopt3(userVo.getMyopt3());
		whisperVo.setCreatetime(userVo.getCreatetime());
		whisperVo.setUserid(userVo.getUserid());
		whisperVo.setNickname(userVo.getNickname());
		whisperVo.setPhoto(userVo.getPhoto());
		whisperVo.setCity_1(userVo.getCity_1());
		whisperVo.setCity_2(userVo.getCity_2());
		whisperVo.setStatus("1");

		return whisperVo;
	}

	// requests a shake match from the server
	private void loadShakePersonData() {
		// The request code is sent without parameters; the outcome arrives in one of the
		// delegate's four callbacks.
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, "F00.00.01.06", null, new ShakingRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}

	private class ShakingRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {

		@Override
		public void requestServerFailure() {
			Toast.makeText(ShakeActivity.this, R.string.request_failure, Toast.LENGTH_SHORT).show();
			loadDataFail();
		}

		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			// The cast relies on the response body for this request code being a
			// ShakingResultBody.
			ShakingResultBody shakingResultBody = (ShakingResultBody) resultBody;
			userVo = shakingResultBody.getBody();
			if (userVo != null) {
				isShakingEnd = true;
				// If the shake animation is still running, display waits for onAnimationEnd.
				// Clearing isPersonShowed lets that callback show the result; shown here, it is
				// marked handled, so the next shake's animation end cannot show it again.
				if (isAnimationEnd) {
					isPersonShowed = true;
					showPersionInfo();
				} else {
					isPersonShowed = false;
				}
				// A non-empty count that is zero or more is shown and saved, for example "3" shows
				// 3 followed by the times string; a negative count leaves both unchanged.
				String times = userVo.getTimes();
				if (!StringUtil.isEmpty(times)) {
					int shakeTimes = Integer.parseInt(times);
					if (shakeTimes >= 0) {
						timeTextView.setText(shakeTimes + timesStr);
						prefUtil.setSpUserShakeTimes(times);
					}
				} else {
					// A missing count is treated as zero shakes left.
					prefUtil.setSpUserShakeTimes("0");
					timeTextView.setText("0" + timesStr);
				}
			} else {
				// An empty body is handled like a failed request.
				loadDataFail();
			}
		}

		@Override
		public void requestServerResponseResultFailure(Context cxt, String errorMsg) {
			super.requestServerResponseResultFailure(cxt, errorMsg);
			loadDataFail();
			// Marks the result as handled so the animation end does not show an earlier match, and
			// saves a count of "0", which the label shows after the next resume.
			isPersonShowed = true;
			prefUtil.setSpUserShakeTimes("0");
		}

		@Override
		public void requestNetWorkError(Context cxt) {
			super.requestNetWorkError(cxt);
			loadDataFail();
		}
	}

	// restores the initial state after a failed load
	private void loadDataFail() {
		// Returns to the idle state: spinner hidden, flags reset so taps and shakes work again,
		// and the tip shown.
		loadingPersonInfoBar.setVisibility(View.GONE);
		isShakingEnd = true;
		isShowShakingPersonEnd=true;
		shakingContainer.setClickable(true);
		fragmentShakingTip.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the loaded samples; the field is cleared so playLoadSound skips playback
		// afterwards.
		soundPool.release();
		soundPool=null;
	}
	
    /**
     * Options for the large whisper photo, with a default background image that the image loader
     * can show in its place.
     */
    private DisplayImageOptions whisperBigPhotoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.whisper_default_big_bg);
    
}
