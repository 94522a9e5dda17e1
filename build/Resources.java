import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step (run by Maven with `java build/Resources.java <target> <framework-res.apk>`).
 * Puts the classes of the AARs that Maven copied to target/aar/{main,test} on the class paths,
 * makes their res/ readable by Debian's aapt (API 29), and runs aapt to make io.torderex.R, every
 * library package's R and the resource APK that Robolectric loads.
 */
public class Resources {
    static final Pattern QUALIFIER_API = Pattern.compile("-v(\\d+)");
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        String framework = args[1];
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path resRoot = target.resolve("aar-res");
        Set<String> replaced = stubClasses(Paths.get("stubs/java"));
        deleteTree(resRoot);
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        Set<String> mainNames = new HashSet<>();
        for (Path aar : list(target.resolve("aar/main"))) {
            mainNames.add(aar.getFileName().toString());
            Path out = resRoot.resolve(aar.getFileName().toString().replace(".aar", ""));
            String pkg = unpack(aar, classes, out, replaced);
            if (Files.isDirectory(out.resolve("res"))) {
                resDirs.add(out.resolve("res"));
            }
            packages.add(pkg);
        }
        for (Path aar : list(target.resolve("aar/test"))) {
            if (!mainNames.contains(aar.getFileName().toString())) {
                unpack(aar, testClasses, null, replaced);
            }
        }
        Map<String, String> macros = new HashMap<>();
        for (Path res : resDirs) collectMacros(res, macros);
        for (Path res : resDirs) fixRes(res, macros);
        for (Path res : resDirs) fixFractions(res);

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", framework,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(), "-S", "src/main/res"));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        packages.remove("io.torderex");
        cmd.add("--extra-packages");
        cmd.add(String.join(":", new LinkedHashSet<>(packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath()
                + "\nandroid_custom_package=io.torderex\n");
    }

    /** Class names (a/b/C) that stubs/java holds, so the library's own copy is left out. */
    static Set<String> stubClasses(Path stubs) throws IOException {
        Set<String> names = new HashSet<>();
        if (!Files.isDirectory(stubs)) return names;
        try (Stream<Path> s = Files.walk(stubs)) {
            s.filter(f -> f.toString().endsWith(".java"))
                    .forEach(f -> names.add(stubs.relativize(f).toString().replace('\\', '/').replace(".java", "")));
        }
        return names;
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Unzips the AAR's jars into classDir and its res/ into resOut; returns its package name. */
    static String unpack(Path aar, Path classDir, Path resOut, Set<String> replaced) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            String cn = c.getName();
                            if (c.isDirectory() || !cn.endsWith(".class") || cn.startsWith("META-INF/")
                                    || cn.endsWith("module-info.class")) continue;
                            String outer = cn.replaceAll("(\\$.*)?\\.class$", "");
                            if (replaced.contains(outer)) continue;
                            Path f = classDir.resolve(cn);
                            Files.createDirectories(f.getParent());
                            Files.copy(jar, f, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (name.equals("AndroidManifest.xml")) {
                    String m = new String(zip.getInputStream(e).readAllBytes());
                    Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                    if (mm.find()) pkg = mm.group(1);
                } else if (resOut != null && name.startsWith("res/") && !e.isDirectory()) {
                    String dir = name.split("/")[1];
                    Matcher q = QUALIFIER_API.matcher(dir);
                    // aapt v1 knows API 29 at most: resources kept for API 30 and later are left out.
                    if (q.find() && Integer.parseInt(q.group(1)) >= 30) continue;
                    Path f = resOut.resolve(name);
                    Files.createDirectories(f.getParent());
                    Files.copy(zip.getInputStream(e), f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return pkg;
    }

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        for (Path f : xmlFiles(res)) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    static String expandMacros(String text, Map<String, String> macros) {
        for (int i = 0; i < 10 && text.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
            m.appendTail(sb);
            text = sb.toString();
        }
        return text;
    }

    static void fixRes(Path res, Map<String, String> macros) throws Exception {
        for (Path f : xmlFiles(res)) {
            String text = Files.readString(f);
            String orig = text;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            text = expandMacros(text, macros);
            if (values) {
                text = MACRO.matcher(text).replaceAll("");
                text = text.replaceAll("<id name=", "<item type=\"id\" name=");
                text = text.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"fraction\">$2</item>");
                text = text.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                text = fixStyleables(text);
            } else {
                text = text.replace("\"@id/", "\"@+id/");
            }
            if (!text.equals(orig)) Files.writeString(f, text);
            if (!values && text.contains("<aapt:attr")) extractInline(f);
        }
    }

    /** A percent dimen became a fraction item: its references follow it. */
    static void fixFractions(Path res) throws IOException {
        for (Path f : xmlFiles(res)) {
            String text = Files.readString(f);
            Matcher m = Pattern.compile("<item name=\"([^\"]+)\" type=\"fraction\">").matcher(text);
            while (m.find()) FRACTIONS.add(m.group(1));
        }
        for (Path f : xmlFiles(res)) {
            String text = Files.readString(f), orig = text;
            for (String name : FRACTIONS) text = text.replace("@dimen/" + name + "<", "@fraction/" + name + "<").replace("@dimen/" + name + "\"", "@fraction/" + name + "\"");
            if (!text.equals(orig)) Files.writeString(f, text);
        }
    }

    static final Set<String> FRACTIONS = new HashSet<>();

    /** Inside declare-styleable, an android: attr may not carry a format or enum/flag values. */
    static String fixStyleables(String text) {
        Matcher m = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL).matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String block = m.group();
            block = block.replaceAll("<attr name=\"(android:[^\"]+)\"[^>/]*>.*?</attr>", "<attr name=\"$1\"/>");
            block = block.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
            block = block.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
            m.appendReplacement(sb, Matcher.quoteReplacement(block));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** aapt v1 miscompiles inline aapt:attr resources: each becomes a file of its own. */
    static void extractInline(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(f.toFile());
        String base = f.getFileName().toString().replace(".xml", "");
        int n = 0;
        NodeList attrs = doc.getElementsByTagNameNS("http://schemas.android.com/aapt", "attr");
        while (attrs.getLength() > 0) {
            Element attr = (Element) attrs.item(attrs.getLength() - 1);
            Element parent = (Element) attr.getParentNode();
            Element child = null;
            for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element) child = (Element) c;
            }
            String name = base + "__" + (n++);
            Document sub = dbf.newDocumentBuilder().newDocument();
            Element copy = (Element) sub.importNode(child, true);
            copy.setAttribute("xmlns:android", "http://schemas.android.com/apk/res/android");
            copy.setAttribute("xmlns:app", "http://schemas.android.com/apk/res-auto");
            sub.appendChild(copy);
            String dirType = "drawable";
            if (child.getLocalName().equals("objectAnimator") || child.getLocalName().equals("set")
                    && f.getParent().getFileName().toString().startsWith("animator")) dirType = "animator";
            if (child.getLocalName().equals("objectAnimator") || child.getLocalName().equals("animator")
                    || child.getLocalName().equals("propertyValuesHolder")) dirType = "animator";
            if (child.getLocalName().equals("pathInterpolator")) dirType = "interpolator";
            Path out = f.getParent().getParent().resolve(dirType).resolve(name + ".xml");
            Files.createDirectories(out.getParent());
            write(sub, out);
            String attrName = attr.getAttribute("name");
            String ns = attrName.startsWith("android:") ? "http://schemas.android.com/apk/res/android" : "http://schemas.android.com/apk/res-auto";
            parent.setAttributeNS(ns, attrName, "@" + dirType + "/" + name);
            parent.removeChild(attr);
            attrs = doc.getElementsByTagNameNS("http://schemas.android.com/aapt", "attr");
        }
        write(doc, f);
    }

    static void write(Document doc, Path f) throws Exception {
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream out = Files.newOutputStream(f)) {
            t.transform(new DOMSource(doc), new StreamResult(out));
        }
    }

    static List<Path> xmlFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
