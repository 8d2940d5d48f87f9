/*
 * Retrofit call that fetches alerts as a list of AlertInfo inside the ApiResponse envelope.
 */
package org.telsafen.telsafen.api.service;

import java.util.List;

import org.telsafen.telsafen.model.dto.AlertInfo;
import org.telsafen.telsafen.model.dto.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AlertService {

    /**
     * Relative path, resolved against the Retrofit base URL; a null argument drops its query
     * parameter from the URL.
     */
    @GET("alerts/get.json")
    Call<ApiResponse<List<AlertInfo>>> getAlerts(
            @Query("platform") String platform,
            @Query("after_datetime") String afterDatetime
    );

}
