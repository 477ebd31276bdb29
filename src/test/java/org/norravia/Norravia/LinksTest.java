package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.start();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	static ListView shownLinks() {
		Activity links = AppTestSupport.screen(AppTestSupport.open("4", "11"));
		AppTestSupport.settle();
		ListView list = (ListView) links.findViewById(R.id.list);
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		return list;
	}

	static String name(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.link_text)).getText().toString();
	}

	@Test
	public void aLinkOpensInTheBrowserAndComesBackToTheLinks() {
		ListView list = shownLinks();
		Activity links = (Activity) list.getContext();
		assertEquals(3, list.getChildCount());
		assertEquals("Tickets", name(list, 1));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity browser = ProductsTest.follow(shadowOf(links).getNextStartedActivity());
		Intent view = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/pages/tickets.html"));
		shadowOf(browser).receiveResult(view, Activity.RESULT_OK, null);
		links = ProductsTest.follow(shadowOf(browser).getNextStartedActivity());
		assertTrue(links instanceof ViewLinksActivity);

		ProductsTest.pressBack(links);
		Intent back = shadowOf(links).getNextStartedActivity();
		assertEquals("4", back.getStringExtra("tab"));
		assertTrue(ProductsTest.follow(back) instanceof ViewMoreActivity);
	}

	@Test
	public void longNamesAreCutAfterThirtyCharacters() {
		assertEquals("Fan club newsletter and tour a...", name(shownLinks(), 2));
	}

	@Test
	public void aRowOpensTheLinkItShowsWhenTheListLeftOneOut() throws Exception {
		File data = new File(AppTestSupport.data, "YOUR_API_KEY/links.json");
		String links = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
		Files.write(data.toPath(), links.replaceFirst("\\[\n", "[\n  [\"Coming soon\", \"\"],\n").getBytes(StandardCharsets.UTF_8));

		ListView list = shownLinks();
		assertEquals("Tickets", name(list, 1));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent browser = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertTrue(browser.getStringExtra("url").endsWith("/pages/tickets.html"));
	}
}
