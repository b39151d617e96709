/*
 * Mutable holder of one document's print metadata: text fields, page count, file size, priority,
 * duplex side, pages per sheet, color and copies. Setters for bounded fields check their input and
 * throw IllegalArgumentException, which leaves the old value in place, while the other setters
 * store any value. Every field starts at an empty string, zero or a PRINT_CONFIGURATION default. A
 * getter therefore returns null only after an unchecked setter such as setJobId, setUserName or
 * setSource was given null.
 */
package com.dranotia.cloudprint.request;

/***
 * Class consolidates document metadata.
 */
public class DocumentMetadata
{
	public String getJobId()
	{
		return jobId;
	}

	public void setJobId(String value)
	{
		jobId = value;
	}

	public void setColorEnabled(boolean value)
	{
		colorEnabled = value;
	}
	
	/**
	 * Zero is accepted; only negative counts throw.
	 */
	public void setPageCount(int value)
	{
		if (0 > value)
		{
			throw new IllegalArgumentException("invalid pageCount");
		}
		
		pageCount = value;
	}
	
	/**
	 * Stored as given, with no range check.
	 */
	public void setFileSize(long value)
	{
		fileSize = value;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	/**
	 * A null value throws NullPointerException from length(). A name of 255 characters passes and
	 * one of 256 throws.
	 */
	public void setFileName(String value)
	{
		if (MAX_FILENAME_LENGTH < value.length())
		{
			throw new IllegalArgumentException("invalid filename");
		}
		
		fileName = value;
	}

	/**
	 * Only 0 and 1 are accepted. Any other value, for example 2, throws and leaves the priority
	 * unchanged.
	 */
	public void setPriority(int value)
	{
		if (PRIORITY_LOW == value || PRIORITY_HIGH == value)
		{
			priority = value;
		}
		else
		{
			throw new IllegalArgumentException("invalid priority");
		}
	}

	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String value)
	{
		if (MAX_TITLE_LENGTH < value.length())
		{
			throw new IllegalArgumentException("invalid title");
		}

		title = value;
	}

	/**
	 * The value 1 is stored directly. Any other value must appear in VALID_N_UP_VALUES, so 6
	 * passes while 5 throws.
	 */
	public void setNUp(int value)
	{
		if (PRINT_CONFIGURATION_N_UP_1 != value)
		{
			boolean isValid = false;
			
			for (int i = 0; i < VALID_N_UP_VALUES.length; i++)
			{
				if (VALID_N_UP_VALUES[i] == value)
				{
					isValid = true;
					break;
				}
			}
			
			if (isValid == true)
			{
				nUp = value;
			}
			else
			{
				throw new IllegalArgumentException("invalid nUp");
			}
		}
		else
		{
			nUp = value;
		}
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Accepts 1 through 999 inclusive, so 0 and 1000 both throw.
	 */
	public void setCopies(int value)
	{
		if (PRINT_CONFIGURATION_COPIES_MIN == value || (PRINT_CONFIGURATION_COPIES_MIN <= value && PRINT_CONFIGURATION_COPIES_MAX >= value))
		{
			copies = value;
		}
		else
		{
			throw new IllegalArgumentException("invalid copies");
		}
	}

	public void setDescription(String value)
	{
		// Same 255-character rule as title and file name; null throws NullPointerException.
		if (MAX_DESCRIPTION_LENGTH < value.length())
		{
			throw new IllegalArgumentException("invalid description");
		}

		description = value;
	}
	
	public String getUserName()
	{
		return userName;
	}
		
	public void setUserName(String value)
	{
		userName = value;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public void setEmail(String value)
	{	
		// Same 255-character limit. The content of the address is not checked, only its length.
		if (MAX_EMAIL_LENGTH < value.length())
		{
			throw new IllegalArgumentException("invalid email");
		}

		email = value;
	}

	public String getSource()
	{		
		return source;
	}
	
	public void setSource(String value)
	{
		source = value;
	}

	public int getPageCount()
	{
		return pageCount;
	}
	
	public void setDuplex(String value)
	{		
		// Accepts only off, short and long, and null throws NullPointerException. Longer names
		// such as two-sided-long-edge throw here; DuplexConverter.normalizeDuplex maps those names
		// to these short forms.
		if (!value.equals(PRINT_CONFIGURATION_SIDES_DEFAULT) && 
				!value.equals(PRINT_CONFIGURATION_SIDES_ONE_SIDED) && 
				!value.equals(PRINT_CONFIGURATION_SIDES_TWO_SIDED_SHORT_EDGE) && 
				!value.equals(PRINT_CONFIGURATION_SIDES_TWO_SIDED_LONG_EDGE))
		{
			throw new IllegalArgumentException("invalid duplex");
		}
		
		duplex = value;
	}
	
	public long getFileSize()
	{
		return fileSize;
	}
	
	public int getPriority()
	{
		return priority;
	}

	public String getDuplex()
	{
		return duplex;
	}
	
	public int getNUp()
	{
		return nUp;
	}
	
	public boolean getColorEnabled()
	{		
		return colorEnabled;
	}
	
	public int getCopies()
	{
		return copies;
	}
	
	private String jobId = "";
	private String fileName = "";
	private String title = "";
	private String description = "";
	private String userName = "";
	private String email = "";
	private String source = "";
	private int pageCount = 0;
	private long fileSize = 0;
	/**
	 * Defaults are low priority, one-sided, one page per sheet, color on and one copy.
	 */
	private int priority = PRIORITY_LOW;
	private String duplex = PRINT_CONFIGURATION_SIDES_DEFAULT;
	private int nUp = PRINT_CONFIGURATION_N_UP_DEFAULT;
	private boolean colorEnabled = PRINT_CONFIGURATION_COLOR_ENABLED_DEFAULT;
	private int copies = PRINT_CONFIGURATION_COPIES_DEFAULT;
	
	/**
	 * Upper bound on length() for each checked text field; a value of exactly this length is
	 * accepted.
	 */
	public static final int MAX_TITLE_LENGTH = 255;
	public static final int MAX_FILENAME_LENGTH = 255;
	public static final int MAX_DESCRIPTION_LENGTH = 255;
	public static final int MAX_EMAIL_LENGTH = 255;
	public static final int PRIORITY_LOW = 0;
	public static final int PRIORITY_HIGH = 1;	
	public static final String PRINT_CONFIGURATION_SIDES_ONE_SIDED = "off";
	public static final String PRINT_CONFIGURATION_SIDES_TWO_SIDED_SHORT_EDGE = "short";
	public static final String PRINT_CONFIGURATION_SIDES_TWO_SIDED_LONG_EDGE = "long";
	public static final String PRINT_CONFIGURATION_SIDES_DEFAULT = PRINT_CONFIGURATION_SIDES_ONE_SIDED;
	/**
	 * setNUp searches this list in order to validate any value other than 1.
	 */
	public static final int[] VALID_N_UP_VALUES = {1, 2, 3, 4, 6, 9, 12, 16};
	public static final int PRINT_CONFIGURATION_COPIES_MIN = 1;
	public static final int PRINT_CONFIGURATION_COPIES_MAX = 999;
	public static final int PRINT_CONFIGURATION_N_UP_1 = 1;
	public static final int PRINT_CONFIGURATION_N_UP_DEFAULT = PRINT_CONFIGURATION_N_UP_1;
	/**
	 * Package-private, unlike the other constants, so only classes in this package can read them.
	 */
	static final boolean PRINT_CONFIGURATION_COLOR_ENABLED_DEFAULT = true;
	static final int PRINT_CONFIGURATION_COPIES_DEFAULT = 1;
}
