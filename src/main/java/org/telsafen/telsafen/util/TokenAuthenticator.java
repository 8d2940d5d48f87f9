package org.telsafen.telsafen.util;

import android.text.TextUtils;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.telsafen.telsafen.api.UserApi;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.model.dto.LoginInfo;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.repository2.UserRepository;

/**
 * On a 401, logs in again with the stored auth token and retries once with the new bearer token.
 */
public class TokenAuthenticator implements Authenticator {

    @Override
    public Request authenticate(Route route, Response response) {
        // A request that was already retried gives up.
        if (response.priorResponse() != null) return null;
        // Runs on the request's OkHttp thread, so the user lookup and the login are synchronous
        // here.
        User user = new UserRepository().getUser();
        // Returning null hands the 401 back to the caller unchanged.
        if (user == null || TextUtils.isEmpty(user.getAuthToken())) return null;
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAuthToken(user.getAuthToken());
        loginInfo.setId(DeviceIdProvider.getDeviceId());
        // loginSync also rebuilds the shared client with the new token for later calls.
        UserDto userDto = new UserApi().loginSync(loginInfo);
        if (userDto == null || TextUtils.isEmpty(userDto.getToken())) return null;
        // header() replaces any earlier value, so the retry carries only the new token.
        return response.request().newBuilder()
                .header("Authentication", "bearer " + userDto.getToken())
                .build();
    }
}
