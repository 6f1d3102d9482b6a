/*
 * Maps integer codes of auth message subtypes to constants with a display label, and back again;
 * NONE is the fallback for any code that matches no constant.
 */
package com.belnevik.danjuan.model.enumtype;

public enum AuthMessageSubtype {
	NONE(0, "NONE"),
	AUTH_COMMON_REQ(1, "协助认证请求"),
	AUTH_COMMON_CFM(11, "协助认证确认"),
	AUTH_ADMIN_REQ(2, "后台认证请求"),
	USER_AUTH_SUCCESS(21, "后台认证确认"),
	USER_AUTH_FAIL(22, "后台认证失败"),
	USER_AUTH_CANCEL(23, "后台取消认证"),

	;
	private int code;
	private String name;

	private AuthMessageSubtype(int code, String name) {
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
		// Renders the numeric code, so string concatenation yields "11" rather than
		// "AUTH_COMMON_CFM".
		return String.valueOf(code);
	}

	/**
	 * Scans values() in declaration order, so code order does not matter; 0 and unmatched codes
	 * such as 3 both return NONE.
	 */
	public static AuthMessageSubtype byCode(int code) {
		for (AuthMessageSubtype item : values()) {
			if (code == item.code) {
				return item;
			}
		}
		return NONE;
	}
}
