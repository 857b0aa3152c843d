/*
 * Carries one post comment as a list shows it: the author's id, the text, avatar, display name,
 * time and like count. Only the like count can change after construction, so a like can be
 * reflected on the same object.
 */
package com.alvenor.swa3da.models;

public class Comment {

	private long id;
	private long userId;
	private String comment;
	private long likesCount;
	private String avatar;
	private String name;
	private String time;

	/**
	 * The author's id is the last argument, which differs from the field order.
	 */
	public Comment(long id, String comment, long likesCount, String avatar, String name, String time, long userId) {
		this.id = id;
		this.userId = userId;
		this.comment = comment;
		this.likesCount = likesCount;
		this.avatar = avatar;
		this.name = name;
		this.time = time;
	}

	public long getId() {
		return id;
	}

	public long getUserId() {
		return userId;
	}

	public String getComment() {
		return comment;
	}

	public long getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(long likesCount) {
		this.likesCount = likesCount;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	/**
	 * Seconds since the epoch, as the backend sends it.
	 */
	public String getTime() {
		return time;
	}
}
