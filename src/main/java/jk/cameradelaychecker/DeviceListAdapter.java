/*
 * Feeds a list view with DeviceRecord rows, and each row shows the model, a readable OS name, the
 * formatted delay, its 1-based position and a star rating from delayToRating. The row whose record
 * id equals this device's ANDROID_ID is drawn bold on a highlighted background, and drawing it
 * stores its position in DeviceListActivity.rank. Row views are recycled, and a ViewHolder kept in
 * each view's tag avoids repeated lookups.
 */
package jk.cameradelaychecker;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;

import java.util.ArrayList;

import jk.cameradelaychecker.widget.ECFontTextView;

public class DeviceListAdapter extends BaseAdapter
{

    private LayoutInflater inflater;

    /**
     * The constructor replaces this with the caller's own list rather than a copy.
     */
    private ArrayList<DeviceRecord> items = new ArrayList<DeviceRecord>();

    /**
     * Compared with each record's id to find the row for the device running the app.
     */
    private String androidId = "";

    public DeviceListAdapter(Context ctx, ArrayList<DeviceRecord> arrayList) {
        items = arrayList;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        androidId = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Maps a delay in ms to stars: below 25 gives 5, below 50 gives 4, below 100 gives 3, below
     * 150 gives 2, up to 250 inclusive gives 1, and anything larger gives 0. For example, 120
     * gives 2.
     */
    private float delayToRating(long delay) {
        float rating = 0.0f;
        if (delay < 25)
            rating = 5.0f;
        else if (delay < 50)
            rating = 4.0f;
        else if (delay < 100)
            rating = 3.0f;
        else if (delay < 150)
            rating = 2.0f;
        else if (delay <= 250)
            rating = 1.0f;

        return rating;
    }

    /**
     * Shows whole seconds padded to two digits when there are any, and otherwise milliseconds
     * padded to three. For example, 1500 gives "01 sec" and 80 gives "080 ms".
     */
    private String formatDelay(Long timeMS) {
        String secText = "";
        String mSecText = "";
        // The % 60 drops whole minutes, so 60500 gives 0 seconds and falls to the millisecond
        // branch, which shows "500 ms".
        int intSec = (int)(timeMS / 1000) % 60 ;
        int mSec = (int)(timeMS % 1000);

        if(intSec>0) {
            secText = String.format("%02d", intSec);

            if (secText.trim().equals("01"))
                secText += " sec";
            else
                secText += " sec";

        } else {
            mSecText = String.format("%03d", mSec);

            if (mSecText.trim().equals("01"))
                mSecText += " ms";
            else
                mSecText += " ms";

        }

        return secText.equals("")?mSecText:secText;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private static class ViewHolder {
        ECFontTextView deviceName;
        ECFontTextView osName;
        ECFontTextView delayText;
        ECFontTextView number;
        RatingBar ratingBar;
        ViewGroup contentWrapper;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflates and looks up child views only when there is no recycled view to reuse.
        if(view == null) {
            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.adapter_device_list, null);

            viewHolder.deviceName = (ECFontTextView)view.findViewById(R.id.device);
            viewHolder.osName = (ECFontTextView)view.findViewById(R.id.os);
            viewHolder.delayText = (ECFontTextView)view.findViewById(R.id.delay);
            viewHolder.number = (ECFontTextView)view.findViewById(R.id.number);
            viewHolder.ratingBar = (RatingBar)view.findViewById(R.id.ratingBarView);
            viewHolder.contentWrapper = (ViewGroup)view.findViewById(R.id.content_wrapper);
            
            view.setTag(viewHolder);
        }

        viewHolder = (ViewHolder)view.getTag();

        if (items.size() > 0 && items.get(pos) != null) {
            String os = items.get(pos).osVersion;
            // Build codenames become release names, for example "LOLLIPOP_MR1" becomes "Lollipop"
            // and "N_MR1" becomes "Nougat". Any other value is shown unchanged.
            if (os != null) {
                if (os.trim().contains("LOLLIPOP_MR") || os.trim().equalsIgnoreCase("LOLLIPOP")) {
                    os = "Lollipop";
                } else if (os.trim().contains("KITKAT") || os.trim().equalsIgnoreCase("KITKAT")) {
                    os = "Kitkat";
                } else if (os.trim().equalsIgnoreCase("M")) {
                    os = "Marshmallow";
                } else if (os.trim().equalsIgnoreCase("N") || os.trim().contains("N_MR")) {
                    os = "Nougat";
                } else if (os.trim().equalsIgnoreCase("O") || os.trim().contains("O_MR")) {
                    os = "Oreo";
                }
            }

            viewHolder.deviceName.setText(items.get(pos).model);
            viewHolder.osName.setText(os);
            viewHolder.delayText.setText(this.formatDelay(items.get(pos).delay));
            viewHolder.number.setText(Integer.toString(pos + 1));
            viewHolder.contentWrapper.setClickable(false);
            viewHolder.ratingBar.setRating(delayToRating(items.get(pos).delay));

            // Both branches set the typeface and background because a recycled view may still
            // carry the previous row's highlight. A null typeface with a style makes the text view
            // switch to the system default font in that style, replacing the asset font.
            if (items.get(pos).id.equals(androidId)) {
                viewHolder.deviceName.setTypeface(null, Typeface.BOLD);
                viewHolder.osName.setTypeface(null, Typeface.BOLD);
                viewHolder.delayText.setTypeface(null, Typeface.BOLD);
                viewHolder.number.setTypeface(null, Typeface.BOLD);

                view.setBackgroundResource(R.color.faded_color);
                try {
                    // rank changes only when the own device's row is drawn, so it reflects the
                    // last time that row was displayed.
                    DeviceListActivity.rank = pos + 1;
                } catch (Exception ex) {

                }
            } else {
                viewHolder.deviceName.setTypeface(null, Typeface.NORMAL);
                viewHolder.osName.setTypeface(null, Typeface.NORMAL);
                viewHolder.delayText.setTypeface(null, Typeface.NORMAL);
                viewHolder.number.setTypeface(null, Typeface.NORMAL);

                view.setBackgroundResource(android.R.color.transparent);
            }
        }

        return view;
    }
}
