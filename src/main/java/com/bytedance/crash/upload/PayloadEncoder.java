package com.bytedance.crash.upload;

/**
 * Encodes a payload for the given url and returns the result as a string.
 */

public interface PayloadEncoder {

    /**
     * Receives the target url and the JSON body as bytes.
     */
    String encode(String url, byte[] jsonPayload);

}
