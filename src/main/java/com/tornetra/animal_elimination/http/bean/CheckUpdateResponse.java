package com.tornetra.animal_elimination.http.bean;

/**
 * Whether a newer version of the app is offered, and what the update dialog shows and downloads.
 */
public class CheckUpdateResponse {
    private boolean updateFlag;
    private Config config;

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private String versionName;
        private String content;
        private String downloadUrl;

        public String getVersionName() {
            return versionName;
        }

        public String getContent() {
            return content;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
