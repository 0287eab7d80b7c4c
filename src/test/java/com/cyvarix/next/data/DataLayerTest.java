package com.cyvarix.next.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvarix.next.TestSupport;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends TestSupport {

	private Context context;

	@Before
	public void setUp() {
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
		assertEquals(sections.size(), DSCacheInterface.PullSectionsFromCache(context).size());
	}

	@Test
	public void secondPageKeepsTheFirstPageRows() {
		ArrayList<ContentItem> first = DSWebCacheInterface.PullContentSectionAndCache(context, "2", 0, 15,
				"full", "Article,BlogPost", false, "", true);
		assertEquals(15, first.size());
		ArrayList<ContentItem> both = DSWebCacheInterface.PullContentSectionAndCache(context, "2", 1, 15,
				"full", "Article,BlogPost", false, "", true);
		assertTrue(both.size() > 15);
		for (int i = 0; i < 15; i++) {
			assertEquals(first.get(i).get_content_id(), both.get(i).get_content_id());
		}
	}

	@Test
	public void bookmarkedRowSurvivesARefreshOnTheIncomingItem() {
		ArrayList<ContentItem> items = DSWebCacheInterface.PullContentSectionAndCache(context, "3", 0, 15,
				"full", "Article,BlogPost", false, "", true);
		String id = items.get(2).get_content_id();
		DSCacheStoreHelper.updateContentItemFavorited(context, id, "3", true);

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
		assertTrue(ids.contains("7001"));
		assertTrue(ids.contains("7006"));
	}

	@Test
	public void invalidOrMissingFeedsGiveTheEmptyResult() {
		assertTrue(DSContentFeedParsing.parseFeedForSectionItemsArray("not json").isEmpty());
		assertTrue(DSContentFeedParsing.parseFeedForContentItemsArray(null, "2").isEmpty());
		assertNull(DSWebCacheInterface.PullSingleContentItem(context, "999999", "2", 0, 15, "full", "", true, "", true));
	}
}
