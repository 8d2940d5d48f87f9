/*
 * Retrofit call that posts a ReadingInfo as the JSON body to a full URL, which bypasses the base
 * URL, and returns the payload as an untyped JsonElement.
 */
package org.telsafen.telsafen.api.service;

import com.google.gson.JsonElement;

import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.model.dto.ReadingInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ReadingService {

    @POST("https://liturgy.example/api/readings/mass_reading.json")
    Call<ApiResponse<JsonElement>> getMassReading(@Body ReadingInfo readingInfo);

}
