/*
 * Prepares Android resources for a Maven build without the Android Gradle plugin by driving the
 * aapt2 command line. main runs the steps in a fixed order. Each AAR is unpacked by unpack, which
 * filters its resource folders and passes its res tree to rewriteValues. The library res trees and
 * the app's res are compiled to zips, and one link call merges them into resources.ap_ and R.txt.
 * writeLibraryRs then rebuilds each library's R class from that R.txt, and any aapt2 failure stops
 * the build through run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin) before javac, in place of the Android Gradle plugin:
 * 1. unpacks every AAR of target/aars: classes.jar and libs/*.jar into target/aar-classes, res/
 *    into target/aar-res/NAME with the three rewrites that Debian's aapt2 2.19 and API 29's
 *    framework-res need (material's macros expanded, -vNN folders above 29 dropped, core's
 *    android:lStar attr dropped);
 * 2. compiles each library's res and src/main/res with aapt2 and links them with the manifest and
 *    src/main/assets into target/resources.ap_, writing the app's R.java;
 * 3. writes each library's R.java from its own R.txt with the ids of the final table;
 * 4. writes Robolectric's com/android/tools/test_config.properties.
 * Arguments: project dir, target dir, framework-res.apk.
 */
public class AndroidResources {
    static Path project, target;
    /**
     * Path of the framework-res.apk given to aapt2 link with -I, so references to android:
     * resources resolve against that platform table.
     */
    static String frameworkRes;

    public static void main(String[] args) throws Exception {
        project = Paths.get(args[0]);
        target = Paths.get(args[1]);
        frameworkRes = args[2];
        Path aars = target.resolve("aars");
        Path classes = target.resolve("aar-classes");
        Path libRes = target.resolve("aar-res");
        Path compiled = target.resolve("aapt2");
        Path stamp = target.resolve("aar-classes.done");
        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorted so unpacking, compiling and linking visit AARs in the same name order on
            // every build; that order decides which class file wins when two AARs hold the same
            // class, and which library becomes the link's base input.
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(compiled);
        // Libraries: unpacked and compiled once; a new AAR set (stamp older than the folder) redoes it.
        if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aars)) < 0) {
            // A folder's modification time moves when entries in it are added, removed or renamed,
            // which is what makes the stamp look older after the AAR set changes.
            for (Path aar : aarFiles) {
                unpack(aar, classes, libRes.resolve(name(aar)));
            }
            for (Path aar : aarFiles) {
                Path res = libRes.resolve(name(aar)).resolve("res");
                if (Files.isDirectory(res)) {
                    run("aapt2", "compile", "--dir", res.toString(), "-o", compiled.resolve(name(aar) + ".zip").toString());
                }
            }
            // Written last, so if run throws during the library step the stamp stays stale and the
            // next build repeats the whole step.
            Files.writeString(stamp, "");
        }
        Path appZip = compiled.resolve("app.zip");
        // The app's resources are compiled on every build; deleting the old zip first means a
        // removed src/main/res folder leaves nothing stale to link.
        Files.deleteIfExists(appZip);
        Path appRes = project.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            run("aapt2", "compile", "--dir", appRes.toString(), "-o", appZip.toString());
        }
        Path gen = target.resolve("generated-sources/r");
        // Cleared so R classes of libraries that are no longer present do not stay among the
        // generated sources.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path rTxt = target.resolve("R.txt");
        Path apk = target.resolve("resources.ap_");
        // --output-text-symbols writes the final ids that writeLibraryRs reads; --auto-add-overlay
        // lets the -R overlays add resources the base input lacks, not only override existing
        // ones.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", apk.toString(), "-I", frameworkRes,
                "--manifest", project.resolve("src/main/AndroidManifest.xml").toString(), "--auto-add-overlay",
                "--java", gen.toString(), "--output-text-symbols", rTxt.toString()));
        if (Files.isDirectory(project.resolve("src/main/assets"))) {
            link.add("-A");
            link.add(project.resolve("src/main/assets").toString());
        }
        // aapt2 link takes the first library zip as a plain input and every later one as a -R
        // overlay, and later overlays override earlier ones; with a.aar and b.aar, b's value wins
        // where both define a resource.
        boolean first = true;
        for (Path aar : aarFiles) {
            Path zip = compiled.resolve(name(aar) + ".zip");
            if (!Files.exists(zip)) continue;
            if (!first) link.add("-R");
            link.add(zip.toString());
            first = false;
        }
        // Added last so the app's own resources override any library resource with the same type
        // and name.
        if (Files.exists(appZip)) {
            link.add("-R");
            link.add(appZip.toString());
        }
        run(link.toArray(new String[0]));
        // Must follow the link, because it reads the R.txt the link has just written.
        writeLibraryRs(aarFiles, libRes, rTxt, gen);
        // Placed under test-classes so the file is on the test classpath; it points Robolectric at
        // the manifest, the linked resource table and the app package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.selroren.raksaclaim2\n");
    }

    /**
     * Only called with paths that passed the .aar filter, so dropping the last four characters
     * turns lib.aar into lib.
     */
    static String name(Path aar) {
        String n = aar.getFileName().toString();
        return n.substring(0, n.length() - 4);
    }

    /**
     * Matches a resource folder whose qualifiers end in an API level: values-v31 gives 31, while
     * values and drawable-night do not match.
     */
    static final Pattern HIGH_API = Pattern.compile(".*-v(\\d+)$");

    static void unpack(Path aar, Path classes, Path out) throws IOException {
        // The library's own folder is emptied first so files dropped from a newer AAR do not
        // linger; the shared classes folder is never cleared, only overwritten.
        deleteTree(out);
        Files.createDirectories(out);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Nested jars are read through a ZipInputStream over the entry; each copy stops at
                // the end of the current inner entry, so every class lands in its own file and
                // other jar content is skipped.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                            if (c.isDirectory() || !c.getName().endsWith(".class")) continue;
                            Path dest = classes.resolve(c.getName());
                            Files.createDirectories(dest.getParent());
                            Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (n.startsWith("res/")) {
                    String folder = n.split("/")[1];
                    Matcher m = HIGH_API.matcher(folder);
                    // Folders above API 29 are left out entirely: values-v31 is skipped, while
                    // values-v21 and values are copied.
                    if (m.matches() && Integer.parseInt(m.group(1)) > 29) continue;
                    Path dest = out.resolve(n);
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out.resolve(n), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        rewriteValues(out.resolve("res"));
    }

    /**
     * Captures a macro's name and its plain-text body; a body that contains a tag does not match,
     * and trailing whitespace is consumed so no blank line remains where the definition was.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");

    /** Expands material's macros and drops core's android:lStar attr, which API 29 lacks. */
    static void rewriteValues(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        // Filled in a first pass over every file because a macro can be defined in one values file
        // and used in another; it holds only this library's macros, since rewriteValues runs once
        // per AAR.
        Map<String, String> macros = new HashMap<>();
        for (Path p : xmls) {
            Matcher m = MACRO.matcher(Files.readString(p));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path p : xmls) {
            String text = Files.readString(p);
            // Definitions are stripped from every file; only the self-closing form of the lStar
            // attr matches.
            String out = MACRO.matcher(text).replaceAll("").replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
            if (!macros.isEmpty()) {
                // Each @macro/name is replaced by the trimmed body, so a macro m_color with body
                // ?attr/colorPrimary turns @macro/m_color into ?attr/colorPrimary; unknown names
                // stay as written, and quoteReplacement keeps a $ or backslash in the body
                // literal.
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(out);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                out = sb.toString();
            }
            // Unchanged files are not rewritten, which leaves their timestamps alone.
            if (!out.equals(text)) Files.writeString(p, out);
        }
    }

    /** Writes each library's R class: its own symbols with the final table's values. */
    static void writeLibraryRs(List<Path> aarFiles, Path libRes, Path rTxt, Path gen) throws IOException {
        // Keys are "type name" and values are "javaType|value" from the final table: the line int
        // string app_name 0x7f0e001b gives key string app_name and value int|0x7f0e001b; a
        // styleable array keeps its whole brace list as the value.
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], f[0] + "|" + f[3]);
        }
        // Package to resource type to symbol to javaType|value; TreeMaps make R.java sorted and
        // repeatable, and two AARs with the same package share one R in which duplicate symbols
        // collapse into a single entry.
        Map<String, TreeMap<String, TreeMap<String, String>>> byPackage = new TreeMap<>();
        for (Path aar : aarFiles) {
            Path dir = libRes.resolve(name(aar));
            Path txt = dir.resolve("R.txt");
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(txt) || !Files.exists(manifest)) continue;
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            // Skipped when no package attribute is found, or when the package is the app's own,
            // whose R class the link already wrote into gen.
            if (!pm.find() || pm.group(1).equals("com.selroren.raksaclaim2")) continue;
            TreeMap<String, TreeMap<String, String>> types = byPackage.computeIfAbsent(pm.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(txt)) {
                String[] f = line.split(" ", 4);
                if (f.length < 3) continue;
                String v = values.get(f[1] + " " + f[2]);
                if (v == null && f[1].equals("styleable") && f[2].contains("_android_")) {
                    // An android: attr dropped for API 29 (core's lStar) points at the app attr of the same name.
                    v = values.get(f[1] + " " + f[2].replace("_android_", "_"));
                }
                // Only the type and name come from the library; a symbol missing from the final
                // table is left out rather than given the library's own value.
                if (v == null) continue;
                String[] tv = v.split("\\|", 2);
                types.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], tv[0] + "|" + tv[1]);
            }
        }
        for (Map.Entry<String, TreeMap<String, TreeMap<String, String>>> pkg : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeMap<String, String>> type : pkg.getValue().entrySet()) {
                sb.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (Map.Entry<String, String> sym : type.getValue().entrySet()) {
                    String[] tv = sym.getValue().split("\\|", 2);
                    // Array lines keep int[], and every other line, including styleable indexes,
                    // becomes int.
                    String javaType = tv[0].equals("int[]") ? "int[]" : "int";
                    sb.append("    public static ").append(javaType).append(' ').append(sym.getKey()).append(" = ")
                            .append(tv[1]).append(";\n");
                }
                sb.append("  }\n");
            }
            sb.append("}\n");
            // The path follows the package: package a.b.c writes gen/a/b/c/R.java.
            Path file = gen.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString());
        }
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        // inheritIO sends aapt2's output to the Maven log; any non-zero exit throws, which stops
        // main and fails the build step.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", cmd));
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts each child before its parent, so every directory is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
