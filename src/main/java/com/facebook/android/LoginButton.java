/*
 * An image button that toggles a Facebook session: when clicked with a valid session it starts an
 * asynchronous logout, otherwise it opens the authorization dialog with the stored permissions.
 * init must run before any click, because it sets the Facebook object, the permissions and the
 * Handler the logout callback uses, and it registers one SessionListener with SessionEvents for
 * both auth and logout events. onDetachedFromWindow unregisters that listener. Outcomes come back
 * through SessionEvents, and the listener then swaps the button image and saves or clears the
 * stored session. After a login it also rewrites two nearby labels and starts the screen whose
 * navigation state was saved in DataStorageClass.
 */
package com.facebook.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.norravia.Norravia.Config;
import org.norravia.Norravia.DataStorageClass;
import org.norravia.Norravia.FacebookActivityTest;
import org.norravia.Norravia.TabbedListListActivity;
import org.norravia.Norravia.Utils;
import org.norravia.Norravia.ViewBlogDetails;

/**
 * Provide a Login Button UI component for Facebook Login.
 * <p>
 * To use this object, include the following in your application's XML
 * layout file:
 * <code><pre>
 * &lt;com.facebook.android.LoginButton
 *      android:id="@+id/login"
 *      android:layout_width="fill_parent"
 *      android:layout_height="wrap_content" />
 * </pre></code>
 * <p>
 * In your Activity's onCreate, instantiate the object as follows:
 * <code><pre>
 * LoginButton authButton = (LoginButton) findViewById(R.id.login);
 * authButton.init(facebook, permissions);
 * </pre></code>
 *
 */
public class LoginButton extends ImageButton {

    /**
     * Created in init and bound to that thread's looper, so LogoutRequestListener can post
     * onLogoutFinish back onto it.
     */
    private Handler mHandler;
    private Facebook mFb;
    private String[] mPermissions;
    /**
     * One shared instance serves both event types, so the removals in onDetachedFromWindow target
     * the same object that init added.
     */
    private SessionListener mSessionListener = new SessionListener();
	/**
	 * Kept from whichever constructor ran and used to start the return activity after login.
	 */
	private Context context;

    public LoginButton(Context context) {
        super(context);
		this.context = context;

    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.context = context;

    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		this.context = context;
    }

    /**
     * Initialize the button
     * @param fb The Facebook object used for authentication
     * @param permissions the permissions requested when authorizing
     */
    public void init(Facebook fb, String[] permissions) {
        mFb = fb;
        mPermissions = permissions;
        mHandler = new Handler();
    	setBackgroundColor(Color.TRANSPARENT);
    	
        // Picks the image from the current session so the button is correct before any session
        // event arrives.
        if (fb.isSessionValid()) {
            setImageResource(R.drawable.facebook_btn_on);
        } else {
            setImageResource(R.drawable.facebook_btn);
        }

        drawableStateChanged();
        
        SessionEvents.addAuthListener(mSessionListener);
        SessionEvents.addLogoutListener(mSessionListener);
        setOnClickListener(new ButtonOnClickListener());
    }

    /**
     * The button leaves the screen with its activity, so it stops listening to session events.
     */
    @Override
    protected void onDetachedFromWindow() {
        SessionEvents.removeAuthListener(mSessionListener);
        SessionEvents.removeLogoutListener(mSessionListener);
        super.onDetachedFromWindow();
    }
    
    /**
     * The same login/logout toggle as ButtonOnClickListener, but each branch first checks
     * Utils.isOnline and only shows a toast when offline; it dereferences mFb, so init must have
     * run.
     */
    public void clickOnLoginButton() {
        if (mFb.isSessionValid()) {
			if (!Utils.isOnline(this.getContext())) {
				Toast.makeText(this.getContext(), "NO Internet connection",
						Toast.LENGTH_SHORT).show();
			} else {
			// Listeners are told logout has begun before the request is sent; its completion
			// arrives through LogoutRequestListener.
			SessionEvents.onLogoutBegin();
    		
            AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
            asyncRunner.logout(getContext(), new LogoutRequestListener());
			}
        } else {
			if (!Utils.isOnline(this.getContext())) {
				Toast.makeText(this.getContext(), "NO Internet connection",
						Toast.LENGTH_SHORT).show();
			} else {
			// The dialog's result is delivered to LoginDialogListener.
			mFb.authorize(getContext(), APP_ID, mPermissions, new LoginDialogListener());
			}			
        }
    	
    	
    }
	
    /**
     * Application id passed to every authorize call in this class.
     */
    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /*
     * The Callback for notifying the application when authorization succeeds or
     * fails.
     */


    private final class LoginDialogListener implements Facebook.DialogListener {
        /**
         * Dialog outcomes are only forwarded to SessionEvents; SessionListener does the actual UI
         * and storage work on success.
         */
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() {
            // A cancelled dialog is reported as a login error with a fixed message.
            SessionEvents.onLoginError("Action Canceled");
        }
    }
    
	/**
	 * Only onComplete is overridden; error callbacks keep BaseRequestListener's behaviour.
	 */
	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response) {
            // callback should be run in the original thread, 
            // not the background thread
            mHandler.post(new Runnable() {
            	public void run() {
                    SessionEvents.onLogoutFinish();
            	}
            });
		}		
	}
	
    private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

        /**
         * Requires the button's parent to be a View whose parent is also a View containing
         * login_text and login_text2, since both casts and lookups assume that layout.
         */
        public void onAuthSucceed() {
            setImageResource(R.drawable.facebook_btn_on);
            SessionStore.save(mFb, getContext());
            Log.d(Config.log_dev, ((View) getParent()).getClass().toString());
            TextView text = (TextView) ((View) getParent().getParent()).findViewById(R.id.login_text);
    		text.setText("Thank you for");
    		
            text = (TextView) ((View )getParent().getParent()).findViewById(R.id.login_text2);
    		text.setText("logging in");
			// Keeps the static button on FacebookActivityTest in step with this one.
			FacebookActivityTest.facebook_button.setBackgroundResource(R.drawable.facebook_btn_on);

    		// Reads the navigation state stored before login; the plain keys describe the screen
    		// to reopen, the "2" keys that screen's own back target.
    		DataStorageClass dsc = new DataStorageClass();
    		String back_tab = dsc.getData("back_tab").toString();
    		String back_switch = dsc.getData("back_switch").toString();
    		String back_view = dsc.getData("back_view").toString();
    		
    		String back_title = dsc.getData("back_title").toString();
    		String back_item_id = dsc.getData("back_item_id").toString();

    		String back_tab2 = dsc.getData("back_tab2").toString();
    		String back_switch2 = dsc.getData("back_switch2").toString();
    		String back_view2 = dsc.getData("back_view2").toString();
    		
    		String back_item_id2 = dsc.getData("back_item_id2").toString();
    		// return to the screen stored before the login was started
    		if (back_view != null && back_view.compareTo("0") != 0) {
    		   	 Intent i;
    			// A stored view of "2d" reopens ViewBlogDetails; any other value except "0", for
    			// example "1", reopens TabbedListListActivity.
    			if (back_view.compareTo("2d") != 0) {
    				i = new Intent(context, TabbedListListActivity.class);
    			}else {
    				i = new Intent(context, ViewBlogDetails.class);
    			}
    			
         		i.putExtra("tab", back_tab);
         		i.putExtra("view", back_view);
         		i.putExtra("switch", back_switch);
         		i.putExtra("title", back_title);
         		i.putExtra("item_id", back_item_id);
         		// The second group is passed under back_* names so the reopened screen can
         		// navigate back again.
         		i.putExtra("back_tab", back_tab2);
         		i.putExtra("back_view", back_view2);
         		i.putExtra("back_switch", back_switch2);
         		i.putExtra("back_item_id", back_item_id2);
     			context.startActivity(i);
     			// Closes the login activity so the user lands on the restored screen.
     			FacebookActivityTest.activity.finish();
       		
    			
    		}
        	
        	
        }
        
        /**
         * Failed logins leave the button image and stored session unchanged.
         */
        public void onAuthFail(String error) {
		}
        
        public void onLogoutBegin() {
        }
        
        public void onLogoutFinish() {
            // The stored session is removed first, then both button images return to the
            // logged-out state.
            SessionStore.clear(getContext());
            setImageResource(R.drawable.facebook_btn);
            FacebookActivityTest.facebook_button.setBackgroundResource(R.drawable.facebook_btn);
        }
        
    }
    
    /**
     * Installed by init; unlike clickOnLoginButton it does not check connectivity before toggling.
     */
    private final class ButtonOnClickListener implements OnClickListener {
        public void onClick(View v) {
            if (mFb.isSessionValid()) {
                SessionEvents.onLogoutBegin();
        		
                AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
                asyncRunner.logout(getContext(), new LogoutRequestListener());
            } else {
                mFb.authorize(getContext(), APP_ID, mPermissions, new LoginDialogListener());
            }
            
        }
    }

}
