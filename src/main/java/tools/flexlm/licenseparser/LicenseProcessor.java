/*
 * Reads FlexLM license files: lists the ASSET_INFO values of their FEATURE and INCREMENT entries,
 * and writes a file with those entries reordered by an asset order, telling whether every named
 * (USER_BASED or HOST_BASED) entry then stands before the floating ones.
 *
 * Rules: any line ending in '\' (trailing blanks ignored), a comment too, continues on the next
 * line, so an entry spans several lines. An entry starts with the word FEATURE or INCREMENT and
 * needs at least five fields after it (name, vendor, version, expiry date, count). Values may be
 * quoted with '"' and keep their blanks. A ParseException (offset = line number, from 1) is thrown
 * for an unterminated quote in an entry, an entry with too few fields, or a file that ends in a
 * continued line.
 */
package tools.flexlm.licenseparser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LicenseProcessor {
    private boolean namedBeforeFloating = true;

    /**
     * @return the distinct ASSET_INFO values of the file's entries in file order, in a list the
     *         caller may change
     */
    public static List<String> extractAssets(String path) throws IOException, ParseException {
        Set<String> assets = new LinkedHashSet<>();
        for (Block block : parse(new FileReader(path))) {
            if (block.asset != null) {
                assets.add(block.asset);
            }
        }
        return new ArrayList<>(assets);
    }

    /**
     * Writes the license text from in to out with its entries sorted by the position of their
     * asset in order; the sort is stable and entries whose asset is missing from order, or that
     * have none, go last. Every other line stays where it was: the sorted entries are written
     * into the places the file's entries took, so comments and SERVER/VENDOR lines keep their
     * positions (a comment above an entry does not move with it). Closes in, which the caller
     * opens just for this call, and flushes out.
     */
    public void process(Reader in, Writer out, List<String> order) throws IOException, ParseException {
        List<Block> blocks = parse(in);
        List<Block> entries = new ArrayList<>();
        for (Block block : blocks) {
            if (block.entry) {
                entries.add(block);
            }
        }
        entries.sort(Comparator.comparingInt(block -> {
            int i = block.asset == null ? -1 : order.indexOf(block.asset);
            return i < 0 ? Integer.MAX_VALUE : i;
        }));

        namedBeforeFloating = true;
        boolean floatingSeen = false;
        for (Block entry : entries) {
            if (!entry.named) {
                floatingSeen = true;
            } else if (floatingSeen) {
                namedBeforeFloating = false;
            }
        }

        // Only the file's last line can lack a line end; moved up, it gets the file's first one.
        String eol = !blocks.isEmpty() && blocks.get(0).text.endsWith("\r\n") ? "\r\n" : "\n";
        int next = 0;
        for (int i = 0; i < blocks.size(); i++) {
            String text = blocks.get(i).entry ? entries.get(next++).text : blocks.get(i).text;
            out.write(text);
            if (!text.endsWith("\n") && i < blocks.size() - 1) {
                out.write(eol);
            }
        }
        out.flush();
    }

    /**
     * @return after process, true when no floating entry stands before a named one
     */
    public boolean isNamedBeforeFloating() {
        return namedBeforeFloating;
    }

    /** One logical line: its physical lines as read (line ends included) and what an entry holds. */
    private static class Block {
        String text;
        boolean entry;
        boolean named;
        String asset;
    }

    private static List<Block> parse(Reader reader) throws IOException, ParseException {
        List<Block> blocks = new ArrayList<>();
        try (Reader in = reader) {
            StringBuilder text = new StringBuilder();
            StringBuilder logical = new StringBuilder();
            StringBuilder line = new StringBuilder();
            int lineNo = 0;
            int firstLine = 1;
            int c;
            do {
                c = in.read();
                if (c >= 0) {
                    text.append((char) c);
                    if (c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                }
                if (c < 0 && line.length() == 0) {
                    // Text left over here is a continued line followed by the end of the file.
                    if (text.length() == 0) {
                        break;
                    }
                    throw endsInContinuation(lineNo);
                }
                lineNo++;
                String content = line.toString().replaceAll("\\s+$", "");
                line.setLength(0);
                if (content.endsWith("\\")) {
                    if (c < 0) {
                        throw endsInContinuation(lineNo);
                    }
                    // Joined with a blank, so no field runs across a line break.
                    logical.append(content, 0, content.length() - 1).append(' ');
                    continue;
                }
                logical.append(content);
                blocks.add(block(text.toString(), logical.toString(), firstLine));
                text.setLength(0);
                logical.setLength(0);
                firstLine = lineNo + 1;
            } while (c >= 0);
        }
        return blocks;
    }

    private static ParseException endsInContinuation(int lineNo) {
        return new ParseException("Line " + lineNo + ": the file ends inside a continued line", lineNo);
    }

    private static Block block(String text, String logical, int lineNo) throws ParseException {
        Block block = new Block();
        block.text = text;
        String[] words = logical.trim().split("\\s+", 2);
        block.entry = words[0].equals("FEATURE") || words[0].equals("INCREMENT");
        if (!block.entry) {
            return block;
        }
        List<String> fields = split(logical, lineNo);
        if (fields.size() < 6) {
            throw new ParseException("Line " + lineNo + ": " + words[0]
                + " needs a name, vendor, version, expiry date and count", lineNo);
        }
        for (String field : fields) {
            if (field.equals("USER_BASED") || field.startsWith("USER_BASED=")
                || field.equals("HOST_BASED") || field.startsWith("HOST_BASED=")) {
                block.named = true;
            } else if (field.startsWith("ASSET_INFO=") && block.asset == null) {
                block.asset = field.substring("ASSET_INFO=".length()).replace("\"", "");
            }
        }
        return block;
    }

    /** Splits at blanks outside quotes; the quotes stay in the fields. */
    private static List<String> split(String logical, int lineNo) throws ParseException {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (char ch : logical.toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
            }
            if (!quoted && Character.isWhitespace(ch)) {
                if (field.length() > 0) {
                    fields.add(field.toString());
                    field.setLength(0);
                }
            } else {
                field.append(ch);
            }
        }
        if (quoted) {
            throw new ParseException("Line " + lineNo + ": unterminated quote", lineNo);
        }
        if (field.length() > 0) {
            fields.add(field.toString());
        }
        return fields;
    }
}
