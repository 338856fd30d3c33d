// Build step run by pom.xml (exec-maven-plugin, phase generate-sources), what an Android build
// would do for a plain Maven one: jetifies the support-library AARs to androidx, puts each AAR's
// classes on the class paths (target/classes, test-only ones in target/test-classes), and runs
// Debian's aapt over the app's and the libraries' res/ to make every R class and resources.ap_.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PrepareAndroid {
    /**
     * Passed to aapt as -I, so the app and library resources can link against the platform's own
     * resources.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * An AAR whose manifest declares this package is left out of --extra-packages.
     */
    static final String APP_PACKAGE = "com.selrolio.pannelloorariotreni";
    /**
     * Always the first extra package, ahead of every library package.
     */
    static final String SECOND_PACKAGE = "com.selrolio.pannelloorariotreninew";

    public static void main(String[] args) throws Exception {
        // args[0] is the project base and args[1] the target directory; fewer than two arguments
        // makes these lines throw.
        Path target = Path.of(args[1]);
        Path base = Path.of(args[0]);
        Path jetified = target.resolve("aars-jetified");
        Path stamp = target.resolve("aars.stamp");
        Set<String> packages = new LinkedHashSet<>();
        List<Path> resDirs = new ArrayList<>();
        // True when the stamp is missing or older than pom.xml; only then are AARs jetified and
        // their jars and res/ extracted again, otherwise earlier output under target is reused.
        boolean fresh = !Files.exists(stamp)
                || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(base.resolve("pom.xml"))) < 0;
        if (fresh) {
            jetify(target.resolve("aars-support"), jetified);
        }
        // Directories go in this order and the AARs in each are sorted by name, so a class file
        // written twice keeps the copy from the later AAR.
        for (Path dir : List.of(target.resolve("aars"), jetified, target.resolve("aars-test"))) {
            if (!Files.isDirectory(dir)) continue;
            Path classes = target.resolve(dir.endsWith("aars-test") ? "test-classes" : "classes");
            for (Path aar : list(dir, ".aar")) {
                Path res = target.resolve("aar-res").resolve(aar.getFileName().toString().replace(".aar", ""));
                String pkg = unpack(aar, classes, res, fresh);
                // Test AAR packages are collected too; the LinkedHashSet keeps first-seen order
                // and drops repeats.
                if (pkg != null && !pkg.equals(APP_PACKAGE)) packages.add(pkg);
                // The res directory exists only if some fresh run extracted res/ entries for this
                // AAR; test AARs never contribute resources.
                if (Files.isDirectory(res) && !dir.endsWith("aars-test")) resDirs.add(res);
            }
        }
        // Written only after every AAR was unpacked, so a run that throws earlier leaves the next
        // run fresh.
        if (fresh) Files.writeString(stamp, "");
        aapt(base, target, resDirs, packages);
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().toList();
        }
    }

    static void jetify(Path in, Path out) throws Exception {
        // Without an aars-support directory nothing is jetified and the loop in main skips the
        // missing output directory.
        if (!Files.isDirectory(in)) return;
        Files.createDirectories(out);
        Set<FileMapping> mappings = new HashSet<>();
        for (Path aar : list(in, ".aar")) {
            mappings.add(new FileMapping(aar.toFile(), out.resolve(aar.getFileName()).toFile()));
        }
        Processor p = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        // Each input AAR is rewritten into out under its own file name.
        p.transform2(mappings, true, false);
    }

    /** Unzips the AAR's jars into classes and its res/ into res; returns its manifest package. */
    static String unpack(Path aar, Path classes, Path res, boolean fresh) throws IOException {
        String pkg = null;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // The manifest is read even when not fresh, so the package list is complete on
                // every run; with no package attribute pkg stays null and main ignores it.
                if (name.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (!fresh) {
                    continue;
                } else if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unzipJar(zip, classes);
                } else if (name.startsWith("res/")) {
                    // substring(4) drops the "res/" prefix, so "res/values/values.xml" lands at
                    // res/values/values.xml under the AAR's own folder.
                    Path out = res.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.readAllBytes();
                    // Only XML is rewritten; images and other binaries are copied byte for byte.
                    if (name.endsWith(".xml")) data = fixForAapt(name, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Files.write(out, data);
                }
            }
        }
        return pkg;
    }

    static void unzipJar(InputStream in, Path classes) throws IOException {
        // The inner stream reads the outer entry's bytes as a jar; the wrapper keeps any close of
        // it from closing the AAR stream the caller is still iterating.
        ZipInputStream jar = new ZipInputStream(new NonClosing(in));
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory()) continue;
            // Each entry name maps under classes, so "a/b/C.class" becomes classes/a/b/C.class,
            // overwriting an existing file.
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.write(out, jar.readAllBytes());
        }
    }

    /** aapt v1 refuses some forms that newer library resources use; these are rewritten. */
    static String fixForAapt(String name, String xml) {
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        if (name.startsWith("res/values")) {
            // The lazy match takes each declare-styleable block on its own, so text between blocks
            // is left untouched.
            Matcher m = Pattern.compile("<declare-styleable[\\s\\S]*?</declare-styleable>").matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                // An attr naming an android: attribute is cut to a bare reference, dropping its
                // format and any enum or flag children, e.g. <attr name="android:orientation"
                // format="enum">…</attr> becomes <attr name="android:orientation"/>.
                String block = m.group().replaceAll("<attr\\s[^>]*?name=\"(android:[^\"]+)\"[^>]*?(/>|>[\\s\\S]*?</attr>)", "<attr name=\"$1\"/>");
                // quoteReplacement stops a $ or backslash in the block being read as a group
                // reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(block));
            }
            m.appendTail(sb);
            xml = sb.toString();
        }
        // Turning each @id/ reference into @+id/ declares the id wherever it is used.
        if (name.startsWith("res/layout")) xml = xml.replace("\"@id/", "\"@+id/");
        return xml;
    }

    static void aapt(Path base, Path target, List<Path> resDirs, Set<String> packages) throws Exception {
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        List<String> extra = new ArrayList<>();
        // Joined with colons, e.g. the second package then each library package, and aapt writes
        // an R class for each under gen.
        extra.add(SECOND_PACKAGE);
        extra.addAll(packages);
        cmd.addAll(List.of("--extra-packages", String.join(":", extra), "-m", "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // Stderr is merged and fully read before waitFor, so a full pipe cannot stall aapt; the
        // log is printed only when aapt fails.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        p.getInputStream().transferTo(log);
        if (p.waitFor() != 0) {
            System.err.println(log);
            throw new IllegalStateException("aapt failed");
        }
    }

    static final class NonClosing extends java.io.FilterInputStream {
        NonClosing(InputStream in) { super(in); }
        @Override public void close() { }
    }
}
