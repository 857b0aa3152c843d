package com.alvenor.swa3da.models;

import android.database.Cursor;

import java.util.Date;

public class ChatModel {

	private long id;
	private String body;
	private Date dateOfSend;
	private User sender;

	/**
	 * Reads the row by column position: 0 sender id, 1 name, 3 sender thumbnail, 4 body, 5 id, 6
	 * send time in ms. Column 2 is skipped, so reordering the query breaks this.
	 */
	public ChatModel(Cursor c) {
		this.id = c.getLong(5);
		this.body = c.getString(4);
		this.sender = new User(c.getLong(0), c.getString(1), "", "", c.getString(3));
		this.dateOfSend = new Date(c.getLong(6));
	}

	public ChatModel() {
	}

	public ChatModel(User sender, long id, String body, Date dateOfSend) {
		this.sender = sender;
		this.id = id;
		this.body = body;
		this.dateOfSend = dateOfSend;
	}

	public User getSender() {
		return sender;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Date getDateOfSend() {
		return dateOfSend;
	}

	public void setDateOfSend(Date dateOfSend) {
		this.dateOfSend = dateOfSend;
	}
}
