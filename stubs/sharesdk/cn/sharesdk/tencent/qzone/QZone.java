// Stand-in for ShareSDK's QZone platform: its NAME.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public String getName() {
		return NAME;
	}
}
