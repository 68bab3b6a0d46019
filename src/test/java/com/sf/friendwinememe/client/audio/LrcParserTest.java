/*
 * Checks LrcParser, which turns LRC text into timed lines. Tags other than the title are dropped
 * (the offset tag does not shift times), a line with several time stamps gives one entry per
 * stamp, lines sort by time with file order kept for ties, and lineAt picks the line playing at a
 * given second.
 */
package com.sf.friendwinememe.client.audio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class LrcParserTest {
    private static List<LrcParser.Line> parse(String lrc) throws IOException {
        // Encoding as UTF-8 lets the Chinese lines test how the parser decodes bytes.
        return LrcParser.parse(new ByteArrayInputStream(lrc.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void parsesTagsTitleAndSortsByTime() throws IOException {
        List<LrcParser.Line> lines = parse("[ar:Someone]\n[offset:+100]\n"
                + "[00:20.50]第二句\n[ti:标题]\n[00:05]first\n[01:02.5][00:10.25]again\n");
        assertEquals(5, lines.size());
        LrcParser.Line title = lines.get(0);
        assertTrue(title.isTitle);
        assertEquals("标题", title.text);
        assertEquals(0f, title.time);
        // [01:02.5] is 62.5 s; the title entry comes first at time 0, so these start at index 1.
        float[] times = {5f, 10.25f, 20.5f, 62.5f};
        String[] texts = {"first", "again", "第二句", "again"};
        for (int i = 0; i < 4; i++) {
            LrcParser.Line l = lines.get(i + 1);
            assertEquals(times[i], l.time, 1e-4f);
            assertEquals(texts[i], l.text);
            assertFalse(l.isTitle);
        }
    }

    @Test
    void equalTimesKeepFileOrder() throws IOException {
        List<LrcParser.Line> lines = parse("[00:01]a\n[00:01]b\n");
        assertEquals("a", lines.get(0).text);
        assertEquals("b", lines.get(1).text);
    }

    @Test
    void lineAtFindsTheLastStartedLine() throws IOException {
        List<LrcParser.Line> lines = parse("[00:02]one\n[00:04]two\n");
        // Before the first stamp, and on an empty list, lineAt gives null.
        assertNull(LrcParser.lineAt(lines, -1f));
        assertNull(LrcParser.lineAt(lines, 1.9f));
        assertEquals("one", LrcParser.lineAt(lines, 2f).text);
        assertEquals("one", LrcParser.lineAt(lines, 3.5f).text);
        assertEquals("two", LrcParser.lineAt(lines, 100f).text);
        assertNull(LrcParser.lineAt(List.of(), 1f));
    }
}
