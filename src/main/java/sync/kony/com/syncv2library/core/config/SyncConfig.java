/*
 * Holds the sync server URL, fixed when constructed, for requests made to the sync server.
 */
package sync.kony.com.syncv2library.core.config;

/**
 * Settings from setup: the sync server's URL (setup parameter serverUrl).
 */
public class SyncConfig {

    private final String serverUrl;

    public SyncConfig(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
