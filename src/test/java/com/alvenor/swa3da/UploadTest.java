package com.alvenor.swa3da;

import static com.alvenor.swa3da.Reply.params;
import static com.alvenor.swa3da.StartTest.launch;
import static com.alvenor.swa3da.StartTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alvenor.swa3da.utils.API;
import com.alvenor.swa3da.utils.APICallHelper;
import com.alvenor.swa3da.utils.C;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private static int served(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return c.getResponseCode() == 200 ? c.getInputStream().readAllBytes().length : -c.getResponseCode();
    }

    @Test
    public void picturesReachTheBackendAndAreServed() throws Exception {
        Activity main = launch();
        String me = String.valueOf(login(main));
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);

        Reply avatar = new Reply();
        APICallHelper.uploadImageFileUsers(main, picture, params("user_id", me), C.EDIT_AVATAR, avatar);
        String img = ((JSONObject) avatar.data()).getString("img");
        Reply profile = new Reply();
        API.usersCall(main, params("user_id", me), C.GET_USER_PROFILE, profile);
        assertEquals(img, ((JSONObject) profile.data()).getString("img"));
        assertTrue(served("http://media.example/" + C.GET_IMAGE_THUMBNAIL + me + "/" + img) > 0);

        Reply underAvatar = new Reply();
        API.uploadImageFile(main, picture, params("user_id", me), C.UPLOAD_IMG, underAvatar);
        assertTrue(served(C.IMGS_BASE_URL.replace("https", "http") + C.GET_FULL_IMG + ((JSONObject) underAvatar.data()).getString("img")) > 0);
        Reply underImg = new Reply();
        APICallHelper.uploadImageFile(main, picture, params("user_id", me), C.UPLOAD_IMG, underImg);
        assertTrue(served(C.IMGS_BASE_URL.replace("https", "http") + C.GET_FULL_IMG + ((JSONObject) underImg.data()).getString("img")) > 0);
    }

    @Test
    public void postsAndOtherAppsReachTheBackend() throws Exception {
        Activity main = launch();
        String me = String.valueOf(login(main));
        Reply post = new Reply();
        API.uploadPost(main, params("user_id", me, "title", "منشوري", "description", "نص المنشور"), C.UPLOAD_IMG, post);
        String id = ((JSONObject) post.data()).getString("id");

        Reply mine = new Reply();
        API.callPosts(main, params("user_id", me), C.GET_MY_POSTS, mine);
        JSONArray posts = (JSONArray) mine.data();
        assertEquals(1, posts.length());
        assertEquals(id, posts.getJSONObject(0).getString("id"));
        Reply details = new Reply();
        API.callPosts(main, params("id", id), C.GET_POST_DETAILS, details);
        assertEquals("نص المنشور", ((JSONArray) details.data()).getJSONObject(0).getString("description"));

        Reply apps = new Reply();
        API.otherAppsCall(main, params("appID", C.APPIDLINKS), C.OTHER_APPS, apps);
        JSONArray list = (JSONArray) apps.data();
        assertEquals(2, list.length());
        assertEquals("تطبيق الصور", list.getJSONObject(0).getString("name"));
    }
}
