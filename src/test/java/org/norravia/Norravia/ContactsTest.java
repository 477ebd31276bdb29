package org.norravia.Norravia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Widget "9": the app owner's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.waitForNextActivity(Robolectric.buildActivity(Norravia.class).setup().get());
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	static Activity show() {
		TabbedListListActivity tabs = AppTestSupport.open("4", "9");
		AppTestSupport.settle();
		return AppTestSupport.screen(tabs);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void contactsShowTheOwnersDetails() {
		Activity contacts = show();
		assertEquals("Name: Norravia Band", text(contacts, R.id.contacts_name));
		assertEquals("Address: 1 Park Road, Norravia", text(contacts, R.id.contacts_address));
		assertEquals("+47 22 00 00 00", text(contacts, R.id.contacts_phone));
		assertEquals("band@example.org", text(contacts, R.id.contacts_email));
		assertEquals("Write to us any time & we will answer.", text(contacts, R.id.contacts_text));
	}

	@Test
	public void phoneButtonCallsTheNumber() {
		Activity contacts = show();
		contacts.findViewById(R.id.contacts_phone).performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:+47 22 00 00 00"), call.getData());
	}

	@Test
	public void emailButtonOpensAMailChooserAddressedToIt() {
		Activity contacts = show();
		contacts.findViewById(R.id.contacts_email).performClick();
		Intent chooser = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{"band@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void emptyNameAddressPhoneAndEmailAreHidden() throws Exception {
		Files.write(new File(AppTestSupport.data, Config.api_key + "/contacts.json").toPath(),
				"[\"\", \"\", \"\", \"\", \"Just the text.\"]".getBytes(StandardCharsets.UTF_8));
		Activity contacts = show();
		for (int id : new int[]{R.id.contacts_name, R.id.contacts_address, R.id.contacts_phone, R.id.contacts_phone_text,
				R.id.contacts_email, R.id.contacts_email_text}) {
			assertEquals(View.GONE, contacts.findViewById(id).getVisibility());
		}
		assertEquals("Just the text.", text(contacts, R.id.contacts_text));
	}

	@Test
	public void backGoesToTheMorePage() {
		Activity contacts = show();
		contacts.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = shadowOf(contacts).getNextStartedActivity();
		assertEquals("4", next.getStringExtra("tab"));
		assertEquals("0", next.getStringExtra("view"));
	}
}
