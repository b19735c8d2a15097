package com.lf.digester.checksum;

import com.lf.commons.crypto.PgpUtils;
import com.lf.commons.crypto.digest.DigestAlgorithms;
import com.lf.commons.util.ByteUtils;
import com.lf.commons.util.StringBuffers;
import com.lf.digester.check.CheckOptions;
import com.lf.digester.check.CheckTask;
import com.lf.digester.checksum.model.DigestEntry;
import com.lf.digester.checksum.model.ParseResult;
import com.lf.digester.core.AppContext;
import com.lf.vfslib.net.VFSUtils;

import java.beans.Beans;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;
import org.bouncycastle.openpgp.PGPSignature;

/**
 * Reader used to open and parse a digest file
 */
public class DigestFileReader
{

	/**
	 * Instances may only be created at design time; every other call throws, and all methods are
	 * static.
	 */
	public DigestFileReader() throws InstantiationException
	{
		if (!Beans.isDesignTime())
		{
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Checks run in this order: undetected type (100), not a file, missing, unreadable, then the
	 * typeAccepted flag. The first that holds decides. A probe that throws leaves its flag
	 * false, so a URL whose type cannot be read is reported as not a file. Result is 3 for the
	 * undetected or ignored type and 2 for the file problems. Parsing happens only when
	 * typeAccepted is true.
	 */
	public static ParseResult checkUrl(final FileObject url, final Vector entries, final Hashtable sources, final int type,
			final boolean reportSuccess, final Vector messages, final String defaultAlgorithm, final boolean allowGnu,
			final boolean allowBsd, final TreeMap urlCache, final long maxFileSizeToCache, final boolean typeAccepted,
			final String pgpStripSuffix, final boolean ignoreNamespaceForXml, final String sourceDesc)
	{

		int result;
		String error;

		// Make sure the URL resolved to a file
		boolean isFile = false;
		try
		{
			isFile = url.getType().equals(FileType.FILE);
		}
		catch (Exception ex)
		{
			// isFile stays false
		}

		// Make sure the file exists
		boolean isExists = false;
		try
		{
			isExists = url.exists();
		}
		catch (Exception ex)
		{
			// isExists stays false
		}

		// Make sure we can read the file
		boolean isReadable = false;
		try
		{
			isReadable = url.isReadable();
		}
		catch (Exception ex)
		{
			// File not readable
		}

		// If the auto-discover type did not detect a digest type
		if (type == CheckOptions.TYPE_NONE)
		{
			// Record that we could not detect the digest type
			error = AppContext.getMessage(CheckTask.class, "COMMENT_URL_NO_DIGEST");
			result = 3;

			if (reportSuccess)
			{
				String errorMsg = AppContext.getMessage(CheckTask.class, "COMMENT_URL_NO_DIGEST_MSG", new String[] { "(%url%)" },
						new String[] { VFSUtils.getDisplayURIUsernameOnly(url, null) });
				messages.addElement(new String[] { errorMsg, "out" });
			}
		}
		// Else if not a file
		else if (!isFile)
		{
			// Record the error
			error = AppContext.getMessage(CheckTask.class, "COMMENT_URL_NO_FILE");
			result = 2;

			if (reportSuccess)
			{
				final String errorMsg = AppContext.getMessage(CheckTask.class, "COMMENT_URL_NO_FILE_MSG", new String[] { "(%url%)" },
						new String[] { VFSUtils.getDisplayURIUsernameOnly(url, null) });
				messages.addElement(new String[] { errorMsg, "err" });
			}
		}
		// Else if file does not exist
		else if (!isExists)
		{
			// Record the error
			error = AppContext.getMessage(CheckTask.class, "COMMENT_URL_NOT_EXIST");
			result = 2;

			if (reportSuccess)
			{
				String errorMsg = AppContext.getMessage(CheckTask.class, "COMMENT_URL_NOT_EXIST_MSG", new String[] { "(%url%)" },
						new String[] { VFSUtils.getDisplayURIUsernameOnly(url, null) });
				messages.addElement(new String[] { errorMsg, "err" });
			}
		}
		// Else if we cannot read the file
		else if (!isReadable)
		{
			// Record the error
			error = AppContext.getMessage(CheckTask.class, "COMMENT_URL_CANNOT_READ");
			result = 2;

			if (reportSuccess)
			{
				String errorMsg = AppContext.getMessage(CheckTask.class, "COMMENT_URL_CANNOT_READ_MSG", new String[] { "(%url%)" },
						new String[] { VFSUtils.getDisplayURIUsernameOnly(url, null) });
				messages.addElement(new String[] { errorMsg, "err" });
			}
		}
		// Else if user has disabled support for this digest type
		else if (!typeAccepted)
		{
			// Record the ignored type
			error = AppContext.getMessage(CheckTask.class, "COMMENT_URL_IGNORED_TYPE");
			result = 3;

			if (reportSuccess)
			{
				String errorMsg = AppContext.getMessage(CheckTask.class, "COMMENT_URL_IGNORED_TYPE_MSG", new String[] { "(%url%)" },
						new String[] { VFSUtils.getDisplayURIUsernameOnly(url, null) });
				messages.addElement(new String[] { errorMsg, "out" });
			}
		}
		else
		{

			ParseResult parseResult = null;

			// Else if digest type is XML
			if (type == CheckOptions.TYPE_XML)
			{
				// Type 1 goes to the XML parser, 3 to PGP, and every other value to the hex list
				// parser. Detail messages are passed only when reportSuccess is true.
				parseResult = parseXmlDigest(url, entries, sources, (reportSuccess ? messages : null), urlCache, maxFileSizeToCache,
						ignoreNamespaceForXml, sourceDesc);
			}
			// Else if digest type is PGP
			else if (type == CheckOptions.TYPE_PGP)
			{
				parseResult = parsePgpSignatures(url, entries, pgpStripSuffix, sources, (reportSuccess ? messages : null), urlCache,
						maxFileSizeToCache, sourceDesc);
			}
			// Else if digest type is hex digest list
			else
			{
				parseResult = parseHexDigestList(url, entries, sources, defaultAlgorithm, allowGnu, allowBsd,
						(reportSuccess ? messages : null), urlCache, maxFileSizeToCache, sourceDesc);
			}

			// The parser's result is returned as is, bypassing the result built below.
			return parseResult;
		}

		// Create and return the result
		return new ParseResult(url, type, result, error, 0, null);
	}

	/**
	 * Given a URL that appears to be a hex-digest file (either traditional or gnu
	 * coreutils format), parse and return the embedded digest info. Optionally
	 * report details on the process.
	 */
	public static ParseResult parseHexDigestList(final FileObject url, final Vector digestInfo, final Hashtable digestSources,
			final String defaultAlgorithm, final boolean allowGnu, final boolean allowBsd, final Vector detailMessages,
			final TreeMap urlCache, final long maxFileSizeToCache, final String sourceDesc)
	{

		// Stays 100, the same value checkUrl treats as no detected digest type, until a line is
		// accepted. After a failure it keeps the format code reached before the rejected line.
		int hexReturnCode = 100;
		// Result 1 is success and 2 is failure; on success error carries sourceDesc. An empty or
		// blank-only file stays at result 1 with code 100 and adds no entries.
		int result = 1;
		String error = sourceDesc;

		int entryCount = 0;
		String gnuHexDigestRegExp = "^([A-Fa-f0-9]+)([ ]+[\\* ]?)(.+)$";
		String tradHexDigestRegExp = "^([A-Za-z0-9\\-]+)[ ]+[\\(](.+)[\\)][ ]+[\\=][ ]+([A-Fa-f0-9]+)$";
		String line = null;
		Vector items = new Vector(0);
		LineNumberReader reader = null;

		try
		{
			// Open the URL to the digest file and connect a reader to it
			InputStream raw = VFSUtils.openCachedURL(url, urlCache, maxFileSizeToCache);
			reader = new LineNumberReader(new InputStreamReader(raw));

			// Read the digest file line by line
			while ((line = reader.readLine()) != null)
			{

				// Ignore empty lines
				if (line.trim().isEmpty())
				{
					continue;
				}

				// Else if line appears to look like gnu coreutil file
				if ((allowGnu) && (line.replaceFirst(gnuHexDigestRegExp, "").isEmpty()))
				{
					// Obtain the separate components
					String hexDigest = line.replaceFirst(gnuHexDigestRegExp, "$1");
					// Filenames are resolved against the directory that holds the digest file.
					String filename = line.replaceFirst(gnuHexDigestRegExp, "$3");

					// Calculate the address to the file
					FileObject urlToFile = VFSUtils.getRelativeFileURL(null, url.getParent(), filename);

					// Validate the hex digest
					if (hexDigest.length() % 2 == 0)
					{

						// There is no threshold on counting consecutive files
						entryCount++;

						// If return code indicates users already started building up a list using
						// the other kind of list syntax
						if ((hexReturnCode == 3) || (hexReturnCode == 4))
						{
							// Every failure zeroes the counter, so a failed parse reports 0
							// consecutive items.
							result = 2;
							error = AppContext.getMessage(DigestFileParser.class, "ERROR_MIXED_FORMATS");

							// Zero out the counter
							entryCount = 0;

							// Record the message
							if (detailMessages != null)
							{
								String msg = AppContext.getMessage(DigestFileParser.class, "ERROR_MIXED_FORMATS_MSG_URL");
								StringBuffer msgbuf = new StringBuffer(msg);
								StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
								String msgStr = msgbuf.toString();
								detailMessages.addElement(new String[] { msgStr, "err" });
							}
						}
						// Else keep collecting entries of this format
						else
						{
							// Single-file format only while the first entry is read and it belongs to the digest file
							if ((entryCount == 1) && FileMatcher.matches(url, urlToFile))
							{
								hexReturnCode = 1;
							}
							else
							{
								hexReturnCode = 2;
							}

							// Store info into the vector
							final DigestEntry item = new DigestEntry(null, urlToFile, defaultAlgorithm, ByteUtils.toBytes(hexDigest), hexDigest, 0, 1,
									"", null, -1, -1);
							// The entry above takes defaultAlgorithm because gnu lines carry no
							// algorithm name.
							items.addElement(item);
							continue;
						}

					}
					// Else not a valid hex digest
					else
					{
						result = 2;
						error = AppContext.getMessage(DigestFileParser.class, "ERROR_INVALID_HEX");

						// Zero out the counter
						entryCount = 0;

						// Record the message
						if (detailMessages != null)
						{
							String msg = AppContext.getMessage(DigestFileParser.class, "ERROR_INVALID_HEX_MSG_URL");
							StringBuffer msgbuf = new StringBuffer(msg);
							StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
							String msgStr = msgbuf.toString();
							detailMessages.addElement(new String[] { msgStr, "err" });
						}
					}
				}
				// Else if line appears to look like traditional file
				else if ((allowBsd) && (line.replaceFirst(tradHexDigestRegExp, "").isEmpty()))
				{
					// Obtain the separate components
					String algo = line.replaceFirst(tradHexDigestRegExp, "$1");
					String hexDigest = line.replaceFirst(tradHexDigestRegExp, "$3");
					String filename = line.replaceFirst(tradHexDigestRegExp, "$2");

					// Calculate the address to the file
					FileObject urlToFile = VFSUtils.getRelativeFileURL(null, url.getParent(), filename);

					// If valid algo name
					if (DigestAlgorithms.isSupported(algo))
					{
						// Validate the hex digest
						if (hexDigest.length() % 2 == 0)
						{

							// There is no threshold on counting consecutive files
							entryCount++;

							// If return code indicates users already started building up a list using
							// the other kind of list syntax
							if ((hexReturnCode == 1) || (hexReturnCode == 2))
							{
								result = 2;
								error = AppContext.getMessage(DigestFileParser.class, "ERROR_MIXED_FORMATS");

								// Zero out the counter
								entryCount = 0;

								// Record the message
								if (detailMessages != null)
								{
									String msg = AppContext.getMessage(DigestFileParser.class, "ERROR_MIXED_FORMATS_MSG_URL");
									StringBuffer msgbuf = new StringBuffer(msg);
									StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
									String msgStr = msgbuf.toString();
									detailMessages.addElement(new String[] { msgStr, "err" });
								}
							}
							// Else keep collecting entries of this format
							else
							{
								// Single-file format only while the first entry is read and it belongs to the digest file
								if ((entryCount == 1) && FileMatcher.matches(url, urlToFile))
								{
									hexReturnCode = 3;
								}
								else
								{
									hexReturnCode = 4;
								} // end if

								// Store info into the vector
								final DigestEntry item = new DigestEntry(null, urlToFile, algo, ByteUtils.toBytes(hexDigest), hexDigest, 0, 1, "", null, -1,
										-1);
								items.addElement(item);
								continue;
							}

						}
						// Else not a valid hex digest
						else
						{
							result = 2;
							error = AppContext.getMessage(DigestFileParser.class, "ERROR_INVALID_HEX");

							// Zero out the counter
							entryCount = 0;

							// Record the message
							if (detailMessages != null)
							{
								String msg = AppContext.getMessage(DigestFileParser.class, "ERROR_INVALID_HEX_MSG_URL");
								StringBuffer msgbuf = new StringBuffer(msg);
								StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
								String msgStr = msgbuf.toString();
								detailMessages.addElement(new String[] { msgStr, "err" });
							}
						}

					}
					// Else unsupported algo
					else
					{
						result = 2;
						// The algo group matches only [A-Za-z0-9-], so as a replaceAll replacement
						// it holds no '$' or '\'. The parentheses in the pattern form a group, so
						// only %algo% itself is replaced.
						error = (AppContext.getMessage(DigestFileParser.class, "ERROR_UNSUPPORTED_ALGO")).replaceAll("(%algo%)", algo);

						// Zero out the counter
						entryCount = 0;

						// Record the message
						if (detailMessages != null)
						{
							String msg = AppContext.getMessage(DigestFileParser.class, "ERROR_UNSUPPORTED_ALGO_MSG_URL");
							StringBuffer msgbuf = new StringBuffer(msg);
							StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
							String msgStr = msgbuf.toString();
							detailMessages.addElement(new String[] { msgStr, "err" });
						}
					}
				}
				// Else we do not recognize the line as either type
				else
				{
					result = 2;
					error = AppContext.getMessage(DigestFileParser.class, "ERROR_UNKNOWN_FORMAT_URL");

					// Zero out the counter
					entryCount = 0;

					// Record the message
					if (detailMessages != null)
					{
						String msg = AppContext.getMessage(DigestFileParser.class, "ERROR_UNKNOWN_FORMAT_MSG_URL");
						StringBuffer msgbuf = new StringBuffer(msg);
						StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
						String msgStr = msgbuf.toString();
						detailMessages.addElement(new String[] { msgStr, "err" });
					}
				}

				// Stop reading at the first line that was not accepted
				break;

			}

			// Close the reference to the digest file
			reader.close();

			// If success
			if (result == 1)
			{
				// Copy elements into hash table
				Enumeration itr = items.elements();
				// Entries reach the caller's vector only on success, and each is mapped to this
				// digest file in digestSources. The finally block clears only the local vector,
				// not the shared entries.
				while (itr.hasMoreElements())
				{
					DigestEntry item = (DigestEntry) itr.nextElement();
					digestInfo.addElement(item);
					digestSources.put(item, url);
				}

				// Record message
				if (detailMessages != null)
				{
					String msg = AppContext.getMessage(DigestFileParser.class, "CHECKED_URL_MSG");
					StringBuffer msgbuf = new StringBuffer(msg);
					StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
					String msgStr = msgbuf.toString();
					detailMessages.addElement(new String[] { msgStr, "out" });
				}
			}

		}
		catch (Exception e)
		{
			// Indicated error reading from the file
			result = 2;
			// Any exception, including one from opening or reading the stream, yields result 2,
			// with the exception's simple class name in the error.
			error = (AppContext.getMessage(DigestFileParser.class, "UNEXPECTED_ERROR_CLASS")).replaceAll("(%class%)", e.getClass().getSimpleName());

			// Produce a debug message
			if (detailMessages != null)
			{
				String msg = AppContext.getMessage(DigestFileParser.class, "URL_READ_ERROR_MSG");
				StringBuffer msgbuf = new StringBuffer(msg);
				StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
				String msgStr = msgbuf.toString();
				detailMessages.addElement(new String[] { msgStr, "err" });
			}
		}
		finally
		{

			// Clear out memory
			if (items != null)
			{
				items.removeAllElements();
				items = null;
			}

			// Close the reader on the error paths too
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception ignore)
				{
				}
			}

		} // end try

		// Create and return the result
		return new ParseResult(url, hexReturnCode, result, error, entryCount, null);
	}

	/**
	 * Parse detached PGP signatures and return the list of DigestEntries. Optional
	 * details messages on the process can also be returned.
	 */
	public static ParseResult parsePgpSignatures(final FileObject url, final Vector digestInfo, final String pgpStripSuffix,
			final Hashtable digestSources, final Vector detailMessages, final TreeMap urlCache, final long maxFileSizeToCache, final String sourceDesc)
	{

		// PGP files always report code 5 and, on success, the number of signatures.
		int pgpReturnCode = 5;
		int result = 1;
		String error = sourceDesc;

		final String asciiEncoding = "UTF-8";
		int entryCount = 0;
		Vector items = new Vector(0);
		Vector ascii = null;
		PGPSignature[] binary = null;
		InputStream stream = null;
		try
		{

			// Parse the PGP signature file
			stream = VFSUtils.openCachedURL(url, urlCache, maxFileSizeToCache);
			// Armored text is tried first. Only when it yields nothing is the consumed stream
			// closed and the file opened again from the start and read as binary signatures.
			ascii = PgpUtils.readSignatureTexts(stream);
			if (ascii.isEmpty())
			{
				stream.close();
				stream = VFSUtils.openCachedURL(url, urlCache, maxFileSizeToCache);
				binary = PgpUtils.readSignatures(stream);
			}

			// Remove a configured signature suffix from the filename
			String newFilename = stripSuffix(url, pgpStripSuffix);

			// Mimic filename
			FileObject urlToFile = null;
			// The signed file is the signature's name minus a configured suffix, in the same
			// directory. With no suffix match, or no resolvable URL, it falls back to the
			// signature file itself.
			urlToFile = (newFilename != null ? VFSUtils.getRelativeFileURL(null, url.getParent(), newFilename) : null);
			if (urlToFile == null)
			{
				urlToFile = url;
			}

			// If ASCII signatures were found
			if (!ascii.isEmpty())
			{
				for (String a : (Vector<String>) ascii)
				{
					items.addElement(new DigestEntry(null, urlToFile, "PGPSIG", ByteUtils.toBytes(a), a, 0, 1, "", null, -1, -1));
				}
			}
			// Else if binary data found
			else if ((binary != null) && (binary.length >= 1))
			{
				for (PGPSignature b : binary)
				{
					// Binary signatures are turned into armored text, so entries carry the same
					// form as in the ASCII branch.
					byte[] armored = PgpUtils.encodeSignature(b, true, null);
					String armoredText = new String(armored, asciiEncoding);
					items.addElement(new DigestEntry(null, urlToFile, "PGPSIG", ByteUtils.toBytes(armoredText), armoredText, 0, 1, "", null, -1, -1));
				}
			}
			else
			{
				result = 2;
				error = AppContext.getMessage(DigestFileParser.class, "ERROR_UNKNOWN_FORMAT_PGP_URL");

				// Produce a debug message
				if (detailMessages != null)
				{
					String msg = AppContext.getMessage(DigestFileParser.class, "ERROR_UNKNOWN_FORMAT_PGP_MSG_URL");
					StringBuffer msgbuf = new StringBuffer(msg);
					StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
					String msgStr = msgbuf.toString();
					detailMessages.addElement(new String[] { msgStr, "err" });
				}
			}

			// If success
			if (result == 1)
			{
				// Copy elements into hash table
				Enumeration itr = items.elements();
				while (itr.hasMoreElements())
				{
					DigestEntry item = (DigestEntry) itr.nextElement();
					digestInfo.addElement(item);
					digestSources.put(item, url);
					entryCount++;
				}

				// Record message
				if (detailMessages != null)
				{
					String msg = AppContext.getMessage(DigestFileParser.class, "CHECKED_FILE_MSG_URL");
					StringBuffer msgbuf = new StringBuffer(msg);
					StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
					String msgStr = msgbuf.toString();
					detailMessages.addElement(new String[] { msgStr, "out" });
				}
			}

		}
		catch (Exception e)
		{

			result = 2;
			error = (AppContext.getMessage(DigestFileParser.class, "UNEXPECTED_ERROR_CLASS")).replaceAll("(%class%)", e.getClass().getSimpleName());

			// Produce a debug message
			if (detailMessages != null)
			{
				String msg = AppContext.getMessage(DigestFileParser.class, "URL_READ_ERROR_MSG");
				StringBuffer msgbuf = new StringBuffer(msg);
				StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
				String msgStr = msgbuf.toString();
				detailMessages.addElement(new String[] { msgStr, "err" });
			}
		}
		finally
		{

			// Clear out memory
			if (items != null)
			{
				items.removeAllElements();
				items = null;
			}
			if (ascii != null)
			{
				ascii.removeAllElements();
			}

			// Cleanup the stream
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (Exception ignore)
				{
				}
				stream = null;
			}
		}

		// Create and return the result
		return new ParseResult(url, pgpReturnCode, result, error, entryCount, null);
	}

	/**
	 * Given a FileObject of an XML digest file, parse the XML data and produce
	 * DigestEntries
	 */
	public static ParseResult parseXmlDigest(final FileObject url, final Vector digestInfo, final Hashtable digestSources,
			final Vector detailMessages, final TreeMap urlCache, final long maxFileSizeToCache, final boolean ignoreNamespace,
			final String sourceDesc)
	{

		// Stays 100 on every failure path. It becomes 7 or 8 only after the entries were read.
		int xmlReturnCode = 100;
		int result = 1;
		String error = sourceDesc;

		Vector items = null;
		int entryCount = 0;

		try
		{
			// Parse the URL
			XmlDigestParser xml = new XmlDigestParser();
			try (InputStream fin = VFSUtils.openCachedURL(url, urlCache, maxFileSizeToCache))
			{
				xml.load(fin);
			}

			// If the document is recognized as an XML digest
			if (xml.isDigesterXml())
			{
				// Verify version
				final String xmlVersion = xml.getVersion();
				// Only versions 1.0 and 1.1 are accepted; a missing version takes the unsupported
				// branch.
				if ((xmlVersion != null) && (xmlVersion.equals("1.0") || xmlVersion.equals("1.1")))
				{
					// Read the digest entries from the document
					FileObject source = VFSUtils.getParent(url);
					items = new Vector(0);
					String parseError = xml.readEntries(true, source, items, ignoreNamespace, false);
					if (parseError == null)
					{
						// Copy elements into hash table
						for (final Enumeration itr = items.elements();itr.hasMoreElements();)
						{
							final DigestEntry item = (DigestEntry) itr.nextElement();
							digestInfo.addElement(item);
							digestSources.put(item, url);
							// The count includes sub-entries. Example: two entries, one with three
							// sub-entries, give 5.
							entryCount++;
							Vector subItems = item.getAlternateEntries();
							if (subItems != null)
							{
								entryCount += subItems.size();
							}
						}

						// Set return code to indicate format
						final int type = xml.getLevel();
						FileObject path = xml.getTargetFile(source);
						// Code 7 needs digest type 1 and a target beside the digest file; every
						// other case gives 8.
						if ((type == 1) && (FileMatcher.matches(url, path)))
						{
							xmlReturnCode = 7;
						}	
						else
						{
							xmlReturnCode = 8;
						}	

						// Record message
						if (detailMessages != null)
						{
							String msg = AppContext.getMessage(DigestFileParser.class, "CHECKED_URL_MSG");
							StringBuffer msgbuf = new StringBuffer(msg);
							StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
							String msgStr = msgbuf.toString();
							detailMessages.addElement(new String[] { msgStr, "out" });
						}
					}
					// Else
					else
					{
						// Operation cannot continue because the operation could not understand
						// the XML digest document
						result = 2;
						error = parseError;

						// Record message
						if (detailMessages != null)
						{
							String msg = AppContext.getMessage(DigestFileParser.class, "ERROR_INVALID_XML_MSG_URL");
							StringBuffer msgbuf = new StringBuffer(msg);
							StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
							String msgStr = msgbuf.toString();
							detailMessages.addElement(new String[] { msgStr, "err" });
						}
					}
				}
				// Else unsupported version found
				else
				{
					// Operation cannot continue because the XML digest version is not supported
					result = 2;
					error = (AppContext.getMessage(DigestFileParser.class, "ERROR_UNSUPPORTED_VERSION")).replaceAll("(%version%)", String.valueOf(xmlVersion));

					// Record message
					if (detailMessages != null)
					{
						String msg = AppContext.getMessage(DigestFileParser.class, "ERROR_UNSUPPORTED_VERSION_MSG_URL");
						StringBuffer msgbuf = new StringBuffer(msg);
						StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
						String msgStr = msgbuf.toString();
						detailMessages.addElement(new String[] { msgStr, "err" });
					}
				}
			}
			// Else not an XML digest, so quit now
			else
			{
				// Operation cannot continue because the given file was not recognized
				// as an XML digest format file
				result = 2;
				error = AppContext.getMessage(DigestFileParser.class, "ERROR_UNKNOWN_FORMAT_XML_URL");

				// Record the message
				if (detailMessages != null)
				{
					String msg = AppContext.getMessage(DigestFileParser.class, "ERROR_UNKNOWN_FORMAT_XML_MSG_URL");
					StringBuffer msgbuf = new StringBuffer(msg);
					StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
					String msgStr = msgbuf.toString();
					detailMessages.addElement(new String[] { msgStr, "err" });
				}
			}
		}
		catch (Exception e)
		{

			// Indicate error reading file, so quit now
			result = 2;
			error = (AppContext.getMessage(DigestFileParser.class, "UNEXPECTED_ERROR_CLASS")).replaceAll("(%class%)", e.getClass().getSimpleName());

			// Record the error
			if (detailMessages != null)
			{
				String msg = AppContext.getMessage(DigestFileParser.class, "URL_READ_ERROR_MSG");
				StringBuffer msgbuf = new StringBuffer(msg);
				StringBuffers.replace(msgbuf, "%url%", VFSUtils.getDisplayURIUsernameOnly(url, null));
				String msgStr = msgbuf.toString();
				detailMessages.addElement(new String[] { msgStr, "err" });
			}

		}
		finally
		{

			// Cleanup items
			if (items != null)
			{
				items.removeAllElements();
				items = null;
			}

		} // end try

		// Create and return the result
		return new ParseResult(url, xmlReturnCode, result, error, entryCount, null);
	}

	/** Utility method used to strip filename suffix for PGP signatures */
	private static String stripSuffix(final FileObject file, final String pgpStripSuffix)
	{
		// No configured suffix means no target name, so the caller uses the signature file itself.
		if ((pgpStripSuffix == null) || (pgpStripSuffix.trim().isEmpty()))
		{
			return null;
		}
		String newFilename = null;
		try
		{
			// Suffixes are separated by spaces and tried in order. The first one the base name
			// ends with is removed, once. Example: ".asc .sig" turns "a.tar.sig" into "a.tar".
			// Returns null when none matches or the name cannot be read.
			String[] suffixes = pgpStripSuffix.split("[ ]");
			String filename = file.getName().getBaseName();
			for (String s : suffixes)
			{
				if (filename.endsWith(s))
				{
					newFilename = filename.substring(0, filename.length() - s.length());
					break;
				}
			}
		}
		catch (Exception ex)
		{
			newFilename = null;
		}
		return newFilename;
	}
}
