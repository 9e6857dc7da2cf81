/*
 * Shows one like-page offer and lets the user claim its prize. onCreate reads like_page_id from
 * the launching Intent, wires the header back button and pull-to-refresh, then calls fetchOffer.
 * fetchOffer asks the offerwall_like_page_get endpoint for the offer and hands a valid reply to
 * buildOffer, which fills the views. Tapping the like button opens the page and sets isDone. The
 * next fetch, such as the one onResume triggers, rebuilds the screen with a redeem button, and
 * redeemAction calls offerwall_like_page_redeem and credits the returned prize. The shared
 * progressDialog field holds whichever loading dialog is current.
 */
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

public class OfferWallLikePageOfferActivity extends GarlaviaSdkBaseActivity
{
    private SwipeRefreshLayout swipeLayout;
    private ScrollView scrollLayout;

    /**
     * Guards fetchOffer so only one get request is in flight at a time; the response callback
     * clears it.
     */
    private boolean isFetchingOffer = false;
    private int likePageId = 0;
    private LikePageOffer offer;
    /**
     * Set true once the like button is tapped. While true, buildOffer shows the redeem button and
     * the real prize instead of the like button and prize tag. It is reset to false only when the
     * redeem success dialog is confirmed.
     */
    private boolean isDone = false;

    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without SDK initialisation the activity closes at once and no views or listeners are set
        // up, so later lifecycle code must cope with null fields.
        if (!GarlaviaSdk.isInit)
        {
            this.finish();
        }
        else
        {
            setContentView(R.layout.offer_wall_like_page_offer);

			/* Get like_page_id from Intent */
            Intent intent = getIntent();
            // getInt yields 0 when the extras hold no like_page_id, and that 0 is then sent to the
            // server as the id.
            likePageId = intent.getExtras().getInt("like_page_id");

			/* Set header layout */
            TextView headTitle = (TextView) this.findViewById(R.id.OfferWallHeadTitle);
            headTitle.setText(LikePageOffer.getTypeName());

            ImageView backButton = (ImageView) this.findViewById(R.id.OfferWallHeadBack);
            backButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });

            scrollLayout = (ScrollView) findViewById(R.id.OfferWallLikePageOfferScrollLayout);
            // Stays hidden until buildOffer has data to show, so an empty layout is not seen while
            // the first request is pending.
            scrollLayout.setVisibility(View.INVISIBLE);

            swipeLayout = (SwipeRefreshLayout) findViewById(R.id.OfferWallLikePageOfferSwipeLayout);

            scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
            {
                @Override
                public void onScrollChanged()
                {
                    // Pull-to-refresh is enabled only when the scroll view is at its top, so an
                    // upward drag inside scrolled content scrolls instead of starting a refresh.
                    swipeLayout.setEnabled(scrollLayout.getScrollY() == 0);
                }
            });

            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // The spinner keeps running until the fetch callback clears it. If a fetch is
                    // already in flight, fetchOffer does nothing and that earlier callback stops
                    // the spinner.
                    swipeLayout.setRefreshing(true);
                    fetchOffer();
                }
            });

            // onResume runs after this and calls fetchOffer again. If this request is still
            // pending, the isFetchingOffer guard turns that second call into a no-op.
            fetchOffer();
        }
    }


    private void fetchOffer()
    {
        if (!isFetchingOffer)
        {
            isFetchingOffer = true;

            // A failed load leaves nothing useful to show, so confirming any loading error alert
            // closes the activity.
            DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    finishOfferWallDetail();
                }
            };

            try
            {
				/* Use JSONObject to prepare parameters */
                JSONObject json = new JSONObject().put("like_page_id", likePageId);
                // Indeterminate and not cancelable, so the user cannot dismiss it while the
                // request runs. The reference is kept so the callback, finishOfferWallDetail and
                // onDestroy can close it.
                progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_loading), true, false);

                new API().request("offerwall_like_page_get", json, new APICallback()
                {
                    @Override
                    public void onFinished(Object... object)
                    {
                        // Loading state is reset before the reply is parsed. As a result, success
                        // and every error path leave the dialog dismissed, the spinner stopped and
                        // fetching allowed again.
                        progressDialog.dismiss();
                        swipeLayout.setRefreshing(false);
                        isFetchingOffer = false;

                        JSONObject json = (JSONObject) object[0];

                        try
                        {
                            boolean result = json.getBoolean("result");
                            // The value is unused, but a missing resultCode throws JSONException
                            // and sends the reply to the connection-error alert.
                            json.getString("resultCode");
                            // A missing data or like_page_info object also throws here, before
                            // result is examined, so it also leads to the connection-error alert
                            // rather than the not-exists one.
                            JSONObject wallInfo = json.getJSONObject("data").getJSONObject("like_page_info");

                            // A reply is accepted only if result is true and the type is exactly
                            // like_page; any other type string shows the not-exists alert.
                            if (!result || wallInfo.getString("type").compareTo("like_page") != 0)
                            {
                                // isFinishing is checked because the reply can arrive after the
                                // activity has begun closing, and no alert should be shown over
                                // it.
                                if (!isFinishing())
                                {
                                    new AlertDialog.Builder(OfferWallLikePageOfferActivity.this)
                                            .setMessage(Language.show(R.string.alert_message_offer_not_exists))
                                            .setTitle(Language.show(R.string.alert_title_tips))
                                            .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                            .setCancelable(false)
                                            .show();
                                }
                            } else
                            {
                                // offer is replaced on each successful fetch; buildOffer reads it
                                // together with isDone.
                                offer = new LikePageOffer(wallInfo);
                                buildOffer();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (!isFinishing())
                            {
                                new AlertDialog.Builder(OfferWallLikePageOfferActivity.this)
                                        .setMessage(Language.show(R.string.alert_message_connection_error))
                                        .setTitle(Language.show(R.string.alert_title_tips))
                                        .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                        .setCancelable(false)
                                        .show();
                            }
                        }
                    }
                });
            } catch (JSONException e)
            {
                e.printStackTrace();
                if (!isFinishing())
                {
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


    /* Build like page offer info here */
    private void buildOffer()
    {
        // Views are looked up on every call because buildOffer runs after each successful fetch,
        // including refreshes and resumes.
        ImageView logoImage = (ImageView) this.findViewById(R.id.OfferWallLikePageOfferImage);
        TextView titleText = (TextView) this.findViewById(R.id.OfferWallLikePageOfferTitle);
        TextView subTitle1 = (TextView) this.findViewById(R.id.OfferWallLikePageOfferSubTitle1);
        TextView subTitle2 = (TextView) this.findViewById(R.id.OfferWallLikePageOfferSubTitle2);
        TextView prizeText = (TextView) this.findViewById(R.id.OfferWallLikePageOfferPrize);

        Button likeButton = (Button) this.findViewById(R.id.OfferWallLikePageOfferLikeButton);
        Button redeemButton = (Button) this.findViewById(R.id.OfferWallLikePageOfferRedeemButton);

        TextView actionDescriptionText = (TextView) this.findViewById(R.id.OfferWallLikePageOfferActionDescription);
        TextView actionStepText = (TextView) this.findViewById(R.id.OfferWallLikePageOfferActionStep);
        TextView descriptionText = (TextView) this.findViewById(R.id.OfferWallLikePageOfferDescription);

        // Both buttons are hidden first and then exactly one is shown, so rebuilding after isDone
        // changes never leaves both visible.
        likeButton.setVisibility(View.GONE);
        redeemButton.setVisibility(View.GONE);

        if (isDone)
        {
            redeemButton.setVisibility(View.VISIBLE);
        }
        else
        {
            likeButton.setVisibility(View.VISIBLE);
        }

        Picasso.with(this).load(offer.getImageUrl()).into(logoImage);
        titleText.setText(offer.getTitle());

        subTitle1.setText(offer.getSubTitle1());
        subTitle2.setText(offer.getSubTitle2());

        if (isDone)
        {
            // After a like, the abbreviated prize amount is shown with the SDK's coin unit. Before
            // a like, the offer's prize tag text is shown instead.
            prizeText.setText(Util.coinAbbreviation(offer.getPrize()) + " " + GarlaviaSdk.getUnit());
            prizeText.setVisibility(View.VISIBLE);
        }
        else
        {
            prizeText.setText(offer.getPrizeTag());
            prizeText.setVisibility(View.VISIBLE);
        }

        // The color is set in both branches, so a rebuild does not keep red from an earlier
        // highlighted offer.
        if (offer.highlight)
            prizeText.setTextColor(Color.RED);
        else
            prizeText.setTextColor(Color.BLACK);

        likeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Util.openFacebookPage(OfferWallLikePageOfferActivity.this, offer.getPageId());
                // Only the local flag changes here. The screen switches to the redeem button on
                // the next fetchOffer, such as the one onResume makes when the user returns.
                isDone = true;
            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                redeemAction();
            }
        });

        actionDescriptionText.setText(Language.show(R.string.offer_like_page_action_description));
        actionStepText.setText(offer.getActionStep());
        descriptionText.setText(offer.getDescription());
        // Revealed only after every view holds the offer's data.
        scrollLayout.setVisibility(ScrollView.VISIBLE);
    }

    /**
     * Alert buttons use this to close the screen. The progress dialog is dismissed first so it is
     * not left showing when the activity finishes.
     */
    private void finishOfferWallDetail()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        this.finish();
    }

    private void redeemAction()
    {
        // A redeem error reloads the offer instead of closing the screen, so the user can retry.
        // isDone stays true, so the rebuilt screen still shows the redeem button.
        DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                fetchOffer();
            }
        };

        try
        {
			/* Use JSONObject to prepare parameters */
            JSONObject json = new JSONObject().put("like_page_id", likePageId);
            // This uses the same progressDialog field as loading, so finishOfferWallDetail and
            // onDestroy dismiss whichever dialog is current.
            progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing), true, false);

            new API().request("offerwall_like_page_redeem", json, new APICallback()
            {
                public void onFinished(Object... object)
                {
                    JSONObject json = (JSONObject) object[0];
                    try
                    {
                        boolean result = json.getBoolean("result");
                        json.getString("resultCode");
                        JSONObject data = json.getJSONObject("data");

                        if (result)
                        {
                            // The prize comes from the redeem reply, not from the loaded offer.
                            // The same number is credited and shown in the alert: a prize of 50 is
                            // passed to onAddCoin as 50 and displayed as 50 with the unit.
                            int prize = data.getInt("prize");

                            // The credit goes to the SDK listener before the isFinishing check, so
                            // it happens even if the activity is closing when the reply arrives.
                            GarlaviaSdk.listener.onAddCoin(prize);

                            if (!isFinishing())
                            {
                                progressDialog.dismiss();
                                new AlertDialog.Builder(OfferWallLikePageOfferActivity.this)
                                        .setMessage(Language.show(R.string.alert_message_like_page_complete, new String[]{Integer.toString(prize), GarlaviaSdk.getUnit()}))
                                        .setTitle(Language.show(R.string.alert_title_congratulations))
                                        .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Clears the liked state, then closes the screen
                                                // together with any open dialog.
                                                isDone = false;
                                                finishOfferWallDetail();
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            }
                        }
                        else
                        {
                            if (!isFinishing())
                            {
                                progressDialog.dismiss();
                                new AlertDialog.Builder(OfferWallLikePageOfferActivity.this)
                                        .setMessage(Language.show(R.string.alert_message_connection_error))
                                        .setTitle(Language.show(R.string.alert_title_tips))
                                        .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                        .setCancelable(false)
                                        .show();
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        if (!isFinishing())
                        {
                            progressDialog.dismiss();
                            new AlertDialog.Builder(OfferWallLikePageOfferActivity.this)
                                    .setMessage(Language.show(R.string.alert_message_connection_error))
                                    .setTitle(Language.show(R.string.alert_title_tips))
                                    .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                }
            });
        } catch (JSONException e)
        {
            e.printStackTrace();
            if (!isFinishing())
            {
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

    @Override
    public void onResume()
    {
        super.onResume();
        // Fetching on every resume is what switches the screen after the user returns from the
        // page opened by the like button: buildOffer then sees isDone and shows the redeem button.
        fetchOffer();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The null checks cover the early finish in onCreate, where swipeLayout is never assigned,
        // and a progressDialog that has not been shown yet.
        if (swipeLayout != null)
        {
            swipeLayout.setRefreshing(false);
        }
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
}
