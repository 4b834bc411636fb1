/*
 * Creates one Retrofit instance on first use, with a Gson converter, and returns a DownloadService
 * proxy built on it. Each call to getDownloadService makes a new proxy. Both endpoints take their
 * full URL per call through @Url.
 */
package com.renberen.aiostatussaver.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class DownloaderApi {

    private static Retrofit retrofit;

    public static DownloadService getDownloadService() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit.create(DownloadService.class);
    }

    public interface DownloadService {
        @POST
        @FormUrlEncoded
        Call<TwitterResponse> callTwitter(@Url String url, @Field("id") String link);

        @GET
        Call<JsonObject> callInstagram(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String userAgent);
    }

}
