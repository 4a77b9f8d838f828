package com.galmezo.petpartner.viewmodel

import android.os.Bundle
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.repositories.ToDoRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import analytics.ApiRequestType
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper

private class MarkToDoCompleteTask(private val note: Note?, private val completed: Boolean, private val viewModel: PrinoTecViewModel) {
    suspend fun run() {
        note?.apply {
            val eventParams = Bundle().apply {
                putString("frequency", if(recurringFrequency != null) "recurring" else "not_recurring")
                putString("date", if(eventDateTimeOffset != null) "yes" else "no")
                putString("status", if(completed) upcomingToDoState.enterToDoAnalyticsValue else "completed")
                // The type parameter is added only when completed is false, and a null
                // reminderType puts a null string.
                if(!completed) putString("type", reminderType?.reminderType)
            }
            if(completed)FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "markToDoComplete", AnalyticsScreen.TO_DOS_TAB, eventParams)
            else FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "markToDoUncomplete", AnalyticsScreen.TO_DOS_TAB, eventParams)
            with(viewModel) {
                val repo = ToDoRepository.create(application)
                // The analytics event is already logged before this check, so it is sent even when
                // the update is not attempted offline.
                if (!NetworkUtils.isNetworkAvailable(application)) {
                    todoStateLiveData.value = Resource.error(
                        message = application.getString(R.string.no_network_connection_title)
                    )
                    return
                }

                todoStateLiveData.value = Resource.loading(
                    Unit,
                    message = application.getString(R.string.updating_to_do)
                )
                // The response counts as success only when it is 2xx and has a non-null body, so a
                // 2xx with an empty body goes to the error branch.
                with(repo.updateNoteMarkCompleted(note, completed, application)) {
                    if (isSuccessful && body() != null) {
                        todoStateLiveData.value = Resource.success(
                            Unit,
                            message = application.getString(R.string.to_do_successfully_updated)
                        )
                    } else {
                        // parseError may return null, in which case the error message is null but
                        // the request type and status code are still reported.
                        val error =
                            NetworkUtils.parseError(errorBody(), code())
                        todoStateLiveData.value = Resource.error(
                            message = error?.errorDescription,
                            requestType = ApiRequestType.UPDATE_TODO,
                            errorCode = code()
                        )
                    }
                }
            }
        }

    }
}
