/*
 * Installs a signed solution package into app storage. installSolution(Uri) unpacks the outer
 * archive into a new timestamped folder and passes it to installSolution(String). That method
 * checks an SHA1withRSA signature over signed.zip against the bundled signing certificate, unpacks
 * signed.zip, and checks every file under certificates against the same certificate. If script.js
 * is absent, it is rebuilt by calling decrypt twice in a fixed order (key first, then content).
 * The folder is then renamed after the manifest's solution name and the solution is recorded in
 * the database and saved-job index; most failures show a blocking alert and return false.
 */
package com.dranotia.socomo.plugin;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.dranotia.plugins.localDB.Solution;
import com.dranotia.plugins.localDB.SolutionDBManager;
import com.dranotia.plugins.nativeAlert.AlertRequest;
import com.dranotia.plugins.savedJobs.SavedJobIndex;
import com.dranotia.socomo.SocomoUtil;
import com.dranotia.socomo.StageCopier;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.map.ObjectMapper;

/**
 *
 * @description This class installs the Solution
 */
public class SolutionInstaller {
	private final static String pathSeparator = "/";
	private static final String logTag = "SolutionInstaller";
	/**
	 * Static and shared by every instance; each constructor call replaces it, and it supplies
	 * assets, storage paths, content access and alerts.
	 */
	public static Activity activity;
	public static SolutionDBManager database;
	/**
	 * Asset path of the PKCS12 keystore whose private key unwraps encrypted_key.
	 */
	private static String privateKeyPath = "cert/rsaPrivate.p12";
	/**
	 * Asset path of the X.509 certificate whose public key checks both the package signature and
	 * each solution certificate.
	 */
	private static String signCertPath = "cert/code-sign.crt";
	private static String invalidCertMessage = "This certificate located in the solution is invalid";
	private static String signatureErrorMessage = "The signature file was not verified. Please contact technical support if you continue experiencing this error.";
	private static String certRetrieveErrorMessage = "An error occurred while retrieving this certificate";
	private static String noSignedCertMessage = "This solution does not contain a signed certificate.";
	private static String signatureMissingMessage = "The signature file was not found. Please contact technical support if you continue experiencing this error.";
	private static String certificateErrorTitle = "Certificate error";
	private static String databaseErrorMessage = "Data from the solution can not be inserted into the database. Please contact technical support if you continue experiencing this error.";
	private static String manifestErrorMessage = "The manifest file can not be accessed. Please ensure that the manifest file is installed within the solution and re-install the solution.";
	private static String installErrorTitle = "Solution Install Error";
	private static String scriptErrorMessage = "The script.js file can not be accessed. Please contact technical support if you continue experiencing this error.";
	/**
	 * A keyType equal to this makes decrypt unwrap the AES key; any other value, such as
	 * contentKeyType, makes it decrypt content. Both are public and mutable, so changing them
	 * changes which branch decrypt takes.
	 */
	public static String keyStoreType = "pkcs12";
	public static String contentKeyType = "random";
	/**
	 * Written only by the keystore branch of decrypt and read by its content branch, so that
	 * branch must run first on the same instance.
	 */
	private Key aesKey;
	/**
	 * IV passed to every AES-CBC decryption, so encrypted content must have been produced with
	 * this same IV.
	 */
	private byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Also replaces the static activity and database seen by all instances.
	 */
	public SolutionInstaller(Activity activity) {
		SolutionInstaller.activity = activity;
		database = new SolutionDBManager(activity.getApplicationContext());
	}

	/**
	 * Drops the first character (the leading separator), splits on "/" and swaps the last segment,
	 * returning a path with no leading or trailing separator. Example: "/x/files/123/" becomes
	 * "x/files/123/", splits to [x, files, 123] because split drops the trailing empty piece, and
	 * yields "x/files/My_Sol".
	 */
	public static String replaceLastPathSegment(String path, String new_last_segment) {
		String[] pathArray = path.substring(1).split("/");
		pathArray[pathArray.length - 1] = new_last_segment;

		return join(pathArray, '/');
	}

	/**
	 * Puts joinChar before every piece except the first; an empty array gives an empty string.
	 */
	public static String join(String[] pieces, char joinChar) {
		StringBuffer result = new StringBuffer();
		boolean separate = false;
		for (Object o : pieces) {
			if (separate) {
				result.append(joinChar);
			}
			result.append("" + o);
			separate = true;
		}
		return result.toString();
	}

	/**
	 * Loads the PKCS12 store and uses the same password for the store and its key entries; returns
	 * null when no alias holds a key.
	 */
	private Key loadPrivateKey(InputStream inStream) throws IOException, KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException, CertificateException {

		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] passwd = "KEYSTORE_PASSWORD".toCharArray();
		ks.load(inStream, passwd);
		Enumeration e = ks.aliases();

		String alias;
		PrivateKey key = null;
		// keeps the key of the last alias that holds one
		while (e.hasMoreElements()) {
			alias = (String) e.nextElement();
			key = ks.isKeyEntry(alias) ? (PrivateKey) ks.getKey(alias, passwd)
					: key;
		}

		return key;
	}

	/**
	 * Returns File.renameTo's result; on false nothing is moved and the caller keeps the old path.
	 */
	public static boolean renameFile(String oldName, String newName) {
		File oldFile = new File(oldName);
		File newFile = new File(newName);
		return oldFile.renameTo(newFile);
	}

	/**
	 * Reads two hex digits per byte, high nibble first: "1aff" gives 0x1a then 0xff. An odd-length
	 * input makes charAt(i + 1) throw.
	 */
	public static byte[] hexToBytes(String in) {
		int len = in.length();
		byte[] out = new byte[len / 2];

		for (int i = 0; i < len; i += 2) {
			out[i / 2] = (byte) ((Character.digit(in.charAt(i), 16) << 4) + Character.digit(in.charAt(i + 1), 16));
		}

		return out;
	}

	/**
	 * Matches on exact, case-sensitive name only.
	 */
	private boolean hasDuplicateSolution(String solutionName, String solutionPath) {
		Log.d(logTag, "Checking for any existing duplicate solutions");
		boolean hasDuplicate = false;
		ArrayList<Solution> list = database.getAllSolutions();
		for (int i = 0; i < list.size(); i++) {
			if ((list.get(i)).getName().equals(solutionName)) {
				hasDuplicate = true;
				break;
			}
		}
		return hasDuplicate;
	}

	/**
	 * Removes the saved-job entry (when a name is given), the database row whose location is url,
	 * and the folder at dirPath; each failure is only logged, so later steps still run.
	 */
	public void removeDuplicateSolution(String dirPath, String url, String solutionName) {

		SavedJobIndex jobIndex = SavedJobIndex.getInstance(activity.getApplicationContext());

		if (solutionName != null) {
			jobIndex.removeSolution(solutionName);
		}
		if (!database.deleteSolutionByLocation(url)) {
			Log.d(logTag, "An error occurred during deletion of a duplicate solution on the database");
		}
		File file = new File(dirPath);
		if (!SocomoUtil.deleteRecursive(file)) {
			Log.d(logTag, "An error occurred during deletion of a duplicate solution on the hard disk");
		}
	}

	/**
	 * Any exception, including a failed verify, is caught and turned into false.
	 */
	protected boolean verifyCertificateSignature(AssetManager am, String signCertPath, Certificate cert) {
		try {
			InputStream signCert = am.open(signCertPath);
			BufferedInputStream bis = new BufferedInputStream(signCert);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate signer = null;

			// Keeps only the last certificate in the asset as the signer.
			while (bis.available() > 0) {
				signer = cf.generateCertificate(bis);
			}

			PublicKey pubKey = signer.getPublicKey();

			cert.verify(pubKey);

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Brings the solution package the uri names (an archive holding signed.zip and signature) into
	 * a new folder under the solutions root, and installs it from there.
	 */
	public boolean installSolution(Uri uri) {
		// A fresh folder per install under the app's external files directory; the trailing
		// separator matters because later code appends file names directly.
		String solutionPath = activity.getExternalFilesDir(null).getPath() + pathSeparator + SocomoUtil.timestamp()
				+ pathSeparator;
		File solutionDir = new File(solutionPath);
		solutionDir.mkdirs();

		// Read errors are only logged; the checks in installSolution(String) decide the outcome.
		try {
			ZipInputStream zipInputStream = new ZipInputStream(activity.getContentResolver().openInputStream(uri));
			new ZipExtractor(activity).extractEntries(zipInputStream, solutionPath, uri.getLastPathSegment());
			zipInputStream.close();
		} catch (Exception ex) {
			Log.e(logTag, "The solution package could not be read: " + uri);
			ex.printStackTrace();
		}

		boolean installed = installSolution(solutionPath);
		// On failure the timestamped folder is removed.
		if (!installed) {
			SocomoUtil.deleteRecursive(solutionDir);
		}
		return installed;
	}

	/**
	 * solutionPath must end with the separator. Checks run in order (signature, unpacking,
	 * certificates, script, manifest), and the first failure returns false.
	 */
	public boolean installSolution(String solutionPath) {
		Log.d(logTag, "Validating security...");

		try {
			Log.d(logTag, "Verifying the signature...");

			File signedZipFile = new File(solutionPath + "signed.zip");

			String signaturePath = solutionPath + "signature";
			File signatureFile = new File(signaturePath);
			// Checked before any other file is read.
			if (signatureFile.exists() == false) {
				showConfirmDialog(installErrorTitle, signatureMissingMessage, false);
				return false;
			}
			// verify the signedZip file
			// get signerInfo
			AssetManager am = activity.getAssets();
			InputStream signCert = am.open(signCertPath);
			BufferedInputStream signerStream = new BufferedInputStream(signCert);
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			Certificate signer = null;

			// As in verifyCertificateSignature, the last certificate in the asset is the signer.
			while (signerStream.available() > 0) {
				signer = certFactory.generateCertificate(signerStream);
			}

			PublicKey pubKey = signer.getPublicKey();

			// verify signature with signerInfo and signedZip file
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(pubKey);

			FileInputStream zipFile = new FileInputStream(signedZipFile);
			BufferedInputStream zipStream = new BufferedInputStream(zipFile);
			byte[] buf = new byte[1024];

			// Feeds signed.zip to the verifier in chunks of up to 1024 bytes.
			while (zipStream.available() != 0) {
				int len = zipStream.read(buf);
				sig.update(buf, 0, len);
			}
			zipStream.close();

			FileInputStream sigVerFile = new FileInputStream(signatureFile);
			// The signature file is read in one call into a buffer sized by available().
			int sigVerFileLength = sigVerFile.available();
			byte[] encoded = new byte[sigVerFileLength];
			sigVerFile.read(encoded);
			sigVerFile.close();

			if (!sig.verify(encoded)) {
				showConfirmDialog(certificateErrorTitle, signatureErrorMessage, false);
				return false;
			}

			Log.d(logTag, "Signature verified");

			Log.d(logTag, "Unzipping the files...");

			// Reached only after the signature matches; entries of signed.zip go into the same
			// folder.
			FileInputStream fis = new FileInputStream(signedZipFile);
			ZipInputStream zipInputStream = new ZipInputStream(fis);
			ZipExtractor zipExtractor = new ZipExtractor(activity);
			zipExtractor.extractEntries(zipInputStream, solutionPath, signedZipFile.getName());
			zipInputStream.close();

			Log.d(logTag, "Validating the certificate(s)...");

			String certificatePath = solutionPath + "certificates";
			File certificatesDir = new File(certificatePath);
			// Counts files in certificates, less one if .DS_Store is present, so a folder holding
			// only .DS_Store counts as zero and is rejected.
			int num_of_certs = 0;
			if (certificatesDir.exists()) {
				num_of_certs = certificatesDir.listFiles().length;
				File[] files = certificatesDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].getName().equals(".DS_Store")) {
						num_of_certs--;
						break;
					}
				}
			}

			if (certificatesDir.exists() == false || num_of_certs <= 0) {
				showConfirmDialog(certificateErrorTitle, noSignedCertMessage, false);
				return false;
			}

			Certificate sol_cert = null;
			File certificates[] = certificatesDir.listFiles();

			// verify the certificate(s)
			for (int i = 0; i < certificates.length; i++) {
				// skip the .DS_Store file
				if (certificates[i].getName().equals(".DS_Store"))
					continue;
				// Every file other than .DS_Store must parse as X.509 and verify against the
				// signing certificate; the first failure shows an alert naming that file and
				// stops.
				try {
					// am is what verifyCertificateSignature reads the signing certificate from.
					am = activity.getAssets();
					FileInputStream fis1 = new FileInputStream(certificates[i]);
					// Read the certificate
					BufferedInputStream bis = new BufferedInputStream(fis1);
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					while (bis.available() > 0) {
						sol_cert = cf.generateCertificate(bis);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					String error_message = certificates[i].getName() + ": " + certRetrieveErrorMessage;
					Log.d(logTag, error_message);
					showConfirmDialog(certificateErrorTitle, error_message, false);
					return false;
				}

				if (verifyCertificateSignature(am, signCertPath, sol_cert) == false) {
					String error_message = certificates[i].getName() + ": " + invalidCertMessage;
					Log.d(logTag, error_message);
					showConfirmDialog(certificateErrorTitle, error_message, false);
					return false;
				}
			}

			// signed.zip and signature are deleted only after all checks pass.
			signedZipFile.delete();
			signatureFile.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
			showConfirmDialog(certificateErrorTitle, signatureErrorMessage, false);
			return false;
		}

		// Decrypt the script js
		File file_script = null;
		String script_js = solutionPath + "script.js";
		File js_file = new File(script_js);

		// A plain script.js skips decryption; otherwise both encrypted_script.js and encrypted_key
		// must exist.
		if (js_file.exists() == false) {
			String enc_script_path = solutionPath + "encrypted_script.js";
			File enc_script = new File(enc_script_path);

			String enc_key_path = solutionPath + "encrypted_key";
			File enc_key = new File(enc_key_path);

			if (enc_script.exists() == false || enc_key.exists() == false) {
				showConfirmDialog(installErrorTitle, scriptErrorMessage, false);
				return false;
			}

			try {
				InputStream privateKeyIn = this.activity.getAssets().open(privateKeyPath);
				// This first call only fills aesKey from encrypted_key and returns null; the
				// second call depends on it.
				decrypt(privateKeyIn, new FileInputStream(enc_key), keyStoreType);

				byte[] decBytes = decrypt(null, new FileInputStream(enc_script), contentKeyType);
				file_script = new File(script_js);
				FileOutputStream fos = new FileOutputStream(file_script);
				fos.write(decBytes);
				fos.close();

				// Delete encrypted_key and encrypted_script files
				enc_key.delete();
				// The encrypted files are removed only after script.js has been written.
				enc_script.delete();
			} catch (Exception ex) {

				Log.e(logTag, "An error occurred during decryption of the script.js file");
				ex.printStackTrace();

				showConfirmDialog(installErrorTitle, scriptErrorMessage, false);
				return false;
			}
		}

		// read solution name
		String solution_name = readSolutionName(solutionPath);
		// An empty name means readSolutionName has already shown its alert and deleted the folder,
		// so this only logs.
		if (solution_name == null || solution_name.length() == 0) {
			Log.d(logTag, "The solution name could not be found within the manifest file");
			return false;
		}

		// rename solution directory
		String solutionDirPath = pathSeparator + replaceLastPathSegment(solutionPath, solution_name.replaceAll(" ", "_"))
				+ pathSeparator;
		String indexUrl = "file://" + solutionDirPath + "index.htm";
		Log.d(logTag, "solutionDirPath is " + solutionDirPath);

		// Any installed solution with the same name is removed first, including its folder at the
		// target path, so the rename can take over that path.
		if (hasDuplicateSolution(solution_name, solutionDirPath)) {
			removeDuplicateSolution(solutionDirPath, indexUrl, solution_name);
		}
		// If the rename fails, the rest runs on the timestamped folder, while indexUrl and the job
		// index registration still use solutionDirPath.
		if (renameFile(solutionPath, solutionDirPath)) {
			solutionPath = solutionDirPath;
		}

		StageCopier stageCopier = new StageCopier(activity);
		stageCopier.copyIndexPage(solutionPath);

		// On failure, the folder, saved-job entry and any row at indexUrl are removed.
		boolean success = insertIntoDatabase(solutionPath, solution_name);

		if (success) {
			SavedJobIndex jobIndex = SavedJobIndex.getInstance(activity);
			jobIndex.registerSolution(solutionDirPath, solution_name, activity);
		} else {
			removeDuplicateSolution(solutionPath, indexUrl, solution_name);
			showConfirmDialog(installErrorTitle, databaseErrorMessage, false);
			return false;
		}

		return true;
	}

	/**
	 * showAndWait blocks until the alert is dismissed; an empty cancel text is passed when
	 * showCancel is false. Returns true when the user picks "ok" or when showing the alert throws.
	 */
	protected boolean showConfirmDialog(String dialogTitle, String dialogMsg, boolean showCancel) {
		AlertRequest req;

		try {
			String cancelText = showCancel ? "Cancel" : "";

			req = new AlertRequest(this.activity);
			req.showAndWait(dialogTitle, dialogMsg, "Ok", cancelText);
		} catch (Exception e) {
			Log.e(logTag, e.getMessage());
			return true;
		}

		String result = req.getResult();
		return (result != null && result.equals("ok"));
	}

	/**
	 * Reads in 16 KB chunks until end of stream; the stream is left open.
	 */
	public byte[] readAllBytes(InputStream inputStream) throws IOException {
		byte[] buf = new byte[16384];
		int readLen;

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		while ((readLen = inputStream.read(buf, 0, buf.length)) != -1)
			outputStream.write(buf, 0, readLen);

		outputStream.flush();
		return outputStream.toByteArray();
	}

	/**
	 * Parses path + "manifest.json" with Jackson into MobileManifest. On any failure it deletes
	 * the whole folder at path, shows an alert and returns an empty string, which callers treat as
	 * failure.
	 */
	public String readSolutionName(String path) {
		String solutionName = null;
		try {
			MobileManifest mobileManifest = new ObjectMapper().readValue(new FileInputStream(path
					+ "manifest.json"), MobileManifest.class);
			solutionName = mobileManifest.getSolution_name();
		} catch (Exception ex) {
			Log.d(logTag, "Manifest cannot be opened");
			ex.printStackTrace();
			removeDuplicateSolution(path, null, null);
			showConfirmDialog(installErrorTitle, manifestErrorMessage, false);
			return "";
		}
		return solutionName;
	}

	/**
	 * path must end with the separator, because the index and icon URLs are built by appending to
	 * it.
	 */
	public boolean insertIntoDatabase(String path, String solution_name) {
		Log.d(logTag, "Inserting solution into database");

		String indexUrl = "file://" + path + "index.htm";
		String solutionImageUrl = "file://" + path + "icons/panelIcon.png";
		Solution solution = new Solution(solution_name, indexUrl, solutionImageUrl, "YES");

		// Inserting solution details in database

		if (!database.insertSolution(solution)) {
			return false;
		}
		return true;
	}

	/**
	 * Reads all of encIn. The keystore branch decrypts it with RSA/PKCS1 using the key from
	 * publicKeyIn (a PKCS12 store), reads the result as hex text and stores the bytes as aesKey
	 * (32 hex characters give a 16-byte key), then returns null. Any other keyType decrypts with
	 * AES/CBC/PKCS5Padding using aesKey and iv and returns the plaintext.
	 */
	public byte[] decrypt(InputStream publicKeyIn, InputStream encIn, String keyType) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher rsaCipher;
		Cipher aesCipher;

		byte[] temp_decyption_key = readAllBytes(encIn);
		byte[] decryptedBytes = null;

		if (keyType.equals(keyStoreType)) {
			Key privateKey = loadPrivateKey(publicKeyIn);

			rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
			byte[] decryptedKey = rsaCipher.doFinal(temp_decyption_key);
			byte[] hexkey = hexToBytes(new String(decryptedKey));
			aesKey = new SecretKeySpec(hexkey, "AES");
		} else {
			aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aesCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));

			decryptedBytes = aesCipher.doFinal(temp_decyption_key);
		}

		return decryptedBytes;
	}
}
