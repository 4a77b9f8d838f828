/*
 * Shows a row of animals as circular avatars sorted by first name, with multi-select handled by
 * MultiChoiceAdapter, plus an optional trailing footer cell that opens the pet editor. Animals
 * live in a SortedList. getItemViewType treats any position past the list as the footer, and
 * getItemCount adds that slot only when the footer is shown. selectAnimal and getSelectedItem
 * translate between Animal objects and the selection indices the base adapter keeps.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.amulyakhare.textdrawable.TextDrawable;
import com.davidecirillo.multichoicerecyclerview.MultiChoiceAdapter;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.EditPetsActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.utilities.PDLog;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PetGalleryRecyclerViewAdapter extends MultiChoiceAdapter<PetGalleryRecyclerViewAdapter.PetGalleryViewHolder> {


    private boolean hideFooter;
    private final boolean hideHeader;
    /**
     * Raw SortedList of Animal entries, so values read from it are cast to Animal.
     */
    private final SortedList mDataList;

    private final Context mContext;
    private final PetPartnerActivity mActivity;
    private final LayoutInflater mLayoutInflater;

    /**
     * Arbitrary distinct view-type ids that getItemViewType returns and onCreateViewHolder
     * switches on.
     */
    private final int ITEMTYPE_FOOTER = 999;
    private final int ITEMTYPE_LISTITEM = 444;

    public PetGalleryRecyclerViewAdapter(Context context, PetPartnerActivity activity, boolean hideHeader, boolean hideFooter) {

        mContext = context;
        mActivity = activity;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.hideHeader = hideHeader;
        this.hideFooter = hideFooter;

        // Entries are matched by animalId, and a row counts as changed only when firstName
        // differs.
        mDataList = new SortedList<Animal>(Animal.class, new SortedListAdapterCallback<Animal>(this) {
            @Override
            public int compare(Animal o1, Animal o2) {

                // An animal with a missing first name sorts before any animal with one.
                // Otherwise the order is case-sensitive String.compareTo on firstName, so "Zed"
                // sorts before "bella".
                if (o1 == null || o2 == null)
                    return 0;

                if (o1.firstName == null || o2.firstName == null)
                    return (o1.firstName == null ? 0 : 1) - (o2.firstName == null ? 0 : 1);

                return o1.firstName.compareTo(o2.firstName);
            }

            @Override
            public boolean areContentsTheSame(Animal oldItem, Animal newItem) {
                // Only the name is compared, so a changed image alone does not mark the row as
                // changed.
                return oldItem.firstName.equals(newItem.firstName);
            }

            @Override
            public boolean areItemsTheSame(Animal item1, Animal item2) {
                return (item1.animalId == item2.animalId);
            }
        });
    }

    @Override
    public PetGalleryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        switch (viewType) {

            default:
            // Unknown view types also build a list-item holder. Both cases inflate the same layout
            // and differ only in the isFooter flag.
            case ITEMTYPE_LISTITEM: {

                View view = mLayoutInflater.inflate(R.layout.view_petgallery_light, parent, false);
                final PetGalleryViewHolder viewHolder = new PetGalleryViewHolder(view, false);
                return viewHolder;
            }
            case ITEMTYPE_FOOTER:
                View view = mLayoutInflater.inflate(R.layout.view_petgallery_light, parent, false);
                final PetGalleryViewHolder viewHolder = new PetGalleryViewHolder(view, true);
                return viewHolder;
        }
    }

    public static class PetGalleryViewHolder extends RecyclerView.ViewHolder {

        public CircularImageView mImageView;
        public boolean mIsFooter = false;


        public PetGalleryViewHolder(View view, boolean isFooter) {
            super(view);
            // The inflated root view itself must be a CircularImageView, because it is cast
            // directly.
            mImageView = (CircularImageView) view;
            mIsFooter = isFooter;
        }
    }

    @Override
    public void setActive(View view, boolean active) {
        // Called for selection state changes. An active item gets the highlight border at full
        // opacity; an inactive one gets a white border at 60% opacity.
        final CircularImageView mCircularImageView = (CircularImageView) view.findViewById(R.id.fragment_circular_imageview);

        if (active) {
            // Context.getColor exists only from API 23, so older devices use the Resources lookup.
            if (Build.VERSION.SDK_INT >= 23) {
                mCircularImageView.setBorderColor(mContext.getColor(R.color.MultichoiceActive));
            } else {
                mCircularImageView.setBorderColor(mContext.getResources().getColor(R.color.MultichoiceActive));

            }
            mCircularImageView.setAlpha(1f);
        } else {
            mCircularImageView.setBorderColor(Color.WHITE);
            mCircularImageView.setAlpha((float) 0.6);
        }
    }

    @Override
    public void onBindViewHolder(PetGalleryViewHolder holder, int position) {

        // The base multi-choice adapter applies its own selection handling before the cell is
        // filled.
        super.onBindViewHolder(holder, position);

        // Footer cell: no border, a plus icon, and a tap that opens the pet editor.
        if (!(holder instanceof PetGalleryViewHolder) || holder.mIsFooter) {
            final CircularImageView mCircularImageView = holder.mImageView;
            mCircularImageView.setBorderWidth(0);
            mCircularImageView.setAlpha(1f);
            if (Build.VERSION.SDK_INT >= 21) {
                mCircularImageView.setImageDrawable(mActivity.getDrawable(R.drawable.user_plus));
            } else {
                mCircularImageView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.user_plus));
            }
            mCircularImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hide the soft keyboard before opening the pet editor
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides any open soft keyboard before the editor starts.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    Intent intent = new Intent(mContext, EditPetsActivity.class);
                    // Request code 4 is what the hosting activity's onActivityResult will receive.
                    mActivity.startActivityForResult(intent, 4);
                }
            });
        } else {


            Animal animal = (Animal) mDataList.get(position);
            // This holder is marked as not recyclable, so RecyclerView will not reuse it for
            // another position.
            holder.setIsRecyclable(false);
            final CircularImageView mCircularImageView = holder.mImageView;
            mCircularImageView.setBorderWidth(8);

            //Update Image
            if (animal.image != null && !TextUtils.isEmpty(animal.image.highResURL)) {
                final String url = animal.image.highResURL;
                // The URL is also stored as the view's tag.
                mCircularImageView.setTag(url);

                Picasso.with(mContext).load(url).placeholder(R.drawable.avatar).into(mCircularImageView);
            } else {
                //If no image make a circle thing with firstname first character.
                int smallAvatarFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.SmallAvatarFontSize);

                final TextDrawable.IBuilder drawable = TextDrawable.builder().beginConfig().fontSize(smallAvatarFontSize).endConfig();

                // Without an image URL, a round gray drawable with the first name's text is set as
                // the view's background.
                final TextDrawable textDrawable = drawable.buildRound(animal.firstName, mContext.getResources().getColor(R.color.gray_80));

                if (Build.VERSION.SDK_INT >= 16) {
                    mCircularImageView.setBackground(textDrawable);
                } else {
                    mCircularImageView.setBackgroundDrawable(textDrawable);
                }
            }
        }
    }

    public void addAll(List<Animal> animalList) {
        try {

            // Existing entries are kept, so this merges into the list. The finally block makes
            // sure endBatchedUpdates runs even if an add throws.
            mDataList.beginBatchedUpdates();
            for (Animal animal : animalList) {
                mDataList.add(animal);
            }

        } catch (Exception ex) {
            PDLog.e(getClass(), ex.getMessage());
        } finally {
            mDataList.endBatchedUpdates();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Example: with 3 animals and the footer shown, positions 0 to 2 are animals and position
        // 3 is the footer.
        if (position < mDataList.size()) {
            return ITEMTYPE_LISTITEM;
        } else {
            return ITEMTYPE_FOOTER;
        }
    }

    @Override
    public int getItemCount() {
        return (hideFooter) ? mDataList.size() : mDataList.size() + 1;
    }

    /**
     * Returns the sorted position of the animal with a matching animalId and selects it, or
     * returns -1 when no match exists.
     */
    public int selectAnimal(Animal animal) {

        int returnVal = -1;


        if (mDataList != null) {
            int i = 0;
            while (i < mDataList.size()) {

                Animal loopAnimal = (Animal) mDataList.get(i);
                if (animal.animalId == loopAnimal.animalId) {
                    this.select(i);
                    returnVal = i;
                    break;
                }
                i++;

            }
        }

        return returnVal;
    }

    public Animal getSelectedItem() {

        Animal returnVal = null;

        java.util.List<Integer> selectedList = getSelectedItemList();
        if (selectedList != null) {
            // Indices at or past the list size, such as the footer, are skipped. When several
            // animals are selected, the last one in the returned selection order wins.
            for (int index : selectedList) {
                if (index < mDataList.size()) {
                    returnVal = (Animal) mDataList.get(index);
                }
            }
        }
        return returnVal;
    }
}
