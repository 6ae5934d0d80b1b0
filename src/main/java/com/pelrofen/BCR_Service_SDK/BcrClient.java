/*
 * Sends a business-card image, or a signature string, to a remote recognition service over HTTP
 * and turns the text reply into a list of typed contact items. The recognizeCard overloads read a
 * JPEG file into memory. recognizeBytes then checks its header, may shrink it, builds the request
 * URL from static credentials, the chosen server and a device id, and passes the bytes to
 * uploadImage, which parses the reply. The server is probed once, on first use, by
 * pickFastestServer, and its choice, the credentials and a growing debug log are static state
 * shared by every call. Replies are read with the Android vCard parser through VCardCollector and
 * mapped to ContactItem codes in parseContacts.
 */
package com.pelrofen.BCR_Service_SDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vcard.VCardConfig;
import com.android.vcard.VCardEntry;
import com.android.vcard.VCardInterpreter;
import com.android.vcard.VCardParser;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.VCardProperty;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class BcrClient {
	/**
	 * The four credential fields are static and are overwritten by recognizeBytes and
	 * recognizeSignature on every call; the URL builders and uploadLog read these shared values
	 * rather than their own parameters.
	 */
	private static String userName = "sample_test";
	private static String password = "YOUR_PASSWORD";
	private static String companyName = "company";
	private static String accessKey = "YOUR_ACCESS_KEY";
	private static String logTag = "BCR_Service";

	/**
	 * Negative codes written into RecognitionResult.errorCode; a result whose code was never set
	 * keeps the int default 0.
	 */
	public static int errUnknownHost = -1;
	public static int errTimeout = -2;
	public static int errIo = -3;
	public static int errNotJpeg = -4;
	public static int errGeneric = -5;
	/**
	 * The errServerCode values correspond to the ErrorCode header of an HTTP 406 reply: server
	 * code -1 maps to errServerCode1 (-7), and so on up to server code -6, which maps to
	 * errServerCode6 (-12).
	 */
	public static int errServerCode1 = -7;
	public static int errServerCode2 = -8;
	public static int errServerCode3 = -9;
	public static int errServerCode4 = -10;
	public static int errServerCode5 = -11;
	public static int errServerCode6 = -12;

	/**
	 * Accumulates URLs, probe times and timings across calls; it is emptied only when takeLog
	 * swaps in a fresh builder.
	 */
	private static StringBuilder debugLog = new StringBuilder();

	/**
	 * Stays empty until pickFastestServer stores a non-empty entry; every request URL is built by
	 * prefixing this value.
	 */
	private static String serverUrl = "";  // chosen by pickFastestServer

	/**
	 * Set after the first probe whether or not any server answered, so the probe cost of up to one
	 * timeout per server is paid only once per process.
	 */
	private static boolean serversChecked = false;
	/**
	 * Filled by an instance initializer of an anonymous ArrayList subclass, so the system property
	 * is read once when the class loads; setting it later has no effect.
	 */
	private static final List<String> serverList = new ArrayList<String>() {
	{
		// the system property "bcr.server" names the one service to use instead of the list
		String configured = System.getProperty("bcr.server");
		if (configured != null && configured.length() > 0) {
			add(configured);
		} else {
			add("http://server1.cardscan.example/BCRService");
			add("http://server2.cardscan.example/BCRService");
			add("http://server3.cardscan.example/BCRService");
			add("http://server4.cardscan.example/BCRService");
		}
	}};

	/**
	 * Preference key under which getPhoneId stores the id it derives, so that later calls reuse it
	 * instead of deriving it again.
	 */
	private static String phoneIdKey = "phone_id";
	
	/**
	 * Optional hook; when signer is non-null, both recognizeBytes and uploadSignature use it in
	 * place of buildSignature to sign the PIN/AccessKey/Lang/Size/TimeStamp string.
	 */
	public static interface Signer {
		String sign(String data);
	}
	public static Signer signer;

    /**
     * Output of a recognition call. contacts stays null unless a 200 reply was parsed, errorCode
     * stays 0 unless a failure was mapped, and imagePath is set only in crop mode.
     */
    public static class RecognitionResult {
		List<ContactItem> contacts;

		public List<ContactItem> getContacts() {
			return contacts;
		}

		public void setContacts(List<ContactItem> contacts) {
			this.contacts = contacts;
		}
		int errorCode;
		String imagePath;
		public int getErrorCode() {
			return errorCode;
		}
		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}
		/**
		 * Rotation read from an X-IS-ANGLE line; filled only by the crop path of uploadImage and
		 * by uploadSignature, otherwise 0.
		 */
		int angle;
        public void setAngle(int angle) {
            this.angle = angle;
        }

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
		/**
		 * Durations in milliseconds, with -1 meaning the step was not reached. compressTime is set
		 * only when resizing wrote a new JPEG, and parseTime only after a 200 reply.
		 */
		long requestTime = -1;
		long parseTime = -1;
		long readTime = -1;
		long compressTime = -1;

		/**
		 * Builds one "label: value" line per contact, so it expects contacts to be non-null;
		 * parseContacts always supplies an empty label, so lines start with ": ".
		 */
		@Override
		public String toString() {
			StringBuilder resultString = new StringBuilder();
			for (ContactItem tmpItem : contacts) {
				resultString.append(tmpItem.getLabel()).append(": ").append(tmpItem.getValue()).append("\n");
			}
			return resultString.toString();
		}
	}

	/**
	 * One recognized field. type is the numeric code that parseContacts picks from the vCard
	 * property the value came from (for example 7 for an email address, 8 for a website), and
	 * label is always empty as filled there.
	 */
	public static class ContactItem {
		int type;
		String label;
		String value;

		public ContactItem(int type, String label, String value) {
			this.type = type;
			this.label = label;
			this.value = value;
		}
		public int getType() {
			return type;
		}
		public String getLabel() {
			return label;
		}
		public String getValue() {
			return value;
		}

	}

	/**
	 * Find the closest server for server list in the order they are presented
	 * in the supplied list.
	 * The server URL will be stored in serverUrl.
	 *
	 * @param serverList list of servers
	 * @param timeoutMillis maximum time to spend contacting each server
	 * @return index in the list that was selected, -1 on error
	 */
	public static int pickFastestServer(List<String> serverList, int timeoutMillis) {
		if (serverList == null || serverList.size() < 1) { return -1; }  // no list supplied
		// Each slot starts at Integer.MAX_VALUE and is overwritten only by a timed 200 reply, so
		// unreachable or failing servers can never win the comparison below.
		int[] times = new int[serverList.size()];
		for (int i = 0; i < times.length; i++) {
			// Each server is probed by appending "/ping" to its base URL, and the elapsed wall
			// time includes connecting.
			String pingUrl = serverList.get(i) + "/ping";
			times[i] = Integer.MAX_VALUE;
			long start = System.currentTimeMillis();
			try {
				HttpURLConnection connection = (HttpURLConnection)(new URL(pingUrl)
						.openConnection());
				connection.setReadTimeout(timeoutMillis);
				connection.setConnectTimeout(timeoutMillis);
				// Only status 200 counts as an answer; any other status keeps the MAX_VALUE
				// sentinel.
				if (200 == connection.getResponseCode()) {
					times[i] = (int)(System.currentTimeMillis() - start);
				}
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			debugLog.append("pingTest " + pingUrl + "(" + times[i] + ")");
			System.out.println("pingTest " + pingUrl + "(" + times[i] + ")");
		}
		// Starting below MAX_VALUE means an unanswered slot never passes the strict less-than
		// test. For times {MAX, 120, 85}, choice moves to 1 and then to 2, so index 2 is returned;
		// ties keep the earlier index.
		int min = Integer.MAX_VALUE - 1000;
		int choice = -1;
		for (int i = 0; i < times.length; i++) {
			if (times[i] < min) {
				min = times[i];
				choice = i;
			}
		}
		// no server answered: fall back to the first one
		if (choice < 0) {
			choice = 0;
		}
		debugLog.append("pingTest select " + serverList.get(choice));
		// An empty entry leaves serverUrl at its previous value, while the returned index still
		// points at that entry.
		if (!TextUtils.isEmpty(serverList.get(choice))) {
			serverUrl = serverList.get(choice);
		}
		return choice;
	}

	/**
	 * Returns everything logged since the last drain and resets the buffer, so each entry is
	 * handed out once, either here or through uploadLog.
	 */
	public static String takeLog() {
		String result = debugLog.toString();
		debugLog = new StringBuilder();
		System.out.println("ddebug result " + result);
		return result;
	}

	/**
	 * recognize business card and return ContactItem List
	 *
	 * @param context Context
	 * @param userName BCR user name
	 * @param password BCR pass word
	 * @param companyName BCR company name
	 * @param jepgPath image file absolute path
	 * @param lang image language
	 * @param isCrop true: return Cropped Image, false: no return Cropped Image
	 * @return RecognitionResult
	 */
	public static RecognitionResult recognizeCard(Context context, String userName, String password, String companyName,String jepgPath, int lang, boolean isCrop) {
		// Returns null when the file is missing or cannot be read; otherwise it returns a
		// RecognitionResult whose errorCode reports failures. This overload never asks for
		// corrected-angle coordinates.
		debugLog.append("RecognizeCardNoReturn jepgPath").append("\n");
		RecognitionResult result = loadAndRecognize(context, userName, password, companyName,jepgPath, lang, isCrop);
		return result;
	}

	/**
	 * recognize business card and return ContactItem List
	 *
	 * @param context Context
	 * @param userName BCR user name
	 * @param password BCR pass word
	 * @param companyName BCR company name
	 * @param jepgPath image file absolute path
	 * @param lang image language
	 * @param isCrop true: return Cropped Image, false: no return Cropped Image
	 * @param isCorrectAngle true: ask the server for coordinates of the cropped image (only used with isCrop)
	 * @return RecognitionResult
	 */
	public static RecognitionResult recognizeCard(Context context, String userName, String password, String companyName,String jepgPath, int lang, boolean isCrop, boolean isCorrectAngle) {
		// Same path as the shorter overload, but isCorrectAngle is forwarded so crop requests can
		// carry the coordinate=cropped flag.
		debugLog.append("RecognizeCardNoReturn jepgPath").append("\n");
		RecognitionResult result = loadAndRecognize(context, userName, password, companyName,jepgPath, lang, isCrop, isCorrectAngle);
		return result;
	}

	/**
	 * Reads the whole file into memory in 1 KB chunks and measures that read as readTime. Any
	 * exception during reading or recognition is printed and turns into a null return.
	 */
	private static RecognitionResult loadAndRecognize(Context context, String userName, String password, String companyName,
													  String jepgPath, int lang, boolean isCrop) {
		// check file exist
		File pic = new File(jepgPath);
		if (!pic.exists()) {
			Log.d(logTag, "File " + jepgPath + " not exist, please check ");
			return null;
		}

		RecognitionResult result = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		long readTime = -1;
		try {
			readTime = System.currentTimeMillis();
			byte[] buffer = new byte[1024];
			int length;
			FileInputStream fis = new FileInputStream(jepgPath);
			while ((length = fis.read(buffer)) != -1) {
				Log.d(logTag, "length " + length);
				bos.write(buffer, 0, length);
			}
			fis.close();
			byte[] b = bos.toByteArray();
			Log.d(logTag, jepgPath.length() + "");
			bos.close();
			result = recognizeBytes(context, userName, password, companyName, b, lang, isCrop, System.currentTimeMillis() - readTime, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Identical to the other loader except that isCorrectAngle reaches recognizeBytes instead of a
	 * fixed false.
	 */
	private static RecognitionResult loadAndRecognize(Context context, String userName, String password, String companyName,
													  String jepgPath, int lang, boolean isCrop, boolean isCorrectAngle) {
		// check file exist
		File pic = new File(jepgPath);
		if (!pic.exists()) {
			Log.d(logTag, "File " + jepgPath + " not exist, please check ");
			return null;
		}

		RecognitionResult result = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		long readTime = -1;
		try {
			readTime = System.currentTimeMillis();
			byte[] buffer = new byte[1024];
			int length;
			FileInputStream fis = new FileInputStream(jepgPath);
			while ((length = fis.read(buffer)) != -1) {
				Log.d(logTag, "length " + length);
				bos.write(buffer, 0, length);
			}
			fis.close();
			byte[] b = bos.toByteArray();
			Log.d(logTag, jepgPath.length() + "");
			bos.close();
			result = recognizeBytes(context, userName, password, companyName, b, lang, isCrop, System.currentTimeMillis() - readTime, isCorrectAngle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static RecognitionResult recognizeBytes(Context context, String userName, String password, String companyName, byte[] jpegData, int lang, boolean isCrop, long readTime, boolean isCorrectAngle) {
		// Stores the caller's credentials in the shared static fields because the URL code below
		// and uploadLog read the fields, not the parameters.
		BcrClient.userName = userName;
		BcrClient.password = password;
		BcrClient.companyName = companyName;
		RecognitionResult result = new RecognitionResult();
		result.readTime = readTime;
		// Set to true when the first upload attempt throws; it decides whether the second attempt
		// after the try block runs.
		boolean frogotDir = false;
		String parentDir = null;
		// uplaod image and return ContactItem List
		try {
			// The external storage root receives both the resized upload and the downloaded crop
			// image, and is created if it is missing.
			parentDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "";
			File file = new File(parentDir);
			if (!file.exists() || !file.isDirectory()) {
				file.mkdirs();
			}

			System.out.println("ddebug isjpeg file is " + isJpeg(jpegData));
			// A missing JPEG header ends the call early with errNotJpeg, before any network work
			// and without the retry.
			if (!isJpeg(jpegData)) {
				result.setErrorCode(errNotJpeg);
				return result;
			}

			// do resize
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds only the header dimensions are decoded, so no pixel memory
			// is allocated here and the returned bitmap is null.
			opts.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0,
					jpegData.length, opts);
			int maxSide = 1000;
			if (opts != null) {
				Log.d(logTag, "ddebug original width is " + opts.outWidth
						+ " height " + opts.outHeight);
				// Despite its name, maxSide holds the shorter side, and the 768 test below
				// compares that side.
				maxSide = Math.min(opts.outWidth, opts.outHeight);
			} else {
				Log.d(logTag, "ddebug opts == null");
			}

			// Resizing happens when the data exceed 1 MiB (1,048,576 bytes) or the shorter side
			// exceeds 768 pixels; otherwise the original bytes are uploaded unchanged.
			if (jpegData.length > 1024 * 1024 || maxSide > 768) {
				try {
					long s1 = System.currentTimeMillis();
					bitmap = BitmapFactory.decodeByteArray(jpegData, 0,
							jpegData.length);
					Log.d(logTag,
							"ddebug jpegData.length > 1024*1024 "
									+ jpegData.length + " bitmap width "
									+ bitmap.getWidth() + " height "
									+ bitmap.getHeight());
					int originalWidth = bitmap.getWidth();
					int originalHeight = bitmap.getHeight();
					// Width divided by height. For a 3000x4000 portrait image, radio is 0.75, so
					// the portrait branch gives 768x1024; a 4000x3000 landscape image gives
					// 1024x768.
					float radio = originalWidth / (float) originalHeight;
					Log.d(logTag, "original width " + originalWidth
							+ " originalHeight " + originalHeight + " radio "
							+ radio);
					// scale the shorter side to 768 and
					// keep radio unchanged
					int newWidth;
					int newHeight;
					if (bitmap.getWidth() < bitmap.getHeight()) {
						newWidth = 768;
						newHeight = (int) (768 / radio);
					} else {
						newHeight = 768;
						newWidth = (int) (768 * radio);
					}

					Bitmap dstBitmap = Bitmap.createScaledBitmap(bitmap,
							newWidth, newHeight, true);
					Log.d(logTag, "dstBitmap newWidth " + newWidth
							+ " newHeight " + newHeight);
					// The full-size bitmap is recycled as soon as the scaled copy exists, which
					// frees its pixel memory before compression.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					String path = parentDir + ""
							+ System.currentTimeMillis() + ".jpg";
					Log.d(logTag, "ddebug path " + path);
					FileOutputStream outStream = new FileOutputStream(path);
					// Re-encodes at JPEG quality 80; the boolean result decides whether the new
					// file replaces jpegData.
					boolean conpress = dstBitmap.compress(
							Bitmap.CompressFormat.JPEG, 80, outStream);
					Log.d(logTag, "ddebug conpress " + conpress);
					if (dstBitmap != null && !dstBitmap.isRecycled()) {
						dstBitmap.recycle();
					}
					// change jpegData
					if (conpress) {
						byte[] buffer = new byte[1024];
						int length;
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						FileInputStream fis = new FileInputStream(path);
						while ((length = fis.read(buffer)) != -1) {
							bos.write(buffer, 0, length);
							bos.flush();
						}
						byte[] b = bos.toByteArray();
						Log.d(logTag, "new byte lenght " + b.length);
						jpegData = b;
						outStream.close();
						fis.close();
						bos.close();
						result.compressTime = System.currentTimeMillis()
								- s1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// generate signature
			String data = "PIN=" + getPhoneId(context) + "&AccessKey="
					+ accessKey + "&Lang="
					+ (lang == -1 ? 7 : lang) + "&Size="
					+ jpegData.length + "&TimeStamp="
					+ (System.currentTimeMillis() / 1000);
			String signature = signer != null ? signer.sign(data) : buildSignature(data);
			String urlString;

			// The first recognition in the process probes all servers with a 2000 ms timeout each
			// before any URL is built, because serverUrl is still empty until then.
			if (!serversChecked) {
				pickFastestServer(serverList, 2000);  // find best server
				serversChecked = true;
			}

			// Crop mode calls the BCR_Crop endpoint. Credentials are URL-encoded, company is left
			// out when empty, and lang is sent as given (-1 stays -1), unlike the signing data.
			if (isCrop) {
				urlString = serverUrl + "/BCR_Crop?user="
						+ URLEncoder.encode(BcrClient.userName) + "&pass="
						+ URLEncoder.encode(BcrClient.password)
						+ (TextUtils.isEmpty(BcrClient.companyName) ? "" : "&company="
								+ URLEncoder.encode(BcrClient.companyName))
						+ "&lang=" + lang + "&size=" + jpegData.length
						+ "&device_id=" + getPhoneId(context) ;
				String clientId = "";
				if(context != null)
				{
					clientId+=context.getPackageName();
				}

				urlString = urlString +  clientId;
				// The coordinate=cropped flag is added only together with crop mode, so
				// isCorrectAngle has no effect when isCrop is false.
				if (isCorrectAngle) {
					urlString += "&coordinate=cropped";
				}
			} else {
				urlString = serverUrl + "" + URLEncoder.encode(BcrClient.userName)
						+ "&pass=" + URLEncoder.encode(BcrClient.password)
						+ (TextUtils.isEmpty(BcrClient.companyName) ? "" :
						"&company=" + URLEncoder.encode(BcrClient.companyName))
						+ "&lang=" + lang + "&size=" + jpegData.length
						+ "&device_id=" + getPhoneId(context);
				String clientId = "";
				if(context != null)
				{
					clientId+= context.getPackageName();
				}

				urlString = urlString + clientId;
			}
			// the password is masked in logged URLs
			String loggedUrl = urlString.replace("&pass=" + URLEncoder.encode(BcrClient.password), "&pass=***");
			Log.d(logTag, " ddebug url " + loggedUrl);
			debugLog.append("url " + loggedUrl).append("\n");
			uploadImage(jpegData, lang, urlString, parentDir, null, result, isCrop);
			frogotDir = false;
		} catch (UnknownHostException exception) {
			System.out.println("bcr service UnknownHostException");
			result.setErrorCode(errUnknownHost);
			exception.printStackTrace();
			frogotDir = true;
		} catch (SocketTimeoutException exception) {
			System.out.println("bcr service timeout");
			result.setErrorCode(errTimeout);
			exception.printStackTrace();
			frogotDir = true;
		} catch (IOException exception) {
			System.out.println("bcr service IOException");
			result.setErrorCode(errIo);
			exception.printStackTrace();
			frogotDir = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			frogotDir = true;
		}

		// A second upload runs only after the first one threw. Its exceptions map to the same
		// codes, so the code from the last failure is the one returned.
		if (frogotDir) { // try again:
			try {
				uploadImage(jpegData, lang, null, parentDir, null, result, isCrop);
			} catch (UnknownHostException exception) {
				System.out.println("again bcr service UnknownHostException");
				result.setErrorCode(errUnknownHost);
				exception.printStackTrace();
			} catch (SocketTimeoutException exception) {
				System.out.println("again bcr service timeout");
				result.setErrorCode(errTimeout);
				exception.printStackTrace();
			} catch (IOException exception) {
				System.out.println("again bcr service IOException");
				result.setErrorCode(errIo);
				exception.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Produces a URL-safe signature: hmacSha1 gives Base64 text, and URL-encoding it as UTF-8
	 * turns characters such as +, / and = into percent escapes so the result fits in a query
	 * string.
	 */
	private static String buildSignature(String data) {
		String result = null;
		try {
			result = hmacSha1(data, "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("ddebug string is " + result + " sig length "
				+ result.length());
		String encoded = result.trim();
		try {
			encoded = URLEncoder.encode(result, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		encoded = encoded.replace("", "");
		System.out.println("ddebug string is " + result + " before repalce "
				+ encoded);
		return encoded;
	}

	/**
	 * Computes HMAC-SHA1 over value and returns it as Base64. The key bytes are taken as UTF-8,
	 * but value uses the platform default charset. Base64.DEFAULT adds a trailing line break to
	 * the output.
	 */
	private static String hmacSha1(String value, String key)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException {
		String type = "HmacSHA1";
		SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), type);
		Mac mac = Mac.getInstance(type);
		mac.init(secret);
		byte[] bytes = mac.doFinal(value.getBytes());
		String result = new String(Base64.encodeToString(bytes, Base64.DEFAULT));
		return result;
	}

	/**
	 * POSTs the raw image bytes as the request body and fills result from the reply. A 200 reply
	 * is parsed into contacts (and an image in crop mode), a 406 reply is mapped to an
	 * errServerCode value, and network exceptions propagate to recognizeBytes.
	 */
	private static void uploadImage(byte[] data, int lang, String urlString,
			String parentFile, String fileName, RecognitionResult result, boolean isCrop)
			throws UnknownHostException, SocketTimeoutException, IOException {
		long startDownload = System.currentTimeMillis();
		HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlString);
        // Sets the Apache client's connection timeout to 8000 ms for this request.
        httpClient.getParams().setParameter("http.connection.timeout", 8000);
        ByteArrayEntity entity = new ByteArrayEntity(data);
        httpPost.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
        int resultCode = httpResponse.getStatusLine().getStatusCode();
        long endRequest = System.currentTimeMillis();
		 Log.d(logTag, "ddebug httpresponse is " + resultCode);
		// requestTime covers sending the body and receiving the status line, from before execute
		// until the status is read.
		result.requestTime = endRequest - startDownload;
		debugLog.append("time_request " + result.requestTime).append("\n");
		List<Byte> images = new ArrayList<Byte>();
		debugLog.append("resultCode " + resultCode).append("\n");
		if (resultCode == 200) {
			byte[] tempImageByte = new byte[1];
			byte[] buffer = new byte[1024];
			int total = 0;
			int length = 0;
			boolean hasReadImage = false;
			InputStream ins = httpResponse.getEntity().getContent();
			// The output file name is the storage root plus the current milliseconds plus .jpg,
			// and the file is opened on both branches; only crop mode reports it through
			// imagePath.
			fileName = parentFile + System.currentTimeMillis() + ".jpg";
			FileOutputStream fs = new FileOutputStream(fileName, false);
			result.setImagePath(isCrop?fileName:null);
			long parseAndDownLoadTime = System.currentTimeMillis();
			String resultString="";
			// Plain mode reads text lines and stops at the first empty line or at the end of the
			// stream, so a reply "BEGIN:VCARD\nFN:A\n\nX" yields only the first two lines.
			if (!isCrop) {
				StringBuilder strBuilder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(ins));
				String line = reader.readLine();
				while (!TextUtils.isEmpty(line)) {
					strBuilder.append(line + "\n");
					line = reader.readLine();
				}
				Log.d(logTag, "result string " + strBuilder.toString());
				resultString = strBuilder.toString();
			} else {
				// Crop replies hold text followed by a JPEG. Single bytes are collected as text
				// until the bytes 0xFF 0xD8 (signed -1, -40) appear, and from then on everything
				// is copied to the file in 1 KB blocks.
				length = ins.read(tempImageByte);
				while (length != -1) {
					// When 0xFF is followed by a byte other than 0xD8, that byte replaces the 0xFF
					// in tempImageByte and is added as text, so the 0xFF itself is not kept.
					if (tempImageByte[0] == -1 && !hasReadImage) {
						// if byte is 0xff
						Log.d(logTag, "byte 1 ff");
						ins.read(tempImageByte);
						Log.d(logTag, "byte 2 tempImageByte "
								+ tempImageByte[0]);
						if (tempImageByte[0] == -40) {
							// if byte is 0xd8
							hasReadImage = true;
							// The two marker bytes were taken from the stream as text candidates,
							// so they are written out explicitly to give the saved file a valid
							// JPEG start.
							fs.write(0xff);
							fs.flush();
							fs.write(0xd8);
							fs.flush();
							length = ins.read(buffer);

							Log.d(logTag, "first image length " + length);
							// The loop continues straight into block mode with the first 1 KB
							// block already in buffer, so the block is written on the next pass
							// rather than read again.
							continue;
						}
					}
					total += length;
					if (hasReadImage) {
						fs.write(buffer, 0, length);
						fs.flush();
					} else {
						images.add(tempImageByte[0]);
					}
					if (hasReadImage) {
						length = ins.read(buffer);
					} else {
						length = ins.read(tempImageByte);
					}
				}
				fs.close();				
				// The collected text bytes are copied into an array and decoded with the platform
				// default charset before parsing.
				byte[] resultBytes = new byte[images.size()];
				for (int idx = 0; idx < images.size(); idx++) {
					resultBytes[idx] = images.get(idx);
				}
				resultString = new String(resultBytes);
				Log.d(logTag, "ddebug result string " + resultString);
				result.setAngle(parseAngle(resultString));
			} 
			// Contacts are parsed from the text part in both modes, and parseTime covers both
			// downloading and parsing.
			List<ContactItem> tmp = parseContacts(resultString);
			result.parseTime = System.currentTimeMillis()
					- parseAndDownLoadTime;
			debugLog.append("time_downloadAndParse " + result.parseTime)
					.append("\n");
			result.setContacts(tmp);
		} else if (resultCode == 406) {
			Header[] headers = httpResponse.getHeaders("ErrorMsg");
            if(headers != null) {
                // Header values arrive as ISO-8859-1 characters; turning them back into bytes and
                // decoding those as UTF-8 recovers UTF-8 text sent raw in the header.
                String code = new String(httpResponse.getHeaders("ErrorCode")[0].getValue().getBytes("Iso-8859-1"),"UTF-8");
                String msg = new String(httpResponse.getHeaders("ErrorMsg")[0].getValue().getBytes("Iso-8859-1"),"UTF-8");

                System.out.println("resonse code 406: ErrorCode " + code + " ErrorMsg " + msg);
                if (!TextUtils.isEmpty(code)) {
                    // Only server codes -1 to -6 are mapped; any other number leaves errorCode
                    // unchanged. A non-numeric code throws NumberFormatException, which reaches
                    // the generic catch in recognizeBytes.
                    switch (Integer.valueOf(code)) {
                        case -1:
                            result.setErrorCode(errServerCode1);
                            break;
                        case -2:
                            result.setErrorCode(errServerCode2);
                            break;
                        case -3:
                            result.setErrorCode(errServerCode3);
                            break;
                        case -4:
                            result.setErrorCode(errServerCode4);
                            break;
                        case -5:
                            result.setErrorCode(errServerCode5);
                            break;
                        case -6:
                            result.setErrorCode(errServerCode6);
                            break;
                    }
                }

            } else {
                Log.d(logTag, "response.getHeaders = null");
            }
		}
		// With an empty argument uploadLog returns at once, so the debug log stays in debugLog for
		// takeLog.
		uploadLog("");
	}
	
	/**
	 * Returns the integer after the first colon of the first X-IS-ANGLE line, for example 90 from
	 * "X-IS-ANGLE: 90\n". It returns 0 when the text is empty, has no such line or the value does
	 * not parse.
	 */
	private static int parseAngle(String result) {
		int angle = 0;
        // parse angle
        if (TextUtils.isEmpty(result)) {
            return angle;
        }

        if (!result.contains("X-IS-ANGLE")) {
            return angle;
        }
        String angleString = result.substring(result
                .indexOf("X-IS-ANGLE"));
        angleString = angleString.substring(0,
                angleString.indexOf("\n"));
        try {
            angleString = angleString.split(":")[1];
            Log.d(logTag,"angleString is  "+angleString);
            angle = Integer.valueOf(angleString.trim());
            Log.d(logTag,"angle is  "+angle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return angle;
	}
	
	/**
	 * Parses the reply as vCard 2.1 into one VCardEntry and flattens it into ContactItem values in
	 * a fixed order: name, phones, emails, addresses, organizations, nicknames, websites, IM
	 * entries, birthday, X-MS-IMADDRESS values, then the first note.
	 */
	private static List<ContactItem> parseContacts(String result){

		List<ContactItem> contacts = new ArrayList<ContactItem>();
		try {
			VCardParser parser = new VCardParser_V21();
			ByteArrayInputStream input = new ByteArrayInputStream(result.getBytes());
			VCardCollector collector = new VCardCollector();
			parser.addInterpreter(collector);
			try {
				// Parse errors are printed and ignored, so properties read before the error still
				// reach the entry.
				parser.parse(input);
			} catch (Exception e) {
				e.printStackTrace();
			}
			VCardEntry entry = collector.getEntry();
			Log.d(logTag, entry + "");
			// parse im
			List<String> ims = new ArrayList<String>();
			String resultClone = new String(result);
			// Scans for X-MS-IMADDRESS lines by hand. Each value is the text after the first
			// colon, so "X-MS-IMADDRESS:a:b" yields "a:b", and each processed line is removed from
			// the working copy so the next pass finds the next one.
			while (resultClone.contains("X-MS-IMADDRESS")) {
				Log.d(logTag, "ddebug contains IMADDRESS");
				String titleString = resultClone.substring(resultClone
						.indexOf("X-MS-IMADDRESS"));
				titleString = titleString.substring(0,
						titleString.indexOf("\n"));
				String imString = new String();
				Log.d(logTag, "ddebug titleString " + titleString);
				try {
					imString = titleString.split(":", 2)[1];
					Log.d(logTag, "ddebug imString " + imString);
					ims.add(imString);
					resultClone = resultClone.replace(titleString, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The display name gets type 0 and is added only when non-empty.
			String name = entry.getDisplayName();
			if (!TextUtils.isEmpty(name)) {
				contacts.add(new ContactItem(0, "", name));
			}
			List<VCardEntry.PhoneData> phones = entry.getPhoneList();
			if (phones != null) {
				for (VCardEntry.PhoneData data : phones) {
					if (!TextUtils.isEmpty(data.getNumber())) {
						// The first number containing "QQ" ends the phone loop, so numbers listed
						// after it are dropped as well.
						if(data.getNumber().contains("QQ")){
							break;
						}
						int type = data.getType();
						String phone = data.getNumber();
						// Hyphens are stripped, so "555-0100" becomes "5550100". The vCard phone
						// types 3, 2 and 4 map to item types 4, 6 and 5, and any other type maps
						// to 3.
						phone = phone.replaceAll("-", "");
						switch (type) {
						case 3:
							contacts.add(new ContactItem(4, "",
									phone));
							break;
						case 2:
							contacts.add(new ContactItem(6, "",
									phone));
							break;
						case 4:
							contacts.add(new ContactItem(5, "",
									phone));
							break;
						default:
							contacts.add(new ContactItem(3, "",
									phone));
							break;
						}
					}
				}
			}
			List<VCardEntry.EmailData> emails = entry.getEmailList();
			if (emails != null) {
				for (VCardEntry.EmailData data : emails) {
					if (!TextUtils.isEmpty(data.getAddress())) {
						String tmp = null;
						if (TextUtils.isEmpty(tmp)) {
							contacts.add(new ContactItem(7, "",
									data.getAddress()));
						} else {
							contacts.add(new ContactItem(7, "",
									data.getAddress()));
						}
					}
				}
			}
			// Each postal entry becomes type 11 using the library's formatted address for
			// VCARD_TYPE_DEFAULT; the label only selects between two identical branches.
			List<VCardEntry.PostalData> addresses = entry.getPostalList();
			if (addresses != null) {
				for (VCardEntry.PostalData data : addresses) {
					String tmp = data.getFormattedAddress(VCardConfig.VCARD_TYPE_DEFAULT);
					tmp = data.getLabel();
					if (TextUtils.isEmpty(tmp)) {
						contacts.add(new ContactItem(
								11, "", data
										.getFormattedAddress(VCardConfig.VCARD_TYPE_DEFAULT)));
					} else {
						contacts.add(new ContactItem(
								11, "", data
										.getFormattedAddress(VCardConfig.VCARD_TYPE_DEFAULT)));
					}
				}
			}
			List<VCardEntry.OrganizationData> orgs = entry.getOrganizationList();
			if (orgs != null) {
				int count = 0;
				Iterator<VCardEntry.OrganizationData> ite = orgs.iterator();
				while (ite.hasNext()) {
					VCardEntry.OrganizationData data = ite.next();
					count++;
					System.out.println("ddebug orgs " + data.toString());
					String tmp = data.getFormattedString();
					String title = data.getTitle();
					String org = data.getOrganizationName();
					String dep = data.getDepartmentName();
					System.out.println("ddebug orgs dep " + dep);
					// An organization entry is skipped only when its formatted string, name, title
					// and department are all empty. Otherwise each non-blank part is added
					// separately: organization name as 10, title as 9, department as 16.
					if (TextUtils.isEmpty(tmp) && TextUtils.isEmpty(org)
							&& TextUtils.isEmpty(title)
							&& TextUtils.isEmpty(dep)) {
						continue;
					}
					StringBuffer orgBuffer = new StringBuffer();
					if (org != null && !TextUtils.isEmpty(org.trim())) {
						orgBuffer.append("" + org).append("\n");
						contacts
								.add(new ContactItem(10, "", org));
						Log.e(logTag, org + "");
					}
					if (title != null && !TextUtils.isEmpty(title.trim())) {
						orgBuffer.append("" + title).append("\n");
						contacts.add(new ContactItem(9, "",
								title));
						Log.e(logTag, title + "");
					}
					if (dep != null && !TextUtils.isEmpty(dep.trim())) {
						orgBuffer.append("" + dep).append("\n");
						contacts.add(new ContactItem(
								16, "", dep));
						Log.e(logTag, dep + "");
					}

				}
			}
			// nickName
			List<VCardEntry.NicknameData> nicks = entry.getNickNameList();
			if (nicks != null) {
				for (VCardEntry.NicknameData data : nicks) {
					if (!TextUtils.isEmpty(data.getNickname())) {
						contacts.add(new ContactItem(18, "",
								data.getNickname()));
					}
				}
			}
			
			List<VCardEntry.WebsiteData> websites = entry.getWebsiteList();
			if (websites != null) {
				for (VCardEntry.WebsiteData data : websites) {
					if (!TextUtils.isEmpty(data.getWebsite())) {
						String tmp = null;
						if (TextUtils.isEmpty(tmp)) {
							contacts.add(new ContactItem(8, "",
									data.getWebsite()));
						} else {
							contacts.add(new ContactItem(8, "",
									data.getWebsite()));
						}
					}
				}
			}

			// IM entries that the library recognized get type 15, while the X-MS-IMADDRESS values
			// found by the manual scan are added later as type 14.
			List<VCardEntry.ImData> imDatas = entry.getImList();
			if (imDatas != null) {
				for (VCardEntry.ImData data : imDatas) {
					if (!TextUtils.isEmpty(data.getAddress())) {
						String tmp = null;
						if (TextUtils.isEmpty(tmp)) {
							contacts.add(new ContactItem(15, "",
									data.getAddress()));
						} else {
							contacts.add(new ContactItem(15, "", data.getAddress()));
						}
					}
				}
			}

			// The birthday is added as type 17 whenever it is non-null, even if it is empty.
			String birthday = entry.getBirthday();
			if (birthday != null) {
				String tmp = null;
				if (TextUtils.isEmpty(tmp)) {
					contacts.add(new ContactItem(17, "",
							birthday));
				} else {
					contacts.add(new ContactItem(17, "", birthday));
				}

			}

			if (ims != null && ims.size() > 0) {
				for (int i = 0; i < ims.size(); i++) {
					contacts.add(new ContactItem(14, "", ims.get(i)));
				}
			}

			// Only the first note is kept, with the same type 14 as the manual IM values, so those
			// two sources cannot be told apart by type.
			List<VCardEntry.NoteData> notes = entry.getNotes();
			if (notes != null && notes.size() > 0) {
				contacts.add(new ContactItem(14, "", notes.get(0).getNote()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contacts;
	
	}

	/**
	 * Stores the credentials in the shared fields, probes servers once if needed and ensures the
	 * storage root exists. It retries uploadSignature once on any exception and always returns a
	 * non-null result; failures here set no errorCode. The signaturePath string is posted as the
	 * body itself, not read from disk.
	 */
	public static RecognitionResult recognizeSignature(
			String signaturePath, String userName, String password,
			String company, int language, Context context) {
		BcrClient.userName = userName;
		BcrClient.password = password;
		BcrClient.companyName = company;
		if (!serversChecked) {
			pickFastestServer(serverList, 2000);  // find best server
			serversChecked = true;
		}
		debugLog.append("RecognizeCardNoReturn RecognizeSignature").append("\n");
		RecognitionResult result = new RecognitionResult();
		String parentDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "";
		File file = new File(parentDir);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
		try {
			uploadSignature(signaturePath, language, context, result);
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				uploadSignature(signaturePath, language, context, result);
			} catch (Exception ui) {
				ui.printStackTrace();
			}
		}
		uploadLog("");
		return result;
	}
	
	/**
	 * Signs the request like recognizeBytes, but Size is the character count of the signaturePath
	 * string. It then POSTs that string's bytes to the RecogSignature endpoint and parses the
	 * reply.
	 */
	private static void uploadSignature(String signaturePath,int language,Context context,RecognitionResult result) throws Exception{

		// generate signature
		String data = "PIN=" + getPhoneId(context) + "&AccessKey=" + accessKey
				+ "&Lang=" + (language == -1 ? 7 : language) + "&Size="
				+ signaturePath.length() + "&TimeStamp="
				+ (System.currentTimeMillis() / 1000);
		String signature = null;
		if (signer == null) {
			signature = buildSignature(data);
		} else {
			signature = signer.sign(data);
		}
		String urlString;

		String clientId = "";
		if (context != null) {
			clientId += context.getPackageName();
		}

		// Unlike the card URLs, the package name here is sent under its own app_id parameter, and
		// only when a context is present.
		urlString = serverUrl + "/RecogSignature?user="
				+ URLEncoder.encode(userName) + "&pass="
				+ URLEncoder.encode(password)
				+ (TextUtils.isEmpty(companyName) ? "" : "&company="
						+ URLEncoder.encode(companyName)) + "&device_id="
				+ getPhoneId(context)
				+ (context != null ? "&app_id=" + clientId : "");
		// the password is masked in the logged URL
		System.out.println(" ddebug url " + urlString.replace("&pass=" + URLEncoder.encode(password), "&pass=***"));
		HttpClient httpClient = HttpClientFactory.createClient(10000, 10000);
		HttpPost httpPost = new HttpPost(urlString);
		ByteArrayEntity entity = new ByteArrayEntity(signaturePath.getBytes());
		httpPost.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int resultCode = httpResponse.getStatusLine().getStatusCode();
		System.out.println("ddebug httpresponse is " + resultCode);
		List<Byte> images = new ArrayList<Byte>();
		if (resultCode == 200) {
		       byte[] tempImageByte = new byte[1];
		       byte[] buffer = new byte[1024];
		      try {
		        int total = 0;
		        
		        // The same text-then-JPEG split as the crop path of uploadImage is used here:
		        // bytes before 0xFF 0xD8 become text, and the rest is saved under this path.
		        String path = Environment.getExternalStorageDirectory()
		            .getAbsolutePath() +
		          "" +
		          System.currentTimeMillis() +
		          ".jpg";
		        int length = 0;
		        boolean hasReadImage = false;
		        InputStream ins = httpResponse.getEntity().getContent();
		        FileOutputStream fs = new FileOutputStream(path, false);
		        length = ins.read(tempImageByte);
		        while (length != -1) {
		          if (tempImageByte[0] == -1&& !hasReadImage) {
		        	  System.out.println("byte 1 ff");
		            // if byte is 0xff
		            ins.read(tempImageByte);
		            System.out.println("byte 2 tempImageByte "+ tempImageByte[0]);
		            if (tempImageByte[0] == -40) {
		              // if byte is 0xd8
		              hasReadImage = true;
		              fs.write(0xff);
		              fs.flush();
		              fs.write(0xd8);
		              fs.flush();
		              length = ins.read(buffer);
		              
		              System.out.println("first image length "+length);
		              continue;
		            } 
		          }
		          total += length;
		          if (hasReadImage) {
		        	
		            fs.write(buffer, 0, length);
		            fs.flush();
		          } else {
		            images.add(tempImageByte[0]);
		          }
		          if (hasReadImage) {
		            length = ins.read(buffer);
		          } else {
		            length = ins.read(tempImageByte);
		          }         
		        }
		        ins.close();
		        fs.close();
				byte[] resultBytes = new byte[images.size()];
				for (int idx = 0; idx < images.size(); idx++) {
					resultBytes[idx] = images.get(idx);
				}
				String tmp = new String(resultBytes);
				System.out.println("ddebug result string " + tmp);
				// Contacts and angle are both taken from the text part; imagePath is not set by
				// this path.
				result.setContacts(parseContacts(tmp));
				result.setAngle(parseAngle(tmp));
		      } catch (IllegalStateException e) {
		        e.printStackTrace();
		      } catch (IOException e) {
		        e.printStackTrace();
		      }
		    } else if (resultCode == 406) {
		    	Header[] headers = httpResponse.getHeaders("ErrorMsg");
	            if(headers != null) {
	            	System.out.println("resonse code 406: ErrorMsg "+new String(httpResponse.getHeaders("ErrorMsg")[0].getValue().getBytes("Iso-8859-1"),"UTF-8"));
	            } else { 
	            	System.out.println("response.getHeaders = null"); 

	            }
		}
	}	
		
	/**
	 * Collects every property into one VCardEntry and ignores entry and card boundaries, so
	 * several vCards in one reply merge into a single contact.
	 */
	private static class VCardCollector implements VCardInterpreter {
		VCardEntry entry = new VCardEntry();

		@Override
		public void onEntryEnded() {
		}

		@Override
		public void onEntryStarted() {
		}

		@Override
		public void onPropertyCreated(VCardProperty property) {
			entry.addProperty(property);
		}

		@Override
		public void onVCardEnded() {
		}

		@Override
		public void onVCardStarted() {
		}
		
		public VCardEntry getEntry() {
			return entry;
		}
	}
	
	/**
	 * Checks for the JPEG start marker 0xFF 0xD8 and requires at least 3 bytes. Null, {0xFF, 0xD8}
	 * alone or a PNG header all give false, while {0xFF, 0xD8, 0xFF} gives true.
	 */
	private static boolean isJpeg(byte[] jpegData) {
		boolean result = true;
		if (jpegData == null || jpegData.length < 3) {
			result = false;
		} else {
			try {
				result = (jpegData[0] == (byte) 0xff && jpegData[1] == (byte) 0xd8);
			} catch (Exception ex) {
				ex.printStackTrace();
				result = false;
			}
		}
		return result;
	}
	
    /**
     * Returns the telephony device id whenever it is non-null; otherwise it returns an id that is
     * derived once and kept in preferences. getDeviceId needs the READ_PHONE_STATE permission, and
     * the Context must be non-null because it supplies both services.
     */
    private static String getPhoneId(Context context)
    {
    	TelephonyManager tm = (TelephonyManager) context
	            .getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String phone = prefs.getString(phoneIdKey, null);
	  	  
	        
		if (phone == null) {
			String serialnumber = null;
			String prefix = null;

			// A missing device id, or one judged a placeholder, triggers the fallbacks in this
			// order: the ro.serialno system property read through reflection on the hidden
			// SystemProperties class, then ANDROID_ID, then DeviceIdFallback.
			if (TextUtils.isEmpty(deviceId) || isPlaceholderId(deviceId)) {
				System.out.println("getDeviceId is null");
				try {
					Class<?> c = Class.forName("android.os.SystemProperties");
					Method get = c.getMethod("get", String.class);
					serialnumber = (String) get.invoke(c, "ro.serialno");
					prefix = "";
				} catch (Exception ignored) {
					// If the reflection lookup fails, the device id is kept, and the ANDROID_ID
					// step below still runs when that id is empty.
					serialnumber = deviceId;
				}
			} else {
				serialnumber=deviceId;
			}
			if (TextUtils.isEmpty(serialnumber)) {
				System.out.println("serialno is null");
				serialnumber = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
				prefix = "";
			} 
			if (TextUtils.isEmpty(serialnumber)) {
				System.out.println("android_id is null");
				serialnumber = DeviceIdFallback.generateId();
			}
			phone = (prefix != null ? prefix + serialnumber : serialnumber);
			System.out.println("phone:" +phone);
			// commit writes the preference synchronously, so later calls in the process see the
			// stored id and skip the derivation.
			prefs.edit().putString(phoneIdKey, phone).commit();
		}
		if (deviceId == null)
			return phone;
		return deviceId;
    }
    
    /**
     * Treats an id as a placeholder when it contains more than 10 '0' characters anywhere; null
     * also counts. For example, fifteen zeros give true, while a 15-digit id with three zeros
     * gives false.
     */
    private static boolean isPlaceholderId(String id)
    {
      boolean isNumber = true;
      if (id != null) {
        char[] chars = id.toCharArray();
        int sum = 0;
        for (char ch : chars) {
          if (ch == '0') {
            sum++;
          }
        }
        isNumber = sum > 10;
      }
      return isNumber;
    }
    
    /**
     * Does nothing unless signed is non-empty. Otherwise it builds a key from "open", the start of
     * the shared user name and the current milliseconds, and posts the drained debug log with an
     * 8000 ms connection timeout. Request failures are printed, not thrown.
     */
    public static void uploadLog(String signed) {
		if (!TextUtils.isEmpty(signed)) {
			String userId = userName;
			StringBuilder resulBuffer = new StringBuilder();
			resulBuffer.append("open");
			// Names longer than 7 characters are cut to their first 6, so "sample_test" gives
			// "opensample"; names of up to 7 characters are used whole.
			if (userId.length() > 7) {
				resulBuffer.append(userId.substring(0, 6));
			} else {
				int num = 7 - userId.length();
				resulBuffer.append(userId);
				for (int i = 0; i < num; i++) {
					resulBuffer.append("");
				}
			}
			resulBuffer.append(System.currentTimeMillis());
			String url = "" + resulBuffer.toString();
			System.out.println("ddebug uploadLog url " + url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpClient.getParams().setParameter("http.connection.timeout", 8000);
			httpPost.setEntity(new ByteArrayEntity(takeLog()
					.getBytes()));
			try {
				HttpResponse serverResponse = httpClient.execute(httpPost);
				int code = serverResponse.getStatusLine().getStatusCode();
				System.out.println("ddebug uploadLog " + code);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
