/*
 * Tests the customer-service entry points. mailCS starts a chooser around an ACTION_SENDTO mail
 * intent, and it shows a dialog with the address when nothing can resolve that chooser. contactCS
 * opens the V5 chat once V5 has initialised, starts nothing when V5 never initialised, and sends
 * mail to a default address when V5 init fails. v5Host sets the V5 manifest metadata, runs
 * TestSupport.initAndSetUid and then idles the main looper, so the init callback has run before
 * any test calls contactCS. The last test checks simplified-to-traditional text conversion.
 */
package com.garlavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.v5kf.client.lib.V5ClientAgent.ClientServingStatus;
import com.v5kf.client.lib.V5ClientConfig;
import com.v5kf.client.lib.entity.V5Message;
import com.v5kf.client.lib.entity.V5TextMessage;
import com.v5kf.client.ui.ClientChatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
	/**
	 * A LinkedHashMap keeps the extras in insertion order. The mail test expects each one as a
	 * "key: value" line in the body, and the chat test expects them in the first message's custom
	 * content.
	 */
	static Map<String, String> extras() {
		Map<String, String> extras = new LinkedHashMap<String, String>();
		extras.put("username", "Bob");
		extras.put("level", "7");
		return extras;
	}

	/** The mail intent inside the chooser the activity started last. */
	static Intent startedMail(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call checks a new start.
		// The bare "mailto:" data means the recipient travels only in EXTRA_EMAIL and not in the
		// URI.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		return mail;
	}

	/** A host whose manifest names a V5 account on site, after V5's init has called back. */
	static Activity v5Host(String site) throws Exception {
		TestSupport.setMetaData("V5_SITE", site);
		TestSupport.setMetaData("V5_ACCOUNT", "demo_account");
		TestSupport.setMetaData("V5_APPID", "demo_appid");
		Activity host = TestSupport.initAndSetUid("cs_user");
		// Without this idle, the init result has not been delivered and isV5Init would still read
		// false in the tests that check it.
		shadowOf(Looper.getMainLooper()).idle(); // the V5 init callback
		return host;
	}

	@Test
	public void mailCSOpensMailChooserWithDetailsOrNoMailDialog() throws Exception {
		Activity host = TestSupport.initAndSetUid("cs_user");
		GarlaviaSdk.mailCS(host, extras(), "help@garlavia.test");
		Intent mail = startedMail(host);
		assertArrayEquals(new String[]{"help@garlavia.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
		// Only the fixed prefix through today's yyyy-MM-dd date is asserted, so anything after the
		// date in the subject can change freely.
		assertTrue(subject, subject.startsWith("Garlavia SDK support request (" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each fragment is checked with contains, so the order of the body is not pinned. The
		// trailing "\n" on the extras lines requires each extra to end its own line.
		for (String part : new String[]{"Package: " + host.getPackageName(), "Device ID: " + GarlaviaSdk.getDeviceId(host),
				"API level: " + Build.VERSION.SDK_INT, "Model: " + Build.MODEL, "UID: cs_user", "username: Bob\n", "level: 7\n",
				"Please describe your problem below:"}) {
			assertTrue(part, body.contains(part));
		}

		// Robolectric has no system chooser: with activity checks on, nothing resolves the chooser
		// intent and startActivity throws ActivityNotFoundException, which drives the catch branch
		// (on a device the chooser itself opens and tells there is no mail app).
		shadowOf(host.getApplication()).checkActivities(true);
		// Passing null extras also covers a body that has no extra lines.
		GarlaviaSdk.mailCS(host, null, "help@garlavia.test");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No mail app found. Please write to help@garlavia.test.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void contactCSOpensV5ChatWithUserDetails() throws Exception {
		Activity host = v5Host("10000");
		assertTrue(GarlaviaSdk.isV5Init);
		GarlaviaSdk.contactCS(host, extras());

		// contactCS fills the V5ClientConfig singleton: the open id is the uid, the nickname comes
		// from the "username" extra, and the device token is the SDK's device id.
		V5ClientConfig config = V5ClientConfig.getInstance(host);
		assertEquals("cs_user", config.getOpenId());
		assertEquals("Bob", config.getNickname());
		assertEquals(GarlaviaSdk.getDeviceId(host), config.getDeviceToken());

		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(ClientChatActivity.class.getName(), started.getComponent().getClassName());
		// The chat is asked to load 10 earlier messages when it opens.
		assertEquals(10, started.getIntExtra("numOfMessagesOnOpen", 0));
		// Building the chat from the started intent gives it the same extras that contactCS put
		// there.
		ClientChatActivity chat = Robolectric.buildActivity(ClientChatActivity.class, started).setup().get();

		// uid and extras go with the first message only
		JSONObject custom = chat.sendMessage("hello").getCustom_content();
		assertEquals("cs_user", custom.getString("uid"));
		assertEquals("Bob", custom.getString("username"));
		assertEquals("7", custom.getString("level"));
		// From the second message on, the custom content is an empty JSON object, so its length is
		// 0.
		assertEquals(0, chat.sendMessage("again").getCustom_content().length());

		chat.receiveMessage(new V5TextMessage("欢迎联系客服"));
		// The newest entry in the message list is what the chat shows. Its content is already in
		// traditional characters, so conversion happens when the message is received and before it
		// is displayed.
		V5Message shown = chat.getMessages().get(chat.getMessages().size() - 1);
		assertEquals("歡迎聯繫客服", ((V5TextMessage) shown).getContent());

		// The title follows the serving status: a worker with a name shows that name after
		// "Agent", the queue status shows the plain title, and in-trust adds the searching suffix.
		chat.changeServingStatus(ClientServingStatus.clientServingStatusWorker, "Amy");
		assertEquals("Agent Amy", chat.getTitle().toString());
		chat.changeServingStatus(ClientServingStatus.clientServingStatusQueue, null);
		assertEquals("Assistant", chat.getTitle().toString());
		chat.changeServingStatus(ClientServingStatus.clientServingStatusInTrust, null);
		assertEquals("Assistant (finding an agent…)", chat.getTitle().toString());

		// an email link opens mailCS from the game's activity; other links are left to the client
		assertTrue(chat.tapLink("mailto:vip@garlavia.test"));
		// The mail chooser is started from the host activity, not from the chat, so it is read
		// from the host's queue.
		assertArrayEquals(new String[]{"vip@garlavia.test"}, startedMail(host).getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertFalse(chat.tapLink("https://garlavia.example/faq"));
		// Once tapLink returns false, the chat itself starts the ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(chat).getNextStartedActivity().getAction());
	}

	@Test
	public void contactCSDoesNothingWithoutV5() throws Exception {
		Activity host = TestSupport.initAndSetUid("cs_user");
		assertFalse(GarlaviaSdk.isV5Init);
		GarlaviaSdk.contactCS(host, extras());
		// Without V5 nothing is started, not even the mail fallback that is used when init fails.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void contactCSFallsBackToMailWhenV5InitFails() throws Exception {
		Activity host = v5Host(""); // V5 refuses an empty site
		GarlaviaSdk.contactCS(host, extras());
		// When init fails, contactCS mails this default address instead of opening the chat.
		assertArrayEquals(new String[]{"cs@support.example"}, startedMail(host).getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void chineseUtilConvertsSimplifiedToTraditional() {
		assertEquals("軟體發展，請聯繫我們", ChineseUtil.convertToTc("软体发展，请联系我们"));
		// Latin letters, digits and text already in traditional characters are returned unchanged.
		assertEquals("Level 7 已經", ChineseUtil.convertToTc("Level 7 已經"));
	}
}
