package com.external.plugins.print;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Tells whether a file's content is of a given type, judged from its leading bytes. The type is
 * named by extension ("pdf", "jpg", "tif") or by MIME type ("application/pdf"), in any case.
 */
public class FileValidator {

	private static FileValidator instance;

	private static final byte[] PDF = {'%', 'P', 'D', 'F'};
	private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
	private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A};
	private static final byte[] TIFF_LE = {'I', 'I', 42, 0};
	private static final byte[] TIFF_BE = {'M', 'M', 0, 42};
	private static final byte[] GIF = {'G', 'I', 'F', '8'};

	/** The signatures a file of each type may begin with. */
	private final Map<String, byte[][]> signatures = new HashMap<String, byte[][]>();

	private FileValidator() {
		add(new byte[][] {PDF}, "pdf", "application/pdf");
		add(new byte[][] {JPEG}, "jpg", "jpeg", "image/jpeg");
		add(new byte[][] {PNG}, "png", "image/png");
		add(new byte[][] {TIFF_LE, TIFF_BE}, "tif", "tiff", "image/tiff");
		add(new byte[][] {GIF}, "gif", "image/gif");
	}

	private void add(byte[][] heads, String... names) {
		for (String name : names) {
			signatures.put(name, heads);
		}
	}

	public static synchronized FileValidator getInstance() {
		if (instance == null)
			instance = new FileValidator();
		return instance;
	}

	/**
	 * Reads the stream's leading bytes and returns whether they begin a file of fileType. An
	 * unknown type matches nothing.
	 */
	public boolean matchesType(InputStream stream, String fileType) throws IOException {
		String type = fileType.trim().toLowerCase();
		if (type.startsWith("."))
			type = type.substring(1);
		byte[][] heads = signatures.get(type);
		if (heads == null)
			return false;

		byte[] lead = new byte[PNG.length];
		int count = 0;
		int read;
		while (count < lead.length && (read = stream.read(lead, count, lead.length - count)) > 0)
			count += read;

		for (byte[] head : heads) {
			if (startsWith(lead, count, head))
				return true;
		}
		return false;
	}

	private static boolean startsWith(byte[] lead, int count, byte[] head) {
		if (count < head.length)
			return false;
		for (int i = 0; i < head.length; i++) {
			if (lead[i] != head[i])
				return false;
		}
		return true;
	}
}
