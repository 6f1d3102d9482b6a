package com.belnevik.danjuan.db;

/**
 * 资源R类
 *
 */
public final class R {
	public static final class string {
		public static final int app_name = 2131296363;
	}
}
