/*
 * Plain stand-in for the V5 customer-service chat client (com.v5kf.client), written from this
 * project's callers (V5Controller), not the real SDK.
 */
package com.v5kf.client.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.v5kf.client.lib.V5ClientAgent;
import com.v5kf.client.lib.V5ClientConfig;
import com.v5kf.client.lib.entity.V5Message;
import com.v5kf.client.lib.entity.V5TextMessage;
import com.v5kf.client.ui.callback.OnChatActivityListener;
import com.v5kf.client.ui.callback.OnURLClickListener;
import com.v5kf.client.ui.callback.UserWillSendMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen: a title and the message list. The chat service (here the host or a test)
 * delivers messages, serving-status changes and link taps through the public methods; each goes
 * through the listeners set on V5ClientAgent.
 */
public class ClientChatActivity extends Activity {
    private static final String TAG = "ClientChatActivity";
    /** Messages of this process's chat session; a new screen shows the last numOfMessagesOnOpen. */
    private static final List<V5Message> session = new ArrayList<V5Message>();

    private final List<V5Message> messages = new ArrayList<V5Message>();
    private TextView titleView;
    private TextView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        listView = new TextView(this);
        layout.addView(titleView);
        layout.addView(listView);
        setContentView(layout);
        int count = getIntent().getIntExtra("numOfMessagesOnOpen", 10);
        messages.addAll(session.subList(Math.max(0, session.size() - count), session.size()));
        render();
        OnChatActivityListener listener = V5ClientAgent.getInstance().getChatActivityListener();
        if (listener != null) {
            listener.onChatActivityCreate(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        OnChatActivityListener listener = V5ClientAgent.getInstance().getChatActivityListener();
        if (listener != null) {
            listener.onChatActivityStart(this);
        }
        V5ClientConfig.getInstance(this).sendUserInfoIfChanged();
        Log.i(TAG, "connected");
        if (listener != null) {
            listener.onChatActivityConnect(this);
        }
    }

    @Override
    protected void onStop() {
        OnChatActivityListener listener = V5ClientAgent.getInstance().getChatActivityListener();
        if (listener != null) {
            listener.onChatActivityStop(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        OnChatActivityListener listener = V5ClientAgent.getInstance().getChatActivityListener();
        if (listener != null) {
            listener.onChatActivityDestroy(this);
        }
        super.onDestroy();
    }

    public void setChatTitle(String title) {
        setTitle(title);
        titleView.setText(title);
    }

    /** Messages shown on this screen, oldest first. */
    public List<V5Message> getMessages() {
        return messages;
    }

    /** A message from the service: the chat listener sees (and may change) it, then it is shown. */
    public void receiveMessage(V5Message message) {
        OnChatActivityListener listener = V5ClientAgent.getInstance().getChatActivityListener();
        if (listener != null) {
            listener.onChatActivityReceiveMessage(this, message);
        }
        add(message);
    }

    /** The service reports who serves the visitor now (workerName for a worker, else null). */
    public void changeServingStatus(V5ClientAgent.ClientServingStatus status, String workerName) {
        V5ClientConfig.getInstance(this).setWorkerName(workerName);
        OnChatActivityListener listener = V5ClientAgent.getInstance().getChatActivityListener();
        if (listener != null) {
            listener.onChatActivityServingStatusChange(this, status);
        }
    }

    /**
     * A link tapped in a message: the URL listener may consume it; otherwise it is opened with
     * ACTION_VIEW. Returns true when the listener consumed it.
     */
    public boolean tapLink(String url) {
        V5ClientAgent.ClientLinkType type = url.startsWith("mailto:") ? V5ClientAgent.ClientLinkType.clientLinkTypeEmail
                : url.startsWith("tel:") ? V5ClientAgent.ClientLinkType.clientLinkTypePhoneNumber
                : V5ClientAgent.ClientLinkType.clientLinkTypeURL;
        OnURLClickListener listener = V5ClientAgent.getInstance().getURLClickListener();
        if (listener != null && listener.onURLClick(this, type, url)) {
            return true;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app opens " + url);
        }
        return false;
    }

    /** The user sends a text: the send listener may change or replace it before it is sent. */
    public V5Message sendMessage(String text) {
        V5Message message = new V5TextMessage(text);
        UserWillSendMessageListener listener = V5ClientAgent.getInstance().getUserWillSendMessageListener();
        if (listener != null) {
            V5Message changed = listener.onUserWillSendMessage(message);
            if (changed != null) {
                message = changed;
            }
        }
        Log.i(TAG, "sent: " + text + ", custom content " + message.getCustom_content());
        add(message);
        return message;
    }

    private void add(V5Message message) {
        session.add(message);
        messages.add(message);
        render();
    }

    private void render() {
        StringBuilder text = new StringBuilder();
        for (V5Message message : messages) {
            text.append(message instanceof V5TextMessage ? ((V5TextMessage) message).getContent() : "[message type " + message.getMessage_type() + "]").append('\n');
        }
        listView.setText(text);
    }
}
