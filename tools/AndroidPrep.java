import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin, phase generate-sources) with the JDK's single-file source
 * launcher: {@code java tools/AndroidPrep.java key=value ...}. It stands in for the Android Gradle plugin's
 * AAR and resource handling in a plain-JVM build whose tests run under Robolectric:
 *
 * <ol>
 *   <li>unzips every AAR that maven-dependency-plugin:copy-dependencies put into {@code aars} (main) and
 *       {@code testAars} (test-only) and unpacks their {@code classes.jar} and {@code libs/*.jar} into
 *       {@code classes} / {@code testClasses}: kotlinc, javac and surefire all have those directories on
 *       their class path (Maven itself puts no AAR on a class path);
 *   <li>rewrites what Debian's aapt (v1, linking against the Android 10 framework) cannot read in resources
 *       written for aapt2, in the AARs and in a copy of the app's res and manifest (see
 *       {@link #makeAapt1Compatible});
 *   <li>runs {@code aapt package} over the app's res and every AAR's res (overlays; the app's come first and
 *       win), producing the resources APK for Robolectric and one R.java for the manifest's package;
 *   <li>writes a small R subclass for every other package (the {@code extraPackages} and every AAR's
 *       package), so that {@code com.example.a.R.id.x} and {@code androidx.appcompat.R.styleable.X} exist
 *       with the very same, final (constant) ids, instead of one 2 MB copy of R.java per package;
 *   <li>writes {@code com/android/tools/test_config.properties} into {@code testClasses}: Robolectric
 *       4.18.1 reads android_merged_manifest, android_resource_apk and android_custom_package from it.
 * </ol>
 *
 * Arguments (key=value): aars, testAars, classes, testClasses, manifest, res, assets, extraPackages,
 * framework, work, gen, apk; optional: appPackage (for a manifest without package=), skipPackages (R classes the sources hold), aapt (default
 * "aapt"), maxApi (default 29, the API level of the framework-res.apk given).
 */
public final class AndroidPrep {

    /** Resource and layout constructs that aapt v1 rejects but aapt2 (which built the AARs) accepts. */
    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    private static final Pattern FORMAT_ON_ANDROID_ATTR = Pattern.compile(
            "<attr(\\s+)(?:format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"|name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\")");
    private static final Pattern ANDROID_ATTR_DECL = Pattern.compile("<attr\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*/>");
    private static final Pattern ANDROID_STYLE_ITEM = Pattern.compile(
            "<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>|<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*/>");
    private static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");
    private static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([-0-9.]+%p?)</dimen>");
    private static final Pattern MACRO_DEF = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
    private static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    private static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    private static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(?=-|$)");
    private static final Pattern MANIFEST_PACKAGE = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL);
    private static final Pattern FRAMEWORK_ATTR = Pattern.compile("resource 0x0101[0-9a-f]{4} android:attr/([A-Za-z0-9_]+)");
    /** Format given to a renamed unknown framework attribute (android:lStar -> android_lStar). */
    private static final String ANY_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction";

    private final Map<String, String> args;
    private Set<String> frameworkAttrs;
    /** aapt2 {@code <macro>} definitions of all AARs, expanded in place since aapt v1 has no macros. */
    private final Map<String, String> macros = new LinkedHashMap<>();
    private int maxApi;

    private AndroidPrep(Map<String, String> args) {
        this.args = args;
    }

    public static void main(String[] argv) throws Exception {
        Map<String, String> args = new LinkedHashMap<>();
        for (String a : argv) {
            int eq = a.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("expected key=value, got " + a);
            args.put(a.substring(0, eq), a.substring(eq + 1));
        }
        long start = System.nanoTime();
        new AndroidPrep(args).run();
        System.out.printf("[AndroidPrep] done in %d ms%n", (System.nanoTime() - start) / 1_000_000);
    }

    private String arg(String key) {
        String v = args.get(key);
        if (v == null) throw new IllegalArgumentException("missing argument " + key + "=...");
        return v;
    }

    private void run() throws Exception {
        Path work = Paths.get(arg("work"));
        Path framework = Paths.get(arg("framework"));
        maxApi = Integer.parseInt(args.getOrDefault("maxApi", "29"));
        frameworkAttrs = frameworkAttrs(args.getOrDefault("aapt", "aapt"), framework);
        deleteTree(work);

        // 1. AARs: unzip, put their classes on the class path, collect res dirs and packages.
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        for (Path aar : listAars(Paths.get(arg("aars")))) {
            Path dir = work.resolve("aar").resolve(stripExtension(aar.getFileName().toString()));
            unzip(aar, dir);
            unpackJars(dir, Paths.get(arg("classes")));
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (pkg != null) packages.add(pkg);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) resDirs.add(res);
        }
        if (args.containsKey("testAars")) {
            for (Path aar : listAars(Paths.get(arg("testAars")))) {
                Path dir = work.resolve("aar-test").resolve(stripExtension(aar.getFileName().toString()));
                unzip(aar, dir);
                unpackJars(dir, Paths.get(arg("testClasses")));
            }
        }

        // 2. Rewrite what aapt v1 cannot read. The app's own res may hold aapt2-only syntax too, so aapt
        //    reads a rewritten copy of it (its error messages name target/android/app-res/...).
        Path appRes = work.resolve("app-res");
        if (Files.isDirectory(Paths.get(arg("res")))) copyTree(Paths.get(arg("res")), appRes);
        List<Path> allRes = new ArrayList<>(resDirs);
        if (Files.isDirectory(appRes)) allRes.add(0, appRes);
        for (Path res : allRes) collectMacros(res);
        for (Path res : allRes) makeAapt1Compatible(res);

        //    aapt v1 cannot see ids that a layout uses before the line that declares them with @+id:
        //    declare every @+id of every res dir up front.
        Path idsRes = work.resolve("ids-res");
        writeIds(idsRes, appRes, resDirs);

        //    The manifest too: attributes unknown to API 29 (android:dataExtractionRules, ...) are dropped,
        //    and a manifest without package= (AGP 8 keeps it in build.gradle as namespace) gets appPackage.
        Path manifest = work.resolve("AndroidManifest.xml");
        String manifestXml = fixXmlFile(Files.readString(Paths.get(arg("manifest")), StandardCharsets.UTF_8));
        if (!MANIFEST_PACKAGE.matcher(manifestXml).find()) {
            String pkg = args.get("appPackage");
            if (pkg == null || pkg.isBlank()) throw new IllegalArgumentException("manifest has no package=, give appPackage=");
            manifestXml = manifestXml.replaceFirst("<manifest\\b", "<manifest package=\"" + pkg + "\"");
        }
        Files.writeString(manifest, manifestXml, StandardCharsets.UTF_8);

        // 3. aapt: app res first (it wins), then the AARs' res as overlays.
        Path gen = Paths.get(arg("gen"));
        Path apk = Paths.get(arg("apk"));
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.toAbsolutePath().getParent());
        List<String> cmd = new ArrayList<>(List.of(args.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework.toString(), "-J", gen.toString(), "-F", apk.toString()));
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        cmd.addAll(List.of("-S", idsRes.toString()));
        // assets: the AARs' first, then the app's over them
        Path assets = work.resolve("assets");
        for (Path aarDir : listDirs(work.resolve("aar"))) {
            if (Files.isDirectory(aarDir.resolve("assets"))) copyTree(aarDir.resolve("assets"), assets);
        }
        for (String dir : args.getOrDefault("assets", "").split(":")) {  // several dirs, the last wins
            if (!dir.isBlank() && Files.isDirectory(Paths.get(dir))) copyTree(Paths.get(dir), assets);
        }
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        exec(cmd);

        // 4. One real R.java (app package) + thin subclasses for every other package.
        String appPackage = manifestPackage(manifest);
        for (String p : args.getOrDefault("extraPackages", "").split("[:,\\s]+")) {
            if (!p.isBlank()) packages.add(p.trim());
        }
        packages.remove(appPackage);
        // packages whose R the source tree already holds (with its own ids)
        for (String p : args.getOrDefault("skipPackages", "").split("[:,\\s]+")) packages.remove(p.trim());
        writeRSubclasses(gen, appPackage, packages);

        // 5. Tell Robolectric (binary resources mode) where the resources APK and the manifest are.
        Path testConfig = Paths.get(arg("testClasses")).resolve("com/android/tools/test_config.properties");
        Files.createDirectories(testConfig.getParent());
        Files.writeString(testConfig,
                "# written by tools/AndroidPrep.java\n"
                        + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                        + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                        + "android_custom_package=" + appPackage + "\n");
        System.out.printf("[AndroidPrep] %d AAR res dirs, R for %s + %d more packages, %s%n",
                resDirs.size(), appPackage, packages.size(), apk);
    }

    // ---------------------------------------------------------------- AARs and class files

    private static List<Path> listAars(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** classes.jar and libs/*.jar of one unzipped AAR -> the class output directory. */
    private static void unpackJars(Path aarDir, Path classesDir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.isRegularFile(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            unzip(jar, classesDir, name -> !name.equals("META-INF/MANIFEST.MF")
                    && !name.endsWith("module-info.class") && !name.startsWith("META-INF/versions/"));
        }
    }

    // ---------------------------------------------------------------- aapt v1 compatibility

    /** Public framework attributes of the -I framework-res.apk (Android 10 = API 29). */
    private static Set<String> frameworkAttrs(String aapt, Path framework) throws Exception {
        if (!Files.isRegularFile(framework)) {
            throw new IllegalStateException(framework + " is missing: apt-get install -y aapt android-framework-res");
        }
        Process p;
        try {
            p = new ProcessBuilder(aapt, "dump", "resources", framework.toString()).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot run " + aapt + ": apt-get install -y aapt android-framework-res", e);
        }
        Set<String> attrs = new TreeSet<>();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("aapt dump failed: " + out);
        Matcher m = FRAMEWORK_ATTR.matcher(out);
        while (m.find()) attrs.add(m.group(1));
        return attrs;
    }

    /**
     * Rewrites aapt2-era resources so that aapt v1 against the API 29 framework accepts them:
     * <ul>
     *   <li>res dirs for API levels above maxApi (values-v31, layout-v33, ...) are dropped: Robolectric then
     *       falls back to the unqualified resources;
     *   <li>{@code <id name="x"/>} becomes {@code <item type="id" name="x"/>};
     *   <li>no {@code format} on android: attrs inside declare-styleable ("already defined");
     *   <li>{@code <dimen>30%</dimen>} becomes {@code <item type="dimen">} ("Fraction types not allowed");
     *   <li>{@code <macro>} definitions are removed and every {@code @macro/x} replaced by its value;
     *   <li>android: attributes that API 29 does not know (android:lStar is API 31, used by androidx.core
     *       1.6+) become private {@code android_X} attrs in declare-styleables, so the R.styleable field
     *       names the library code reads stay the same; in styles and XML files they are dropped.
     * </ul>
     * Forward references to ids (a layout using @id/x above the line with @+id/x) are handled by
     * {@link #writeIds}.
     */
    private void makeAapt1Compatible(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
        for (Path dir : dirs) {
            Matcher api = API_QUALIFIER.matcher(dir.getFileName().toString());
            if (api.find() && Integer.parseInt(api.group(1)) > maxApi) {
                deleteTree(dir);
                continue;
            }
            boolean values = dir.getFileName().toString().startsWith("values");
            try (Stream<Path> s = Files.list(dir)) {
                for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                    String xml = Files.readString(f, StandardCharsets.UTF_8);
                    String fixed = values ? fixValues(xml) : fixXmlFile(xml);
                    if (!fixed.equals(xml)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
                }
            }
        }
    }

    private void collectMacros(Path res) throws IOException {
        try (Stream<Path> s = Files.list(res)) {
            for (Path dir : (Iterable<Path>) s.filter(p -> p.getFileName().toString().startsWith("values"))::iterator) {
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                        Matcher m = MACRO_DEF.matcher(Files.readString(f, StandardCharsets.UTF_8));
                        while (m.find()) macros.put(m.group(1), m.group(2).trim());
                    }
                }
            }
        }
    }

    /** Replaces @macro/x by the macro's value (macros may refer to macros). */
    private String expandMacros(String xml) {
        for (int depth = 0; depth < 10 && xml.contains("@macro/"); depth++) {
            xml = MACRO_REF.matcher(xml).replaceAll(m -> {
                String v = macros.get(m.group(1));
                if (v == null) throw new IllegalStateException("undefined macro @macro/" + m.group(1));
                return Matcher.quoteReplacement(v);
            });
        }
        return xml;
    }

    private String fixValues(String xml) {
        xml = expandMacros(MACRO_DEF.matcher(xml).replaceAll(""));
        xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
        xml = FRACTION_DIMEN.matcher(xml).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
        xml = FORMAT_ON_ANDROID_ATTR.matcher(xml).replaceAll(m ->
                Matcher.quoteReplacement("<attr" + m.group(1) + "name=\""
                        + (m.group(2) != null ? m.group(2) : m.group(3)) + "\""));
        xml = ANDROID_ATTR_DECL.matcher(xml).replaceAll(m -> frameworkAttrs.contains(m.group(1))
                ? Matcher.quoteReplacement(m.group())
                : Matcher.quoteReplacement("<attr name=\"android_" + m.group(1) + "\" format=\"" + ANY_FORMAT + "\"/>"));
        xml = ANDROID_STYLE_ITEM.matcher(xml).replaceAll(m -> {
            String name = m.group(1) != null ? m.group(1) : m.group(2);
            return frameworkAttrs.contains(name) ? Matcher.quoteReplacement(m.group()) : "";
        });
        return xml;
    }

    private String fixXmlFile(String xml) {
        return ANDROID_XML_ATTR.matcher(expandMacros(xml)).replaceAll(m ->
                frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
    }

    private static void writeIds(Path idsRes, Path appRes, List<Path> resDirs) throws IOException {
        Set<String> ids = new TreeSet<>();
        List<Path> all = new ArrayList<>(resDirs);
        if (Files.isDirectory(appRes)) all.add(appRes);
        for (Path r : all) {
            try (Stream<Path> s = Files.walk(r)) {
                for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                    Matcher m = PLUS_ID.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.createDirectories(idsRes.resolve("values"));
        Files.writeString(idsRes.resolve("values/ids.xml"), sb.append("</resources>\n"));
    }

    // ---------------------------------------------------------------- R classes

    /**
     * aapt wrote gen/APP/R.java with {@code public static final class id {...}}. Make the inner classes
     * non-final (the int fields stay final constants, so switch/case still compiles) and give every other
     * package an R whose inner classes extend them. Java, Kotlin and the JVM resolve static fields through
     * the superclass, so compiled AAR code reading androidx.core.R$styleable.X works at run time.
     */
    private static void writeRSubclasses(Path gen, String appPackage, Set<String> packages) throws IOException {
        Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        String r = Files.readString(appR, StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("public static final class (\\w+) \\{").matcher(r);
        List<String> inner = new ArrayList<>();
        while (m.find()) inner.add(m.group(1));
        Files.writeString(appR, r.replace("public static final class ", "public static class "));
        for (String pkg : packages) {
            StringBuilder sb = new StringBuilder("/* Generated by tools/AndroidPrep.java: same ids as ")
                    .append(appPackage).append(".R */\npackage ").append(pkg).append(";\n\npublic final class R {\n")
                    .append("    private R() {}\n");
            for (String c : inner) {
                sb.append("    public static final class ").append(c).append(" extends ")
                        .append(appPackage).append(".R.").append(c).append(" { private ").append(c).append("() {} }\n");
            }
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n"));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String manifestPackage(Path manifest) throws IOException {
        if (!Files.isRegularFile(manifest)) return null;
        Matcher m = MANIFEST_PACKAGE.matcher(Files.readString(manifest, StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    private static void exec(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            throw new IllegalStateException("failed (exit " + rc + "): " + String.join(" ", cmd));
        }
    }

    private static void unzip(Path zip, Path dest) throws IOException {
        unzip(zip, dest, name -> true);
    }

    private static void unzip(Path zip, Path dest, java.util.function.Predicate<String> include) throws IOException {
        Path root = dest.toAbsolutePath().normalize();
        try (InputStream in = Files.newInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || !include.test(e.getName())) continue;
                Path out = root.resolve(e.getName()).normalize();
                if (!out.startsWith(root)) throw new IOException("bad zip entry " + e.getName() + " in " + zip);
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static List<Path> listDirs(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            s.sorted(Comparator.reverseOrder()).forEach(x -> {
                try {
                    Files.delete(x);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }
}
