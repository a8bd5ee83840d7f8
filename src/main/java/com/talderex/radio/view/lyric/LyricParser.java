package com.talderex.radio.view.lyric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses LRC text ("[mm:ss.xx]words", several time tags per line allowed, "[offset:ms]" honoured,
 * other "[tag:value]" lines skipped) into mList, sorted by time. mList starts with the song's name
 * as a title line that lasts until the first timed line; each line lasts until the next one.
 */
public class LyricParser {

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\]", Pattern.CASE_INSENSITIVE);

    public final List<Sentence> mList = new ArrayList<>();
    private final PlayListItem info;

    public LyricParser(String lyric, PlayListItem info) {
        this.info = info;
        parse(lyric == null ? "" : lyric);
    }

    private void parse(String lyric) {
        long offset = 0;
        Matcher offsetMatcher = OFFSET_TAG.matcher(lyric);
        if (offsetMatcher.find()) {
            offset = Long.parseLong(offsetMatcher.group(1));
        }
        List<Sentence> timed = new ArrayList<>();
        for (String line : lyric.split("\\r?\\n")) {
            Matcher m = TIME_TAG.matcher(line);
            List<Long> times = new ArrayList<>();
            int textStart = 0;
            while (m.find() && m.start() == textStart) {
                long millis = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
                String fraction = m.group(3);
                if (fraction != null) {
                    millis += Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                }
                times.add(Math.max(0, millis - offset));
                textStart = m.end();
            }
            String content = line.substring(textStart).trim();
            for (long time : times) {
                timed.add(new Sentence(content, time));
            }
        }
        Collections.sort(timed, (a, b) -> Long.compare(a.fromTime, b.fromTime));

        Sentence title = new Sentence(info == null || info.getName() == null ? "" : info.getName(), 0);
        mList.add(title);
        mList.addAll(timed);
    }

    /**
     * The index in mList of the line sung at this time: the last line starting at or before it, -1
     * when there are no lines.
     */
    public int getNowSentenceIndex(long millis) {
        int index = -1;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).fromTime <= millis) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    public static class Sentence {
        private final String content;
        private final long fromTime;

        Sentence(String content, long fromTime) {
            this.content = content;
            this.fromTime = fromTime;
        }

        public String getContent() {
            return content;
        }
    }
}
