package com.garlavia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for the Facebook invite offer. The user invites friends through Facebook; a
 * completed invite is reported to the server, which then holds a prize to collect and starts the
 * offer's cooldown.
 */
public class OfferWallFacebookInviteFriendOfferActivity extends GarlaviaSdkBaseActivity {

    private FacebookInviteFriendOffer offer;
    private SwipeRefreshLayout swipeLayout;
    private ScrollView scrollLayout;
    private ProgressDialog progressDialog;
    private boolean isFetchingOffer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK initialised, the screen closes at once and no layout or request is made.
        if (!GarlaviaSdk.isInit) {
            this.finish();
        } else {
            setContentView(R.layout.offer_wall_facebook_invite_friend_offer);
            TextView headTitle = (TextView) findViewById(R.id.OfferWallHeadTitle);
            headTitle.setText(FacebookInviteFriendOffer.getTypeName());
            ImageView backButton = (ImageView) findViewById(R.id.OfferWallHeadBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            this.scrollLayout = (ScrollView) findViewById(R.id.OfferWallFacebookInviteFriendOfferScrollLayout);
            // Content stays hidden until buildOffer succeeds.
            this.scrollLayout.setVisibility(View.INVISIBLE);
            this.swipeLayout = (SwipeRefreshLayout) findViewById(R.id.OfferWallFacebookInviteFriendOfferSwipeLayout);
            // Pull-to-refresh is only enabled while the content is scrolled to the top.
            this.scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    swipeLayout.setEnabled(scrollLayout.getScrollY() == 0);
                }
            });
            this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeLayout.setRefreshing(true);
                    fetchOffer();
                }
            });
            // onResume calls fetchOffer again right after this; the isFetchingOffer guard drops
            // that second call while this one is pending.
            this.fetchOffer();
        }
    }

    /**
     * Loads the offer and rebuilds the view. Only one request runs at a time. Not-found and parse
     * errors show a non-cancelable alert whose button closes the screen.
     */
    private void fetchOffer() {
        if (!this.isFetchingOffer) {
            this.isFetchingOffer = true;
            final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finishOfferWallDetail();
                }
            };
            this.progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_loading), true, false);
            new API().request("offerwall_facebook_invite_friend_get", new JSONObject(), new APICallback() {
                @Override
                public void onFinished(Object... object) {
                    // Reset before parsing, so a malformed reply still allows another fetch.
                    progressDialog.dismiss();
                    swipeLayout.setRefreshing(false);
                    isFetchingOffer = false;
                    JSONObject json = (JSONObject) object[0];
                    try {
                        boolean result = json.getBoolean("result");
                        // A missing "resultCode" throws and shows the connection-error alert.
                        json.getString("resultCode");
                        JSONObject wallInfo = json.getJSONObject("data").getJSONObject("facebook_invite_friend_info");
                        // Anything other than a successful result of type "facebook_invite_friend"
                        // counts as the offer no longer existing.
                        if (result && wallInfo.getString("type").compareTo("facebook_invite_friend") == 0) {
                            offer = new FacebookInviteFriendOffer(wallInfo);
                            buildOffer();
                        } else {
                            showAlert(Language.show(R.string.alert_message_offer_not_exists), R.string.alert_title_tips, errorAlertClickListener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlert(Language.show(R.string.alert_message_connection_error), R.string.alert_title_tips, errorAlertClickListener);
                    }
                }
            });
        }
    }

    /* Build facebook invite friend offer info here */
    private void buildOffer() {
        ImageView logoImage = (ImageView) findViewById(R.id.OfferWallFacebookInviteFriendOfferImage);
        TextView titleText = (TextView) findViewById(R.id.OfferWallFacebookInviteFriendOfferTitle);
        TextView subTitle1 = (TextView) findViewById(R.id.OfferWallFacebookInviteFriendOfferSubTitle1);
        TextView subTitle2 = (TextView) findViewById(R.id.OfferWallFacebookInviteFriendOfferSubTitle2);
        TextView prizeText = (TextView) findViewById(R.id.OfferWallFacebookInviteFriendOfferPrize);
        Button inviteButton = (Button) findViewById(R.id.OfferWallFacebookInviteFriendOfferInviteButton);
        Button cdButton = (Button) findViewById(R.id.OfferWallFacebookInviteFriendOfferCDButton);
        Button collectButton = (Button) findViewById(R.id.OfferWallFacebookInviteFriendOfferCollectButton);
        TextView actionDescriptionText = (TextView) findViewById(R.id.OfferWallFacebookInviteFriendOfferActionDescription);
        TextView actionStepText = (TextView) findViewById(R.id.OfferWallFacebookInviteFriendOfferActionStep);
        TextView descriptionText = (TextView) findViewById(R.id.OfferWallFacebookInviteFriendOfferDescription);

        inviteButton.setVisibility(View.GONE);
        cdButton.setVisibility(View.GONE);
        collectButton.setVisibility(View.GONE);

        // A positive prize is waiting to be collected. Otherwise the invite is offered once the
        // cooldown has passed, and a disabled cooldown button shows before that.
        if (offer.getPrize() > 0) {
            collectButton.setVisibility(View.VISIBLE);
        } else if (Util.getCurrentTimeStamp() < offer.getNextRewardedShareTime()) {
            cdButton.setVisibility(View.VISIBLE);
        } else {
            inviteButton.setVisibility(View.VISIBLE);
        }
        inviteButton.setText(Language.show(R.string.btn_do));
        cdButton.setText(Language.show(R.string.btn_cd));
        cdButton.setEnabled(false);
        collectButton.setText(Language.show(R.string.btn_collect));

        Picasso.with(this).load(offer.getImageUrl()).into(logoImage);
        titleText.setText(offer.getTitle());
        subTitle1.setText(offer.getSubTitle1());
        subTitle2.setText(offer.getSubTitle2());
        prizeText.setText(offer.getPrizeTag());
        prizeText.setTextColor(offer.highlight ? Color.RED : Color.BLACK);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteAction();
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAction();
            }
        });

        actionDescriptionText.setText(Language.show(R.string.offer_wall_facebook_invite_friend_action_description));
        actionStepText.setText(offer.getActionStep());
        descriptionText.setText(offer.getDescription());
        this.scrollLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the progress dialog, then shows a non-cancelable alert whose only button runs
     * listener. Skipped once the screen is finishing, since its window may already be gone.
     */
    private void showAlert(String message, int titleResId, DialogInterface.OnClickListener listener) {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setTitle(Language.show(titleResId))
                    .setPositiveButton(Language.show(R.string.btn_confirm), listener)
                    .setCancelable(false)
                    .show();
        }
    }

    private void finishOfferWallDetail() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.finish();
    }

    /**
     * Opens the Facebook invite with the offer's app link and preview image. Only an invite that
     * Facebook reports as completed is sent to the server; then the offer is refetched and shows
     * the collect button. A cancelled invite changes nothing.
     */
    private void inviteAction() {
        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fetchOffer();
            }
        };
        FacebookController.invite(this, offer.getAppLinkUrl(), offer.getPreviewImageUrl(), new Callback() {
            @Override
            public void onFinished(Object... obj) {
                Boolean didComplete = (Boolean) obj[0];
                Log.v("FacebookController invite callback: " + didComplete);
                if (didComplete) {
                    progressDialog = ProgressDialog.show(OfferWallFacebookInviteFriendOfferActivity.this, "", Language.show(R.string.dialog_message_processing), true, false);
                    new API().request("offerwall_facebook_invite_friend_complete", new JSONObject(), new APICallback() {
                        @Override
                        public void onFinished(Object... object) {
                            progressDialog.dismiss();
                            JSONObject json = (JSONObject) object[0];
                            try {
                                boolean result = json.getBoolean("result");
                                json.getString("resultCode");
                                if (result) {
                                    fetchOffer();
                                } else {
                                    showAlert(Language.show(R.string.alert_message_connection_error), R.string.alert_title_tips, errorAlertClickListener);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showAlert(Language.show(R.string.alert_message_connection_error), R.string.alert_title_tips, errorAlertClickListener);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Collects the prize the completed invite left waiting. Failure alerts refetch the offer
     * instead of closing the screen.
     */
    private void redeemAction() {
        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fetchOffer();
            }
        };
        this.progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing), true, false);
        new API().request("offerwall_facebook_invite_friend_redeem", new JSONObject(), new APICallback() {
            @Override
            public void onFinished(Object... object) {
                JSONObject json = (JSONObject) object[0];
                try {
                    boolean result = json.getBoolean("result");
                    json.getString("resultCode");
                    JSONObject data = json.getJSONObject("data");
                    if (result) {
                        int prize = data.getInt("prize");
                        // Coins are reported to the host listener before any dialog and whether
                        // or not the screen is finishing.
                        GarlaviaSdk.listener.onAddCoin(prize);
                        showAlert(Language.show(R.string.offer_wall_facebook_invite_friend_complete, new String[]{Integer.toString(prize), GarlaviaSdk.getUnit()}),
                                R.string.alert_title_congratulations, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishOfferWallDetail();
                                    }
                                });
                    } else {
                        showAlert(Language.show(R.string.alert_message_connection_error), R.string.alert_title_tips, errorAlertClickListener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlert(Language.show(R.string.alert_message_connection_error), R.string.alert_title_tips, errorAlertClickListener);
                }
            }
        });
    }

    /**
     * The Facebook login and invite screens answer this activity; their callbacks fire only once
     * the result is handed on to FacebookController.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the state each time the user returns, for example from the invite.
        this.fetchOffer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both are null when onCreate finished early.
        if (this.swipeLayout != null) {
            this.swipeLayout.setRefreshing(false);
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}
