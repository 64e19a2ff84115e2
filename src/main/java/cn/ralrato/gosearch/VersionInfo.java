package cn.ralrato.gosearch;

class VersionInfo {
	
	public static int UPDATE_FORCE = 1; // 强制更新
	public static int UPDATE_TIP = 2; // 可选项
	public static int NORMAL_VERSION = 3; // 最新版
	public static int SOFT_MAINTENANCE = 4; // 维护中
	public static int SYSTEM_INFO = 5; // 系统公布
	public static int USER_DEFINED = 10; // 用户自定义 可以跳转
	
	// 动作 1:强制更新 2:可跳过 3:没有需要更新 4:服务器系统维护 5:系统公告 10:用户自定义
	public int mAction;
	public String mTipInfo;
	// 下载的url
	public String mDownUrl;
	// 发布时间
	public String mReleaseDate;
	// 最新版本名称
	public String mNewVerName;
	// 最新版本编号
	public int mNewVerCode;
	// 版本更新注意事项
	public String mReleaseNote;
	
	VersionInfo() {
		mAction = 0;
		mTipInfo = "";
	}
}
