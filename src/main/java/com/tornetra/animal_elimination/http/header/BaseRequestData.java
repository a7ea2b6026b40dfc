package com.tornetra.animal_elimination.http.header;

import com.tornetra.animal_elimination.AppContext;

/**
 * A request body: it carries the request header AppContext builds, as "phead".
 */
public class BaseRequestData {
    private final RequestHeader phead = AppContext.Companion.getRequestHeader();
}
