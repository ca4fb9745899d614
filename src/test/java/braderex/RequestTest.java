/*
 * Checks three parts of Request: building a query URI from key/value pairs, splitting Datum
 * records into time and value rows, and fetching one response per target id. The fetch test runs a
 * local HttpServer whose reply body is the request's query string, then a second line.
 */
package braderex;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import org.junit.Test;

public class RequestTest {
    private final Request request = new Request(null);

    @Test
    public void buildURIJoinsPairs() {
        assertEquals("p/s?a=1&b=2", request.buildURI(new String[]{"a", "1", "b", "2"}, "p/", "s"));
        assertEquals("p/s", request.buildURI(new String[]{}, "p/", "s"));
        // With an odd number of entries, the last key is added with no "=value".
        assertEquals("p/s?a=1&b", request.buildURI(new String[]{"a", "1", "b"}, "p/", "s"));
    }

    @Test
    public void parseTimeSeriesListAlignsRows() {
        ArrayList<TsProto.Datum> series = new ArrayList<>();
        series.add(TsProto.Datum.newBuilder().setTime(1).setValue(1.5).build());
        series.add(TsProto.Datum.newBuilder().setTime(2).setValue(3).build());
        double[][] rows = request.parseTimeSeriesList(series);
        // Row 0 holds times and row 1 holds values, in list order.
        assertArrayEquals(new double[]{1, 2}, rows[0], 0);
        assertArrayEquals(new double[]{1.5, 3}, rows[1], 0);
    }

    @Test
    public void requestServiceFetchesInTargetOrder() throws Exception {
        // answers the query on its first line, and 404 for id=missing
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            byte[] body = (query + "\nsecond\n").getBytes();
            exchange.sendResponseHeaders(query.endsWith("missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String prefix = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            String[] params = {"k", "v", "from", "0", "id", ""};
            List<String> lines = request.RequestService(params, new String[]{"1", "2"}, prefix, "s");
            // Only each response's first line is kept, one per target, in target order.
            assertEquals(List.of("k=v&from=0&id=1", "k=v&from=0&id=2"), lines);
            // The caller's params array is changed in place, so index 5 keeps the last target id.
            assertEquals("2", params[5]);
            // A 404 for any one target makes the whole call throw.
            assertThrows(ExecutionException.class,
                    () -> request.RequestService(params, new String[]{"1", "missing"}, prefix, "s"));
        } finally {
            server.stop(0);
        }
    }
}
