package cn.dallevan;

/**
 * 调用方法，说明：<br>
 * <br>
 * <ul>
 * <li>{@link FTGameSdk#call(String, android.app.Activity, cn.dallevan.base.param.SDKParams)}</li>
 * <li>SHOW_FLOAT_WINDOW<br>
 * 显示浮动窗</li>
 * <li>HIDE_FLOAT_WINDOW<br>
 * 隐藏浮动窗</li>
 * </ul>
 *
 */
public class FTAPI {
	/**
	 * 跳转到论坛页面 <br>
	 * {@link FTGameSdk#call(String, android.app.Activity, cn.dallevan.base.param.SDKParams)}
	 */
	public static final String BBS = "bbs";
	/**
	 * 打开用户中心 <br>
	 * {@link FTGameSdk#call(String, android.app.Activity, cn.dallevan.base.param.SDKParams)}
	 */
	public static final String USER_CENTER = "userCenter";
	/**
	 * 上报角色数据 <br>
	 * {@link FTGameSdk#call(String, android.app.Activity, cn.dallevan.base.param.SDKParams)}
	 */
	public static final String ROLE_DATA = "roleData";
	/**
	 * 显示浮动框
	 */
	public static final String SHOW_FLOAT_WINDOW = "showFloatWindow";
	/**
	 * 隐藏浮层
	 */
	public static final String HIDE_FLOAT_WINDOW = "hideFloatWindow";
}
