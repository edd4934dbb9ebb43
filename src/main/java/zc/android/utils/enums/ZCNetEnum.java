/*
 * Network kind enum with a single constant, ZC_NET_ALL, whose code is 0.
 */
package zc.android.utils.enums;

public enum ZCNetEnum {

	ZC_NET_ALL(0); // 所有网络

	private int net;

	private ZCNetEnum(int net) {
		this.net = net;
	}

	public int getNet() {
		return net;
	}
}
