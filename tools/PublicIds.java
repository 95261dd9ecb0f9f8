/*
 * Writes a public.xml that gives each resource found under the res folder the numeric id that
 * R.java already assigns it. R.java is read first into a map from type/name to id. Then every
 * resource folder is walked to collect defined resources and every @+id/ name. Finally an id item
 * and public entries are written for the names R.java knows.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Build step run before aapt: gives the resources written under src/main/res the ids that the
 * committed R.java holds, by writing target/generated-res/values/public.xml.
 * Usage: java tools/PublicIds.java R.java resDir outFile
 */
public class PublicIds {
    public static void main(String[] args) throws IOException {
        Map<String, String> ids = new HashMap<>();
        String type = null;
        // The type comes from the nearest class line above, so a line like int bg = 2131034112;
        // under class drawable is stored as drawable/bg; only decimal values match.
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            Matcher c = Pattern.compile("class (\\w+)").matcher(line);
            Matcher f = Pattern.compile("int (\\w+) = (\\d+);").matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find()) ids.put(type + "/" + f.group(1), f.group(2));
        }
        // TreeSets keep the names sorted, so the same inputs always write the same lines in the
        // same order.
        Set<String> defined = new TreeSet<>(), newIds = new TreeSet<>();
        // string-array and integer-array precede string and integer because \b also matches at the
        // hyphen, so a shorter name listed first would claim those tags.
        Pattern valueTag = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|attr|integer|bool|array|plurals|fraction|item)\\b([^>]*)>");
        Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(Paths.get(args[1]))) {
            for (Path dir : dirs) {
                // Qualifiers after the first hyphen are dropped: values-zh counts as values and
                // drawable-hdpi as drawable.
                String kind = dir.getFileName().toString().split("-")[0];
                try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
                    for (Path file : files) {
                        String name = file.getFileName().toString();
                        String text = name.endsWith(".xml") ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
                        if (kind.equals("values")) {
                            Matcher m = valueTag.matcher(text);
                            while (m.find()) {
                                Matcher n = Pattern.compile("name=\"([^\"]+)\"").matcher(m.group(2));
                                Matcher t = Pattern.compile("type=\"(\\w+)\"").matcher(m.group(2));
                                String tag = m.group(1).endsWith("array") ? "array" : m.group(1);
                                // An item counts only with a type attribute, which becomes its
                                // type; all kinds of array share the type array, and names holding
                                // a colon are skipped.
                                if (tag.equals("item")) tag = t.find() ? t.group(1) : null;
                                if (tag != null && n.find() && !n.group(1).contains(":")) defined.add(tag + "/" + n.group(1));
                            }
                        } else {
                            // The extension, with a .9 before it, is stripped: bg.9.png gives
                            // drawable/bg.
                            defined.add(kind + "/" + name.replaceAll("(\\.9)?\\.\\w+$", ""));
                        }
                        Matcher p = plusId.matcher(text);
                        while (p.find()) newIds.add(p.group(1));
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : newIds) {
            // An @+id name that R.java knows and no values file declares gets an item here, and
            // adding it to defined lets the loop below give it a public entry too.
            if (ids.containsKey("id/" + id) && !defined.contains("id/" + id)) {
                out.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
                defined.add("id/" + id);
            }
        }
        for (String res : defined) {
            // R.java holds dots in names as underscores, so a style Theme.App is looked up as
            // style/Theme_App while the entry keeps the dotted name.
            String key = res.replace('.', '_');
            if (ids.containsKey(key)) {
                String[] parts = res.split("/", 2);
                // The decimal id is written as hex: 2131034112 becomes 0x7f050000.
                out.append("  <public type=\"").append(parts[0]).append("\" name=\"").append(parts[1])
                        .append("\" id=\"0x").append(Integer.toHexString(Integer.parseInt(ids.get(key)))).append("\"/>\n");
            }
        }
        Path target = Paths.get(args[2]);
        // The output's parent folders are created when absent, so the write does not fail there.
        Files.createDirectories(target.getParent());
        Files.write(target, out.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
    }
}
