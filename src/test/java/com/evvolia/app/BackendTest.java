/*
 * Exercises the AuthApi calls one after another with no UI: register, a refused and an accepted
 * login, then adding and listing a favourite for the returned user id.
 */
package com.evvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvolia.app.api.ApiClient;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.LoginResponse;
import com.evvolia.app.model.RegisterRequest;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's back-end client (ApiClient.authApi), with the host setting pointed at the stub. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    @Test
    public void registerLoginAndFavouriteThroughAuthApi() throws Exception {
        // Called first so the client's requests reach the stub; the same call later gives the stub
        // for the request count.
        TestApp.stub();
        AuthApi api = ApiClient.INSTANCE.getAuthApi();
        String name = "backend" + System.nanoTime();
        assertTrue(api.register(new RegisterRequest(name, "123456", "pw")).execute().body().getSuccess());

        // A wrong password still gives a parsed body, with success false rather than an HTTP
        // failure.
        assertFalse(api.login(new AuthApi.LoginCredentials(name, "wrong")).execute().body().getSuccess());
        LoginResponse login = api.login(new AuthApi.LoginCredentials(name, "pw")).execute().body();
        assertTrue(login.getSuccess());
        assertEquals("123456", login.getUser().getQq());
        String userId = login.getUser().getUserId();

        // Only the first five arguments are set; the remaining fields are null.
        AuthApi.AddFavoriteRequest fav = new AuthApi.AddFavoriteRequest(userId, "s1", "歌", "歌手", "专辑", null, null, null, null, null);
        assertTrue(api.addFavorite(fav).execute().body().getSuccess());
        List<AuthApi.ServerFavorite> list = api.getFavorites(userId).execute().body();
        assertEquals(1, list.size());
        assertEquals("歌", list.get(0).toSong(null).getName());
        // Exactly one list request reached the stub for this user.
        assertEquals(1, TestApp.stub().count("GET /api/favorites?user_id=" + userId));
    }
}
