/*
 * Serializable bean of common request fields. The identifier fields are boxed Integer, so they
 * stay null until set, while curr_time defaults to 0.
 */
package zc.android.utils.base;

import java.io.Serializable;

/**
 * 请求参数基类，每个请求都带上这些字段
 */
public class BaseReq implements Serializable {

	/**
	 * A fixed version id, so Java serialization doesn't derive one from the class's shape.
	 */
	private static final long serialVersionUID = 1L;

	private long curr_time; // 请求时间
	private Integer channel_id; // 渠道号
	private Integer id; // 用户ID
	private Integer personalId;
	private Integer accountId; // 账号ID
	private String imei;
	private String imsi;
	private String md5; // 校验值

	public long getCurr_time() {
		return curr_time;
	}

	public void setCurr_time(long curr_time) {
		this.curr_time = curr_time;
	}

	/**
	 * The channel, id, personalId, accountId and md5 fields have setters only; nothing in this
	 * class reads them back.
	 */
	public void setChannel_id(Integer channel_id) {
		this.channel_id = channel_id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setPersonalId(Integer personalId) {
		this.personalId = personalId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
