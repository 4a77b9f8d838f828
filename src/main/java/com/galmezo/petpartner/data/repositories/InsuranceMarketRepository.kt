/*
 * Fronts the insurance-market endpoints: quotes, coverage options, price estimates, breed lookups
 * and a policy-viewed event. The repository holds one PrinoTecAPI service and passes each request
 * body through unchanged, so nullable arguments reach the API as given. Results arrive on the
 * Retrofit callbacks the caller supplies; no method retries a call, logs it or caches its result.
 * The companion builds the service through ServiceFactory against an insurance base address rather
 * than the default API instance.
 */
package com.galmezo.petpartner.data.repositories

import com.galmezo.petpartner.data.models.payload.insurancemarket.CoverageOptionViewed
import com.galmezo.petpartner.data.models.payload.insurancemarket.PriceEstimateRequest
import com.galmezo.petpartner.data.models.payload.insurancemarket.PriceEstimateResponse
import com.galmezo.petpartner.data.models.payload.insurancemarket.PricingQuotes
import com.galmezo.petpartner.data.models.payload.insurancemarket.PricingQuotesFilter
import com.galmezo.petpartner.data.models.payload.insurancemarket.SearchBreed
import com.galmezo.petpartner.data.models.payload.insurancemarket.quote.RequestQuote
import com.galmezo.petpartner.data.models.response.Breed
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.data.models.response.QuoteResponse
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.remote.api.services.ServiceFactory
import retrofit2.Call
import retrofit2.Callback

/**
 * Every call except postPriceEstimates is enqueued asynchronously. Each callback is typed to the
 * response its endpoint returns.
 */
class InsuranceMarketRepository(private val prinoTecService: PrinoTecAPI) {

    fun fetchQuote(quote: RequestQuote?, quoteResponseCallback: Callback<QuoteResponse>) {
        prinoTecService.fetchQuote(quote).enqueue(quoteResponseCallback)
    }

    /**
     * This endpoint returns no body on success, so the callback is typed to Void.
     */
    fun policyDetailWasViewed(coverageOptionViewed: CoverageOptionViewed?, quoteResponseCallback: Callback<Void>) {
        prinoTecService.coverageOptionViewed(coverageOptionViewed).enqueue(quoteResponseCallback)
    }

    fun postCoverageOptions(quotes: PricingQuotes?, callback: Callback<List<PricingOption>>) {
        prinoTecService.coverageOptions(quotes).enqueue(callback)
    }

    /**
     * This reaches the same `coverageOptions` name as `postCoverageOptions` through an overload
     * that takes a filter. Both deliver a list of PricingOption.
     */
    fun postCoverageOptionsFilter(filter: PricingQuotesFilter?, callback: Callback<List<PricingOption>>) {
        prinoTecService.coverageOptions(filter).enqueue(callback)
    }

    /**
     * Nothing is sent until the caller executes or enqueues the returned Call.
     */
    fun postPriceEstimates(priceEstimateRequest: PriceEstimateRequest): Call<PriceEstimateResponse> {
        return prinoTecService.postPriceEstimates(priceEstimateRequest)
    }

    fun searchBreedsBySpecies(animalId: Long, callback: Callback<List<Breed>>) {
        prinoTecService.searchBreedsBySpecies(animalId).enqueue(callback)
    }

    /**
     * This shares the name of the overload above but calls `searchBreed` with a search body
     * instead of a species id.
     */
    fun searchBreedsBySpecies(breed: SearchBreed?, callback: Callback<List<Breed>>) {
        prinoTecService.searchBreed(breed).enqueue(callback)
    }

    companion object {
        fun create(): InsuranceMarketRepository {
            // Builds its own PrinoTecAPI service against the insurance base rather than using
            // PrinoTecAPI.getInstance().
            val prinoTecService = ServiceFactory.createService(PrinoTecAPI::class.java, "https://insuranceapi.vendor.example/api/")
            return InsuranceMarketRepository(prinoTecService)
        }

        fun create(insuranceBase: String?): InsuranceMarketRepository {
            // A null base falls back to the same default address that the no-argument `create`
            // uses.
            val base = insuranceBase ?: "https://insuranceapi.vendor.example/api/"
            val prinoTecService = ServiceFactory.createService(PrinoTecAPI::class.java, base)
            return InsuranceMarketRepository(prinoTecService)
        }
    }
}
