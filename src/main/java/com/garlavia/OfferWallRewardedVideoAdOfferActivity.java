/*
 * Shows the single rewarded-video offer and lets the user accept it, watch a video or redeem
 * coins. Each fetch asks the server for the offer, wraps the reply in a RewardedVideoAdOffer and
 * rebuilds the screen from it. buildOffer picks which one of the three action buttons is visible.
 * Those buttons start ads or redeem calls, and both of those end in another fetch. A direct-access
 * launch clicks the visible button once by itself. The boolean flags and the one shared progress
 * dialog carry state between the server callbacks and the activity lifecycle.
 */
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

public class OfferWallRewardedVideoAdOfferActivity extends GarlaviaSdkBaseActivity{
	
	/**
	 * Filled only when a fetch returns a valid offer; buildOffer reads it and must not run before
	 * that.
	 */
	private RewardedVideoAdOffer offer;
	/**
	 * One reference shared by the fetch and redeem flows, so whichever dialog was shown last is
	 * the one that gets dismissed.
	 */
	private ProgressDialog progressDialog;
	private SwipeRefreshLayout swipeLayout;
	private ScrollView scrollLayout;
	/**
	 * onCreate and onResume both call fetchOffer right after each other on first launch; this
	 * guard makes the second call a no-op while the first request is still in flight.
	 */
	private boolean isFetchingOffer = false; //avoid request multiple times.
	/**
	 * Chooses between the watch button (true) and the accept button (false) when the offer has no
	 * pending prize.
	 */
	private boolean isAccepted = true;
	/**
	 * Set in onResume and cleared in onPause; the ad-completion callback reads it to decide
	 * whether to refetch immediately or leave that to the next onResume.
	 */
	private boolean activityIsActive = false;
	/**
	 * Comes from the launching intent and is cleared by the first automatic accept or watch, so
	 * the automatic click happens only once per activity.
	 */
	private boolean isDirectAccess = false;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without SDK initialisation the activity closes straight away and never inflates its
        // layout.
        if(!GarlaviaSdk.isInit){
            finish();
        }else{
			setContentView(R.layout.offer_wall_rewarded_video_ad_offer);
			isDirectAccess = getIntent().getBooleanExtra("isDirectAccess", false);
			TextView headTitle = (TextView) findViewById(R.id.OfferWallHeadTitle);
			headTitle.setText(RewardedVideoAdOffer.getTypeName());
			
			ImageView backButton = (ImageView) findViewById(R.id.OfferWallHeadBack);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			scrollLayout = (ScrollView)findViewById(R.id.OfferWallRewardedVideoAdOfferScrollLayout);
			// Kept hidden until buildOffer has filled it, so empty placeholder views are never
			// shown.
			scrollLayout.setVisibility(View.INVISIBLE);
			
			swipeLayout = (SwipeRefreshLayout)findViewById(R.id.OfferWallRewardedVideoAdOfferSwipeLayout);
			scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					// Pull-to-refresh is enabled only at scroll position zero, so dragging down
					// inside scrolled content scrolls instead of starting a refresh.
					swipeLayout.setEnabled(scrollLayout.getScrollY() == 0);
				}
			});
			
			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					swipeLayout.setRefreshing(true);
					fetchOffer();
				}
			});
			
			
			fetchOffer();
        }
    }
	
	private void fetchOffer(){
		if(!isFetchingOffer){
			isFetchingOffer = true;
			progressDialog = ProgressDialog.show(OfferWallRewardedVideoAdOfferActivity.this,
					"",
					Language.show(R.string.dialog_message_loading),
					true, false);
			
			JSONObject json = new JSONObject();
			// The fetch error dialogs close the whole screen, unlike the redeem errors, which
			// retry the fetch.
			final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {finishOfferWallDetail();}
			};
			
			new API().request("offerwall_rewarded_video_ad_get", json, new APICallback() {
				@Override
				public void onFinished(Object... object) {
					// The spinner and refresh state are cleared before the reply is parsed, so
					// they stop on both the success and the failure path.
					progressDialog.dismiss();swipeLayout.setRefreshing(false);
					isFetchingOffer = false;
					JSONObject json = (JSONObject)object[0];
					
					try{
						boolean result = json.getBoolean("result");
						String resultCode = json.getString("resultCode");
						// A missing result, resultCode, data or rewarded_video_ad_info key throws
						// JSONException and lands in the connection-error branch rather than the
						// not-exists branch.
						JSONObject wallInfo = json.getJSONObject("data").getJSONObject("rewarded_video_ad_info");
						// The offer is rebuilt only when result is true and the info type is
						// exactly "rewarded_video_ad"; anything else shows the not-exists alert,
						// whose confirm finishes the activity.
						if(result && wallInfo.getString("type").compareTo("rewarded_video_ad") == 0){
							offer = new RewardedVideoAdOffer(wallInfo);
							buildOffer();
						}else{
							// Alerts are skipped once the activity is finishing, because a dialog
							// cannot be attached to a closing window.
							if(!isFinishing()){
								new AlertDialog.Builder(OfferWallRewardedVideoAdOfferActivity.this)
								.setMessage(Language.show(R.string.alert_message_offer_not_exists))
								.setTitle(Language.show(R.string.alert_title_tips))
								.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
								.setCancelable(false)
								.show();
							}
						}
					}catch (JSONException e){
						e.printStackTrace();
						if(!isFinishing()){
							new AlertDialog.Builder(OfferWallRewardedVideoAdOfferActivity.this)
							.setMessage(Language.show(R.string.alert_message_connection_error))
							.setTitle(Language.show(R.string.alert_title_tips))
							.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
							.setCancelable(false)
							.show();
						}
					}
				}
			});
		}
	}
	
	private void buildOffer(){
		ImageView logoImage = (ImageView) findViewById(R.id.OfferWallRewardedVideoAdOfferImage);
		TextView titleText = (TextView) findViewById(R.id.OfferWallRewardedVideoAdOfferTitle);
		TextView subTitle1 = (TextView) findViewById(R.id.OfferWallRewardedVideoAdOfferSubTitle1);
		TextView subTitle2 = (TextView) findViewById(R.id.OfferWallRewardedVideoAdOfferSubTitle2);
		TextView prizeText = (TextView) findViewById(R.id.OfferWallRewardedVideoAdOfferPrize);
		Button acceptButton = (Button) findViewById(R.id.OfferWallRewardedVideoAdOfferAcceptButton);
		Button watchButton = (Button) findViewById(R.id.OfferWallRewardedVideoAdOfferWatchButton);
		Button redeemButton = (Button) findViewById(R.id.OfferWallRewardedVideoAdOfferRedeemButton);
		TextView actionDescriptionText = (TextView) findViewById(R.id.OfferWallRewardedVideoAdOfferActionDescription);
		TextView actionStepText = (TextView) findViewById(R.id.OfferWallRewardedVideoAdOfferActionStep);
		TextView descriptionText = (TextView) findViewById(R.id.OfferWallRewardedVideoAdOfferDescription);
		
		// All three buttons start hidden so that a refetch resets the previous state; exactly one
		// of them is shown again further down.
		acceptButton.setVisibility(View.GONE);
		watchButton.setVisibility(View.GONE);
		redeemButton.setVisibility(View.GONE);
		
		
		Picasso.with(this).load(offer.getImageUrl()).into(logoImage);
		
		titleText.setText(offer.getTitle());
		subTitle1.setText(offer.getSubTitle1());
		subTitle2.setText(offer.getSubTitle2());
		
		// A positive prize means coins are waiting to be collected and are shown as an abbreviated
		// amount plus the SDK unit. Zero or less shows the offer's prize tag instead.
		if(offer.getPrize() > 0){
			prizeText.setText(Util.coinAbbreviation(offer.getPrize()) + " " + GarlaviaSdk.getUnit());
			prizeText.setVisibility(View.VISIBLE);
		}else{
			prizeText.setText(offer.getPrizeTag());
			prizeText.setVisibility(View.VISIBLE);
		}
		
		if(offer.highlight){
			prizeText.setTextColor(Color.RED);
		}else{
			prizeText.setTextColor(Color.BLACK);
		}
		
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {acceptAction();}
		});
		
		watchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {watchAction();}
		});
		
		redeemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(OfferWallRewardedVideoAdOfferActivity.this,
						"",
						Language.show(R.string.dialog_message_processing),
						true, false);
				// The redeem request sends an empty body, so which reward is redeemed is decided
				// entirely on the server side.
				JSONObject json = new JSONObject();
				final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {fetchOffer();}
				};
				
				new API().request("offerwall_rewarded_video_ad_redeem", json, new APICallback() {
					@Override
					public void onFinished(Object... object) {
						JSONObject json = (JSONObject)object[0];
						try{
							boolean result = json.getBoolean("result");
							String resultCode = json.getString("resultCode");
							JSONObject data = json.getJSONObject("data");
							if(result){
								// Only a successful result reads data.prize; a missing prize key
								// throws and takes the connection-error path.
								final int prize = data.getInt("prize");
								progressDialog.dismiss();
								if(prize > 0){
									// Coins reach the host app through the SDK listener before the
									// alert appears, so the credit does not depend on the user
									// confirming the dialog.
									GarlaviaSdk.listener.onAddCoin(prize);
									if(!isFinishing()){
										new AlertDialog.Builder(OfferWallRewardedVideoAdOfferActivity.this)
												.setMessage(Language.show(R.string.alert_message_rewarded_video_ad_complete,
														new String[]{Integer.toString(prize), GarlaviaSdk.getUnit()}))
												.setTitle(Language.show(R.string.alert_title_congratulations))
												.setPositiveButton(Language.show(R.string.btn_confirm),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																// After the user confirms, a fresh fetch reloads the
																// offer so the redeem button disappears once the
																// prize has been collected.
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		fetchOffer();
																	}
																});
															}
														}
												).setCancelable(false).show();
									}
								}else{
									if(!isFinishing()){
										new AlertDialog.Builder(OfferWallRewardedVideoAdOfferActivity.this)
												.setMessage(Language.show(R.string.alert_message_rewarded_video_ad_no_prize))
												.setTitle(Language.show(R.string.alert_title_tips))
												.setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {fetchOffer();}
														});
													}
												}).setCancelable(false).show();
									}
								}
							}else{
								if(!isFinishing()){
									progressDialog.dismiss();
									new AlertDialog.Builder(OfferWallRewardedVideoAdOfferActivity.this)
											.setMessage(Language.show(R.string.alert_message_connection_error))
											.setTitle(Language.show(R.string.alert_title_tips))
											.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
											.setCancelable(false)
											.show();
								}
							}
						}catch (JSONException e){
							e.printStackTrace();
							progressDialog.dismiss();
							new AlertDialog.Builder(OfferWallRewardedVideoAdOfferActivity.this)
									.setMessage(Language.show(R.string.alert_message_connection_error))
									.setTitle(Language.show(R.string.alert_title_tips))
									.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
									.setCancelable(false)
									.show();
						}
					}
				});
			}
		});
		
		// The button is chosen in this priority: redeem when a prize is pending, otherwise watch
		// or accept depending on isAccepted.
		if(offer.getPrize() > 0){
			redeemButton.setVisibility(View.VISIBLE);
		}else{
			if(isAccepted) watchButton.setVisibility(View.VISIBLE);
			else acceptButton.setVisibility(View.VISIBLE);
		}
		
		actionDescriptionText.setText(Language.show(R.string.offer_rewarded_video_ad_action_description));
		actionStepText.setText(offer.getActionStep());
		descriptionText.setText(offer.getDescription());
		
		scrollLayout.setVisibility(View.VISIBLE);
		
		// The auto-click reads the visibility that was just set, so it only fires for accept or
		// watch and never for redeem.
		if(isDirectAccess) {
			if (acceptButton.getVisibility() == View.VISIBLE)
				acceptAction();
			else if (watchButton.getVisibility() == View.VISIBLE)
				watchAction();
		}
	}
	
	/**
	 * Dismisses any open progress dialog before finishing, so the dialog does not outlive the
	 * activity window.
	 */
	private void finishOfferWallDetail(){
		if(progressDialog != null) progressDialog.dismiss();
		finish();
	}
	
	private void acceptAction(){
		Button acceptButton = (Button) findViewById(R.id.OfferWallRewardedVideoAdOfferAcceptButton);
		Button watchButton = (Button) findViewById(R.id.OfferWallRewardedVideoAdOfferWatchButton);
		Button redeemButton = (Button) findViewById(R.id.OfferWallRewardedVideoAdOfferRedeemButton);
		
		// Accepting only swaps the accept button for the watch button on screen; no server call is
		// made here.
		watchButton.setVisibility(View.VISIBLE);
		acceptButton.setVisibility(View.GONE);
		
		// In direct-access mode the accept step goes straight on to watching. The flag is cleared
		// first, so watchAction does not treat this as a second automatic start.
		if (isDirectAccess) {
			isDirectAccess = false;
			watchAction();
		}
	}
	
	private void watchAction(){
		if (isDirectAccess) {
			isDirectAccess = false;
		}
		// showRewardedVideoAd returns false when no ad can be shown, and the alert below handles
		// that case. Otherwise the callback later receives obj[0] as a Boolean telling whether the
		// video was watched to the end.
		boolean adAvailable = GarlaviaSdk.showRewardedVideoAd(this,  new com.garlavia.Callback() {
			@Override
			public void onFinished(Object... obj)
			{
				Boolean finished = (Boolean) obj[0];
				Log.v("showRewardedVideoAd callback finished: " + (finished ? "true" : "false"));

				if(finished)
				{
					// Completion is reported to the server only for a fully watched video. The
					// reply body is ignored and a refetch is used to pick up the new prize
					// instead.
					new API().request("offerwall_rewarded_video_ad_complete", new JSONObject(), new APICallback() {
						@Override
						public void onFinished(Object... object) {
							// A paused activity skips the refetch here, because onResume fetches
							// anyway when the user returns.
							if(activityIsActive) {
								fetchOffer();
							}
						}
					});
				}
			}
		});
		
		if(!adAvailable){
			new AlertDialog.Builder(this)
					.setMessage(Language.show(R.string.alert_message_rewarded_video_ad_no_ad))
					.setTitle(Language.show(R.string.alert_title_tips))
					.setPositiveButton(Language.show(R.string.btn_confirm), null)
					.setCancelable(false).show();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		activityIsActive = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		activityIsActive = true;
		// A fetch on every resume keeps the offer current after the user returns from the ad or
		// from another screen.
		fetchOffer();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the refresh spinner and closes any open dialog, so neither outlives the destroyed
		// activity.
		if(swipeLayout != null) swipeLayout.setRefreshing(false);
		if(progressDialog != null) progressDialog.dismiss();
	}
}
