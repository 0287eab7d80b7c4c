package com.cyvarix.next.util;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.data.dataobjects.ContentItem;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DeviceServicesUtil {

	/**
	 * Generate the SHA1 hash used as the security token:
	 * SHA-1 ( market app secret + genDateForSHA() )
	 * @return a SHA-1 hash value of the app secret and today's date
	 */
	public static String generateSHA_1Hash() {

		final String secretKey = AppProperties.getSingleInstance().getMarket().getAppSecret();
		final String date = genDateForSHA();
		// The token depends on concatenation order: the secret comes first and the date second,
		// with no separator.
		final String agregateToken = secretKey + date;
		final String shaResult = SHA1.hash(agregateToken);

		return shaResult;
	}

	/**
	 * Generate date String for Security Token SHA-1 Hash Creation, format is
	 * MM/DD/YYYY
	 * @return today's date in MM/DD/YYYY format
	 */
	public static String genDateForSHA() {
		long timeInMillisecondsForDateString = System.currentTimeMillis();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillisecondsForDateString);
		Date date = cal.getTime();

		// Locale.US keeps ASCII digits on any device locale. The date comes from the device clock
		// in the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

		return (dateFormat.format(date));
	}

	/**
	 * Returns MD5 hash as a string.
	 * @param input
	 *            String to be MD5 hashed
	 * @return 32 character lowercase hex string, or null if MD5 is unavailable
	 */
	public static String getMd5Hash(String input) {
		String md5 = null;

		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, and a null input throws
			// NullPointerException.
			byte messageDigest[] = digest.digest(input.getBytes());

			// Signum 1 reads the digest as positive. toString(16) drops leading zero nibbles, so a
			// digest starting 0x0a yields 31 characters; the padding below restores 32.
			md5 = new BigInteger(1, messageDigest).toString(16);
			// left-pad with zeros to 32 hex characters
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}

		} catch (NoSuchAlgorithmException ex) {
			md5 = null;
		}

		return md5;
	}

	/**
	 * Keeps the first item for each content id, compared ignoring case, and preserves input order.
	 * Each item is checked against every kept item.
	 */
	public static ArrayList<ContentItem> removeDuplicates(ArrayList<ContentItem> input) {

		ArrayList<ContentItem> output = new ArrayList<ContentItem>();

		for (ContentItem itemToCheck : input) {
			if (!isItemAlreadyInList(output, itemToCheck)) {
				output.add(itemToCheck);
			}
		}

		return output;
	}

	private static boolean isItemAlreadyInList(ArrayList<ContentItem> list, ContentItem itemToCheck) {

		boolean itemContainedInList = false;

		for (ContentItem item : list) {
			// A null id on itemToCheck throws. A null id on a listed item never matches.
			if (itemToCheck.get_content_id().equalsIgnoreCase(item.get_content_id())) {
				itemContainedInList = true;
				break;
			}
		}

		return itemContainedInList;
	}

	public static boolean isPhotoGallery(ContentItem contentItem) {
		// Both type and source type must match, ignoring case. A null type throws before the
		// source type is read.
		return contentItem.get_type().equalsIgnoreCase("Gallery") && contentItem.getSource_type().equalsIgnoreCase("photogallery");
	}

}
