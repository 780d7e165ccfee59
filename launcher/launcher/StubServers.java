/*
 * Starts and stops the stub servers of stubs/server (news API and SPNS) on the ports that the
 * app's settings name, for the start command and the tests.
 */
package launcher;

import java.io.File;

import server.NewsApiServer;
import server.SpnsServer;

public class StubServers {

    public final NewsApiServer news;
    public final SpnsServer spns;

    public StubServers() throws Exception {
        news = new NewsApiServer(NewsApiServer.DEFAULT_PORT, new File("stubs/server/news.json"));
        spns = new SpnsServer(SpnsServer.DEFAULT_PORT, new File("src/main/assets/spns.properties"));
        news.start();
        spns.start();
    }

    public void stop() {
        news.stop();
        spns.stop();
    }
}
