// Stand-in for ShareSDK's record of the account signed in on a platform.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;

	public String getUserId() {
		return userId;
	}
}
