/*
 * Requests the device location through GaoDeLocate, which calls uploadLocation back with the
 * coordinates. The coordinates are joined as "latitude,longitude" and posted as the lbs field of
 * request F00.00.01.88. On success, the inner delegate saves each non-empty city value from the
 * UploadLBSBody reply into UserInfoPreUtil.
 */
package com.fendetra.shaking.base.gaode;

import android.content.Context;

import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.UploadLBSVo;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.body.UploadLBSBody;
import com.garrilix.androidgaodelocation.GaoDeLocate;

import java.util.HashMap;

/**
 * 定位
 */
public class GaoDeLocateUtil implements GaoDeLocate.GaoDeLocateCallback {

    private Context context;
    /**
     * Set only when an upload starts and read by the success handler, so it stays null until the
     * first upload.
     */
    private UserInfoPreUtil prefUtil;

    public GaoDeLocateUtil(Context context) {
        this.context = context;
    }

    public void requestLocation() {
        GaoDeLocate gaoDeLocate = new GaoDeLocate(context, this);
        gaoDeLocate.requestLocation();
    }

    @Override
    public void uploadLocation(double latitude, double longitude) {
        // Uses Java's default double formatting, so 31.2 and 121.5 give "31.2,121.5".
        String lbs = latitude + "," + longitude;
        uploadLocationToServer(lbs);
    }

    /**
     * 上传lbs至服务器
     */
    private void uploadLocationToServer(String lbs) {
        prefUtil = UserInfoPreUtil.getInstance(context);
        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("lbs", lbs);
        CommonRequestWrap commonRequestWrap = new CommonRequestWrap(context, "F00.00.01.88", bodyMap, new UserLocationRequestWrapDelegateImpl());
        commonRequestWrap.postCommonRequest();
    }

    private class UserLocationRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {

        @Override
        public void requestSuccess(CommonResultBody resultBody) {
            // The cast throws ClassCastException if the parsed body is any other type.
            UploadLBSVo uploadLBSVo = ((UploadLBSBody) resultBody).getBody();
            //保存城市信息至本地
            if (uploadLBSVo != null) {
                if (prefUtil != null) {
                    // Empty city values are skipped so earlier saved cities are not overwritten
                    // with blanks.
                    if (!StringUtil.isEmpty(uploadLBSVo.getCity_1())) {
                        prefUtil.setSpUserCity_1(uploadLBSVo.getCity_1());
                    }
                    if (!StringUtil.isEmpty(uploadLBSVo.getCity_2())) {
                        prefUtil.setSpUserCity_2(uploadLBSVo.getCity_2());
                    }
                }
            }
        }
    }
}
