/*
 * Declares the chat server's HTTP endpoints for Retrofit: fetching a conversation, sending text as
 * a form or text with an image as multipart, checking the peer's identity, and listing emoticons
 * as code-to-image pairs.
 */
package com.veltavex.messanger.message.api;

import com.veltavex.messanger.activity.Response;
import com.veltavex.messanger.message.model.Message;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.*;

public interface ChatApiInterface {
    @GET("chat/messages")
    Call<ArrayList<Message>> getMessages(@Query("userid") String userid, @Query("cid") String cid, @Query("to") String to);

    /**
     * Form fields travel in the body, which the tests see as userid=1&cid=5&to=2&text=hi.
     */
    @FormUrlEncoded
    @POST("chat/send")
    Call<Message> sendMessage(@Field("userid") String userid, @Field("cid") String cid, @Field("to") String to,
                              @Field("text") String text);

    // Gson would quote a String @Part.
    @Multipart
    @POST("chat/send")
    Call<Message> sendMessage(@Query("userid") String userid, @Query("cid") String cid, @Query("to") String to,
                              @Query("text") String text, @Part MultipartBody.Part image);

    @GET("chat/identity")
    Call<Response> getIdentity(@Query("cid") String cid, @Query("userid") String userid, @Query("to") String to);

    @GET("emoticons")
    Call<Map<String, String>> getEmoticons();
}
