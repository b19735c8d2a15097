/*
 * Reads a digest file in one of three forms and turns it into DigestEntry objects plus a
 * ParseResult that carries a type code, a status, a message and an entry count. The three forms
 * are GNU or BSD checksum lines, PGP signatures, and Digester XML. parseDigestFile first screens
 * the file and the caller's options, then hands off to one of the three parsers according to
 * fileType. Each parser collects entries in a local Vector and copies them into the caller's
 * entries Vector and entryFiles Hashtable only after parsing succeeded. entryFiles maps each entry
 * to the file it came from. When a messages Vector is given, progress and errors are appended as
 * two-element arrays: the text, then "out" or "err".
 */
package com.lf.digester.checksum;

import com.lf.commons.crypto.PgpUtils;
import com.lf.commons.crypto.digest.DigestAlgorithms;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.ByteUtils;
import com.lf.commons.util.TextUtils;
import com.lf.digester.check.CheckOptions;
import com.lf.digester.check.CheckTask;
import com.lf.digester.checksum.model.DigestEntry;
import com.lf.digester.checksum.model.ParseResult;
import com.lf.digester.core.AppContext;

import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.openpgp.PGPSignature;

/**
 * Used only through its static methods; the constructor below refuses normal instantiation.
 */
public class DigestFileParser {

	/**
	 * These are the texts the methods fetch through AppContext.getText with
	 * DigestFileParser.class; the %file%, %algo%, %class% and %version% placeholders are filled in
	 * by the code below.
	 */
	@Translations(
		entries={
			@Translation(key="UNEXPECTED_ERROR_CLASS",text="Unexpected error (%class%)"),
			@Translation(key="ERROR_MIXED_FORMATS",text="Mixed GNU and BSD lines"),
			@Translation(key="ERROR_MIXED_FORMATS_MSG",text="Error while reading file %file% (mixed GNU/BSD lines)"),
			@Translation(key="ERROR_INVALID_HEX",text="Invalid hex digest found"),
			@Translation(key="ERROR_INVALID_HEX_MSG",text="Error while reading file %file% (invalid hex)"),
			@Translation(key="ERROR_UNKNOWN_FORMAT",text="Not a GNU/BSD file"),
			@Translation(key="ERROR_UNKNOWN_FORMAT_MSG",text="Error while reading file %file% (not a GNU/BSD file)"),
			@Translation(key="ERROR_UNKNOWN_FORMAT_XML",text="Not a Digester XML file"),
			@Translation(key="ERROR_UNKNOWN_FORMAT_XML_MSG",text="Error while reading file %file% (unknown format)"),
			@Translation(key="ERROR_UNSUPPORTED_ALGO",text="Unsupported algorithm (%algo%)"),
			@Translation(key="ERROR_UNSUPPORTED_ALGO_MSG",text="Error while reading file %file% (unsupported algorithm)"),
			@Translation(key="ERROR_UNSUPPORTED_VERSION",text="Unsupported XML version (%version%)"),
			@Translation(key="ERROR_UNSUPPORTED_VERSION_MSG",text="Error while reading file %file% (unsupported version)"),
			@Translation(key="CHECKED_FILE_MSG",text="Analyzed digest file %file%"),
			@Translation(key="CHECKED_FILE_MSG_URL",text="Analyzed digest URL %url%"),
			@Translation(key="ERROR_INVALID_XML_MSG",text="Error while reading file %file% (invalid XML)"),
			@Translation(key="FILE_READ_ERROR_MSG",text="Unexpected error while reading file %file%"),
			@Translation(key="CHECKED_URL_MSG",text="Analyzed digest URL %url%"),
			@Translation(key="ERROR_INVALID_XML_MSG_URL",text="Error while reading URL %url% (invalid XML)"),
			@Translation(key="ERROR_UNSUPPORTED_VERSION_MSG_URL",text="Error while reading URL %url% (unsupported version)"),
			@Translation(key="ERROR_UNKNOWN_FORMAT_XML_URL",text="Not a Digester XML URL"),
			@Translation(key="ERROR_UNKNOWN_FORMAT_XML_MSG_URL",text="Error while reading URL %url% (unknown format)"),
			@Translation(key="URL_READ_ERROR_MSG",text="Unexpected error while reading URL %url%"),
			@Translation(key="ERROR_MIXED_FORMATS_MSG_URL",text="Error while reading URL %url% (mixed GNU/BSD lines)"),
			@Translation(key="ERROR_INVALID_HEX_MSG_URL",text="Error while reading URL %url% (invalid hex)"),
			@Translation(key="ERROR_UNSUPPORTED_ALGO_MSG_URL",text="Error while reading URL %url% (unsupported algorithm)"),
			@Translation(key="ERROR_UNKNOWN_FORMAT_URL",text="Not a GNU/BSD URL"),
			@Translation(key="ERROR_UNKNOWN_FORMAT_MSG_URL",text="Error while reading URL %url% (not a GNU/BSD URL)"),
			@Translation(key="ERROR_UNKNOWN_FORMAT_PGP",text="Not a PGP signature file"),
			@Translation(key="ERROR_UNKNOWN_FORMAT_PGP_MSG",text="Error while reading file %file% (not a PGP signature file)"),
			@Translation(key="ERROR_UNKNOWN_FORMAT_PGP_URL",text="Not a PGP signature URL"),
			@Translation(key="ERROR_UNKNOWN_FORMAT_PGP_MSG_URL",text="Error while reading URL %url% (not a PGP signature URL)")
		}
	)
	public DigestFileParser() throws InstantiationException {
		// Beans.isDesignTime() is true only inside a visual builder tool, so at run time any
		// attempt to construct the class throws.
		if(!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Parses a digest file (checksum, PGP signature or XML).
	 * @return the parse result
	 */
	public static ParseResult parseDigestFile(File file, Vector entries, Hashtable entryFiles, int fileType, boolean createMsg, Vector messages, String defaultAlgo, boolean allowGnu, boolean allowBsd, boolean typeAccepted, String sigFileFilter, boolean resolveFiles, String defaultParseResultMsg){
		
		// The screening branches below are tried in order and the first that applies decides the
		// result, so a file whose type is TYPE_NONE is abandoned before its existence is even
		// checked.
		ParseResult parseResult = null;
		
		// result status: 2 = error, 3 = abandoned
		if(fileType == CheckOptions.TYPE_NONE){
			String msg = AppContext.getText(CheckTask.class, "COMMENT_NO_DIGEST");
			parseResult = new ParseResult(file,fileType,3,msg,0);
			if(createMsg == true){
				// Doubles every backslash in the path, so C:\dir\a.md5 becomes C:\\dir\\a.md5,
				// before it is inserted for the (%file%) pattern.
				String escapedFilename = file.getAbsolutePath().replaceAll("([\\\\])", "\\\\\\\\");
				msg = AppContext.getFormattedText(CheckTask.class, "COMMENT_NO_DIGEST_MSG",new String[]{"(%file%)"},new String[]{escapedFilename});
				messages.addElement(new String[]{msg,"out"});
			}
		} else if(file.isFile() == false){
			// Anything that is not a regular file ends here with status 2 and an error message.
			String msg = AppContext.getText(CheckTask.class, "COMMENT_NO_FILE");
			parseResult = new ParseResult(file,fileType,2,msg,0);
			if(createMsg == true){
				String escapedFilename = file.getAbsolutePath().replaceAll("([\\\\])", "\\\\\\\\");
				msg = AppContext.getFormattedText(CheckTask.class, "COMMENT_NO_FILE_MSG",new String[]{"(%file%)"},new String[]{escapedFilename});
				messages.addElement(new String[]{msg,"err"});
			}
		} else if(file.exists() == false){
			String msg = AppContext.getText(CheckTask.class, "COMMENT_NOT_EXIST");
			parseResult = new ParseResult(file,fileType,2,msg,0);
			if(createMsg == true){
				String escapedFilename = file.getAbsolutePath().replaceAll("([\\\\])", "\\\\\\\\");
				msg = AppContext.getFormattedText(CheckTask.class, "COMMENT_NOT_EXIST_MSG",new String[]{"(%file%)"},new String[]{escapedFilename});
				messages.addElement(new String[]{msg,"err"});
			}
		} else if(file.canRead() == false){
			// An existing file that cannot be read is an error (status 2); no read is attempted.
			String msg = AppContext.getText(CheckTask.class, "COMMENT_CANNOT_READ");
			parseResult = new ParseResult(file,fileType,2,msg,0);
			if(createMsg == true){
				String escapedFilename = file.getAbsolutePath().replaceAll("([\\\\])", "\\\\\\\\");
				msg = AppContext.getFormattedText(CheckTask.class, "COMMENT_CANNOT_READ_MSG",new String[]{"(%file%)"},new String[]{escapedFilename});
				messages.addElement(new String[]{msg,"err"});
			}
		} else if(typeAccepted == false){
			// A type the caller does not accept is abandoned (status 3) rather than failed, so its
			// message goes to "out" instead of "err".
			String msg = AppContext.getText(CheckTask.class, "COMMENT_IGNORED_TYPE");
			parseResult = new ParseResult(file,fileType,3,msg,0);
			if(createMsg == true){
				String escapedFilename = file.getAbsolutePath().replaceAll("([\\\\])", "\\\\\\\\");
				msg = AppContext.getFormattedText(CheckTask.class, "COMMENT_IGNORED_TYPE_MSG",new String[]{"(%file%)"},new String[]{escapedFilename});
				messages.addElement(new String[]{msg,"out"});
			}
		} else if(fileType == CheckOptions.TYPE_XML){
			// Messages are passed on only when createMsg is set; null tells the parsers to report
			// nothing. Any type other than XML and PGP is read as a checksum file.
			parseResult = parseXmlDigestFile(file, entries, entryFiles, createMsg?messages:null, resolveFiles, defaultParseResultMsg);
		} else if(fileType == CheckOptions.TYPE_PGP){
			parseResult = parsePgpSignatureFile(file, entries, sigFileFilter, entryFiles, createMsg?messages:null, defaultParseResultMsg);
		} else {
			parseResult = parseChecksumFile(file, entries, entryFiles, defaultAlgo, allowGnu, allowBsd, createMsg?messages:null, defaultParseResultMsg);
		}		
		
		return parseResult;
		
	}
	
	/**
	 * Parses a GNU/BSD checksum file 
	 * @return the parse result
	 */
	public static ParseResult parseChecksumFile(File file, Vector entries, Hashtable entryFiles, String defaultAlgo, boolean allowGnu, boolean allowBsd, Vector messages, String defaultParseResultMsg){
			
		// file type: 1/2 = GNU, 3/4 = BSD, 100 = not determined
		int parseFileType = 100;
		// result status: 1 = ok, 2 = error
		int parseResultStatus = 1;
		// Stays the caller's default text unless an error replaces it.
		String parseResultMsg = defaultParseResultMsg;
				
		// Matches a hex digest, one or more spaces, an optional '*' or space marker, then the file
		// name; for "ab12 *disk.img", $1 is "ab12" and $3 is "disk.img".
		String gnuRegex = "^([A-Fa-f0-9]+)([ ]+[\\* ]?)(.+)$";
		// Matches "ALGO (name) = hex"; for "SHA256 (disk.img) = ab12", $1 is "SHA256", $2 is
		// "disk.img" and $3 is "ab12". The greedy (.+) lets a name contain parentheses up to the
		// last ") = ".
		String bsdRegex = "^([A-Za-z0-9\\-]+)[ ]+[\\(](.+)[\\)][ ]+[\\=][ ]+([A-Fa-f0-9]+)$";
		
		// Counts the accepted lines; every error path resets it to 0, so a failed result reports
		// no entries.
		int digestEntryCount = 0;
		
		// Staging area; its entries reach the caller only if the whole file parses.
		Vector digestEntries = null;
		LineNumberReader reader = null;
		
		try {
			
			digestEntries = new Vector(0);

			String line;
			// FileReader decodes with the platform default charset.
			reader = new LineNumberReader( new FileReader(file) );
			while ( (line = reader.readLine()) != null ) {
				// Blank or whitespace-only lines are skipped, so an empty file ends with status 1,
				// type 100 and a count of 0.
				if(line.trim().isEmpty()) continue;  // ignore blank lines
				// The regexes are anchored, so replaceFirst returns an empty string only when the
				// whole line matches; this is a full-line test. GNU is tried before BSD.
				if(allowGnu == true && line.replaceFirst(gnuRegex, "").isEmpty()){
					String digestVal = line.replaceFirst(gnuRegex, "$1");
					String filename = line.replaceFirst(gnuRegex, "$3");
					// The named file is resolved against the directory that holds the checksum
					// file.
					File digestFile = new File(file.getParent()+File.separator+filename);
					// Two hex characters make one byte, so an odd length such as "abc" is rejected
					// as invalid hex and stops the parse.
					if((digestVal.length()%2) == 0){
						digestEntryCount++;
						// A BSD line has already set type 3 or 4, so this GNU line makes the file
						// mixed and the whole parse fails.
						if(parseFileType == 3 || parseFileType == 4){
							parseResultMsg = AppContext.getText(DigestFileParser.class, "ERROR_MIXED_FORMATS");
							parseResultStatus = 2;
							digestEntryCount = 0;
							if(messages != null){
								String msg = AppContext.getText(DigestFileParser.class, "ERROR_MIXED_FORMATS_MSG");
								StringBuffer parseResultMsgBuff = new StringBuffer(msg);
								TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
								msg = parseResultMsgBuff.toString();
								messages.addElement(new String[]{msg,"err"});
							}
							break;
						}
						else if(digestEntryCount == 1 && FileMatcher.matches(file, digestFile) == true) parseFileType = 1;
						else parseFileType = 2;
						// GNU lines name no algorithm, so the caller's defaultAlgo is used and the
						// hex text is kept both as bytes and as a string.
						digestEntries.addElement(new DigestEntry(digestFile,null,defaultAlgo,ByteUtils.toBytes(digestVal),digestVal,0L,1,"",null,-1L,-1L));
					} else {
						digestEntryCount = 0;
						parseResultStatus = 2;
						parseResultMsg = AppContext.getText(DigestFileParser.class, "ERROR_INVALID_HEX");
						if(messages != null){
							String msg = AppContext.getText(DigestFileParser.class, "ERROR_INVALID_HEX_MSG");
							StringBuffer parseResultMsgBuff = new StringBuffer(msg);
							TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
							msg = parseResultMsgBuff.toString();
							messages.addElement(new String[]{msg,"err"});
						}
						break;
					}
				}
				else if(allowBsd == true && line.replaceFirst(bsdRegex, "").isEmpty()){
					// Reuses the parameter to hold this line's algorithm. The change is local to
					// this call, and the result is stored in the line's DigestEntry.
					defaultAlgo = line.replaceFirst(bsdRegex, "$1");
					String digestVal = line.replaceFirst(bsdRegex, "$3");
					String filename = line.replaceFirst(bsdRegex, "$2");
					File digestFile = new File(file.getParent()+File.separator+filename);
					// An algorithm that DigestAlgorithms does not support fails the whole file,
					// even if earlier lines were fine.
					if(DigestAlgorithms.isSupported(defaultAlgo) == false){
						parseResultStatus = 2;
						// The algorithm name matched only letters, digits and hyphens, so it
						// cannot contain '$' or a backslash when it is used as a replacement
						// string.
						parseResultMsg = AppContext.getText(DigestFileParser.class, "ERROR_UNSUPPORTED_ALGO").replaceAll("(%algo%)", defaultAlgo);
						digestEntryCount = 0;
						if(messages != null){
							String msg = AppContext.getText(DigestFileParser.class, "ERROR_UNSUPPORTED_ALGO_MSG");
							StringBuffer parseResultMsgBuff = new StringBuffer(msg);
							TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
							msg = parseResultMsgBuff.toString();
							messages.addElement(new String[]{msg,"err"});
						}
						break;						
					}
					else if((digestVal.length()%2) == 0){
						digestEntryCount++;
						// A GNU line has already set type 1 or 2, so this BSD line makes the file
						// mixed.
						if(parseFileType == 2 || parseFileType == 1){
							parseResultMsg = AppContext.getText(DigestFileParser.class, "ERROR_MIXED_FORMATS");
							parseResultStatus = 2;
							digestEntryCount = 0;
							if(messages != null){
								String msg = AppContext.getText(DigestFileParser.class, "ERROR_MIXED_FORMATS_MSG");
								StringBuffer parseResultMsgBuff = new StringBuffer(msg);
								TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
								msg = parseResultMsgBuff.toString();
								messages.addElement(new String[]{msg,"err"});
							}
							break;
						}
						else if(digestEntryCount == 1 && FileMatcher.matches(file, digestFile) == true) parseFileType = 3;
						else parseFileType = 4;
						digestEntries.addElement(new DigestEntry(digestFile,null,defaultAlgo,ByteUtils.toBytes(digestVal),digestVal,0L,1,"",null,-1L,-1L));
					} else {
						digestEntryCount = 0;
						parseResultStatus = 2;
						parseResultMsg = AppContext.getText(DigestFileParser.class, "ERROR_INVALID_HEX");
						if(messages != null){
							String msg = AppContext.getText(DigestFileParser.class, "ERROR_INVALID_HEX_MSG");
							StringBuffer parseResultMsgBuff = new StringBuffer(msg);
							TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
							msg = parseResultMsgBuff.toString();
							messages.addElement(new String[]{msg,"err"});
						}
						break;
					}
				} else { // invalid line
					// Any non-blank line that fits no enabled format fails the file; for example,
					// a BSD line when allowBsd is false ends up here.
					digestEntryCount = 0;
					parseResultStatus = 2;
					parseResultMsg = AppContext.getText(DigestFileParser.class, "ERROR_UNKNOWN_FORMAT");
					if(messages != null){
						String msg = AppContext.getText(DigestFileParser.class, "ERROR_UNKNOWN_FORMAT_MSG");
						StringBuffer parseResultMsgBuff = new StringBuffer(msg);
						TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
						msg = parseResultMsgBuff.toString();
						messages.addElement(new String[]{msg,"err"});
					}
					break;
				}
			}
			// Closed again in finally; closing a reader twice has no further effect.
			reader.close();
			
			// Entries are handed over only on success, so a file that fails partway adds none of
			// its earlier lines.
			if(parseResultStatus == 1){
				for(DigestEntry entry : (Vector<DigestEntry>)digestEntries){
					entries.addElement(entry);
					// Records which checksum file each entry came from.
					entryFiles.put(entry, file);					
				}
				if(messages != null){
					String msg = AppContext.getText(DigestFileParser.class, "CHECKED_FILE_MSG");
					StringBuffer parseResultMsgBuff = new StringBuffer(msg);
					TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
					msg = parseResultMsgBuff.toString();
					messages.addElement(new String[]{msg,"out"});
				}
			}
			
		} catch (Exception e) {			
			parseResultStatus = 2;
			// Covers I/O failures and anything thrown while building entries; the exception's
			// simple class name goes into the result message.
			parseResultMsg = AppContext.getText(DigestFileParser.class, "UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)", e.getClass().getSimpleName());
			if(messages != null){
				String msg = AppContext.getText(DigestFileParser.class, "FILE_READ_ERROR_MSG");
				StringBuffer parseResultMsgBuff = new StringBuffer(msg);
				TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
				msg = parseResultMsgBuff.toString();
				messages.addElement(new String[]{msg,"err"});
			}
		} finally {
			// Clearing the local staging Vector does not remove anything already added to the
			// caller's entries Vector.
			if(digestEntries != null) digestEntries.removeAllElements();
			if(reader != null){
				try {
					reader.close();
				} catch (Exception ex) {}
			}
		}

		// The type stays 100 when no line was accepted before the parse ended.
		ParseResult parseResult = new ParseResult(file,parseFileType,parseResultStatus,parseResultMsg,digestEntryCount);
		
		return parseResult;
		
	}

	/**
	 * Parses a PGP signature file
	 * @return the parse result
	 */
	public static ParseResult parsePgpSignatureFile(File file, Vector entries, String sigFileFilter, Hashtable entryFiles, Vector messages, String defaultParseResultMsg){
		
		// PGP results always carry type 5.
		int parseFileType = 5;
		// Charset used to turn each encoded signature back into text.
		String encoding = "UTF-8";
		
		// result status: 1 = ok, 2 = error
		int parseResultStatus = 1;
		String parseResultMsg = defaultParseResultMsg;
				
		int digestEntryCount = 0;
		
		Vector digestEntries = null;
		
		FileInputStream stream = null;
		
		PGPSignature[] sigs = null;
		Vector sigLines = null;
		
		try {
			
			digestEntries = new Vector(0);
			
			stream = new FileInputStream(file);
			
			// Signature texts are tried first. Only if none are found is the file read again as
			// binary or armored signature objects.
			sigLines = PgpUtils.readSignatureTexts(stream);
			if(sigLines.isEmpty()){ 
				// The first read consumed the stream, so it is closed and the file is opened again
				// from the start.
				stream.close();
				stream = new FileInputStream(file);
				sigs = PgpUtils.readSignatures(stream);
			}
				
			// Derives the signed file's name by removing a listed suffix; with ".asc .sig" and
			// "data.tar.asc" the target is "data.tar" in the same directory.
			String filename = stripSuffix(file,sigFileFilter);
			File targetFile = (filename != null) ? new File(file.getParent() + File.separator + filename) : null;
			// If no suffix applies, the entries point at the signature file itself.
			if(targetFile == null) targetFile = file;
				
			if(!sigLines.isEmpty()){
				for (String sigLine : (Vector<String>)sigLines) {
					// Each signature text becomes one entry with the algorithm name "PGPSIG".
					digestEntries.addElement(new DigestEntry(targetFile, null, "PGPSIG", ByteUtils.toBytes(sigLine), sigLine, 0L, 1, "", null, -1L, -1L));
				}
			} else if(sigs == null || sigs.length < 1){
				parseResultStatus = 2;
				parseResultMsg = AppContext.getText(DigestFileParser.class, "ERROR_UNKNOWN_FORMAT_PGP");
				if(messages != null){
					String msg = AppContext.getText(DigestFileParser.class, "ERROR_UNKNOWN_FORMAT_PGP_MSG");
					StringBuffer parseResultMsgBuff = new StringBuffer(msg);
					TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
					msg = parseResultMsgBuff.toString();
					messages.addElement(new String[]{msg,"err"});
				}				
			} else {
				for (PGPSignature sig : sigs) {
					// Each signature object is re-encoded through PgpUtils and decoded as UTF-8,
					// so both paths store text in the entry.
					String sigLine = new String(PgpUtils.encodeSignature(sig, true, null),encoding);
					digestEntries.addElement(new DigestEntry(targetFile, null, "PGPSIG", ByteUtils.toBytes(sigLine), sigLine, 0L, 1, "", null, -1L, -1L));
				}
			}

			if(parseResultStatus == 1){
				for(DigestEntry entry : (Vector<DigestEntry>)digestEntries){
					entries.addElement(entry);
					entryFiles.put(entry, file);					
					// The count is taken while copying, so on success it equals the number of
					// signatures, and on failure it stays 0.
					digestEntryCount++;
				}
				if(messages != null){
					String msg = AppContext.getText(DigestFileParser.class, "CHECKED_FILE_MSG");
					StringBuffer parseResultMsgBuff = new StringBuffer(msg);
					TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
					msg = parseResultMsgBuff.toString();
					messages.addElement(new String[]{msg,"out"});
				}				
			}

		} catch (Exception e) {			
			parseResultStatus = 2;
			parseResultMsg = AppContext.getText(DigestFileParser.class, "UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)", e.getClass().getSimpleName());
			if(messages != null){
				String msg = AppContext.getText(DigestFileParser.class, "FILE_READ_ERROR_MSG");
				StringBuffer parseResultMsgBuff = new StringBuffer(msg);
				TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
				msg = parseResultMsgBuff.toString();
				messages.addElement(new String[]{msg,"err"});
			}
		} finally {
			if(digestEntries != null) digestEntries.removeAllElements();
			// Clears the text list returned by PgpUtils, as well as the staging Vector.
			if(sigLines != null) sigLines.removeAllElements();
			if(stream != null){
				try {
					stream.close();
				} catch (Exception ex) {}				
			}
		}

		ParseResult parseResult = new ParseResult(file,parseFileType,parseResultStatus,parseResultMsg,digestEntryCount);
		
		return parseResult;
		
	}
	
	/**
	 * Parses an XML digest file
	 * @return the parse result
	 */
	public static ParseResult parseXmlDigestFile(File file, Vector digestEntriesDestVec, Hashtable digestEntryFilesHash, Vector messages, boolean resolveFiles, String defaultParseResultMsg){
		
		// Stays 100 unless the entries are read without error; it then becomes 7 or 8.
		int parseFileType = 100;
		// result status: 1 = ok, 2 = error
		int parseResultStatus = 1;
		String parseResultMsg = defaultParseResultMsg;
		int digestEntryCount = 0;
		
		Vector digestEntries = null;

		try {
			XmlDigestParser parser = new XmlDigestParser();
			// try-with-resources closes the stream after load even if load throws; the exception
			// then reaches the outer catch.
			try (InputStream stream = Files.newInputStream(file.toPath())) {
				parser.load(stream);
			}

			if(parser.isDigesterXml() == true){
				String xmlVer = parser.getVersion();
				// A missing version (null) or any value other than "1.0" or "1.1", for example
				// "2.0", is reported as unsupported.
				if(xmlVer != null && (xmlVer.equals("1.0") || xmlVer.equals("1.1"))){  // the only supported versions
				
					File filePath = file.getParentFile();
					digestEntries = new Vector(0);
					
					// Fills digestEntries with entries resolved against the XML file's directory.
					// It returns null on success, or an error text that becomes the result
					// message.
					String parseError = parser.readEntries(true, filePath, digestEntries, resolveFiles, false); 
					
					if(parseError == null){
						for(DigestEntry entry : (Vector<DigestEntry>)digestEntries){
							digestEntriesDestVec.addElement(entry);
							digestEntryFilesHash.put(entry, file);
							// The count includes alternate entries: three entries, one with two
							// alternates, give 5. Only the top-level entries are added to the
							// caller's Vector.
							digestEntryCount++;
							Vector alternateEntries = entry.getAlternateEntries();
							if(alternateEntries != null){
								digestEntryCount = digestEntryCount+alternateEntries.size();							
							}
						}
						int level = parser.getLevel();
						File digestFile = parser.getTargetFile(filePath);
						// Type 7 requires level 1 and a target file that FileMatcher.matches pairs
						// with the XML file; every other success is type 8.
						if(level == 1 && FileMatcher.matches(file, digestFile) == true) parseFileType = 7;
						else parseFileType = 8;
						if(messages != null){
							String msg = AppContext.getText(DigestFileParser.class, "CHECKED_FILE_MSG");
							StringBuffer parseResultMsgBuff = new StringBuffer(msg);
							TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
							msg = parseResultMsgBuff.toString();
							messages.addElement(new String[]{msg,"out"});
						}
					} else { // error
						parseResultStatus = 2;
						parseResultMsg = parseError;
						if(messages != null){
							String msg = AppContext.getText(DigestFileParser.class, "ERROR_INVALID_XML_MSG");
							StringBuffer parseResultMsgBuff = new StringBuffer(msg);
							TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
							msg = parseResultMsgBuff.toString();
							messages.addElement(new String[]{msg,"err"});
						}
					}
				} else { // unsupported version
					parseResultStatus = 2;
					// String.valueOf turns a missing version into the text "null" in the message.
					parseResultMsg = AppContext.getText(DigestFileParser.class, "ERROR_UNSUPPORTED_VERSION").replaceAll("(%version%)", String.valueOf(xmlVer));
					if(messages != null){
						String msg = AppContext.getText(DigestFileParser.class, "ERROR_UNSUPPORTED_VERSION_MSG");
						StringBuffer parseResultMsgBuff = new StringBuffer(msg);
						TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
						msg = parseResultMsgBuff.toString();
						messages.addElement(new String[]{msg,"err"});
					}
				}
			} else { // not xml
				parseResultStatus = 2;
				parseResultMsg = AppContext.getText(DigestFileParser.class, "ERROR_UNKNOWN_FORMAT_XML");
				if(messages != null){
					String msg = AppContext.getText(DigestFileParser.class, "ERROR_UNKNOWN_FORMAT_XML_MSG");
					StringBuffer parseResultMsgBuff = new StringBuffer(msg);
					TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
					msg = parseResultMsgBuff.toString();
					messages.addElement(new String[]{msg,"err"});
				}
			}

		} catch (Exception e) {			
			parseResultStatus = 2;
			parseResultMsg = AppContext.getText(DigestFileParser.class, "UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)", e.getClass().getSimpleName());
			if(messages != null){
				String msg = AppContext.getText(DigestFileParser.class, "FILE_READ_ERROR_MSG");
				StringBuffer parseResultMsgBuff = new StringBuffer(msg);
				TextUtils.replace(parseResultMsgBuff, "%file%", file.getAbsolutePath());
				msg = parseResultMsgBuff.toString();
				messages.addElement(new String[]{msg,"err"});
			}
		} finally {
			// Clears only the local staging Vector; the copied entries stay in the caller's
			// Vector.
			if(digestEntries != null) digestEntries.removeAllElements();
		}

		ParseResult parseResult = new ParseResult(file,parseFileType,parseResultStatus,parseResultMsg,digestEntryCount);
		
		return parseResult;
		
	}

	/**
	 * Returns the file name without the first suffix from the space-separated list that it ends
	 * with, or null if none match. The list order decides which suffix is tried first.
	 */
	private static String stripSuffix(File file, String suffixesSpec) {
		
		// A null or blank list means no target name can be derived, and the caller then falls back
		// to the signature file.
		if(suffixesSpec == null || suffixesSpec.trim().isEmpty()) return null;
		
		try {
			
			String[] suffixes = suffixesSpec.split("[ ]");
			
			String fileName = file.getName();
			
			for (String suffix : suffixes) {
				if(fileName.endsWith(suffix)){
					fileName = fileName.substring(0, fileName.length()-suffix.length());
					return fileName;
				}
			}
			
		} catch (Exception e) { }
		
		return null;
		
	}

}
