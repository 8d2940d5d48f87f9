/*
 * Retrofit calls for the user account: login, settings upload, registration, feast groups,
 * subscription and logout. All paths are relative, so they resolve against the Retrofit base URL.
 * Each reply comes in the ApiResponse envelope, with a payload type chosen per call.
 */
package org.telsafen.telsafen.api.service;

import androidx.collection.ArrayMap;

import com.google.gson.JsonElement;

import java.util.HashMap;

import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.model.dto.LoginInfo;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.model.dto.UserRegisterInfo;
import org.telsafen.telsafen.model.dto.UserSetting;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface UserService {

    @POST("users/login.json")
    Call<ApiResponse<UserDto>> login(@Body LoginInfo loginInfo);

    @POST("users/update_settings.json")
    Call<ApiResponse<String>> updateSettings(@Body UserSetting setting);

    /**
     * The data type is a nested generic ArrayMap keyed by String, so Gson deserializes it through
     * that type.
     */
    @POST("users/register.json")
    Call<ApiResponse<ArrayMap<String, ArrayMap<String, String>>>> register(@Body UserRegisterInfo registerInfo);

    /**
     * A GET with no parameters, whose payload stays untyped.
     */
    @GET("users/feast_groups.json")
    Call<ApiResponse<JsonElement>> getFeastGroups();

    /**
     * The map values here are Integers, so they serialize as JSON numbers rather than strings.
     */
    @POST("users/subscribe.json")
    Call<ApiResponse<String>> subscribe(@Body HashMap<String, Integer> params);

    @POST("users/logout.json")
    Call<ApiResponse<String>> logout(@Body HashMap<String, String> params);

}
