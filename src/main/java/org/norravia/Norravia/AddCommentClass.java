/*
 * Activity where the current user writes a comment on an item and optionally shares it on social
 * networks. onCreate calls getData, which reads theme values, user names and intent extras, and
 * then setTheme, which colours the views from those values. It then checks connectivity and calls
 * addEventListener, which either redirects when no user name is stored or shows the keyboard and
 * wires the buttons. Submitting picks a submit call from the screen title and then asks about a
 * social post. The cancel, back-key, "No" and post-finished paths each build the same return
 * intent from back_view, back_tab and back_switch.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;
import com.twitter.android.OAUTH;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentClass extends Activity {

	/**
	 * Only dp is used through this instance; the storage calls in this class go through
	 * DataStorageClass's static methods.
	 */
	DataStorageClass ds = new DataStorageClass();
	DataProcessClass dp = new DataProcessClass();
	
	EditText comment_input;
	
	/**
	 * These defaults are overwritten in getData by the intent extras, so a missing extra leaves
	 * the field null rather than "0" or "Comments".
	 */
	String item_id = "0";
	
	String title = "Comments";
	String[][] videos;
			
	String header_photo;
	String header_title;
	String header_color;
	String row_title;
	String row_odd;
	
	Typeface helvetica;
	
	ImageView iv_header_photo;
	TextView iv_header_title;
	RelativeLayout container;
	TextView comment;
	
	String back_switch;
	String back_tab;
	String back_view;
	String back_item_id;
	
	String user_name = "";
	String user_link = "";
	String widget = "";
	
	Button back_button;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.add_comment);
        
        // getData must run first: setTheme parses header_color, row_odd and row_title, which
        // getData fills, and getData itself needs the layout from setContentView for findViewById.
        getData();  	
    	setTheme();
    	    	    	
    	if (Utils.isOnline(getApplicationContext()) == false) {
        	Toast.makeText(this, "NO Internet connection", Toast.LENGTH_SHORT).show();
        	// comment_input has not been looked up yet at this point, so go_back's keyboard-hiding
        	// step throws and is caught there.
        	go_back();
        } else {
        	addEventListener();
        }
    }
    
    public void addEventListener() {
    	
    	// With no stored user name, the current return state is copied under keys ending in "2"
    	// before the plain back keys are rewritten to point at this screen ("add_comments",
    	// current title and item id). The next screen can then come back here while the original
    	// return target is kept. Execution continues after finish(), so the button wiring below
    	// still runs, with comment_input left null.
    	if (user_name.length() == 0) {
    		DataStorageClass.addData("back_tab2", back_tab);
    		DataStorageClass.addData("back_switch2", back_switch);
    		DataStorageClass.addData("back_view2", back_view);
    		DataStorageClass.addData("back_item_id2", back_item_id);
    		
    		DataStorageClass.addData("back_tab", back_tab);
    		DataStorageClass.addData("back_switch", "");
    		DataStorageClass.addData("back_view", "add_comments");
    		DataStorageClass.addData("back_title", title);
    		
    		DataStorageClass.addData("back_item_id", item_id);
    		    
	    	Intent i = new Intent(AddCommentClass.this, TabbedListListActivity.class);
			i.putExtra("tab", "4");
			i.putExtra("view", "100");
			startActivity(i);	
			finish();
    	} else {
    		// Both a direct showSoftInput request and a forced toggle are made, and the window is
    		// also set to keep the keyboard visible.
    		comment_input = (EditText) findViewById(R.id.comment_input);
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(comment_input, 0);
            
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
    		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
            	inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
    	}
    	
    	Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
    	Button submit_btn = (Button) findViewById(R.id.submit_btn);
    	
    	back_button = (Button) findViewById(R.id.button_back);
		// The back button is shown only when the widget name is hidden, and it leads to
		// Utils.goToHTML instead of the stored return screen.
		if (!Config.show_widget_name) {
			back_button.setVisibility(Button.VISIBLE);
			
			back_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Utils.goToHTML(AddCommentClass.this);
				}
			});
		} else {
			back_button.setVisibility(Button.GONE);
		}
    	
    	// Both buttons are tinted with a multiply filter built from the stored row_title colour,
    	// so they follow the theme.
    	cancel_btn.getBackground().setColorFilter(new PorterDuffColorFilter(
    			Utils.convertColor(DataStorageClass.getData("row_title").toString()) - 16777216, PorterDuff.Mode.MULTIPLY));
    	
    	cancel_btn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			go_back();
    		}
    	});
    	
    	submit_btn.getBackground().setColorFilter(new PorterDuffColorFilter(
    			Utils.convertColor(DataStorageClass.getData("row_title").toString()) - 16777216, PorterDuff.Mode.MULTIPLY));
    	
    	submit_btn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Only a zero-length comment is rejected; text made only of spaces passes.
    			Boolean valid_form = true;
    	    	
    	    	if (comment_input.getText().toString().length() == 0) {
    	    		Toast.makeText(AddCommentClass.this, "Invalid Comment", Toast.LENGTH_SHORT).show();
    	    		valid_form = false;
    	    	}
    	    	
    	    	if (valid_form) {
    	    		// The title chooses the content type sent with the comment, for example
    	    		// "Photos" sends "photo". Comparisons are exact and case-sensitive. A title
    	    		// that matches none of the branches submits nothing but still hides the
    	    		// keyboard and shows the popup.
    	    		if (title.compareTo("Videos") == 0) {
    	    			dp.submitComment(user_name, user_link, comment_input.getText().toString(), item_id, "videos");
    	    		}
    	    		
    	    		if (title.compareTo("Add on Fanwall") == 0) {
    	    			dp.submitOnFanwall(user_name, user_link, comment_input.getText().toString());
    	    		}
    	    		
    	    		if (title.compareTo("News") == 0 || title.compareTo("Twitter") == 0) {
    	    			String answer;
    	    			Log.d(Config.log_dev, "ADD COMMENT WIDGET = " + widget);
    	    			
    	    			// Twitter, hashtag and mention widgets send the widget name as the type;
    	    			// every other widget is sent as "news".
    	    			if (widget != null && (widget.compareTo("twitter") == 0 || widget.compareTo("twitter_hashtag") == 0 || widget.compareTo("twitter_mentions") == 0)) {
    	    				answer = dp.submitComment(user_name, user_link, comment_input.getText().toString(), item_id, widget);
    	    			} else {
    		    			answer = dp.submitComment(user_name, user_link, comment_input.getText().toString(), item_id, "news");
    	    			}
    		    		
    		    		// Only the News/Twitter branch keeps and logs the server answer; the other
    		    		// branches ignore the value returned.
    		    		Log.d(Config.log_dev, "ADD COMMENT ANSWER = " + answer);
    		    	}
    	    		
    	    		if (title.compareTo("Fanwall") == 0) {
    	    			dp.submitComment(user_name, user_link, comment_input.getText().toString(), item_id, "fanwall");
    	    		}
    	    		
    	    		if (title.compareTo("Events") == 0) {
    	    			dp.submitComment(user_name, user_link, comment_input.getText().toString(), item_id, "events");
    	    		}
    	    		
    	    		if (title.compareTo("Photos") == 0) {
    	    			dp.submitComment(user_name, user_link, comment_input.getText().toString(), item_id, "photo");
    	    		}
    	    		
    	    		// The keyboard is hidden before the dialog appears so it does not cover it.
    	    		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	            if (inputMgr != null) {
    	            	inputMgr.hideSoftInputFromWindow(comment_input.getWindowToken(), 0);
    	            }
    	            
    	            showPostToSocialNetworkPopup();
    			}
    		}
    	});
    }
    
    /**
     * Returns to the screen recorded in the intent extras without submitting anything.
     */
    public void go_back() {
		Intent i;
		
		// Any exception from hiding the keyboard is swallowed. This covers comment_input being
		// null, which happens when go_back runs from onCreate's offline path.
		try { 
			InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        if (inputMgr != null) 
	        	inputMgr.hideSoftInputFromWindow(comment_input.getWindowToken(), 0);
       } catch (Exception e) { }
		  
		// A back_view of "2d" returns to ViewBlogDetails without an item id. Any other value
		// returns to TabbedListListActivity with item_id, so the list can reopen the same item.
		if (back_view.compareTo("2d") != 0) {
			i = new Intent(AddCommentClass.this, TabbedListListActivity.class);
			i.putExtra("item_id", item_id);
		} else {
			i = new Intent(AddCommentClass.this, ViewBlogDetails.class);
		}
		
		i.putExtra("tab", back_tab);
		i.putExtra("view", back_view);
		i.putExtra("switch", back_switch);
		
		startActivity(i);
		finish();
	}
	
    /**
     * "Yes" hands the text to postToSocialNetworks, which does its own navigation. "No" returns
     * straight to the stored screen.
     */
    public void showPostToSocialNetworkPopup() {
    	new AlertDialog.Builder(this)
		.setIcon(R.drawable.app_ico)
		.setTitle("Social Post")
		.setMessage("Do you want to post the comment on your social network account?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int which) {
				postToSocialNetworks();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int which) {
				// Unlike go_back, this keyboard-hiding call is not wrapped in try/catch. It relies
				// on comment_input having been set, which is true whenever the submit button
				// opened this dialog.
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            if (inputMgr != null 
	            	) {
	            	inputMgr.hideSoftInputFromWindow(comment_input.getWindowToken(), 0);
	            }
	            
	            Intent i;
	            if (back_view.compareTo("2d") != 0) {
					i = new Intent(AddCommentClass.this, TabbedListListActivity.class);
					i.putExtra("item_id", item_id);
				} else {
					i = new Intent(AddCommentClass.this, ViewBlogDetails.class);
				}
	            
	            i.putExtra("tab", back_tab);
				i.putExtra("view", back_view);
				i.putExtra("switch", back_switch);
				startActivity(i);
				finish();
			}
		}).show();
    }
    
    public void getData() {
    	header_photo = (String) DataStorageClass.getData("header_photo");
    	header_title = (String) DataStorageClass.getData("navigation_title");
    	header_color = (String) DataStorageClass.getData("navigation_bar");
    	
    	row_title = (String) DataStorageClass.getData("row_title");
    	row_odd = (String) DataStorageClass.getData("row_odd");
    	
    	// Index 0 is used as the display name and index 1 as the profile link. An empty name makes
    	// addEventListener redirect instead of showing the form.
    	String[] data_usernames = dp.getUsernames();
    	
    	user_name = data_usernames[0];
    	user_link = data_usernames[1];
    	
    	Bundle incoming = getIntent().getExtras();
    	item_id = incoming.getString("item_id");
    	
    	title = incoming.getString("title");
    	
    	back_view = incoming.getString("back_view");
    	back_tab = incoming.getString("back_tab");
    	back_switch = incoming.getString("back_switch");
    	
    	// The widget extra is remembered in storage, so a later launch without it reuses the last
    	// widget seen. This decides whether News/Twitter comments are sent with the widget name or
    	// as "news".
    	widget = incoming.getString("widget");
    	if (widget == null) {
    		widget = DataStorageClass.getData("comments_widget").toString();
    	} else {
    		DataStorageClass.addData("comments_widget", widget);
    	}
    	
        // back_item_id defaults to "0" when the extra is absent. It is only used when redirecting
        // a user who has no name stored.
        if (incoming.getString("back_item_id") == null) {
        	back_item_id = "0";
        } else {
        	back_item_id = incoming.getString("back_item_id");
        }
    	
    	// The video list is cached in storage. If the stored value is not an array, it is rebuilt
    	// with processVideos and stored for later screens.
    	Object temp = DataStorageClass.getData("videos");
		Class type = temp.getClass();
		if (type.isArray()) 
			videos = (String[][]) temp;
		else {
			videos = dp.processVideos();
			DataStorageClass.addData("videos", videos);
		}
		
		TextView title_text = (TextView) findViewById(R.id.header_title);
		
		// The header text shows the screen title only when widget names are enabled; otherwise it
		// stays hidden but still takes up its space.
		if (Config.show_widget_name)
			title_text.setText(title);
		else
			title_text.setVisibility(TextView.INVISIBLE);
		
		helvetica = (Typeface) DataStorageClass.getData("helvetica");
    }
    
    public void setTheme() {
    	iv_header_photo = (ImageView) findViewById(R.id.header_photo);
		iv_header_title = (TextView) findViewById(R.id.header_title);
		comment = (TextView) findViewById(R.id.comment_text);
		container = (RelativeLayout) findViewById(R.id.container);
		
		// A stored Integer means no header bitmap is available, so the header falls back to a
		// plain navigation_bar colour. Any other value is cast to BitmapDrawable.
		Class type = DataStorageClass.getData("header_photo_drawable").getClass();
		
		if (type.toString().compareTo("class java.lang.Integer") != 0) {
			iv_header_photo.setImageDrawable((BitmapDrawable)DataStorageClass.getData("header_photo_drawable"));
		} else {
			iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
		}
		
		// Null checks let layouts that lack these views still load. Color.parseColor throws
		// IllegalArgumentException if a stored colour string cannot be parsed.
		if (container != null) {
			container.setBackgroundColor(Color.parseColor(row_odd));
		}
		
		if (comment != null) {
			comment.setTextColor(Color.parseColor(row_title));
			comment.setTypeface((Typeface)DataStorageClass.getData("helvetica"));
		}
		
		if (iv_header_title != null) {
			iv_header_title.setTextColor(Color.parseColor(header_title));
			iv_header_title.setTypeface(helvetica);
		}
    }
    
    /**
     * Only the first press of a held back key (repeat count 0) triggers go_back. The event is
     * still passed to the default handler afterwards.
     */
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK 
    			&& event.getRepeatCount() == 0
    			) {
    		go_back(); 
    	}
		
		return super.onKeyDown(keyCode,  event);
	}
    
    /*
     * FACEBOOK & TWITTER METHODS
     */
    
  	public HttpParams getParams_2() {
  		// Turning off Expect: 100-continue makes the client send the form body with the request,
  		// instead of first waiting for an interim server reply.
  		HttpParams params = new BasicHttpParams();
  	    HttpProtocolParams.setUseExpectContinue(params, false);
  	    return params;
  	}
    
    /**
     * Facebook and Twitter are checked separately, so one comment can go to both. The Facebook
     * toast is shown before postToWall is called and does not depend on its result.
     */
    public void postToSocialNetworks() {
    	   
    	// FACEBOOK POST
    	if (FacebookActivityTest.mAsyncRunner != null &&
    		((String)DataStorageClass.getData("facebook_name")).length() > 0
    		) {
    	Toast.makeText(this, "News posted on Facebook", Toast.LENGTH_SHORT).show();
	    	FacebookActivityTest.postToWall(comment_input.getText().toString());
    	}
    	
    	// TWITTER POST
    	if (OAUTH.mClient != null &&
    		OAUTH.mConsumer != null &&	
    		((String)DataStorageClass.getData("twitter_name")).length() > 0
    		) {
    		// When a Twitter post starts, navigation back waits for PostTask.onPostExecute.
    		// Otherwise the else branch returns immediately.
    		PostTask postTask = new PostTask();
	    	postTask.execute(comment_input.getText().toString());
    	} else {
    		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
            	inputMgr.hideSoftInputFromWindow(comment_input.getWindowToken(), 0);
            }
            
            Intent i;
            if (back_view.compareTo("2d") != 0) {
				i = new Intent(AddCommentClass.this, TabbedListListActivity.class);
				i.putExtra("item_id", item_id);
			} else {
				i = new Intent(AddCommentClass.this, ViewBlogDetails.class);
			}
            
            i.putExtra("tab", back_tab);
			i.putExtra("view", back_view);
			i.putExtra("switch", back_switch);
			startActivity(i);
			finish();
    	}
    }
    
    /**
     * Runs the Twitter status update off the UI thread and returns to the stored screen when it
     * finishes.
     */
    private class PostTask extends AsyncTask<String, Void, JSONObject> {
    	ProgressDialog postDialog;
    	
    	@Override
    	protected JSONObject doInBackground(String... params) {	
    		JSONObject jso = null;

  		    try {
  		        HttpPost post = new HttpPost("https://twitter.com/statuses/update.json");
  		        List<BasicNameValuePair> out = new LinkedList<BasicNameValuePair>();
  		        // HTML tags are removed with a non-greedy pattern before entities are decoded, so
  		        // "<b>Hi</b>" becomes "Hi" and only the text is posted.
  		        out.add(new BasicNameValuePair("status", 
  		        		HTMLDecoder.decode(params[0].replaceAll("\\<.*?>","")))
  		        		);
  		        post.setEntity(new UrlEncodedFormEntity(out, HTTP.UTF_8));
  		        post.setParams(getParams_2());
  		        // The request is signed after its entity and params are set, because the signature
  		        // is computed over the finished request.
  		        OAUTH.mConsumer.sign(post);
  		        String response = OAUTH.mClient.execute(post, new BasicResponseHandler());
  		        jso = new JSONObject(response);
  		    } catch (UnsupportedEncodingException e) {
  		        e.printStackTrace();
  		    } catch (OAuthMessageSignerException e) {
  		        e.printStackTrace();
  		    } catch (OAuthExpectationFailedException e) {
  		        e.printStackTrace();
  		    } catch (OAuthCommunicationException e) {
  		        e.printStackTrace();
  		    } catch (ClientProtocolException e) {
  		        e.printStackTrace();
  		    } catch (IOException e) {
  		        e.printStackTrace();
  		    } catch (JSONException e) {
  		        e.printStackTrace();
  		    }

  		    // Any of the caught exceptions leaves jso null, which onPostExecute reports as
  		    // "twitter_error".
  		    return jso;
    	}
    	      
    	@Override
    	protected void onPostExecute(JSONObject jso) {
    		if (jso != null) {
    			Toast.makeText(AddCommentClass.this, "News posted on Twitter", Toast.LENGTH_SHORT).show();    	        
    	    } else {
    	        Toast.makeText(AddCommentClass.this, "twitter_error", Toast.LENGTH_SHORT).show();
    	    }
    		
    		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
            	inputMgr.hideSoftInputFromWindow(comment_input.getWindowToken(), 0);
            }
            
            Intent i;
            if (back_view.compareTo("2d") != 0) {
				i = new Intent(AddCommentClass.this, TabbedListListActivity.class);
				i.putExtra("item_id", item_id);
			} else {
				i = new Intent(AddCommentClass.this, ViewBlogDetails.class);
			}
            
            i.putExtra("tab", back_tab);
			i.putExtra("view", back_view);
			i.putExtra("switch", back_switch);
			startActivity(i);
			finish();
    	}
    }
}
