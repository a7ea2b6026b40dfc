// Stand-in for the Cocos2d-x engine's JavaScript bridge (the engine is not in this repository): it
// keeps each script the Java side hands to the game, in order, so that the start can print what the
// game would run.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> EVALUATED = new ArrayList<>();

    public static synchronized int evalString(String script) {
        EVALUATED.add(script);
        return 1;
    }

    /** The scripts handed over so far, and forgets them. */
    public static synchronized List<String> takeEvaluated() {
        List<String> scripts = new ArrayList<>(EVALUATED);
        EVALUATED.clear();
        return scripts;
    }
}
