/*
 * Declares the Retrofit endpoints of the support server's feedback service. Each returns an RxJava
 * Observable, which does nothing until it is subscribed. messages reads one page of a thread, send
 * posts form-encoded text, and unread asks for the unread count. Every call carries the app key.
 */
package com.renvevan.nsfeedback.data.rest;

import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.model.ResponeBase;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface FeedbackApi {

    @GET("feedback/messages")
    Observable<MessageFeedBack> messages(@Query("app_key") String appKey,
                                         @Query("feedback_id") String feedbackId,
                                         @Query("index") int index);

    @FormUrlEncoded
    @POST("feedback/send")
    Observable<ResponeBase> send(@Field("app_key") String appKey,
                                 @Field("feedback_id") String feedbackId,
                                 @Field("content") String content);

    @GET("feedback/unread")
    Observable<ResponeBase> unread(@Query("app_key") String appKey);
}
