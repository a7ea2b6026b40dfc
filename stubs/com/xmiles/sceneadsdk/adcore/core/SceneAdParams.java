// Stand-in for the xmiles ad SDK (not served): its start-up parameters, built through the builder
// methods the app calls, under the SDK's own obfuscated names. Only what the stand-in uses is kept.
package com.xmiles.sceneadsdk.adcore.core;

public class SceneAdParams {
    private final boolean test;
    private final String prdid;
    private final int_ requestHeader;

    private SceneAdParams(Builder builder) {
        test = builder.test;
        prdid = builder.prdid;
        requestHeader = builder.requestHeader;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isTest() {
        return test;
    }

    public String getPrdid() {
        return prdid;
    }

    public int_ getRequestHeader() {
        return requestHeader;
    }

    public static class Builder {
        private boolean test;
        private String prdid;
        private int_ requestHeader;

        /** Test server or not. */
        public Builder do__16(boolean test) {
            this.test = test;
            return this;
        }

        /** The product id. */
        public Builder this__2(String prdid) {
            this.prdid = prdid;
            return this;
        }

        /** The request header provider. */
        public Builder do__10(int_ requestHeader) {
            this.requestHeader = requestHeader;
            return this;
        }

        // Platform ids, keys, names and switches the stand-in has no use for.
        public Builder do__4(int value) { return this; }
        public Builder break__2(String value) { return this; }
        public Builder for__5(String value) { return this; }
        public Builder if__5(String value) { return this; }
        public Builder int__5(String value) { return this; }
        public Builder return__2(String value) { return this; }
        public Builder private__2(String value) { return this; }
        public Builder c(String value) { return this; }
        public Builder void__2(String value) { return this; }
        public Builder const__2(String value) { return this; }
        public Builder if__3(int value) { return this; }
        public Builder class__2(String value) { return this; }
        public Builder do__7(Object callback) { return this; }
        public Builder final__2(String value) { return this; }
        public Builder throw__2(String value) { return this; }
        public Builder byte__4(boolean value) { return this; }
        public Builder char__3(boolean value) { return this; }
        public Builder new__5(boolean value) { return this; }
        public Builder if__4(Class<?> value) { return this; }
        public Builder for__4(Class<?> value) { return this; }
        public Builder do__13(Class<?> value) { return this; }

        public SceneAdParams do__17() {
            return new SceneAdParams(this);
        }
    }
}
