/*
 * Holds the fixed ids, action names and base URLs that API and APICallHelper build requests from.
 * Each API base URL ends with an action parameter, so an action name is simply appended, as in
 * BASE_URL_USERS followed by LOGIN for the login request.
 */
package com.alvenor.swa3da.utils;

public class C {

	public static final String APPID = "40";
	public static final String APPIDLINKS = "443";
	public static final String GET_CHAT = "getChat";
	public static final String POST_COMMENT = "comment";

	public static final String GET_MOST_COMMENTED = "getMostCommented";
	public static final String REPORT_IMG = "report";
	public static final String GET_IMG_DETAILS = "getImagesDetails";
	public static final String LIKE_COMMENT = "likeComment";
	public static final String LIKE = "like";
	public static final String GET_POST_DETAILS = "getDetails";
	public static final String POST_CAT_ID = "0";
	/**
	 * GET_ALL_POSTS, GET_MY_POSTS and OTHER_APPS share the value get, so a listener cannot tell
	 * them apart by the call string alone.
	 */
	public static final String GET_ALL_POSTS = "get";
	public static final String GET_ALL_IMGS = "getImages";
	public static final String GET_MOST_VIEWED_POSTS = "getMostView";
	public static final String GET_MY_POSTS = "get";
	public static final String GET_RANDOM_IMGS = "getRandom";
	public static final String GET_MOST_LIKED_POSTS = "getMostLikes";
	public static final String GET_MOST_VIEWED = "getMostViewImages";
	public static final String GET_MY_IMAGES = "getMyImages";
	public static final String GET_MOST_LIKED = "getMostLikesImages";
	public static final String BASE_URL = "https://images.backend.example/api/api.php?type=image&action=";
	public static final String IMG_CAT_ID = "0";
	public static final String DELETE_IMG = "delete";
	public static final String GET_CURRENT_CHATS = "getChatUsers";
	public static final String GET_LIST_OF_USERS = "getList";
	public static final String SEND_MSG = "sendMsg";
	public static final String EDIT_PROFILE = "editProfile";
	/**
	 * Same value as EDIT_PROFILE, so both name one server action.
	 */
	public static final String EDIT_AVATAR = "editProfile";
	public static final String POSTS_BASE_URL = "https://feed.backend.example/api/api.php?type=api&action=";
	public static final String UPLOAD_IMG = "new";
	public static final String GET_ALL_CATEGORIES = "getCat";
	/**
	 * GET_IMAGE_THUMBNAIL and GET_FULL_IMG are relative paths, and USER_IMGS_BASE_URL and
	 * IMGS_BASE_URL are site roots with no action parameter.
	 */
	public static final String GET_IMAGE_THUMBNAIL = "uploads/thumbnails/";
	public static final String GET_FULL_IMG = "uploads/";
	public static final String USER_IMGS_BASE_URL = "https://users.backend.example/";
	public static final String IMGS_BASE_URL = "https://images.backend.example/";
	public static final String GET_USER_PROFILE = "getProfile";
	public static final String LOGIN = "authentication";
	public static final String BASE_URL_USERS = "https://users.backend.example/api/api.php?type=users&action=";
	public static final String BASE_URL_OTHER_APPS = "https://links.backend.example/api/api.php?type=api&action=";
	public static final String OTHER_APPS = "get";
	/**
	 * RegistrationIntentService passes this to InstanceID.getToken as the GCM sender.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";


}
