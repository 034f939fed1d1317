package com.fendetra.shaking.activity.config;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.utils.DeviceInfoUtil;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.vo.base.CommonResultBody;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class UserFeedbackActivity extends TopBarBaseActivity {
	private EditText feedBackContent;
	/**
	 * Holds the trimmed text from the latest tap, which userFeedbackContent reads, so it must be
	 * set before that call.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initSubmit runs before initView assigns feedBackContent. This works because the listener
		// reads the field only when tapped, not when it is attached.
		initSubmit();
		initView();
	}

	protected int getLayoutId() {
		return R.layout.activity_user_feed_back;
	}

	@Override
	protected String getViewTitle() {
		return getResources().getString(
				R.string.activity_user_feed_back_view_title);
	}

	private void initSubmit() {
		next.setVisibility(View.VISIBLE);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = feedBackContent.getText().toString();
				// After trimming, input made only of spaces reaches the check below as an empty
				// string.
				content = content.trim();

				if (!StringUtil.isEmpty(content)) {
					userFeedbackContent();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.activity_user_feed_back_input_invalid_tip,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initView() {
		String curVersionName = DeviceInfoUtil
				.getAppVersionName(getApplicationContext());
		String deviceModel = DeviceInfoUtil.getDeviceModel();
		String sdkVersion = DeviceInfoUtil.getSystemVersion();

		TextView deviceInfo = (TextView) findViewById(R.id.user_device_info);

		String deviceStr = getString(R.string.activity_user_feed_back_device_tip)
				+ deviceModel;
		String systemInfoStr = getString(R.string.activity_user_feed_back_device_system_info_tip)
				+ sdkVersion;
		String curVersionStr = getString(R.string.activity_user_feed_back_cur_version_info_tip)
				+ curVersionName;

		// The three labelled parts share one TextView, separated by two spaces each.
		deviceInfo.setText(deviceStr + "  " + systemInfoStr + "  "
				+ curVersionStr);

		feedBackContent = (EditText) findViewById(R.id.edit_feed_back_content);
	}

	// 发送请求进行反馈意见
	private void userFeedbackContent() {
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		// The server receives the trimmed text under the key "content".
		bodyMap.put("content", content);

		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this,
				"F00.00.01.27", bodyMap,
				R.string.progress_dialog_tip_type2,
				new FeedBackRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}

	private class FeedBackRequestWrapDelegateImpl extends
			CommonRequestWrapDelegateAbstractImpl {

		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			// Only success closes the screen. No other outcome is overridden here, so otherwise
			// the screen stays open and the typed text is kept.
			finish();
		}
	}
}
