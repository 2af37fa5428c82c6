/*
 * Gathers static helpers shared across the app's screens. It builds endpoint URLs from
 * IRIS_preferences, holds constants for intent extras, POST fields and screen ids, and provides
 * utilities for links, sound, views, toolbar tinting, fonts and images. Most helpers take the
 * process-wide context from IRIS_Application.getAppContext() instead of a caller's context, so any
 * class can use them. Link handling runs through web_link, which asks get_youtube_id,
 * get_mime_type and is_telephone_url in turn and checks its pick with canResolveIntent. The
 * start_*_notify_activity methods copy an IRIS_Info_notify or IRIS_Survey_notify into extras under
 * the EXTRA_NOTIFY_* keys before launching a screen named by an ACT_* suffix.
 */
package com.brilatra.IRIS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.brilatra.IRIS.Info.IRIS_Info_notify;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.Surveys.IRIS_Survey_notify;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IRIS_Common {

    /**
     * Default tag for the one- and two-argument Log_me overloads and for the font error messages
     * in getFontFromRes.
     */
    public static final String TAG = "IRIS";
    public static final boolean fileCache = true;
    public static final boolean memCache = true;
    public static final float VIBRANT_ALPHA = 0.6f;
    public static final boolean VIBRANT_TEXT_COLOR = false;
    public static final int ANI_DURATION = 200;
    public static final int REQUEST_CODE_FACEBOOK = 64206;
    public static final int REQUEST_CODE_LINKEDIN = 3672;

    ///////////////////////////////// URLS ///////////////////////////////////////
    //
    public static String URL_LOGIN(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlLogin(); }
    /**
     * Like every URL_* method, this builds a new IRIS_preferences on each call and joins
     * getServer() with the endpoint path by plain concatenation. No slash is inserted, so the
     * stored server and path must already fit together.
     */
    public static String URL_RESEND(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlResend(); }
    public static String URL_CONFIRMED_ALERT(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlConfirmedAlert(); }
    public static String URL_SURVEY_SUBMIT(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlCompleteSurvey(); }
    public static String URL_CONFIRMED_RSVP(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlConfirmedRsvp(); }
    public static String URL_DELETE_ALERT(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlDeleteAlert(); }
    
    /**
     * The content endpoints below follow the same pattern and cache nothing; each call creates its
     * own preferences object.
     */
    public static String URL_NEWS(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlNews(); }
    public static String URL_HTML_NEWS(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlHtmlNews(); }
    public static String URL_ALERTS(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlAlerts(); }
    public static String URL_SURVEYS(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlSurveys(); }
    public static String URL_SURVEY_ITEM(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlSurveyItem(); }
    public static String URL_GALLERY(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlGallery(); }
    public static String URL_INTRO(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlIntro(); }
    public static String URL_ENABLE_EMAILS(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlEnableEmails(); }
    public static String URL_ENABLE_ALERTS(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlEnableAlerts(); }
    public static String URL_WELCOME_ALERT(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlWelcomeAlert(); }
    public static String URL_MENU(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlMenu(); }
    public static String URL_LOCALE(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlLocale(); }
    public static String URL_SETTINGS(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlSettings(); }
    public static String URL_ERROR_TO_SERVER(){ IRIS_preferences mPrefs = new IRIS_preferences(); return mPrefs.getServer()+mPrefs.getUrlErrorToServer(); }
    //

    ///////////////////////////////////////////////////////////////////////////////////
    // External storage
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static Boolean checkExternalMedia(Context context) {
        // Only MEDIA_MOUNTED, where reading and writing both work, yields true. A read-only card
        // returns false with its own localized toast, and every other state returns false with the
        // no-read-write toast.
        boolean mounted = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mounted = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            Toast.makeText(context, new IRIS_preferences_locale_XML().get_loc("loc_error_read_only_sd"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, new IRIS_preferences_locale_XML().get_loc("loc_error_no_read_write_sd"), Toast.LENGTH_SHORT).show();
        }
        return mounted;
    }

    public static boolean app_is_irisena() {
        Context context = IRIS_Application.getAppContext();
        // Matches "irisena" anywhere in the package name, not only as a whole segment, so a name
        // such as "com.x.irisenaplus" also returns true.
        return context.getPackageName().indexOf("irisena") >= 0;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static final int INFO_TYPE_NEWS = 0;
    /**
     * Together with INFO_TYPE_NEWS above, these are the only codes infoType accepts; any other
     * code is rejected there with a toast.
     */
    public static final int INFO_TYPE_ALERTS = 1;
    public static final int INFO_TYPE_ALERTS_WELCOME = 101;
    public static final int INFO_TYPE_ALERTS_TEST = 102;
    public static final int INFO_TYPE_SURVEYS = 103;
    //
    public static final int RSVP_NO_ANSWER = -1;
    /**
     * RSVP_NO_ANSWER sits just above as -1, so the answered states are the non-negative values 0
     * to 2.
     */
    public static final int RSVP_NO = 0;
    public static final int RSVP_YES = 1;
    public static final int RSVP_MAYBE = 2;
    //
    public static final int LEVEL_MIN = 1;
    /**
     * Inclusive bounds, 1 to 3, for level values.
     */
    public static final int LEVEL_MAX = 3;
    //
    public static final int RESULT_REFRESH = 1;
    public static final int RESULT_RSVP = 2;
    public static final int RESULT_SURVEY = 3;
    //
    //
    public static final int ACTIONBAR_REFRESH = 0;
    public static final int ACTIONBAR_DELETE = 1;
    public static final int ACTIONBAR_CHECK = 2;
    public static final int ACTIONBAR_EMAIL = 3;
    public static final int ACTIONBAR_SHARE = 4;
    public static final int ACTIONBAR_BARCODE = 6;
    @SuppressLint("InlinedApi")
    public static final int ACTIONBAR_FLAG = 5;
    public static final int ACTIONBAR_GRID = 5;
    //
    public static final String EXTRA_HOME = "home";
    public static final String EXTRA_NOTIFY_CLIENTNAME = "n_clientname";
    public static final String EXTRA_NOTIFY_CLIENTID = "n_clientid";
    public static final String EXTRA_NOTIFY_TYPE = "n_type";
    public static final String EXTRA_NOTIFY_CONFIRMED = "n_confirmed";
    public static final String EXTRA_NOTIFY_TTL = "n_title";
    public static final String EXTRA_NOTIFY_ID = "n_alertid";
    public static final String EXTRA_NOTIFY_EXTRA_ID = "n_extraid";
    public static final String EXTRA_NOTIFY_ALERTLEVEL = "n_alertlevel";
    public static final String EXTRA_NOTIFY_DATESENT = "n_datesent";
    public static final String EXTRA_NOTIFY_DATEEVENT = "n_dateevent";
    public static final String EXTRA_NOTIFY_URL = "n_url";
    public static final String EXTRA_NOTIFY_COMPLETED = "n_completed";
    public static final String EXTRA_NOTIFY_DATE_START = "n_date_start";
    public static final String EXTRA_NOTIFY_DATE_END = "n_date_end";
    //
    public static final String EXTRA_USER_ID = "USER_ID";
    public static final String EXTRA_TXT = "TXT";
    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_RSVP = "rsvp";
    public static final String EXTRA_SURVEY = "survey";
    public static final String EXTRA_SENDER = "sender";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_APP = "app";
    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_POS = "pos";
    public static final String EXTRA_REFRESH = "refresh";
    public static final String EXTRA_ITEMS = "items";
    public static final String _ID = "_id";
    //
    public static final String EXTRA_OPTIONS = "OPTIONS";
    //
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    //
    public static final int LIST_ICON_NONE = -1;
    public static final int LIST_ICON_UNCHECKED = 0;
    public static final int LIST_ICON_CHECKED = 1;
    public static final String EXTRA_THEME = "theme";
    //
    public static final String STATE_XML = "state_xml";
    public static final String STATE_PROFILE = "state_profile";
    //
    public static final String ACT_PROFILE = "ACT_Info_profile";
    public static final String ACT_SURVEY = "ACT_Survey_profile";
    public static final String ACT_GALLERY = "ACT_Gallery_profile";
    public static final String ACT_LOGIN = "ACT_Login";
    //
    public static final int FRA_HOME = 0;
    public static final int FRA_NEWS = 1;
    public static final int FRA_CALENDAR = 2;
    public static final int FRA_ALERTS = 3;
    public static final int FRA_GALLERY = 5;
    public static final int FRA_MAP = 7;
    public static final int FRA_SETTINGS = 10;
    public static final int FRA_WEBVIEW = 11;
    public static final int FRA_BARCODE = 1000;
    public static final int FRA_SURVEYS = 1001;
    //
    //////////////////////////////////////////////
    public static final int ERROR_CONNECTION_FAILED = 1001;
    public static final int ERROR_USER_NO_EXISTS = 1002;
    public static final int ERROR_INVALID_USERNAME_PWD = 1003;
    //
    public static final String POST_TYPE = "type_id";
    public static final String POST_PAGENUM = "pageNum";
    public static final String POST_RECORDS = "recordsperpage";
    public static final String POST_RANDOM = "random";
    public static final String POST_IMPORTANT = "important";
    public static final String POST_RSVP = "rsvp_response";
    public static final String POST_ERROR_STR = "code";
    public static final String POST_ID = "ID";
    public static final String POST_LAT = "lat";
    public static final String POST_LON = "lon";
    public static final String POST_ACC = "acc";
    public static final String POST_ENCODED = "encoded";
    public static final String POST_DATE = "date";
    public static final String POST_D = "d";
    public static final String POST_M = "m";
    public static final String POST_Y = "y";
    //
    public static final String POST_USER_ID = "user_id";
    public static final String POST_USER_XID = "xid";
    public static final String POST_USER_XVER = "xver";
    public static final String POST_USER_XKEY = "xkey";
    public static final String POST_USER_NAME = "user_name";
    public static final String POST_USER_PWD = "pwd";
    public static final String POST_USER_DEVICE = "device";
    public static final String POST_USER_CLIENT_NAME = "clientname";
    public static final String POST_USER_CLIENT_ID = "clientid";
    public static final String POST_USER_BARCODE = "barcode";
    public static final String POST_USER_BARCODE_SCAN = "barcode_scan";
    public static final String POST_USER_BARCODEFORMAT = "barCodeType";
    public static final String POST_USER_LOCALE = "locale";
    public static final String POST_USER_ENABLE_ALERTS = "enable_alerts";
    public static final String POST_USER_ENABLE_EMAILS = "enable_emails";
    public static final String POST_USER_REAL_NAME = "name";
    public static final String POST_USER_REAL_SURNAME = "surname";
    //
    public static final String POST_WEB_VERSION = "version";
    //
    public static final String OK_CLICKED  			= "OK_CLICKED";
    public static final String CANCEL_CLICKED		= "CANCEL_CLICKED";
    public static final String CONFIRMED_RSVP_LOADED= "CONFIRMED_RSVP_LOADED";
    public static final String CONFIRMED_DELETE_LOADED= "CONFIRMED_DELETE_LOADED";
    public static final String ITEM_CLICKED = "ITEM_CLICKED";
    public static final String RESEND_LOADED = "RESEND_LOADED";
    public static final String ERROR_LOADED = "ERROR_LOADED";
    public static final String SUBMIT_SURVEY_LOADED = "SUBMIT_SURVEY_LOADED";
    public static final String FIRST_LOCALE_LOADED = "FIRST_LOCALE_LOADED";
    public static final String SECOND_LOCALE_LOADED = "SECOND_LOCALE_LOADED";
    public static final String LT_CLICKED            = "LT_CLICKED";
    public static final String RT_CLICKED            = "RT_CLICKED";
    public static final String XML_LOADED            = "XML_LOADED";
    //
    public static final String YOUTUBE = "http://img.youtube.com/vi/";
    public static final String YOUTUBE_DEFAULT   = "/default.jpg";
    public static final String YOUTUBE_MEDIUM    = "/mqdefault.jpg";
    public static final String YOUTUBE_HIGH      = "/hqdefault.jpg";
    //
    public static final Boolean VERBOSE = false;
    //

    ///////////////////////////////////////////////////////////////////////////////////
    // render numbers and params
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static Map<String,Object> params_append(Map<String,Object> url_params, String param, Object value) {
        // Keeps the first value given for a key, so a second call with the same param leaves the
        // map unchanged. The same map is changed in place and returned, so calls can be chained:
        // params_append(params_append(m,"a",1),"a",2) leaves a=1.
        if (!(url_params.containsKey(param)))
        	url_params.put(param,value);
        return url_params;
    }
    //
    public static boolean infoType(int type) {
        Context context = IRIS_Application.getAppContext();
        // Only the five INFO_TYPE_* codes pass. For example, type 2 falls through to the else
        // branch, shows the localized loc_error_type toast on the application context and returns
        // false.
        if (type == INFO_TYPE_NEWS || type == INFO_TYPE_ALERTS || type == INFO_TYPE_ALERTS_WELCOME || type == INFO_TYPE_ALERTS_TEST || type == INFO_TYPE_SURVEYS) {
            return true;
        } else {
        	Toast.makeText(context, new IRIS_preferences_locale_XML().get_loc("loc_error_type"), Toast.LENGTH_SHORT).show();
        	return false;
        }
    }



    /**
     * All three overloads write at info level only when VERBOSE is true. With VERBOSE false as
     * declared, they and dumpIntent write nothing, although callers still build the message
     * strings.
     */
    public static void Log_me(String msg) {
        if (VERBOSE)
            Log.i(TAG,msg);
    }

    public static void Log_me(String tag,String msg) {
        if (VERBOSE)
            Log.i(tag,msg);
    }

    /**
     * dic.toString() runs only inside the VERBOSE check, so the map is not touched while logging
     * is off.
     */
    public static void Log_me(String msg, Map<String,Object> dic) {
        if (VERBOSE)
            Log.i(TAG,msg + " / " + dic.toString());
    }
    
    public static boolean canResolveIntent(Intent intent)
    {
    	Context context = IRIS_Application.getAppContext();
    	PackageManager packageManager = context.getPackageManager();
    	// Asks the package manager for matching activities with no flags. An empty or null list
    	// means startActivity would throw ActivityNotFoundException, and web_link uses this check
    	// to fall back to a plain view intent instead.
    	List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 0);
    	return resolveInfo != null && !resolveInfo.isEmpty();
    }

    public static String get_youtube_id(String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            return null;
        }
        if (uri == null)
            return null;
        String host = uri.getHost();
        if (!(IRIS_ParseStr.string_exists(host)))
            return null;
        if (host.equals("youtu.be"))
            return uri.getLastPathSegment();
        if (host.equals("www.youtube.com"))
            return uri.getQueryParameter("v");
        return null;
    }

    public static Boolean is_telephone_url(String url) {
        // A case-sensitive prefix test: "tel:123" matches, while "TEL:123" or " tel:123" does not.
        if (url.indexOf("tel:") == 0)
            return true;
        return false;
    }

    public static String get_mime_type(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
    
    public static void send_email(Context context, String address, String subject, String message) {
    	if (!(IRIS_ParseStr.string_exists(address)))
			address = "mailto:";
    	else {
    		if (address.indexOf("mailto:") != 0)
    			address = "mailto:"+address;
    	}
    	Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(address));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // The message is parsed as HTML, so markup becomes styled text in the extra and plain line
        // breaks collapse into spaces.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
        try {
        	// Goes through a chooser titled with the localized loc_choose text. A failure to start
        	// is sent to error_to_server and not rethrown.
        	context.startActivity(Intent.createChooser(emailIntent, new IRIS_preferences_locale_XML().get_loc("loc_choose")));
        } catch (Exception e) {
        	IRIS_ParseStr.error_to_server(e.toString());
        }
    }
    

    public static Boolean web_link(Activity a, String url) {
    	Uri uri = null;
    	try {
    		// Parsed once up front and reused by the view, dial and fallback intents; the email
    		// branch re-parses only after it adds mailto:.
    		uri = Uri.parse(url);
    	} catch (Exception e) {
    		IRIS_ParseStr.error_to_server(e.toString());
    		return false;
    	}
    	
    	Intent intent = null;
    	if (url.indexOf("@") >= 0) {
    		if (url.indexOf("mailto:") != 0) {
    			url = "mailto:"+url;
				try {
					uri = Uri.parse(url);
				} catch (Exception e) {
					IRIS_ParseStr.error_to_server(e.toString());
					return false;
				}
			}
    		// ACTION_SENDTO with a mailto: URI limits the handlers to email apps.
    		intent = new Intent(Intent.ACTION_SENDTO, uri);
    	}
    	//
    	String video_id = get_youtube_id(url);
    	//
        if (video_id != null) {
            // Opens the video in the YouTube standalone player with the app's Google API key,
            // starting at time 0, with autoplay on and lightbox mode off.
            intent = YouTubeStandalonePlayer.createVideoIntent(a, new IRIS_preferences().getGoogleApiKeyAndroidApps(), video_id, 0, true, false);
        }
        //
        String mime_type = get_mime_type(url);
        if (mime_type != null) {
            intent = new Intent(Intent.ACTION_VIEW);
            // Data and type are set in one call because setData alone clears the type and setType
            // alone clears the data.
            intent.setDataAndType(uri,mime_type);
        }
        //
        if (is_telephone_url(url))
        	intent = new Intent(Intent.ACTION_DIAL,uri);
        //
        if (intent == null || (!canResolveIntent(intent))) {
        	intent = new Intent(Intent.ACTION_VIEW);
        	intent.setData(uri);
        	try {
        		a.startActivity(intent);
        	} catch (Exception e) {
        		IRIS_ParseStr.error_to_server(e.toString());
        		return false;
        	}
    	} else {
    		try {
    			a.startActivity(intent);
    		} catch (Exception e) {
            	IRIS_ParseStr.error_to_server(e.toString());
	    		return false;
    		}
        }
        return true;
    }
    
    public static Boolean open_browser(Activity a, String url) {
        if (url.indexOf("www.")==0)
        	url = "http://" + url;
    	Uri uri = null;
    	try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        	IRIS_ParseStr.error_to_server(e.toString());
            return false;
        }
        // Unlike web_link, this tries no email, YouTube, file or dial handling and does no resolve
        // check; the view intent is started as built.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        try {
        	a.startActivity(intent);
        } catch (Exception e) {
        	IRIS_ParseStr.error_to_server(e.toString());
            return false;
        }
        return true;
    }
    
    public static void buzz_me() {
    	Context context = IRIS_Application.getAppContext();
    	AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	
    	// Silent and vibrate modes both vibrate, and only normal mode plays a sound. Any other
    	// ringer value does nothing.
    	switch (am.getRingerMode())     {
    		case AudioManager.RINGER_MODE_SILENT:
    			buzz_vibrate(context);
    			break;
    		case AudioManager.RINGER_MODE_VIBRATE:
    			buzz_vibrate(context);
    			break;
    		case AudioManager.RINGER_MODE_NORMAL:     	
    			buzz_sound(context);
    			break;
    	}
    }
    
    private static void buzz_vibrate(Context context) {
    	// Vibrate for 500 milliseconds
    	Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    	// The vibrate call needs the VIBRATE permission declared in the manifest.
    	v.vibrate(500);
    }
    
    private static void buzz_sound(Context context) {
    	try {
    		// Plays the default notification sound. If anything here throws, including play() on a
    		// null Ringtone, the bundled raw sound plays instead.
    		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    		Ringtone r = RingtoneManager.getRingtone(context, notification);
    		r.play();
    	} catch (Exception e) {
    		sound_media(context);
    	}
    }
    
    private static void sound_media(Context context) {
    	try {
    		// MediaPlayer.create returns null when the resource cannot be prepared; the listener
    		// call then throws, and the catch reports it to the server.
    		MediaPlayer mp = MediaPlayer.create(context,R.raw.c2dm);
    		// Each sound gets its own player, released once it has played.
    		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    			@Override
    			public void onCompletion(MediaPlayer player) {
    				player.release();
    			}
    		});
    		mp.start();
    	} catch (Exception e) {
    		IRIS_ParseStr.error_to_server(e.toString());
    	}
    }
    
	///////////////////////////////////////////////////////////////////////////////////
	// Find view
	///////////////////////////////////////////////////////////////////////////////////
	//
	public static View find_view(Object obj, int id) {
		// Each cast below throws ClassCastException for the wrong type, and the empty catch leaves
		// that local null. The first matching type wins, in the order Fragment, Activity, View. A
		// null obj passes every cast as null, so the method returns null.
		Fragment f = null;
		Activity a = null;
		View v = null;
		//
		try { f = (Fragment) obj; } catch (Exception e) { }
		//
		if (f!=null)
			return f.getView().findViewById(id);
		//
		try { a = (Activity) obj; } catch (Exception e) { }
		//
		if (a!=null)
			return a.findViewById(id);
		//
		try { v = (View) obj; } catch (Exception e) { }
		//
		if (v!=null)
			return v.findViewById(id);
		//
		return null;
	}
    //
    public static void hide_view(Object obj, int id) {
    	// GONE removes the view from layout as well as hiding it; an id that is not found is
    	// ignored.
    	View v = find_view(obj,id);
    	if (v != null)
    		v.setVisibility(View.GONE);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // Actionbar
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static Boolean actionbar_set_visible(Menu menu, int menu_item_id, Boolean status) {
    	// Returns whether the item was found and changed; a null menu or an unknown id returns
    	// false.
    	if (menu == null)
    		return false;
    	MenuItem item = menu.findItem(menu_item_id);
    	if (item != null) {
    		item.setVisible(status);
    		return true;
    	}
    	return false;
    }
    
    public static Boolean actionbar_set_checked(Menu menu, int menu_item_id, Boolean status, int icon_off_id, String title_off, int icon_on_id, String title_on) {
    	if (menu == null)
    		return false;
    	MenuItem item = menu.findItem(menu_item_id);
    	// Non-checkable items are left alone and return false. For a checkable item, the checked
    	// state, the tinted icon and the title all follow status: true takes icon_on_id and
    	// title_on, false takes icon_off_id and title_off.
    	if (item != null && item.isCheckable()) {
    		if (status) {
    			item.setChecked(true);
    			IRIS_Common.Log_me("ON");
    			item.setIcon(get_menu_icon_drawable(icon_on_id));
    		} else {
    			item.setChecked(false);
    			IRIS_Common.Log_me("OFF");
    			item.setIcon(get_menu_icon_drawable(icon_off_id));
    		}
			item.setTitle((status?title_on:title_off));
    		return true;
    	}
    	return false;
    }

    //
    ///////////////////////////////////////////////////////////////////////////////////
    // Layout inflater
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static LayoutInflater get_layout_inflater() {
    	Context context = IRIS_Application.getAppContext();
    	// Inflaters from the application context use the application theme, not an activity's
    	// theme.
    	return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // Create font from resources
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static String get_fonts_path(int id) {
    	Context context = IRIS_Application.getAppContext();
    	// One file per resource id in the cache directory, so id 42 gives "<cacheDir>/tmp_42.otf".
    	// getFontFromRes uses this path both as its cache key and as the target of the copy.
    	return context.getCacheDir().toString() + "/tmp_" + id + ".otf";
    }
    //
    public static Typeface getFontFromRes(int resource) {
        Context context = IRIS_Application.getAppContext();
        Typeface tf = null;
        InputStream is = null;
        String tmpFontPath = get_fonts_path(resource);
        File tempFile = new File(tmpFontPath);
        // A font copied on an earlier call is reused directly. The system may clear the cache
        // directory, and the resource is then copied again.
        if (tempFile.exists())
        	return Typeface.createFromFile(tmpFontPath);
        //
        try {
            is = context.getResources().openRawResource(resource);
        }
        catch (Resources.NotFoundException e) {
            Log.e(TAG, "Could not find font in resources!");
        }
        //
        // Both streams are closed when the copy ends, also when it fails.
        try (InputStream in = is;
             BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpFontPath))) {
            // The buffer is sized from available(). The loop reads until read returns 0 or -1 and
            // writes only the l bytes each read filled.
            byte[] buffer = new byte[is.available()];
            //
            int l = 0;
            while((l = is.read(buffer)) > 0)
                bos.write(buffer, 0, l);
            //
            bos.flush();
            // The Typeface is built from the file after flush, so the copied bytes have reached
            // the file first.
            tf = Typeface.createFromFile(tmpFontPath);
        }
        catch (IOException e) {
            Log.e(TAG, "Error reading in font!");
            return null;
        }
        //
        return tf;
    }

	///////////////////////////////////////////////////////////////////////////////////
    // change alpha color
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static int color_alpha(int color, float alpha) {
    	// Scales the existing alpha instead of replacing it and keeps the RGB values. For example,
    	// 0xFF336699 with alpha 0.8 gives round(255*0.8)=204, so the result is 0xCC336699.
    	return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // load image, tint text backgrounds with its dark vibrant color
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static void load_image_vibrant(ImageView view, String url, TextView t1, TextView t2, TextView t3) {
    	Context context = IRIS_Application.getAppContext();
    	// Glide decodes the URL as a centre-cropped bitmap and keeps both the source and the
    	// result in its disk cache. The target callback then shows the bitmap and starts Palette
    	// generation, which runs asynchronously and calls back with the swatches.
    	Glide.with(context)
            .load(url)
            .asBitmap()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(new BitmapImageViewTarget(view) {
                @Override
                public void onResourceReady(final Bitmap _bmp, GlideAnimation anim) {
                    super.onResourceReady(_bmp, anim);
                    view.setImageBitmap(_bmp);
                    Palette.from(_bmp).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) { 
                        	// Only the dark vibrant swatch is used. If the palette finds none, the
                        	// text views keep their current backgrounds. The colour is applied at
                        	// 80% of its alpha, and null text views are skipped, so callers may
                        	// pass fewer than three.
                        	Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
                            if (darkVibrantSwatch != null) { 
                    			int rgb = darkVibrantSwatch.getRgb();
                    			//
                    			int alpha_rgb= IRIS_Common.color_alpha(rgb,0.80f);
                    			if (t1!=null)
                    				t1.setBackgroundColor(alpha_rgb);
                    			if (t2!=null)
                    				t2.setBackgroundColor(alpha_rgb);
                    			if (t3!=null)
                    				t3.setBackgroundColor(alpha_rgb);
                			}
                        }
                    });
                }
            });
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // animation bundle 
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static Bundle animation_bundle(Activity a, View v) {
    	if (v == null)
    		return null;
    	// Returns null for a missing view, so the caller starts without a transition. The
    	// shared-element name must equal the one set_transition sets, because scene transitions
    	// pair views by transition name.
    	ActivityOptionsCompat style = ActivityOptionsCompat.makeSceneTransitionAnimation(a, v, "DetailActivity:image");
    	return style.toBundle();
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // set transition name 
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static void set_transition(View v) {
    	// Must match the name in animation_bundle for the shared-element transition to pair this
    	// view.
    	ViewCompat.setTransitionName(v,"DetailActivity:image");
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // hash key of the app signature
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static String get_hash_key(Activity a) {
    	PackageInfo packageInfo;
    	String key = "";
    	try {
    		// Computes a Base64 digest of the app's signing certificate; the "SHA" algorithm name
    		// selects SHA-1. The loop overwrites key, so with several signatures only the last
    		// digest is returned. On either caught exception, the exception text is returned in
    		// place of a key.
    		packageInfo = a.getPackageManager().getPackageInfo(a.getPackageName(), PackageManager.GET_SIGNATURES);
    		for (Signature signature : packageInfo.signatures) {
    			MessageDigest md;
    			md = MessageDigest.getInstance("SHA");
    			md.update(signature.toByteArray());
    			key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
    		}
    	} catch (PackageManager.NameNotFoundException e) {
    		key = "NameNotFoundException: "+e.toString();
    	} catch (NoSuchAlgorithmException se) {
    		key = "NoSuchAlgorithmException: " + se.toString();
    	}
    	return key;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // log intent extras
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static void dumpIntent(Intent i){
    	// Logs each extra as key=value through Log_me, so nothing appears unless VERBOSE is on; an
    	// intent with no extras logs nothing.
    	Bundle bundle = i.getExtras();
    	if (bundle != null) {
    		Set<String> keys = bundle.keySet();
    		Iterator<String> it = keys.iterator();
    		while (it.hasNext()) {
    			String key = it.next();
    			Log_me(key+"="+bundle.get(key));
    		}
    	}
    }
    
    
    public static void setCheckBoxColor(CheckBox cb) {
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // hide keyboard
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static void hide_keyboard(Activity act) {
    	// Needs a focused view for its window token; with nothing focused, the keyboard is left as
    	// it is.
    	if(act.getCurrentFocus()!=null) {
    		InputMethodManager inputMethodManager = (InputMethodManager)  act.getSystemService(Activity.INPUT_METHOD_SERVICE);
    		inputMethodManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
    	}
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // tinted drawables
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static Drawable get_menu_icon_drawable(int id) {
    	Context context = IRIS_Application.getAppContext();
    	//
    	Drawable d = ResourcesCompat.getDrawable(context.getResources(), id, null);
    	// mutate gives this drawable its own state, so the colour filter does not tint other
    	// drawables loaded from the same resource. SRC_ATOP paints the menu text colour over the
    	// icon's opaque pixels and keeps its transparent ones.
    	d.mutate();
    	d.setColorFilter(new IRIS_preferences().get_app_MenuTextColor(), PorterDuff.Mode.SRC_ATOP);
    	return d;
    }
    
    
    public static Drawable get_icon_drawable(int id, int color) {
    	Context context = IRIS_Application.getAppContext();
    	//
    	Drawable d = ResourcesCompat.getDrawable(context.getResources(), id, null);
    	d.mutate();
    	// Same tinting as get_menu_icon_drawable, but with a colour chosen by the caller.
    	d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    	return d;
    }
    
    
    @SuppressLint("NewApi")
	public static void set_background_drawable(View v, int id, int color) {
    	Context context = IRIS_Application.getAppContext();
    	//
    	Drawable d = ResourcesCompat.getDrawable(context.getResources(), id, null);
    	d.mutate();
    	d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    	//
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
    		v.setBackground(d);
    	} else {
    		v.setBackgroundDrawable(d);
    	}
    }
    
    
    @SuppressLint("NewApi")
	public static void set_background_drawable(View v, int id) {
    	// Unlike the tinted overload, this does not mutate or filter the drawable, so it shows the
    	// resource's own colours.
    	Context context = IRIS_Application.getAppContext();
    	//
    	Drawable d = ResourcesCompat.getDrawable(context.getResources(), id, null);
    	//
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
    		v.setBackground(d);
    	} else {
    		v.setBackgroundDrawable(d);
    	}
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // status bar color
    ///////////////////////////////////////////////////////////////////////////////////
    //
    @SuppressLint("NewApi")
	public static void change_statusbar_color(Activity act) {
    	// setStatusBarColor exists from API 21 and only takes effect with
    	// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set; older versions keep the theme's status bar.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		Window window = act.getWindow();
    		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    		window.setStatusBarColor(new IRIS_preferences().get_app_bgColor());
    	}
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // toolbar menu text color
    ///////////////////////////////////////////////////////////////////////////////////
    //
	public static void set_menu_items_color(Fragment f) {
		// Looks up R.id.toolbar in the fragment's activity and returns quietly if that layout has
		// no toolbar.
		final Toolbar toolbar = (Toolbar) f.getActivity().findViewById(R.id.toolbar);
		if (toolbar == null)
			return;
		//
		final int color = new IRIS_preferences().get_app_MenuTextColor();
		//
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			final View v = toolbar.getChildAt(i);
			if (v instanceof ActionMenuView) {
				final ActionMenuView actionMenuView = (ActionMenuView) v;
				// The recolouring is posted to the menu view's queue, so it runs after the current
				// UI pass, once the item views exist. Only ActionMenuItemView children get the
				// text colour; other children are skipped.
				actionMenuView.post(new Runnable() {
					@Override public void run() {
						for (int i = 0; i < actionMenuView.getChildCount(); i++) {
							final View innerView = actionMenuView.getChildAt(i);
							if (innerView instanceof ActionMenuItemView) {
								ActionMenuItemView iv = (ActionMenuItemView) innerView;
								iv.setTextColor(color);
							}
						}
					}
				});
			}
		}
	}
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // resources
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static String get_string(int id) {
    	Context context = IRIS_Application.getAppContext();
    	return context.getString(id);
    }
    //
    public static Resources get_resources() {
    	Context context = IRIS_Application.getAppContext();
    	return context.getResources();
    }
    //
    public static int dp2px(float dp) {
    	Context context = IRIS_Application.getAppContext();
    	// Converts with the display density and truncates the result: 10.5 dp at density 1.5 is
    	// 15.75 px, returned as 15.
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // intents
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static void start_activity(Fragment f, String activity_class) {
    	IRIS_Common.Log_me("start_activity 1: "+activity_class);
    	Intent intent = new Intent();
    	// Activity names are suffixes of IRIS_PACKAGE. For example, ACT_PROFILE resolves to
    	// "com.brilatra.IRIS.ACT_Info_profile".
    	intent.setClassName(f.getActivity().getApplicationContext(), IRIS_PACKAGE+activity_class);
    	f.startActivity(intent);
    }
    
    /**
     * Ends with a dot so it can be joined directly to an ACT_* name.
     */
    public static final String IRIS_PACKAGE = "com.brilatra.IRIS.";
    
    private static Intent set_info_notify_extras(Intent intent, IRIS_Info_notify n) {
    	//
    	intent.putExtra(EXTRA_NOTIFY_CLIENTNAME,n.getClientName());
    	intent.putExtra(EXTRA_NOTIFY_CLIENTID,n.getClientId());
    	intent.putExtra(EXTRA_NOTIFY_TYPE,n.getType());
    	intent.putExtra(EXTRA_NOTIFY_CONFIRMED,n.getConfirmed());
    	intent.putExtra(EXTRA_NOTIFY_TTL,n.getTtl());
    	intent.putExtra(EXTRA_NOTIFY_ID,n.getAlertId());
    	intent.putExtra(EXTRA_NOTIFY_EXTRA_ID,n.getExtraId());
    	intent.putExtra(EXTRA_NOTIFY_ALERTLEVEL,n.getLevel());
    	intent.putExtra(EXTRA_NOTIFY_DATESENT,n.getSentDateStr());
    	intent.putExtra(EXTRA_NOTIFY_DATEEVENT,n.getEventDateStr());
    	intent.putExtra(EXTRA_NOTIFY_URL,n.getUrl());
    	//
    	return intent;
    }
    
    public static void start_info_notify_activity(Fragment f, String activity_class, IRIS_Info_notify n, Bundle bundle) {
    	IRIS_Common.Log_me("start_activity 2: "+activity_class);
    	//
    	Context context = IRIS_Application.getAppContext();
    	Intent i = new Intent();
    	i.setClassName(context, IRIS_PACKAGE+activity_class);
    	i = set_info_notify_extras(i,n);
    	// Started through the activity with request code 2, so the result arrives in the hosting
    	// activity's onActivityResult, not in the fragment. The bundle carries transition options
    	// and may be the null that animation_bundle returns.
    	ActivityCompat.startActivityForResult(f.getActivity(), i, 2, bundle);
    }
    
    public static void start_info_notify_activity(String activity_class, IRIS_Info_notify n) {
    	IRIS_Common.Log_me("start_activity 3: "+activity_class);
    	//
    	Context context = IRIS_Application.getAppContext();
    	Intent i = new Intent();
    	// Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP brings
    	// the target to the top and finishes any activities above it in that task.
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	i.setClassName(context,IRIS_PACKAGE+activity_class);
    	i = set_info_notify_extras(i,n);
    	context.startActivity(i);
    }
    
    public static Intent pending_info_notify_activity(IRIS_Info_notify n) {
    	Log_me("--->>>> pending_info_notify_activity");
    	//
    	Context context = IRIS_Application.getAppContext();
    	// Only builds the intent, always with ACTION_MAIN and the ACT_PROFILE screen; the caller
    	// decides how to launch it.
    	Intent i = new Intent(Intent.ACTION_MAIN);
        i.setClassName(context,IRIS_PACKAGE+ACT_PROFILE);
    	i = set_info_notify_extras(i,n);
    	return i;
    }
    
    
    private static Intent set_survey_notify_extras(Intent intent, IRIS_Survey_notify n) {
    	//
    	intent.putExtra(EXTRA_NOTIFY_ID,n.getId());
    	intent.putExtra(EXTRA_NOTIFY_TTL,n.getTtl());
    	intent.putExtra(EXTRA_NOTIFY_COMPLETED,n.getCompleted());
    	intent.putExtra(EXTRA_NOTIFY_DATE_START,n.getDateStartStr());
    	intent.putExtra(EXTRA_NOTIFY_DATE_END,n.getDateEndStr());
    	intent.putExtra(EXTRA_NOTIFY_URL,n.getUrl());
    	//
    	return intent;
    }
    
    public static void start_survey_notify_activity(Fragment f, String activity_class, IRIS_Survey_notify n, Bundle bundle) {
    	IRIS_Common.Log_me("start_activity 4: "+activity_class);
    	//
    	Intent i = new Intent();
    	i.setClassName(f.getActivity().getApplicationContext(), IRIS_PACKAGE+activity_class);
    	i = set_survey_notify_extras(i,n);
    	// Uses request code 3, distinct from the 2 used for info notices; the result goes to the
    	// hosting activity.
    	ActivityCompat.startActivityForResult(f.getActivity(), i, 3, bundle);
    }

    public static void start_survey_notify_activity(IRIS_Survey_notify n) {
    	IRIS_Common.Log_me("start_activity 5 ");
    	//
    	Context context = IRIS_Application.getAppContext();
    	Intent i = new Intent();
    	// Same launch flags as the info version, but the target is always ACT_SURVEY.
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	i.setClassName(context,IRIS_PACKAGE+ACT_SURVEY);
    	i = set_survey_notify_extras(i,n);
    	context.startActivity(i);
    }

    public static Intent pending_survey_notify_activity(IRIS_Survey_notify n) {
    	Context context = IRIS_Application.getAppContext();
    	// Like pending_info_notify_activity, this returns an ACTION_MAIN intent for ACT_SURVEY
    	// without starting it.
    	Intent i = new Intent(Intent.ACTION_MAIN);
        i.setClassName(context,IRIS_PACKAGE+ACT_SURVEY);
    	i = set_survey_notify_extras(i,n);
    	return i;
    }
    
    
    public static void start_gallery_notify_activity(Fragment f, String activity_class, IRIS_Survey_notify n, Bundle bundle) {
    	IRIS_Common.Log_me("start_activity 6: "+activity_class);
    	//
    	Intent i = new Intent();
    	i.setClassName(f.getActivity().getApplicationContext(), IRIS_PACKAGE+activity_class);
    	// Carries the survey-notice extras and request code 3, the same as
    	// start_survey_notify_activity; only the target class comes from the caller.
    	i = set_survey_notify_extras(i,n);
    	ActivityCompat.startActivityForResult(f.getActivity(), i, 3, bundle);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    // GET URL
    ///////////////////////////////////////////////////////////////////////////////////
    //
    public static String url_append(String url, String param, String value) {
    	// Returns the URL unchanged when the value is empty, when the URL contains a "#" fragment,
    	// or when param is already present.
    	if (!(IRIS_ParseStr.string_exists(value)))
    		return url;
    	if (url.indexOf("#") >= 0)
    		return url;
    	if (url.indexOf("?"+param+"=") >= 0 || url.indexOf("&"+param+"=") >= 0)
    		return url;
    	url += (url.indexOf("?")<0?"?":"&");
    	url += param+"="+value;
    	return url;
    }
    
    public static String url_append(String url, String param, int value) {
    	// Numeric values skip the empty and "#" checks and are appended unless the parameter is
    	// already there. For example, url_append("x?a=1","a",5) returns "x?a=1", while
    	// url_append("x","a",5) returns "x?a=5".
    	if (url.indexOf("?"+param+"=") >= 0 || url.indexOf("&"+param+"=") >= 0)
    		return url;
    	url += (url.indexOf("?")<0?"?":"&");
    	url += param+"="+value;
    	return url;
    }
    
    public static String url_append(String url, String param, long value) {
    	// Same rules as the int overload, for long values.
    	if (url.indexOf("?"+param+"=") >= 0 || url.indexOf("&"+param+"=") >= 0)
    		return url;
    	url += (url.indexOf("?")<0?"?":"&");
    	url += param+"="+value;
    	return url;
    }
    
}
