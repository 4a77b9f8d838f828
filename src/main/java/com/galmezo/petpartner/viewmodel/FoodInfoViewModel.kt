/*
 * Holds the state of a food information screen: the analytics route read from intent extras, the
 * shown article, whether frozen is selected, an error code and the scroll offset. loadRoute posts
 * its values and so may run off the main thread. The setters assign value directly and must run on
 * the main thread. FoodInfoViewModelFactory builds the model from an Application.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Intent
import analytics.AnalyticsScreen
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galmezo.petpartner.data.models.dto.food.FoodArticle

open class FoodInfoViewModel(private val application: Application) : ViewModel() {
    private val pendingState = MutableLiveData<Any>()

    private val originState = MutableLiveData<AnalyticsScreen>()

    private val destinationState = MutableLiveData<AnalyticsScreen>()
    val destination: LiveData<AnalyticsScreen>
        get() = destinationState

    private val articleState = MutableLiveData<FoodArticle?>()
    val article: LiveData<FoodArticle?>
        get() = articleState

    private val frozenSelectedState = MutableLiveData<Boolean>()
    val frozenSelected: LiveData<Boolean>
        get() = frozenSelectedState

    private val errorCodeState = MutableLiveData<Int?>()
    val error: LiveData<Int?>
        get() = errorCodeState

    /**
     * A plain field rather than LiveData: nothing is notified when it changes, but it lives as
     * long as the view model, across configuration changes.
     */
    var scrollOffset = 0

    fun loadRoute(intent: Intent?) {
        intent?.extras?.apply {

            // Grab Origin & Destination from Intent
            val origin = getString("origin")
            // Missing origin or destination extras are passed to fromValue as empty strings.
            this@FoodInfoViewModel.originState.postValue(AnalyticsScreen.fromValue(origin ?: ""))
            val destination = getString("destination")
            this@FoodInfoViewModel.destinationState.postValue(AnalyticsScreen.fromValue(destination ?: ""))
        }
    }


    fun setArticle(article: FoodArticle) {
        this.articleState.value = article
    }

    fun setFrozenSelected(isFrozen: Boolean) {
        this.frozenSelectedState.value = isFrozen
    }

    fun setErrorCode(errorCode: Int?) {
        this.errorCodeState.value = errorCode
    }

    class FoodInfoViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom accepts FoodInfoViewModel or one of its supertypes, such as
            // ViewModel. A request for any other class, including a subclass of FoodInfoViewModel,
            // throws IllegalArgumentException.
            if (modelClass.isAssignableFrom(FoodInfoViewModel::class.java)) {
                return FoodInfoViewModel(application) as T
            }
            throw IllegalArgumentException("UnknownViewModel")
        }
    }
}
