/*
 * Page of Message objects with a separate total count, both marked @Expose so they survive Gson's
 * exposed-only filter.
 */
package com.talderex.radio.newview.model;

import com.talderex.radio.apimodel.Message;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MessageListEntity {
    @Expose
    public ArrayList<Message> result;
    @Expose
    public int total;
}
