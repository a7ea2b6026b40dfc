package com.tornetra.animal_elimination.http.bean;

import com.tornetra.animal_elimination.http.header.BaseRequestData;

/**
 * The eCPM of the splash ad shown.
 */
public class UploadEcpmRequest extends BaseRequestData {
    private final double ecpm;

    public UploadEcpmRequest(double ecpm) {
        this.ecpm = ecpm;
    }
}
