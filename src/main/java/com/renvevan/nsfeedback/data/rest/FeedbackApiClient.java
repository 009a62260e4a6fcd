package com.renvevan.nsfeedback.data.rest;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class FeedbackApiClient {
    // The support server; read at every api() call
    public static String baseUrl = System.getProperty("support.url", "http://localhost:8089/");
    // Set by FeedbackActivity from app_key_feedback
    public static String appKey = "";

    public static FeedbackApi api() {
        return retrofit().create(FeedbackApi.class);
    }

    // Every call to the support server goes through this
    public static Retrofit retrofit() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
