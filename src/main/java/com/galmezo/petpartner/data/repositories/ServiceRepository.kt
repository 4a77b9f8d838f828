/*
 * Writes each service in the list to the local database; a null list or database writes nothing.
 */
package com.galmezo.petpartner.data.repositories

import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Service

class ServiceRepository(private val prinoTecDB: PrinoTecDB?) {
    fun saveServices(services: List<Service>?) {
        services?.forEach{ prinoTecDB?.createDBObject(it)}
    }
}
