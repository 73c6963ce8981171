package cn.solletra.app.activity.interfaces;

/**
 * 右按钮事件处理接口 右按钮不同，点击事件不同，定义接口
 *
 */
public interface IRightBtnHandler {

    /**
     * 右按钮点击事件处理
     */
    void btnRightHandler();
}
