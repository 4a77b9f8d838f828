/*
 * Turns the three notify flags of an OptOutResponse into a list of OptOut rows, one per channel
 * the response explicitly disables, each tagged with the response's refCode as placeRefCode.
 */
package com.galmezo.petpartner.data.models.mappers

import com.galmezo.petpartner.data.models.db.OptOut
import com.galmezo.petpartner.data.models.response.comms.OptOutResponse

class ChannelMapper {

    companion object {
        fun map(optOutResponse: OptOutResponse): List<OptOut> {
            val channels = mutableListOf<OptOut>()
            // Only an explicit false opts out, and a null or true flag adds nothing, so
            // emailNotify=false, pushNotify=null, smsNotify=false gives [Email, SMS].
            if (optOutResponse.emailNotify == false) {
                channels.add(OptOut().apply {
                    // A null refCode is stored as -1.
                    placeRefCode = optOutResponse.refCode?.toLong() ?: -1
                    communicationChannel = OptOut.Channel.Email
                })
            }
            if (optOutResponse.pushNotify == false) {
                channels.add(OptOut().apply {
                    placeRefCode = optOutResponse.refCode?.toLong() ?: -1
                    communicationChannel = OptOut.Channel.Push
                })
            }
            if (optOutResponse.smsNotify == false) {
                channels.add(OptOut().apply {
                    placeRefCode = optOutResponse.refCode?.toLong() ?: -1
                    communicationChannel = OptOut.Channel.SMS
                })
            }
            return channels
        }
    }

}
