package com.lf.digester.checksum;

import com.lf.commons.crypto.digest.DigestAlgorithms;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.ByteUtils;
import com.lf.digester.checksum.model.DigestEntry;
import com.lf.digester.core.AppContext;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.vfs2.FileObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads (and, for the generator, writes) the program's XML digest format:
 * <pre>
 * &lt;digester version="1.1" level="1" target="x.iso"&gt;
 *   &lt;file name="x.iso" size="123" timestamp="1700000000000"&gt;
 *     &lt;digest algorithm="SHA-256"&gt;hex&lt;/digest&gt;
 *     &lt;digest algorithm="MD5"&gt;hex&lt;/digest&gt;
 *   &lt;/file&gt;
 * &lt;/digester&gt;
 * </pre>
 * Level 1 holds one file's entries, level 2 a folder's. Target and names are relative to the XML
 * file's folder ('/' separated). A file's first digest is its entry, the others its alternate
 * entries. Size and timestamp (ms) are optional (1.0 files have none). Algorithm "PGPSIG" holds an
 * armored signature as text; any other algorithm a hex digest. Elements must be in no namespace.
 */
public class XmlDigestParser {

	public static final String VERSION = "1.1";

	private Document document;

	@Translations(
		entries={
			@Translation(key="ERROR_NAMESPACE",text="Unknown XML namespace (%ns%)"),
			@Translation(key="ERROR_MISSING",text="Entry without %attr%"),
			@Translation(key="ERROR_ALGO",text="Unsupported algorithm (%algo%) for %name%"),
			@Translation(key="ERROR_HEX",text="Invalid hex digest for %name%"),
			@Translation(key="ERROR_NUMBER",text="Invalid size or timestamp for %name%")
		}
	)
	public XmlDigestParser() {
	}

	public void load(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		document = factory.newDocumentBuilder().parse(in);
	}

	private Element root() {
		return document.getDocumentElement();
	}

	public boolean isDigesterXml() {
		return document != null && "digester".equals(root().getLocalName()) && root().hasAttribute("version");
	}

	public String getVersion() {
		return root().getAttribute("version");
	}

	/** 1 = one file's entries, 2 = a folder's; 0 when not given. */
	public int getLevel() {
		try {
			return Integer.parseInt(root().getAttribute("level"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public File getTargetFile(File dir) {
		return root().hasAttribute("target") ? new File(dir, root().getAttribute("target")) : null;
	}

	public FileObject getTargetFile(FileObject dir) {
		try {
			return root().hasAttribute("target") ? dir.resolveFile(root().getAttribute("target")) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Adds the entries to out, names resolved against dir. Returns null on success, else the error.
	 * @param alternates whether alternate entries are read too
	 * @param ignoreNamespace accept elements of any namespace
	 * @param skipUnsupported skip digests of unsupported algorithms instead of failing
	 */
	public String readEntries(boolean alternates, File dir, Vector out, boolean ignoreNamespace, boolean skipUnsupported) throws Exception {
		return read(alternates, dir, null, out, ignoreNamespace, skipUnsupported);
	}

	public String readEntries(boolean alternates, FileObject dir, Vector out, boolean ignoreNamespace, boolean skipUnsupported) throws Exception {
		return read(alternates, null, dir, out, ignoreNamespace, skipUnsupported);
	}

	private String read(boolean alternates, File dir, FileObject url, Vector out, boolean ignoreNamespace, boolean skipUnsupported) throws Exception {
		for (Node n = root().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element file)) continue;
			String ns = file.getNamespaceURI();
			if (ns != null && !ignoreNamespace) return error("ERROR_NAMESPACE", "%ns%", ns);
			if (!"file".equals(file.getLocalName())) continue;
			String name = file.getAttribute("name");
			if (name.isEmpty()) return error("ERROR_MISSING", "%attr%", "name");
			long size, time;
			try {
				size = file.hasAttribute("size") ? Long.parseLong(file.getAttribute("size")) : -1L;
				time = file.hasAttribute("timestamp") ? Long.parseLong(file.getAttribute("timestamp")) : -1L;
			} catch (NumberFormatException e) {
				return error("ERROR_NUMBER", "%name%", name);
			}
			File f = dir != null ? new File(dir, name) : null;
			FileObject o = url != null ? url.resolveFile(name) : null;
			Vector entries = new Vector();
			for (Node d = file.getFirstChild(); d != null; d = d.getNextSibling()) {
				if (!(d instanceof Element digest) || !"digest".equals(digest.getLocalName())) continue;
				String algo = digest.getAttribute("algorithm");
				String text = digest.getTextContent().trim();
				boolean pgp = algo.equals("PGPSIG");
				if (!pgp && !DigestAlgorithms.isSupported(algo)) {
					if (skipUnsupported) continue;
					return error("ERROR_ALGO", "%algo%", algo).replace("%name%", name);
				}
				if (!pgp && (text.length() % 2 != 0 || !text.matches("[0-9A-Fa-f]+"))) return error("ERROR_HEX", "%name%", name);
				entries.addElement(new DigestEntry(f, o, algo, ByteUtils.toBytes(text), text, 0L, 1, "", null, size, time));
				if (!alternates) break;
			}
			if (entries.isEmpty()) return error("ERROR_MISSING", "%attr%", "digest");
			DigestEntry first = (DigestEntry) entries.remove(0);
			out.addElement(entries.isEmpty() ? first : new DigestEntry(f, o, first.getAlgorithm(), first.getDigestBytes(),
					first.getDigest(), 0L, 1, "", entries, size, time));
		}
		return null;
	}

	private static String error(String key, String pattern, String value) {
		return AppContext.getText(XmlDigestParser.class, key).replace(pattern, value);
	}

	/**
	 * The XML text of entries (DigestEntry, each with its alternates) named by names (relative to
	 * the XML file's folder, '/' separated). Size and timestamp are written when not negative.
	 */
	public static String toXml(int level, String target, String[] names, Vector entries) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<digester version=\"" + VERSION
				+ "\" level=\"" + level + "\" target=\"" + escape(target) + "\">\n");
		for (int i = 0; i < names.length; i++) {
			DigestEntry entry = (DigestEntry) entries.get(i);
			xml.append("  <file name=\"").append(escape(names[i])).append('"');
			if (entry.getSize() >= 0) xml.append(" size=\"").append(entry.getSize()).append('"');
			if (entry.getTimestamp() >= 0) xml.append(" timestamp=\"").append(entry.getTimestamp()).append('"');
			xml.append(">\n");
			Vector all = new Vector();
			all.add(entry);
			if (entry.getAlternateEntries() != null) all.addAll(entry.getAlternateEntries());
			for (Object o : all) {
				DigestEntry d = (DigestEntry) o;
				xml.append("    <digest algorithm=\"").append(escape(d.getAlgorithm())).append("\">").append(escape(d.getDigest()))
						.append("</digest>\n");
			}
			xml.append("  </file>\n");
		}
		return xml.append("</digester>\n").toString();
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
