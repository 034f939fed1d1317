package com.fendetra.shaking.activity.myself;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.base.jsonparser.InterfaceResultParser;
import com.fendetra.shaking.base.loopj.RequestClient;
import com.fendetra.shaking.global.InterfaceUrlDefine;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.user.UserInfoTrasformUtil;
import com.fendetra.shaking.vo.VisitPersonListVo;
import com.fendetra.shaking.vo.VisitPersonVo;
import com.fendetra.shaking.vo.body.VisitPersonBody;
import com.garrilix.androidcommonpaginglibrary.vo.ResultHeaderVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.garrilix.androidwhipserpublish.base.loopj.RequestPostJsonWrap;
import com.loopj.android.http.handler.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 谁看过我<br>
 * 
 * The people who opened my profile (F00.00.01.29), newest first, under a "today" and an "earlier"
 * title. The head shows the total and today's visit counts. A row opens that user's profile.
 */
public class VisitPersonListActivity extends TopBarBaseActivity {

	/** 一次取回的来访记录数 */
	private static final int LOAD_PAGE_SIZE = 100;

	private static final int ITEM_TYPE_TITLE = 0;
	private static final int ITEM_TYPE_PERSON = 1;

	private LayoutInflater inflater;
	private TextView totalCountText;
	private TextView todayCountText;
	private VisitPersonAdapter adapter;
	/** 列表行: String is a title row, VisitPersonVo a visitor row */
	private ArrayList<Object> rows = new ArrayList<Object>();
	private DisplayImageOptions userPhotoOptions = ImageLoadingConfig
			.generateDisplayImageOptions(R.drawable.user_default_photo);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		next.setVisibility(View.GONE);
		totalCountText = (TextView) findViewById(R.id.visit_total_count);
		todayCountText = (TextView) findViewById(R.id.visit_total_count_today);
		updateCounts(0, 0);

		LinearLayout container = (LinearLayout) findViewById(R.id.my_visit_person_list_container);
		ListView listView = new ListView(this);
		listView.setDividerHeight(0);
		adapter = new VisitPersonAdapter();
		listView.setAdapter(adapter);
		container.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		loadVisitPerson();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_visit_person_list;
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.activity_visit_person_view_title);
	}

	private void updateCounts(int total, int today) {
		totalCountText.setText(getString(R.string.activity_visit_person_total_visit_count) + " " + total);
		todayCountText.setText(getString(R.string.activity_visit_person_today_visit_count) + " " + today);
	}

	/** 拉取来访者 */
	private void loadVisitPerson() {
		String token = UserInfoPreUtil.getInstance(this).getSpUserAccessToken();
		StringEntity stringEntity = RequestPostJsonWrap.generateCommonPostEntity(this,
				InterfaceUrlDefine.F_SERVER_VISITORSLIST_TYPE, token, 1, LOAD_PAGE_SIZE, 0, null);
		if (stringEntity == null) {
			return;
		}
		RequestClient.post(this, stringEntity, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				showVisitPersons(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				ArrayList<VisitPersonVo> persons = null;
				VisitPersonBody resultBody = InterfaceResultParser.getVisitPersonListFromJson(responseString);
				if (resultBody != null) {
					ResultHeaderVo resultVo = resultBody.getHeader();
					VisitPersonListVo listVo = resultBody.getBody();
					if (resultVo != null && "1".equals(resultVo.getResult()) && listVo != null) {
						persons = listVo.getUser();
					}
				}
				showVisitPersons(persons);
			}
		});
	}

	/** 按时间倒序, 分成今天和更早两段 */
	private void showVisitPersons(ArrayList<VisitPersonVo> persons) {
		rows.clear();
		if (persons == null || persons.isEmpty()) {
			updateCounts(0, 0);
			rows.add(getString(R.string.activity_visit_person_no_record));
			adapter.notifyDataSetChanged();
			return;
		}
		ArrayList<VisitPersonVo> sorted = new ArrayList<VisitPersonVo>(persons);
		Collections.sort(sorted, new Comparator<VisitPersonVo>() {
			@Override
			public int compare(VisitPersonVo a, VisitPersonVo b) {
				// "yyyy-MM-dd HH:mm:ss" sorts as text
				String ta = a.getTime() == null ? "" : a.getTime();
				String tb = b.getTime() == null ? "" : b.getTime();
				return tb.compareTo(ta);
			}
		});
		ArrayList<VisitPersonVo> today = new ArrayList<VisitPersonVo>();
		ArrayList<VisitPersonVo> before = new ArrayList<VisitPersonVo>();
		for (VisitPersonVo vo : sorted) {
			if (!StringUtil.isEmpty(vo.getTime()) && UserInfoTrasformUtil.isToady(vo.getTime(), this)) {
				today.add(vo);
			} else {
				before.add(vo);
			}
		}
		if (!today.isEmpty()) {
			rows.add(getString(R.string.activity_visit_person_today_tip));
			rows.addAll(today);
		}
		if (!before.isEmpty()) {
			rows.add(getString(R.string.activity_visit_person_before_tip));
			rows.addAll(before);
		}
		updateCounts(sorted.size(), today.size());
		adapter.notifyDataSetChanged();
	}

	private void startUserDetail(String userId) {
		Intent intent = new Intent();
		intent.setClass(this, OtherUserProfileFragmentActivity.class);
		intent.putExtra("userId", userId);
		startActivity(intent);
	}

	private class VisitPersonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof String ? ITEM_TYPE_TITLE : ITEM_TYPE_PERSON;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == ITEM_TYPE_PERSON;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			if (row instanceof String) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.activity_my_visit_person_listview_item_title, parent, false);
				}
				((TextView) convertView.findViewById(R.id.visit_title)).setText((String) row);
				return convertView;
			}
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_my_visit_person_listview_item, parent, false);
			}
			final VisitPersonVo vo = (VisitPersonVo) row;
			ImageView userPhoto = (ImageView) convertView.findViewById(R.id.user_photo);
			TextView nickname = (TextView) convertView.findViewById(R.id.visit_person_nickname);
			TextView visitTime = (TextView) convertView.findViewById(R.id.visit_person_time);
			View sexIndicator = convertView.findViewById(R.id.visit_person_sex_indicator);
			TextView age = (TextView) convertView.findViewById(R.id.visit_person_age);
			TextView location = (TextView) convertView.findViewById(R.id.visit_person_location);

			userPhoto.setImageResource(R.drawable.user_default_photo);
			if (!StringUtil.isEmpty(vo.getPhoto())) {
				ImageLoader.getInstance().displayImage(vo.getPhoto(), userPhoto, userPhotoOptions);
			}
			nickname.setText(vo.getNickname());
			String showTime = StringUtil.isEmpty(vo.getTime()) ? null
					: UserInfoTrasformUtil.getShowTime(vo.getTime(), VisitPersonListActivity.this);
			visitTime.setText(getString(R.string.activity_visit_person_visit_time)
					+ (showTime == null ? "" : showTime));
			if ("2".equals(vo.getSex())) {
				sexIndicator.setBackgroundResource(R.drawable.yoyo_male_photo);
			} else if ("1".equals(vo.getSex())) {
				sexIndicator.setBackgroundResource(R.drawable.yoyo_woman_photo);
			}
			age.setText(vo.getAge());
			location.setText(UserInfoTrasformUtil.getUserBelongCity(vo.getCity_1(), vo.getCity_2(),
					getApplicationContext()));

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!StringUtil.isEmpty(vo.getUserid())) {
						startUserDetail(vo.getUserid());
					}
				}
			});
			return convertView;
		}
	}
}
