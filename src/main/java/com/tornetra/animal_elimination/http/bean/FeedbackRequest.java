package com.tornetra.animal_elimination.http.bean;

import com.tornetra.animal_elimination.http.header.BaseRequestData;

public class FeedbackRequest extends BaseRequestData {
    private final String content;
    private final String contact;

    public FeedbackRequest(String content, String contact) {
        this.content = content;
        this.contact = contact;
    }
}
