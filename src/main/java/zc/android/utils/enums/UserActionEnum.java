package zc.android.utils.enums;

/**
 * 用户行为（埋点模块），type 为模块ID，记入 mokuai 表
 */
public enum UserActionEnum {

	USER_ACTION_SOUYE(1), // 首页
	USER_ACTION_GEME(2), // 游戏
	USER_ACTION_MY_PRODUCT(3); // 我的问题反馈

	private int type;

	private UserActionEnum(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
