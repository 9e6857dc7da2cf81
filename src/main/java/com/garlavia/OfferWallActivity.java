package com.garlavia;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The offer wall: every cached offer in a list. A tap opens that offer's own screen. The list
 * is refetched each time the screen comes back, for example after an offer was completed.
 */
public class OfferWallActivity extends GarlaviaSdkBaseActivity {

	/**
	 * A copy of GarlaviaSdk.offerList. The cache is cleared and refilled off the list's back, so
	 * the adapter only ever sees this copy, replaced in one step before notifying.
	 */
	private ArrayList<Offer> offerList = new ArrayList<Offer>();
	private OfferWallListAdapter adapter;
	private Handler handler = new Handler();
	private boolean activityIsActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the SDK initialised, the screen closes at once and no layout is made.
		if (!GarlaviaSdk.isInit) {
			finish();
		} else {
			setContentView(R.layout.offer_wall);

			TextView headTitle = (TextView) findViewById(R.id.OfferWallHeadTitle);
			headTitle.setText(Language.show(R.string.offer_wall_title));

			ImageView backButton = (ImageView) findViewById(R.id.OfferWallHeadBack);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			offerList.addAll(GarlaviaSdk.offerList);
			adapter = new OfferWallListAdapter(this, offerList);

			ListView listView = (ListView) findViewById(R.id.OfferWallList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					offerList.get(position).onClickInList(OfferWallActivity.this);
				}
			});
		}
	}

	/**
	 * Copies the cache into the list once no offer list request is pending, checking again every
	 * half second until then.
	 */
	private void refreshList() {
		if (!activityIsActive) {
			return;
		}
		if (GarlaviaSdk.isCachingOfferList) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshList();
				}
			}, 500);
		} else {
			offerList.clear();
			offerList.addAll(GarlaviaSdk.offerList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			activityIsActive = true;
			// Statuses change on the server while an offer screen is open, so the cache is
			// refetched on every return.
			GarlaviaSdk.cacheOfferList(this);
			refreshList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		activityIsActive = false;
		handler.removeCallbacksAndMessages(null);
	}
}
