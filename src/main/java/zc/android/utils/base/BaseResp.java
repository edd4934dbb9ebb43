/*
 * Serializable response bean with a result code, a total count and a message.
 */
package zc.android.utils.base;

import java.io.Serializable;

/**
 * 返回结果基类，code 为 RESP_SUCCESS 时请求成功
 */
public class BaseResp implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code = BaseConstans.RESP_FAILED; // 结果码，没有返回时为失败
	private int total; // 总条数
	private String message; // 提示信息
	/**
	 * result and remark are transient, so Java serialization drops them and they come back null.
	 */
	private transient String result; // 原始返回内容
	private transient String remark;

	public boolean isPass() {
		return code == BaseConstans.RESP_SUCCESS;
	}

	public int getTotal() {
		return total;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
