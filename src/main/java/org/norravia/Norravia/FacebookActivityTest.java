/*
 * Shows a sign-in screen where the user connects or disconnects Facebook and Twitter accounts,
 * themes its views from values kept in DataStorageClass, and sends the user back to an earlier
 * screen described by stored back_* keys. onCreate restores the Facebook session, registers the
 * auth and logout listeners that onDestroy removes again, then runs getData and setTheme in that
 * order, because setTheme uses the fields getData fills. A successful Facebook login triggers a
 * "me" request whose listener stores facebook_name and facebook_link, and logout drops them again.
 * The Twitter button either opens an OAuth screen or clears the stored Twitter credentials.
 * onResume recolours both buttons from stored values and, once a user name exists and a back view
 * is stored, forwards straight to that view. The nested Twitter tasks sign their GET requests with
 * mConsumer, run them through mClient and parse the JSON replies.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseDialogListener;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.LoginButton;
import com.facebook.android.R;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.twitter.android.OAUTH;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivityTest extends Activity {

    /*
     * Your Facebook Application ID must be set before running this example
     */
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Found by layout id login and initialised in onCreate with mFacebook and PERMISSIONS; clicks
     * on facebook_button are passed on to this button.
     */
    private LoginButton mLoginButton;
    private Facebook mFacebook;
	
    TextView text1;
    TextView text2;
    TextView text3;
    
    Button back_button;
    TextView iv_header_title; 
    ImageView iv_header_photo;
    LinearLayout container;
    
    String header_title;
    String header_photo;
    String header_color;
    String back_tab;
    String back_view;
    String back_switch;
    Button twitter_button;
    
	Typeface helvetica;    
	Bitmap bmImg;

    SharedPreferences mSettings;
	
	DataStorageClass ds = new DataStorageClass();

    /**
     * Static so that the static postToWall and WallPostRequestListener can reach it. Each onCreate
     * replaces it, and setTheme only shows the Facebook button as connected while it is non-null.
     */
    public static AsyncFacebookRunner mAsyncRunner;
    
    /**
     * Signs every Twitter request made by GetCredentialsTask and GetTimelineTask before mClient
     * executes it.
     */
    private OAuthConsumer mConsumer = null;
    // added to the session events in onCreate and removed in onDestroy
    private SampleAuthListener mAuthListener = new SampleAuthListener();
    private SampleLogoutListener mLogoutListener = new SampleLogoutListener();
    ProgressDialog postDialog = null;
    /**
     * Header text that getData writes into the header_title view.
     */
    String title = "Log In";
    
    @Override
    public void onDestroy() {

    	// The header photo, logo and both button backgrounds go to the Utils helpers first. Then
    	// this activity's listeners are taken off the static SessionEvents lists, so auth or
    	// logout events no longer call into a destroyed activity.
    	Utils.destroyImage(iv_header_photo);

    	Utils.destroyImage((ImageView)findViewById(R.id.norravia_logo));
    	
    	Utils.destroyBackground(findViewById(R.id.facebookButton));
    	Utils.destroyBackground(findViewById(R.id.twitterButton));
    	
    	SessionEvents.removeAuthListener(mAuthListener);
    	SessionEvents.removeLogoutListener(mLogoutListener);
		
		super.onDestroy();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);

        // Static reference to the most recently created instance; each onCreate overwrites it.
        activity = this;
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        
    	

    	// The starting intent must carry extras. Without them getExtras returns null and the next
    	// line throws. go_back and onResume read their back_* values from DataStorageClass, not
    	// from these fields.
    	Bundle extras = getIntent().getExtras(); 
    	back_view = extras.getString("back_view");
        back_tab = extras.getString("back_tab");
        back_switch = extras.getString("back_switch");
        
        if (APP_ID == null) {
            Util.showAlert(this, "Warning", "Facebook Applicaton ID must be " +
                    "specified before running this example: see Example.java");
        }

        mLoginButton = (LoginButton) findViewById(R.id.login);

        mFacebook = new Facebook();
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);

        // The saved session is put back into mFacebook before the listeners are registered and
        // before the login button is given the session object.
        SessionStore.restore(mFacebook, this);
        SessionEvents.addAuthListener(mAuthListener);
        SessionEvents.addLogoutListener(mLogoutListener);
        // PERMISSIONS is a static final field, so it is already set here although it is declared
        // further down.
        mLoginButton.init(mFacebook, PERMISSIONS);


    	// getData must run before setTheme: setTheme uses helvetica, header_title and
    	// header_color, which getData has just filled.
    	getData();
    	setTheme();
        
        
        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
    }
    
    

    /**
     * Reads the theme values into fields for setTheme and sets the header text to title. The value
     * stored under navigation_title is used as a colour string: setTheme passes header_title to
     * Color.parseColor.
     */
    private void getData() {
    	
    	
    	header_photo = (String)DataStorageClass.getData("header_photo");
    	header_title = (String)DataStorageClass.getData("navigation_title");    	
    	header_color = (String)DataStorageClass.getData("navigation_bar");    	

    	TextView title_text = (TextView)findViewById(R.id.header_title);
        title_text.setText(title);
    	
    	helvetica = (Typeface)DataStorageClass.getData("helvetica");

    	
    }
    
	/**
	 * Finds the views, colours them from stored theme strings, chooses the header image and back
	 * button mode, marks the social buttons as connected or not, and wires their click handlers.
	 * Every stored colour must be a string Color.parseColor accepts, such as "#RRGGBB", or that
	 * call throws IllegalArgumentException.
	 */
	private void setTheme() {

		iv_header_photo = (ImageView)findViewById(R.id.header_photo);
		iv_header_title = (TextView)findViewById(R.id.header_title);
		container = (LinearLayout)findViewById(R.id.container);
		container.setBackgroundColor(Color.parseColor(DataStorageClass.getData("row_odd").toString()));
		
		back_button = (Button)findViewById(R.id.button_back);
		
		twitter_button = (Button)findViewById(R.id.twitterButton);
		facebook_button = (Button)findViewById(R.id.facebookButton);
		
		text1 = (TextView)findViewById(R.id.login_text);		
		text2 = (TextView)findViewById(R.id.login_text2);	
		text3 = (TextView)findViewById(R.id.login_text3);
		
		text1.setTextColor(Color.parseColor(DataStorageClass.getData("row_title").toString()));
		text1.setTypeface(helvetica);
		
		text2.setTextColor(Color.parseColor(DataStorageClass.getData("row_title").toString()));	
		text2.setTypeface(helvetica);
		
		text3.setTextColor(Color.parseColor(DataStorageClass.getData("row_title").toString()));	
		text3.setTypeface(helvetica);
		
		// With Config.show_widget_name set, the title is coloured and the back button below is
		// hidden (GONE). Otherwise the title is made INVISIBLE, so it still keeps its space, and
		// the back button is shown.
		if (iv_header_title != null) {
			if (Config.show_widget_name) {
				iv_header_title.setTextColor(Color.parseColor(header_title));      	
		    } else {
		    	iv_header_title.setVisibility(View.INVISIBLE);
		    }
		}
		
		// header_photo_drawable holds either an Integer or a BitmapDrawable, and the check
		// compares the class name as text. A stored BitmapDrawable becomes the header image. A
		// stored Integer, e.g. 0, makes the code fill the header with header_color instead.
		Class type = (DataStorageClass.getData("header_photo_drawable")).getClass();
		if (type.toString().compareTo("class java.lang.Integer") != 0) {
			iv_header_photo.setImageDrawable((BitmapDrawable)DataStorageClass.getData("header_photo_drawable"));    	
		} else {
			iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
		}
		
		if (!Config.show_widget_name) {
			back_button.setVisibility(View.VISIBLE);
			back_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Leaves through Utils.goToHTML with this activity as context, not through
					// go_back.
					Utils.goToHTML(FacebookActivityTest.this);

				}
			});
			
		} else {
			back_button.setVisibility(View.GONE);

		}
    	
	
		
		
		
		// The Twitter button switches to its "on" image only when twitter_name is non-empty and
		// both OAUTH.mClient and OAUTH.mConsumer exist. Otherwise it keeps the background set in
		// the layout.
		if (DataStorageClass.getData("twitter_name").toString().length()>0) {
			if (DataStorageClass.getData("twitter_name").toString().length()>0) {
				if (OAUTH.mClient!=null) {
					if (OAUTH.mConsumer!=null) {
						if (((String)DataStorageClass.getData("twitter_name")).length()>0) {
							twitter_button.setBackgroundResource(R.drawable.twitter_btn_on);
						}
					}
				}
				
			}			
		}

		// The Facebook button shows as connected only when facebook_name is non-empty and
		// mAsyncRunner has been created.
		if (DataStorageClass.getData("facebook_name").toString().length()>0) {
			if (DataStorageClass.getData("facebook_name").toString().length()>0) {
				if (FacebookActivityTest.mAsyncRunner!=null) {
					if (((String)DataStorageClass.getData("facebook_name")).length()>0) {
						facebook_button.setBackgroundResource(R.drawable.facebook_btn_on);
					}
				}
			}	
		}
	
		
		twitter_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	// Both values must be stored as non-null strings, because their lengths are read
		    	// below without a null check.
		    	String secret = (String)DataStorageClass.getData("twitter_secret");
		    	String token = (String)DataStorageClass.getData("twitter_token");
		    	
		       	if (Utils.isOnline(getApplicationContext())) {

		    		// If either the secret or the token is empty, the user is not connected, so
		    		// the OAuth flow opens. If both are present, the click disconnects instead:
		    		// the saved auth is cleared, the four Twitter keys are dropped and the button
		    		// goes back to its "off" image.
		    		if (secret.length()==0 || token.length()==0) {
						Intent i = new Intent(FacebookActivityTest.this, TabbedListListActivity.class);
		        				
		        		i.putExtra("tab", "4");
						i.putExtra("view", "oauth");
	
						// NO_HISTORY keeps the OAuth screen out of the back stack once the user
						// leaves it. finish then removes this screen as well.
						i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		
						startActivity(i);
		   				finish();
		    		} else {
		    			
		    			OAUTH.saveAuthInformation(mSettings, null, null);
						DataStorageClass.dropData("twitter_secret");
						DataStorageClass.dropData("twitter_token");
						DataStorageClass.dropData("twitter_name");
						DataStorageClass.dropData("twitter_link");
		    			
		    			twitter_button.setBackgroundResource(R.drawable.twitter_btn);
		    			
		    		}
		    	} else {
		            Toast.makeText(FacebookActivityTest.this, "NO Internet connection", Toast.LENGTH_SHORT).show();
		    	}
			}
		});
		
		
		
		
		
		// Passes the click to the LoginButton that onCreate set up, so the Facebook session flow
		// runs through that component and its registered listeners.
		facebook_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((LoginButton)findViewById(R.id.login)).clickOnLoginButton();
			}
		});

		
		
		
		DataProcessClass dp = new DataProcessClass();
		String[] data_usernames = dp.getUsernames();
		// Element 0 of getUsernames is the user name, and a null or empty value shows the sign-in
		// prompt. Element 1 is the user's link.
		String user_name = data_usernames[0];
		
		if (user_name!=null) {
			if (user_name.length()>0) {
				text1.setText("Thank you for");
				text2.setText("logging in");				
			} else {
				text1.setText("Please sign in to your");
				text2.setText("social network account");				
			}
		} else {
			text1.setText("Please sign in to your");
			text2.setText("social network account");				
		}
		
	}
    
	
	public static FacebookActivityTest activity;
	
	/**
	 * Permissions requested when the LoginButton starts a Facebook login.
	 */
	private static final String[] PERMISSIONS = new String[] {"publish_stream", "read_stream", "offline_access"};

	
	/**
	 * Static and assigned in setTheme; each new instance overwrites it.
	 */
	public static Button facebook_button;
	
	/**
	 * Builds an intent from two levels of stored back navigation, then starts it and finishes this
	 * screen. The first level (back_*) is the screen to return to; the second (back_*2) is that
	 * screen's own back target. Every one of these keys must be stored, since toString is called
	 * on each value. getUsernames()[0] must also be non-null, because its length is read here.
	 */
	public void go_back() {

		 
    	 
		 String back_tab = DataStorageClass.getData("back_tab").toString();
		 String back_switch = DataStorageClass.getData("back_switch").toString();
		 String back_view = DataStorageClass.getData("back_view").toString();
		 String back_title = DataStorageClass.getData("back_title").toString();
		 String back_item_id = DataStorageClass.getData("back_item_id").toString();

		 String back_tab2 = DataStorageClass.getData("back_tab2").toString();
		 String back_switch2 = DataStorageClass.getData("back_switch2").toString();
		 String back_view2 = DataStorageClass.getData("back_view2").toString();
		 String back_item_id2 = DataStorageClass.getData("back_item_id2").toString();
		   
		 
		    DataProcessClass dp = new DataProcessClass();
			String[] data_usernames = dp.getUsernames();
			String user_name = data_usernames[0];
		    
			Intent i;
			
			// When signed in, the user goes to the first-level screen, and the second level is
			// passed as its back extras. A view of "2d" opens ViewBlogDetails; any other view
			// opens TabbedListListActivity.
			if (user_name.length()>0) {

				if (back_view.compareTo("2d") != 0) {
					
					i = new Intent(
							FacebookActivityTest.this,
							TabbedListListActivity.class);					
	
	
				} else {
					
					i = new Intent(FacebookActivityTest.this,
							ViewBlogDetails.class);

	
				}
				
				i.putExtra("tab", back_tab);
				i.putExtra("view", back_view);				                            	        	
	            i.putExtra("switch", back_switch);	 
	            i.putExtra("title", back_title);	            
	            i.putExtra("item_id", back_item_id);	 
	            
	            i.putExtra("back_tab", back_tab2);
				i.putExtra("back_view", back_view2);				                            	        	
	            i.putExtra("back_switch", back_switch2);	
	            i.putExtra("back_item_id", back_item_id2);
				
				
				
			} else {

				// When not signed in, the first level is skipped and the user goes directly to the
				// second-level screen, using the same "2d" rule with back_view2.
				if (back_view2.compareTo("2d") != 0) {
					
					i = new Intent(
							FacebookActivityTest.this,
							TabbedListListActivity.class);					
	
				} else {
					

					i = new Intent(FacebookActivityTest.this,
							ViewBlogDetails.class);					
					
					
				}
				
				
				i.putExtra("tab", back_tab2);
				i.putExtra("view", back_view2);				                            	        	
	            i.putExtra("switch", back_switch2);	
			    // The item id depends on back_view2. For example, back_view2 "2d" sends
			    // back_item_id2, while back_view2 "5" sends back_item_id.
			    i.putExtra("item_id", back_view2.compareTo("2d") != 0 ? back_item_id : back_item_id2);
				
			    
			}
				
	        // finish removes this screen, so returning from the target does not bring the user
	        // back here.
	        startActivity(i);
			
			finish();
	}
    
    
    /**
     * Runs after onCreate, so twitter_button, facebook_button and the text views are already set.
     * It refreshes the screen for values stored while the user was away, such as tokens saved by
     * the OAuth screen. It can switch buttons on but never back off.
     */
    @Override
    public void onResume() {
        super.onResume();
        

		//Retrieve information
    	DataStorageClass ds = new DataStorageClass ();
		
		mSecret = (String)DataStorageClass.getData("twitter_secret");
		mToken = (String)DataStorageClass.getData("twitter_token");
	    
		
    	// The Twitter button is marked connected only when both the token and the secret are
    	// non-empty.
    	if (mToken.length()>0) {
    		if (mSecret.length()>0) {
    			twitter_button.setBackgroundResource(R.drawable.twitter_btn_on);
    		}
	    }

		if (DataStorageClass.getData("facebook_name").toString().length()>0) {
			if (DataStorageClass.getData("facebook_name").toString().length()>0) {
				facebook_button.setBackgroundResource(R.drawable.facebook_btn_on);
			}	
		}
		
		DataProcessClass dp = new DataProcessClass();
		String[] data_usernames = dp.getUsernames();
		String user_name = data_usernames[0];
		
		if (user_name!=null) {
			if (user_name.length()>0) {
				text1.setText("Thank you for");
				text2.setText("logging in");				
			} else {
				text1.setText("Please sign in to your");
				text2.setText("social network account");				
			}
		} else {
			text1.setText("Please sign in to your");
			text2.setText("social network account");				
		}
		
		

        //back

		 String back_tab = DataStorageClass.getData("back_tab").toString();
		 String back_switch = DataStorageClass.getData("back_switch").toString();
		 String back_view = DataStorageClass.getData("back_view").toString();
		 String back_title = DataStorageClass.getData("back_title").toString();
		 String back_item_id = DataStorageClass.getData("back_item_id").toString();

		 String back_tab2 = DataStorageClass.getData("back_tab2").toString();
		 String back_switch2 = DataStorageClass.getData("back_switch2").toString();
		 String back_view2 = DataStorageClass.getData("back_view2").toString();
		 String back_item_id2 = DataStorageClass.getData("back_item_id2").toString();
		   
		    
			Intent i;
			// Forwards automatically once a user name exists and back_view is anything but "0".
			// For example, back_view "2d" starts ViewBlogDetails, and back_view "3" starts
			// TabbedListListActivity, with the same extras go_back sends when signed in. A
			// back_view of "0" keeps the user on this screen.
			if (user_name.length()>0) {
				if (back_view!=null) {
					if (back_view.compareTo("0")!=0) {
						if (back_view.compareTo("2d") != 0) {
							

				             i = new Intent(FacebookActivityTest.this, TabbedListListActivity.class);
								
						} else {
							
					        i = new Intent(FacebookActivityTest.this, ViewBlogDetails.class);
	
							
						}
						
						
				     
						 i.putExtra("tab", back_tab);
						 i.putExtra("view", back_view);								            	        	
				         i.putExtra("switch", back_switch);	
						 i.putExtra("title", back_title);												            	        	
				         i.putExtra("item_id", back_item_id);	
				       	        	
						
						 i.putExtra("back_tab", back_tab2);
						 i.putExtra("back_view", back_view2);								            	        	
				         i.putExtra("back_switch", back_switch2);	
				         i.putExtra("back_item_id", back_item_id2);
						
						
						startActivity(i);
						
						finish();
						
					}
				}
			}
		    
    }
	  

	/**
	 * Twitter secret and token read from DataStorageClass in onResume.
	 */
	public  String mSecret;
	public String mToken;
	  
	 
    /**
     * Builds HTTP parameters with the Expect: 100-continue handshake turned off, so a request body
     * is sent at once instead of waiting for the server to confirm it.
     */
    public HttpParams getParams_2() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUseExpectContinue(params, false);
        return params;
    }
    
    
    protected void onFinish() {
        // When HttpClient instance is no longer needed,
        // shut down the connection manager to ensure
        // immediate deallocation of all system resources
        mClient.getConnectionManager().shutdown();
    }

    /**
     * Client that executes the signed Twitter requests in both background tasks.
     */
    HttpClient mClient;

    public static final String STATUSES_URL_STRING = 
        "https://twitter.com/statuses/update.json";
    
    
    /**
     * On a background thread, signs a GET to VERIFY_URL_STRING with mConsumer, runs it and parses
     * the reply as a JSON object. Each exception is only logged and leads to a null result.
     * onPostExecute runs on the UI thread and stores the name and photo only when a result came
     * back.
     */
    private class GetCredentialsTask extends AsyncTask<Void, Void, JSONObject> {

        ProgressDialog authDialog;
        
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jso = null;
            
            HttpGet get = new HttpGet(VERIFY_URL_STRING);
            
            try {
                mConsumer.sign(get);

                // BasicResponseHandler returns the body for success codes. For a status of 300 or
                // above it throws a ClientProtocolException subclass, which ends in a null result.
                String response = mClient.execute(get, new BasicResponseHandler());
                jso = new JSONObject(response);
            } catch (OAuthMessageSignerException e) {
                e.printStackTrace();
            } catch (OAuthExpectationFailedException e) {
                e.printStackTrace();
            } catch (OAuthCommunicationException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            return jso;
        }
        
        @Override
        protected void onPostExecute(JSONObject jso) {
            
            if (jso != null) {
               processName(jso);
               processPhoto(jso);
            }
            
            
        }
        
    }
    
    public static final String TWITTER_AUTHORIZE_URL = 
        "https://twitter.com/oauth/authorize";
    
    public static final String VERIFY_URL_STRING = 
        "https://twitter.com/account/verify_credentials.json";
    
    /**
     * Stores the credentials' name under twitter_name, using the bad_value string resource when
     * the field is missing.
     */
    private void processName(JSONObject credentials) {
        if (credentials != null) {
            
            String name = credentials.optString("name", getString(R.string.bad_value));
            DataStorageClass.addData("twitter_name", name);
        }
        

    }
    
    /**
     * Stores profile_image_url under twitter_link, using the bad_value string resource when the
     * field is missing.
     */
    private void processPhoto(JSONObject credentials) {        
        
        if (credentials != null) {
            
            String photo = credentials.optString("profile_image_url", getString(R.string.bad_value));
            DataStorageClass.addData("twitter_link", photo);
            
        }
    }
    
    /**
     * Wraps one status object and its nested "user" object. The constructor throws JSONException
     * when "user" is missing. The getters fall back to -1 for the id and to the bad_value string
     * for text fields.
     */
    private class UserStatus {
        JSONObject mStatus;
        JSONObject mUser;
        
        public UserStatus(JSONObject status) throws JSONException {
            mStatus = status;
            mUser = status.getJSONObject("user");
        }
        
        public long getId() {
            return mStatus.optLong("id", -1);
        }
        
        public String getUserName() {
            return mUser.optString("name", getString(R.string.bad_value));
        }
        
        public String getUserPhoto() {
            return mUser.optString("profile_image_url", getString(R.string.bad_value));
        }
        
        public String getCreatedAt() {
            return mStatus.optString("created_at", getString(R.string.bad_value));
        }
    }

    /**
     * Describes one timeline request; a null field means that query parameter is left out of the
     * URL.
     */
    private class TimelineSelector {
        public String url;
        public Long max_id;
        public Long since_id;
        public Integer count;
        public Integer page;
        
        public TimelineSelector(String u) {
            url = u;
            max_id = null;
            since_id = null;
            count = null;
            page = null;
        }
        
        public TimelineSelector(String u, Long since, Long max, Integer cnt, Integer pg) {
            url = u;
            max_id = max;
            since_id = since;
            count = cnt;
            page = pg;
        }
    }
    
    /**
     * For each selector, adds the query parameters to its URL, signs and runs the GET, and parses
     * the reply as an array. Only the array from the last completed request is returned. The first
     * exception is logged and stops the loop, leaving the result of the last request that
     * succeeded, or null.
     */
    private class GetTimelineTask extends AsyncTask<TimelineSelector, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(TimelineSelector ...params) {
            JSONArray json = null;
            
            int i;
            try {
	            for (i=0; i<params.length; i++) {
	                Uri sUri = Uri.parse(params[i].url);
	                Uri.Builder builder = sUri.buildUpon();
	                String response;
	                
	                // since_id takes priority: when both are set, max_id is not sent.
	                if (params[i].since_id != null) {
	                	builder.appendQueryParameter("since_id", String.valueOf(params[i].since_id));
	                }
	                else if (params[i].max_id != null) {
	                    builder.appendQueryParameter("max_id", String.valueOf(params[i].max_id));
	                }
	                // limit max count to 200
	                if (params[i].count != null) {
	                    // Counts are capped, e.g. count 500 sends "count=200" while count 50 sends
	                    // "count=50".
	                    builder.appendQueryParameter("count", String.valueOf(params[i].count > 200 ? 200 : params[i].count));
	                }
	                if (params[i].page != null) {
	                    builder.appendQueryParameter("page", String.valueOf(params[i].page));
	                }
	
	                HttpGet get = new HttpGet(builder.build().toString());
	                mConsumer.sign(get);
	
	                response = mClient.execute(get, new BasicResponseHandler());
	                json = new JSONArray(response);
	            }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (OAuthMessageSignerException e) {
                e.printStackTrace();
            } catch (OAuthExpectationFailedException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OAuthCommunicationException e) {
                e.printStackTrace();
            }
            return json;
        }
        
        @Override
        protected void onPostExecute(JSONArray results) {
            
            // Wraps each array element in a UserStatus on the UI thread. The first element that
            // fails to parse ends the loop through the catch.
            if (results != null) {
                
                int i;
                try {
                    for (i=0; i<results.length(); i++) {
                        JSONObject status = results.getJSONObject(i);
                        UserStatus s = new UserStatus(status);                        
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static final String HOME_TIMELINE_URL_STRING = "https://api.twitter.com/1/statuses/home_timeline.json";
    public static final String FRIENDS_TIMELINE_URL_STRING = "https://api.twitter.com/1/statuses/friends_timeline.json";    
    public static final String USER_TIMELINE_URL_STRING = "https://twitter.com/statuses/user_timeline.json";
    public static final String PUBLIC_TIMELINE_URL_STRING = "https://twitter.com/statuses/public_timeline.json";
    
    public static final String TWITTER_ACCESS_TOKEN_URL = "https://twitter.com/oauth/access_token";

    public static final String TWITTER_REQUEST_TOKEN_URL = "https://twitter.com/oauth/request_token";

    /**
     * Only the first event of a held Back key calls go_back; repeats with a count above 0 skip it.
     * go_back finishes the activity, and the event is still passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	go_back();

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the "me" request sent after login. It stores the user's name and a profile picture
     * URL built from the user's id. If either field is missing, the JSONException is logged and
     * nothing is stored.
     */
    public class SampleRequestListener extends BaseRequestListener {
        @Override
        public void onComplete(final String response) {
            try {
                Log.d("Facebook-Example", "Response: " + response.toString());
                JSONObject json = Util.parseJson(response);
                final String name = json.getString("name");
                final String id = json.getString("id");
                
                DataStorageClass.addData("facebook_name", name);
                DataStorageClass.addData("facebook_link", "http://graph.facebook.com/"+id+"/picture"   );

                FacebookActivityTest.this.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            } catch (JSONException e) {
                Log.w("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
                Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
            }
        }
    }

    /**
     * Reads "src" from an upload reply. A reply without it is logged as a JSON error.
     */
    public class SampleUploadListener extends BaseRequestListener {

        @Override
        public void onComplete(final String response) {
            try {
                Log.d("Facebook-Example", "Response: " + response.toString());
                JSONObject json = Util.parseJson(response);
                final String src = json.getString("src");
                
                FacebookActivityTest.this.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            } catch (JSONException e) {
                Log.w("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
                Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
            }
        }
    }

    /**
     * A dialog result with a post_id means the post was made, and that post is then fetched with a
     * WallPostRequestListener. Without a post_id, only a log line is written.
     */
    public class SampleDialogListener extends BaseDialogListener {

        @Override
        public void onComplete(Bundle values) {
            final String postId = values.getString("post_id");
            if (postId != null) {
                Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
                mAsyncRunner.request(postId, new WallPostRequestListener());
                
            } else {
                Log.d("Facebook-Example", "No wall post made");
            }
        }
    }

    /**
     * Publishes the message through the REST "stream.publish" method as a POST, with no graph
     * path. It needs mAsyncRunner, so an instance must have run onCreate first. A null message
     * only writes a log line.
     */
    public static void postToWall(String message) {
        WallPostRequestListener listener = new WallPostRequestListener();
        
        if (message != null) {
            Bundle params = new Bundle();
            params.putString("method", "stream.publish");
            params.putString("message", message);
            
            mAsyncRunner.request(null, params, "POST", listener);
        } else {
            Log.d("Facebook-Example", "No wall post made");
        }
        
    }
    
    /**
     * Static so postToWall can create it without an activity instance. It reads the reply's
     * "message" field, keeps "<empty>" when the field cannot be read, and logs any parse or
     * Facebook error.
     */
    public static class WallPostRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response) {
			Log.d("Facebook-Example", "Got response: " + response);
			String message = "<empty>";
			try {
				JSONObject json = Util.parseJson(response);
				message = json.getString("message");
			}
			catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			}
			catch (FacebookError e) {
				Log.w("Facebook-Example",
						"Facebook Error: " + e.getMessage());
			}
		}
	}

    /**
     * Only the exact reply text "true" counts as a successful delete; anything else is logged as a
     * failure.
     */
    public class WallPostDeleteListener extends BaseRequestListener {
        @Override
		public void onComplete(final String response) {
            if (response.equals("true")) {
                Log.d("Facebook-Example", "Successfully deleted wall post");
                FacebookActivityTest.this.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            } else {
                Log.d("Facebook-Example", "Could not delete wall post");
            }
        }
    }

    /**
     * Registered in onCreate. After a successful login it requests the "me" object, and
     * SampleRequestListener stores the user's details from it.
     */
    public class SampleAuthListener implements SessionEvents.AuthListener {

        public void onAuthSucceed() {
            mAsyncRunner.request( "me",    new SampleRequestListener());         
            
        }

        public void onAuthFail(String error) {
        }
    }

    public class SampleLogoutListener implements SessionEvents.LogoutListener {
        public void onLogoutBegin() {
        }
        
        /**
         * Removes the two keys SampleRequestListener stores, so later facebook_name checks no
         * longer find a name.
         */
        public void onLogoutFinish() {
        	DataStorageClass.dropData("facebook_name");
        	DataStorageClass.dropData("facebook_link");
        	
            
        }
    }
    


}
