/*
 * Describes one entry of the chats list: a member's id, display name, image URL and last-seen
 * time. It is built either from plain values or from a database cursor row.
 */
package com.alvenor.swa3da.models;

import android.database.Cursor;

public class CurrentChatModel {

	private long id;
	private String displayName;
	private String imgUrl;
	private long lastSeen;

	public CurrentChatModel(long id, String displayName, String imgUrl, long lastSeen) {
		this.id = id;
		this.displayName = displayName;
		this.imgUrl = imgUrl;
		this.lastSeen = lastSeen;
	}

	/**
	 * Reads the current row of the users table: user_id, first_name, avatar, chat_timestamp,
	 * last_action.
	 */
	public CurrentChatModel(Cursor c) {
		// lastSeen is read from column 4 (last_action), and column 3 is skipped. The cursor must
		// already be positioned on a row.
		this(c.getLong(0), c.getString(1), c.getString(2), c.getLong(4));
	}

	public long getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public long getLastSeen() {
		return lastSeen;
	}
}
