package gameserver;

import org.junit.rules.ExternalResource;

/**
 * Runs the game server's stand-in on a free port for one test, with the app pointed at it.
 */
public class GameServerRule extends ExternalResource {
    private final int newestVersionCode;
    private GameServer server;

    public GameServerRule(int newestVersionCode) {
        this.newestVersionCode = newestVersionCode;
    }

    @Override
    protected void before() throws Exception {
        server = new GameServer(0, newestVersionCode).start();
        System.setProperty("api.url", server.getUrl());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("api.url");
    }

    public GameServer get() {
        return server;
    }
}
