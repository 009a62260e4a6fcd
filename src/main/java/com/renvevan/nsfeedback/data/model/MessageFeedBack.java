/*
 * Models the server's answer to the feedback/messages request, which Retrofit's Gson converter
 * fills by field name. Each Items entry implements the chat library's IMessage and gives its id
 * and content as the message id and text. The setters let the caller build a message locally
 * before it is sent.
 */
package com.renvevan.nsfeedback.data.model;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a feedback thread; index is the index to ask for next.
 */
public class MessageFeedBack {
    /**
     * Starts as an empty list, so a response with no items key leaves it empty rather than null.
     */
    private List<Items> items = new ArrayList<>();
    private int index;

    public List<Items> getItems() {
        return items;
    }

    public int getIndex() {
        return index;
    }

    public static class Items implements IMessage {
        private String id;
        private String content;
        // 1: the user, 0: support
        private int from;
        private int mode;
        private String time;
        /**
         * Filled from the JSON key from_account, so the field name must keep that exact spelling
         * for Gson.
         */
        private FromAccountBean from_account;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getText() {
            return content;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFrom_account(FromAccountBean from_account) {
            this.from_account = from_account;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public static class FromAccountBean {
            private String id;
            private String name;
        }
    }
}
