package com.x.s.ig;

/**
 * One download link of the guide config.
 */
public class DownloadLink {
}
