package org.norravia.Norravia;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.android.R;

/**
 * The photo grid's adapter: one thumbnail per URL, loaded through the adapter's own ImageLoader.
 */
public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private String[] data;
	private LayoutInflater inflater;
	public ImageLoader imageLoader;

	public LazyAdapter(Activity a, String[] d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity, Config.small_photo_listing, "");
		imageLoader.setForListing(Config.show_app_ico_when_no_photo_listing);
	}

	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return data[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drops the thumbnails kept in memory.
	 */
	public void clearCache() {
		imageLoader.clearCache();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.item, null);
		}
		ImageView image = (ImageView) vi.findViewById(R.id.image);
		// The tag names the URL this view now shows, so a recycled view only takes its own image.
		image.setTag(data[position]);
		imageLoader.DisplayImage(data[position], activity, image);
		return vi;
	}
}
