package com.fendetra.shaking.vo.base;

import java.util.List;

/**
 * 分页列表接口返回的body：子类持有本页的数据列表（JSON中的列表字段）。
 */
public abstract class CommonResultList {

	/**
	 * The items of this page; null when the reply carried no list.
	 */
	public abstract List getDataList();

}
