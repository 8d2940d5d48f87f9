package org.telsafen.telsafen.api;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.HashMap;

import org.telsafen.telsafen.api.service.UserService;
import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.model.dto.LoginInfo;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.model.dto.UserRegisterInfo;
import org.telsafen.telsafen.model.dto.UserSetting;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserApi extends ApiClient {
  /**
   * @param callback 결과를 처리할 콜백
   */
  public void fetchFeastGroups(ApiCallback<JsonElement> callback) {
    enqueue(retrofit.create(UserService.class).getFeastGroups(), callback);
  }

  /**
   * 토큰과 UUID를 서버에 전달합니다. 토큰이 비어 있으면 ERROR 결과로 콜백합니다.
   *
   * @param accessToken 인증 토큰
   * @param uuid UUID
   * @param callback API 응답 결과를 받을 콜백 (nullable)
   */
  public void logout(String accessToken, String uuid, ApiCallback<String> callback) {
    // An empty or null token is answered immediately with ERROR and code 0, without a request.
    if (!TextUtils.isEmpty(accessToken)) {
      // This token call goes to the logout endpoint with the token and UUID.
      enqueue(retrofit.create(UserService.class).logout(new HashMap<String, String>(){{
        put("auth_token", accessToken);
        put("uuid", uuid);
      }}), callback);
    } else {
      if (callback != null) {
        callback.onResult(Result.ERROR, 0, null);
      }
    }
  }

  /**
   * 서버에 로그인 시도 및 성공 시 토큰을 갱신합니다.
   *
   * @param loginInfo 로그인 정보
   * @param callback API 응답 결과를 받을 콜백
   */
  public void login(LoginInfo loginInfo, ApiCallback<UserDto> callback) {
    // A separate client without the shared interceptor or authenticator is used, since no token
    // exists yet.
    Retrofit.Builder builder = new Retrofit.Builder();
    builder.baseUrl("https://service.example/api/");
    builder.addConverterFactory(GsonConverterFactory.create());
    Call<ApiResponse<UserDto>> call = builder.build().create(UserService.class)
        .login(loginInfo);

    enqueue(call, (result, httpCode, data) -> {
      // 성공 시 retrofit 재생성 (새로운 토큰 반영)
      if (Result.SUCCESS.equals(result) && data != null && data.isSuccess()) {
        UserDto userDto = data.getData();
        initRetrofit(userDto.getToken());
      }

      // The caller is notified after the token is applied, so it can make authenticated calls at
      // once.
      if (callback != null) callback.onResult(result, httpCode, data);
    });
  }

  /**
   * 회원가입 정보를 서버에 전달하여 사용자를 등록합니다.
   *
   * @param registerInfo 회원가입 정보
   * @param callback API 응답 결과를 받을 콜백
   */
  public void register(UserRegisterInfo registerInfo, ApiCallback<ArrayMap<String, ArrayMap<String, String>>> callback) {
    // A null registration is answered with ERROR and code 0 without contacting the server.
    if (registerInfo != null) {
      enqueue(retrofit.create(UserService.class).register(registerInfo), callback);
    } else {
      if (callback != null) callback.onResult(Result.ERROR, 0, null);
    }
  }

  /**
   * 서버에 구독 기간 업데이트를 요청합니다.
   *
   * @param value 업데이트할 구독 기간
   * @param callback API 응답 결과를 받을 콜백
   */
  public void updateDuration(int value, ApiCallback<String> callback) {
    enqueue(retrofit.create(UserService.class).subscribe(new HashMap<String, Integer>(){{
      put("duration", value);
    }}), callback);
  }

  /**
   * 서버에 동기 방식으로 로그인 시도 및 성공 시 토큰을 갱신합니다.
   *
   * @param loginInfo 로그인 정보
   */
  public UserDto loginSync(LoginInfo loginInfo) {
    // 토큰 없이 Retrofit 인스턴스 생성
    Retrofit.Builder builder = new Retrofit.Builder();
    builder.baseUrl("https://service.example/api/");
    builder.addConverterFactory(GsonConverterFactory.create());
    Call<ApiResponse<UserDto>> call = builder.build().create(UserService.class)
        .login(loginInfo);

    UserDto userDto = null;
    try {
      // Runs on the calling thread and blocks, so it must not be called on the main thread.
      Response<ApiResponse<UserDto>> resp = call.execute();
      if (resp.isSuccessful()) {
        ApiResponse<UserDto> data = resp.body();
        if (data != null && data.isSuccess()) {
          userDto = data.getData();
          initRetrofit(userDto.getToken());
        }
      }
    } catch (IOException ignore) {}

    return userDto;
  }

  /**
   * 사용자의 설정을 서버에 업데이트합니다.
   *
   * @param userSetting 업데이트할 사용자 설정 객체
   * @param callback API 응답 결과를 받을 콜백 (nullable)
   */
  public void updateSettings(UserSetting userSetting, ApiCallback<String> callback) {
    enqueue(retrofit.create(UserService.class).updateSettings(userSetting), callback);
  }

}
