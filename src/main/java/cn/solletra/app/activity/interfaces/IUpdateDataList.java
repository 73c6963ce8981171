/*
 * Single-method callback that hands a DataBean to the implementer.
 */
package cn.solletra.app.activity.interfaces;

import cn.solletra.app.activity.model.DataBean;

/**
 * 更新数据
 *
 */
public interface IUpdateDataList {

    void update(DataBean data);
}
