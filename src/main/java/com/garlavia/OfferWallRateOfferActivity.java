package com.garlavia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
 * Detail screen for the rate offer. The user rates the app in the store (accepting the offer on
 * the server first when it is still "available"), then redeems the prize. RateOffer.isDone
 * switches the rate button to redeem.
 */
public class OfferWallRateOfferActivity extends GarlaviaSdkBaseActivity {

    private RateOffer offer;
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
            setContentView(R.layout.offer_wall_rate_offer);
            TextView headTitle = (TextView) findViewById(R.id.OfferWallHeadTitle);
            headTitle.setText(RateOffer.getTypeName());
            ImageView backButton = (ImageView) findViewById(R.id.OfferWallHeadBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            this.scrollLayout = (ScrollView) findViewById(R.id.OfferWallRateOfferScrollLayout);
            // Content stays hidden until buildOffer succeeds.
            this.scrollLayout.setVisibility(View.INVISIBLE);
            this.swipeLayout = (SwipeRefreshLayout) findViewById(R.id.OfferWallRateOfferSwipeLayout);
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
            new API().request("offerwall_rate_get", new JSONObject(), new APICallback() {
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
                        JSONObject wallInfo = json.getJSONObject("data").getJSONObject("rate_info");
                        // Anything other than a successful result of type "rate" counts as the
                        // offer no longer existing.
                        if (result && wallInfo.getString("type").compareTo("rate") == 0) {
                            offer = new RateOffer(wallInfo);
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

    /* Build rate offer info here */
    private void buildOffer() {
        ImageView logoImage = (ImageView) findViewById(R.id.OfferWallRateOfferImage);
        TextView titleText = (TextView) findViewById(R.id.OfferWallRateOfferTitle);
        TextView subTitle1 = (TextView) findViewById(R.id.OfferWallRateOfferSubTitle1);
        TextView prizeText = (TextView) findViewById(R.id.OfferWallRateOfferPrize);
        Button rateButton = (Button) findViewById(R.id.OfferWallRateOfferRateButton);
        Button redeemButton = (Button) findViewById(R.id.OfferWallRateOfferRedeemButton);
        TextView actionDescriptionText = (TextView) findViewById(R.id.OfferWallRateOfferActionDescription);
        TextView actionStepText = (TextView) findViewById(R.id.OfferWallRateOfferActionStep);

        rateButton.setVisibility(View.GONE);
        redeemButton.setVisibility(View.GONE);

        // "available" shows rate. "accept" shows redeem once the store was opened and rate before
        // that. "complete" shows no button.
        if (offer.getStatus().compareTo("available") == 0) {
            rateButton.setVisibility(View.VISIBLE);
        } else if (offer.getStatus().compareTo("accept") == 0) {
            if (RateOffer.isDone) {
                redeemButton.setVisibility(View.VISIBLE);
            } else {
                rateButton.setVisibility(View.VISIBLE);
            }
        }
        rateButton.setText(Language.show(R.string.btn_rate));
        redeemButton.setText(Language.show(R.string.btn_redeem));

        Picasso.with(this).load(offer.getImageUrl()).into(logoImage);
        titleText.setText(offer.getTitle());
        subTitle1.setText(offer.getSubTitle1());
        prizeText.setText(offer.getPrizeTag());
        prizeText.setTextColor(offer.highlight ? Color.RED : Color.BLACK);

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateAction();
            }
        });
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAction();
            }
        });

        actionDescriptionText.setText(Language.show(R.string.offer_wall_rate_action_description));
        actionStepText.setText(offer.getActionStep());
        this.scrollLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the user to the store page to rate. isDone is set on leaving, without any check that
     * a rating was given; on return, the onResume fetch rebuilds the screen with redeem.
     */
    private void openStore() {
        Util.openAppStore(this, offer.getPackageName());
        RateOffer.isDone = true;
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
     * An "available" offer is accepted on the server before the store opens; an accepted one goes
     * straight to the store. Errors refetch the offer.
     */
    private void rateAction() {
        if (offer.getStatus().compareTo("available") != 0) {
            openStore();
            return;
        }
        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fetchOffer();
            }
        };
        this.progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing), true, false);
        new API().request("offerwall_rate_accept", new JSONObject(), new APICallback() {
            @Override
            public void onFinished(Object... object) {
                progressDialog.dismiss();
                JSONObject json = (JSONObject) object[0];
                try {
                    boolean result = json.getBoolean("result");
                    json.getString("resultCode");
                    if (result) {
                        openStore();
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
     * Claims the prize after rating. Failure alerts refetch the offer instead of closing the
     * screen.
     */
    private void redeemAction() {
        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fetchOffer();
            }
        };
        this.progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing), true, false);
        new API().request("offerwall_rate_redeem", new JSONObject(), new APICallback() {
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
                        RateOffer.isDone = false;
                        showAlert(Language.show(R.string.offer_wall_rate_complete, new String[]{Integer.toString(prize), GarlaviaSdk.getUnit()}),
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

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the state each time the user returns, for example from rating in the store.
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
