/*
 * LinearLayout that implements Checkable by delegating to a child CheckedTextView, so anything
 * checking rows sees that child's state. Before inflation finishes, or if no child has that id,
 * isChecked reports false and setChecked and toggle do nothing.
 */
package com.galmezo.petpartner.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.LinearLayout
import com.galmezo.petpartner.R

class CheckableLinearLayout(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs), Checkable {

    private var checkedTextView: CheckedTextView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        checkedTextView = findViewById(R.id.checkedTextView_providerservice_name)
    }

    override fun isChecked(): Boolean {
        return checkedTextView?.isChecked == true
    }

    override fun setChecked(checked: Boolean) {
        checkedTextView?.isChecked = checked
    }

    override fun toggle() {
        checkedTextView?.toggle()
    }
}
