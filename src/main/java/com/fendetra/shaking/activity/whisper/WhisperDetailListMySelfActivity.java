/*
 * Shows the detail list of the logged-in user's own shaking posts and lets them delete the one on
 * screen. The base activity calls initTopMenuLayout once to wire the back and delete buttons. The
 * delete button opens a confirm dialog, confirming sends a delete request for the current item,
 * and the request's success callback hands the remembered list position back to the base through
 * delWhisperSuccess. The top bar shows no per-item data, so updateTopMenuLayout is empty.
 */
package com.fendetra.shaking.activity.whisper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fendetra.shaking.R;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;

import java.util.HashMap;

/**
 * <p>
 * 功能说明: 自己的摇一摇 详情页 
 */
public class WhisperDetailListMySelfActivity extends WhisperDetailListBaseActivity {

    private LinearLayout topMenuLayout;
    /**
     * Held so the button listeners can dismiss the dialog they belong to; a new dialog replaces it
     * on each tap of the delete button.
     */
    private AlertDialog whisperDelDialog;
    /**
     * Set when the request is sent and read when it succeeds, so the removal uses the item that
     * was on screen at send time even if the user has since swiped to another.
     */
    private int delWhisperPosition;// 删除回来的摇一摇的数组里面的位置
    /******************************** activity life cycle *******************************************/

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.activity_whisper_detail_list_my;
    }

    /******************************** implement methods *******************************************/

    @Override
    public void initTopMenuLayout(View topMenuContainer) {

        // Only the bar itself is kept in a field, because hide and show act on it; the buttons
        // need nothing after their listeners are set.
        topMenuLayout = (LinearLayout) findViewById(R.id.top_menu_layout);

        // 返回按钮的响应
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBack();
            }
        });

        // 删除按钮的响应
        ImageButton delWhisperBtn = (ImageButton) findViewById(R.id.del_whisper_btn);
        delWhisperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });
    }

    @Override
    public void updateTopMenuLayout(WhisperHomePhotoVo vo) {}

    /**
     * <p>
     * 功能描述: 自定义摇一摇的删除的dialog
     */
    private void showSelectDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.activity_whisper_detail_list_myself_delete_tip_message);
        // The positive button carries the cancel text and only closes the dialog; the negative
        // button carries the confirm text and is the one that deletes.
        builder.setPositiveButton(R.string.activity_whisper_detail_list_myself_delete_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                whisperDelDialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.activity_whisper_detail_list_myself_delete_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                whisperDelDialog.dismiss();
                delWhisper();
            }
        });

        whisperDelDialog = builder.create();
        whisperDelDialog.show();
    }

    /**
     * <p>
     * 功能描述:</br> 删除自己的摇一摇
     */
    private void delWhisper() {
        // 删除摇一摇
        delWhisperPosition = getCurrentShowPosition();
        // (1) - 获取需要的配置参数
        HashMap<String, String> bodyMap = new HashMap<String, String>();
        // The post is identified to the server by its id under the key wid, taken from the item on
        // screen when confirm is tapped.
        bodyMap.put("wid", getCurrentShowVo().getId());

        // The wrapper is given this activity, the service code, the body, the progress dialog text
        // and the delegate whose callback finishes the removal.
        CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, "F00.00.01.73", bodyMap, R.string.progress_dialog_tip_type1, new DelWhisperRequestWrapDelegateImpl());
        commonRequestWrap.postCommonRequest();
    }

    /**
     * <p>
     * 功能描述: 删除摇一摇的接口委托代理的实现类
     */
    private class DelWhisperRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {

        /**
         * delWhisperSuccess is called only from this success callback, so a request that does not
         * succeed leaves the list as it was.
         */
        public void requestSuccess(CommonResultBody resultBody) {
            delWhisperSuccess(delWhisperPosition);
        }
    }

    @Override
    public void hiddenTopMenuLayout() {
        topMenuLayout.setVisibility(View.GONE);
    }

    @Override
    public void showTopMenuLayout() {
        topMenuLayout.setVisibility(View.VISIBLE);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

}
