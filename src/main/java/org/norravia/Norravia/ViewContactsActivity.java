/*
 * Shows a contact page by reading theme colours and a typeface from DataStorageClass, binding the
 * views, and then loading the contact fields on a background AsyncLoad whose onPostExecute fills
 * and styles those views on the UI thread. getData takes the cached contacts array on its first
 * pass if caching is enabled; after a cached display, a second AsyncLoad fetches fresh data
 * through Norravia.dp and fills the views again. getThemeData must run before setTheme, because
 * setTheme parses the colour strings it stores. The phone and email buttons launch call and mail
 * intents, and the back key and back button leave the screen.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.android.R;


import org.meldevo.Norravia.Norravia;

	public class ViewContactsActivity extends Activity
	{
		//background loaders
		AsyncLoad proc1;
		/**
		 * Started only after a cached display, to run the refreshing load; both loaders are
		 * cancelled in onDestroy.
		 */
		AsyncLoad proc2;

		String name = "";
		String email = "";
		String address = "";
		String phone = "";
		/**
		 * Stays null until getData runs; onPostExecute checks it for null before use.
		 */
		String default_text;
		
		Typeface helvetica;
		
		String header_photo, header_title, header_color;
		String row_title, row_description, row_odd;
		
		/**
		 * True when the last getData took the cached array; onPostExecute reads it to decide
		 * whether one more load is needed.
		 */
		boolean from_cache = false;
		boolean first_run = true;
		
		Button back_button, phone_view, email_view;
		TextView name_view, address_view, contacts_text, contacts_email_text, contacts_phone_text;
		ImageView iv_header_photo;
		TextView iv_header_title;
		LinearLayout container;

		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.contacts);

			// Theme data has to be read first, since setTheme calls Color.parseColor on
			// header_title, header_color and row_odd.
			this.getThemeData();
			this.setTheme();

			proc1 = new AsyncLoad();
			proc1.execute();
		}
		
		public void go_back()
		{
			// Returns to the tabbed list with tab "4" and view "0", and finishes this activity so
			// it is not kept on the back stack.
			Intent i = new Intent(ViewContactsActivity.this, TabbedListListActivity.class);
			i.putExtra("tab", "4");
			i.putExtra("view", "0");
			startActivity(i);
			finish();
		}
				
		public void getThemeData()
		{
			header_photo = (String) DataStorageClass.getData("header_photo");
			header_color = (String) DataStorageClass.getData("navigation_bar");
			header_title = (String) DataStorageClass.getData("navigation_title");

			row_title = (String) DataStorageClass.getData("row_title");
			row_description = (String) DataStorageClass.getData("row_description");
			row_odd = (String) DataStorageClass.getData("row_odd");

			helvetica = (Typeface) DataStorageClass.getData("helvetica");
		}
		
		public void getData()
		{
			String[] contacts; //name, email, phone, address, text
			
			// getClass is called on this value next, so a "contacts" entry must already exist in
			// DataStorageClass.
			Object temp = DataStorageClass.getData("contacts");
			Class type = temp.getClass();
			
			// The cache is used only on a pass where the previous load was not itself a cache hit,
			// with caching on and an array stored.
			if(from_cache == false && Config.cache_data == true && type.isArray() == true)
			{
				contacts = (String[]) temp;
				from_cache = true;
			}
			else
			{
				// A fresh result is stored back under "contacts", so the next screen opening can
				// take the cached branch.
				contacts = Norravia.dp.processContacts();
				if(contacts.getClass().isArray()) DataStorageClass.addData("contacts", contacts);
				from_cache = false;
			}
			
			// The array needs at least five entries; each is HTML-decoded before display.
			name = HTMLDecoder.decode(contacts[0]);
			email = HTMLDecoder.decode(contacts[1]);
			phone = HTMLDecoder.decode(contacts[2]);
			address = HTMLDecoder.decode(contacts[3]);
			default_text = HTMLDecoder.decode(contacts[4]);
			
			Log.d(Config.log_dev, "Contacts Address: "+address);
			Log.d(Config.log_dev, "Contacts Text: "+default_text);
		}
		
		public void setTheme()
		{
			name_view = (TextView) findViewById(R.id.contacts_name);
			address_view = (TextView) findViewById(R.id.contacts_address);
			phone_view = (Button) findViewById(R.id.contacts_phone);
			email_view = (Button) findViewById(R.id.contacts_email);
			contacts_text = (TextView) findViewById(R.id.contacts_text);
			contacts_email_text= (TextView) findViewById(R.id.contacts_email_text);
			contacts_phone_text= (TextView) findViewById(R.id.contacts_phone_text);
						iv_header_photo = (ImageView) findViewById(R.id.header_photo);
						iv_header_title = (TextView) findViewById(R.id.header_title);
						
						// With widget names shown, the title takes the header colour, the typeface
						// and the name of the widget found under key "9"; otherwise INVISIBLE
						// hides it but keeps its space.
						if(Config.show_widget_name == true)
						{
							iv_header_title.setTextColor(Color.parseColor(header_title));
								iv_header_title.setTypeface(helvetica);
							iv_header_title.setText(new SearchClass((String[][]) DataStorageClass.getData("widgets"), "9").getWidgetName());
						}
						else
							iv_header_title.setVisibility(View.INVISIBLE);
						
						iv_header_photo.setBackgroundColor(Color.parseColor(header_color));

			container = (LinearLayout) findViewById(R.id.container);
			// The container may be absent from the layout, hence the null check before colouring
			// it.
			if(container != null)
				container.setBackgroundColor(Color.parseColor(row_odd));
			back_button = (Button) findViewById(R.id.button_back);
				
				//header photo drawable from DataStorage class; an Integer means none is set
				Class type;

				type = DataStorageClass.getData("header_photo_drawable").getClass();
				// The check is done by comparing the class name string: an Integer stored under
				// this key marks that no header image exists.
				if(type.toString().compareTo("class java.lang.Integer") != 0)
					iv_header_photo.setImageDrawable((BitmapDrawable) DataStorageClass.getData("header_photo_drawable"));
				else//if no header photo found, set color
					iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
		}
		
		@Override
		public void onDestroy() 
		{
			// Loaders are cancelled before the views they would update are torn down.
			if(proc1 != null) proc1.cancel(true);
			if(proc2 != null) proc2.cancel(true);
			
			Utils.destroyBackground(iv_header_photo);
			// Swapping to a blank layout releases the contact views before the garbage-collection
			// request.
			setContentView(R.layout.blank);
			System.gc();
			super.onDestroy();
		}
		
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // A repeat count of zero makes a held key trigger navigation once; super is still
	        // called afterwards.
	        if (keyCode == KeyEvent.KEYCODE_BACK
	                && event.getRepeatCount() == 0) {
	               go_back();
	        }
	        return super.onKeyDown(keyCode, event);
	    }

		private class AsyncLoad extends AsyncTask <Void, Void, Void> 
		{ 
			//before running code in separate thread
			@Override
	        protected void onPreExecute()
			{
	        	
	        }
			
			//the code to be executed in a background thread.
			@Override
			protected Void doInBackground(Void... params)
			{
				// Runs on a worker thread and only assigns fields; every view change waits for
				// onPostExecute on the UI thread.
				getData();
				return null;
			}

			protected void onProgressUpdate(Integer... progress)
			{
				
			}
			
			@Override
	        protected void onPostExecute(Void result) 
	        {
				//finalise by updating screen
				((RelativeLayout) findViewById(R.id.loader_container)).setVisibility(View.GONE);
				((ScrollView) findViewById(R.id.ScrollView01)).setVisibility(View.VISIBLE);
				// The text views are used here without a null check, unlike the guarded blocks
				// below, so they must exist in the layout.
				contacts_text.setTextColor(Color.parseColor(row_title));
				contacts_phone_text.setTextColor(Color.parseColor(row_title));
				contacts_email_text.setTextColor(Color.parseColor(row_title));

				name_view.setTypeface(helvetica);
				address_view.setTypeface(helvetica);
				phone_view.setTypeface(helvetica);
				email_view.setTypeface(helvetica);
				contacts_text.setTypeface(helvetica);
				contacts_email_text.setTypeface(helvetica);
				contacts_phone_text.setTypeface(helvetica);

				// An empty name hides the view rather than showing a bare "Name: " label.
				if(name_view != null && name != null) 
				{
					if(name.length() > 0)
					{
						name_view.setText("Name: " + name);
						name_view.setTextColor(Color.parseColor(row_title));
					}
					else
						name_view.setVisibility(View.GONE);
				}
				if(address_view != null && address != null) 
				{
					if(address.length() > 0)
					{
						address_view.setText("Address: " + address);
						address_view.setTextColor(Color.parseColor(row_title));
					}
					else
						address_view.setVisibility(View.GONE);
				}
				if(phone_view != null && phone != null) 
				{
					if(phone.length() > 0)
					{
						phone_view.setText(phone);
						Drawable d = phone_view.getBackground();
						// Tints the button background by multiplying it with a colour computed
						// from the stored navigation_bar value.
						d.setColorFilter(new PorterDuffColorFilter(Utils.convertColor(Norravia.ds.getData("navigation_bar").toString())-16777216, PorterDuff.Mode.MULTIPLY));
						phone_view.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
							   // ACTION_CALL dials straight away with a "tel:" URI built from the
							   // displayed number.
							   Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(createTelUrl(phone)));
						        startActivity(callIntent);
							}

						    private String createTelUrl(String number)
						    {
						        // A null number gives a null URL, but this listener is only
						        // attached when phone is non-empty.
						        if (number == null) return null;
						        return "tel:" + number;
						    }

						});
					}
					else
					{
						phone_view.setVisibility(View.GONE);
						// No phone number hides both the button and its label.
						contacts_phone_text.setVisibility(View.GONE);
					}
				}
				if(email_view != null && email != null && email.length() > 0) 
				{
					email_view.setText(email);
					Drawable d = email_view.getBackground();
					d.setColorFilter(new PorterDuffColorFilter(Utils.convertColor(Norravia.ds.getData("navigation_bar").toString())-16777216, PorterDuff.Mode.MULTIPLY));
					email_view.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							//launch the email client
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							emailIntent.setType("plain/text");
							// EXTRA_EMAIL expects an array of recipients; the subject and body
							// start empty and the chooser lets the user pick the mail app.
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
							emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
							
							startActivity(Intent.createChooser(emailIntent, "Send mail..."));
						}
					});
				}
				else if(email_view != null)
				{
					// As with the phone, no email hides the button together with its label.
					email_view.setVisibility(View.GONE);
					contacts_email_text.setVisibility(View.GONE);
				}
				if(contacts_text != null && default_text != null)
					contacts_text.setText(default_text);
				
				
				// The back button is shown only when the header title is hidden, and it leads to
				// Utils.goToHTML instead of go_back.
				if(Config.show_widget_name == false)
				{
					back_button.setVisibility(Button.VISIBLE);
					back_button.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							Utils.goToHTML(ViewContactsActivity.this);
						}
					});			
				}
				else//if show widget name = true
					back_button.setVisibility(Button.GONE);
				
				if(from_cache == true)//if page loaded from cache, then request feed again in background, then process layout after loaded	
				{
					// The second load's getData sees from_cache true, takes the fetch branch and
					// resets it to false, so its onPostExecute starts no third load.
					proc2 = new AsyncLoad();
					proc2.execute();
				}
	        }
		}
	}
