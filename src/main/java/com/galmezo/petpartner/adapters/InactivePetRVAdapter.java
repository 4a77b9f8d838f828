/*
 * Lists inactive pets alphabetically by first name below a fixed header row, and opens a pet's
 * full profile when its row is tapped. The SortedList built in the constructor holds only the
 * animals. Adapter position 0 is reserved for the header, and get, getItemViewType and
 * onBindViewHolder together map every later position to list index position minus one. Tapping a
 * pet starts EditPetsActivity for a result through mActivity.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.EditPetsActivity;
import com.galmezo.petpartner.activities.InactivePetsActivity;
import com.galmezo.petpartner.models.Animal;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

public class InactivePetRVAdapter extends PetPartnerRecyclerViewAdapter<Animal>
{
    public InactivePetRVAdapter(Context context, InactivePetsActivity activity)
    {
        super(context, activity, false, true);

        mDataList = new SortedList<Animal>(Animal.class, new SortedListAdapterCallback<Animal>(this)
        {
            @Override
            public int compare(Animal lhs, Animal rhs)
            {
                // Sorts by first name, ignoring case: "bella" against "Max" gives a negative
                // result, so bella comes first. Null entries, or pets with no first name, compare
                // equal to anything.
                if (lhs != null && rhs != null)
                {
                    if (lhs.firstName != null && rhs.firstName != null)
                    {
                        return lhs.firstName.compareToIgnoreCase(rhs.firstName);
                    }

                    return 0;
                }

                return 0;
            }

            @Override
            public boolean areContentsTheSame(Animal oldItem, Animal newItem)
            {
                // A row is rebound only when the pet's modification time has changed.
                return (oldItem.modifiedDateTime.equals(newItem.modifiedDateTime));
            }

            @Override
            public boolean areItemsTheSame(Animal oldItem, Animal newItem)
            {
                // The same animalId means the same pet, whatever other fields differ.
                return (oldItem.animalId == newItem.animalId);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // View type 0 is the header, 1 an inactive pet
        switch (viewType)
        {
            // Type 0 is the header. Its layout is inflated unattached because RecyclerView adds
            // the view itself.
            case 0:
            {
                View headerView = mLayoutInflater.inflate(2131492918, parent, false);
                InactivePetsHeaderViewHolder vh = new InactivePetsHeaderViewHolder(headerView);
                return vh;
            }
            case 1:
            {
                View layoutView = mLayoutInflater.inflate(2131492919, parent, false);
                InactiveAnimalViewHolder vh = new InactiveAnimalViewHolder(layoutView);
                return vh;
            }
            default:
            {
                // Any other view type yields no holder; getItemViewType below returns only 0 or 1.
                return null;
            }
        }
    }

    @Override
    public Animal get(int location)
    {
        // Position 0 is the header and has no animal, so it returns null. Every other position
        // shifts down by one; for example, position 3 returns the animal at list index 2.
        if(location == 0)
        {
            return null;
        }

        return mDataList.get(location - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int location)
    {
        int viewType = getItemViewType(location);
        if (viewType == 0)
        {
            // The header text is fixed and is set on every bind rather than read from data.
            InactivePetsHeaderViewHolder headerHolder = (InactivePetsHeaderViewHolder)holder;
            headerHolder.txtHeader.setText("Tap on a pet to view their complete profile.");
            headerHolder.txtSecondary.setText("(You can always restore your pet to the active pets list or permanently remove from the app)");

            return;
        }

        Animal currentAnimal = get(location);
        InactiveAnimalViewHolder recommendedAnimalViewHolder = (InactiveAnimalViewHolder)holder;
        recommendedAnimalViewHolder.bindTo(currentAnimal);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only the first position is the header. Every other position is reported as a pet row.
        if (position == 0)
        {
            return 0;
        }

        return 1;
    }

    /**
     * ViewHolder class
     ************************************************************************************
     */
    public class InactivePetsHeaderViewHolder extends RecyclerView.ViewHolder
    {
        TextView txtHeader;
        TextView txtSecondary;

        InactivePetsHeaderViewHolder(View view)
        {
            super(view);
            txtHeader = (TextView)view.findViewById(R.id.titleTextView);
            txtSecondary = (TextView)view.findViewById(R.id.headerSecondaryText);
        }
    }

    public class InactiveAnimalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView txtPetName;
        TextView txtBreed;
        CircularImageView animalProfileImage;
        Animal mAnimal;

        InactiveAnimalViewHolder(View view)
        {
            super(view);
            view.setOnClickListener(this);
            // A non-recyclable holder is not handed to another pet, so each row keeps its own
            // bound state.
            setIsRecyclable(false);

            txtPetName = (TextView)view.findViewById(R.id.petNameTextView);
            txtBreed = (TextView)view.findViewById(R.id.petBreedTextView);
            animalProfileImage = (CircularImageView)view.findViewById(R.id.animalProfileImage);
        }

        @Override
        public void onClick(View v)
        {
            // A holder bound to null, as happens when get returns null, ignores taps.
            if (mAnimal != null)
            {
                Intent nextActivity = new Intent(mContext, EditPetsActivity.class);
                nextActivity.putExtra("animalId", mAnimal.animalId);
                // The pet's id travels as the animalId extra, and the result returns to mActivity
                // with request code 14.
                mActivity.startActivityForResult(nextActivity, 14);
            }
        }

        public void bindTo(Animal currentAnimal)
        {
            mAnimal = currentAnimal;
            // A null animal leaves the row's views as they were.
            if (mAnimal == null)
            {
                return;
            }

            // Without a thumbnail URL, a built-in drawable is shown; otherwise Picasso loads the
            // thumbnail into the circular image view.
            if (mAnimal.image == null || TextUtils.isEmpty(mAnimal.image.thumbnailURL))
            {
                if (currentAnimal.species.equalsIgnoreCase("Dog"))
                {
                    animalProfileImage.setImageDrawable(mContext.getResources().getDrawable(2131230992));
                }
                else if (currentAnimal.species.equalsIgnoreCase("Cat"))
                {
                    animalProfileImage.setImageDrawable(mContext.getResources().getDrawable(2131230992));
                }
                else
                {
                    animalProfileImage.setImageDrawable(mContext.getResources().getDrawable(2131230992));
                }
            }
            else
            {
                Picasso.with(mContext)
                        .load(mAnimal.image.thumbnailURL)
                        .into(animalProfileImage);
            }

            txtPetName.setText(currentAnimal.firstName);
            // The breed line is hidden when empty, so no blank line appears under the name.
            if (!TextUtils.isEmpty(currentAnimal.breed))
            {
                txtBreed.setText(currentAnimal.breed);
                txtBreed.setVisibility(View.VISIBLE);
            }
            else
            {
                txtBreed.setVisibility(View.GONE);
            }
        }
    }
}
