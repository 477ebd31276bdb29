/*
 * Opens widget 9 on tab 4 and checks each field of the owner's contacts, the intents that the
 * phone and email controls start, that empty fields are hidden, and where Back leads. Each test
 * shows the screen anew after start().
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.facebook.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Widget "9": the app owner's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTestSupport {

	@Before
	public void setUp() {
		start();
	}

	@Test
	public void contactsShowTheOwnersDetails() {
		Activity contacts = show("4", "9");
		// Name and address are shown with a label in front, while phone and email show the bare
		// values that their buttons then use.
		assertEquals("Name: Norravia Band", text(contacts, R.id.contacts_name));
		assertEquals("Address: 1 Park Road, Norravia", text(contacts, R.id.contacts_address));
		assertEquals("+47 22 00 00 00", text(contacts, R.id.contacts_phone));
		assertEquals("band@example.org", text(contacts, R.id.contacts_email));
		assertEquals("Write to us any time & we will answer.", text(contacts, R.id.contacts_text));
	}

	@Test
	public void phoneButtonCallsTheNumber() {
		Intent call = click(show("4", "9"), R.id.contacts_phone);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number goes into the tel: URI exactly as it is shown, spaces included.
		assertEquals(Uri.parse("tel:+47 22 00 00 00"), call.getData());
	}

	@Test
	public void emailButtonOpensAMailChooserAddressedToIt() {
		// mailIn takes the mail intent out of the chooser that the email control starts.
		Intent mail = mailIn(click(show("4", "9"), R.id.contacts_email));
		assertArrayEquals(new String[]{"band@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void emptyNameAddressPhoneAndEmailAreHidden() throws Exception {
		// The five fields are, in order, name, address, phone, email and text, and all but the
		// text are empty.
		serve("contacts", "[\"\", \"\", \"\", \"\", \"Just the text.\"]");
		Activity contacts = show("4", "9");
		// The labels beside phone and email must be hidden too, not just their values.
		for (int id : new int[]{R.id.contacts_name, R.id.contacts_address, R.id.contacts_phone, R.id.contacts_phone_text,
				R.id.contacts_email, R.id.contacts_email_text}) {
			assertEquals(View.GONE, contacts.findViewById(id).getVisibility());
		}
		assertEquals("Just the text.", text(contacts, R.id.contacts_text));
	}

	@Test
	public void backGoesToTheMorePage() {
		Activity contacts = show("4", "9");
		backKeyDown(contacts);
		Intent next = shadowOf(contacts).getNextStartedActivity();
		// View 0 on tab 4 is the More page.
		assertExtras(next, "tab", "4", "view", "0");
	}
}
