/*
 * Retrofit calls that post a Bible lookup, a transliteration request and a search as JSON bodies.
 * Each call returns its payload as an untyped JsonElement for the caller to parse.
 */
package org.telsafen.telsafen.api.service;

import com.google.gson.JsonElement;

import java.util.HashMap;

import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.model.dto.BibleInfo;
import org.telsafen.telsafen.model.dto.BibleSearchInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BibleService {

    /**
     * A full URL in the annotation replaces the Retrofit base URL for this call, and the same
     * holds for the two calls below.
     */
    @POST("https://liturgy.example/api/bible/get.json")
    Call<ApiResponse<JsonElement>> getBible(@Body BibleInfo bibleInfo);

    @POST("https://liturgy.example/api/bible/get_transliteration.json")
    Call<ApiResponse<JsonElement>> getTransliteration(@Body HashMap<String, String> params);

    @POST("https://liturgy.example/api/bible/search.json")
    Call<ApiResponse<JsonElement>> searchBible(@Body BibleSearchInfo searchInfo);

}
