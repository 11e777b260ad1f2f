/*
 * Maps the notifications answer: Gson fills Data with a list of Notification entries, each a
 * title, a body and a creation date. Data stays null when the answer has no Data key.
 */
package com.torremex.www.gw.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The customer's notifications. */
public class NotificationsItems extends BaseResponse {

    @SerializedName("Data")
    private ArrayList<Notification> data;

    public ArrayList<Notification> getData() {
        return data;
    }

    public static class Notification {
        @SerializedName("Title")
        private String title;
        @SerializedName("Body")
        private String body;
        /**
         * Kept as the string the server sends; nothing here parses it into a date.
         */
        @SerializedName("CreationDate")
        private String creationDate;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getCreationDate() {
            return creationDate;
        }
    }
}
