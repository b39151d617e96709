/*
 * Holds the options for one print job, together with details of the printer and device it is sent
 * to, as a mutable bean. The constructor sets the starting values: "?" for every string but the
 * job name, which starts empty, zero or false for numbers and flags, one page per sheet and one
 * copy. Setters store their argument as given, except setPagesPerSheet and setCopies, which check
 * it and throw IllegalArgumentException without changing the field. The limits match those in
 * PrintSettings, which checks nUp and copies the same way.
 */
package com.dranotia.print.settings;

/*
 * Represents a set of options pertaining to printing a print-ready document.
 */
public class PrintOptions {

	public static final int MIN_COPIES = 1;
	public static final int DEFAULT_NUP = 1;
	/**
	 * The only page-per-sheet counts setPagesPerSheet accepts; any other value, such as 5 or 8, is
	 * rejected.
	 */
	public static final int[] VALID_NUP_VALUES = { DEFAULT_NUP, 2, 3, 4, 6, 9, 12, 16 };
	/**
	 * Inclusive upper bound for setCopies; together with MIN_COPIES the accepted range is 1 to
	 * 999.
	 */
	public static final int MAX_COPIES = 999;
	public static final int DEFAULT_COPIES = 1;	
	
	private String jobName;
	private String mediaSize;
	private String colorMode;
	private String resolution;
	private String inputTray;
	private String outputTray;
	private String mediaType;
	private boolean color;
	/**
	 * startPage, endPage and pageRange are stored independently; no setter checks that the start
	 * is before the end or that the range agrees with them.
	 */
	private int startPage;
	private int endPage;
	private String pageRange;
	private boolean collate;
	private int pagesPerSheet;
	private int xOffset;
	private int yOffset;
	private int width;
	private int copies;
	private String watermark;
	private boolean banner;
	private int priority;
	private boolean grayscale;
	private boolean duplex;
	/**
	 * density and contrast are not set by the constructor, so they start at Java's default of 0.
	 */
	private int density;
	private int contrast;
	private boolean autoRotate;
	/**
	 * The printer and device the document is released on, read by CreateReleaseRequest.
	 */
	private String printerModelName;
	private String printerIpAddress;
	private String printerMacAddress;
	private String printerSerialNo;
	private String printerHostName;
	private String printerDomainName;
	private boolean ena;
	private int mfpId;
	private int deviceType;
	private String esfAppName;
	private int paperTypeId;
	private int paperSizeId;
	private int physicalPageCount;
	private String printedState;
	private boolean deviceMfp;
	private boolean deviceColor;
	private boolean deviceDuplex;
	
	public PrintOptions() {
		
		jobName = "";
		// "?" is the starting value for these strings, distinct from the empty string used for
		// jobName.
		mediaSize = "?";
		colorMode = "?";
		resolution = "?";
		inputTray = "?";
		outputTray = "?";
		mediaType = "?";
		color = false;
		startPage = 0;
		endPage = 0;
		pageRange = "?";
		collate = false;
		// Both start at 1, which the validating setters below also accept.
		pagesPerSheet = DEFAULT_NUP;
		xOffset = 0;
		yOffset = 0;
		width = 0;
		copies = DEFAULT_COPIES;
		watermark = "?";
		banner = false;
		priority = 0;		
		grayscale = false;
		duplex = false;
		autoRotate = false;
		printerModelName = "?";
		printerIpAddress = "?";
		printerMacAddress = "?";
		printerSerialNo = "?";
		printerHostName = "?";
		printerDomainName = "?";
		ena = false;
		mfpId = 0;
		deviceType = 0;
		esfAppName = "?";
		paperTypeId = 0;
		paperSizeId = 0;
		physicalPageCount = 0;
		printedState = "?";
		deviceMfp = false;
		deviceColor = false;
		deviceDuplex = false;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public void setColor(boolean color) {
		this.color = color;
	}
	
	public void setStartPage(int value) {
		startPage = value;
	}
	
	public String getMediaSize() {
		return mediaSize;
	}

	public void setMediaSize(String mediaSize) {
		this.mediaSize = mediaSize;
	}

	public void setCollate(boolean collate) {
		this.collate = collate;
	}
	
	public void setEndPage(int value) {
		endPage = value;
	}
	
	public String getColorMode() {
		return colorMode;
	}

	public void setColorMode(String colorMode) {
		this.colorMode = colorMode;
	}

	public void setBanner(boolean banner) {
		this.banner = banner;
	}
	
	public void setPagesPerSheet(int value) {
		// DEFAULT_NUP is also listed in VALID_NUP_VALUES, so this early return only skips the
		// scan.
		if (DEFAULT_NUP == value) {
			pagesPerSheet = value;
			return;
		}
		// Linear scan of the allowed values: 6 matches and is stored, while 7 reaches the throw
		// below and pagesPerSheet keeps its old value.
		for (int i = 0; i < VALID_NUP_VALUES.length; ++i) {
			if (VALID_NUP_VALUES[i] == value) {
				pagesPerSheet = value;
				return;
			}
		}
		throw new IllegalArgumentException("invalid nUp");		
	}
	
	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	
	public void setGrayscale(boolean grayscale) {
		this.grayscale = grayscale;
	}
	
	public void setXOffset(int value) {
		xOffset = value;
	}

	public String getInputTray() {
		return inputTray;
	}

	public void setInputTray(String inputTray) {
		this.inputTray = inputTray;
	}
	
	public void setDuplex(boolean duplex) {
		this.duplex = duplex;
	}
	
	public void setYOffset(int value) {
		yOffset = value;
	}

	public String getOutputTray() {
		return outputTray;
	}

	public void setOutputTray(String outputTray) {
		this.outputTray = outputTray;
	}

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}
	
	public void setWidth(int value) {
		width = value;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setCopies(int value) {
		// DEFAULT_COPIES lies inside MIN_COPIES..MAX_COPIES, so the accepted set is exactly 1 to
		// 999; 0 or 1000 throws and copies keeps its old value.
		if (DEFAULT_COPIES == value || (MIN_COPIES <= value && MAX_COPIES >= value)) {
			copies = value;
		} else {
			throw new IllegalArgumentException("invalid copies");
		}
	}
	
	public boolean isColor() {
		return color;
	}
	
	public void setPageRange(String value) {
		pageRange = value;
	}
	
	public void setDensity(int value) {
		density = value;
	}
	
	public int getStartPage() {
		return startPage;
	}
	
	public void setWatermark(String value) {
		watermark = value;
	}
	
	public void setContrast(int value) {
		contrast = value;
	}
	
	public int getEndPage() {
		return endPage;
	}

	/**
	 * Any int is stored here, whereas PrintSettings.setPriority accepts only PRIORITY_NORMAL or
	 * PRIORITY_HIGH.
	 */
	public void setPriority(int value) {
		priority = value;
	}	
	
	public String getPageRange() {
		return pageRange;
	}
	
	public boolean isCollate() {
		return collate;
	}	
	
	public int getPagesPerSheet() {
		return pagesPerSheet;
	}	
	
	public int getXOffset() {
		return xOffset;
	}
	
	public int getYOffset() {
		return yOffset;
	}
	
	public int getWidth() {
		return width;
	}	
	
	public int getCopies() {
		return copies;
	}
	
	public String getWatermark() {
		return watermark;
	}
	
	public boolean isBanner() {
		return banner;
	}	
	
	public int getDensity() {
		return density;
	}
	
	public int getContrast() {
		return contrast;
	}
	
	public int getPriority() {
		return priority;
	}		
	
	public boolean isGrayscale() {
		return grayscale;
	}	
	
	public boolean isDuplex() {
		return duplex;
	}
	
	public boolean isAutoRotate() {
		return autoRotate;
	}

	public String getPrinterModelName() {
		return printerModelName;
	}

	public String getPrinterIpAddress() {
		return printerIpAddress;
	}

	public String getPrinterMacAddress() {
		return printerMacAddress;
	}

	public String getPrinterSerialNo() {
		return printerSerialNo;
	}

	public String getPrinterHostName() {
		return printerHostName;
	}

	public String getPrinterDomainName() {
		return printerDomainName;
	}

	public boolean isEna() {
		return ena;
	}

	public int getMfpId() {
		return mfpId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public String getEsfAppName() {
		return esfAppName;
	}

	public int getPaperTypeId() {
		return paperTypeId;
	}

	public int getPaperSizeId() {
		return paperSizeId;
	}

	public int getPhysicalPageCount() {
		return physicalPageCount;
	}

	public String getPrintedState() {
		return printedState;
	}

	public boolean getDeviceMfp() {
		return deviceMfp;
	}

	public boolean getDeviceColor() {
		return deviceColor;
	}

	public boolean getDeviceDuplex() {
		return deviceDuplex;
	}
}
