/*
 * One shared instance writes a thread's message list as Gson JSON under that thread's id. init
 * must run before inserDataMesage, because the static context is null until then. It keeps the
 * application context.
 */
package com.renvevan.nsfeedback.data.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;

import java.util.List;

/**
 * Keeps each thread's messages on the device, as JSON in SharedPreferences keyed by feedback id.
 */
public class RealmDB {
    private static final RealmDB instance = new RealmDB();
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static RealmDB getInstance() {
        return instance;
    }

    /**
     * Each call replaces the whole stored list for that id, and apply writes it to disk in the
     * background.
     */
    public void inserDataMesage(List<MessageFeedBack.Items> items, String feedbackId) {
        context.getSharedPreferences("feedback_messages", Context.MODE_PRIVATE)
                .edit()
                .putString(feedbackId, new Gson().toJson(items))
                .apply();
    }
}
