/*
 * A material card that inflates a banner layout holding a title, a message, two text buttons and
 * an optional icon. Each public property has a setter that writes its value straight into the
 * matching child view. Every constructor leads into init. It inflates the layout, sends both
 * button clicks to an optional listener, and fills the properties from styled XML attributes.
 * Child views are looked up through findCachedView, which keeps findViewById results in a map
 * keyed by id.
 */
package com.galmezo.petpartner.customcontrols

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.galmezo.petpartner.R
import java.util.HashMap

class Banner: MaterialCardView {
   /**
    * The initializer writes the backing field directly without calling the setter, so no view is
    * touched until init assigns the property after inflating the layout.
    */
   var bannerTitle: String? = ""
      set(value) {
         field = value
         (findCachedView(R.id.bannerTitleTextView) as TextView).text = value
      }
   var bannerMessage: String? = ""
      set(value) {
         field = value
         (findCachedView(R.id.bannerMessageTextView) as TextView).text = value
      }
   var leftButtonText: String? = "Dismiss"
      set(value) {
         field = value
         (findCachedView(R.id.bannerLeftButton) as TextView).text = value
      }
   var rightButtonText: String? = "OK"
      set(value) {
         field = value
         (findCachedView(R.id.bannerRightButton) as TextView).text = value
      }
   var iconDrawableRes: Drawable? = null
      set(value) {
         field = value
         // A null drawable hides the image view with GONE, so it takes no layout space. A non-null
         // drawable is shown and made visible.
         if (value != null) {
            (findCachedView(R.id.bannerImageView) as ImageView).setImageDrawable(value)
            (findCachedView(R.id.bannerImageView) as ImageView).visibility = View.VISIBLE
         } else {
            (findCachedView(R.id.bannerImageView) as ImageView).visibility = View.GONE
         }
      }

   /**
    * Stays null until setClickListener is called; button clicks before then are ignored by the
    * safe calls in init.
    */
   private var clickListener: OnBannerClickListener? = null
   interface OnBannerClickListener {
      fun onLeftButtonClick()
      fun onRightButtonClick()
   }

   /**
    * Only one listener is held, so a new call replaces the previous one.
    */
   fun setClickListener(topBannerClickListener: OnBannerClickListener) {
      clickListener = topBannerClickListener
   }

   constructor(context: Context) : super(context) {
      init(null, 0)
   }

   constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
      init(attrs, 0)
   }

   /**
    * defStyle goes both to the card's constructor and to obtainStyledAttributes as the default
    * style attribute.
    */
   constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
      init(attrs, defStyle)
   }

   private fun init(attrs: AttributeSet?, defStyle: Int) {
      // Load attributes
      inflate(context, R.layout.banner_insurance, this)
      // The TypedArray is read by the property assignments below and must not be used after the
      // recycle call at the end of init.
      val typedArray = context.obtainStyledAttributes(
         attrs, R.styleable.Banner, defStyle, 0
      )

      (findCachedView(R.id.bannerLeftButton) as TextView).setOnClickListener(object: OnClickListener {
         override fun onClick(v: View?) {
            clickListener?.onLeftButtonClick()
         }
      })

      (findCachedView(R.id.bannerRightButton) as TextView).setOnClickListener(object: OnClickListener {
         override fun onClick(v: View?) {
            clickListener?.onRightButtonClick()
         }
      })

      bannerTitle = typedArray.getString(R.styleable.Banner_bannerTitle)
      // These setters run only after inflate, since each one casts a view from the inflated
      // layout. An attribute left unset yields null; the button texts then keep their default labels.
      bannerMessage = typedArray.getString(R.styleable.Banner_bannerMessage)
      leftButtonText = typedArray.getString(R.styleable.Banner_bannerLeftButtonText) ?: leftButtonText
      rightButtonText = typedArray.getString(R.styleable.Banner_bannerRightButtonText) ?: rightButtonText
      iconDrawableRes = typedArray.getDrawable(R.styleable.Banner_bannerImage)

      if (iconDrawableRes != null) {
         (findCachedView(R.id.bannerImageView) as ImageView).setImageDrawable(iconDrawableRes)
      }

      // Returns the array to the framework, so every attribute read must come before this line.
      typedArray.recycle()
   }

   /**
    * Created lazily on the first findCachedView call.
    */
   private var viewCache: HashMap<Int, View>? = null

   /**
    * Finds a view by id, caching the result.
    */
   fun findCachedView(int: Int): View? {
      val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }

      var view = cache[int]

      // On a miss, findViewById searches the hierarchy and the result is stored. For example, init
      // first asks for the left button id, which searches once; later leftButtonText updates get
      // the stored view.
      if (view == null) {
         view = findViewById(int)
         cache[int] = view
      }

      return view
   }
}
