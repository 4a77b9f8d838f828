/*
 * Hosts the navigation graph for the insurance guide fragments and creates a reminder to-do for a
 * pet. In onCreate, the view model reads the launching intent, and the graph's start destination
 * is chosen by whether the insurance intro was already shown. saveReminder shows progress, picks
 * the selected pet or falls back to the oldest eligible one, and runs scheduleReminder on a new
 * thread. That thread adds a to-do due about a week later, writes it to the calendar when
 * permitted and saves it to the database. It then posts onReminderCreated to the main thread,
 * which shows a toast and pops the navigation back stack.
 */
package com.galmezo.petpartner.view.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.data.repositories.ToDoRepository
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.PetInsuranceViewModel
import app.binding.InsuranceWelcomeBinding
import java.util.Calendar

/**
 * Activity that holds the [androidx.navigation.NavHostController] to navigate between the guide fragments.
 */
open class InsuranceGuideActivity : PrinoTecActivity() {
    private lateinit var binding: InsuranceWelcomeBinding
    private val viewModel: PetInsuranceViewModel by viewModels { createViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading viewModel here creates it through the factory, so the intent is handled before
        // any view is inflated.
        viewModel.handleIntent(intent)
        initBinding()
        setupToolbar()
        // Start at the guide itself if the intro was already shown.
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.insurance_intro_nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        val graph = navController.navInflater.inflate(R.navigation.insurance_guide_nav_graph)
        // The start destination is set before the graph is assigned to the controller, because
        // assigning the graph navigates to its start destination.
        graph.setStartDestination(if (SharedPreferencesUtil.wasInsuranceIntroShown(this@InsuranceGuideActivity)) R.id.guideFragment else R.id.step0Fragment)
        navController.graph = graph
        WindowInsetsHelper.applyActivityStyle(this@InsuranceGuideActivity,
            binding.toolbar,
            binding.appBar,
            R.color.purple800,
            statusBarLightIcons = true)
    }


    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            title = ""
            setHomeAsUpIndicator(R.drawable.ic_arrow_back)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun initBinding() {
        binding = InsuranceWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navHostFragment =
            Navigation
                .findNavController(this, R.id.insurance_intro_nav_host_fragment)
        // When navigateUp succeeds, the superclass result is returned. When there is nothing left
        // to go up to, the activity finishes and reports the event as handled.
        return if (navHostFragment.navigateUp())
            super.onSupportNavigateUp()
        else {
            finish()
            true
        }
    }


    /**
     * New place and pet repositories are built each time the factory is requested.
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val application = application
        val placeRepository = PlaceRepository.create(application)
        val petRepository = PetRepository.create(application)

        return PetInsuranceViewModel.PetInsuranceViewModelFactory(application,
            placeRepository,
            petRepository)
    }

    private fun scheduleReminder(pet: Animal) {
        // For example, a start of Mon 14:35:20 becomes the next Monday at 14:35:20, then 15:35:20,
        // then 15:00:00 once minutes and seconds are zeroed.
        val cal = Calendar.getInstance()
        cal.add(Calendar.WEEK_OF_YEAR, 1)
        cal.add(Calendar.HOUR, 1)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        val application = application
        val todoRepository = ToDoRepository.create(application)
        // This runs on the worker thread started by saveReminder. A null result, or a note with
        // non-null errors, counts as failure.
        var note: Note? =
            todoRepository.addPetToDo(currentUserId,
                pet.animalId,
                getString(R.string.finish_insurance_guide),
                getString(R.string.access_the_insurance_guide_from_the_you_page),
                "",
                cal.time,
                Note.RepeatFrequency.None,
                "",
                true,
                null,
                null)
        // The calendar write happens only with calendar permission, and the database save only for
        // a note without errors.
        if (note != null && note.errors == null) {
            if (CalendarHelper.hasCalendarPermissions(this)) {
                note.addOrUpdateInCalendar(this)
            }
            PrinoTecDB.getInstance(application).createDBObject(note)
        }
        dismissProgressDialog()
        // The result is posted to the main looper so the toasts and navigation run on the UI
        // thread.
        Handler(Looper.getMainLooper()).post { onReminderCreated(note) }
    }

    private fun onReminderCreated(note: Note?) {
        if (note == null || note.errors != null) {
            Toast.makeText(this@InsuranceGuideActivity,
                R.string.failed_to_create_reminder_please_try_again_later,
                Toast.LENGTH_LONG).show()
        } else {
            SharedPreferencesUtil.clearRequestTimeStamps(this@InsuranceGuideActivity,
                SharedPreferencesUtil.ThrottledRequest.TODOS)
            Toast.makeText(this@InsuranceGuideActivity,
                R.string.reminder_successfully_created,
                Toast.LENGTH_LONG).show()
        }
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.insurance_intro_nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        // Pops the back stack down to the graph's own entry, leaving that entry in place
        // (inclusive is false).
        navController.popBackStack(navController.graph.id, false)
    }

    fun saveReminder() {
        showProgress(getString(R.string.saving_to_do))
        // The pet chosen in the view model takes precedence; findOldestEligiblePet is only the
        // fallback.
        val pet = viewModel.selectedAnimal.value ?: viewModel.findOldestEligiblePet()

        // A reminder needs a pet with a non-empty fullName. Otherwise the progress is dismissed
        // and the failure toast is shown without starting a thread.
        if (pet?.fullName() != null && pet.fullName().isNotEmpty()) {
            // A plain Thread keeps the repository, calendar and database work off the main thread.
            Thread { scheduleReminder(pet) }.start()
        } else {
            dismissProgressDialog()
            Toast.makeText(this@InsuranceGuideActivity,
                getString(R.string.failed_to_create_reminder_please_try_again_later),
                Toast.LENGTH_LONG).show()
        }
    }
}
