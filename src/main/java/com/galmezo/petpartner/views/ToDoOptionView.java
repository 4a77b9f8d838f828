package com.galmezo.petpartner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.db.ToDoOption;

public class ToDoOptionView extends RelativeLayout {
    private Context context;

    private RelativeLayout container;

    private ImageView iconView;

    private TextView titleView;

    private ToDoOption option;

    public ToDoOptionView(Context context, ToDoOption option) {
        super(context);

        initViews(context);

        // The inflation has to come first, because bindOption writes into the image and text views
        // that it looks up.
        bindOption(option);
    }

    /**
     * These constructors neither inflate the layout nor bind an option.
     */
    public ToDoOptionView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ToDoOptionView(Context context, AttributeSet attrs, int defStyleAttrs){
        super(context, attrs, defStyleAttrs);
    }

    private void initViews(Context context){
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        // When inflate attaches to a root, it returns that root. Here that is this view, so the
        // cast holds and the background color set later covers the whole tile.
        container = (RelativeLayout)inflater.inflate(R.layout.view_todo_option, this, true);

        iconView = container.findViewById(R.id.option_image);
        titleView = container.findViewById(R.id.option_title);
    }


    private void bindOption(ToDoOption todoOption){
        this.option = todoOption;

        int color;

        // Types share colors in pairs: ANNUAL_EXAM and GROOMING use purple, while VACCINATION and
        // BUY_FOOD use the positive color. The icon is what tells them apart.
        switch(todoOption.getOptionType()){
            case GIVE_MEDICATION:
                color = getResources().getColor(R.color.main_cta);

                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_todo_option_give_medication));

                break;

            case ANNUAL_EXAM:
                color = getResources().getColor(R.color.purple);

                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_todo_option_annual_exam));
                break;

            case VACCINATION:
                color = getResources().getColor(R.color.positive);

                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_todo_option_vaccination));

                break;

            case BUY_FOOD:
                color = getResources().getColor(R.color.positive);

                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_todo_option_buy_food));

                break;

            case GROOMING:
                color = getResources().getColor(R.color.purple);

                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_todo_option_grooming));
                break;

            // No drawable is set for OTHER, so the image view keeps whatever the layout gives it.
            case OTHER:
                color = getResources().getColor(R.color.pink);

                break;

            // Any other option type gets the dark main color and no icon.
            default:
                color = getResources().getColor(R.color.main_cta_dark);

                break;
        }

        container.setBackgroundColor(color);

        titleView.setText(this.option.getTitle());

    }
}
