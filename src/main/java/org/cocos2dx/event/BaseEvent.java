package org.cocos2dx.event;

/**
 * An event posted on EventBus: a code and an optional object.
 */
public class BaseEvent {
    private final int what;
    private final Object obj;

    public BaseEvent(int what) {
        this(what, null);
    }

    public BaseEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public int getWhat() {
        return what;
    }

    public Object getObj() {
        return obj;
    }
}
