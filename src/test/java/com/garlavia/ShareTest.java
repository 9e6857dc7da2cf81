/*
 * Checks the share flow that GarlaviaSdk.shareMessage starts. The SDK starts ShareActivity for a
 * result; the share helper captures that intent and builds the activity. Depending on which
 * sharing apps the install helper has put in the package manager, the activity either opens the
 * system chooser or shows rows for each app. The Facebook row then goes through login requests
 * that the login helper answers. Each test checks the ShareCallback results in order, the
 * share_log requests the server receives, and what reached ShareApi.posts. setUp clears the
 * Facebook and FileProvider static state first, so that no login or cached path carries over from
 * an earlier test.
 */
package com.garlavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookStandInActivity;
import com.facebook.Profile;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * The text holds one link, so the Facebook link share and the extractUrl checks have a URL to
	 * find in it.
	 */
	static final String MESSAGE = "Play with me at https://garlavia.example/join?c=7 now";
	Activity host;
	/**
	 * Every onShare value in call order; the tests compare the whole list, so an extra or a
	 * missing callback fails them.
	 */
	final List<Boolean> results = new ArrayList<Boolean>();

	@Before
	public void setUp() throws Exception {
		// The Facebook token, profile and deferred link are static, so a login from an earlier
		// test would otherwise carry over.
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		AppLinkData.setDeferredTargetUri(null);
		// Cleared so that index 0 is this test's first post.
		ShareApi.posts.clear();
		// FileProvider keeps its paths (under this test's data dir) in a static cache.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		host = TestSupport.initAndSetUid("share_user");
		// Waits until FacebookController reports available, so the tests start with it ready.
		assertTrue(TestSupport.waitFor(() -> FacebookController.isAvailable()));
	}

	/** An app that takes ACTION_SEND text, as the package manager would list it. */
	static void install(String pkg) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// A plain label, so no resources are needed to show the row.
		info.applicationInfo.nonLocalizedLabel = pkg;
		pm.installPackage(info);
		pm.setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
		ComponentName c = new ComponentName(pkg, pkg + ".Send");
		pm.addActivityIfNotPresent(c);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		// Implicit-intent queries match only filters that carry CATEGORY_DEFAULT, so without it
		// the app would not be listed.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(c, filter);
	}

	/** shareMessage from the game, then the ShareActivity it started. */
	static Activity share(Activity host, String imageUrl, final List<Boolean> results) {
		return share(host, MESSAGE, imageUrl, results);
	}

	static Activity share(Activity host, String message, String imageUrl, final List<Boolean> results) {
		GarlaviaSdk.shareMessage(host, "Subject", message, imageUrl, new ShareCallback() {
			@Override
			public void onShare(boolean ok) {
				results.add(ok);
			}
		});
		// setup() runs create, start and resume on the activity built from the captured intent.
		return Robolectric.buildActivity(ShareActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
	}

	/** The login screen the Facebook stand-in started, answered as a person would. */
	static IntentForResult login(Activity activity, int resultCode, String... granted) {
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The request must be the login request, not the share request.
		assertEquals(FacebookStandInActivity.LOGIN_RC, request.requestCode);
		Intent answer = new Intent().putExtra(FacebookStandInActivity.EXTRA_USER_ID, "fb42")
				.putExtra(FacebookStandInActivity.EXTRA_NAME, "Ann Lee").putExtra(FacebookStandInActivity.EXTRA_EMAIL, "ann@example.org")
				.putExtra(FacebookStandInActivity.EXTRA_GENDER, "female")
				.putStringArrayListExtra(FacebookStandInActivity.EXTRA_PERMISSIONS, new ArrayList<String>(Arrays.asList(granted)));
		// Delivers the answer to the activity's onActivityResult; resultCode decides whether the
		// login counts as accepted.
		shadowOf(activity).receiveResult(request.intent, resultCode, answer);
		return request;
	}

	static List<String> asked(IntentForResult request) {
		// The permissions the login request asked for, not the ones that were granted.
		return request.intent.getStringArrayListExtra(FacebookStandInActivity.EXTRA_PERMISSIONS);
	}

	@Test
	public void noAppOpensChooserAndOkIsLoggedShare() {
		// With no sharing app installed, the activity opens the system chooser instead of its own
		// rows.
		Activity activity = share(host, null, results);
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals(GarlaviaSdk.SHARE_RC, chooser.requestCode);
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MESSAGE, send.getStringExtra(Intent.EXTRA_TEXT));

		// A second share while the first is still open is refused at once with false, and nothing
		// is started.
		GarlaviaSdk.shareMessage(host, "Again", MESSAGE, null, new ShareCallback() {
			@Override
			public void onShare(boolean ok) {
				results.add(ok);
			}
		});
		assertEquals(Arrays.asList(false), results);
		assertNull(shadowOf(host).getNextStartedActivityForResult());

		// RESULT_OK from the chooser calls back true and finishes the activity; share_log is sent
		// in the background, so waitFor runs the looper until it arrives.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(false, true), results);
		assertTrue(activity.isFinishing());
		assertTrue(TestSupport.waitFor(() -> TestSupport.server.requests("share_log").size() == 1));
	}

	@Test
	public void backOrTapOutsideCallsBackFalse() throws Exception {
		share(host, null, results).onBackPressed();
		assertEquals(Arrays.asList(false), results);

		// With an app installed the rows show, and a tap on the background outside them cancels
		// with false.
		install("com.twitter.android");
		Activity activity = share(host, null, results);
		activity.findViewById(R.id.ShareBackground).performClick();
		assertEquals(Arrays.asList(false, false), results);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pickerListsInstalledAppsAndFacebookRowSharesLink() throws Exception {
		install("com.facebook.katana");
		install("com.twitter.android");
		// An empty image URL takes the link path, just as null does.
		Activity activity = share(host, "", results);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ShareFacebookLayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ShareTwitterLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ShareGooglePlusLayout).getVisibility());

		activity.findViewById(R.id.ShareFacebookLayout).performClick();
		// The first login asks only for read permissions, and publish_actions comes in a second
		// login; both are answered OK.
		assertEquals(Arrays.asList("public_profile", "email"), asked(login(activity, Activity.RESULT_OK, "public_profile", "email")));
		assertEquals(Arrays.asList("publish_actions"), asked(login(activity, Activity.RESULT_OK, "publish_actions")));
		assertTrue(TestSupport.waitFor(() -> TestSupport.server.requests("share_log").size() == 1));
		assertEquals(Arrays.asList(true), results);
		ShareLinkContent post = (ShareLinkContent) ShareApi.posts.get(0);
		// The link is the first URL found in the message, and the title is the subject.
		assertEquals(Uri.parse("https://garlavia.example/join?c=7"), post.contentUrl);
		assertEquals("Subject", post.contentTitle);
		assertTrue(activity.isFinishing());
		// The progress dialog shown while posting is dismissed once the post is done.
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());

		// A message with no link is shared without one.
		share(host, "Play with me", "", results).findViewById(R.id.ShareFacebookLayout).performClick();
		assertTrue(TestSupport.waitFor(() -> results.size() == 2));
		assertEquals(Arrays.asList(true, true), results);
		assertNull(((ShareLinkContent) ShareApi.posts.get(1)).contentUrl);
	}

	@Test
	public void facebookRowSharesPhotoWhenImageGiven() throws Exception {
		install("com.facebook.katana");
		// The image URL is the server's logo.png, built from its API URL.
		Activity activity = share(host, TestSupport.server.getUrl().replace("/api", "/logo.png"), results);
		activity.findViewById(R.id.ShareFacebookLayout).performClick();
		login(activity, Activity.RESULT_OK, "public_profile", "email");
		login(activity, Activity.RESULT_OK, "publish_actions");
		// Picasso batches its answers on a delay, on the clock Robolectric moves.
		assertTrue(TestSupport.waitFor(() -> {
			// Each turn moves the looper clock 100 ms, so Picasso's delayed batch is delivered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return !results.isEmpty();
		}));
		assertEquals(Arrays.asList(true), results);
		SharePhotoContent post = (SharePhotoContent) ShareApi.posts.get(0);
		// The downloaded image is saved under cache/share and handed over as a FileProvider
		// content URI; the caption joins subject and message with a newline.
		assertEquals("content://com.garlavia.fileprovider/share/shareImage.jpg", post.photos.get(0).imageUrl.toString());
		assertEquals("Subject\n" + MESSAGE, post.photos.get(0).caption);
		assertTrue(new File(activity.getCacheDir(), "share/shareImage.jpg").length() > 0);
	}

	@Test
	public void refusedFacebookLoginCallsBackFalse() throws Exception {
		install("com.facebook.katana");
		Activity activity = share(host, null, results);
		activity.findViewById(R.id.ShareFacebookLayout).performClick();
		// A cancelled login calls back false and starts no second login, and nothing is posted.
		login(activity, Activity.RESULT_CANCELED);
		assertEquals(Arrays.asList(false), results);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(ShareApi.posts.isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void extractsFirstUrlAndCopiesImageToContentUri() throws Exception {
		// extractUrl is private and static, so it is reached by reflection and invoked with a null
		// target.
		Method extract = ShareController.class.getDeclaredMethod("extractUrl", String.class);
		extract.setAccessible(true);
		assertEquals("https://garlavia.example/join?c=7", extract.invoke(null, MESSAGE));
		// The first link wins even with no scheme, and the later http link is ignored.
		assertEquals("www.garlavia.example/a", extract.invoke(null, "see www.garlavia.example/a or http://b.example"));
		assertNull(extract.invoke(null, "no link here"));

		// Pic.PNG comes out as shareImage.png: the name is fixed and the extension lowercased.
		File image = new File(host.getFilesDir(), "Pic.PNG");
		FileOutputStream out = new FileOutputStream(image);
		out.write(new byte[]{1, 2, 3});
		out.close();
		assertEquals("content://com.garlavia.fileprovider/share/shareImage.png", ShareController.toContentUri(host, image.getPath()).toString());
		// The file is copied, all 3 bytes, into cache/share.
		assertEquals(3, new File(host.getCacheDir(), "share/shareImage.png").length());
		// A missing file or an empty path gives null instead of a URI.
		assertNull(ShareController.toContentUri(host, new File(host.getFilesDir(), "missing.png").getPath()));
		assertNull(ShareController.toContentUri(host, ""));
	}
}
