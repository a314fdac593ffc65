/*
 * Exercises UserModel login and Weibo binding and unbinding against the stub server. saveUser
 * stores a user and also writes a Weibo token whose uid is "wb-" plus the account, so later
 * binding results can be matched to it. LOGIN_URL is a mutable static that one test points at a
 * dead path, and tearDown restores it after each test.
 */
package com.lanraren.model;

import static org.junit.Assert.*;

import android.content.Context;
import com.lanraren.TestSupport;
import com.lanraren.common.URLConstants;
import com.lanraren.entity.User;
import com.lanraren.helper.QQTokenKeeper;
import com.lanraren.helper.TencentQQToken;
import com.lanraren.helper.WeiboTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserModelTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final UserModel model = new UserModel(ctx);
    private final StubServer server = TestSupport.server();
    /**
     * Captured when the test instance is built, so tearDown can put back the value that
     * loginMergesServerReply overwrites.
     */
    private final String loginUrl = URLConstants.LOGIN_URL;

    @After
    public void tearDown() {
        URLConstants.LOGIN_URL = loginUrl;
    }

    /**
     * Saves a user with nickname Ann, a fixed head url and visitor id v1. It also stores a Weibo
     * token with uid wb-<account>, token wt and expiry 12345 ms, and the asserts below compare
     * against these values.
     */
    private User saveUser(int type, String account, String userId) {
        User u = new User();
        u.setUserType(type);
        u.setAccount(account);
        u.setUserId(userId);
        u.setNickName("Ann");
        u.setHeadUrl("http://h/a.png");
        u.setVisitorId("v1");
        model.save(u);
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.setUid("wb-" + account);
        t.setToken("wt");
        t.setExpiresTime(12345L);
        WeiboTokenKeeper.writeAccessToken(ctx, t);
        return u;
    }

    @Test
    public void loginMergesServerReply() {
        String openId = "qq-" + System.nanoTime();
        // The user is type 1 with an empty user id, and the assert below expects server.addUser
        // for the same type and account to yield the id that login returns.
        User u = saveUser(1, openId, "");
        TencentQQToken t = new TencentQQToken();
        t.setOpenid(openId);
        t.setAccess_token("qt");
        t.setExpires_in("3600");
        QQTokenKeeper.writeAccessToken(ctx, t);
        String id = model.login().getUserId();
        assertEquals(server.addUser(1, openId, "Ann"), id);
        // The last request the stub received should carry the QQ access token written above as its
        // token parameter.
        assertEquals("qt", server.requests().get(server.requests().size() - 1).params.get("token"));
        assertTrue(model.bindingWeibo("WNick"));
        // The user is saved again with the id from the server, and the next login is expected to
        // keep the locally saved head url.
        u.setUserId(id);
        model.save(u);
        User got = model.login();
        assertEquals("http://h/a.png", got.getHeadUrl());
        got = model.getUser();
        assertEquals(id, got.getUserId());
        // The binding fields should match the Weibo token that saveUser wrote.
        assertEquals("wb-" + openId, got.getBindingWeiboUid());
        assertEquals("wt", got.getBindingWeiboToken());
        assertEquals(12345L, got.getBindingWeiboExpiresTime());
        // The stub does not serve this path, so login returns null and the binding uid is expected
        // to be cleared to an empty string.
        URLConstants.LOGIN_URL = "/nowhere";
        model.save(u);
        assertNull(model.login());
        assertEquals("", model.getUser().getBindingWeiboUid());
    }

    @Test
    public void bindingAndUnbindingWeibo() {
        // The server does not know this account, so binding and unbinding both fail and the
        // locally saved uid stays "old".
        User u = saveUser(2, "nobody", "nobody");
        u.setBindingWeiboUid("old");
        model.save(u);
        assertFalse(model.bindingWeibo("X"));
        assertFalse(model.unbindingWeibo());
        assertEquals("old", model.getUser().getBindingWeiboUid());
        // A fresh account is registered with the stub first, so binding succeeds and the stub
        // records the token wt.
        String account = "wb-" + System.nanoTime(), id = server.addUser(2, account, "B");
        saveUser(2, account, id);
        assertTrue(model.bindingWeibo("WNick"));
        assertEquals("wt", server.bindings(id).get(0).get("token"));
        User got = model.getUser();
        assertEquals("wb-" + account, got.getBindingWeiboUid());
        assertEquals("WNick", got.getBindingWeiboNickName());
        assertTrue(model.unbindingWeibo());
        // Unbinding removes the stub's record and resets the local uid to an empty string and the
        // expiry to 0.
        assertTrue(server.bindings(id).isEmpty());
        assertEquals("", model.getUser().getBindingWeiboUid());
        assertEquals(0L, model.getUser().getBindingWeiboExpiresTime());
        model.logout();
        got = model.getUser();
        assertEquals("v1", got.getVisitorId());
        // Concatenating the fields checks that user id, nickname, head url and account are all
        // empty strings, since a null would add the text "null".
        assertEquals("", got.getUserId() + got.getNickName() + got.getHeadUrl() + got.getAccount());
        assertEquals(0, got.getUserType());
    }
}
