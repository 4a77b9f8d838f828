package com.galmezo.petpartner.viewholders;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.PlaceLoyalty;
import com.galmezo.petpartner.data.models.PlaceSpecial;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.fragments.ProvidersFragmentActivity;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.models.Service;
import com.galmezo.petpartner.utilities.CalendarUtility;
import com.galmezo.petpartner.utilities.PDLog;
import com.galmezo.petpartner.utilities.StringUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Custom View Holder.  Displays providers on the screen.
 */
public class ProviderViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

    /**
     * The context that this was created in.
     */
    private Context mContext;

    private Place mPlace;

    private boolean hideHoldToDelete;

    /**
      Layout to display the services for this place
     */
    private LinearLayout buttonListLayout;

    /**
     * Place Name Textview
     */
    private TextView txtPlaceName;

    /**
     * Place Address
     */
    private TextView txtAddress;

    /**
     * Place Hours Info
     */
    private TextView txtHoursInfo;

    /**
     * Place Open State
     */
    private TextView txtOpenState;

    /**
     * Place Image View
     */
    private NetworkImageView placeImage;

    /**
     * Place Status Image View
     */
    private ImageView openState;

    /**
     * Place Operation hours banner
     */
    private View placeOperationHoursBanner;

    /**
     * Place Info container: contains the Name, Address and Hours of the place
     */
    private LinearLayout mPlaceInfoContainer;

    /**
     * Place services views items
     */
    private ArrayList<ViewGroup> placeServicesViews;

    private ProvidersFragmentActivity.ProvidersFragment mParentFragment;

    /**
     * Divider at the bottom of the item
     */
    private View bottomDivider;

    /**
     * "Hold to delete" hint text
     */
    private TextView txtHoldToDelete;


    /**
     * hideHoldToDelete is read in initializeUI to decide whether the divider, the hint text and
     * the image long-press are shown. The whole row also handles long presses through onLongClick.
     */
    public ProviderViewHolder(Context context, ProvidersFragmentActivity.ProvidersFragment parentFragment, View itemView, boolean hideHoldToDelete) {
        // Stores the itemView in a public final member variable that can be used
        // to access the context from any ViewHolder instance.
        super(itemView);

        mContext = context;
        mParentFragment = parentFragment;

        this.hideHoldToDelete = hideHoldToDelete;

        itemView.setClickable(true);
        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(this);

        buttonListLayout = (LinearLayout) itemView.findViewById(R.id.layout_services_button_list);

        // Lookup view for data population
        txtPlaceName = (TextView) itemView.findViewById(R.id.txt_List_PlaceName);
        txtAddress = (TextView) itemView.findViewById(R.id.txt_List_AddressInfo);
        txtHoursInfo = (TextView) itemView.findViewById(R.id.txt_List_HoursInfo);
        txtOpenState = (TextView) itemView.findViewById(R.id.txt_List_Open_State);
        placeImage = (NetworkImageView) itemView.findViewById(R.id.img_place_image);
        openState = (ImageView) itemView.findViewById(R.id.img_Open_State);
        placeOperationHoursBanner = itemView.findViewById(R.id.layout_hour_list_banner);
        mPlaceInfoContainer = (LinearLayout) itemView.findViewById(R.id.layout_place_info_container);

        if(placeServicesViews == null){
            placeServicesViews = new ArrayList<>();
        }

        bottomDivider = itemView.findViewById(R.id.bottom_divider);
        txtHoldToDelete = (TextView) itemView.findViewById(R.id.hold_to_delete_text);
    }

    @Override
    public boolean onLongClick(View v) {
        // No place is bound until initializeUI runs. Returning false leaves the press unconsumed.
        if (mPlace == null) {
            return false;
        }

        AlertDialog.Builder popup = new AlertDialog.Builder(mContext);
        popup.setMessage("Remove " + mPlace.name + "?");
        popup.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            /**
             * This method will be invoked when a button in the dialog is clicked.
             *
             * @param dialog The dialog that received the click.
             * @param which  The button that was clicked (e.g.
             *               {@link DialogInterface#BUTTON1}) or the position
             *               of the item clicked.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getAdapterPosition is read when Delete is tapped, not when the dialog opened, so
                // it reflects any moves in between. RecyclerView returns NO_POSITION (-1) once the
                // item is no longer laid out.
                mParentFragment.removePlace(mPlace.placeId,getAdapterPosition());
                dialog.dismiss();
            }
        });
        popup.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            /**
             * This method will be invoked when a button in the dialog is clicked.
             *
             * @param dialog The dialog that received the click.
             * @param which  The button that was clicked (e.g.
             *               {@link DialogInterface#BUTTON1}) or the position
             *               of the item clicked.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog areUSure = popup.create();
        areUSure.show();


        return true;
    }


    /**
     * Updates views to display data from a place that we came from the server
     * @param place - the place that contains the data to display
     */
    public void initializeUI(Place place){

        // place is dereferenced below outside the services null check, so callers must pass a
        // non-null place.
        mPlace = place;

        // remove all service buttons
        if(buttonListLayout != null && placeServicesViews != null && placeServicesViews.size() > 0){
            // Rows are rebuilt on every bind. Old rows are removed and one new row per service is
            // inflated, so a recycled holder never shows rows from an earlier place.
            buttonListLayout.removeAllViews();
            placeServicesViews.clear();
        }

        // create the services buttons and insert them in the layout
        if(mPlace != null && mPlace.framework!=null && mPlace.framework.services!=null){
            for(int i = 0; i < mPlace.framework.services.size(); i++){
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent drops the layout params of the row's root element.
                // Each row starts GONE and only buildServiceRow makes it visible, so a service
                // whose type has no case below stays hidden.
                View row = inflater.inflate(R.layout.provider_option_button, null);
                row.setVisibility(View.GONE);
                buttonListLayout.addView(row);
                placeServicesViews.add((ViewGroup)row);
            }

        }


        //Setup the different pieces of data in the view
        if(mPlace.framework != null && mPlace.framework.hideMainText) {
            txtPlaceName.setText("");
            // hideMainText hides the whole info container, not only the name.
            mPlaceInfoContainer.setVisibility(View.GONE);
        } else {
            txtPlaceName.setText(mPlace.name);
            mPlaceInfoContainer.setVisibility(View.VISIBLE);
        }

        txtPlaceName.getViewTreeObserver();

        if(mPlace.framework != null && mPlace.framework.hideSecondaryText) {
            txtAddress.setText("");
        } else {
            txtAddress.setText(mPlace.address1);
            // OR keeps the existing paint flags and adds the underline.
            txtAddress.setPaintFlags(txtAddress.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            if(mPlace.framework == null || !mPlace.framework.hideDisplayMap){

                txtAddress.setOnClickListener(new PlaceImageClickListener(mPlace));
            } else {
                txtAddress.setOnClickListener(null);
            }
        }

        if(!hideHoldToDelete) {
            bottomDivider.setVisibility(View.VISIBLE);
            txtHoldToDelete.setVisibility(View.VISIBLE);
            // The image long-press is attached only when the hold-to-delete hint is shown.
            placeImage.setOnLongClickListener(new PlaceImageLongClickListener(place));
        } else {
            bottomDivider.setVisibility(View.GONE);
            txtHoldToDelete.setVisibility(View.GONE);
        }

        ////////////////////////////////////////////////////////////
        // Set Open/Closed state
        if(mPlace.framework != null && mPlace.framework.hideOpenState) {
            openState.setVisibility(View.GONE);
            txtOpenState.setVisibility(View.GONE);
            placeOperationHoursBanner.setVisibility(View.GONE);
        } else {
            openState.setVisibility(View.VISIBLE);
            txtOpenState.setVisibility(View.VISIBLE);
            placeOperationHoursBanner.setVisibility(View.VISIBLE);
        }
        // This switch runs after the hideOpenState block and sets openState's visibility again for
        // Open, Closed and Unknown, keeping it hidden when hideOpenState is set.
        switch (mPlace.isPlaceOpen()){
            case Unknown:
                openState.setVisibility(View.GONE);
                txtHoursInfo.setVisibility(View.GONE);
                txtOpenState.setText("Call for Hours");
                txtOpenState.setTextColor(mContext.getResources().getColor(R.color.prinotecNeutral));
                txtHoursInfo.setTextColor(mContext.getResources().getColor(R.color.prinotecNeutral));
                break;
            case Open:
                openState.setVisibility(mPlace.framework != null && mPlace.framework.hideOpenState ? View.GONE : View.VISIBLE);
                txtHoursInfo.setVisibility(View.VISIBLE);
                openState.setImageResource(R.drawable.status_open);
                txtOpenState.setText("Open Now");
                txtOpenState.setTextColor(mContext.getResources().getColor(R.color.prinotecGreen));
                txtHoursInfo.setTextColor(mContext.getResources().getColor(R.color.prinotecGreen));
                break;
            case Closed:
                openState.setVisibility(mPlace.framework != null && mPlace.framework.hideOpenState ? View.GONE : View.VISIBLE);
                txtHoursInfo.setVisibility(View.GONE);
                openState.setImageResource(R.drawable.status_closed);
                txtOpenState.setText("Closed");
                txtOpenState.setTextColor(mContext.getResources().getColor(R.color.prinotecRed));
                txtHoursInfo.setTextColor(mContext.getResources().getColor(R.color.prinotecRed));
                break;
            default:
                break;
        }

        ///////////////////////////////////////////////////////////
        // Set hours info
        String hours = "";
        // Runs after the open-state switch and has the last word on txtHoursInfo's visibility. A
        // Closed place with non-empty hours ends up showing them.
        if(mPlace.framework != null && mPlace.framework.hideHours) {
            txtHoursInfo.setText("");
            txtHoursInfo.setVisibility(View.GONE);
        } else {
            hours = mPlace.TodaysHoursInfo();
            txtHoursInfo.setText(hours);

            if(!StringUtility.isNullOrEmpty(hours)){
                txtHoursInfo.setVisibility(View.VISIBLE);
            } else {
                txtHoursInfo.setVisibility(View.GONE);
            }

        }

        ///////////////////////////////////////////////////////////

        //Image
        mPlace.DisplayPlaceImageInView(mContext, placeImage);
        if(mPlace.framework != null && mPlace.framework.services != null && mPlace.framework.services.size() > 0) {

            List<Service> services = mPlace.framework.services;
            // sort by position property
            sortProviderServices(services);

            // display the service options: phone, request appointment, produce, etc
            for(int i = 0; i < services.size(); i++){

                Service service = services.get(i);
                // Index i lines up because exactly one row per service was added earlier in this
                // call. Sorting only reorders the services, and the rows are interchangeable until
                // filled.
                ViewGroup serviceGroup = placeServicesViews.get(i);

                switch (service.type){
                    case Call:
                        buildServiceRow(service, mPlace, serviceGroup, R.drawable.ic_call);

                        break;

                    case Email:
                        buildServiceRow(service, mPlace, serviceGroup, R.drawable.ic_email);
                        break;

                    case RequestAppointment:
                        buildServiceRow(service, mPlace, serviceGroup, R.drawable.ic_appointment_request);
                       break;

                    case Loyalty:
                        buildServiceRow(service, mPlace, serviceGroup, R.drawable.ic_loyalty_card);
                        break;

                    case WebLink:
                    case RetailStore:
                    case DrugStore:
                        // For these three types the icon depends on case-sensitive substrings of
                        // displayText, checked in this order. Anything else gets the arrow.
                        if (service.displayText.contains("Request Appt")) {
                            buildServiceRow(service, mPlace, serviceGroup, R.drawable.ic_appointment_request);
                        } else if (service.displayText.contains("Pharmacy")) {
                            buildServiceRow(service, mPlace, serviceGroup, R.drawable.ic_home_vets_list_icon);
                        } else {
                            buildServiceRow(service, mPlace, serviceGroup, R.drawable.ic_arrow);
                        }
                        break;

                    default:
                        PDLog.d(this.getClass(),"This provider has an unknown service");
                        break;
                }
            }
        }

    }

    // Sorts a list of services by their position
    private void sortProviderServices(List<Service> services) {
        // Sorts the place's own services list in place, ascending by position. Collections.sort is
        // stable, so services with equal positions keep their order.
        Collections.sort(services, new Comparator<Service>() {
            public int compare(Service serv1, Service serv2) {
                return Integer.valueOf(serv1.position).compareTo(serv2.position);
            }
        });
    }


    /**
     * Fills one inflated row with its icon, loyalty tag, label and click listener, then makes it
     * visible.
     */
    private void buildServiceRow(Service service, Place place, ViewGroup serviceGroup, int imageResourceID){

        TextView serviceTextView = (TextView) serviceGroup.findViewById(R.id.txt_services_option);
        ImageView imgService = (ImageView) serviceGroup.findViewById(R.id.img_service);
        ImageView imgNewTag = (ImageView) serviceGroup.findViewById(R.id.img_new_loyality_program);

        imgService.setImageDrawable(mContext.getResources().getDrawable(imageResourceID));

        // check all loyalty servies to see if the user has seen it before
        if(service.type == Service.ServiceType.Loyalty) {
            // check the cache
            UserLoyaltyDataResponse userLoyaltyDataResponse = mParentFragment.retrieveCachedUserLoyaltyForPlaceLoyaltyId(service.placeLoyalty_PlaceLoyaltyId);
            // No cached loyalty data means the user has not opened this program yet. The row gets
            // a bold label and the new tag.
            if(userLoyaltyDataResponse == null) {
                // we have never seen it, flag to display
                serviceTextView.setTypeface(Typeface.DEFAULT_BOLD);
                imgNewTag.setVisibility(View.VISIBLE);
            } else {
                PlaceLoyalty placeLoyalty = userLoyaltyDataResponse.getPlaceLoyalty();
                // we've seen it before but had no specials
                if(placeLoyalty == null || placeLoyalty.getPlaceSpecials() == null) {
                    imgNewTag.setVisibility(View.GONE);
                } else {
                    PlaceSpecial placeSpecial = findActivePlaceSpecial(placeLoyalty.getPlaceSpecials());
                    // we've seen it before but no specials are active
                    if(placeSpecial == null) {
                        imgNewTag.setVisibility(View.GONE);
                    } else {
                        // we've seen it before but have an active special
                        imgNewTag.setImageResource(R.drawable.ic_card_special);
                    }
                }
            }
        } else {
            imgNewTag.setVisibility(View.GONE);
        }

        // Any letter case of "Call" is replaced by the number. For example, displayText "call" and
        // phoneNumber "555 0100" give "Call 555 0100".
        if (service.displayText.equalsIgnoreCase("Call")){
            serviceTextView.setText(String.format("Call %s", service.phoneNumber));
        } else {
            serviceTextView.setText(service.displayText);
        }

        // attach listener on each view
        serviceGroup.setOnClickListener(new ServiceClickListener(place, service));

        // Make visible
        serviceGroup.setVisibility(View.VISIBLE);

    }

    /**
     * Returns the first special, in list order, whose end is strictly after now. Start times are
     * not considered, entries whose end fails to parse are skipped, and an empty list gives null.
     */
    private PlaceSpecial findActivePlaceSpecial(List<PlaceSpecial> placeSpecials) {
        Calendar now = Calendar.getInstance();

        // loop through all specials for this placeloyalty
        for(PlaceSpecial placeSpecial : placeSpecials) {
            Calendar endDateTime = CalendarUtility.getDateTimeCalendarFromString(placeSpecial.getEndDateTime());
            // if the current time is before the end date time, the special is active
            if(endDateTime != null && now.before(endDateTime)) {
                // return the first active special found
                return placeSpecial;
            }
        }

        return null;
    }

    /**
     * Resets the label from bold, then either swaps the tag to the special icon or hides it.
     */
    private void removeNewTag(View v, boolean hasActiveSpecial) {
        TextView serviceTextView = (TextView) v.findViewById(R.id.txt_services_option);
        ImageView imgService = (ImageView) v.findViewById(R.id.img_service);
        ImageView imgNewTag = (ImageView) v.findViewById(R.id.img_new_loyality_program);

        serviceTextView.setTypeface(Typeface.DEFAULT);

        // has an active special, show that
        if(hasActiveSpecial) {
            imgNewTag.setImageResource(R.drawable.ic_card_special);
        } else {
            // regular special, no longer new, hide
            imgNewTag.setVisibility(View.GONE);
        }
    }

    /**
     * Routes a row click, by service type, to the matching handler on the parent fragment.
     */
    private class ServiceClickListener implements View.OnClickListener {

        Service service;
        Place selectedPlace;

        public ServiceClickListener(Place place, Service service){
            selectedPlace = place;
            this.service = service;
        }

        @Override
        public void onClick(View view) {
            switch (service.type) {
                case Email:
                    mParentFragment.emailProviderClicked(service);
                    break;
                case Call:
                    mParentFragment.CallServiceClicked(selectedPlace, service);
                    break;
                case WebLink:
                case RetailStore:
                case DrugStore:
                    mParentFragment.WebsiteServiceClicked(service);
                    break;
                case RequestAppointment:
                    mParentFragment.RequestAppointmentClicked(selectedPlace);
                    break;
                case Loyalty:
                {
                    // check the cache
                    UserLoyaltyDataResponse userLoyaltyDataResponse = mParentFragment.retrieveCachedUserLoyaltyForPlaceLoyaltyId(service.placeLoyalty_PlaceLoyaltyId);

                    if(userLoyaltyDataResponse != null) {
                        boolean hasActiveSpecial = false;
                        PlaceLoyalty placeLoyalty = userLoyaltyDataResponse.getPlaceLoyalty();

                        if(placeLoyalty != null) {
                            // A special counts as active here only if findActivePlaceSpecial finds one.
                            if(placeLoyalty.getPlaceSpecials() != null && findActivePlaceSpecial(placeLoyalty.getPlaceSpecials()) != null) {
                                hasActiveSpecial = true;
                            }
                        }

                        removeNewTag(view, hasActiveSpecial);
                    } else {
                        removeNewTag(view, false);
                    }

                    mParentFragment.providerLoyaltyClicked(service,selectedPlace);
                }
                    break;
                default:
                    Toast.makeText(mContext, "Unknown Service Type has been clicked."  , Toast.LENGTH_SHORT).show();
                    PDLog.d(this.getClass(), "Unknown Service Type Clicked");
            }
        }
    }

    /**
     * Click Listener for showing the information about a location.
     */
    private class PlaceImageClickListener implements View.OnClickListener {

        Place selectedPlace;

        public PlaceImageClickListener(Place place) {
            selectedPlace = place;
        }

        /**
         * We handle a click to display a map, and get more information about a place.
         * @param v
         */
        @Override
        public void onClick(View v) {
            mParentFragment.PlaceImageClicked(selectedPlace);
        }
    }


    private class PlaceImageLongClickListener implements View.OnLongClickListener {

        Place selectedPlace;

        public PlaceImageLongClickListener(Place place){
            selectedPlace = place;
        }

        @Override
        public boolean onLongClick(View view) {
            // The position is read at the moment of the long press.
            mParentFragment.PlaceImageLongClicked(selectedPlace, getAdapterPosition());

            // Here we can return true since we consume the click
            return true;
        }
    }
}
