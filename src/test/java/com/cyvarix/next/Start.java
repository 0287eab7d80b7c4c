package com.cyvarix.next;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (the host's part): the stub server up, the launcher activity `next` launched and
 * loaded, what it shows printed, and a screenshot saved to target/start.png.
 * Run with `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		next activity = Robolectric.buildActivity(next.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.my_scrollview);
		TestSupport.waitFor(() -> firstList(pager) != null && firstList(pager).getAdapter().getCount() > 1);

		System.out.println("== Grid ==");
		GridView grid = find(pager, GridView.class);
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println("  " + ((TextView) grid.getChildAt(i).findViewById(R.id.menugridcelltext)).getText());
		}
		System.out.println("== " + ((TextView) activity.findViewById(2000)).getText() + " ==");
		ListView list = firstList(pager);
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.articlelistrowtitle)).getText());
		}

		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static ListView firstList(ViewPager pager) {
		View banner = pager.findViewById(2000);
		return banner == null ? null : find((View) banner.getParent(), ListView.class);
	}

	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
