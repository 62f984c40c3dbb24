/*
 * Talks to Instagram's web and mobile endpoints over HttpURLConnection and turns the JSON replies
 * into User and VideoStory objects. Session state lives in static fields. login, loginnew or
 * sessionCheck fill cookies, csrf, sessionId and ds_user_id, and every later request rebuilds its
 * Cookie header from those fields, so one of the three must run first. Results are returned and
 * also kept in public static fields, and explore and storiesnew keep paging cursors between calls.
 * The feed, story and search methods catch exceptions, print them, and return whatever they had
 * built.
 */
package com.veltaza.storysaver.main_class;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the whole app shares one session and one copy of each result list.
 */
public class InstaUtility {

	/**
	 * Sent by getInitialCookies and by the two web header helpers; the i.instagram.com requests
	 * set their own app-style agent strings instead.
	 */
	private static final String USER_AGENT = "Mozilla/5.0";
	/**
	 * Filtered cookie text of name=value pairs, each followed by "; ". Written by both
	 * extractAndSetCookies methods and sent as the Cookie header by addPostHeaders and
	 * addGetHeaders.
	 */
	private static String cookies;
	/**
	 * Value of the csrftoken cookie, parsed out of cookies by setCsrf; sent as x-csrftoken by the
	 * web helpers and as a cookie by several API calls.
	 */
	private static String csrf;
	/**
	 * Values of those two cookies, or "1.0" when the cookie segment does not split into exactly a
	 * name and a value; the mobile API calls build their Cookie header from these rather than from
	 * cookies.
	 */
	private static String ds_user_id;
	private static String sessionId;
	/**
	 * Story tray from the last getUserList call, replaced by a new list on every call.
	 */
	public static List<User> userList;
	/**
	 * Items from the last stories call.
	 */
	public static List<VideoStory> userStoryList;
	/**
	 * Shared by explore and storiesnew; each call replaces it, so it holds the result of whichever
	 * of the two ran last.
	 */
	public static List<VideoStory> feedList;
	public static List<Story> storyList;
	public static List<Story> storyListr;
	/**
	 * Last result of searchUserrelationship, false after any failure there.
	 */
	public static boolean isfriendship;
	/**
	 * Last profile built by storiesinfo; it is only reassigned on a successful parse, so a failed
	 * call returns the previous profile, or null if none was built yet.
	 */
	public static User userinfo;
	/**
	 * followers, following and pfpic are written by getUserInfo; storiesinfo also writes pfpic.
	 */
	public static String followers;
	public static String following;
	public static String pfpic;
	/**
	 * max_id is the timeline cursor for explore, which resets it to empty on refresh;
	 * more_available holds the "more_available" text from the last explore or storiesnew reply.
	 */
	public static String max_id, more_available;
	/**
	 * Cursor for storiesnew, kept separately from max_id.
	 */
	public static String user_feed_max_id;

	/**
	 * GETs a page with browser-like headers, reads the whole body, then captures the response's
	 * cookies into the static session fields; returns the page text, or throws IOException when
	 * the URL is not HTTP.
	 */
	public static String getInitialCookies(String pageUrl) throws Exception {
		URL url = new URL(pageUrl);
		URLConnection urlConn = url.openConnection();

		if (urlConn instanceof HttpURLConnection) {
			HttpURLConnection httpURLConnection = (HttpURLConnection) urlConn;
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setRequestProperty("User-Agent", USER_AGENT);
			httpURLConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			httpURLConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

			httpURLConnection.connect();

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

			String inputLine;
			StringBuffer htmlContentBuffer = new StringBuffer();

			// readLine drops line endings, so the returned HTML has its lines run together.
			while ((inputLine = bufferedReader.readLine()) != null) {
				htmlContentBuffer.append(inputLine);
			}
			bufferedReader.close();

			// Replaces cookies and csrf entirely with what this response set, so this is the step
			// that seeds the session before a login POST.
			extractAndSetCookies(httpURLConnection);

			return htmlContentBuffer.toString();
		} else {
			throw new IOException("URL is not an Http URL");
		}
	}

	/**
	 * Runs three steps in a fixed order: getInitialCookies fills cookies and csrf, addPostHeaders
	 * sends them with the form-encoded credentials, and the response's cookies then replace them
	 * with the session set. Returns "bad-request" on any status other than 200, "1.0" when the
	 * user field is empty text, and otherwise the authenticated field as text.
	 */
	public static String login(String username, String password) throws Exception {
		// Send a request to retrieve initial set of cookies.
		getInitialCookies("https://www.instagram.com/");

		// Using the initial cookie's I'll now request the sessionid cookie
		URL logInUrl = new URL("https://www.instagram.com/accounts/login/ajax/");
		URLConnection urlConn = logInUrl.openConnection();

		if (urlConn instanceof HttpURLConnection) {
			HttpURLConnection httpURLConnection = (HttpURLConnection) urlConn;
			httpURLConnection.setRequestMethod("POST");
			// setDoOutput must be set before getOutputStream, or no request body can be written.
			httpURLConnection.setDoOutput(true);

			// Add post request headers
			httpURLConnection = addPostHeaders(httpURLConnection);
			// Uri.Builder percent-encodes the values; for a password "p w" the query becomes
			// "username=ann&password=p%20w".
			Uri.Builder builder = new Uri.Builder()
					.appendQueryParameter("username", username)
					.appendQueryParameter("password", password);
			String query = builder.build().getEncodedQuery();
			OutputStream os = httpURLConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();
			writer.close();
			os.close();

			httpURLConnection.connect();

			if(httpURLConnection.getResponseCode() != 200) {
				return "bad-request";
			}

			// Extracting and setting the required cookies that will be used later.
			extractAndSetCookies(httpURLConnection);

			JSONObject jsonObject = new JSONObject(buildResultString(httpURLConnection));
			// The tray is fetched before returning, so a successful login also fills userList.
			// Both get calls below throw if their key is absent, and login passes that on to its
			// caller.
			getUserList();
			if (jsonObject.get("user").toString().isEmpty()) {
				return "1.0";
			} else
				return jsonObject.get("authenticated").toString();

		} else {
			throw new IOException("URL is not an Http URL");
		}
	}
	/**
	 * Takes a raw cookie string, such as a browser's Cookie header, keeps the session cookies, and
	 * fetches the tray. It always returns "true", whether or not the cookies are accepted.
	 */
	public static String loginnew(String cookie) throws Exception {
		extractAndSetCookiesnew(cookie);
		getUserList();
		return String.valueOf(true);
	}
	/**
	 * GETs the login page with the current cookies and treats the session as live only when the
	 * response's Set-Cookie headers mention ds_user_id; in that case it also refreshes userList.
	 * The cookies gathered here go into a local builder that hides the static field and are never
	 * stored.
	 */
	public static boolean sessionCheck()  throws Exception{
		URL getSingleProfileFeedUrl = new URL("https://www.instagram.com/accounts/login/");
		URLConnection urlConn = getSingleProfileFeedUrl.openConnection();
		if (urlConn instanceof HttpURLConnection) {
			HttpURLConnection httpURLConnection = (HttpURLConnection) urlConn;
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection = addGetHeaders(httpURLConnection);
			httpURLConnection.connect();
			final Map<String, List<String>> map = httpURLConnection.getHeaderFields();
			final List<String> cookiesHeader = map.get("set-cookie");
			final StringBuilder cookies = new StringBuilder();
			for (final String cookie : cookiesHeader) {
				final String[] cStr = cookie.split(";");
				for (final String c : cStr) {
					cookies.append(c).append("; ");
				}
			}
			// A plain substring test on the joined cookie text, so any segment containing
			// ds_user_id counts.
			if(cookies.toString().contains("ds_user_id")){
				getUserList();
				return true;
			}
			else
			return false;
		} else {
			throw new IOException("URL is not an Http URL");
		}
	}

	/**
	 * Returns the first "id":"..." string value anywhere in the text, with the lazy group stopping
	 * at the next quote, or null when there is none. For {"user":{"id":"123"}} it returns "123".
	 * That value is the first match in the body, which need not belong to the profile being asked
	 * about.
	 */
	public static String extractUserInfo(String responseBody) {
		System.out.println("Tovin_extractUserInfo"+responseBody);
		Pattern pattern = Pattern.compile("\"id\":\"(.*?)\"");
		Matcher matcher = pattern.matcher(responseBody);

		if (matcher.find()) {
			System.out.println("Tovin_extractUserInfo"+matcher.group(1));
			return matcher.group(1);


		} else {
			return null;
		}
	}

	public static String getCookies() {
		return cookies;
	}

	public static void setCookies(String cookies) {
		InstaUtility.cookies = cookies;
	}

	/**
	 * Keeps only the segments of each Set-Cookie header that start with mid, s_network, csrftoken,
	 * sessionid or ds_user_id. For "csrftoken=abc; Path=/; Secure", the split gives
	 * "csrftoken=abc", " Path=/" and " Secure", and only the first survives. Attributes are
	 * dropped, and segments after the first keep a leading space and never match. The kept pairs
	 * are joined with "; " and become the new cookies field.
	 */
	public static void extractAndSetCookies(HttpURLConnection httpURLConnection) {

		/*** Extract and set cookies for future requests ***/
		StringBuilder stringBuilder = new StringBuilder();

		List<String> cookiesHeader = httpURLConnection.getHeaderFields().get("set-cookie");

		for (String cookie : cookiesHeader) {

			String[] cookieSplit = cookie.split(";");

			for (String line : cookieSplit) {
				if (line.startsWith("mid") || line.startsWith("s_network") || line.startsWith("csrftoken") ||
						line.startsWith("sessionid") || line.startsWith("ds_user_id")) {

					stringBuilder.append(line).append("; ");

					if (line.startsWith("sessionid")) {
						// "sessionid=xyz" splits into 2 parts. An empty value ("sessionid=") gives
						// 1 part and a value with its own '=' gives 3; both fall back to "1.0".
						String[] session = line.split("=");
						if (session.length == 2)
							sessionId = session[1];
						else
							sessionId = "1.0";
					}

					if (line.startsWith("ds_user_id")) {
						String[] session = line.split("=");
						if (session.length == 2)
							ds_user_id = session[1];
						else
							ds_user_id = "1.0";
					}

				}
			}
		}

		// This local string shadows the static field; setCookies below is what stores it.
		String cookies = stringBuilder.toString();
		stringBuilder.setLength(0);

		setCookies(cookies);

		// With a null raw value, setCsrf parses csrftoken from the joined text. Every kept pair
		// ends in ";", so the lazy regex stops at the end of the token. If no csrftoken was kept,
		// csrf keeps its old value.
		setCsrf(null, cookies);
		/*** Cookie extraction and setting complete ***/
	}
	/**
	 * Applies the same filter to one "name=value; name=value" string. The segments are trimmed
	 * before the prefix test, because split(";") leaves a leading space on all but the first. For
	 * "mid=A; csrftoken=B; sessionid=C", cookies becomes "mid=A; csrftoken=B; sessionid=C; ", csrf
	 * becomes "B" and sessionId becomes "C".
	 */
	public static void extractAndSetCookiesnew(String response) {
		/*** Extract and set cookies for future requests ***/
		StringBuilder stringBuilder = new StringBuilder();

		String[] cookieHeader = response.split(";");
		for (String items : cookieHeader) {
			if (items.trim().startsWith("mid") || items.trim().startsWith("s_network") || items.trim().startsWith("csrftoken") ||
					items.trim().startsWith("sessionid") || items.trim().startsWith("ds_user_id")) {
				stringBuilder.append(items.trim()).append("; ");
				if (items.trim().startsWith("sessionid")) {
					String[] session = items.trim().split("=");
					if (session.length == 2){
						sessionId = session[1];}
					else
						sessionId = "1.0";
				}
				if (items.trim().startsWith("ds_user_id")) {
					String[] session = items.trim().split("=");
					if (session.length == 2){
						System.out.println("Tovin_cookienew_extract"+session[1]);
						ds_user_id = session[1];}
					else
						ds_user_id = "1.0";
				}
			}
		}

		String cookies = stringBuilder.toString();
		stringBuilder.setLength(0);

		setCookies(cookies);

		setCsrf(null, cookies);
		/*** Cookie extraction and setting complete ***/
	}

	/**
	 * Reads the whole reply body into one string, with lines joined without separators, which JSON
	 * parsing tolerates. getInputStream throws for error statuses, so callers get an exception
	 * rather than the error body.
	 */
	public static String buildResultString(HttpURLConnection httpURLConnection) throws Exception {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
		// The stream is opened once plain and reopened through GZIPInputStream when the server
		// reports gzip, the only encoding the requests allow.
		if ("gzip".equals(httpURLConnection.getContentEncoding())) {
			bufferedReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(httpURLConnection.getInputStream())));
		}
		String inputLine;
		StringBuffer resultBuffer = new StringBuffer();

		while ((inputLine = bufferedReader.readLine()) != null) {
			resultBuffer.append(inputLine);
		}
		bufferedReader.close();

		return resultBuffer.toString();
	}

	/**
	 * Sets the web-style headers for a form POST and returns the same connection for chaining. The
	 * CSRF and Cookie values are copied from the static fields when this is called.
	 */
	public static HttpURLConnection addPostHeaders(HttpURLConnection httpURLConnection) {
		httpURLConnection.setRequestProperty("Origin", "https://www.instagram.com");
		httpURLConnection.setRequestProperty("accept-encoding", "gzip");
		httpURLConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		httpURLConnection.setRequestProperty("User-Agent", USER_AGENT);
		httpURLConnection.setRequestProperty("x-requested-with", "XMLHttpRequest");
		httpURLConnection.setRequestProperty("x-csrftoken", getCsrf());
		httpURLConnection.setRequestProperty("x-instagram-ajax", "1.1");
		httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		httpURLConnection.setRequestProperty("Accept", "*/*");
		httpURLConnection.setRequestProperty("Referer", "https://www.instagram.com/");
		httpURLConnection.setRequestProperty("Cookie", getCookies());
		httpURLConnection.setRequestProperty("authority", "https://www.instagram.com/");
		httpURLConnection.setRequestProperty("Connection", "keep-alive");
		return httpURLConnection;
	}

	/**
	 * GET counterpart of addPostHeaders, used by sessionCheck and getUserId, with the same session
	 * values read at call time.
	 */
	public static HttpURLConnection addGetHeaders(HttpURLConnection httpURLConnection) {
		httpURLConnection.setRequestProperty("accept-encoding", "gzip");
		httpURLConnection.setRequestProperty("x-requested-with", "XMLHttpRequest");
		httpURLConnection.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
		httpURLConnection.setRequestProperty("User-Agent", USER_AGENT);
		httpURLConnection.setRequestProperty("Accept", "*/*");
		httpURLConnection.setRequestProperty("Referer", "https://www.instagram.com/sampleuser/followers/");
		httpURLConnection.setRequestProperty("authority", "https://www.instagram.com/");
		httpURLConnection.setRequestProperty("x-csrftoken", getCsrf());
		httpURLConnection.setRequestProperty("Cookie", getCookies());
		return httpURLConnection;
	}

	/**
	 * Fetches a user's info from the mobile API and stores the picture URL and the follower and
	 * following counts in static fields; it returns nothing. Any failure is only printed, which
	 * leaves the earlier values in place.
	 */
	public static void getUserInfo(String userid) {

		try {
			URL getSingleProfileFeedUrl = new URL("https://i.instagram.com/api/v1/users/"+userid+"/info/");
			URLConnection urlConn1 = getSingleProfileFeedUrl.openConnection();
			HttpURLConnection httpURLConnection1 = (HttpURLConnection) urlConn1;
			httpURLConnection1.setRequestMethod("GET");
			httpURLConnection1.setRequestProperty("accept-encoding", "gzip");
			httpURLConnection1.setRequestProperty("x-ig-capabilities", "3w==");
			httpURLConnection1.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
			httpURLConnection1.setRequestProperty("User-Agent", "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+");
			httpURLConnection1.setRequestProperty("Accept", "*/*");
			httpURLConnection1.setRequestProperty("Referer", "https://www.instagram.com/");
			httpURLConnection1.setRequestProperty("authority", "i.instagram.com/");
			// The Cookie header is built from the three separate fields rather than from the
			// cookies string.
			httpURLConnection1.setRequestProperty("Cookie", "ds_user_id=" + getDs_user_id() + "; sessionid=" + getSessionid()+ ";csrftoken=" + getCsrf() + ";");

			try {
				JSONObject jsonObject = new JSONObject(buildResultString(httpURLConnection1));
				JSONObject profileinfo = jsonObject.getJSONObject("user");
				pfpic = profileinfo.getString("profile_pic_url");
				// getString turns the numeric counts into text, so 1520 is stored as "1520".
				followers=profileinfo.getString("follower_count");
				following=profileinfo.getString("following_count");
				Log.d("fr_count", followers);
				Log.d("fw_count", following);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the profile JSON with the web GET headers and returns the first "id" string found in
	 * it. A read failure is printed and the null body is passed on. extractUserInfo runs twice on
	 * the same body, once for the log line and once for the result.
	 */
	public static String getUserId(String username) throws Exception {
		System.out.println("Tovin_getUserId" + "https://www.instagram.com/" + username + "/?__a=1");
		URL url = new URL("https://www.instagram.com/" + username + "/?__a=1");
		URLConnection urlConn = url.openConnection();

		if (urlConn instanceof HttpURLConnection) {
			HttpURLConnection httpURLConnection = (HttpURLConnection) urlConn;
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoInput(true);
			httpURLConnection = addGetHeaders(httpURLConnection);
			httpURLConnection.connect();
			String responseBody = null;
			try {
				responseBody = buildResultString(httpURLConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println("Tovin_getUserId" + responseBody);
			System.out.println("Tovin_getUserId_return" + extractUserInfo(responseBody));
			return extractUserInfo(responseBody);

		} else {
			throw new IOException("URL is not an Http URL");
		}
	}

	/**
	 * Has three cases. When both arguments are null, csrf is cleared. When only the raw value is
	 * null, csrf is parsed from the cookie text, so "mid=x; csrftoken=tok; " gives "tok", and it
	 * stays unchanged when nothing matches. Otherwise the raw value is used as given.
	 */
	public static void setCsrf(String csrfRaw, String cookies) {
		if (csrfRaw == null && cookies == null) {
			csrf = null;
		} else if (csrfRaw == null) {
			Pattern pattern = Pattern.compile("csrftoken=(.*?);");
			Matcher matcher = pattern.matcher(cookies);

			if (matcher.find()) {
				csrf = matcher.group(1);
			}
		} else {
			csrf = csrfRaw;
		}

	}

	public static String getCsrf() {
		return csrf;
	}

	public static void setSessionId(String sessionId) {
		InstaUtility.sessionId = sessionId;
	}

	public static void setDs_user_id(String ds_user_id) {
		InstaUtility.ds_user_id = ds_user_id;
	}

	public static String getDs_user_id() {
		return ds_user_id;
	}

	public static String getSessionid() {
		return sessionId;
	}

	/**
	 * GETs the story tray from the mobile API and turns each tray entry into a User holding pk,
	 * username, full name, picture URL and a readable latest_reel_media time. Only ds_user_id and
	 * sessionid are sent as cookies. Every step catches and prints its own exception, so the
	 * method always returns the list, empty or partial after a failure.
	 */
	public static List<User> getUserList() {

		URL getSingleProfileFeedUrl = null;
		try {
			getSingleProfileFeedUrl = new URL("https://i.instagram.com/api/v1/feed/reels_tray/");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		URLConnection urlConn = null;
		try {
			urlConn = getSingleProfileFeedUrl.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpURLConnection httpURLConnection = (HttpURLConnection) urlConn;
		try {
			httpURLConnection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}

		httpURLConnection.setRequestProperty("accept-encoding", "gzip");
		httpURLConnection.setRequestProperty("x-ig-capabilities", "3w==");
		httpURLConnection.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
		httpURLConnection.setRequestProperty("User-Agent", "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+");
		httpURLConnection.setRequestProperty("Accept", "*/*");
		httpURLConnection.setRequestProperty("Referer", "https://www.instagram.com/");
		httpURLConnection.setRequestProperty("authority", "i.instagram.com/");
		httpURLConnection.setRequestProperty("Cookie", "ds_user_id=" + getDs_user_id() + "; sessionid=" + getSessionid()+ ";");
		try {
			// getResponseCode sends the request and waits for the status; the status is not used,
			// and the body is read next.
			httpURLConnection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String result = null;
		try {
			result= buildResultString(httpURLConnection);
			System.out.println("Tovin_result"+result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The list is replaced before parsing, so a failed request yields an empty list rather
		// than the previous tray.
		userList = new ArrayList<User>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Pulling items from the array
			JSONArray jsonArray = jsonObject.getJSONArray("tray");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject userobject = jsonArray.getJSONObject(i);
				JSONObject user_value = userobject.getJSONObject("user");
				System.out.println("Tovin_get_userList"+user_value.get("username").toString());
				// getString coerces the numeric latest_reel_media value to text before
				// TimestampHelper converts it.
				userList.add(new User(
						user_value.get("pk").toString(),
						user_value.get("username").toString(),
						user_value.get("full_name").toString(),
						user_value.get("profile_pic_url").toString(),
						TimestampHelper.convertToReadableTime(jsonArray.getJSONObject(i).getString("latest_reel_media"))
				));
			}

		} catch (Exception e) {
			System.out.println(e);
		}
		return userList;
	}





	/**
	 * Loads the current reel items of one user. Each item's thumbnail is the last entry of
	 * image_versions2.candidates; for example, with three candidates index 2 is used. Video items
	 * add the first video_versions URL, and image items carry an empty video URL.
	 */
	public static List<VideoStory> stories(String user_id) {
		// The list is replaced first, so a failed request or parse never returns an earlier
		// user's stories; a parse failure returns the items parsed so far.
		userStoryList=new ArrayList<>();
		try {
			URL getSingleProfileFeedUrl = new URL("https://i.instagram.com/api/v1/feed/user/"+user_id+"/reel_media/");
			URLConnection urlConn1 = getSingleProfileFeedUrl.openConnection();
			HttpURLConnection httpURLConnection1 = (HttpURLConnection) urlConn1;
			System.out.println("Tovin_getstory_result_build");
			httpURLConnection1.setRequestMethod("GET");
			httpURLConnection1.setRequestProperty("accept-encoding", "gzip");
			httpURLConnection1.setRequestProperty("x-ig-capabilities", "3w==");
			httpURLConnection1.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
			httpURLConnection1.setRequestProperty("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US)");
			httpURLConnection1.setRequestProperty("Accept", "*/*");
			httpURLConnection1.setRequestProperty("Referer", "https://www.instagram.com/");
			httpURLConnection1.setRequestProperty("authority", "i.instagram.com/");
			httpURLConnection1.setRequestProperty("Cookie", "ds_user_id=" + getDs_user_id() + "; sessionid=" + getSessionid()+";");
			System.out.println("Tovin_getstory_result_build_after");

			String result = buildResultString(httpURLConnection1);
			try {

				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject storyitem = jsonArray.getJSONObject(i);
					String startTime = storyitem.getString("taken_at");
					String readableTime = TimestampHelper.convertToReadableTime(startTime);
					// Check if video_versions field exists (indicating a video story)
					JSONArray videoVersions = storyitem.optJSONArray("video_versions");
					if (videoVersions != null) {
						// Video story
						JSONObject imageVersions = storyitem.getJSONObject("image_versions2");
						JSONArray candidates = imageVersions.getJSONArray("candidates");
						String thumbnail = candidates.getJSONObject(candidates.length() - 1).getString("url");
						String videoUrl = videoVersions.getJSONObject(0).getString("url"); // Assuming the first item corresponds to the video version
						userStoryList.add(new VideoStory(thumbnail, readableTime, videoUrl));
					} else {
						// Image story
						JSONObject imageVersions = storyitem.getJSONObject("image_versions2");
						JSONArray candidates = imageVersions.getJSONArray("candidates");
						String lowResolutionThumbnail = candidates.getJSONObject(candidates.length() - 1).getString("url");
						userStoryList.add(new VideoStory(lowResolutionThumbnail, readableTime, ""));
					}


				}
			} catch (Exception e) {
				System.out.println(e);
			}

		} catch (Exception e) {
			System.out.println(e);
		}
		return userStoryList;
	}
	/**
	 * Fetches the home timeline in pages of 25, starting from an empty cursor on refresh.
	 * next_max_id is stored only when more_available is "true"; otherwise max_id keeps its
	 * previous value, so the next call sends the same cursor again. Each item also carries the
	 * author's username, picture URL and pk.
	 */
	public static List<VideoStory> explore(Boolean isRefreshed){
		try {
			if (isRefreshed) max_id = "";

			HttpURLConnection httpURLConnection1 = (HttpURLConnection)
					new URL("https://i.instagram.com/api/v1/feed/timeline/?count=25&max_id="+max_id).openConnection();

			httpURLConnection1.setRequestMethod("GET");
			httpURLConnection1.setRequestProperty("accept-encoding", "gzip");
			httpURLConnection1.setRequestProperty("x-ig-capabilities", "3w==");
			httpURLConnection1.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
			httpURLConnection1.setRequestProperty("User-Agent", "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+");
			httpURLConnection1.setRequestProperty("Accept", "*/*");
			httpURLConnection1.setRequestProperty("Referer", "https://www.instagram.com/");
			httpURLConnection1.setRequestProperty("authority", "i.instagram.com/");
			httpURLConnection1.setRequestProperty("Cookie", "ds_user_id=" + getDs_user_id() + "; sessionid=" + getSessionid() + ";csrftoken=" + getCsrf() + ";");


			String result = buildResultString(httpURLConnection1);
			// feedList is replaced only after the body was read, so a network failure returns the
			// previous feedList contents unchanged.
			feedList=new ArrayList<>();
			try {


				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				// getString turns the boolean more_available into "true" or "false", which is why
				// it is compared as text.
				more_available = new JSONObject(result).getString("more_available");
				Log.e("hello", "xxxxxxxxxxxxxxInsta    more" + more_available);
				if (more_available.equals("true")) {
					InstaUtility.max_id = new JSONObject(result).getString("next_max_id");
					Log.e("hello", "xxxxxxxxxxxxxxInsta    Max_id timeline" + InstaUtility.max_id);
				}
				Log.i("video_versions", jsonArray.toString());

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject storyitem = jsonArray.getJSONObject(i);
					String startTime = storyitem.getString("taken_at");
					String readableTime = TimestampHelper.convertToReadableTime(startTime);
					JSONObject userObject = storyitem.getJSONObject("user");
					String userName = userObject.getString("username");
					String profilePicUrl = userObject.getString("profile_pic_url");
					String user_id = userObject.getString("pk");

					// Check if video_versions field exists (indicating a video story)
					JSONArray videoVersions = storyitem.optJSONArray("video_versions");
					if (videoVersions != null) {
						// Video story
						JSONObject imageVersions = storyitem.getJSONObject("image_versions2");
						JSONArray candidates = imageVersions.getJSONArray("candidates");
						String thumbnail = candidates.getJSONObject(candidates.length() - 1).getString("url");

						// Get the video URL from the video_versions field
						String videoUrl = videoVersions.getJSONObject(0).getString("url"); // Assuming the first item corresponds to the video version

						feedList.add(new VideoStory(thumbnail, readableTime, videoUrl, userName, profilePicUrl, user_id));
					} else {
						// Image story
						JSONObject imageVersions = storyitem.getJSONObject("image_versions2");
						JSONArray candidates = imageVersions.getJSONArray("candidates");
						String lowResolutionThumbnail = candidates.getJSONObject(candidates.length() - 1).getString("url");
						feedList.add(new VideoStory(lowResolutionThumbnail, readableTime, "", userName, profilePicUrl, user_id));
					}


				}


			} catch (Exception e) {
				System.out.println(e);
			}

		} catch (Exception e) {
			System.out.println(e);
		}


		return feedList;

	}
	/**
	 * Loads one user's posts in pages of 25 and returns them as VideoStory items without author
	 * details. feedList is replaced after the request whatever its outcome, so a failed read
	 * returns an empty list.
	 */
	public static  List<VideoStory> storiesnew(boolean isRefreshed,String user_id) {
		// Profile feed paging uses its own cursor, user_feed_max_id, separate from the timeline
		// cursor, so paging one feed never moves the other; note that it is shared across users, so
		// switching user_id without refresh continues with the previous user's cursor.
		if(isRefreshed) {
			try {
				user_feed_max_id = "";
			} catch (Exception e) {
				System.out.println(e);
			}
		}

		URL getSingleProfileFeedUrl = null;
		try {
			System.out.println("Tovin_stories_url"+"https://i.instagram.com/api/v1/feed/user/"+user_id+"/?count=25&max_id="+user_feed_max_id);
			getSingleProfileFeedUrl = new URL("https://i.instagram.com/api/v1/feed/user/"+user_id+"/?count=25&max_id="+user_feed_max_id);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		URLConnection urlConn = null;
		try {
			urlConn = getSingleProfileFeedUrl.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpURLConnection httpURLConnection1 = (HttpURLConnection) urlConn;
		try {
			httpURLConnection1.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		httpURLConnection1.setRequestProperty("accept-encoding", "gzip");
		httpURLConnection1.setRequestProperty("x-ig-capabilities", "3w==");
		httpURLConnection1.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
		httpURLConnection1.setRequestProperty("User-Agent", "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+");
		httpURLConnection1.setRequestProperty("Accept", "*/*");
		httpURLConnection1.setRequestProperty("Referer", "https://www.instagram.com/");
		httpURLConnection1.setRequestProperty("authority", "i.instagram.com/");
		httpURLConnection1.setRequestProperty("Cookie", "ds_user_id=" + getDs_user_id() + "; sessionid=" + getSessionid()+ ";csrftoken=" + getCsrf() + ";");
		String result = null;
		try {
			result = buildResultString(httpURLConnection1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Tovin_getstory_result"+result);

		feedList=new ArrayList<>();
		try {

			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			more_available = new JSONObject(result).getString("more_available");
			if (more_available.equals("true")) {
				// The cursor only advances while more_available is "true", so after the final page
				// it keeps its last value.
				user_feed_max_id = new JSONObject(result).getString("next_max_id");
				Log.e("hello", "xxxxxxxxxxxxxxInsta    Max_id" + user_feed_max_id);
				System.out.println("Tovin_getstory_result"+user_feed_max_id+more_available);


			}
			Log.i("video_versions", jsonArray.toString());

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject storyitem = jsonArray.getJSONObject(i);
				String startTime = storyitem.getString("taken_at");
				String readableTime = TimestampHelper.convertToReadableTime(startTime);
				// Working with image_versions2 (thumbnail images)
				// Check if video_versions field exists (indicating a video story)
				JSONArray videoVersions = storyitem.optJSONArray("video_versions");
				if (videoVersions != null) {
					// Video story
					JSONObject imageVersions = storyitem.getJSONObject("image_versions2");
					JSONArray candidates = imageVersions.getJSONArray("candidates");
					String thumbnail = candidates.getJSONObject(candidates.length() - 1).getString("url");

					// Get the video URL from the video_versions field
					String videoUrl = videoVersions.getJSONObject(0).getString("url"); // Assuming the first item corresponds to the video version

					feedList.add(new VideoStory(thumbnail, readableTime, videoUrl));
				} else {
					// Image story
					JSONObject imageVersions = storyitem.getJSONObject("image_versions2");
					JSONArray candidates = imageVersions.getJSONArray("candidates");
					// Image items here take the first candidate, while video items, and the other
					// feed methods, take the last.
					String lowResolutionThumbnail = candidates.getJSONObject(0).getString("url");
					feedList.add(new VideoStory(lowResolutionThumbnail, readableTime, ""));
				}



			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return feedList;
	}

	/**
	 * Fetches a user's profile info and then asks searchUserrelationship whether the session
	 * follows that user. Both results go into a new User stored in userinfo, with fullname given
	 * as both the username and the name. Exceptions are printed, and the method returns userinfo
	 * as it then stands.
	 */
	public static User storiesinfo(String fullname,String user_id) {
		try {
			System.out.println("Tovin_stories_url"+"https://www.instagram.com/"+user_id+"/?__a=1");
			HttpURLConnection httpURLConnection1 = (HttpURLConnection)
					new URL("https://i.instagram.com/api/v1/users/"+user_id+"/info/").openConnection();

			httpURLConnection1.setRequestMethod("GET");
			httpURLConnection1.setRequestProperty("accept-encoding", "gzip");
			httpURLConnection1.setRequestProperty("x-ig-capabilities", "3w==");
			httpURLConnection1.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
			httpURLConnection1.setRequestProperty("User-Agent", "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+");
			httpURLConnection1.setRequestProperty("Accept", "*/*");
			httpURLConnection1.setRequestProperty("Referer", "https://www.instagram.com/");
			httpURLConnection1.setRequestProperty("authority", "i.instagram.com/");
			httpURLConnection1.setRequestProperty("Cookie", "ds_user_id=" + getDs_user_id() + "; sessionid=" + getSessionid()+ ";csrftoken=" + getCsrf() + ";");


			String result = buildResultString(httpURLConnection1);
			System.out.println("Tovin_getstory_result_info"+result);

			Log.i("result", result);
			// The relationship request runs before the info body is parsed, so it is made even
			// when that parse later fails.
			boolean isfollowing=searchUserrelationship(user_id);
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject profileinfo = jsonObject.getJSONObject("user");
				pfpic = profileinfo.getString("profile_pic_url");
				userinfo= new User(user_id,fullname,fullname,pfpic);
				userinfo.setFollowers(profileinfo.getString("follower_count"));
				userinfo.setFollowing(profileinfo.getString("following_count"));
				userinfo.setisPrivate(profileinfo.getBoolean("is_private"));
				userinfo.setIsfollowing(isfollowing);
				System.out.println("Tovin_getstory_result_info1"+profileinfo.getBoolean("is_private")+"Tovin_getstory_result_info2"+isfollowing);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return  userinfo;
	}
	/**
	 * Opens a GET with the mobile headers and session cookies. On 301, 302 or 303 it disconnects
	 * and repeats with the Location header as the new URL, returning the first connection whose
	 * status is not one of those three.
	 */
	private static HttpURLConnection openConnection(String url) throws IOException {
		Boolean isRedirect;
		HttpURLConnection con;
		do {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("accept-encoding", "gzip");
			con.setRequestProperty("x-ig-capabilities", "3w==");
			con.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
			con.setRequestProperty("User-Agent",
					"Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+");
			con.setRequestProperty("Accept", "*/*");
			con.setRequestProperty("Referer", "https://www.instagram.com/");
			con.setRequestProperty("authority", "i.instagram.com/");
			con.setRequestProperty("Cookie",
					"ds_user_id=" + getDs_user_id() + "; sessionid=" + getSessionid() + ";");

			int responseCode = con.getResponseCode();
			isRedirect = (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
					responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
					responseCode == HttpURLConnection.HTTP_SEE_OTHER);

			if (isRedirect) {
				url = con.getHeaderField("Location");
				con.disconnect();
			}
		} while (isRedirect);

		return con;
	}
	/**
	 * Asks the friendships endpoint about one user and returns its "following" flag, also stored
	 * in isfriendship. Each step catches and prints its own exception.
	 */
	public static boolean searchUserrelationship(String user_id) {
		URL getSingleProfileFeedUrl = null;
		try {
			getSingleProfileFeedUrl = new URL("https://i.instagram.com/api/v1/friendships/show/"+user_id);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		URLConnection urlConn = null;
		try {
			urlConn = getSingleProfileFeedUrl.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpURLConnection httpURLConnection1 = (HttpURLConnection) urlConn;
		try {
			httpURLConnection1.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		httpURLConnection1.setRequestProperty("accept-encoding", "gzip");
		httpURLConnection1.setRequestProperty("x-ig-capabilities", "3w==");
		httpURLConnection1.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
		httpURLConnection1.setRequestProperty("User-Agent", "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+");
		httpURLConnection1.setRequestProperty("Accept", "*/*");
		httpURLConnection1.setRequestProperty("Referer", "https://www.instagram.com/");
		httpURLConnection1.setRequestProperty("authority", "i.instagram.com/");
		httpURLConnection1.setRequestProperty("Cookie", "ds_user_id=" + getDs_user_id() + "; sessionid=" + getSessionid()+ ";csrftoken=" + getCsrf() + ";");
		try {
			httpURLConnection1.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String result = null;
		try {
			result= buildResultString(httpURLConnection1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		isfriendship = false;
		try {

			JSONObject jsonObject = new JSONObject(result);
			isfriendship = jsonObject.getBoolean("following");
			System.out.println("jsonstringfinal"+isfriendship);


		} catch (Exception e) {
			System.out.println(e);
		}
		// A failed request or parse yields false.
		return isfriendship;
	}


	/**
	 * Searches users by text. The query goes through Uri.encode, so "ann lee" is sent as
	 * "ann%20lee". Each result becomes a User holding pk, username, full name and picture URL.
	 */
	public static List<User> searchUser(String query) {
		URL getSingleProfileFeedUrl = null;
		try {
			getSingleProfileFeedUrl = new URL("https://i.instagram.com/api/v1/users/search?q="+Uri.encode(query));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		URLConnection urlConn = null;
		try {
			urlConn = getSingleProfileFeedUrl.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpURLConnection httpURLConnection1 = (HttpURLConnection) urlConn;
		try {
			httpURLConnection1.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		httpURLConnection1.setRequestProperty("accept-encoding", "gzip");
		httpURLConnection1.setRequestProperty("x-ig-capabilities", "3w==");
		httpURLConnection1.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
		httpURLConnection1.setRequestProperty("User-Agent", "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+");
		httpURLConnection1.setRequestProperty("Accept", "*/*");
		httpURLConnection1.setRequestProperty("Referer", "https://www.instagram.com/");
		httpURLConnection1.setRequestProperty("authority", "i.instagram.com/");
		httpURLConnection1.setRequestProperty("Cookie", "ds_user_id=" + getDs_user_id() + "; sessionid=" + getSessionid()+ ";");
		try {
			httpURLConnection1.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String result = null;
		try {
			result= buildResultString(httpURLConnection1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Search results go to a list of their own, so the story tray in userList stays.
		List<User> userList = new ArrayList<User>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Pulling items from the array
			JSONArray jsonArray = jsonObject.getJSONArray("users");
			for (int i = 0; i < jsonArray.length(); i++) {
				String pk = jsonArray.getJSONObject(i).getString("pk");
				String username = jsonArray.getJSONObject(i).getString("username");
				String name = jsonArray.getJSONObject(i).getString("full_name");
				// getBoolean here and on friendship_status below throws for a missing key, which
				// ends the loop and returns the users added before that entry.
				boolean isPrivate = jsonArray.getJSONObject(i).getBoolean("is_private");
				String dp = jsonArray.getJSONObject(i).getString("profile_pic_url");

				boolean isfollreq =jsonArray.getJSONObject(i).getJSONObject("friendship_status").getBoolean("following");

				userList.add(new User(pk,username, name,dp));

			}


		} catch (Exception e) {
			System.out.println(e);
		}
		return userList;
	}



}
