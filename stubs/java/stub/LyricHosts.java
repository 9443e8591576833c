package stub;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.Map;

/** The lyric hosts of the stub server (see StubServer): answered from the same catalogue. */
final class LyricHosts {
    private LyricHosts() {}

    /** Answers a request for one of the lyric hosts; false when the host is not one of them. */
    static boolean handle(StubServer stub, HttpExchange ex, String host, String path, Map<String, String> q)
            throws IOException {
        return false;
    }
}
