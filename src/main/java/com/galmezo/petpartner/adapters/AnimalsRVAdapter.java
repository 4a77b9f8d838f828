/*
 * A RecyclerView adapter that lists animals sorted by first name, with a footer row for adding
 * one. Each row shows name, age and photo. Row clicks open EditPetsActivity with the animal's id;
 * the image, name area and record buttons also pass an option string, and the footer passes no id.
 * Launches go through the hosting fragment when one is set, otherwise through the activity, so
 * results come back to whichever started them.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.EditPetsActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.fragments.GalmezoFragment;
import com.galmezo.petpartner.models.Animal;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AnimalsRVAdapter extends PetPartnerRecyclerViewAdapter<Animal> {

    public AnimalsRVAdapter(Context context, PetPartnerActivity activity) {
        super(context, activity, true, false);

        // Kept so launches can fall back to the activity when no fragment is set.
        mActivity = activity;
        // The SortedList calls back into this adapter to report inserts, moves and changes, so
        // rows stay in name order without manual notify calls.
        mDataList = new SortedList<>(Animal.class, new SortedListAdapterCallback<Animal>(this) {
            @Override
            public int compare(Animal animal, Animal animal1) {
                // A null animal or first name compares as equal to anything. Otherwise names sort
                // case-insensitively.
                if (animal == null || animal1 == null) return 0;
                else if (animal.firstName == null || animal1.firstName == null) return 0;

                return animal.firstName.compareToIgnoreCase(animal1.firstName);
            }

            @Override
            public boolean areContentsTheSame(Animal animal, Animal animal1) {
                // An entry with the same id and modified time is treated as unchanged and is not
                // rebound. modifiedDateTime must be non-null on the first argument.
                return animal.modifiedDateTime.equals(animal1.modifiedDateTime);
            }

            @Override
            public boolean areItemsTheSame(Animal animal, Animal animal1) {
                // SortedList uses this together with compare to decide whether an added animal
                // replaces an existing entry.
                return animal.animalId == animal1.animalId;
            }
        });
    }

    /**
     * This constructor does not assign mActivity itself, so launches rely on mFragment.
     */
    public AnimalsRVAdapter(Context context, GalmezoFragment fragment) {
        super(context, fragment, true, false);

        mDataList = new SortedList<>(Animal.class, new SortedListAdapterCallback<Animal>(this) {
            @Override
            public int compare(Animal animal, Animal animal1) {
                if (animal == null || animal1 == null) return 0;
                else if (animal.firstName == null || animal1.firstName == null) return 0;

                return animal.firstName.compareToIgnoreCase(animal1.firstName);
            }

            @Override
            public boolean areContentsTheSame(Animal animal, Animal animal1) {
                return animal.modifiedDateTime.equals(animal1.modifiedDateTime);
            }

            @Override
            public boolean areItemsTheSame(Animal animal, Animal animal1) {
                return animal.animalId == animal1.animalId;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 is the footer
        if (viewType != 2) {
            View view = mLayoutInflater.inflate(R.layout.item_animal, parent, false);
            return new AnimalViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.footer_add_animal, parent, false);
            return new AnimalsFooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows return before get, so only animal rows reach the cast to AnimalViewHolder.
        if (getItemViewType(position) == 2) return;

        Animal animal = get(position);

        AnimalViewHolder animalVH = (AnimalViewHolder)holder;
        animalVH.bindTo(animal);
    }

    public class AnimalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Animal mAnimal;
        private View mPetNameContainer;
        View mPetImageContainer;
        View mLabResultsButton;
        View mMedicalRecordsButton;
        View mPrescriptionsButton;
        TextView label;
        TextView detailLabel;
        ImageView itemImageView;

        AnimalViewHolder(View itemView) {
            super(itemView);

            // A click elsewhere on the row opens the animal with no option. The image, name area
            // and three buttons have their own listeners, which each add an option.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);

            label = (TextView) itemView.findViewById(R.id.text);
            detailLabel = (TextView) itemView.findViewById(R.id.detail_text);
            itemImageView = (ImageView) itemView.findViewById(R.id.image);
            mPetImageContainer = itemView.findViewById(R.id.container_pet_image);
            mPetNameContainer = itemView.findViewById(R.id.container_pet_info);
            mLabResultsButton = itemView.findViewById(R.id.button_view_lab_results);
            mMedicalRecordsButton = itemView.findViewById(R.id.button_view_medical_records);
            mPrescriptionsButton = itemView.findViewById(R.id.button_view_prescriptions);

            // These listeners read mAnimal when clicked, not when created, so a recycled holder
            // opens whichever animal bindTo set last; they assume bindTo has already run.
            itemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForAnimalWithOption(mAnimal.animalId, "Edit");
                }
            });

            mPetNameContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForAnimalWithOption(mAnimal.animalId, "Edit");
                }
            });

            mLabResultsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForAnimalWithOption(mAnimal.animalId, "LabResults");
                }
            });

            mMedicalRecordsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForAnimalWithOption(mAnimal.animalId, "MedicalRecords");
                }
            });

            mPrescriptionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForAnimalWithOption(mAnimal.animalId, "Prescriptions");
                }
            });
        }

        /**
         * Uses request code 5, the same as a plain row click. A fragment takes priority over the
         * activity, and with neither set nothing starts.
         */
        private void startActivityForAnimalWithOption(long animalId, String option) {
            Intent intent = new Intent(mContext.getApplicationContext(), EditPetsActivity.class);
            intent.putExtra("animalId", animalId);
            intent.putExtra("selectedOption", option);

            if (mFragment != null) {
                mFragment.startActivityForResult(intent, 5);
            } else if (mActivity != null) {
                mActivity.startActivityForResult(intent, 5);
            }
        }

        @Override
        public void onClick(View v) {
            // Ignores a click that arrives before the first bind.
            if (mAnimal == null) return;

            Intent intent = new Intent(mContext.getApplicationContext(), EditPetsActivity.class);
            intent.putExtra("animalId", mAnimal.animalId);

            if (mFragment != null) {
                mFragment.startActivityForResult(intent, 5);
            } else if (mActivity != null) {
                mActivity.startActivityForResult(intent, 5);
            }
        }

        /**
         * item must be non-null, since FullName is called on it first. The lab results button
         * shows only when showLabPanels is true, and the age text is cleared when empty so a
         * recycled row shows no stale age.
         */
        public void bindTo(Animal item) {
            mAnimal = item;

            label.setText(item.FullName());

            if (mAnimal != null && mAnimal.showLabPanels()) {
                mLabResultsButton.setVisibility(View.VISIBLE);
            } else {
                mLabResultsButton.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.ageString)) {
                detailLabel.setText(String.format("Age %s", item.ageString));
            } else {
                detailLabel.setText(null);
            }

            if (item.image != null && !TextUtils.isEmpty(item.image.highResURL)) {
                String url = item.image.highResURL;
                // The callback sets the scale type once the load finishes: a loaded photo is
                // center-cropped, and a failure falls back to the add-photo image.
                Picasso.with(mContext).load(url).into(itemImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        showAddPhotoState(false);
                    }

                    @Override
                    public void onError() {
                        showAddPhotoState(true);
                    }
                });
            } else {
                // Cancelling stops a load started for the row's previous animal from landing in
                // this reused view.
                Picasso.with(mContext).cancelRequest(itemImageView);
                showAddPhotoState(true);
            }
        }

        /**
         * On success only the scale type changes, since Picasso has already set the image.
         */
        public void showAddPhotoState(boolean isAddPhoto) {
            if (isAddPhoto) {
                // Show "Add Photo"
                itemImageView.setImageResource(R.drawable.vw_add_photo_no_background);
                itemImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                itemImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

    }

    /* Footer Implementation */
    public class AnimalsFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AnimalsFooterViewHolder(View footerView) {
            super(footerView);

            footerView.setClickable(true);
            footerView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicked add pet button
            Intent intent = new Intent(mContext.getApplicationContext(), EditPetsActivity.class);
            // Adding uses request code 4 through a fragment but 2 through an activity, so each
            // host must check its own code.
            if (mFragment != null) {
                mFragment.startActivityForResult(intent, 4);
            } else if (mActivity != null) {
                mActivity.startActivityForResult(intent, 2);
            }
        }
    }
}
