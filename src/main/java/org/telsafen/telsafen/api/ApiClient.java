/*
 * Holds the one Retrofit client that every API subclass shares and runs their calls
 * asynchronously. The client is first built when the class loads and is rebuilt by initRetrofit
 * when a login in UserApi returns a new token. The token is fixed inside the interceptor when the
 * client is built, so only a full rebuild changes it. Subclasses call retrofit.create on each
 * request, so every request after a rebuild uses the new client. enqueue turns every Retrofit
 * outcome into a Result plus HTTP code and also records whether the server could be reached.
 */
package org.telsafen.telsafen.api;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.util.ConnectivityMonitor;
import org.telsafen.telsafen.util.TokenAuthenticator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
  /**
   * The shared client that all subclasses use; each call to initRetrofit replaces it for all of
   * them.
   */
  static Retrofit retrofit;

  static {
    // Builds a usable client before any subclass method can run, so retrofit is never null when
    // they call create.
    initRetrofit("initialization");
  }

  static void initRetrofit(String token) {
    Retrofit.Builder builder = new Retrofit.Builder();
    builder.baseUrl("https://service.example/api/");
    // The HTTP client has the token built in, so this whole builder is rerun whenever the token
    // changes.
    builder.client(createHttpClient(token));
    builder.addConverterFactory(GsonConverterFactory.create());
    retrofit = builder.build();
  }

  /**
   * 접근 토큰을 포함한 OkHttp 클라이언트 생성
   */
  private static OkHttpClient createHttpClient(String token) {
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

    clientBuilder.addInterceptor(chain -> {
      Request.Builder requestBuilder = chain.request().newBuilder();
      // Adds the bearer header to every outgoing request, including retries made by the
      // authenticator.
      requestBuilder.header("Authentication", "bearer " + token);
      return chain.proceed(requestBuilder.build());
    });

    // TokenAuthenticator 설정
    clientBuilder.authenticator(new TokenAuthenticator());

    // 타임아웃 설정 (17초)
    int timeout = 17;
    // The read and connect limits are each 17 seconds.
    clientBuilder.readTimeout(timeout, TimeUnit.SECONDS);
    clientBuilder.connectTimeout(timeout, TimeUnit.SECONDS);

    return clientBuilder.build();
  }

  /**
   * API 호출을 비동기로 실행하고 결과를 콜백으로 전달합니다.
   *
   * @param call 실행할 호출 객체
   * @param callback 결과를 처리할 콜백 (nullable)
   * @param <T> 응답 데이터 타입
   */
  <T> void enqueue(Call<ApiResponse<T>> call, ApiCallback<T> callback) {
    call.enqueue(new Callback<ApiResponse<T>>() {
      @Override
      public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
        if (callback != null) {
          // Any HTTP status outside 2xx becomes ERROR; Retrofit then gives a null body, so callers
          // get a code but no data.
          Result result = response.isSuccessful() ? Result.SUCCESS : Result.ERROR;
          callback.onResult(result, response.code(), response.body());
        }
        // 연결 상태 업데이트
        ConnectivityMonitor.getInstance().setConnected(true);
      }

      @Override
      public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
        if (callback != null) {
          // Network failures have no HTTP status, so -1 is used as the code.
          callback.onResult(Result.FAILURE, -1, null);
        }
        // 연결 상태 업데이트
        ConnectivityMonitor.getInstance().setConnected(false);
      }
    });

  }

  /**
   * API 응답 결과를 처리하는 콜백 인터페이스
   */
  public interface ApiCallback<T> {
    /**
     * Reports the Result, the HTTP code (-1 on network failure) and the parsed body, which may be
     * null.
     */
    void onResult(Result result, int httpCode, ApiResponse<T> data);
  }
}
