/*
 * Holds the parsers' shared header step: processResult replaces a header's result field with the
 * value ResultCodeUtil derives from that header, and passes null through unchanged.
 */
package com.fendetra.shaking.base.jsonparser;

import com.fendetra.shaking.base.net.ResultCodeUtil;
import com.garrilix.androidcommonpaginglibrary.vo.ResultHeaderVo;

/**
 * 接口返回数据转换类基类
 */
public class InterfaceResultParserBase {

    /**
     * 获取接口请求响应结果描述
     */
    protected static ResultHeaderVo processResult(ResultHeaderVo resultHeaderVo) {
        if (resultHeaderVo != null) {
            resultHeaderVo.setResult(ResultCodeUtil.getInstance().getCommonResult(resultHeaderVo));
        }
        return resultHeaderVo;
    }
}
