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
 * Detail screen for one download offer chosen by the "wall_id" extra. The user accepts the offer,
 * installs the app from the store, then redeems the prize. The server status and whether the
 * package is installed decide which one button shows.
 */
public class OfferWallDownloadOfferActivity extends GarlaviaSdkBaseActivity {

    private DownloadOffer offer;
    private SwipeRefreshLayout swipeLayout;
    private ScrollView scrollLayout;
    private ProgressDialog progressDialog;
    private boolean isFetchingOffer = false;
    private int wallId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK initialised, the screen closes at once and no layout or request is made.
        if (!GarlaviaSdk.isInit) {
            this.finish();
        } else {
            setContentView(R.layout.offer_wall_download_offer);
            // 0 when the extra is missing; the server then answers offer_not_exists.
            this.wallId = getIntent().getIntExtra("wall_id", 0);
            TextView headTitle = (TextView) findViewById(R.id.OfferWallHeadTitle);
            headTitle.setText(DownloadOffer.getTypeName());
            ImageView backButton = (ImageView) findViewById(R.id.OfferWallHeadBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            this.scrollLayout = (ScrollView) findViewById(R.id.OfferWallDownloadOfferScrollLayout);
            // Content stays hidden until buildOffer succeeds.
            this.scrollLayout.setVisibility(View.INVISIBLE);
            this.swipeLayout = (SwipeRefreshLayout) findViewById(R.id.OfferWallDownloadOfferSwipeLayout);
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
            try {
                JSONObject json = new JSONObject().put("wall_id", this.wallId);
                this.progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_loading), true, false);
                new API().request("offerwall_download_get", json, new APICallback() {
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
                            JSONObject wallInfo = json.getJSONObject("data").getJSONObject("download_info");
                            // Anything other than a successful result of type "download" counts
                            // as the offer no longer existing.
                            if (result && wallInfo.getString("type").compareTo("download") == 0) {
                                offer = new DownloadOffer(wallInfo);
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
            } catch (JSONException e) {
                e.printStackTrace();
                showAlert(Language.show(R.string.alert_message_connection_error), R.string.alert_title_tips, errorAlertClickListener);
            }
        }
    }

    /* Build download offer info here */
    private void buildOffer() {
        ImageView logoImage = (ImageView) findViewById(R.id.OfferWallDownloadOfferImage);
        TextView titleText = (TextView) findViewById(R.id.OfferWallDownloadOfferTitle);
        TextView subTitle1 = (TextView) findViewById(R.id.OfferWallDownloadOfferSubTitle1);
        TextView subTitle2 = (TextView) findViewById(R.id.OfferWallDownloadOfferSubTitle2);
        TextView prizeText = (TextView) findViewById(R.id.OfferWallDownloadOfferPrize);
        Button acceptButton = (Button) findViewById(R.id.OfferWallDownloadOfferAcceptButton);
        Button installButton = (Button) findViewById(R.id.OfferWallDownloadOfferInstallButton);
        Button redeemButton = (Button) findViewById(R.id.OfferWallDownloadOfferRedeemButton);
        TextView actionDescriptionText = (TextView) findViewById(R.id.OfferWallDownloadOfferActionDescription);
        TextView actionStepText = (TextView) findViewById(R.id.OfferWallDownloadOfferActionStep);
        TextView descriptionText = (TextView) findViewById(R.id.OfferWallDownloadOfferDescription);

        acceptButton.setVisibility(View.GONE);
        installButton.setVisibility(View.GONE);
        redeemButton.setVisibility(View.GONE);

        // "available" shows accept. "accept" shows redeem once the package is installed and
        // install before that. "complete" shows no button.
        if (offer.getStatus().compareTo("available") == 0) {
            acceptButton.setVisibility(View.VISIBLE);
        } else if (offer.getStatus().compareTo("accept") == 0) {
            if (Util.isAppInstalled(this, offer.getPackageName())) {
                redeemButton.setVisibility(View.VISIBLE);
            } else {
                installButton.setVisibility(View.VISIBLE);
            }
        }
        acceptButton.setText(Language.show(R.string.btn_start));
        installButton.setText(Language.show(R.string.btn_install));
        redeemButton.setText(Language.show(R.string.btn_redeem));

        Picasso.with(this).load(offer.getImageUrl()).into(logoImage);
        titleText.setText(offer.getTitle());
        subTitle1.setText(offer.getSubTitle1());
        subTitle2.setText(offer.getSubTitle2());
        prizeText.setText(offer.getPrizeTag());
        prizeText.setTextColor(offer.highlight ? Color.RED : Color.BLACK);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptAction();
            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAction();
            }
        });

        actionDescriptionText.setText(Language.show(R.string.offer_wall_download_action_description));
        actionStepText.setText(offer.getActionStep());
        descriptionText.setText(offer.getDescription());
        this.scrollLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The store link carries the appKey as the campaign, as the buff download hint does.
     */
    private void openStore() {
        Util.openAppStore(this, offer.getPackageName(), "utm_source=sdkvendor&utm_medium=offerwall&utm_campaign=" + GarlaviaSdk.appKey);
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
     * Accepts the offer on the server, then sends the user to the store. On return, onResume
     * refetches and the install or redeem button shows. Errors refetch the offer.
     */
    private void acceptAction() {
        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fetchOffer();
            }
        };
        try {
            JSONObject json = new JSONObject().put("wall_id", this.wallId);
            this.progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing), true, false);
            new API().request("offerwall_download_accept", json, new APICallback() {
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
        } catch (JSONException e) {
            e.printStackTrace();
            showAlert(Language.show(R.string.alert_message_connection_error), R.string.alert_title_tips, errorAlertClickListener);
        }
    }

    /**
     * Claims the prize once the app is installed. Failure alerts refetch the offer instead of
     * closing the screen.
     */
    private void redeemAction() {
        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fetchOffer();
            }
        };
        try {
            JSONObject json = new JSONObject().put("wall_id", this.wallId);
            this.progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing), true, false);
            new API().request("offerwall_download_redeem", json, new APICallback() {
                @Override
                public void onFinished(Object... object) {
                    JSONObject json = (JSONObject) object[0];
                    try {
                        boolean result = json.getBoolean("result");
                        json.getString("resultCode");
                        JSONObject data = json.getJSONObject("data");
                        if (result) {
                            int prize = data.getInt("prize");
                            // Coins are reported to the host listener before any dialog and
                            // whether or not the screen is finishing.
                            GarlaviaSdk.listener.onAddCoin(prize);
                            showAlert(Language.show(R.string.offer_wall_download_complete, new String[]{Integer.toString(prize), GarlaviaSdk.getUnit()}),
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
        } catch (JSONException e) {
            e.printStackTrace();
            showAlert(Language.show(R.string.alert_message_connection_error), R.string.alert_title_tips, errorAlertClickListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the state each time the user returns, for example from the store.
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
