/*
 * A preference that shows a range bar through its own layout. When XML attributes are present, it
 * reads the options resource ids, the minimum and maximum, the bar height and the start and end
 * labels, using -1 markers for values that are missing. It also builds a formatter that turns bar
 * values into entries of the label array, and it keeps the app's default SharedPreferences.
 */
package com.galmezo.petpartner.virtualcare.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.galmezo.petpartner.R;

public class RangeBarPreference extends Preference {
    private com.appyvet.rangebar.IRangeBarFormatter labelFormatter;

    private int labelsResId;
    private int minValue;
    private int maxValue;
    private float barHeight;
    private String startLabel;
    private String endLabel;
    private String[] labels;

    private SharedPreferences preferences;

    public RangeBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        setLayoutResource(R.layout.range_bar_preference);

        // Without attrs, every field keeps its Java default (0 or null) instead of the -1 markers.
        if(attrs != null){
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RangeBarPreference, 0, 0);

            labelsResId = a.getResourceId(R.styleable.RangeBarPreference_rbp_optionsRes, -1);

            int labelsArrayId = a.getResourceId(R.styleable.RangeBarPreference_rbp_options, -1);

            // When rbp_options is missing, labels stays null, and toLabel then returns every text
            // as it was given.
            if(labelsArrayId != -1){
                labels = context.getResources().getStringArray(labelsArrayId);
            }

            minValue = a.getInteger(R.styleable.RangeBarPreference_rbp_startMin, -1);
            maxValue = a.getInteger(R.styleable.RangeBarPreference_rbp_limitMax, -1);

            barHeight = a.getDimension(R.styleable.RangeBarPreference_rbp_rangeHeight, -1f);

            startLabel = a.getString(R.styleable.RangeBarPreference_rbp_startLabel);
            endLabel = a.getString(R.styleable.RangeBarPreference_rbp_endLabel);

            // Returns the TypedArray for reuse once all of its values have been read.
            a.recycle();
        }

        labelFormatter = (text) -> this.toLabel(text);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Maps a numeric value to its label; anything else is returned unchanged
    private String toLabel(String sb){
        try{
            int num = Integer.parseInt(sb);

            // With three labels, "2" becomes labels[2], while "3", "-1" or "x" come back
            // unchanged. A null labels array throws inside the try block and also returns the text
            // unchanged.
            if(num >= 0 && num < labels.length){
                sb = labels[num];
            }
        }
        catch(Exception ex){

        }

        return sb;
    }
}
