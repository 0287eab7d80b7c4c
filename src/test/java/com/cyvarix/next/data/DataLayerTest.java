/*
 * Exercises the app's data layer under Robolectric: sections and pages of content are pulled
 * through DSWebCacheInterface, stored in the local cache, then read back through DSCacheInterface
 * and DSCacheAccessHelper. Other tests cover a stored preference, the bitmap setters of
 * ContentItem, TextUtil.stripHTML, parsing of bad feeds, and HttpUtility.downloadFeed against a
 * local socket that sends a gzip body cut in half. setUp runs before every test: it starts the
 * TestSupport server, then takes the Robolectric application as the context that every cache and
 * web call receives.
 */
package com.cyvarix.next.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvarix.next.TestSupport;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.HttpUtility;
import com.cyvarix.next.util.TextUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends TestSupport {

	private Context context;

	@Before
	public void setUp() {
		// Runs before every test. The fixed section names, content IDs and row counts asserted
		// below ("News", "7002", 15 rows) come from what the tests fetch after this call.
		TestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void sectionsAreFetchedCachedAndReadBack() {
		ArrayList<SectionItem> sections = DSWebCacheInterface.PullSectionsAndCache(context);
		ArrayList<String> names = new ArrayList<String>();
		for (SectionItem section : sections) {
			names.add(section.getmName());
		}
		assertTrue(names.contains("News"));
		assertTrue(names.contains("Breaking"));
		// Only the counts are compared: the cache must give back as many sections as the web pull
		// returned, not necessarily equal objects.
		assertEquals(sections.size(), DSCacheInterface.PullSectionsFromCache(context).size());
		// Id 1 must be among the root section ids and 11 must not, so the root list is a filtered
		// subset of what was cached.
		assertTrue(DSCacheAccessHelper.getRootSectionIdList(context).contains(1));
		assertFalse(DSCacheAccessHelper.getRootSectionIdList(context).contains(11));
	}

	@Test
	public void profileValuesKeepTheirText() {
		// The leading zeros of "007" must survive the round trip, so the value has to come back as
		// text and not as the number 7.
		DSCacheStoreHelper.setGlobalPrefValue(context, "Launch Ad Zone", "007");
		assertEquals("007", DSCacheAccessHelper.getGlobalPrefValue(context, "Launch Ad Zone"));
	}

	@Test
	public void settingTheHeldThumbnailAgainKeepsItDrawable() {
		ContentItem item = new ContentItem();
		Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Bitmap lead = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Each setter is called twice with the same bitmap. If a setter recycled the bitmap it
		// held before storing the new one, it would recycle the very bitmap it was given, and the
		// isRecycled checks below would fail.
		item.set_thumbnailbitmap(thumbnail);
		item.set_thumbnailbitmap(thumbnail);
		item.set_lead_thumbnailbitmap(lead);
		item.set_lead_thumbnailbitmap(lead);
		assertFalse(thumbnail.isRecycled());
		assertFalse(lead.isRecycled());
	}

	/**
	 * The timeout stops the test if stripHTML never finishes on a '>' that does not close a tag.
	 * Worked example: "1 > 0 <b>yes</b>" loses the '>' and both tags, leaving "1 " + " 0 " +
	 * "yes", hence the double space.
	 */
	@Test(timeout = 20000)
	public void stripHTMLKeepsTextAroundAComparisonSign() {
		assertEquals("1  0 yes", TextUtil.stripHTML("1 > 0 <b>yes</b>"));
	}

	@Test
	public void aBodyCutOffMidwayIsAFailedDownload() throws Exception {
		// Builds a complete gzip stream of a small JSON feed. Only half of its bytes are sent
		// below, so the decompressor runs out of input before the stream's end.
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write("{\"Items\": []}".getBytes("UTF-8"));
		gzip.close();
		final byte[] body = zipped.toByteArray();
		// Port 0 lets the system pick a free port, which the request URL then reads from
		// getLocalPort.
		final ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			// try-with-resources closes the client socket once the partial body is written, and
			// with Connection: close that close is the only end-of-body signal the client gets.
			try (Socket s = server.accept()) {
				// Reads the request, up to 8192 bytes, before answering, so the response does not
				// arrive while the client is still writing.
				s.getInputStream().read(new byte[8192]);
				// There is no Content-Length header, so the client cannot tell the body is short
				// from the headers; Content-Encoding: gzip makes it decompress what arrives.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
				// Sends body.length / 2 bytes; for a 40-byte stream that is 20, and the gzip
				// trailer never arrives.
				s.getOutputStream().write(body, 0, body.length / 2);
			} catch (IOException e) {
			}
		}).start();
		try {
			// Only an IOException passes the test. A normal return reaches fail, and any other
			// exception type escapes the catch and also fails the test.
			HttpUtility.downloadFeed("http://127.0.0.1:" + server.getLocalPort() + "/", new HashMap<String, String>());
			fail("a cut-off body came back as the feed");
		} catch (IOException expected) {
		} finally {
			// Closes the listening socket on every path, including when fail throws.
			server.close();
		}
	}

	@Test
	public void secondPageKeepsTheFirstPageRows() {
		// The fourth argument is 0 here and 1 below, with 15 in the fifth. Page 0 must give
		// exactly 15 rows, and page 1 must return those rows plus more.
		ArrayList<ContentItem> first = DSWebCacheInterface.PullContentSectionAndCache(context, "2", 0, 15,
				"full", "Article,BlogPost", false, "", true);
		assertEquals(15, first.size());
		ArrayList<ContentItem> both = DSWebCacheInterface.PullContentSectionAndCache(context, "2", 1, 15,
				"full", "Article,BlogPost", false, "", true);
		assertTrue(both.size() > 15);
		// The first 15 rows of the second result must match the first page id for id and in the
		// same order.
		for (int i = 0; i < 15; i++) {
			assertEquals(first.get(i).get_content_id(), both.get(i).get_content_id());
		}
	}

	@Test
	public void bookmarkedRowSurvivesARefreshOnTheIncomingItem() {
		ArrayList<ContentItem> items = DSWebCacheInterface.PullContentSectionAndCache(context, "3", 0, 15,
				"full", "Article,BlogPost", false, "", true);
		// Index 2 picks the third row of section "3" on page 0.
		String id = items.get(2).get_content_id();
		// Bookmarks the row in the cache before the same page is fetched again.
		DSCacheStoreHelper.updateContentItemFavorited(context, id, "3", true);

		// The refetch brings the same item in again. It must update the existing row rather than
		// add a second one, and it must keep the bookmark flag.
		ArrayList<ContentItem> refreshed = DSWebCacheInterface.PullContentSectionAndCache(context, "3", 0, 15,
				"full", "Article,BlogPost", false, "", true);
		int copies = 0;
		for (ContentItem item : refreshed) {
			if (item.get_content_id().equals(id)) {
				copies++;
				assertTrue(item.getBookmarked());
			}
		}
		assertEquals(1, copies);
	}

	@Test
	public void singleItemComesWithItsChildren() {
		// Fetches item 7002 of section "7". GetListOfChilderen must then return 8 children for it.
		ContentItem gallery = DSWebCacheInterface.PullSingleContentItem(context, "7002", "7", 0, 15,
				"full", "", true, "", true);
		assertEquals("7002", gallery.get_content_id());
		assertEquals(8, DSWebCacheInterface.GetListOfChilderen(context, "7002", 0, 15, "full", "", true, "").size());
	}

	@Test
	public void photoGalleriesOfASection() {
		ArrayList<ContentItem> galleries = DSWebCacheInterface.PullPhotoGalleryContentForSectionAndCache(context, "7",
				20, "full", true);
		ArrayList<String> ids = new ArrayList<String>();
		for (ContentItem gallery : galleries) {
			ids.add(gallery.get_content_id());
		}
		// Both gallery ids must be present; the test allows other galleries in the list as well.
		assertTrue(ids.contains("7001"));
		assertTrue(ids.contains("7006"));
	}

	@Test
	public void invalidOrMissingFeedsGiveTheEmptyResult() {
		// Input that is not JSON gives an empty list rather than an exception, and a null feed
		// does the same.
		assertTrue(DSContentFeedParsing.parseFeedForSectionItemsArray("not json").isEmpty());
		assertTrue(DSContentFeedParsing.parseFeedForContentItemsArray(null, "2").isEmpty());
		// An id the feed does not hold gives null instead of an item.
		assertNull(DSWebCacheInterface.PullSingleContentItem(context, "999999", "2", 0, 15, "full", "", true, "", true));
	}
}
