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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for the code redeem offer. The user types a code and redeems it; the server
 * grants the prize for a known code not used before by this uid, and refuses any other.
 */
public class OfferWallCodeRedeemOfferActivity extends GarlaviaSdkBaseActivity {

    private CodeRedeemOffer offer;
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
            setContentView(R.layout.offer_wall_code_redeem_offer);
            TextView headTitle = (TextView) findViewById(R.id.OfferWallHeadTitle);
            headTitle.setText(CodeRedeemOffer.getTypeName());
            ImageView backButton = (ImageView) findViewById(R.id.OfferWallHeadBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            this.scrollLayout = (ScrollView) findViewById(R.id.OfferWallCodeRedeemOfferScrollLayout);
            // Content stays hidden until buildOffer succeeds.
            this.scrollLayout.setVisibility(View.INVISIBLE);
            this.swipeLayout = (SwipeRefreshLayout) findViewById(R.id.OfferWallCodeRedeemOfferSwipeLayout);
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
            new API().request("offerwall_code_redeem_get", new JSONObject(), new APICallback() {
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
                        JSONObject wallInfo = json.getJSONObject("data").getJSONObject("code_redeem_info");
                        // Anything other than a successful result of type "code_redeem" counts as
                        // the offer no longer existing.
                        if (result && wallInfo.getString("type").compareTo("code_redeem") == 0) {
                            offer = new CodeRedeemOffer(wallInfo);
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

    /* Build code redeem offer info here */
    private void buildOffer() {
        ImageView logoImage = (ImageView) findViewById(R.id.OfferWallCodeRedeemOfferImage);
        TextView titleText = (TextView) findViewById(R.id.OfferWallCodeRedeemOfferTitle);
        TextView subTitle1 = (TextView) findViewById(R.id.OfferWallCodeRedeemOfferSubTitle1);
        TextView subTitle2 = (TextView) findViewById(R.id.OfferWallCodeRedeemOfferSubTitle2);
        TextView prizeText = (TextView) findViewById(R.id.OfferWallCodeRedeemOfferPrize);
        EditText codeInput = (EditText) findViewById(R.id.OfferWallCodeRedeemOfferCodeInput);
        Button redeemButton = (Button) findViewById(R.id.OfferWallCodeRedeemOfferRedeemButton);
        TextView actionDescriptionText = (TextView) findViewById(R.id.OfferWallCodeRedeemOfferActionDescription);
        TextView actionStepText = (TextView) findViewById(R.id.OfferWallCodeRedeemOfferActionStep);
        TextView descriptionText = (TextView) findViewById(R.id.OfferWallCodeRedeemOfferDescription);

        Picasso.with(this).load(offer.getImageUrl()).into(logoImage);
        titleText.setText(offer.getTitle());
        subTitle1.setText(offer.getSubTitle1());
        subTitle2.setText(offer.getSubTitle2());
        prizeText.setText(offer.getPrizeTag());
        prizeText.setTextColor(offer.highlight ? Color.RED : Color.BLACK);

        // The typed code survives refreshes; only the hint and labels are set here.
        codeInput.setHint(Language.show(R.string.offer_wall_code_redeem_hint));
        redeemButton.setText(Language.show(R.string.btn_redeem));
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAction();
            }
        });

        actionDescriptionText.setText(Language.show(R.string.offer_wall_code_redeem_action_description));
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
     * Sends the typed code. An empty code is refused here without a request. A code the server
     * refuses shows why (unknown or already used) and keeps the screen open for another try.
     */
    private void redeemAction() {
        EditText codeInput = (EditText) findViewById(R.id.OfferWallCodeRedeemOfferCodeInput);
        String code = codeInput.getText().toString().trim();
        if (code.length() == 0) {
            showAlert(Language.show(R.string.offer_wall_code_redeem_empty), R.string.alert_title_tips, null);
            return;
        }
        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fetchOffer();
            }
        };
        try {
            JSONObject json = new JSONObject().put("code", code);
            this.progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing), true, false);
            new API().request("offerwall_code_redeem", json, new APICallback() {
                @Override
                public void onFinished(Object... object) {
                    JSONObject json = (JSONObject) object[0];
                    try {
                        boolean result = json.getBoolean("result");
                        String resultCode = json.getString("resultCode");
                        JSONObject data = json.getJSONObject("data");
                        if (result) {
                            int prize = data.getInt("prize");
                            // Coins are reported to the host listener before any dialog and
                            // whether or not the screen is finishing.
                            GarlaviaSdk.listener.onAddCoin(prize);
                            showAlert(Language.show(R.string.offer_wall_code_redeem_complete, new String[]{Integer.toString(prize), GarlaviaSdk.getUnit()}),
                                    R.string.alert_title_congratulations, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finishOfferWallDetail();
                                        }
                                    });
                        } else if (resultCode.equals("invalid_code")) {
                            showAlert(Language.show(R.string.offer_wall_code_redeem_invalid), R.string.alert_title_tips, null);
                        } else if (resultCode.equals("code_used")) {
                            showAlert(Language.show(R.string.offer_wall_code_redeem_used), R.string.alert_title_tips, null);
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
        // Refreshes the state each time the screen comes back to the front.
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
