/*
 * Prepares library classes and resources for an older aapt, runs it, and records the result for
 * Robolectric tests. main keeps a fixed order: unpack every AAR, gather macro and percentage-dimen
 * definitions from all unpacked res trees into the static macros and fractions, rewrite each XML
 * with them, then run aapt and write the test config. The gathering must finish first, since a
 * file may use a definition from another library.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step (Maven runs `java build/Resources.java <target> <framework-res.apk>`). Puts the classes
 * of the AARs copied to target/aar/{main,test} on the class paths, leaving out the classes that
 * stubs/java replaces; makes the libraries' res/ readable by Debian's aapt (API 29); runs aapt to
 * make io.torderex.R, every library package's R and the resource APK that Robolectric loads.
 */
public class Resources {
    /**
     * The trailing whitespace is part of the match, so removing a definition leaves no blank line
     * behind.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
    static final Map<String, String> macros = new HashMap<>();
    /**
     * Dimens with a percentage value; fix turns both them and their references into fractions.
     */
    static final Set<String> fractions = new HashSet<>();

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]), apk = target.resolve("resources.ap_"), gen = target.resolve("generated-sources/r");
        Set<String> stubs = new HashSet<>();
        // Slash paths without the suffix, e.g. stubs/java/a/b/C.java gives a/b/C, the form unpack
        // compares class entry names with.
        for (Path f : walk(Paths.get("stubs/java"), ".java")) stubs.add(Paths.get("stubs/java").relativize(f).toString().replace(".java", ""));
        delete(target.resolve("aar-res"));
        Set<String> packages = new TreeSet<>(), mainAars = new HashSet<>();
        // -m puts each R under its package directory in -J, and --auto-add-overlay lets later -S
        // directories add resources rather than only override them. aapt gives the leftmost -S,
        // here the app's own res, precedence.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", "src/main/AndroidManifest.xml", "-I", args[1], "-J", gen.toString(), "-F", apk.toString(), "-S", "src/main/res"));
        List<Path> resDirs = new ArrayList<>();
        // Names are remembered so a test AAR with the same file name is not unpacked again into
        // test-classes.
        for (Path aar : aars(target.resolve("aar/main"))) {
            mainAars.add(aar.getFileName().toString());
            Path res = target.resolve("aar-res").resolve(aar.getFileName().toString()).resolve("res");
            packages.add(unpack(aar, target.resolve("classes"), res, stubs));
            if (Files.isDirectory(res)) resDirs.add(res);
        }
        for (Path aar : aars(target.resolve("aar/test"))) {
            if (!mainAars.contains(aar.getFileName().toString())) unpack(aar, target.resolve("test-classes"), null, stubs);
        }
        for (Path res : resDirs) {
            for (Path f : walk(res, ".xml")) {
                // Groups 1 and 2 come from a macro, group 3 from a percentage dimen, e.g. <dimen
                // name="half">50%</dimen> adds half to fractions.
                Matcher m = Pattern.compile(MACRO + "|<dimen name=\"([^\"]+)\">[0-9.]+%</dimen>").matcher(Files.readString(f));
                while (m.find()) {
                    if (m.group(1) != null) macros.put(m.group(1), m.group(2).trim());
                    else fractions.add(m.group(3));
                }
            }
        }
        for (Path res : resDirs) {
            for (Path f : walk(res, ".xml")) fix(f);
            cmd.addAll(List.of("-S", res.toString()));
        }
        // The app's own package is left out of the extra list, which aapt takes colon-separated.
        packages.remove("io.torderex");
        cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        delete(gen);
        Files.createDirectories(gen);
        // A non-zero aapt exit stops the build.
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Robolectric reads this file from the test class path to find the manifest, the resource
        // APK and the R package; the paths are absolute.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + apk.toAbsolutePath() + "\nandroid_custom_package=io.torderex\n");
    }

    /** Unzips the AAR's jars into classes and its res/ into res (when given); returns its package. */
    static String unpack(Path aar, Path classes, Path res, Set<String> stubs) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            String cn = c.getName();
                            // The regex strips an inner-class suffix and .class, e.g.
                            // a/b/C$1.class gives a/b/C, so a stubbed class loses its inner
                            // classes too.
                            if (!cn.endsWith(".class") || cn.startsWith("META-INF/") || cn.endsWith("module-info.class")
                                    || stubs.contains(cn.replaceAll("(\\$.*)?\\.class$", ""))) continue;
                            // The jar stream ends at this entry's end; a same-named class from a
                            // later jar replaces the file.
                            copy(jar, classes.resolve(cn));
                        }
                    }
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes()));
                    if (m.find()) pkg = m.group(1);
                } else if (res != null && name.startsWith("res/") && !e.isDirectory()) {
                    // aapt v1 knows API 29 at most: resources for API 30 and later are left out.
                    Matcher api = Pattern.compile("-v(\\d+)").matcher(name.split("/")[1]);
                    // E.g. res/values-v31/x.xml gives 31 and is skipped, while drawable-hdpi has
                    // no -v and is kept; substring(4) drops the res/ prefix.
                    if (!api.find() || Integer.parseInt(api.group(1)) < 30) copy(zip.getInputStream(e), res.resolve(name.substring(4)));
                }
            }
        }
        return pkg;
    }

    /** Rewrites what aapt v1 can't read into forms it can. */
    static void fix(Path f) throws Exception {
        String text = Files.readString(f), orig = text;
        // Repeats because a macro's value may name another macro; ten rounds bound a cycle, and an
        // unknown name becomes @null.
        for (int i = 0; i < 10 && text.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
            text = m.replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), "@null")));
        }
        // \b keeps @dimen/half from matching inside @dimen/half_width, as the underscore is a word
        // character.
        for (String name : fractions) text = text.replaceAll("@dimen/" + name + "\\b", "@fraction/" + name);
        if (f.getParent().getFileName().toString().startsWith("values")) {
            // E.g. a 50% dimen named half becomes <item name="half" type="fraction">50%</item>.
            text = MACRO.matcher(text).replaceAll("").replace("<id name=", "<item type=\"id\" name=")
                    .replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"fraction\">$2</item>")
                    // lStar is newer than API 29: a plain attr keeps core's R.styleable.ColorStateListItem_android_lStar.
                    .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            // Inside declare-styleable, an android: attr may carry no format nor enum/flag values.
            Matcher m = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL).matcher(text);
            // Non-greedy, one block at a time: e.g. <attr name="android:gravity"
            // format="integer"/> becomes <attr name="android:gravity"/>.
            text = m.replaceAll(r -> Matcher.quoteReplacement(r.group()
                    .replaceAll("<attr name=\"(android:[^\"]+)\"[^>/]*>.*?</attr>", "<attr name=\"$1\"/>")
                    .replaceAll("<attr (?:format=\"[^\"]*\" )?name=\"(android:[^\"]+)\"(?: format=\"[^\"]*\")?\\s*/>", "<attr name=\"$1\"/>")));
        } else {
            // A quoted @id/ reference becomes @+id/, which declares the id when no values file
            // does.
            text = text.replace("\"@id/", "\"@+id/");
        }
        if (!text.equals(orig)) Files.writeString(f, text);
        if (text.contains("<aapt:attr")) extractInline(f);
    }

    /** aapt v1 silently miscompiles inline aapt:attr resources: each becomes a file of its own. */
    static void extractInline(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // Lets aapt:attr be found by its namespace URI whatever prefix the file uses.
        Document doc = dbf.newDocumentBuilder().parse(f.toFile());
        NodeList attrs = doc.getElementsByTagNameNS("http://schemas.android.com/aapt", "attr");
        for (int n = 0; attrs.getLength() > 0; n++) {
            // Taking the last in document order extracts a nested aapt:attr before the one holding
            // it; the live list shrinks with each removal, which ends the loop.
            Element attr = (Element) attrs.item(attrs.getLength() - 1), child = null;
            for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element) child = (Element) c;
            }
            // A vector root goes to drawable, any other root to animator.
            String type = child.getLocalName().equals("vector") ? "drawable" : "animator";
            String name = f.getFileName().toString().replace(".xml", "__" + n);
            Document sub = dbf.newDocumentBuilder().newDocument();
            Element copy = (Element) sub.importNode(child, true);
            // The declarations sit on the source file's root, not on the child, so the new root
            // gets them here.
            copy.setAttribute("xmlns:android", "http://schemas.android.com/apk/res/android");
            copy.setAttribute("xmlns:app", "http://schemas.android.com/apk/res-auto");
            sub.appendChild(copy);
            // Written to the unqualified type directory beside f's own, e.g.
            // res/drawable-v24/x.xml yields res/drawable/x__0.xml, with n counting per source
            // file.
            write(sub, f.getParent().resolveSibling(type).resolve(name + ".xml"));
            // The attr's prefixed name is kept: android: names take the android namespace, all
            // others res-auto, and the value names the new file.
            String ns = attr.getAttribute("name").startsWith("android:") ? "android" : "res-auto";
            ((Element) attr.getParentNode()).setAttributeNS("http://schemas.android.com/apk/" + (ns.equals("android") ? "res/" : "") + ns,
                    attr.getAttribute("name"), "@" + type + "/" + name);
            attr.getParentNode().removeChild(attr);
        }
        write(doc, f);
    }

    static void write(Document doc, Path f) throws Exception {
        Files.createDirectories(f.getParent());
        try (OutputStream out = Files.newOutputStream(f)) {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        }
    }

    static void copy(InputStream in, Path f) throws IOException {
        Files.createDirectories(f.getParent());
        Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
    }

    static List<Path> aars(Path dir) throws IOException {
        return walk(dir, ".aar");
    }

    static List<Path> walk(Path dir, String suffix) throws IOException {
        // A missing directory, e.g. when there are no test AARs, yields an empty list.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir, FileVisitOption.FOLLOW_LINKS)) {
            // Sorting fixes the -S order and which duplicate class wins, whatever order the file
            // system lists.
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Children come first, as a directory must be empty to be deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
