package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	@Test
	public void launcherOpensTheTabs() {
		System.out.println("TARGET " + org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion);
		TabbedListListActivity tabs = AppTestSupport.launch();
		assertNotNull(tabs);
		assertEquals(5, tabs.getTabHost().getTabWidget().getTabCount());
		Activity first = AppTestSupport.screen(tabs);
		System.out.println("FIRST SCREEN " + first);
	}
}
