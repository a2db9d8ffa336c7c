/*
 * Immutable body pairing a company id with recognized speech text.
 */
package net;

/**
 * 语音搜索人员参数
 */
public class Req_Voice_Search {
	private int companyId;
	/**
	 * 识别出的整句文本
	 */
	private String text;

	public Req_Voice_Search(int companyId, String text) {
		this.companyId = companyId;
		this.text = text;
	}
}
