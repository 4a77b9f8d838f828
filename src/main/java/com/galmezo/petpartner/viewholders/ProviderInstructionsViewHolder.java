package com.galmezo.petpartner.viewholders;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.activities.SearchProvidersActivity;
import com.galmezo.petpartner.customcontrols.ClearableEditText;
import com.galmezo.petpartner.fragments.GalmezoFragment;
import com.galmezo.petpartner.fragments.ProvidersFragmentActivity;

/**
 * Custom View Holder.  Displays the provider search buttons and the referral code entry.
 */
public class ProviderInstructionsViewHolder extends RecyclerView.ViewHolder {

    /**
     * The context that this was created in.
     */
    private Context mContext;

    private GalmezoFragment mFragment;

    private ProvidersFragmentActivity.ProvidersFragment mParentFragment;

    private View mSearchButton;

    private View mSearchVetButton;

    private View mSearchBoarderButton;

    private View mSearchGroomerButton;

    private View mReferralCodeButton;

    /**
     * Binds the five buttons from itemView and wires them at once. Every id must exist in the
     * layout, because initializeUi calls setOnClickListener on each view without a null check.
     */
    public ProviderInstructionsViewHolder(Context context, GalmezoFragment fragment,
                                          ProvidersFragmentActivity.ProvidersFragment parentFragment, View itemView) {
        // Stores the itemView in a public final member variable that can be used
        // to access the context from any ViewHolder instance.
        super(itemView);

        mContext = context;

        mFragment = fragment;
        mParentFragment = parentFragment;

        //Here we bind each of the views we defined in the xml one by one
        //This allows us to be able to change them easily
        mSearchVetButton = itemView.findViewById(R.id.search_vet_button);
        mSearchGroomerButton = itemView.findViewById(R.id.search_groomer_button);
        mSearchBoarderButton = itemView.findViewById(R.id.search_boarder_button);

        //We bind the general search button
        mSearchButton = itemView.findViewById(R.id.btnSearchForProvider);

        mReferralCodeButton = itemView.findViewById(R.id.add_provider_code_button);

        //Once all the views are bound we then can attach the functionality to each view
        initializeUi();
    }

    /**
     * This method attaches listeners to all of the different views; the search buttons open up a search view
     * and the referral code button opens a code entry dialog.
     */
    private void initializeUi(){

        //Open a search with no search term
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSearch = new Intent(mContext, SearchProvidersActivity.class);
                // Started from the parent fragment, not the context, so the result comes back to
                // that fragment under request code 1. All four search buttons use the same code
                // and differ only in the extra.
                mParentFragment.startActivityForResult(openSearch, 1);
            }
        });

        //Open a search with a vet search term
        mSearchVetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSearch = new Intent(mContext, SearchProvidersActivity.class);
                // The searchTerm extra is the only thing that tells the three typed searches
                // apart. The plain search leaves it out.
                openSearch.putExtra("searchTerm", "Veterinary");
                mParentFragment.startActivityForResult(openSearch, 1);
            }
        });

        //Open a search with a boarder search term
        mSearchBoarderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSearch = new Intent(mContext, SearchProvidersActivity.class);
                openSearch.putExtra("searchTerm", "Boarding");
                mParentFragment.startActivityForResult(openSearch, 1);
            }
        });

        //Open a search with a groomer search term
        mSearchGroomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSearch = new Intent(mContext, SearchProvidersActivity.class);
                openSearch.putExtra("searchTerm","Grooming");
                mParentFragment.startActivityForResult(openSearch, 1);
            }
        });

        //Open up a small dialog which allows you to enter a location referral code and then adds it to your list of providers.
        mReferralCodeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                //Build the code entry field.
                final ClearableEditText referralCodeClearableEditText = ((PetPartnerActivity)mParentFragment.getActivity()).buildClearableEditText(mContext);
                final AlertDialog referralCodeDialog =  new AlertDialog.Builder(mContext)
                        .setTitle("Referral Code")
                        .setMessage("Please type a code below")
                        .setView(referralCodeClearableEditText)
                        .setPositiveButton("Add Provider", null)
                        .setNegativeButton("Cancel", null)
                        .create();

                referralCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button orderButton = referralCodeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        orderButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View viewArg) {

                                //Get the referral code.
                                String referralCode = String.valueOf(referralCodeClearableEditText.getText());
                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Hides the keyboard using the tapped button's window token,
                                // before any error dialog opens.
                                imm.hideSoftInputFromWindow(viewArg.getWindowToken(), 0);

                                //We need to see if this referral code is an Integer because that is what the database expects
                                //Before we can check with the database we need to make sure the user entered some digits here.
                                referralCode = referralCode.trim();
                                if(!TextUtils.isEmpty(referralCode)){
                                    // Accepts 4 to 6 characters after trimming. The largest value
                                    // is therefore 999999, which always fits an int, so parseInt
                                    // below cannot overflow.
                                    if((referralCode.length() > 3) && (referralCode.length() < 7)){
                                        //The code must consist of digits only
                                        boolean hasNumber = referralCode.matches("[0-9]+");
                                        if(hasNumber){
                                            int referralCodeInteger = Integer.parseInt(referralCode);
                                            // Codes made only of zeros are rejected here. For
                                            // example "0000" passes the length and digit checks
                                            // but parses to 0.
                                            if(referralCodeInteger > 0){
                                                //We can assume we have a valid code here, now to check with the database

                                                mParentFragment.addPlaceToUser(referralCodeInteger);
                                            }
                                            else{
                                                showErrorDialog();
                                            }
                                        }
                                        else{
                                            showErrorDialog();
                                        }
                                    }
                                    else{
                                        showErrorDialog();
                                    }
                                }
                                else{
                                    showErrorDialog();
                                }

                                // Runs on every path, so the entry dialog closes even when the
                                // error dialog opens. The user has to tap the referral button
                                // again to retry.
                                dialog.dismiss();
                            }

                            // Shows a separate dialog whose only button closes it.
                            private void showErrorDialog(){
                                AlertDialog.Builder invalidCodeDialogBuilder = new AlertDialog.Builder(mContext);
                                invalidCodeDialogBuilder.setTitle("Invalid Code Entered");
                                invalidCodeDialogBuilder.setMessage("Please double check your code.  If you continue to see this message please contact support@company.example");
                                invalidCodeDialogBuilder.setPositiveButton("Ok",null);
                                invalidCodeDialogBuilder.show();
                            }
                        });
                    }
                });

                referralCodeDialog.show();
            }
        });

    }

}
