package cn.solletra.app.activity.service;

/**
 * 修改密码：与注册一样只返回结果码
 */
public class UpdatePwdService extends RegService {
}
