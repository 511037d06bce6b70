package com.bramerel.filebrowser.filemanagers.module.dropbox;

import com.dropbox.core.http.OkHttp3Requestor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Where the Dropbox API is reached. By default the SDK's own hosts; the system property
 * {@value #BASE_URL_PROPERTY} (e.g. "http://127.0.0.1:8080") sends every API, content and
 * notify request to that server instead, path and query unchanged.
 */
public final class DropboxEndpoints {
  public static final String BASE_URL_PROPERTY = "dropbox.base.url";

  private DropboxEndpoints() {}

  /**
   * The HTTP client of the Dropbox requestor.
   */
  public static OkHttpClient httpClient() {
    OkHttpClient.Builder builder = OkHttp3Requestor.defaultOkHttpClientBuilder();
    final String baseUrl = System.getProperty(BASE_URL_PROPERTY);

    if(baseUrl != null && !baseUrl.isEmpty()) {
      final HttpUrl base = HttpUrl.get(baseUrl);

      builder.addInterceptor(chain -> {
        Request request = chain.request();
        HttpUrl url = request.url().newBuilder()
            .scheme(base.scheme()).host(base.host()).port(base.port()).build();

        return chain.proceed(request.newBuilder().url(url).build());
      });
    }

    return builder.build();
  }
}
