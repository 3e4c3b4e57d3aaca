/*
 * Unpacks the AARs incrementally, runs aapt once over the app and library resources, and turns
 * aapt's text symbols into library R classes. main drives it in order: unpack and patch each new
 * AAR, rebuild target/aar-classes and copy it into target/classes only when the AAR set changed,
 * build and run the aapt command, read aapt-symbols/R.txt into a type-and-name to id map, render
 * every R source into an in-memory map, then sync that map into generated-sources/r. The helpers
 * unzip, copyTree and delete work on whole trees. Relative paths resolve against the working
 * directory, which must be the project root.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin): unpacks the AARs Maven copied to target/aar-files, puts their
 * classes into target/classes, runs Debian's aapt v1 over the app's and the libraries' resources
 * (app R class, resource apk), writes each library's R class from its R.txt with the merged ids, and
 * writes the test_config.properties through which Robolectric finds the resources.
 * Usage: java build/AarPrep.java <target dir> <framework-res.apk>
 */
public class AarPrep {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]), aars = target.resolve("aars"), rDir = target.resolve("generated-sources/r");
        Path tmpR = target.resolve("aapt-r"), symbols = target.resolve("aapt-symbols");
        List<Path> files;
        try (Stream<Path> s = Files.list(target.resolve("aar-files"))) {
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Set<String> names = new HashSet<>();
        // A missing aar-classes forces the class copy even when every AAR is already unpacked.
        boolean changed = !Files.isDirectory(target.resolve("aar-classes"));
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            names.add(name);
            Path dir = aars.resolve(name);
            // The only up-to-date check is that a directory with the file's base name exists, so
            // patchValues runs once per unpack.
            if (Files.isDirectory(dir)) continue;
            changed = true;
            unzip(aar, dir, e -> true);
            patchValues(dir.resolve("res"));
        }
        if (Files.isDirectory(aars)) {
            try (Stream<Path> s = Files.list(aars)) {
                for (Path d : s.collect(Collectors.toList())) {
                    // Unpack directories of AARs no longer in aar-files are removed and mark the
                    // class tree for a rebuild.
                    if (!names.contains(d.getFileName().toString())) { delete(d); changed = true; }
                }
            }
        }
        if (changed) {
            Path classes = target.resolve("aar-classes");
            // aar-classes is rebuilt from scratch so classes of removed AARs leave it; copyTree
            // only adds to and overwrites target/classes.
            delete(classes);
            for (String name : names) {
                Path dir = aars.resolve(name);
                List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.forEach(jars::add); }
                }
                for (Path jar : jars) {
                    // Extracts classes.jar and every file under libs; META-INF is skipped except
                    // services, which ServiceLoader reads, and absent jars are skipped.
                    if (Files.exists(jar)) unzip(jar, classes, e -> !e.startsWith("META-INF/") || e.startsWith("META-INF/services/"));
                }
            }
            copyTree(classes, target.resolve("classes"));
        }

        // -m creates package directories under the -J output, and --output-text-symbols makes aapt
        // write the R.txt read back below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", args[1], "-J", tmpR.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", symbols.toString(),
                "-S", "src/main/res"));
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
        // Library res directories follow the app's in sorted name order, so the command is the
        // same from run to run.
        List<String> names2 = new ArrayList<>(names);
        Collections.sort(names2);
        for (String name : names2) {
            Path res = aars.resolve(name).resolve("res");
            if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        }
        // Emptying aapt-r first means the walk below sees only files aapt wrote in this run.
        delete(tmpR);
        Files.createDirectories(tmpR);
        Files.createDirectories(symbols);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO puts aapt's messages in the build log; a non-zero exit stops the build before
        // generated-sources/r is touched.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> merged = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // Lines split into at most four fields, the last keeping its spaces: 'int[] styleable
            // Foo { 0x7f010000, 0x7f010001 }' gives int[], styleable, Foo and the brace list,
            // keyed as 'styleable Foo'.
            String[] f = line.split(" ", 4);
            merged.put(f[1] + " " + f[2], f[3]);
        }
        // Sorted map of relative path to source text, holding aapt's R.java files and the library
        // R classes: the whole set generated-sources/r should contain.
        Map<String, Files2> out = new TreeMap<>();
        try (Stream<Path> s = Files.walk(tmpR)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                out.put(tmpR.relativize(f).toString(), new Files2(Files.readString(f)));
            }
        }
        // Package, then resource type, then sorted declarations; AARs with the same manifest
        // package share one R class.
        Map<String, TreeMap<String, TreeSet<String>>> libs = new TreeMap<>();
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (String name : names2) {
            Path dir = aars.resolve(name);
            if (!Files.exists(dir.resolve("R.txt")) || !Files.exists(dir.resolve("AndroidManifest.xml"))) continue;
            Matcher m = pkg.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // The first package attribute in the manifest names the R class; a manifest without
            // one yields no class.
            if (!m.find()) continue;
            TreeMap<String, TreeSet<String>> types = libs.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(dir.resolve("R.txt"))) {
                String[] f = line.split(" ", 4);
                if (f.length < 4) continue;
                // The library's R.txt holds ids from its own build; aapt's merged id replaces it,
                // and the library value stays only when aapt has no entry of that type and name.
                // E.g. 'int attr colorAccent 0x7f010000' becomes 'public static final int
                // colorAccent = <merged id>;'.
                String value = merged.getOrDefault(f[1] + " " + f[2], f[3]);
                String decl = f[0].equals("int[]")
                        ? "public static final int[] " + f[2] + " = " + value.replace("{ }", "{}") + ";"
                        : "public static final int " + f[2] + " = " + value + ";";
                // The TreeSet sorts declarations for stable output and drops identical ones from
                // AARs sharing a package.
                types.computeIfAbsent(f[1], k -> new TreeSet<>()).add(decl);
            }
        }
        for (Map.Entry<String, TreeMap<String, TreeSet<String>>> lib : libs.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> type : lib.getValue().entrySet()) {
                sb.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String decl : type.getValue()) sb.append("    ").append(decl).append('\n');
                sb.append("  }\n");
            }
            // The key mirrors aapt's -J layout, the package's dots turned into directories.
            out.put(lib.getKey().replace('.', '/') + "/R.java", new Files2(sb.append("}\n").toString()));
        }
        // Writes only what changed, so the compiler's change check stays quiet.
        Set<String> keep = new HashSet<>();
        for (Map.Entry<String, Files2> e : out.entrySet()) {
            Path f = rDir.resolve(e.getKey());
            keep.add(f.toString());
            if (Files.exists(f) && Files.readString(f).equals(e.getValue().text)) continue;
            Files.createDirectories(f.getParent());
            Files.writeString(f, e.getValue().text);
        }
        // Files under rDir that this run did not produce are deleted; emptied directories are
        // left.
        if (Files.isDirectory(rDir)) {
            try (Stream<Path> s = Files.walk(rDir)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    if (!keep.contains(f.toString())) Files.delete(f);
                }
            }
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The properties hold absolute paths, resolved from the working directory this tool runs
        // in.
        Path root = Paths.get("").toAbsolutePath();
        Files.writeString(config, "android_merged_manifest=" + root.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + root.resolve("src/main/assets") + "\n"
                + "android_resource_apk=" + target.toAbsolutePath().resolve("resources.ap_") + "\n"
                + "android_custom_package=com.dorvolio.king\n");
    }

    /**
     * Wraps one generated file's text in the out map.
     */
    record Files2(String text) {}

    /** aapt v1 takes neither the values form <id name=.../> nor a format on an android: attr in a styleable. */
    static void patchValues(Path res) throws IOException {
        // An AAR without res is left as is.
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files directly in values or a qualified values directory, e.g. values-v21,
            // are considered.
            for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String x = Files.readString(f);
                // <id name="foo"/> becomes <item type="id" name="foo"/>; <attr
                // name="android:textColor" format="color"/> and the form with format first both
                // become <attr name="android:textColor"/>; attrs outside the android namespace
                // keep their format.
                String y = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                // Files the patterns leave unchanged are not rewritten.
                if (!x.equals(y)) Files.writeString(f, y);
            }
        }
    }

    /**
     * Gets the entry name as stored in the zip, with '/' separators.
     */
    interface Filter { boolean take(String entry); }

    static void unzip(Path zip, Path dir, Filter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped; each file's parent directories are created
                // instead.
                if (e.isDirectory() || !filter.take(e.getName())) continue;
                Path f = dir.resolve(e.getName()).normalize();
                Files.createDirectories(f.getParent());
                // Files.copy reads only the current entry from the ZipInputStream;
                // REPLACE_EXISTING lets a later jar overwrite a same-named class.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Mirrors the tree under to; existing files there are overwritten, others left in
                // place.
                Path t = to.resolve(from.relativize(f).toString());
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse lexicographic order puts each child before its parent, so every directory is
            // empty when deleted; a missing path returns early.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
