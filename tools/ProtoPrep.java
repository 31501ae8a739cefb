import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step run by Maven (exec-maven-plugin, phase generate-sources, before AndroidPrep):
 * {@code java tools/ProtoPrep.java key=value ...}.
 *
 * <ol>
 *   <li>protoc (the served binary that maven-dependency-plugin copied) compiles every {@code .proto} under
 *       {@code protos} into Java lite classes under {@code javaOut}; {@code imports} is a further import path
 *       whose files are read but not generated (their Java classes are in the sources);
 *   <li>every text-format data file {@code data/X/Y.txtpb} is encoded into {@code assetsOut/X/Y.dat}. Its
 *       message type is named by the file's header line {@code # proto-message: package.Message}.
 * </ol>
 * Without a .proto file it does nothing.
 */
public final class ProtoPrep {
    private static final Pattern MESSAGE = Pattern.compile("^#\\s*proto-message:\\s*(\\S+)", Pattern.MULTILINE);

    public static void main(String[] argv) throws Exception {
        Map<String, String> args = new LinkedHashMap<>();
        for (String a : argv) {
            int eq = a.indexOf('=');
            args.put(a.substring(0, eq), a.substring(eq + 1));
        }
        Path protos = Paths.get(args.get("protos"));
        List<Path> protoFiles = list(protos, ".proto");
        if (protoFiles.isEmpty()) return;
        Path protoc = Paths.get(args.get("protoc"));
        protoc.toFile().setExecutable(true);
        List<String> includes = new ArrayList<>(List.of("-I" + protos));
        Path imports = Paths.get(args.get("imports"));
        if (Files.isDirectory(imports)) includes.add("-I" + imports);

        Path javaOut = Paths.get(args.get("javaOut"));
        Files.createDirectories(javaOut);
        List<String> cmd = new ArrayList<>(List.of(protoc.toString(), "--java_out=lite:" + javaOut));
        cmd.addAll(includes);
        protoFiles.forEach(p -> cmd.add(p.toString()));
        exec(cmd, null, null);

        Path data = Paths.get(args.get("data"));
        Path assetsOut = Paths.get(args.get("assetsOut"));
        for (Path txt : list(data, ".txtpb")) {
            Matcher m = MESSAGE.matcher(Files.readString(txt));
            if (!m.find()) throw new IllegalStateException(txt + ": no '# proto-message: <type>' line");
            String rel = data.relativize(txt).toString();
            Path out = assetsOut.resolve(rel.substring(0, rel.length() - ".txtpb".length()) + ".dat");
            Files.createDirectories(out.getParent());
            List<String> enc = new ArrayList<>(List.of(protoc.toString(), "--encode=" + m.group(1)));
            enc.addAll(includes);
            protoFiles.forEach(p -> enc.add(p.toString()));
            exec(enc, txt, out);
        }
        System.out.printf("[ProtoPrep] %d .proto files, data encoded into %s%n", protoFiles.size(), assetsOut);
    }

    private static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    private static void exec(List<String> cmd, Path in, Path out) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT);
        if (in != null) pb.redirectInput(in.toFile()).redirectOutput(out.toFile());
        else pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        int rc = pb.start().waitFor();
        if (rc != 0) throw new IllegalStateException("failed (exit " + rc + "): " + String.join(" ", cmd) + (in != null ? " < " + in : ""));
    }
}
