/*
 * Holds a device's push ID, type, build, hardware ID and description as private constructor
 * values.
 */
package com.galmezo.petpartner.data.models.payload.pushnotifications

class MobileDetailsDTO(private val devicePushID: String?,
                       private val mobileDeviceType: Int,
                       private val buildVersion: Int,
                       private val hardwareDeviceID: String?,
                       private val phoneDescription: String?)
