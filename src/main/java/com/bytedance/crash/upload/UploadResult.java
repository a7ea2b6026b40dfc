/*
 * Outcome of an upload: a code, plus an optional message or JSON body depending on the
 * constructor. isSuccess treats only code 0 as success, so a code such as 1 counts as failure.
 */
package com.bytedance.crash.upload;

import org.json.JSONObject;

public class UploadResult {

    private final int code;
    private String message;
    private JSONObject json;

    public UploadResult(int code) {
        this.code = code;
    }

    public UploadResult(int code, Throwable e) {
        this.code = code;
        if (e != null) {
            this.message = e.getMessage();
        }
    }

    public UploadResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public UploadResult(int code, JSONObject json) {
        this.code = code;
        this.json = json;
    }

    public boolean isSuccess() {
        return this.code == 0;
    }


}
