// Stand-in for ShareSDK's Platform: only the members the app calls.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;

	public abstract String getName();

	/** What is shared, by key. */
	public static class ShareParams {
		private final HashMap<String, Object> map;

		public ShareParams(HashMap<String, Object> map) {
			this.map = new HashMap<String, Object>(map);
		}

		public void setText(String text) {
			map.put("text", text);
		}

		public void setShareType(int shareType) {
			map.put("shareType", shareType);
		}

		public void setUrl(String url) {
			map.put("url", url);
		}

		public void setTitle(String title) {
			map.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			map.put("titleUrl", titleUrl);
		}

		public HashMap<String, Object> toMap() {
			return map;
		}
	}
}
