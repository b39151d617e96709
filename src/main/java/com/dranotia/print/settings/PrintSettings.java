/*
 * Holds the metadata and settings of one print-ready document: job name, file, title, owner, size,
 * priority, duplex, nUp, copies and MIME type. Validating setters throw IllegalArgumentException
 * and leave the field unchanged when a value is out of range, too long or not in an allowed set.
 * The other setters store their argument as given. String getters return a new String built from
 * the stored value. The supported MIME types form a shared static set built on first use, and
 * callers receive only copies of it.
 */
package com.dranotia.print.settings;

import java.util.HashSet;

/*
 * Represents a set of settings pertaining to printing a print-ready document.
 */
public class PrintSettings {
	
	/**
	 * The length limits are inclusive: a 255-character value is stored, a 256-character one
	 * throws.
	 */
	public static final int MAX_FILENAME_LENGTH = 255;
	public static final int MAX_TITLE_LENGTH = 255;
	public static final int MAX_DESCRIPTION_LENGTH = 255;
	public static final int MAX_EMAIL_LENGTH = 255;
	public static final int PRIORITY_HIGH = 1;
	public static final int PRIORITY_NORMAL = 0;
	public static final String DUPLEX_OFF = "off";
	public static final String DUPLEX_SHORT_EDGE = "short";
	public static final String DUPLEX_LONG_EDGE = "long";
	/**
	 * Same value as DUPLEX_OFF, so a new object starts with duplex off.
	 */
	public static final String DUPLEX_DEFAULT = DUPLEX_OFF;
	public static final int MIN_COPIES = 1;
	public static final int DEFAULT_NUP = 1;
	public static final int[] VALID_NUP_VALUES = { DEFAULT_NUP, 2, 3, 4, 6, 9, 12, 16 };
	public static final int MAX_COPIES = 999;
	public static final int DEFAULT_COPIES = 1;	
	
	/**
	 * Stays null until the first getSupportedMimeTypes call fills it; later calls reuse the filled
	 * set.
	 */
	protected static HashSet<String> SUPPORTED_MIME_TYPES = null;
	public static HashSet<String> getSupportedMimeTypes() {
		if (null == SUPPORTED_MIME_TYPES) {
			SUPPORTED_MIME_TYPES = new HashSet<String>();
			
			SUPPORTED_MIME_TYPES.add("application/vnd.oasis.opendocument.text");
			SUPPORTED_MIME_TYPES.add("application/vnd.oasis.opendocument.spreadsheet");
			SUPPORTED_MIME_TYPES.add("application/vnd.oasis.opendocument.presentation");
			SUPPORTED_MIME_TYPES.add("application/vnd.oasis.opendocument.graphics");
			SUPPORTED_MIME_TYPES.add("application/vnd.ms-excel");
			SUPPORTED_MIME_TYPES.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			SUPPORTED_MIME_TYPES.add("application/vnd.ms-powerpoint");
			SUPPORTED_MIME_TYPES.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
			SUPPORTED_MIME_TYPES.add("text/html");
			SUPPORTED_MIME_TYPES.add("text/plain");
			SUPPORTED_MIME_TYPES.add("application/msword");
			SUPPORTED_MIME_TYPES.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");					
			SUPPORTED_MIME_TYPES.add("image/gif");
			SUPPORTED_MIME_TYPES.add("image/jpeg");
			SUPPORTED_MIME_TYPES.add("image/tiff");			
			SUPPORTED_MIME_TYPES.add("application/pdf");
			SUPPORTED_MIME_TYPES.add("application/postscript");
			SUPPORTED_MIME_TYPES.add("application/vnd.hp-PCL");
			SUPPORTED_MIME_TYPES.add("application/vnd.hp-PCLXL");			
		}
		// Returns a copy, so a caller that adds or removes entries cannot change what setMimeType
		// accepts.
		return new HashSet<String>(SUPPORTED_MIME_TYPES);
	}
	
	private String jobName;
	private String fileName;
	private String title;
	private String description;
	private String owner;
	private String email;
	private String comment;
	private int pageCount;
	private long fileSize;
	private int priority;
	private String duplex;
	private int nUp;
	private boolean collate;
	private int copies;
	private String mimeType;
	/**
	 * Whether the document prints in colour; on by default, as in the cloud print metadata.
	 */
	private boolean color;
	
	public PrintSettings() {
		jobName = "";
		fileName = "";
		title = "";
		description = "";
		owner = "";
		email = "";
		comment = "";
		pageCount = 0;
		fileSize = 0;
		priority = PRIORITY_NORMAL;
		duplex = DUPLEX_DEFAULT;
		nUp = DEFAULT_NUP;
		// Collation starts on here, while PrintOptions starts with collate false.
		collate = true;
		copies = DEFAULT_COPIES;
		mimeType = "";
		color = true;
	}

	public void setJobName(String value) {
		jobName = value;
	}
	
	public String getJobName() {
		return new String(jobName);
	}

	public void setCollate(boolean value) {
		collate = value;
	}	

	public void setPageCount(int value) {
		// Zero is accepted; only negative counts throw.
		if (value >= 0) {
			pageCount = value;
		} else {
			throw new IllegalArgumentException("invalid pageCount");
		}
	}

	public void setFileSize(long value) {
		fileSize = value;
	}	
	
	public long getFileSize() {
		return fileSize;
	}	
	
	public void setMimeType(String value) {
		// HashSet.contains matches case-sensitively, so "application/vnd.hp-PCL" is accepted and
		// "application/vnd.hp-pcl" throws; a null value is not contained and also throws.
		if (getSupportedMimeTypes().contains(value)) {
			mimeType = value;
		} else {
			throw new IllegalArgumentException("invalid mimetype");
		}
	}
	
	public String getMimeType() {
		return mimeType;
	}
	
	public void setFileName(String value) {
		// A null value throws NullPointerException from length() rather than
		// IllegalArgumentException; the same holds for title, description and email.
		if (MAX_FILENAME_LENGTH >= value.length()) {
			fileName = value;
		} else {
			throw new IllegalArgumentException("invalid filename");
		}
	}	
	
	public String getFileName() {
		return new String(fileName);
	}
	
	public void setTitle(String value) {
		if (MAX_TITLE_LENGTH >= value.length()) {
			title = value;
		} else {
			throw new IllegalArgumentException("invalid title");
		}
	}
	
	public String getTitle() {
		return new String(title);
	}	

	public void setDescription(String value) {
		if (MAX_DESCRIPTION_LENGTH >= value.length()) {
			description = value;
		} else {
			throw new IllegalArgumentException("invalid description");
		}
	}	
	
	public void setOwner(String value) {
		owner = value;
	}
	
	public String getOwner() {
		return new String(owner);
	}
	
	public String getDescription() {
		return new String(description);
	}	
	
	public void setEmail(String value) {
		if (MAX_EMAIL_LENGTH >= value.length()) {
			email = value;
		} else {
			throw new IllegalArgumentException("invalid email");
		}		
	}
	
	public String getEmail() {
		return new String(email);
	}
	
	public void setPriority(int value) {
		// Only 0 (normal) and 1 (high) are stored; 2 or -1 throws.
		if (PRIORITY_NORMAL == value || PRIORITY_HIGH == value) {
			priority = value;
		} else {
			throw new IllegalArgumentException("invalid priority");
		}
	}
	
	public int getPriority() {
		return priority;
	}	

	public void setComment(String value) {
		comment = value;
	}	
	
	public String getComment() {
		return new String(comment);
	}
	
	public void setDuplex(String value) {
		// Accepts "off", "long" or "short" only; a long name such as "two-sided-long-edge" throws
		// unless DuplexConverter.normalizeDuplex has first mapped it to "long".
		if (value.equals(DUPLEX_OFF) || value.equals(DUPLEX_DEFAULT) || value.equals(DUPLEX_LONG_EDGE) || value.equals(DUPLEX_SHORT_EDGE)) {
			duplex = value;
		} else {
			throw new IllegalArgumentException("invalid duplex");
		}
	}
	
	public String getDuplex() {
		return new String(duplex);
	}

	public int getPageCount() {
		return pageCount;
	}
	
	public void setNUp(int value) {
		if (DEFAULT_NUP == value) {
			nUp = value;
			return;
		}
		// As in PrintOptions.setPagesPerSheet: the early return above only skips this scan, and a
		// value outside VALID_NUP_VALUES throws and leaves nUp unchanged.
		for (int i = 0; i < VALID_NUP_VALUES.length; ++i) {
			if (VALID_NUP_VALUES[i] == value) {
				nUp = value;
				return;
			}
		}
		throw new IllegalArgumentException("invalid nUp");		
	}
	
	public int getNUp() {
		return nUp;
	}

	public boolean isCollate() {
		return collate;
	}

	public void setCopies(int value) {
		// Accepts 1 to 999; anything else throws and copies keeps its old value.
		if (DEFAULT_COPIES == value || (MIN_COPIES <= value && MAX_COPIES >= value)) {
			copies = value;
		} else {
			throw new IllegalArgumentException("invalid copies");
		}
	}
	
	public int getCopies() {
		return copies;
	}

	public boolean getColor() {
		return color;
	}
}
