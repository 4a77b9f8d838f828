/*
 * Handles the reply to a user update. A successful response with a non-null user is saved through
 * the fragment's view model, and a network failure is only logged.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import analytics.CrashLogger
import com.galmezo.petpartner.data.models.db.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserUpdateCallback(private val fragment: EditDetailsFragment) : Callback<User?> {
    override fun onFailure(call: Call<User?>, t: Throwable) {
        CrashLogger.log("EditDetailsFragment", "Error updating user: " + t.getLocalizedMessage())
    }

    override fun onResponse(call: Call<User?>, response: Response<User?>) {
        if (response.isSuccessful()) {
            val newUser: User? = response.body()
            // Unsuccessful responses and empty bodies are dropped silently, leaving the stored
            // user unchanged.
            if (newUser != null) {
                EditDetailsFragment.Companion.viewModelOf(fragment)?.saveUser(newUser)
            }
        }
    }
}
