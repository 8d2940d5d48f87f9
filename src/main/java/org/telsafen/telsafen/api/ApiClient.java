package org.telsafen.telsafen.api;

import i.a0;
import i.x;

import java.util.concurrent.TimeUnit;

import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.util.ConnectivityMonitor;
import org.telsafen.telsafen.util.TokenAuthenticator;

import retrofit2.q;
import retrofit2.r;
import retrofit2.w.a.a;

public class ApiClient {
  /**
   * Shared by every API subclass and replaced by initRetrofit when a new token arrives, so calls
   * made afterwards use the new token.
   */
  static r retrofit;

  static {
    // Before login the client sends a placeholder token string.
    initRetrofit("initialization");
  }

  static void initRetrofit(String token) {
    r.b builder = new r.b();
    builder.b("https://service.example/api/");
    builder.f(createHttpClient(token));
    builder.a(a.f());
    retrofit = builder.d();
  }

  /**
   * 접근 토큰을 포함한 OkHttp 클라이언트 생성
   */
  private static x createHttpClient(String token) {
    x.b clientBuilder = new x().v();

    clientBuilder.a(chain -> {
      a0.a requestBuilder = chain.b().g();
      // The token is fixed when the client is built, so a token change needs initRetrofit to
      // rebuild it.
      requestBuilder.b("Authentication", "bearer " + token);
      return chain.e(requestBuilder.a());
    });

    // TokenAuthenticator 설정
    clientBuilder.b(new TokenAuthenticator());

    // 타임아웃 설정 (17초)
    int timeout = 17;
    // The same 17-second limit is applied to both timeouts.
    clientBuilder.e(timeout, TimeUnit.SECONDS);
    clientBuilder.d(timeout, TimeUnit.SECONDS);

    return clientBuilder.c();
  }

  /**
   * API 호출을 비동기로 실행하고 결과를 콜백으로 전달합니다.
   *
   * @param call 실행할 호출 객체
   * @param callback 결과를 처리할 콜백 (nullable)
   * @param <T> 응답 데이터 타입
   */
  <T> void enqueue(retrofit2.b<ApiResponse<T>> call, ApiCallback<T> callback) {
    call.s0(new retrofit2.d_2<ApiResponse<T>>() {
      @Override
      public void a(retrofit2.b<ApiResponse<T>> call, q<ApiResponse<T>> response) {
        if (callback != null) {
          Result result = response.d() ? Result.SUCCESS : Result.ERROR;
          // Any response that arrives counts as connected, even an HTTP error, which is reported
          // as ERROR with its code.
          callback.onResult(result, response.b(), response.a());
        }
        // 연결 상태 업데이트
        ConnectivityMonitor.getInstance().setConnected(true);
      }

      @Override
      public void b(retrofit2.b<ApiResponse<T>> call, Throwable t) {
        if (callback != null) {
          // Network failure reports -1 as the HTTP code and null data.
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
    void onResult(Result result, int httpCode, ApiResponse<T> data);
  }
}
