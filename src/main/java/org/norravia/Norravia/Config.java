/*
 * Holds app-wide settings as static fields that other classes read and, in some cases, change at
 * run time, as the demo button does with api_key.
 */
package org.norravia.Norravia;

public class Config 
{
	public static final int SHAKE_THRESHOLD=2000;
	public static Boolean show_commercial = true;
	public static Boolean show_app_ico_when_no_photo = false;
	public static Boolean show_app_ico_when_no_photo_listing = true;
	static String api_url = "http://api.example/app/api.php";
	public static String api_key = "YOUR_API_KEY";
	
	//DEMO
	static String api_key_demo = "YOUR_DEMO_API_KEY";
	
	public static String log_dev = "DEV_LOG";
	public static boolean cache_data = false;
	
	public static String device_id = "";
	public static String pn_registration_id = "";
	
	public static boolean use_files_categories = false;
	
	//photos dimensions
	public static int big_photo_details = 300;
	public static int background = 500;
	
	public static int small_photo_listing = 100;
	
	public static boolean offline_mode = false;
	

	public static String file_prefix = ".a_";//file prefix for local files
	
	//hide top norravia container with tabs
	public static boolean show_tabs = true;
	public static boolean show_widget_name = true;
	public static boolean ask_for_code = false;
	public static boolean show_add_buttons = true;
	public static boolean show_login_screen = false;
	public static String password = "YOUR_PASSWORD";
	
	/**
	 * Set once, when Config is first loaded, from api_key at that moment; a later change to
	 * api_key leaves it unchanged.
	 */
	public static String app_storage = "a"+api_key;

}
