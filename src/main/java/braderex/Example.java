package braderex;

import com.google.protobuf.TextFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Example {
    /**
     * args: prefix service key value key value key id... ; each id takes index 5 of the six parameters
     */
    public static void main(String[] args) throws Exception {
        Request request = new Request(args[0]);
        // Takes args[2..7] as the six parameters; args[7] is both the last parameter slot and the
        // first id, since each id is written into index 5 anyway.
        String[] paramsArray = Arrays.copyOfRange(args, 2, 8);
        String[] target = Arrays.copyOfRange(args, 7, args.length);
        List<String> lines = request.RequestService(paramsArray, target, args[0], args[1]);
        ArrayList<TsProto.Datum> series = new ArrayList<>();
        for (String line : lines) {
            System.out.println(line);
            // each first line is a Datum in text format, e.g. "time: 1 value: 2.5"
            series.add(TextFormat.parse(line, TsProto.Datum.class));
        }
        // Row 0 holds the times and row 1 the values, in the order the lines came back.
        double[][] rows = request.parseTimeSeriesList(series);
        System.out.println("times " + Arrays.toString(rows[0]));
        System.out.println("values " + Arrays.toString(rows[1]));
    }
}
