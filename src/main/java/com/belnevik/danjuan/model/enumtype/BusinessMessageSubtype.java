/*
 * Business message subtypes keyed by sparse integer codes grouped by tens (comments, likes,
 * reports, new stories, topics, article comments), each with a label; byCode resolves a code and
 * toString prints it.
 */
package com.belnevik.danjuan.model.enumtype;

public enum BusinessMessageSubtype {
	NONE(0, "NONE"),

	COMMENT_ADD(1, "评论"),
	COMMENT_DEL(2, "取消评论"),

	LIGHT_ADD(11, "点赞"),
	LIGHT_DEL(12, "取消点赞"),

	REPORT_ADD(21, "举报"),
	REPORT_DEL(22, "取消举报"),

    NEW_STORY_FRIEND(31, "新增好友故事"),
    NEW_STORY_SCHOOL(32, "新增学校故事"),
    NEW_STORY_NEARBY(41, "新增附近故事"),

    TOPIC_STORY_ADD(51, "话题有新的看法"),
    TOPIC_VERIFY_SUCCESS(52, "话题审核通过"),
    TOPIC_VERIFY_FAILURE(53, "话题审核未通过"),

    ARTICLE_COMMENT_LIGHTED(61, "点赞文章评论"),
    ARTICLE_COMMENT_REPLY(62, "回复文章评论"),
	
	;
	private int code;
	private String name;

	private BusinessMessageSubtype(int code, String name) {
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
	 * Codes are sparse, so a gap value like 3 or 42 matches nothing and yields NONE; 0 also yields
	 * NONE because NONE itself carries code 0.
	 */
	public static BusinessMessageSubtype byCode(int code) {
		for (BusinessMessageSubtype item : values()) {
			if (code == item.code) {
				return item;
			}
		}
		return NONE;
	}
}
