package com.tornetra.animal_elimination.http.bean;

/**
 * The server's answer: code 200 means accepted, msg says why not, data is the answer itself.
 */
public class HttpResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
