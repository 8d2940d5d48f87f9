/*
 * Retrofit call that posts a string map as the JSON body to a full URL, which bypasses the base
 * URL, and returns the payload as an untyped JsonElement.
 */
package org.telsafen.telsafen.api.service;

import com.google.gson.JsonElement;

import java.util.HashMap;

import org.telsafen.telsafen.model.dto.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CheckUpdatesService {

    @POST("https://liturgy.example/api/readings/check_updates.json")
    Call<ApiResponse<JsonElement>> checkUpdates(@Body HashMap<String, String> params);

}
