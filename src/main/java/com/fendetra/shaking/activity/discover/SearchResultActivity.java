/*
 * Shows search results for the key passed in the intent as a two-column photo grid inside the
 * refreshing list from RefreshingListBaseActivity. Each list row holds two cells, so row p shows
 * voList items 2p and 2p+1. The request hooks send the key and, when loading more, the id of the
 * last loaded item. Tapping a photo opens WhisperDetailListCommonActivity with the whole list. Its
 * result replaces items that have the same id and scrolls the list back to the row of the returned
 * position.
 */
package com.fendetra.shaking.activity.discover;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.RefreshingListBaseActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.user.UserInfoTrasformUtil;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：搜索结果
 */
public class SearchResultActivity extends RefreshingListBaseActivity {
  public static final int REQUEST_SCAN_WHISPER_PHOTO = 3;
  /**
   * Set in onCreate from resources; used as the left and top margin of each cell.
   */
  private int WHISPER_IMG_PADDING;// 图片与图片之间间距
  private int WHISPER_DOUBLE_COLUMN_IMG_SIZE;// 图片显示尺寸
  private int WHISPER_DOUBLE_COLUMN_BOTTOM_HEIGHT;
  private final int column = 2;
  /**
   * Set from the position returned by the detail screen and used only to pick the list row to
   * scroll to.
   */
  private int curShowRow = 0;
  private float ratio = 1.2f;// 高宽比
  private ArrayList<WhisperHomePhotoVo> voList = new ArrayList<WhisperHomePhotoVo>();
  private String searchKey;
  private DisplayImageOptions whisperSmallPhotoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.whisper_default_small_bg);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    containerView = (LinearLayout) findViewById(R.id.container);
    Resources res = getResources();
    DisplayMetrics dm = res.getDisplayMetrics();
    int widthDevice = dm.widthPixels;
    WHISPER_IMG_PADDING = res.getDimensionPixelSize(R.dimen.whisper_img_padding);
    // Two cells each with a left margin, plus one margin left over on the right: width 1080 px
    // with padding 10 gives (1080 - 30) / 2 = 525 px per cell.
    WHISPER_DOUBLE_COLUMN_IMG_SIZE = (widthDevice - WHISPER_IMG_PADDING * 3) / 2;
    WHISPER_DOUBLE_COLUMN_BOTTOM_HEIGHT = res.getDimensionPixelSize(R.dimen.whisper_listview_double_column_bottom_height);
    Intent intent = getIntent();
    if (intent != null) {
      searchKey = intent.getStringExtra("searchKey");
      // Without a key there is nothing to search, so the screen closes before any request is made.
      if (!StringUtil.isEmpty(searchKey)) {
        title.setText(searchKey);
        loadListData();
      } else {
        finish();
      }
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_recommend_tag;
  }

  private void setWhisperItemDoubleColumnCell(WhisperHomePhotoVo vo, RelativeLayout cell, final int index) {
    String imgUrl = vo.getUrl();
    ImageView whisperPhoto = (ImageView) cell.findViewById(R.id.user_photo);
    TextView whisperPublishTime = (TextView) cell.findViewById(R.id.whisper_publish_time);
    TextView whisperCommentNumber = (TextView) cell.findViewById(R.id.whisper_comment_number);
    TextView whisperPrisedNumber = (TextView) cell.findViewById(R.id.whisper_prised_number);
    // 显示时间距离
    whisperPublishTime.setText(UserInfoTrasformUtil.getShowTime(vo.getCreatetime(), getApplicationContext()));
    // 显示评论数
    whisperCommentNumber.setText(vo.getOpt3());
    // 显示赞数
    whisperPrisedNumber.setText(vo.getOpt1());
    // 替换成400高度的图片
    if (!StringUtil.isEmpty(imgUrl) && imgUrl.contains("300_300")) {
      imgUrl = imgUrl.replace("300_300", "300_400");
    }
    ImageLoader.getInstance().displayImage(imgUrl, whisperPhoto, whisperSmallPhotoOptions);
    whisperPhoto.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // index is the item's place in the whole voList, not in its row, so the detail screen
        // opens on the tapped item.
        startShowUserWhisper(index);
      }
    });
    cell.setVisibility(View.VISIBLE);
  }

  /**
   * 执行显示跟多图片
   */
  private void startShowUserWhisper(int index) {
    Intent intent = new Intent(getApplicationContext(), WhisperDetailListCommonActivity.class);
    intent.putExtra("position", index);
    // The whole list is sent so the detail screen can page through it; the result comes back under
    // the same "whisperList" and "position" keys.
    intent.putParcelableArrayListExtra("whisperList", voList);
    startActivityForResult(intent, REQUEST_SCAN_WHISPER_PHOTO);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_SCAN_WHISPER_PHOTO && resultCode == Activity.RESULT_OK) {
      if (data != null) {
        ArrayList<WhisperHomePhotoVo> voList = data.getParcelableArrayListExtra("whisperList");
        int index = data.getIntExtra("position", 0);
        updateListData(voList, index);
      }
    }
  }

  public void updateListData(ArrayList<WhisperHomePhotoVo> whisperList, int position) {
    // 更新数据
    WhisperHomePhotoVo needUpdateVo = null;
    // Items are matched by id; a returned item whose id is not in the current list is ignored, and
    // the order of voList does not change.
    for (WhisperHomePhotoVo vo : whisperList) {
      for (int i = 0; i < this.voList.size(); i++) {
        needUpdateVo = this.voList.get(i);
        if (vo.getId().equals(needUpdateVo.getId())) {
          this.voList.set(i, vo);
          break;
        }
      }
    }
    // 更新视图
    if (getListView() != null) {
      updateListView();
      curShowRow = position + 1;
      if (curShowRow > 0) {
        // This is position+1 divided by two and rounded up, e.g. returned position 2 gives
        // curShowRow 3 and selection 2.
        getListView().setSelection(curShowRow % 2 == 0 ? curShowRow / 2 : curShowRow / 2 + 1);
      } else {
        getListView().setSelection(0);
      }
    }
  }

  @Override
  public void addCustomListViewToContainer(View listView) {
    // Clears the container first, so only the list fills it.
    containerView.removeAllViews();
    containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
  }

  @Override
  public View getCustomCovertView(int position) {
    LinearLayout whisperLayout = new LinearLayout(SearchResultActivity.this);
    whisperLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    // 添加子view
    RelativeLayout whisperItemCell;
    // With a 525 px cell and ratio 1.2, the image area is 630 px high, and the cell adds the
    // bottom bar height below it.
    LinearLayout.LayoutParams whisperLayoutParams = new LinearLayout.LayoutParams(WHISPER_DOUBLE_COLUMN_IMG_SIZE, (int) (WHISPER_DOUBLE_COLUMN_IMG_SIZE * ratio) + WHISPER_DOUBLE_COLUMN_BOTTOM_HEIGHT);
    whisperLayoutParams.leftMargin = WHISPER_IMG_PADDING;
    whisperLayoutParams.topMargin = WHISPER_IMG_PADDING;
    for (int i = 0; i < column; i++) {
      whisperItemCell = (RelativeLayout) inflater.inflate(R.layout.fragment_whisper_listview_item_double_column_cell, null);
      whisperLayout.addView(whisperItemCell, whisperLayoutParams);
      RelativeLayout.LayoutParams imgLP = new RelativeLayout.LayoutParams(WHISPER_DOUBLE_COLUMN_IMG_SIZE, (int) (WHISPER_DOUBLE_COLUMN_IMG_SIZE * ratio));
      // The cell's first child is the image, sized to the full cell width and the 1.2 height
      // ratio.
      whisperItemCell.getChildAt(0).setLayoutParams(imgLP);
    }
    return whisperLayout;
  }

  @Override
  public void initCustomCovertView(View view, int position) {
    LinearLayout whisperLayout = (LinearLayout) view;
    RelativeLayout whisperItemCell;
    // 先全部隐藏
    for (int i = 0; i < column; i++) {
      // Both cells are hidden first, so a reused row that showed two items does not keep a stale
      // right cell when the last row has only one.
      whisperItemCell = (RelativeLayout) whisperLayout.getChildAt(i);
      whisperItemCell.setVisibility(View.GONE);
    }
    // 显示
    int cstart = position * column;
    int cend = (position + 1) * column;
    // Clips the last row: with 5 items, row 2 gives cstart 4 and cend 5, so only the left cell is
    // shown.
    if (cend > voList.size()) {
      cend = voList.size();
    }
    for (int i = cstart; i < cend; i++) {
      WhisperHomePhotoVo vo = voList.get(i);
      // 设置数据
      setWhisperItemDoubleColumnCell(vo,(RelativeLayout) whisperLayout.getChildAt(i % column), i);
    }
  }

  @Override
  public String getCustomRequestType() {
    return "F00.00.01.96";
  }

  @Override
  public HashMap<String, String> getCustomRequestBodyMap() {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("content", searchKey);
    // While refreshing, lastid is left out so the first page is loaded; when loading more, it is
    // the id of the last item, or an empty string if none are loaded.
    if (!isListViewRefreshing()) {
      String lastid = "";
      if (voList != null && voList.size() > 0) {
        lastid = voList.get(voList.size() - 1).getId();
      }
      map.put("lastid", lastid);
    }
    return map;
  }

  @Override
  public int getCustomRequestPageSize() {
    // Items asked for per request.
    return 16;
  }

  @Override
  public int getCustomListCount() {
    // Number of rows is the item count divided by two, rounded up: 5 items give 3 rows, 0 give 0.
    return voList != null && voList.size() > 0 ? (voList.size() % column == 0 ? (voList.size() / column) : (voList.size() / column + 1)) : 0;
  }

  @Override
  public List getViewListData() {
    return voList;
  }

}
