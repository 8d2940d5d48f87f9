package org.telsafen.telsafen.network.api;

import com.google.gson.JsonElement;

import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.model.dto.ReadingInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The absolute URL bypasses the base URL; the raw JSON body is parsed by
 * ResponseParser.parseReading.
 */
public interface ReadingApi {

    @POST("https://liturgy.example/api/readings/mass_reading.json")
    Call<ApiResponse<JsonElement>> getMassReading(@Body ReadingInfo readingInfo);

}
