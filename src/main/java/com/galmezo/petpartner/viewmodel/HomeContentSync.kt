/*
 * Downloads home-screen content and replaces the locally stored copy. getContent checks the
 * request throttle, calls the content API and waits for the response. On success it hands the body
 * to saveContent. saveContent clears the content, CTA and clinic tables, then inserts only
 * supported, published items, keeping food articles only when asked. It records the throttle
 * timestamp only after a save that got past its null checks.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.home.Content
import com.galmezo.petpartner.data.models.db.home.ContentResponse
import com.galmezo.petpartner.data.remote.api.services.HomeContentAPIService
import com.galmezo.petpartner.utils.TimestampFormatter
import java.util.ArrayList
import java.util.Date
import retrofit2.awaitResponse

abstract class HomeContentSync {
    companion object {

        /**
         * A null body, null content list or null context returns before anything is cleared, so
         * the stored content stays as it was.
         */
        private fun saveContent(contentResponse: ContentResponse?, prinoTecDB: PrinoTecDB, context: Context?, updateFoodArticles: Boolean) {
            if(contentResponse?.content == null || context == null) return

            prinoTecDB.clearContent()
            prinoTecDB.clearContentCTAs()
            prinoTecDB.clearContentClinics()

            // Referral codes are read once and shared by every createContent call in the loop
            // below.
            val userReferralCodes = PrinoTecDB.getInstance(context).findUserProviderReferralCodes()

            for (aContent in contentResponse.content) {
                if (aContent.isTypeSupported &&
                    (aContent.type != Content.Type.FOOD_ARTICLE || updateFoodArticles) &&
                    aContent.status == Content.Status.PUBLISHED) {

                    // Items of the three module types get the current time as their published time
                    // on every sync, whatever the server sent.
                    if (aContent.type == Content.Type.TODO_MODULE ||
                        aContent.type == Content.Type.APPOINTMENT_MODULE ||
                        aContent.type == Content.Type.INSURANCE_MODULE) {
                        aContent.publishedDateTime = Date()
                    }
                    prinoTecDB.createContent(aContent, userReferralCodes)
                }
            }

            // Only reached after a save, so a failed request or empty body leaves the throttle
            // open and the next call fetches again.
            SharedPreferencesUtil.saveRequestTimeStamp(context.applicationContext, SharedPreferencesUtil.ThrottledRequest.CONTENT)
        }

        suspend fun getContent(activity: Application, prinoTecDB: PrinoTecDB, forcePullFromAPI: Boolean, updateFoodArticles: Boolean, loadedLiveData: MutableLiveData<Boolean>?) {

            // The throttle check is given forcePullFromAPI; when it reports a recent fetch,
            // nothing is requested and loadedLiveData is not posted.
            if (SharedPreferencesUtil.hasFetchedDataRecently(activity.applicationContext, SharedPreferencesUtil.ThrottledRequest.CONTENT, forcePullFromAPI)) return

            val api = HomeContentAPIService.getInstance()
            val data = api.getContent()

            val response = data.awaitResponse()
            if(response.isSuccessful) {
                val content = response.body()

                saveContent(content, prinoTecDB, activity, updateFoodArticles)
                // Posted even when the body was null and saveContent stored nothing.
                loadedLiveData?.postValue(true)
            }
        }

        fun getAllContent(prinoTecDB: PrinoTecDB): ArrayList<Content> {
            return prinoTecDB.fetchAllContent()
        }
    }
}
