/*
 * Feeds the fixed list of supported sites to a ListView as labelled tiles. getCount and getItem
 * read the sites array directly. getView inflates or recycles a row, then picks the label and icon
 * by comparing the site name at that position against the known names. Any screen that creates an
 * instance gets the same nine tiles in the same order.
 */
package com.pelvorio.mp4.video.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorio.mp4.video.downloader.R;

/**
 * Static list of site tiles; array order is display order.
 */
public class HDVideoSiteAdapter extends BaseAdapter {
    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context context;
    /**
     * Every name here needs a matching branch in getView. A name without one leaves the recycled
     * row's previous text and icon.
     */
    private String[] sites = new String[]{"Facebook", "Instagram", "Twitter", "Vimeo", "VK", "LiveLeak", "Tiktok", "Tumblr", "More"};

    public HDVideoSiteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Nine tiles; the count comes from the array alone.
        return sites.length;
    }

    @Override
    public String getItem(int i) {
        // Returns the raw site name, e.g. position 2 gives "Twitter", not the label shown on the
        // tile.
        return sites[i];
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions; the list never changes, so they stay stable.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means there is no row to recycle, so a new one is inflated with the parent
        // given but not attached, leaving placement to the list.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_sites_jikolmbb, viewGroup, false);
            holder = new ViewHolder();
            holder.tvSite = view.findViewById(R.id.tv_site_oplkn);
            holder.ivSite = view.findViewById(R.id.iv_site_ijkmn);

            // The holder rides on the view's tag so that a recycled row finds its views again in
            // the else branch.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Matches on the site name, not the position, so reordering the array needs no change
        // here.
        if ("Facebook".equals(sites[position])) {
            holder.tvSite.setText("Video Download For Facebook");
            holder.ivSite.setImageResource(R.mipmap.facebook_jikm);
        } else if ("Twitter".equals(sites[position])) {
            holder.tvSite.setText("Video Download For Twitter");
            holder.ivSite.setImageResource(R.mipmap.twitter_ujkmnb);
        } else if ("Instagram".equals(sites[position])) {
            holder.tvSite.setText("Video Download For Instagram");
            holder.ivSite.setImageResource(R.mipmap.instagram_iklopou);
        } else if ("Tumblr".equals(sites[position])) {
            holder.tvSite.setText("Video Download For Tumblr");
            holder.ivSite.setImageResource(R.mipmap.tumblr_uhygbv);
        } else if ("Tiktok".equals(sites[position])) {
            holder.tvSite.setText("Video Download For Tiktok");
            holder.ivSite.setImageResource(R.mipmap.tiktok_uhygvc);
        } else if ("Vimeo".equals(sites[position])) {
            holder.tvSite.setText("Video Download For Vimeo");
            holder.ivSite.setImageResource(R.mipmap.vimeo_uhnbv);
        } else if ("Dailymotion".equals(sites[position])) {
            holder.tvSite.setText("Video Download For Dailymotion");
            holder.ivSite.setImageResource(R.mipmap.dailymotion_ujhbnv);
        } else if ("LiveLeak".equals(sites[position])) {
            holder.tvSite.setText("Video Download For LiveLeak");
            holder.ivSite.setImageResource(R.mipmap.liveleak_ujhbnv);
        } else if ("BiliBili".equals(sites[position])) {
            holder.tvSite.setText("Video Download For BiliBili");
            holder.ivSite.setImageResource(R.mipmap.bilibili_ikolmn);
        } else if ("VK".equals(sites[position])) {
            holder.tvSite.setText("Video Download For VK");
            holder.ivSite.setImageResource(R.mipmap.vk_jnbhgv);
        } else if ("More".equals(sites[position])) {
            // The label for "More" ends in two dots, unlike the site labels.
            holder.tvSite.setText("Video Download For More..");
            holder.ivSite.setImageResource(R.mipmap.more_jujnmb);
        }
        // Each name in the array sets both text and icon, so a recycled row never shows a mix of
        // two sites.
        return view;
    }

    /**
     * Cached views for one tile row.
     */
    class ViewHolder {
        /**
         * Package-private fields, read only inside this adapter.
         */
        TextView tvSite;
        ImageView ivSite;
    }
}
