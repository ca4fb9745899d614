package braderex;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Request implements Callable<InputStream> {
    private String url;

    /**
     * stores the url that is fetched when the request is called
     */
    public Request(String url) {
        this.url = url;
    }

    public String buildURI(String[] paramsArray, String prefix, String service) {
        String uri = prefix + service + "?";
        int i = 0;
        for (String param : paramsArray) {
            // Entries alternate key then value: {"a","1","b","2"} builds "a=1&b=2&" before the
            // last character is cut.
            if (i == 0) {
                uri += param + "=";
                i++;
            } else {
                uri += param + "&";
                i = 0;
            }
        }
        // With an empty array only "?" is dropped; with an odd count the trailing "=" is dropped
        // instead.
        uri = uri.substring(0, uri.length() - 1); // drops the trailing separator
        return uri;
    }

    public double[][] parseTimeSeriesList(ArrayList<TsProto.Datum> target) {
        double[] values = target.stream().mapToDouble(TsProto.Datum::getValue).toArray();
        double[] time = target.stream().mapToDouble(TsProto.Datum::getTime).toArray();

        // Row 0 holds the times and row 1 the values, index-aligned with target.
        return (new double[][]{time, values});
    }

    /**
     * submits all requests at the same time and returns the first line of each response
     */
    public List<String> RequestService(String[] paramsArray, String[] target, String prefix, String service) throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        List<Future> futures = new ArrayList<>();
        for (String id : target) {
            // Each target id overwrites index 5 of the caller's array, so paramsArray must hold at
            // least six entries, and it keeps the last id after the call.
            paramsArray[5] = id;
            String uri = buildURI(paramsArray, prefix, service);
            Future<InputStream> future = pool.submit(new Request(uri));
            futures.add(future);
        }
        List<String> stream = new ArrayList<>();
        try {
            for (Future<InputStream> future : futures) {
                // get() blocks in submission order, so the results line up with target; a failed fetch
                // rethrows as ExecutionException.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(future.get()))) {
                    stream.add(br.readLine());
                }
            }
        } finally {
            pool.shutdown();
            // closes the responses left unread when a fetch failed
            for (Future<InputStream> future : futures) {
                try {
                    future.get().close();
                } catch (Exception e) {
                    // that failure already reaches the caller
                }
            }
        }
        return stream;
    }

    @Override
    public InputStream call() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        return (connection.getInputStream());
    }
}
