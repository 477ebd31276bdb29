// Stand-in for the app's Twitter sign-in screen com.twitter.android.OAUTH (an OAuth 1.0a sign-in
// against twitter.com): signs a local stand-in person (person_name, person_screen_name) in without
// any dialog. It sets mConsumer (signpost, with the person's token and secret) and mClient, an
// HttpClient that sends every request for twitter.com (or a subdomain) to the stand-in for Twitter's
// API on this machine, named by the system property "norravia.twitter_api" (a base URL such as
// "http://localhost:8080"; its path is not used). It writes twitter_token, twitter_secret,
// twitter_name and twitter_link to DataStorageClass (and the token and secret to the default
// SharedPreferences), then returns to the sign-in screen (view "100").
package com.twitter.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.net.URI;
import java.util.UUID;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.norravia.Norravia.DataStorageClass;
import org.norravia.Norravia.TabbedListListActivity;

public class OAUTH extends Activity {

	public static final String TWITTER_API_PROPERTY = "norravia.twitter_api";
	public static final String TWITTER_API_DEFAULT = "http://localhost:8080";

	/**
	 * The stand-in person that this screen signs in.
	 */
	public static String person_name = "Local Person";
	public static String person_screen_name = "local_person";

	private static final String CONSUMER_KEY = "norravia-stand-in-consumer";
	private static final String CONSUMER_SECRET = "norravia-stand-in-consumer-secret";

	public static CommonsHttpOAuthConsumer mConsumer = null;
	public static HttpClient mClient = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// a person still signed in keeps their token; otherwise a new one is made up
		String token = settings.getString("twitter_token", null);
		String secret = settings.getString("twitter_secret", null);
		if (token == null || secret == null) {
			token = UUID.randomUUID().toString();
			secret = UUID.randomUUID().toString();
		}

		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		consumer.setTokenWithSecret(token, secret);
		mConsumer = consumer;
		mClient = createClient();

		saveAuthInformation(settings, token, secret);
		DataStorageClass.addData("twitter_token", token);
		DataStorageClass.addData("twitter_secret", secret);
		DataStorageClass.addData("twitter_name", person_name);
		DataStorageClass.addData("twitter_link", twitterApi() + "/profile_images/" + person_screen_name + ".png");

		Intent i = new Intent(this, TabbedListListActivity.class);
		i.putExtra("tab", "4");
		i.putExtra("view", "100");
		startActivity(i);
		finish();
	}

	/**
	 * Stores the token and secret in settings; a null token or secret removes it.
	 */
	public static void saveAuthInformation(SharedPreferences settings, String token, String secret) {
		SharedPreferences.Editor editor = settings.edit();
		if (token == null) {
			editor.remove("twitter_token");
		} else {
			editor.putString("twitter_token", token);
		}
		if (secret == null) {
			editor.remove("twitter_secret");
		} else {
			editor.putString("twitter_secret", secret);
		}
		editor.commit();
	}

	private static String twitterApi() {
		return System.getProperty(TWITTER_API_PROPERTY, TWITTER_API_DEFAULT);
	}

	@SuppressWarnings("deprecation")
	private static HttpClient createClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		final HttpRoutePlanner planner = client.getRoutePlanner();
		client.setRoutePlanner(new HttpRoutePlanner() {
			public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context)
					throws HttpException {
				if (target != null) {
					String host = target.getHostName().toLowerCase();
					if (host.equals("twitter.com") || host.endsWith(".twitter.com")) {
						// read on each request, so a run can point it at its own server
						URI api = URI.create(twitterApi());
						return new HttpRoute(new HttpHost(api.getHost(), api.getPort(), api.getScheme()));
					}
				}
				return planner.determineRoute(target, request, context);
			}
		});
		return client;
	}
}
