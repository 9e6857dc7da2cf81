/*
 * Turns a list of Offer objects into list rows, one offer_wall_item view per position. getView
 * reuses convertView when one is given and rewrites every field, including visibility and colors,
 * so a reused row keeps nothing from the offer it showed before. The adapter holds the caller's
 * list by reference rather than copying it.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OfferWallListAdapter extends BaseAdapter{

	private LayoutInflater inflator;
	private ArrayList<Offer> offerList;
	
	
	public OfferWallListAdapter(Context context, ArrayList<Offer> offerList)
	{
		this.offerList = offerList;
		this.inflator = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() 
	{
		return this.offerList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return this.offerList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The row id is simply the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		View v = convertView;
		
		if (v == null)
        {
          v = inflator.inflate(R.layout.offer_wall_item, null);
        } 
		
		ImageView offerImage = (ImageView) v.findViewById(R.id.ItemImage);
		TextView offerTitle = (TextView) v.findViewById(R.id.ItemTitle);
		TextView subTitle1 = (TextView) v.findViewById(R.id.ItemSubTitle1);
		TextView offerStatus = (TextView) v.findViewById(R.id.ItemStatus);
		TextView offerPrize = (TextView) v.findViewById(R.id.ItemPrize);
		TextView subTitle2 = (TextView) v.findViewById(R.id.ItemSubTitle2);

		Offer offer = offerList.get(position);
		
		offerTitle.setText(offer.getTitle());
		subTitle2.setText(offer.getSubTitle2());
		subTitle1.setText(offer.getSubTitle1());
		
		// Empty subtitles are collapsed with GONE. Non-empty ones are set VISIBLE again because a
		// recycled row may have been hidden for an earlier offer.
		if(offer.getSubTitle1().compareTo("") == 0)
		{
			subTitle1.setVisibility(View.GONE);
		}
		else
		{
			subTitle1.setVisibility(View.VISIBLE);
		}
		
		if(offer.getSubTitle2().compareTo("") == 0)
		{
			subTitle2.setVisibility(View.GONE);
		}
		else
		{
			subTitle2.setVisibility(View.VISIBLE);
		}
	
		offerPrize.setText(offer.getPrizeTag());
		
		if(offer.highlight)
		{
			offerPrize.setTextColor(Color.RED);
		}
		else
		{
			// Black is set explicitly so a recycled row does not keep red from a highlighted
			// offer.
			offerPrize.setTextColor(Color.BLACK);
		}
		offerPrize.setVisibility(View.VISIBLE);
		
		Picasso.with(v.getContext()).load(offer.getImageUrl()).into(offerImage);

		// The view's context is cast to Activity, so the adapter must be built with an Activity
		// context, or this throws ClassCastException.
		offerStatus.setText(offer.getStatusText((Activity) v.getContext()));
		offerStatus.setBackgroundColor(offer.getStatusBackgroundColor((Activity) v.getContext()));

		return v;
	}

}
