package com.sf.friendwinememe.client.audio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC lyric files: "[mm:ss.xx]text" lines, plus a "[ti:...]" title shown at the start.
 */
public class LrcParser {
    /**
     * Minutes take any number of digits, seconds one or two, and the fraction one to three. For
     * example, "01:02.5" is 62.5 s, and "1:02" is 62 s.
     */
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2})(?:\\.(\\d{1,3}))?");
    /**
     * Other "key:value" tags, such as "ar:" or "offset:", are skipped without ending the tag run.
     * Only an unknown tag turns the rest into text.
     */
    private static final Pattern META = Pattern.compile("[A-Za-z]+:.*");

    public static class Line {
        public final float time;      // start, in seconds from the beginning of the track
        public final String text;
        public final boolean isTitle; // from [ti:...], shown as a title instead of an overlay

        private Line(float time, String text, boolean isTitle) {
            this.time = time;
            this.text = text;
            this.isTitle = isTitle;
        }
    }

    /** Parses a UTF-8 LRC stream into lines sorted by time (equal times keep file order). */
    public static List<Line> parse(InputStream in) throws IOException {
        List<Line> lines = new ArrayList<>();
        BufferedReader reader =
                new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String raw;
        while ((raw = reader.readLine()) != null) {
            // The BOM is removed before the startsWith("[") test; otherwise the first line's tags
            // would be read as text.
            String s = raw.replace("\uFEFF", "").trim();
            List<Float> times = new ArrayList<>();
            // Consume the leading tags; whatever follows the last one is the line's text.
            while (s.startsWith("[")) {
                int end = s.indexOf(']');
                // An unclosed "[" stops tag reading, and the remainder, bracket included, becomes
                // the text.
                if (end < 0) break;
                String tag = s.substring(1, end).trim();
                Matcher m = TIME.matcher(tag);
                if (m.matches()) {
                    // The fraction is read as decimal digits, so ".5" and ".50" are both 0.5 s,
                    // while ".05" is 0.05 s.
                    float frac = m.group(3) == null ? 0f : Float.parseFloat("0." + m.group(3));
                    int whole = Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
                    times.add(whole + frac);
                } else if (tag.regionMatches(true, 0, "ti:", 0, 3)) {
                    // Title lines sit at time 0 and are added as soon as their tag is met.
                    lines.add(new Line(0f, tag.substring(3).trim(), true));
                } else if (!META.matcher(tag).matches()) {
                    break; // not a tag we know: the rest is plain text
                }
                s = s.substring(end + 1);
            }
            String text = s.trim();
            // One line may carry several time tags, and each gets its own Line with the same text.
            // A time tag with nothing after it still yields a Line with empty text. Lines without
            // time tags add nothing.
            for (float t : times) lines.add(new Line(t, text, false));
        }
        // List.sort is stable, so equal times keep their order in the file.
        lines.sort(Comparator.comparingDouble(l -> l.time));
        return lines;
    }

    /** The last line starting at or before sec; null before the first line (and for sec -1). */
    public static Line lineAt(List<Line> lines, float sec) {
        Line current = null;
        for (Line l : lines) {
            // This relies on the list being sorted by time. Among equal times, the last one in
            // file order is returned.
            if (l.time > sec) break;
            current = l;
        }
        return current;
    }
}
