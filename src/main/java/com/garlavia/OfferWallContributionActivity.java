/*
 * Shows a contribution ranking that is fetched from the server once, when the screen is created.
 * onCreate binds the adapter to rankList and then calls fetchRanking. The request's callback
 * refills that same list from the "ranking" array, notifies the adapter, and fills the user's own
 * line from "my_rank" and "my_contribution". A false result and a missing key both end in the same
 * JSONException handler, which shows the closing alert. The progress dialog field is shared by the
 * callback and onDestroy.
 */
package com.garlavia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Contribution ranking: the server's ranking as ContributionRankUser rows, with the user's own
 * rank and contribution above the list.
 */
public class OfferWallContributionActivity extends GarlaviaSdkBaseActivity {

    /**
     * The adapter is built on this list object, so the list is cleared and refilled in place
     * rather than replaced. A new list would leave the adapter showing the old rows.
     */
    private ArrayList<ContributionRankUser> rankList = new ArrayList<ContributionRankUser>();
    private ContributionListAdapter adapter;
    /**
     * Set by fetchRanking, then dismissed in its callback or, if the screen goes first, in
     * onDestroy.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK initialised, the screen closes at once and no layout or request is made.
        if (!GarlaviaSdk.isInit) {
            finish();
        } else {
            setContentView(R.layout.offer_wall_contribution);
            TextView headTitle = (TextView) findViewById(R.id.OfferWallHeadTitle);
            headTitle.setText(Language.show(R.string.offer_wall_contribution_title));
            ImageView backButton = (ImageView) findViewById(R.id.OfferWallHeadBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            adapter = new ContributionListAdapter(this, rankList);
            ((ListView) findViewById(R.id.OfferWallContributionList)).setAdapter(adapter);
            fetchRanking();
        }
    }

    /**
     * Loads the ranking once. Any failure shows a non-cancelable alert whose button closes the
     * screen.
     */
    private void fetchRanking() {
        progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_loading), true, false);
        new API().request("offerwall_contribution_get", new JSONObject(), new APICallback() {
            @Override
            public void onFinished(Object... object) {
                // Dismissed before parsing, so the spinner is gone on every outcome, including the
                // error alert.
                progressDialog.dismiss();
                JSONObject json = (JSONObject) object[0];
                try {
                    boolean result = json.getBoolean("result");
                    // The value is unused; reading it makes a reply without "resultCode" count as
                    // a failure.
                    json.getString("resultCode");
                    JSONObject data = json.getJSONObject("data");
                    // A false result is thrown as a JSONException so that it reaches the same
                    // alert as a malformed reply.
                    if (!result) {
                        throw new JSONException("offerwall_contribution_get failed");
                    }
                    JSONArray ranking = data.getJSONArray("ranking");
                    rankList.clear();
                    // Rows keep the server's order, and each shows its entry's "rank" rather than
                    // its index. For example, three entries become positions 0 to 2.
                    for (int i = 0; i < ranking.length(); i++) {
                        JSONObject user = ranking.getJSONObject(i);
                        rankList.add(new ContributionRankUser(user.getInt("rank"), user.getString("name"), user.getInt("contribution")));
                    }
                    adapter.notifyDataSetChanged();

                    TextView myRankText = (TextView) findViewById(R.id.OfferWallContributionMyRank);
                    // These keys are read after notifyDataSetChanged, so a reply that lacks them
                    // still shows the new rows behind the error alert.
                    myRankText.setText(Language.show(R.string.offer_wall_contribution_my_rank,
                            new String[]{Integer.toString(data.getInt("my_rank")), Integer.toString(data.getInt("my_contribution"))}));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No alert is shown once the screen is closing, since the dialog would need a
                    // live window.
                    if (!isFinishing()) {
                        new AlertDialog.Builder(OfferWallContributionActivity.this)
                                .setMessage(Language.show(R.string.alert_message_connection_error))
                                .setTitle(Language.show(R.string.alert_title_tips))
                                .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * One row per ranked user: rank, name and contribution.
     */
    private static class ContributionListAdapter extends ArrayAdapter<ContributionRankUser> {

        ContributionListAdapter(Context context, ArrayList<ContributionRankUser> list) {
            // Passes 0 as the resource id because getView inflates its own row layout and never
            // uses ArrayAdapter's default text view.
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused as it is. All three fields are overwritten below, so no
            // text from a previous user remains.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.offer_wall_contribution_item, parent, false);
            }
            ContributionRankUser user = getItem(position);
            ((TextView) v.findViewById(R.id.ContributionItemRank)).setText(Integer.toString(user.getRank()));
            ((TextView) v.findViewById(R.id.ContributionItemName)).setText(user.getName());
            ((TextView) v.findViewById(R.id.ContributionItemContribution)).setText(Integer.toString(user.getContribution()));
            return v;
        }
    }
}
