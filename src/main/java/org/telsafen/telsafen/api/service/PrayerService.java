/*
 * Retrofit call that posts a PrayerInfo as the JSON body to a full URL, which bypasses the base
 * URL, and returns the payload as an untyped JsonElement.
 */
package org.telsafen.telsafen.api.service;

import com.google.gson.JsonElement;

import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.model.dto.PrayerInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PrayerService {

    @POST("https://liturgy.example/api/readings/prayer.json")
    Call<ApiResponse<JsonElement>> getPrayer(@Body PrayerInfo prayerInfo);

}
