/*
 * Builds a fixed chain of twenty route handlers once, at class load, and lets callers push a route
 * string through it. tryHandle hands the string to the first link, and each link either handles it
 * or forwards it. The order of the link calls therefore decides which handler wins when several
 * could accept the same route.
 */
package unnamed;

import android.content.Context;

class RouteChain {

    private static AbstractRouteHandler chainHead;

    static {
        chainHead = new FirstRouteHandler();
        AbstractRouteHandler lastHandler = chainHead;
        lastHandler = link(lastHandler, new SecondRouteHandler());
        lastHandler = link(lastHandler, new ThirdRouteHandler());
        lastHandler = link(lastHandler, new FourthRouteHandler());
        lastHandler = link(lastHandler, new FifthRouteHandler());
        lastHandler = link(lastHandler, new SixthRouteHandler());
        lastHandler = link(lastHandler, new SeventhRouteHandler());
        lastHandler = link(lastHandler, new EighthRouteHandler());
        lastHandler = link(lastHandler, new NinthRouteHandler());
        lastHandler = link(lastHandler, new TenthRouteHandler());
        lastHandler = link(lastHandler, new EleventhRouteHandler());
        lastHandler = link(lastHandler, new TwelfthRouteHandler());
        lastHandler = link(lastHandler, new ThirteenthRouteHandler());
        lastHandler = link(lastHandler, new FourteenthRouteHandler());
        lastHandler = link(lastHandler, new FifteenthRouteHandler());
        lastHandler = link(lastHandler, new SixteenthRouteHandler());
        lastHandler = link(lastHandler, new SeventeenthRouteHandler());
        lastHandler = link(lastHandler, new EighteenthRouteHandler());
        lastHandler = link(lastHandler, new NineteenthRouteHandler());
        // Only setNext is needed for the last handler, since nothing is appended after it.
        lastHandler.setNext(new TwentiethRouteHandler());
    }

    /** 将 next 接到 last 之后，并返回 next 以便继续串联 */
    private static AbstractRouteHandler link(AbstractRouteHandler last, AbstractRouteHandler next) {
        last.setNext(next);
        return next;
    }

    /**
     * Returns true as soon as any handler in the chain accepts the route.
     */
    public static boolean tryHandle(Context context, String route) {
        return chainHead.handle(context, route);
    }
}
