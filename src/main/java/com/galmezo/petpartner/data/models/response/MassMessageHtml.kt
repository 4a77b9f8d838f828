package com.galmezo.petpartner.data.models.response

/**
 * HTML body of a mass message sent through a place conversation.
 */
data class MassMessageHtml(
        val htmlString: String? = null
)
