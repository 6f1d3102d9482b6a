/*
 * Auth result states keyed by integer code; toString gives the code and byCode turns a code back
 * into a constant.
 */
package com.belnevik.danjuan.model.enumtype;

public enum AuthStatus {
	NONE(-1, "未处理"),
	NOPASS(0, "不通过"),
	PASS(1, "通过"),
	EXPIRED(2, "过期"),
	CANCEL(3, "取消"),

	;
	private int code;
	private String name;

	private AuthStatus(int code, String name) {
		this.code = code;
		this.name = name;
	}


	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return String.valueOf(code);
	}

	/**
	 * Linear scan of values(); an unmatched code such as 7 returns NONE, whose own code is -1, not
	 * 7.
	 */
	public static AuthStatus byCode(int code) {
		for (AuthStatus item : values()) {
			if (code == item.code) {
				return item;
			}
		}
		return NONE;
	}
}
