/*
 * Shows one item from a list of blog posts, tweets, mentions or hashtag results, chosen by the
 * "switch" extra. From it the user can step to neighbouring items, share by mail, open comments or
 * open the item's link. onCreate reads the extras. getData then loads the row arrays from
 * DataStorageClass, building and caching them on first use. setTheme binds and colours the header
 * and buttons, setDetailsTheme fills the views from the chosen row, and addDetailsEventListener
 * wires the buttons. Every move to another screen starts an activity with extras naming a tab, a
 * view and a back_* set, then finishes this one.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.BaseRequestListener;
import com.facebook.android.FacebookError;
import com.facebook.android.R;
import com.facebook.android.Util;
import com.twitter.android.OAUTH;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields news and position are set once in onCreate and select the array and row that every
 * other method reads. Moving to another item always goes through a fresh instance started with new
 * extras, never by changing these fields in place.
 */
public class ViewBlogDetails extends Activity {

    /**
     * Posts the first string passed to execute as a Twitter status, off the UI thread. The result
     * is the parsed JSON reply, or null when any of the caught exceptions occurs. onPostExecute
     * turns that into a success or error toast.
     */
    private class PostTask extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog postDialog;

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null unless every step up to parsing succeeds, so null is the only failure
            // signal onPostExecute sees.
            JSONObject jso = null;
            try {
                HttpPost post = new HttpPost(
                        "https://twitter.com/statuses/update.json");
                LinkedList<BasicNameValuePair> out = new LinkedList<BasicNameValuePair>();
                // Removes anything from a < to the nearest > with a non-greedy match, so
                // "<b>Hi</b> there" becomes "Hi there". The result then passes through
                // HTMLDecoder.decode before it becomes the status field.
                out.add(new BasicNameValuePair("status", HTMLDecoder
                        .decode(params[0].replaceAll("\\<.*?>", ""))));

                // The body is form-encoded as UTF-8 and set before signing, because the consumer
                // signs the request as it stands at the moment sign is called.
                post.setEntity(new UrlEncodedFormEntity(out, "UTF-8"));
                // setParams replaces the request's whole parameter set with the one getParams_2
                // builds.
                post.setParams(ViewBlogDetails.this.getParams_2());
                OAUTH.mConsumer.sign(post);
                // BasicResponseHandler returns the body as a string and throws
                // HttpResponseException, a ClientProtocolException, for a status of 300 or above.
                // Error replies therefore also end as null.
                String response = OAUTH.mClient.execute(post,
                        new BasicResponseHandler());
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
            return jso;
        }

        @Override
        protected void onPostExecute(JSONObject jso) {
            // Any parsed reply counts as success, whatever its content; only null shows the error
            // toast.
            if (jso != null) {
                Toast.makeText(ViewBlogDetails.this, "News posted on Twitter",
                        android.widget.Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ViewBlogDetails.this, "twitter_error",
                        android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs the raw response of a Facebook request and checks that it parses to JSON with a message
     * field. JSON or Facebook errors are only logged as warnings. Nothing is returned to the
     * caller or shown to the user.
     */
    public class BlogWallPostRequestListener extends BaseRequestListener {

        @Override
        public void onComplete(String response) {
            Log.d("Facebook-Example", "Got response: " + response);
            try {
                JSONObject json = Util.parseJson(response);
                // The value is discarded. The call only makes a reply without a message key throw
                // JSONException and reach the warning below.
                json.getString("message");
            } catch (JSONException e) {
                Log.w("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
                Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
            }
        }
    }

    public static ViewBlogActivity activity;
    DataStorageClass ds = new DataStorageClass();
    DataProcessClass dp = new DataProcessClass();
    String header_photo;
    String header_color;
    ImageView iv_header_photo;
    TextView iv_header_title;
    /**
     * Holds the navigation_title value, which setTheme passes to Color.parseColor as the text
     * colour of the header and buttons, not as title text.
     */
    String header_title;
    /**
     * Header labels for the tweet, hashtag and mention sources. The blog source takes its label
     * from the widgets table instead.
     */
    String title_twitter = "Tweets";
    String title_hashtags = "Hashtags";
    String title_mentions = "Mentions";
    /**
     * Raw title and description of the shown row, kept for the share button. setDetailsTheme sets
     * them only when the matching text view exists.
     */
    String news_text_title;
    String news_text_description;

    ImageView next;
    ImageView prev;
    Button back_button;

    TextView buton_share;
    TextView buton_share_background;
    ImageView buton_comments_add2_background;
    TextView buton_comments_add2;
    TextView buton_comments;
    TextView buton_comments_background;

    Button button_more;
    ImageView button_more_shape;

    TextView news_title;
    TextView news_description;
    ImageView news_image;
    RelativeLayout container;
    String[][] twitter;
    String[][] twitter_hashtags;
    String[][] twitter_mentions;
    ListView listView;
    /**
     * Row index into the chosen array. The next button bounds it by the source's *_in_cache count
     * and the previous button by 0.
     */
    int position;
    /**
     * Source selector parsed from the switch extra: 1 blog, 0 tweets, 2 mentions, and any other
     * value hashtags (sent as 3 in the comment intents).
     */
    int news = 0;
    String[][] blog;
    /**
     * comments_number and id are set from the shown row in setDetailsTheme, before any listener
     * can read them. comments_number decides whether the comments button opens the list or the add
     * form, and id is forwarded as item_id.
     */
    int comments_number = 0;
    int id = 0;
    Button news_url;
    RelativeLayout news_record;
    Typeface helvetica;
    ImageLoader imageLoader;

    String row_title;
    String row_description;
    String row_even;
    String row_odd;
    String line_color;
    ImageView background_image;
    /**
     * Background bitmap loaded in setDetailsTheme, kept so that onDestroy can recycle it.
     */
    Bitmap news_details_photo_bitmap;
    Bitmap bmImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        Bundle extras = getIntent().getExtras();
        // The switch extra must be present and numeric. On a missing key, getString returns null
        // and toString throws; on a non-number, parseInt throws NumberFormatException.
        news = Integer.parseInt(extras.getString("switch").toString());

        // A supplied item_id is also stored as blog_details_position, so a later start without one
        // reopens the last item shown. If neither the extra nor the stored value exists, the else
        // branch throws.
        if (extras.getString("item_id") != null) {
            position = Integer.parseInt(extras.getString("item_id").toString());
            DataStorageClass
                    .addData("blog_details_position", extras.getString("item_id").toString());
        } else {
            position = Integer.parseInt(DataStorageClass
                    .getData("blog_details_position").toString());
        }

        // The order matters. getData fills the arrays and colour strings the other three need.
        // setTheme finds the buttons that setDetailsTheme shows or hides. setDetailsTheme sets id
        // and comments_number before any listener can fire.
        getData();
        setTheme();
        setDetailsTheme(position);
        addDetailsEventListener();
    }

    /**
     * Copies theme strings and the font out of DataStorageClass. For each of the four row arrays,
     * it reuses the cached value if it is already an array. Otherwise it builds the array through
     * DataProcessClass and caches it, so later instances skip the rebuild.
     */
    public void getData() {
        header_photo = (String) DataStorageClass.getData("header_photo");

        header_color = (String) DataStorageClass.getData("navigation_bar");
        row_title = (String) DataStorageClass.getData("row_title");
        row_description = (String) DataStorageClass.getData("row_description");
        row_even = (String) DataStorageClass.getData("row_even");
        row_odd = (String) DataStorageClass.getData("row_odd");
        line_color = (String) DataStorageClass.getData("line_color");
        header_title = (String) DataStorageClass.getData("navigation_title");
        helvetica = DataStorageClass.getFont("helvetica");
        Object temp_blog = DataStorageClass.getData("blog");
        // Each key must map to a non-null value, since getClass on null throws. Any non-array
        // value triggers a rebuild.
        if (temp_blog.getClass().isArray()) {
            blog = (String[][]) temp_blog;
        } else {
            blog = dp.processBlog();
            DataStorageClass.addData("blog", blog);
        }
        Object temp_twitter = DataStorageClass.getData("twitter");
        if (temp_twitter.getClass().isArray()) {
            twitter = (String[][]) temp_twitter;
        } else {
            twitter = dp.processTwitter();
            DataStorageClass.addData("twitter", twitter);
        }
        Object temp_twitter_hashtags = DataStorageClass.getData("twitter_hashtags");
        if (temp_twitter_hashtags.getClass().isArray()) {
            twitter_hashtags = (String[][]) temp_twitter_hashtags;
        } else {
            twitter_hashtags = dp.processHashtags();
            DataStorageClass.addData("twitter_hashtags", twitter_hashtags);
        }
        Object temp_twitter_mentions = DataStorageClass.getData("twitter_mentions");
        if (temp_twitter_mentions.getClass().isArray()) {
            twitter_mentions = (String[][]) temp_twitter_mentions;
        } else {
            twitter_mentions = dp.processMentions();
            DataStorageClass.addData("twitter_mentions", twitter_mentions);
        }
        // item_id is a position in the list, which leaves some rows out, so only its rows are kept
        blog = ViewBlogActivity.listedRows(blog);
        twitter = ViewBlogActivity.listedRows(twitter);
        twitter_hashtags = ViewBlogActivity.listedRows(twitter_hashtags);
        twitter_mentions = ViewBlogActivity.listedRows(twitter_mentions);
    }

    /**
     * Binds the header and button views, colours them from the stored theme, sets the header title
     * for the current source and picks either a header image or a plain colour. Every colour
     * string goes through Color.parseColor, which throws IllegalArgumentException for an unknown
     * format. The stored values must therefore be forms such as #RRGGBB or a colour name.
     */
    public void setTheme() {
        iv_header_photo = (ImageView) findViewById(R.id.header_photo);
        iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
        iv_header_title = (TextView) findViewById(R.id.header_title);
        next = (ImageView) findViewById(R.id.button_next);
        prev = (ImageView) findViewById(R.id.button_prev);
        buton_share = (TextView) findViewById(R.id.button_share);
        buton_comments = (TextView) findViewById(R.id.button_comments);
        buton_comments_add2 = (TextView) findViewById(R.id.button_add_comments2);
        back_button = (Button) findViewById(R.id.button_back);

        button_more = (Button) findViewById(R.id.news_url);
        button_more_shape = (ImageView) findViewById(R.id.news_url_shape);

        // The casts require BitmapDrawable values under forward_shape and previous_shape, or a
        // ClassCastException stops onCreate.
        next.setBackgroundDrawable((BitmapDrawable) DataStorageClass
                .getData("forward_shape"));
        prev.setBackgroundDrawable((BitmapDrawable) DataStorageClass
                .getData("previous_shape"));
        buton_share.setTextColor(Color.parseColor(header_title));
        buton_comments_add2.setTextColor(Color.parseColor(header_title));

        buton_share.setTextColor(Color.parseColor(header_title));
        buton_comments.setTextColor(Color.parseColor(header_title));
        buton_share_background = (TextView) findViewById(R.id.button_share_background);
        buton_comments_background = (TextView) findViewById(R.id.button_comments_background);
        buton_comments_add2_background = (ImageView) findViewById(R.id.button_comments_add2_background);

        buton_share_background.setBackgroundDrawable((Drawable) DataStorageClass
                .getData("share_shape"));
        buton_comments_background
                .setBackgroundDrawable((Drawable) DataStorageClass
                        .getData("comments_header_icon"));
        buton_comments_add2_background
                .setBackgroundDrawable((Drawable) DataStorageClass
                        .getData("button_header_shape"));

        // Caps the three text buttons at 30 pixels high.
        buton_share.setMaxHeight(30);
        buton_comments.setMaxHeight(30);
        buton_comments_add2.setMaxHeight(30);

        if (iv_header_title != null) {
            // When the widget name is shown, the title reflects the source. When it is hidden, the
            // title is made INVISIBLE, so it still holds its space, and addDetailsEventListener
            // shows the back button instead.
            if (Config.show_widget_name) {
                iv_header_title.setTextColor(Color.parseColor(header_title));
                iv_header_title.setTypeface(helvetica);
                if (news == 1) {
                    // Blog items take their title from the widget row that SearchClass finds for
                    // "2" in the widgets table.
                    iv_header_title.setText(new SearchClass(
                            (String[][]) DataStorageClass.getData("widgets"),
                            "2").getWidgetName());
                } else if (news == 0) {
                    iv_header_title.setText(title_twitter);
                } else if (news == 2) {
                    iv_header_title.setText(title_mentions);
                } else {
                    iv_header_title.setText(title_hashtags);
                }
            } else {
                iv_header_title.setVisibility(View.INVISIBLE);
            }
        }

        Class type = DataStorageClass.getData("header_photo_drawable")
                .getClass();

        // Class.toString gives "class java.lang.Integer" for an Integer, so an Integer under this
        // key selects the plain navigation_bar colour. Any other value must be a BitmapDrawable
        // for the cast to hold.
        if (type.toString().compareTo("class java.lang.Integer") != 0) {
            iv_header_photo
                    .setImageDrawable((BitmapDrawable) DataStorageClass
                            .getData("header_photo_drawable"));
        } else {
            iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
        }

    }

    /**
     * Returns to the list screen of the tab SearchClass finds for widget "2", with view "2". The
     * same switch value is passed so the list shows the same source. This activity is then
     * finished so it is not left on the back stack.
     */
    public void go_back() {
        String[][] widgets = (String[][]) DataStorageClass.getData("widgets");
        Intent i = new Intent(this, TabbedListListActivity.class);
        i.putExtra("tab", new SearchClass(widgets, "2").getTabIndex());
        i.putExtra("view", "2");
        i.putExtra("switch", Integer.toString(news));
        startActivity(i);
        finish();
    }

    /**
     * Wires the buttons. Listeners read position, news, id and comments_number at click time. The
     * more button's visibility, however, is decided once here from the blog row.
     */
    public void addDetailsEventListener() {
        if (!Config.show_widget_name) {
            back_button.setVisibility(View.VISIBLE);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.goToHTML(ViewBlogDetails.this);
                }
            });
        } else {
            back_button.setVisibility(View.GONE);
        }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent_ess = new Intent(ViewBlogDetails.this,
                        ViewBlogDetails.class);
                // The upper bound is the count the list screen cached for the current source.
                // Example: with tweets_in_cache at 5, position 3 moves to 4, while position 4
                // fails 4 < 4 and shows the last-item toast.
                int next_position = position;
                Log.d(Config.log_dev, "NEWS VALUE = " + news);
                int list_size;
                if (news == 1) {
                    list_size = ViewBlogActivity.news_in_cache;
                } else if (news == 0) {
                    list_size = ViewBlogActivity.tweets_in_cache;
                } else if (news == 2) {
                    list_size = ViewBlogActivity.mentions_in_cache;
                } else {
                    list_size = ViewBlogActivity.hashtags_in_cache;
                }
                if (next_position < list_size - 1) {

                    next_position++;
                    intent_ess.putExtra("item_id", Integer.toString(next_position));
                    intent_ess.putExtra("switch", Integer.toString(news));
                    // Starting a new instance and finishing this one re-runs onCreate, which also
                    // stores the new position.
                    startActivity(intent_ess);
                    finish();
                } else {
                    Toast.makeText(ViewBlogDetails.this,
                            "This is the last news", Toast.LENGTH_SHORT).show();
                }
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[][] widgets = (String[][]) DataStorageClass
                        .getData("widgets");
                Intent intent_ess = new Intent(ViewBlogDetails.this,
                        ViewBlogDetails.class);
                intent_ess.putExtra("tab", new SearchClass(widgets, "2")
                        .getTabIndex());
                intent_ess.putExtra("view", "2d");
                int prev_position = position;
                // 0 is the lower bound and there is no wrap-around, so the first item only shows a
                // toast.
                if (prev_position > 0) {
                    prev_position--;
                    intent_ess.putExtra("item_id", Integer.toString(prev_position));
                    intent_ess.putExtra("switch", Integer.toString(news));
                    startActivity(intent_ess);
                    finish();
                } else {
                    Toast.makeText(ViewBlogDetails.this,
                            "This is the first news", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Offers the item through a send chooser. The subject is the decoded title and the body is
        // the description as stored. EXTRA_EMAIL is an empty recipient list, so no address is
        // prefilled.
        buton_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[0]);
                emailIntent
                        .putExtra(android.content.Intent.EXTRA_SUBJECT,
                                HTMLDecoder
                                        .decode(news_text_title));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        news_text_description);

                ViewBlogDetails.this.startActivity(Intent.createChooser(
                        emailIntent, "Send mail..."));
            }
        });
        // With a positive count this opens the comments list, otherwise the add-comment form. Both
        // send id as item_id, plus back_* extras (tab, view 2d, position, switch) describing how
        // to return to this item.
        buton_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (comments_number > 0) {

                    String[][] widgets = (String[][]) DataStorageClass
                            .getData("widgets");
                    Intent intent_ess = new Intent(ViewBlogDetails.this,
                            TabbedListListActivity.class);
                    intent_ess.putExtra("tab", new SearchClass(widgets, "2")
                            .getTabIndex());
                    intent_ess.putExtra("view", "comments");
                    intent_ess.putExtra("item_id", Integer.toString(id));
                    // Source to widget name: 0 twitter, 2 twitter_mentions, 3 twitter_hashtag, and
                    // 1 or any other value news.
                    switch (news) {
                        case 0:
                            intent_ess.putExtra("widget", "twitter");
                            break;
                        case 2:
                            intent_ess.putExtra("widget", "twitter_mentions");
                            break;
                        case 3:
                            intent_ess.putExtra("widget", "twitter_hashtag");
                            break;
                        default:
                            intent_ess.putExtra("widget", "news");
                    }

                    intent_ess.putExtra("position", Integer.toString(position));

                    // If a TabbedListListActivity is already in the task, the activities above it
                    // are closed rather than another copy being stacked on top.
                    intent_ess
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    if (news == 1) {
                        intent_ess.putExtra("title", "News");
                    } else {
                        intent_ess.putExtra("title", "Twitter");
                    }

                    intent_ess.putExtra("back_tab", new SearchClass(widgets, "2")
                            .getTabIndex());
                    intent_ess.putExtra("back_view", "2d");
                    intent_ess
                            .putExtra("back_item_id", Integer.toString(position));
                    intent_ess.putExtra("back_switch", Integer.toString(news));
                    startActivity(intent_ess);
                    finish();
                } else {

                    String[][] widgets = (String[][]) DataStorageClass
                            .getData("widgets");
                    Intent intent_ess = new Intent(ViewBlogDetails.this,
                            TabbedListListActivity.class);
                    intent_ess.putExtra("tab", new SearchClass(widgets, "2")
                            .getTabIndex());
                    intent_ess.putExtra("view", "add_comments");
                    intent_ess.putExtra("item_id", Integer.toString(id));
                    // Mapping here: 2 twitter_mentions, 3 twitter_hashtag, and every other value,
                    // 0 included, news.
                    switch (news) {
                        case 2:
                            intent_ess.putExtra("widget", "twitter_mentions");
                            break;
                        case 3:
                            intent_ess.putExtra("widget", "twitter_hashtag");
                            break;
                        default:
                            intent_ess.putExtra("widget", "news");
                    }

                    if (news == 1) {
                        intent_ess.putExtra("title", "News");
                    } else {
                        intent_ess.putExtra("title", "Twitter");
                    }

                    intent_ess.putExtra("back_tab", new SearchClass(widgets, "2")
                            .getTabIndex());
                    intent_ess.putExtra("back_view", "2d");
                    intent_ess
                            .putExtra("back_item_id", Integer.toString(position));
                    intent_ess.putExtra("back_switch", Integer.toString(news));
                    startActivity(intent_ess);
                    finish();
                }
            }
        });

        // Always opens the add-comment form. setDetailsTheme leaves this button visible only when
        // comments_number is not above 0 and Config.show_add_buttons is set.
        buton_comments_add2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[][] widgets = (String[][]) DataStorageClass
                        .getData("widgets");
                Intent intent_ess = new Intent(ViewBlogDetails.this,
                        TabbedListListActivity.class);
                intent_ess.putExtra("tab", new SearchClass(widgets, "2")
                        .getTabIndex());
                intent_ess.putExtra("view", "add_comments");
                intent_ess.putExtra("item_id", Integer.toString(id));

                // Nested choice: 2 twitter_mentions, 3 twitter_hashtag, 0 twitter, and anything
                // else, 1 included, news.
                intent_ess.putExtra("widget", news == 2 ? "twitter_mentions" : news == 3 ? "twitter_hashtag" : news == 0 ? "twitter" : "news");

                if (news == 1) {
                    intent_ess.putExtra("title", "News");
                } else {
                    intent_ess.putExtra("title", "Twitter");
                }

                intent_ess.putExtra("back_tab", new SearchClass(widgets, "2")
                        .getTabIndex());
                intent_ess.putExtra("back_view", "2d");
                intent_ess.putExtra("back_item_id", Integer.toString(position));
                intent_ess.putExtra("back_switch", Integer.toString(news));
                startActivity(intent_ess);
                finish();
            }
        });

        try {
            // The more button appears only for blog items whose column 7 holds a non-empty link.
            // Other sources hide both the button and its shape.
            if (news == 1
                    && blog[position][7] != null
                    && blog[position][7].length() > 0) {
                button_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Both branches open the same blog link through startPageBrowser, which
                        // replaces this screen with the in-app browser view.
                        if (news == 1) {
                            startPageBrowser(blog[position][7]);

                        } else {
                            startPageBrowser(blog[position][7]);
                        }
                    }
                });
                button_more_shape.setBackgroundDrawable((Drawable) DataStorageClass
                        .getData("button_shape"));
            } else {
                button_more.setVisibility(View.GONE);
                button_more_shape.setVisibility(View.GONE);
            }
        } catch (Exception err) {
            // Any exception in this block, such as a blog row with fewer than eight columns or a
            // position past the array's end, shows its text in a toast and hides the button.
            Toast.makeText(this, err.toString(), Toast.LENGTH_SHORT).show();
            button_more.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the row at blog_id from the current source's array and brings it into the blog column
     * layout. From it, it fills the title, description, comment buttons, item image and page
     * background. Afterwards id and comments_number hold the row's columns 0 and 5 as integers.
     */
    public void setDetailsTheme(int blog_id) {
        Log.d(Config.log_dev, "BLOG DETAILS NEWS=" + news + " POSITION="
                + blog_id);
        container = (RelativeLayout) findViewById(R.id.container);
        news_title = (TextView) findViewById(R.id.news_title);
        news_description = (TextView) findViewById(R.id.news_description);
        news_image = (ImageView) findViewById(R.id.news_image);
        news_record = (RelativeLayout) findViewById(R.id.news_record);
        String[] news_array = null;
        if (news == 1) {
            news_array = blog[blog_id];
        } else if (news == 0) {
            news_array = twitter[blog_id];
        } else {
            // Remap mention/hashtag rows to the blog row layout
            if (news == 2) {
                // Resulting layout for a mention or hashtag row: [0] from column 0 is the id and
                // [2] from column 4 is the title. [3] from column 5 is the description, [5] from
                // column 8 the comment count, [6] from column 7 the image URL, and [7] stays empty
                // so no link is offered.
                news_array = new String[] { twitter_mentions[blog_id][0],
                        twitter_mentions[blog_id][1],
                        twitter_mentions[blog_id][4],
                        twitter_mentions[blog_id][5],
                        twitter_mentions[blog_id][6],
                        twitter_mentions[blog_id][8],
                        twitter_mentions[blog_id][7], "" };
            } else {
                news_array = new String[] { twitter_hashtags[blog_id][0],
                        twitter_hashtags[blog_id][1],
                        twitter_hashtags[blog_id][4],
                        twitter_hashtags[blog_id][5],
                        twitter_hashtags[blog_id][6],
                        twitter_hashtags[blog_id][8],
                        twitter_hashtags[blog_id][7], "" };
            }

        }

        if (news_record != null) {
            news_record.setBackgroundColor(Color.parseColor(DataStorageClass
                    .getData("navigation_bar").toString()));
        }

        if (news_title != null) {
            // The view shows the text through HTMLDecoder.links_decode. news_text_title keeps the
            // undecoded value, which the share button decodes separately for the subject.
            news_title.setText(HTMLDecoder
                    .links_decode(news_array[2]));
            news_title.setTextColor(Color.parseColor(row_title));
            news_title.setTypeface(helvetica, Typeface.BOLD);
            news_text_title = news_array[2];
        }

        if (news_description != null) {
            news_description.setText(HTMLDecoder
                    .links_decode(news_array[3]));
            news_description.setTextColor(Color.parseColor(row_description));
            news_description.setTypeface(helvetica);
            news_text_description = news_array[3];
        }

        if (news_url != null && news_array[7].length() == 0) {
            news_url.setVisibility(View.GONE);
            news_url.setTypeface(helvetica);
        }

        // Columns 5 and 0 must hold integer strings. parseInt throws NumberFormatException on
        // anything else, including an empty string.
        comments_number = Integer.parseInt(news_array[5]);
        id = Integer.parseInt(news_array[0]);

        // A count of 1 gives "1 comment" and 4 gives "4 comments". With zero or less, the count
        // button and its background are hidden and the add button is shown in their place.
        if (comments_number > 0) {
            buton_comments.setText(news_array[5] + " comments");
            if (Integer.parseInt(news_array[5]) == 1) {
                buton_comments.setText(news_array[5] + " comment");
            }
            buton_comments.setTypeface(helvetica);
            buton_comments_add2.setVisibility(View.GONE);
            buton_comments_add2_background.setVisibility(View.GONE);
        } else {
            buton_comments_add2.setVisibility(View.VISIBLE);
            buton_comments.setVisibility(View.GONE);
            buton_comments_add2_background.setVisibility(View.VISIBLE);
            buton_comments_background.setVisibility(View.GONE);
        }

        if (!Config.show_add_buttons) {
            buton_comments_add2_background.setVisibility(View.INVISIBLE);
            buton_comments_add2.setVisibility(View.INVISIBLE);
        }

        if (news_image != null && news_array[6] != null
                && news_array[6].length() > 0) {

            // The tag is the same string handed to DisplayImage: the image URL followed by ?300.
            news_image.setTag(news_array[6] + "?300");
            imageLoader = new ImageLoader(this, Config.big_photo_details, "");
            imageLoader.setStaticImage(true);
            imageLoader.DisplayImage(news_array[6] + "?300", this,
                    news_image);
        } else {
            // With no image URL, Config decides between showing the app icon and removing the
            // view.
            if (Config.show_app_ico_when_no_photo) {
                news_image.setImageResource(R.drawable.app_ico);
            } else {
                news_image.setVisibility(View.GONE);
            }
        }

        ScrollView scrollview = ((ScrollView) findViewById(R.id.ScrollView01));

        String url;

        url = DataStorageClass
                .getData("widget_background_2").toString();

        Log.d(Config.log_dev, "News background =  " + url);

        background_image = ((ImageView) findViewById(R.id.background_image));
        // For a non-empty widget_background_2 URL, a temporary loader fetches the bitmap and is
        // stopped and cleared as soon as getStaticBitmap returns. Only the bitmap is kept, for
        // recycling in onDestroy.
        if (url.length() > 0) {

            ImageLoader temp = new ImageLoader(this, Config.background, "");
            temp.setStaticImage(true);
            news_details_photo_bitmap = temp.getStaticBitmap(url);
            temp.stopThread();
            temp.clearCache();
            if (news_details_photo_bitmap != null) {
                Utils.setWidgetBackground(this, background_image,
                        news_details_photo_bitmap);
                // When the image loads, the scroll view gets the colour ImageProcessor derives
                // from row_odd. When loading fails or no URL is set, the background image view
                // takes row_even instead.
                scrollview.setBackgroundColor(Color
                        .parseColor((new ImageProcessor(row_odd, true))
                                .getTransparency()));
            } else {
                background_image.setBackgroundColor(Color.parseColor(row_even));
            }
        } else {
            background_image.setBackgroundColor(Color.parseColor(row_even));
        }

    }

    /**
     * Opens url in the browser view of the tab for widget "2", passing an empty switch and back_*
     * extras (view 2d, current switch and position) for returning to this item. This activity is
     * then finished.
     */
    public void startPageBrowser(String url) {
        String[][] widgets = (String[][]) DataStorageClass.getData("widgets");
        Intent intent_ess = new Intent(this, TabbedListListActivity.class);
        intent_ess.putExtra("tab", new SearchClass(widgets, "2").getTabIndex());
        intent_ess.putExtra("view", "browser");
        intent_ess.putExtra("url", url);
        intent_ess.putExtra("switch", "");
        intent_ess.putExtra("back_tab", new SearchClass(widgets, "2")
                .getTabIndex());
        intent_ess.putExtra("back_view", "2d");
        intent_ess.putExtra("back_switch", Integer.toString(news));
        intent_ess.putExtra("back_item_id", Integer.toString(position));
        startActivity(intent_ess);
        finish();
    }

    /**
     * Builds fresh parameters with Expect: 100-continue turned off, so HttpClient sends the
     * request body at once instead of waiting for an interim 100 reply.
     */
    public HttpParams getParams_2() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUseExpectContinue(params, false);
        return params;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event, not auto-repeats, calls go_back. The event is still
        // passed on to the default handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            go_back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {

        // imageLoader is created only when the row had an image URL. In the null case the empty
        // catch absorbs the failure, so onDestroy still continues.
        try {
            imageLoader.stopThread();
            imageLoader.clearCache();
            imageLoader = null;
        } catch (Exception e) {

        }

        // Hands each view that received an image or background drawable to Utils, then recycles
        // the background bitmap, which is set only when its load succeeded.
        Utils.destroyImage(news_image);
        Utils.destroyImage(background_image);

        Utils.destroyBackground(iv_header_photo);

        Utils.destroyImage(next);
        Utils.destroyImage(prev);

        Utils.destroyBackground(buton_share_background);
        Utils.destroyBackground(buton_comments_background);
        Utils.destroyBackground(buton_comments_add2_background);

        if (news_details_photo_bitmap != null) {
            news_details_photo_bitmap.recycle();
        }

        // Swapping in the blank layout before super.onDestroy removes the detail views from the
        // activity's content.
        setContentView(R.layout.blank);

        super.onDestroy();
    }
}
