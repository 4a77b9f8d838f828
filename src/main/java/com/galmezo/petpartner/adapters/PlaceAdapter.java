/*
 * Array adapter that renders each Place as a list row with a lettered circle, an address line and
 * a claim status label. Rows reuse convertView, with a ViewHolder stored in the view's tag. Once
 * setCurrentLocation supplies a Location, the address line shows the distance from it in place of
 * the city and state. Every position reports view type 1, so all rows inflate the same layout.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.models.Place;

import java.text.DecimalFormat;
import java.util.List;

public class PlaceAdapter extends PetPartnerArrayAdapter<Place>
{
    /**
     * Null until setCurrentLocation is called. It decides which address format getView builds.
     */
    private Location mCurrentLocation = null;

    public PlaceAdapter(Context context, int resource, List<Place> objects, PetPartnerActivity activity)
    {
        super(context, resource, objects, activity);
    }

    public void setCurrentLocation( Location location )
    {
        mCurrentLocation = location;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Place getItem(int position) {
        return super.getItem(position);

    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position != 1) {

            return true;
        }
        return true;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        TextView txtName;
        TextView txtAddress1;
        ImageView circularInitialImage;
        TextView isClaimed;
    }

    @Override
    public int getItemViewType(int position) {
        int TYPE_RESOURCE = 1;
        return TYPE_RESOURCE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view. Otherwise the holder is read back
        // from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (getItemViewType(position)) {
                case 1:


                    convertView = mInflater.inflate(R.layout.list_item_place2, parent, false);
                    holder = new ViewHolder();
                    holder.txtName = (TextView) convertView.findViewById(R.id.place_name);
                    holder.circularInitialImage = (ImageView) convertView.findViewById(R.id.circularInitialImage);
                    holder.txtAddress1 = (TextView) convertView.findViewById(R.id.address_line1);
                    holder.isClaimed = (TextView) convertView.findViewById(R.id.isClaimed);
                    convertView.setTag(holder);

                    break;
            }

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Place place = getItem(position);

        ColorGenerator generator = ColorGenerator.MATERIAL;
        // A random MATERIAL colour is drawn on every bind, so the same place can get a different
        // circle colour each time its row is rebound.
        int color = generator.getRandomColor();

        String initial = "";

        // The circle's letter is the first character of the name, or an empty string when the name
        // is empty.
        if ( place.name.length() > 0 )
        {
            initial = place.name.substring(0, 1);
        }

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(initial, color);

        holder.circularInitialImage.setImageDrawable(drawable);

        holder.txtName.setText(place.name);

        String addressString = "";

        if ( place.address1 != null && place.address1.length() != 0 ) {
            addressString = place.address1;
        }


        // Without a location, the line is address1 followed by city and state, for example "12
        // Main St Springfield, OR". If address1 is empty, the line starts with the space before
        // the city.
        if ( mCurrentLocation == null )
        {
            if (place.city != null && place.city.length() > 0)
            {
                addressString = addressString + " " + place.city;

                if (place.state != null && place.state.length() > 0)
                {
                    addressString = addressString + ", " + place.state;
                }

            }
            else if (place.state != null && place.state.length() > 0)
            {
                addressString = addressString + " " + place.state;
            }
        }
        else
        {
            // distanceBetween writes the distance in metres into results[0].
            float[] results = new float[3];

            Location.distanceBetween( mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), place.latitude, place.longitude, results );

            float distance = results[0];
            // Over 500 m shows miles to one decimal: 1000 m times 0.000621371 gives "0.6 miles".
            // 500 m or less shows rounded feet: 100 m times 3.28084 gives "328 ft".
            if ( distance > 500.0f ) {
                double distInMiles = distance * 0.000621371f;
                DecimalFormat dF = new DecimalFormat("0.0");
                addressString = addressString + "  (" + dF.format(distInMiles) + " miles)";
            }
            else {
                addressString = addressString + "  (" + String.valueOf(Math.round(distance* 3.28084f)) + " ft)";
            }

        }

        holder.txtAddress1.setText(addressString);

        // Claimed places show a green preferred label and all others an orange response-time
        // label, with colours read from app resources.
        if ( place.isClaimed == true )
        {
            int claimColor = appContext.getResources().getColor(R.color.galmezo_green_4);
            holder.isClaimed.setTextColor(claimColor);
            holder.isClaimed.setText("Preferred Provider");
        }
        else
        {
            int claimColor = appContext.getResources().getColor(R.color.galmezo_orange_2);
            holder.isClaimed.setTextColor(claimColor);
            holder.isClaimed.setText("Responds in 24-48 hours");
        }


        return convertView;
    }
}
