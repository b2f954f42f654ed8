import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Turns a folder of Maven jars (maven-dependency-plugin copy-dependencies) into a launchable
 * Equinox install:
 *  1. wraps every jar without Bundle-SymbolicName or Bundle-ManifestVersion into a bundle (generated
 *     manifest: Export-Package = all its packages with the jar's version, DynamicImport-Package: *,
 *     plus the WRAP_HEADERS of its name);
 *  2. patches the few bundles whose manifests cannot resolve as published (commons-jxpath);
 *  3. writes <configDir>/config.ini with osgi.bundles (start levels for the bundles that must
 *     be started) and eclipse.application.
 *
 * Plain JDK, run as a single-file program:
 *   java tools/Assemble.java <pluginsDir> <configDir> <applicationId> [extra bundle locations...]
 * Extra locations (e.g. reference:file:/abs/target/classes/) are appended; a jar in pluginsDir
 * with the same Bundle-SymbolicName as an extra location is left out.
 */
public class Assemble {

	/** Bundle-SymbolicName to give wrapped jars (keyed by Maven artifactId); default = artifactId. */
	static final Map<String, String> WRAP_NAMES = Map.of(
			"batik-css", "org.apache.batik.css", // org.eclipse.e4.ui.css.core: Require-Bundle org.apache.batik.css
			"batik-util", "org.apache.batik.util",
			"batik-i18n", "org.apache.batik.i18n",
			"batik-constants", "org.apache.batik.constants",
			"batik-shared-resources", "org.apache.batik.shared.resources",
			"xmlgraphics-commons", "org.apache.xmlgraphics",
			"xml-apis-ext", "org.w3c.css.sac", // exports org.w3c.css.sac 1.3.4 (css.core imports 1.3.0)
			"commons-logging", "org.apache.commons.logging");

	/**
	 * Headers added to wrapped jars (by Bundle-SymbolicName). The BIRT runtime jar names itself but
	 * carries no OSGi headers; its plugin.xml (the merged BIRT plug-ins) declares fully qualified ids,
	 * which the registry keeps as they are when the file says it is of version 3.2 or later.
	 */
	static final Map<String, Map<String, String>> WRAP_HEADERS = Map.of("org.eclipse.birt.runtime",
			Map.of("Bundle-SymbolicName", "org.eclipse.birt.runtime;singleton:=true", "Require-Bundle",
					"org.eclipse.core.runtime", "Bundle-ActivationPolicy", "lazy",
					"Bundle-Activator", "org.eclipse.birt.core.internal.plugin.CorePlugin"));

	/** Bundles whose published Import-Package cannot resolve: these package prefixes become optional. */
	static final Map<String, List<String>> OPTIONAL_IMPORTS = Map.of(
			"org.apache.commons.jxpath", List.of("javax.servlet", "org.jdom", "org.apache.commons.beanutils"),
			// the activation API of jaxb-api (021 uses DatatypeConverter only) without its implementation
			"javax.activation-api", List.of("com.sun.activation"));

	/** Bundles that must be started, with their start level (0 = default level 4). */
	static final Map<String, Integer> START = new LinkedHashMap<>();
	static {
		START.put("org.apache.felix.scr", 2); // Declarative Services (E4 uses DS components)
		START.put("org.eclipse.equinox.common", 2);
		START.put("org.eclipse.equinox.event", 2); // EventAdmin (IEventBroker)
		START.put("org.eclipse.core.runtime", 0); // @start at default level 4
	}

	/** Never listed in osgi.bundles. */
	static final Set<String> SKIP = Set.of("org.eclipse.osgi", // the framework itself (system bundle)
			"org.eclipse.equinox.launcher"); // the launcher (java -jar), not a bundle to install

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: Assemble <pluginsDir> <configDir> <applicationId> [extra locations...]");
			System.exit(2);
		}
		Path plugins = Paths.get(args[0]).toAbsolutePath();
		Path configDir = Paths.get(args[1]).toAbsolutePath();
		String app = args[2];
		List<String> extras = Arrays.asList(args).subList(3, args.length);

		Set<String> extraBsns = new HashSet<>();
		for (String extra : extras) {
			String bsn = bsnOfLocation(extra);
			if (bsn != null) {
				extraBsns.add(bsn);
			}
		}

		List<String> entries = new ArrayList<>();
		String framework = null;
		Map<String, String> seen = new TreeMap<>();
		List<Path> jars;
		try (Stream<Path> s = Files.list(plugins)) {
			jars = s.filter(p -> p.toString().endsWith(".jar")).sorted().collect(Collectors.toList());
		}
		for (Path jar : jars) {
			Manifest mf = readManifest(jar);
			String bsn = mainAttr(mf, "Bundle-SymbolicName");
			if (bsn == null || mainAttr(mf, "Bundle-ManifestVersion") == null) {
				bsn = wrap(jar, mf);
				mf = readManifest(jar);
			}
			bsn = bsn.split(";")[0].trim();
			List<String> optional = OPTIONAL_IMPORTS.get(bsn);
			if (optional != null) {
				patchImports(jar, mf, optional);
			}
			if (bsn.equals("org.eclipse.osgi")) {
				framework = jar.getFileName().toString();
			}
			if (SKIP.contains(bsn) || extraBsns.contains(bsn)) {
				continue;
			}
			String previous = seen.put(bsn, jar.getFileName().toString());
			if (previous != null) {
				System.out.println("[assemble] WARNING two jars for " + bsn + ": " + previous + " and " + jar.getFileName());
			}
			boolean fragment = mainAttr(mf, "Fragment-Host") != null;
			String entry = "reference:file:" + jar.getFileName(); // relative to the framework jar's folder
			Integer level = START.get(bsn);
			if (level != null && !fragment) {
				entry += level == 0 ? "@start" : "@" + level + ":start";
			}
			entries.add(entry);
		}
		entries.addAll(extras);

		// fresh configuration area: stale framework/registry caches from earlier runs must not survive
		if (Files.isDirectory(configDir)) {
			try (Stream<Path> walk = Files.walk(configDir)) {
				walk.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(configDir)).forEach(p -> p.toFile().delete());
			}
		}
		Files.createDirectories(configDir);
		StringBuilder ini = new StringBuilder();
		ini.append("# generated by tools/Assemble.java - do not edit\n");
		ini.append("osgi.bundles=").append(String.join(",\\\n  ", entries)).append('\n');
		ini.append("osgi.bundles.defaultStartLevel=4\n");
		// for org.eclipse.equinox.launcher: it only finds plugins/org.eclipse.osgi_<v>.jar ('_'), Maven names use '-'
		ini.append("osgi.framework=platform:/base/").append(plugins.getFileName()).append('/').append(framework)
				.append('\n');
		ini.append("eclipse.application=").append(app).append('\n');
		ini.append("eclipse.consoleLog=true\n");
		ini.append("osgi.clean=true\n"); // throw away the cached bundle state on every start
		// the extension registry cache (configuration/org.eclipse.core.runtime) is NOT invalidated by
		// osgi.clean when a directory bundle's plugin.xml/fragment.xml changes -> do not cache at all
		ini.append("eclipse.noRegistryCache=true\n");
		Files.writeString(configDir.resolve("config.ini"), ini.toString());
		System.out.println("[assemble] " + entries.size() + " bundles -> " + configDir.resolve("config.ini"));
	}

	static String bsnOfLocation(String location) throws IOException {
		String path = location.replaceFirst("^reference:", "").replaceFirst("^file:", "");
		Path p = Paths.get(path);
		Manifest mf = null;
		if (Files.isDirectory(p) && Files.exists(p.resolve("META-INF/MANIFEST.MF"))) {
			try (InputStream in = Files.newInputStream(p.resolve("META-INF/MANIFEST.MF"))) {
				mf = new Manifest(in);
			}
		} else if (Files.isRegularFile(p)) {
			mf = readManifest(p);
		}
		String bsn = mainAttr(mf, "Bundle-SymbolicName");
		return bsn == null ? null : bsn.split(";")[0].trim();
	}

	static Manifest readManifest(Path jar) throws IOException {
		try (JarFile jf = new JarFile(jar.toFile(), false)) {
			Manifest mf = jf.getManifest();
			return mf == null ? new Manifest() : mf;
		}
	}

	static String mainAttr(Manifest mf, String name) {
		return mf == null ? null : mf.getMainAttributes().getValue(name);
	}

	/** artifactId-version.jar -> [artifactId, version] */
	static String[] split(Path jar) {
		String name = jar.getFileName().toString().replaceFirst("\\.jar$", "");
		Matcher m = Pattern.compile("^(.*?)-(\\d.*)$").matcher(name);
		return m.matches() ? new String[] { m.group(1), m.group(2) } : new String[] { name, "0.0.0" };
	}

	static String osgiVersion(String v) {
		Matcher m = Pattern.compile("^(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?[.-]?(.*)$").matcher(v);
		if (!m.matches()) {
			return "0.0.0";
		}
		String q = m.group(4).replaceAll("[^A-Za-z0-9_-]", "_");
		return Integer.parseInt(m.group(1)) + "." + (m.group(2) == null ? 0 : Integer.parseInt(m.group(2))) + "."
				+ (m.group(3) == null ? 0 : Integer.parseInt(m.group(3))) + (q.isEmpty() ? "" : "." + q);
	}

	/** Rewrites a plain jar in place as an OSGi bundle; returns its new Bundle-SymbolicName. */
	static String wrap(Path jar, Manifest old) throws IOException {
		String[] av = split(jar);
		String bsn = WRAP_NAMES.getOrDefault(av[0], av[0]);
		String version = osgiVersion(av[1]);
		SortedSet<String> packages = new TreeSet<>();
		try (JarFile jf = new JarFile(jar.toFile(), false)) {
			for (Enumeration<JarEntry> e = jf.entries(); e.hasMoreElements();) {
				String n = e.nextElement().getName();
				if (n.endsWith(".class") && n.contains("/") && !n.startsWith("META-INF/")) {
					packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.'));
				}
			}
		}
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", bsn);
		a.putValue("Bundle-Version", version);
		a.putValue("Bundle-Name", bsn + " (wrapped from " + jar.getFileName() + ")");
		if (!packages.isEmpty()) {
			a.putValue("Export-Package",
					packages.stream().map(p -> p + ";version=\"" + version + "\"").collect(Collectors.joining(",")));
		}
		a.putValue("DynamicImport-Package", "*");
		WRAP_HEADERS.getOrDefault(bsn, Map.of()).forEach(a::putValue);
		a.putValue("X-Wrapped-By", "tools/Assemble.java");
		rewrite(jar, mf);
		System.out.println("[assemble] wrapped non-OSGi jar " + jar.getFileName() + " as " + bsn + " " + version
				+ " (" + packages.size() + " packages)");
		return bsn;
	}

	static void patchImports(Path jar, Manifest mf, List<String> prefixes) throws IOException {
		String imports = mainAttr(mf, "Import-Package");
		if (imports == null || imports.contains("resolution:=optional")) {
			return;
		}
		List<String> out = new ArrayList<>();
		for (String clause : splitClauses(imports)) {
			String pkg = clause.split(";")[0].trim();
			boolean opt = prefixes.stream().anyMatch(pkg::startsWith);
			out.add(opt ? clause + ";resolution:=optional" : clause);
		}
		Manifest copy = new Manifest(mf);
		copy.getEntries().clear(); // per-entry digests are useless once the manifest changed
		copy.getMainAttributes().putValue("Import-Package", String.join(",", out));
		rewrite(jar, copy);
		System.out.println("[assemble] patched Import-Package of " + jar.getFileName() + ": optional " + prefixes);
	}

	/** split a manifest header on commas that are not inside quotes */
	static List<String> splitClauses(String header) {
		List<String> r = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		boolean q = false;
		for (char c : header.toCharArray()) {
			if (c == '"') {
				q = !q;
			}
			if (c == ',' && !q) {
				r.add(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		if (cur.length() > 0) {
			r.add(cur.toString());
		}
		return r;
	}

	/** copy the jar with a new manifest, dropping signature files */
	static void rewrite(Path jar, Manifest mf) throws IOException {
		Path tmp = jar.resolveSibling(jar.getFileName() + ".tmp");
		try (ZipFile in = new ZipFile(jar.toFile());
				JarOutputStream out = new JarOutputStream(Files.newOutputStream(tmp), mf)) {
			for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				String n = entry.getName();
				if (n.equalsIgnoreCase("META-INF/MANIFEST.MF") || n.equalsIgnoreCase("META-INF/")
						|| n.matches("(?i)META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) {
					continue;
				}
				out.putNextEntry(new ZipEntry(n));
				try (InputStream is = in.getInputStream(entry)) {
					if (n.equals("plugin.xml")) {
						String xml = new String(is.readAllBytes(), "UTF-8");
						out.write((xml.contains("<?eclipse") ? xml
								: xml.replaceFirst("<plugin>", "<?eclipse version=\"3.2\"?><plugin>")).getBytes("UTF-8"));
					} else {
						is.transferTo(out);
					}
				}
				out.closeEntry();
			}
		}
		Files.move(tmp, jar, StandardCopyOption.REPLACE_EXISTING);
	}
}
