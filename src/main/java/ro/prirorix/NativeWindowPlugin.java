/*
 * Maps two actions to native code: "openWindow" takes a view name from the first argument, finds
 * its tab through SearchClass over the stored "widgets" table and starts TabbedListListActivity
 * with both as extras, while "pn" answers OK with Config.pn_registration_id.
 */
package ro.prirorix;

import android.content.Intent;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.norravia.Norravia.Config;
import org.norravia.Norravia.DataStorageClass;
import org.norravia.Norravia.SearchClass;
import org.norravia.Norravia.TabbedListListActivity;
import org.json.JSONArray;
import org.json.JSONException;

public class NativeWindowPlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;

		// dispatch on the requested action
        if (action.equals("openWindow")) {
            try {
                // get the argument as a string
                String viewName = data.getString(0);
                DataStorageClass ds = new DataStorageClass();
                // The stored "widgets" value must be a String[][]; any other type throws
                // ClassCastException, which the catch below does not handle.
                String[][] map = (String[][])ds.getData("widgets");
                SearchClass sc = new SearchClass(map, viewName);
				String tabNumber = sc.getTabIndex();
				// The tab index found by the search and the original view name travel as the "tab"
				// and "view" string extras.
				Intent i = new Intent(this.ctx, TabbedListListActivity.class);
				i.putExtra("tab", tabNumber);
				i.putExtra("view", viewName);
				this.ctx.startActivity(i);
            } catch (JSONException e) {
                result = new PluginResult(PluginResult.Status.ERROR, "Got JSON Exception " + e.getMessage());
            }
        } else if (action.equals("pn")) {
			result =new PluginResult(PluginResult.Status.OK, Config.pn_registration_id);
		}

		// return result
		return result;
	}

}
