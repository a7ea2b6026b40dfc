/*
 * Implements one link of a chain of responsibility. Each link either consumes the route data or
 * passes it on to the link set through setNext.
 */
package unnamed;

import android.content.Context;

public abstract class AbstractRouteHandler implements RouteHandler {
    protected RouteHandler next;

    @Override
    public boolean handle(Context context, String jsonData) {
        // The walk stops at the first link whose canHandle returns true. If no link accepts, the
        // tail's null next makes handle return false.
        if (canHandle(context, jsonData)) {
            return true;
        } else if (next != null) {
            return next.handle(context, jsonData);
        } else {
            return false;
        }
    }

    @Override
    public void setNext(RouteHandler next) {
        this.next = next;
    }

    @Override
    public RouteHandler getNext() {
        return next;
    }


    public abstract boolean canHandle(Context context, String jsonData);
}
