/*
 * Turns server JSON responses into value objects with Gson. For picture-match responses, it also
 * replaces the header's result code with a localized message taken from the app's string
 * resources. getWhisperMatchPictureResultFromJson parses the JSON and hands the header to
 * processResult, which calls getCommonResult to map the code to a string resource and read it
 * through the given Context. The photo-upload parser only deserializes and leaves any code
 * untouched. Input that StringUtil.isEmpty treats as empty yields null from both parsers.
 */
package com.garrilix.androidwhipserpublish.base.jsonparser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrilix.androidnetwork.util.StringUtil;
import com.garrilix.androidwhipserpublish.R;
import com.garrilix.androidwhipserpublish.vo.ResultHeaderVo;
import com.garrilix.androidwhipserpublish.vo.UploadWhisperPhotoResultVo;
import com.garrilix.androidwhipserpublish.vo.WhisperMatchPictureBody;

import java.lang.reflect.Type;

public class WhisperPublishJsonParser {
    /**
     * Server code checked in getCommonResult, where it maps to the user-disabled message; unlike
     * the other codes it is public.
     */
    public static final String REQUEST_USER_DELETE = "-29";
    /**
     * Codes are compared as strings with equals, so a value such as "01" or " 1" does not count as
     * success.
     */
    private static final String SUCESS = "1";
    /**
     * 失败的结果
     */
    private static final String REQUEST_XML_ERROR = "-1";
    /**
     * 请求类型错误
     */
    private static final String REQUEST_TYPE_ERROR = "-2";
    /**
     * 执行错误
     */
    private static final String REQUEST_EXEC_ERROR = "-3";
    /**
     * 用户标识错误
     */
    private static final String REQUEST_USERID_ERROR = "-4";
    /**
     * 参数类型错误
     */
    private static final String REQUEST_PARAM_TYPE_EMPTY = "-5";
    /**
     * 用户不存在
     */
    private static final String REQUEST_USER_NOT_EXISTS = "-6";
    /**
     * Token为空
     */
    private static final String REQUEST_TOKEN_EMPTY = "-41";
    /**
     * 请求登录失败
     */
    private static final String REQUEST_CODE_ERROR = "-51";
    /**
     * 版本来源错误
     */
    private static final String REQUEST_SRC_ERROR = "-54";

    /**
     * 用户登录超时
     */
    private static final String REQUEST_TOKEN_OUTTIME = "-59";
    /**
     * 查询权限错误
     */
    private static final String REQUEST_REQUEST_NO_ACCESS = "-60";
    /**
     * 查询用户错误
     */
    private static final String REQUEST_REQUEST_WUID_ERROR = "-61";
    /**
     * 查询留言ID错误
     */
    private static final String REQUEST_REQUEST_WID_ERROR = "-62";
    /**
     * 留言已审核过
     */
    private static final String REQUEST_REQUEST_WHISPER_REIVIEWED = "-63";
    /**
     * 上传的留言带有色彩
     */
    private static final String REQUEST_REQUEST_WHISPER_CONTENT_SEXY = "-66";

    /**
     * 接口对该用户限制权限
     */
    private static final String REQUEST_PERMISSION_RESTRICTS = "-72";

    /**
     * 留言内容为空
     */
    private static final String REQUEST_WHISPER_CONTENT_EMPTY = "-73";

    /**
     * 重复发表
     */
    private static final String REQUEST_WHISPER_REPEAT = "-74";

    /**
     * 用户未登录
     */
    private static final String REQUEST_NOT_LOGIN = "-199";

    public WhisperPublishJsonParser() {
    }

    /**
     * Returns null for empty input; otherwise Gson fills the object from the JSON, and malformed
     * JSON surfaces as Gson's JsonSyntaxException rather than as null.
     */
    public static UploadWhisperPhotoResultVo getUploadUserPhotoResultFromJson(String aJsonStr) {
        UploadWhisperPhotoResultVo curEntity = null;
        if (!StringUtil.isEmpty(aJsonStr)) {
            Gson gson = new Gson();
            // For a non-generic class the captured type is the same as
            // UploadWhisperPhotoResultVo.class; no field mapping happens beyond Gson's defaults.
            Type type = new TypeToken<UploadWhisperPhotoResultVo>() {
            }.getType();
            curEntity = gson.fromJson(aJsonStr, type);
        }
        return curEntity;
    }

    /**
     * The Context is used only to read message strings, and the header's result field is
     * overwritten, so callers see display text afterwards, never the raw code.
     */
    public static WhisperMatchPictureBody getWhisperMatchPictureResultFromJson(String aJsonStr, Context cxt) {
        WhisperMatchPictureBody curEntity = null;
        if (!StringUtil.isEmpty(aJsonStr)) {
            Gson gson = new Gson();
            Type type = new TypeToken<WhisperMatchPictureBody>() {}.getType();
            curEntity = gson.fromJson(aJsonStr, type);
            // A null object from Gson skips header processing and returns null directly.
            if (curEntity != null) {
                curEntity.setHeader(processResult(curEntity.getHeader(), cxt));
            } else {
                return null;
            }
        }
        return curEntity;
    }

    /**
     * A null header is returned unchanged; otherwise the same object is changed in place and
     * returned.
     */
    private static ResultHeaderVo processResult(ResultHeaderVo header, Context cxt) {
        if (header != null) {
            header.setResult(getCommonResult(header, cxt));
        }
        return header;
    }

    /**
     * The branches are tried in order and the first match wins. The -1, -2, -3, -4, -5 and -61
     * codes all give the same invalid-request text, and -60 and -72 share the no-permission text.
     */
    private static String getCommonResult(ResultHeaderVo resultVo, Context cxt) {
        String result = resultVo.getResult();
        // This starting value is the fallback, so an unlisted code such as "-99" ends with the
        // generic failure message.
        int resultId = R.string.whipser_request_failure; // 服务器请求失败
        if (null == resultVo || StringUtil.isEmpty(result)) {
            resultId = R.string.whipser_request_failure; // 服务器请求失败
        } else if (SUCESS.equals(result)) {
            resultId = R.string.whipser_request_success; // 服务器请求成功
        } else if (REQUEST_XML_ERROR.equals(result)) {
            resultId = R.string.whipser_request_invalid;
        } else if (REQUEST_TYPE_ERROR.equals(result)) {
            resultId = R.string.whipser_request_invalid;
        } else if (REQUEST_EXEC_ERROR.equals(result)) {
            resultId = R.string.whipser_request_invalid;
        } else if (REQUEST_USERID_ERROR.equals(result)) {
            resultId = R.string.whipser_request_invalid;
        } else if (REQUEST_PARAM_TYPE_EMPTY.equals(result)) {
            resultId = R.string.whipser_request_invalid;
        } else if (REQUEST_USER_NOT_EXISTS.equals(result)) {
            resultId = R.string.whipser_request_user_not_exist;
        } else if (REQUEST_USER_DELETE.equals(result)) {
            resultId = R.string.whipser_request_user_disabled;
        } else if (REQUEST_TOKEN_EMPTY.equals(result)) {
            resultId = R.string.whipser_request_token_null;
        } else if (REQUEST_CODE_ERROR.equals(result)) {
            resultId = R.string.whipser_request_code_error;
        } else if (REQUEST_SRC_ERROR.equals(result)) {
            resultId = R.string.whipser_request_source_error;
        } else if (REQUEST_TOKEN_OUTTIME.equals(result)) {
            resultId = R.string.whipser_request_login_error;
        } else if (REQUEST_REQUEST_NO_ACCESS.equals(result)) {
            resultId = R.string.whipser_request_no_permission;
        } else if (REQUEST_REQUEST_WUID_ERROR.equals(result)) {
            resultId = R.string.whipser_request_invalid;
        } else if (REQUEST_REQUEST_WID_ERROR.equals(result)) {
            resultId = R.string.whipser_request_photo_id_null;
        } else if (REQUEST_REQUEST_WHISPER_REIVIEWED.equals(result)) {
            resultId = R.string.whipser_request_photo_operated;
        } else if (REQUEST_REQUEST_WHISPER_CONTENT_SEXY.equals(result)) {
            resultId = R.string.whipser_request_content_invalid;
        } else if (REQUEST_PERMISSION_RESTRICTS.equals(result)) {
            resultId = R.string.whipser_request_no_permission;
        } else if (REQUEST_WHISPER_CONTENT_EMPTY.equals(result)) {
            resultId = R.string.whipser_request_content_null;
        } else if (REQUEST_NOT_LOGIN.equals(result)) {
            resultId = R.string.whipser_request_has_login_out;
        } else if (REQUEST_WHISPER_REPEAT.equals(result)) {
            resultId = R.string.whipser_publish_repeated_tip;
        }
        // The text comes back in the Context's current locale, which replaces the code in the
        // header.
        return getStringFromRecourceId(cxt, resultId);
    }

    /**
     * Resources.getString throws Resources.NotFoundException when the id is not a string resource.
     */
    private static String getStringFromRecourceId(Context cxt, int resourceId) {
        return cxt.getResources().getString(resourceId);
    }
}
