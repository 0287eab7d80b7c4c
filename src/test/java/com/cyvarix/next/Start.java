/*
 * Prints what the launcher shows once start-up ends and saves a screenshot of it. The test starts
 * the stub server, marks external storage mounted, builds `next`, and waits until the first
 * section's list holds more than one row. It then prints the grid's tile labels, section 0's
 * banner text and the article titles, draws the window's decor view into a PNG, reports whether
 * the help overlay is visible, and waits for the weather copy to appear in external storage. It
 * does not extend TestSupport, so no background-task drain runs after it.
 */
package com.cyvarix.next;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage
		next activity = Robolectric.buildActivity(next.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.my_scrollview);
		// More than one row is required because the title loop below stops before the last adapter
		// position; with two rows, at least one title is printed.
		TestSupport.waitFor(() -> TestSupport.sectionList(pager, 0) != null && TestSupport.sectionList(pager, 0).getAdapter().getCount() > 1);

		System.out.println("== Grid ==");
		GridView grid = TestSupport.find(pager, GridView.class);
		// Only the grid children that are currently laid out are printed, not every tile the
		// adapter holds.
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println("  " + ((TextView) grid.getChildAt(i).findViewById(R.id.menugridcelltext)).getText());
		}
		// View id 2000 is section 0's banner, following the 2000 + section rule that sectionList
		// uses.
		System.out.println("== " + ((TextView) activity.findViewById(2000)).getText() + " ==");
		ListView list = TestSupport.sectionList(pager, 0);
		// The last adapter position is left out of the printed titles.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.articlelistrowtitle)).getText());
		}

		View decor = activity.getWindow().getDecorView();
		// The bitmap has the decor view's measured size. Under NATIVE graphics mode, draw renders
		// real pixels into it.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The path is relative to the working directory. PNG is lossless, so the quality argument
		// of 100 has no effect on the output.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
		System.out.println("Help overlay: " + (activity.findViewById(R.id.help_overlay_container).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		File weather = new File(Environment.getExternalStorageDirectory(), "mido/weather/current.xml");
		// waitFor keeps idling the looper until the weather copy file exists, and fails after 60
		// seconds.
		TestSupport.waitFor(weather::exists);
		System.out.println("Weather copy: " + weather);
	}
}
