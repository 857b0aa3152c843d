/*
 * Stores chat contacts and their messages in a local SQLite database with two tables: one row per
 * contact keyed by user id, and one row per message tagged with the contact's id in chat_id.
 * addUser creates a contact, updateUser stamps it with the time of its latest message, and
 * getAllUsers returns contacts with the newest chat first. addNewMessage and getAllMessages write
 * and read a single conversation. Each public method opens the database itself and closes it
 * before returning.
 */
package com.alvenor.swa3da.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvenor.swa3da.models.ChatModel;
import com.alvenor.swa3da.models.CurrentChatModel;

import java.util.ArrayList;

public class TiloDatabaseHelper extends SQLiteOpenHelper {

    /**
     * STRINGS OF THE DATABASE
     */
    private static final String DATA_BASE_NAME = "tilo";
    /**
     * Raising this value makes onUpgrade run on the next open, which drops both tables and so
     * deletes every stored contact and message.
     */
    private static final int DATA_BASE_VERSION_NUMBER = 8;
    // 1.Users Table
    private static final String USERS_TABLE = "users";
    /**
     * INTEGER PRIMARY KEY makes this column the SQLite rowid, so adding a second contact with the
     * same id fails the insert.
     */
    private static final String USER_ID = "user_id";
    private static final String FIRST_NAME = "first_name";
    private static final String AVATAR = "avatar";
    /**
     * addUser leaves this column null and only updateUser sets it; getAllUsers sorts on it.
     */
    public static final String CHAT_TIMESTAMP = "chat_timestamp";
    public static final String LAST_ACTION = "last_action";

    // table create statements
    private static final String CREATE_USERS_TABLE = "CREATE TABLE " + USERS_TABLE + "("
            + USER_ID + " INTEGER PRIMARY KEY,"
            + FIRST_NAME + " TEXT,"+ AVATAR + " TEXT,"
            + CHAT_TIMESTAMP + " INTEGER," + LAST_ACTION + " INTEGER)";

    // 2.Messages Table
    private static final String MESSAGES_TABLE = "messages";
    /**
     * Holds the receiverId passed to addNewMessage, and getAllMessages selects a conversation by
     * this value, so both must be given the same id.
     */
    private static final String CHAT_ID = "chat_id";
    private static final String MESSAGE_ID = "message_id";
    private static final String MESSAGE_SENDER_NAME = "message_status";
    private static final String MESSAGE_SENDER = "message_sender";
    private static final String MESSAGE_SENDER_THUMBNAIL = "thumbnail";
    private static final String MESSAGE_RECEIVER = "message_receiver";
    private static final String MESSAGE_TEXT = "message_text";
    private static final String MESSAGE_DATE = "message_date";
    private static final String USER_NAME = "user_name";

    // table create statements
    private static final String CREATE_MESSAGES_TABLE = "CREATE TABLE "
            + MESSAGES_TABLE + "(" + MESSAGE_SENDER + " INTEGER,"
            + MESSAGE_SENDER_NAME + " TEXT," + MESSAGE_RECEIVER + " INTEGER,"
            + MESSAGE_SENDER_THUMBNAIL + " TEXT," + MESSAGE_TEXT + " TEXT,"
            + MESSAGE_ID + " INTEGER," + MESSAGE_DATE + " INTEGER," + CHAT_ID + " INTEGER)";

    /**
     * public constructor
     */
    public TiloDatabaseHelper(Context context) {
        super(context, DATA_BASE_NAME, null, DATA_BASE_VERSION_NUMBER);
    }

    /**
     * creating required tables when OnCreate is called
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USERS_TABLE);
        db.execSQL(CREATE_MESSAGES_TABLE);
    }

    /**
     * Upgrading the database when DATA_BASE_VERSION_NUMBER is changed
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + USERS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + MESSAGES_TABLE);
        // create new tables
        onCreate(db);
    }

    /**
     * creating a new receiver (contact user) row
     */
    public int addUser(CurrentChatModel user) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_ID, user.getId());
        values.put(FIRST_NAME, user.getDisplayName());
        values.put(LAST_ACTION, user.getLastSeen());
        values.put(AVATAR, user.getImgUrl());
        // Stays 0 if the insert throws a constraint exception; otherwise it holds the returned row
        // id, narrowed to int.
        int id = 0;
        try
        {
            id = (int) db.insert(USERS_TABLE, null, values);
        }
        catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
        db.close(); // Closing database connection
        return id;
    }

    /**
     * Records the send time of msg, in epoch milliseconds, as the contact's last chat time, which
     * moves that contact up in getAllUsers; a receiverId with no matching row updates nothing.
     */
    public void updateUser(ChatModel msg, long receiverId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CHAT_TIMESTAMP,msg.getDateOfSend().getTime());
        db.update(USERS_TABLE, cv, USER_ID + "=?", new String[]{String.valueOf(receiverId)});
        db.close();

    }


    /**
     * Fetching all receivers information
     */
    public ArrayList<CurrentChatModel> getAllUsers() {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<CurrentChatModel> users = new ArrayList<CurrentChatModel>();

        // Sorting descending on chat_timestamp puts the most recent conversation first; SQLite
        // sorts NULL lowest, so contacts never passed to updateUser come last.
        Cursor c = db.query(USERS_TABLE, null, null, null, null,null, CHAT_TIMESTAMP +" DESC");
		/*
		 * cursor.moveToFirst() will return false if there are no records
		 * returned from the cursor
		 */

        if (c.moveToFirst()) {
            do {


                // The cursor row is handed to CurrentChatModel while the cursor is positioned on
                // it; the cursor is closed only after the loop ends.
                users.add(new CurrentChatModel(c));

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return users;
    }

    /**
     * adding a new message in the database
     */
    public void addNewMessage(ChatModel msg, long receiverId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MESSAGE_ID, msg.getId());
        values.put(CHAT_ID, receiverId);
        // Only the sender's id is stored; the name, thumbnail and receiver columns stay null for
        // rows written here.
        values.put(MESSAGE_SENDER, msg.getSender().getUserId());
        values.put(MESSAGE_TEXT, msg.getBody());
        values.put(MESSAGE_DATE, msg.getDateOfSend().getTime());
        db.insert(MESSAGES_TABLE, null, values);
        db.close();

    }

    /**
     * Fetching all messages between YOU and an another receiver
     */
    public ArrayList<ChatModel> getAllMessages(long chatId) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ChatModel> messages = new ArrayList<ChatModel>();

        // Rows are ordered by message id, not by message_date; an id with no messages gives an
        // empty list.
        Cursor c = db.query(MESSAGES_TABLE, null, CHAT_ID + "=?", new String[] { String.valueOf(chatId) },
                null, null, MESSAGE_ID +" ASC");

        if (c.moveToFirst()) {
            do {
                messages.add(new ChatModel(c));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return messages;
    }


}
