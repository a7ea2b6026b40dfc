/*
 * Checks that a chain of route handlers built with setNext asks each link's canHandle in order,
 * stops at the first link that accepts and returns true, and returns false only after every link
 * has declined.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbstractRouteHandlerTest {

    private final List<String> asked = new ArrayList<>();

    /**
     * Each handler records its type in asked when it is consulted, and accepts any data containing
     * that type.
     */
    private RouteHandler handlerFor(final String type) {
        return new AbstractRouteHandler() {
            @Override
            public boolean canHandle(Context context, String jsonData) {
                asked.add(type);
                return jsonData.contains(type);
            }
        };
    }

    @Test
    public void theFirstLinkThatTakesTheDataEndsTheChain() {
        RouteHandler news = handlerFor("news");
        RouteHandler dialog = handlerFor("generalDialog");
        RouteHandler last = handlerFor("miniprogram");
        news.setNext(dialog);
        dialog.setNext(last);

        // The context is null here because these canHandle versions never read it.
        assertTrue(news.handle(null, "{\"type\":\"generalDialog\"}"));
        assertEquals(List.of("news", "generalDialog"), asked);

        asked.clear();
        assertFalse(news.handle(null, "{\"type\":\"other\"}"));
        assertEquals(List.of("news", "generalDialog", "miniprogram"), asked);
    }
}
