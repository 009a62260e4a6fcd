/*
 * Sets up the feedback module's shared state when it is created: the contexts for network checks
 * and local storage, the app key that every server call reads, and the first-day flag. On a fresh
 * start it rebuilds the thread record from the intent extras and hands it to the fragment as JSON.
 * After a recreation the fragment manager restores the existing fragment, so it adds none. Both
 * the back button and finish set the stored result code before the screen leaves.
 */
package com.renvevan.nsfeedback.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.renvevan.nsfeedback.R;
import com.renvevan.nsfeedback.TimeUtils;
import com.renvevan.nsfeedback.data.model.ListError;
import com.renvevan.nsfeedback.data.rest.FeedbackApiClient;
import com.renvevan.nsfeedback.data.rest.RealmDB;
import com.renvevan.nsfeedback.data.rest.exception.FeedbackNetworkUtil;

/**
 * Hosts ChatFeedBackFragment for the thread given in the extras. The fragment sets
 * FEEDBACK_ACTIVITY_RESULT, which is the result when this screen closes.
 */
public class FeedbackActivity extends AppCompatActivity {
    /**
     * Starts at 0, the value of Activity.RESULT_CANCELED, until the fragment changes it.
     */
    public int FEEDBACK_ACTIVITY_RESULT;
    // True on the day the feedback screen was first opened
    public boolean isDateFist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        FeedbackNetworkUtil.init(this);
        RealmDB.init(this);
        // Must be set before any request, because the FeedbackApi calls read this static key.
        FeedbackApiClient.appKey = getString(R.string.app_key_feedback);
        isDateFist = checkDateFist();
        findViewById(R.id.btnBackFeedback).setOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            ListError.Item item = new ListError.Item(
                    intent.getStringExtra("id_feedback"),
                    intent.getStringExtra("information"),
                    intent.getStringExtra("status"),
                    intent.getStringExtra("timecreate"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerFeedback, ChatFeedBackFragment.build(new Gson().toJson(item)))
                    .commit();
        }
    }

    /**
     * substring(0, 10) keeps only the yyyy-MM-dd part. On the first run nothing is stored, so
     * today's date is saved and the result is true. On a later day the saved day differs from
     * today and the result is false.
     */
    private boolean checkDateFist() {
        String today = TimeUtils.getDateNow().substring(0, 10);
        SharedPreferences preferences = getSharedPreferences("feedback", Context.MODE_PRIVATE);
        String dateFirst = preferences.getString("date_first", "");
        if (TextUtils.isEmpty(dateFirst)) {
            dateFirst = today;
            preferences.edit().putString("date_first", dateFirst).apply();
        }
        return dateFirst.equals(today);
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super, because super may finish the activity.
        setResult(FEEDBACK_ACTIVITY_RESULT);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        setResult(FEEDBACK_ACTIVITY_RESULT);
        super.finish();
    }
}
