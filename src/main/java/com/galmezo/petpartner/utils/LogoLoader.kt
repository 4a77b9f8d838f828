/*
 * Shows an insurance provider's logo in an ImageView with Coil, using the placeholder resource
 * when there is no URL or loading fails. URLs ending in .svg get a loader that can decode SVG;
 * others go through Coil's shared loader.
 */
package com.galmezo.petpartner.utils

import android.widget.ImageView
import coil.Coil
import coil.ImageLoader
import coil.decode.Decoder
import coil.decode.SvgDecoder
import coil.fetch.SourceResult
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.Options
import coil.request.SuccessResult
import com.galmezo.petpartner.data.models.response.insurance.InsuranceProviderDetail

object LogoLoader {

    /**
     * Matches Coil's decoder factory signature and decodes the fetched source as SVG.
     */
    private fun createSvgDecoder(result: SourceResult, options: Options, imageLoader: ImageLoader): Decoder {
        return SvgDecoder(result.source, options)
    }


    fun loadLogo(imageView: ImageView, detail: InsuranceProviderDetail?, placeholder: Int) {
        val url = detail?.logoUrl

        // A null detail, a null URL and an empty URL all show the placeholder at once, with no
        // request.
        if (url.isNullOrEmpty()) {
            imageView.setImageResource(placeholder)
            return
        }

        // The check ignores case, so .SVG matches, but a URL with a query after the extension,
        // such as logo.svg?v=2, takes the default path.
        if (url.endsWith(".svg", ignoreCase = true)) {
            // A new ImageLoader is built on every SVG call instead of reusing Coil's shared one.
            val customImageLoader = ImageLoader.Builder(imageView.context)
                .components {
                    // Use the custom factory for SVG
                    add(SvgDecoder.Factory())
                }
                .build()

            customImageLoader.enqueue(
                ImageRequest.Builder(imageView.context)
                    .data(url)
                    .target(imageView)
                    .placeholder(placeholder)
                    // IMPORTANT: Tell Coil to use our custom decoder factory
                    .decoderFactory { result, options, imageLoader ->
                        createSvgDecoder(result, options, imageLoader)
                    }
                    .listener(object : ImageRequest.Listener {
                        override fun onStart(request: ImageRequest) { /* No-op */ }
                        override fun onCancel(request: ImageRequest) { /* No-op */ }
                        // This request sets no error drawable, so the listener puts the
                        // placeholder back on failure.
                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            imageView.setImageResource(placeholder)
                        }
                        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                            // FIT_CENTER is applied only after an SVG loads; the default path sets
                            // it when the request starts.
                            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                        }
                    })
                    .build()
            )
            return // SVG handled
        }

        // Default (non-SVG) path
        val imageLoader = Coil.imageLoader(imageView.context) // Uses Coil's default loading mechanism
        val imageRequest = ImageRequest.Builder(imageView.context)
            .data(url)
            .target(imageView)
            .placeholder(placeholder)
            .error(placeholder)
            .listener(object : ImageRequest.Listener { // Add the listener directly here
                override fun onStart(request: ImageRequest) {
                    imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                }
                override fun onCancel(request: ImageRequest) { /* No-op */ }
                override fun onError(request: ImageRequest, result: ErrorResult) { /* No-op */ }
                override fun onSuccess(request: ImageRequest, result: SuccessResult) { /* No-op */ }
            })
            .build()
        // Enqueue is asynchronous, so loadLogo returns before the image is set.
        imageLoader.enqueue(imageRequest)
    }
}
