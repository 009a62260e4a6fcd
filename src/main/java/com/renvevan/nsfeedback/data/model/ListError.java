/*
 * Holds the summary record of one feedback thread: its id, information, status and creation time,
 * all as strings. FeedbackActivity builds an Item from its intent extras and serialises it with
 * Gson for the chat fragment. fromJson turns that JSON back into an Item and returns null for null
 * input.
 */
package com.renvevan.nsfeedback.data.model;

import com.google.gson.Gson;

public class ListError {

    public static class Item {
        private String id;
        private String information;
        private String status;
        private String timecreate;

        public Item() {
        }

        public Item(String id, String information, String status, String timecreate) {
            this.id = id;
            this.information = information;
            this.status = status;
            this.timecreate = timecreate;
        }

        /**
         * Gson fills the private fields by name, so the JSON keys must match the field names
         * exactly.
         */
        public static Item fromJson(String json) {
            if (json == null) return null;
            return new Gson().fromJson(json, Item.class);
        }

        public String getId() {
            return id;
        }

        public String getInformation() {
            return information;
        }

        public String getStatus() {
            return status;
        }

        public String getTimecreate() {
            return timecreate;
        }
    }
}
