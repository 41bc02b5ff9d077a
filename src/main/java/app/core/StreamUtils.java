package app.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading text streams.
 */
public class StreamUtils {
    /** The stream's non-empty lines, trimmed; a null stream gives none. The stream is closed. */
    public static List<String> readLines(InputStream in) {
        List<String> lines = new ArrayList<>();
        if (in == null) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // What was read so far is kept.
        }
        return lines;
    }
}
