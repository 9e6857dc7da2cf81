/*
 * Shows one retention offer, fetched by the id passed in the launching intent, and walks the user
 * from installing or opening the offer's app to redeeming its prize. Each fetch (on create, on
 * resume, on pull-to-refresh, and when a cooldown ends) parses the reply into a RetentionOffer and
 * rebuilds the whole screen through buildOffer. buildOffer picks the single visible action from
 * two pieces of shared state: retentionCD, copied from the offer, and isDone, set once openAction
 * has launched the app. A successful redeem credits coins through the SDK listener and closes the
 * screen, and finishOfferWallDetail and onDestroy release the dialog and timer.
 */
package com.garlavia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class OfferWallRetentionOfferActivity extends GarlaviaSdkBaseActivity {

    private RetentionOffer offer;
    private SwipeRefreshLayout swipeLayout;
    private ScrollView scrollLayout;
    private ProgressDialog progressDialog;
    private CountDownTimer countDownTimer;
    /**
     * Guards against overlapping requests; on first launch onCreate and onResume both call
     * fetchOffer, and the second call is dropped while the first is pending.
     */
    private boolean isFetchingOffer = false;
    /**
     * Copied from each fetched offer; above zero, buildOffer shows a countdown instead of any
     * action button.
     */
    private int retentionCD = 0;
    private int retentionId = 0;
    /**
     * Set after the offer's app is launched, so the next rebuild shows the redeem button and the
     * coin prize; never saved, so it lasts only as long as this instance.
     */
    private boolean isDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without SDK init the screen closes before any view is set up, which is why onDestroy
        // null-checks swipeLayout.
        if (!GarlaviaSdk.isInit) {
            this.finish();
        } else {
            setContentView(R.layout.offer_wall_retention_offer);
            Intent intent = getIntent();
            // Bundle.getInt returns 0 when the extra is absent, so a missing id is sent to the
            // server as 0.
            this.retentionId = intent.getExtras().getInt("retention_id");
            TextView headTitle = (TextView) findViewById(R.id.OfferWallHeadTitle);
            headTitle.setText(RetentionOffer.getTypeName());
            ImageView backButton = (ImageView) findViewById(R.id.OfferWallHeadBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            this.scrollLayout = (ScrollView) findViewById(R.id.OfferWallRetentionOfferScrollLayout);
            // Kept invisible until buildOffer has filled in the views, so an empty layout is never
            // shown.
            this.scrollLayout.setVisibility(View.INVISIBLE);
            this.swipeLayout = (SwipeRefreshLayout) findViewById(R.id.OfferWallRetentionOfferSwipeLayout);
            // Pull-to-refresh is only enabled while the content is scrolled to the top.
            this.scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Scrolling back to exactly zero re-enables it; any other position disables it
                    // so a downward drag scrolls instead.
                    swipeLayout.setEnabled(scrollLayout.getScrollY() == 0);
                }
            });
            this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // If a fetch is already running, fetchOffer ignores this call, and the running
                    // request's callback clears the spinner.
                    swipeLayout.setRefreshing(true);
                    fetchOffer();
                }
            });
            this.fetchOffer();
        }
    }

    private void fetchOffer() {
        if (!this.isFetchingOffer) {
            this.isFetchingOffer = true;
            // Every failure alert in this method closes the screen on confirm, unlike
            // redeemAction's alerts, which refetch.
            final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finishOfferWallDetail();
                }
            };
            try {
                JSONObject json = new JSONObject().put("retention_id", this.retentionId);
                // Indeterminate and not cancelable, so the user cannot dismiss it while the
                // request runs.
                this.progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_loading), true, false);
                new API().request("offerwall_retention_get", json, new APICallback() {
                    @Override
                    public void onFinished(Object... object) {
                        // The spinner, dialog and guard flag are cleared before parsing, so a
                        // malformed reply still allows a later fetch.
                        progressDialog.dismiss();
                        swipeLayout.setRefreshing(false);
                        isFetchingOffer = false;
                        JSONObject json = (JSONObject) object[0];

                        try {
                            boolean result = json.getBoolean("result");
                            json.getString("resultCode");
                            JSONObject wallInfo = json.getJSONObject("data").getJSONObject("retention_info");
                            // The offer is built only when result is true and the type is exactly
                            // "retention"; anything else shows the offer-not-exists alert.
                            if (result && wallInfo.getString("type").compareTo("retention") == 0) {
                                offer = new RetentionOffer(wallInfo);
                                retentionCD = offer.getRetentionCD();
                                // A screen destroyed while the request ran builds nothing, so no
                                // countdown outlives it.
                                if (!isDestroyed()) {
                                    buildOffer();
                                }
                            } else {
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(OfferWallRetentionOfferActivity.this)
                                            .setMessage(Language.show(R.string.alert_message_offer_not_exists))
                                            .setTitle(Language.show(R.string.alert_title_tips))
                                            .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                            .setCancelable(false)
                                            .show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing key or wrong type anywhere in the reply lands here and is
                            // reported as a connection error.
                            if (!isFinishing()) {
                                new AlertDialog.Builder(OfferWallRetentionOfferActivity.this)
                                        .setMessage(Language.show(R.string.alert_message_connection_error))
                                        .setTitle(Language.show(R.string.alert_title_tips))
                                        .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                        .setCancelable(false)
                                        .show();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                if (!isFinishing()) {
                    new AlertDialog.Builder(this)
                            .setMessage(Language.show(R.string.alert_message_connection_error))
                            .setTitle(Language.show(R.string.alert_title_tips))
                            .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                            .setCancelable(false)
                            .show();
                }
            }
        }
    }

    private void buildOffer(){
        // A refetch rebuilds the screen, so the previous countdown is stopped first; otherwise two
        // timers would tick and both would refetch when they end.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        ImageView logoImage = (ImageView) findViewById(R.id.OfferWallRetentionOfferImage);
        TextView titleText = (TextView) findViewById(R.id.OfferWallRetentionOfferTitle);
        TextView subTitle1 = (TextView) findViewById(R.id.OfferWallRetentionOfferSubTitle1);
        TextView subTitle2 = (TextView) findViewById(R.id.OfferWallRetentionOfferSubTitle2);
        TextView prizeText = (TextView) findViewById(R.id.OfferWallRetentionOfferPrize);
        Button timeLeftButton = (Button) findViewById(R.id.OfferWallRetentionOfferCDButton);
        Button openButton = (Button) findViewById(R.id.OfferWallRetentionOfferOpenButton);
        Button redeemButton = (Button) findViewById(R.id.OfferWallRetentionOfferRedeemButton);
        Button downloadButton = (Button) findViewById(R.id.OfferWallRetentionOfferDownloadButton);
        TextView actionDescriptionText = (TextView) findViewById(R.id.OfferWallRetentionOfferActionDescription);
        TextView actionStepText = (TextView) findViewById(R.id.OfferWallRetentionOfferActionStep);
        TextView descriptionText = (TextView) findViewById(R.id.OfferWallRetentionOfferDescription);

        // All four action buttons are hidden first, and at most one is shown again: countdown when
        // retentionCD > 0, else redeem if isDone, else open if the app is installed, else
        // download.
        timeLeftButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        openButton.setVisibility(View.GONE);
        redeemButton.setVisibility(View.GONE);

        if (this.retentionCD > 0) {
            timeLeftButton.setVisibility(View.VISIBLE);
            // Both times are in seconds, so the difference is scaled to milliseconds, with one
            // tick per second.
            this.countDownTimer = new CountDownTimer((this.offer.getNextRetentionTime() - Util.getCurrentTimeStamp()) * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Looked up again on each tick rather than reusing the outer local.
                    Button timeLeftButton = (Button) findViewById(R.id.OfferWallRetentionOfferCDButton);
                    // Whole seconds remaining. Example: 3725 s gives 1 hour (rest 125), then 2
                    // minutes (rest 5), then 5 seconds.
                    int timeLeft = Math.round(millisUntilFinished / 1000);
                    String timeLeftString = "";
                    if (timeLeft >= 3600) {
                        timeLeftString += (int) Math.floor(timeLeft / 3600) + Language.show(R.string.unit_hour);
                        timeLeft %= 3600;
                    }
                    if (timeLeft >= 60) {
                        timeLeftString += (int) Math.floor(timeLeft / 60) + Language.show(R.string.unit_mintue);
                        timeLeft %= 60;
                    }
                    // Seconds are always appended, so under a minute shows only seconds, and a
                    // whole hour still ends with "0" seconds.
                    timeLeftString += timeLeft + Language.show(R.string.unit_second);
                    timeLeftButton.setText(timeLeftString);
                }

                @Override
                public void onFinish() {
                    // Cooldown over: refetching rebuilds the screen with the server's new state.
                    fetchOffer();
                }
            }.start();
        } else {
            if (this.isDone) {
                redeemButton.setVisibility(View.VISIBLE);
            } else {
                if (Util.isAppInstalled(this, this.offer.getPackageName())) {
                    openButton.setVisibility(View.VISIBLE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // Picasso loads the offer image asynchronously into the logo view.
        Picasso.with(this)
                .load(offer.getImageUrl())
                .into(logoImage);
        titleText.setText(offer.getTitle());
        subTitle1.setText(offer.getSubTitle1());
        subTitle2.setText(offer.getSubTitle2());

        // Before the app has been opened the prize line shows the offer's own tag; afterwards it
        // shows the abbreviated coin amount with the SDK's unit.
        if (this.isDone) {
            prizeText.setText(Util.coinAbbreviation(offer.getPrize()) + " " + GarlaviaSdk.getUnit());
            prizeText.setVisibility(View.VISIBLE);
        } else {
            prizeText.setText(offer.getPrizeTag());
            prizeText.setVisibility(View.VISIBLE);
        }

        // Set on every rebuild so a later non-highlighted offer resets the colour to black.
        if (this.offer.highlight) {
            prizeText.setTextColor(Color.RED);
        } else {
            prizeText.setTextColor(Color.BLACK);
        }

        // Listeners are attached to all three buttons on every rebuild, whether or not they are
        // visible; each reads the current offer when clicked.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openAppStore(OfferWallRetentionOfferActivity.this, offer.getPackageName());
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAction();
            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAction();
            }
        });

        actionDescriptionText.setText(Language.show(R.string.offer_retention_action_description));
        actionStepText.setText(this.offer.getActionStep());
        descriptionText.setText(this.offer.getDescription());

        this.scrollLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Single exit path for the screen: releases the loading dialog and the countdown before
     * finishing, so neither outlives the activity.
     */
    private void finishOfferWallDetail() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        this.finish();
    }

    /**
     * Sends the redeem request for the current retention id. On success the prize is credited and
     * a confirm alert closes the screen; on a false result or a parse error the alert's confirm
     * refetches the offer instead of closing.
     */
    private void redeemAction() {
        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fetchOffer();
            }
        };
        try {
            JSONObject json = new JSONObject().put("retention_id", this.retentionId);
            // Not cancelable, so the user cannot tap redeem again while this request runs.
            this.progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing), true, false);
            new API().request("offerwall_retention_redeem", json, new APICallback() {
                @Override
                public void onFinished(Object... object) {
                    JSONObject json = (JSONObject) object[0];

                    try {
                        boolean result = json.getBoolean("result");
                        json.getString("resultCode");
                        JSONObject data = json.getJSONObject("data");
                        if (result) {
                            final int prize = data.getInt("prize");
                            // Coins are credited before the finishing check, so the prize still
                            // reaches the listener when the screen is already closing; only the
                            // alert is skipped.
                            GarlaviaSdk.listener.onAddCoin(prize);
                            if (!isFinishing()) {
                                progressDialog.dismiss();
                                new AlertDialog.Builder(OfferWallRetentionOfferActivity.this)
                                        .setMessage(Language.show(R.string.alert_message_retention_complete, new String[]{Integer.toString(prize), GarlaviaSdk.getUnit()}))
                                        .setTitle(Language.show(R.string.alert_title_congratulations))
                                        .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cleared before finishing so this instance's next
                                                // rebuild would no longer offer redeem.
                                                isDone = false;
                                                finishOfferWallDetail();
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            }
                        } else {
                            if (!isFinishing()) {
                                progressDialog.dismiss();
                                new AlertDialog.Builder(OfferWallRetentionOfferActivity.this)
                                        .setMessage(Language.show(R.string.alert_message_connection_error))
                                        .setTitle(Language.show(R.string.alert_title_tips))
                                        .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                        .setCancelable(false)
                                        .show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                            new AlertDialog.Builder(OfferWallRetentionOfferActivity.this)
                                    .setMessage(Language.show(R.string.alert_message_connection_error))
                                    .setTitle(Language.show(R.string.alert_title_tips))
                                    .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (!isFinishing()) {
                progressDialog.dismiss();
                new AlertDialog.Builder(this)
                        .setMessage(Language.show(R.string.alert_message_connection_error))
                        .setTitle(Language.show(R.string.alert_title_tips))
                        .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                        .setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * Prefers a VIEW intent for the offer URL, bound to the offer's package; an empty URL leaves
     * intent null before the first check. When that intent is not available, the package's launch
     * intent is tried, and if that is unavailable too the screen closes.
     */
    private void openAction() {
        Intent intent = null;
        if (!this.offer.getUrl().equals("")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.offer.getUrl()));
            intent.setPackage(this.offer.getPackageName());
        }
        if (!Util.isIntentAvailable(this, intent)) {
            intent = getPackageManager().getLaunchIntentForPackage(this.offer.getPackageName());
        }
        if (!Util.isIntentAvailable(this, intent)) {
            finishOfferWallDetail();
        } else {
            startActivity(intent);
            // Set only after the app is actually started. When the user returns, onResume
            // refetches, and buildOffer then shows redeem unless the server reports a cooldown.
            this.isDone = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.fetchOffer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover the path where onCreate finished early without setting up views; the
        // timer is cancelled so a pending onFinish cannot refetch into a destroyed screen.
        if (this.swipeLayout != null) {
            this.swipeLayout.setRefreshing(false);
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }
}
