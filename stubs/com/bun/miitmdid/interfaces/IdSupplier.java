// Stand-in for the MSA OAID SDK (not served): what it hands to the listener.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
