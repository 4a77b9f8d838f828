/*
 * Shows the in-app messages screen: the activity builds a generic container with a toolbar, adds
 * one MessagesFragment on first creation and styles the system bars. The fragment and the activity
 * ask for MessagesViewModel from the activity's ViewModelStore with the default key, so they share
 * one instance. The fragment observes its messages LiveData to drive the swipe spinner, the list
 * and the empty state, and sends item taps to other screens through intents and ActivityStarter.
 * Each onResume registers a broadcast receiver that forces a refresh, then fetches messages and
 * clears the stored notification count. The matching onPause unregisters the receiver, so the two
 * must stay paired.
 */
package com.galmezo.petpartner.view.tabs

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.GenericFragmentContainerBinding
import app.binding.MessagesScreenBinding
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.navigation.ActivityStarter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.InAppNotification
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.TimestampFormatter
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.CareCreditEducationActivity
import com.galmezo.petpartner.view.activities.LabResultsActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.WebViewActivity
import com.galmezo.petpartner.viewmodel.HomeViewModel
import com.galmezo.petpartner.viewmodel.MessagesViewModel
import ui.adapters2.InAppNotificationAdapter
import base.BaseFragment
import logging.Logger

class MessagesFragmentActivity : PrinoTecActivity() {
    /**
     * Assigned in setUpBinding, which onCreate calls before anything reads binding, including
     * applyEdgeInsets on the app bar.
     */
    private lateinit var binding: GenericFragmentContainerBinding

    /**
     * Inflates the container layout, makes it the content view and hands its toolbar to
     * WindowInsetsHelper.
     */
    private fun setUpBinding() {
        binding = GenericFragmentContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowInsetsHelper.setupToolbar(this, binding.toolbar)
    }


    /**
     * Created lazily on first access; the fragment's own delegate resolves to this same instance
     * because both use the activity as owner.
     */
    private val viewModel: MessagesViewModel by viewModels { createViewModelFactory(this) }

    private fun createViewModelFactory(activity: MessagesFragmentActivity): ViewModelProvider.Factory {
        return MessagesViewModel.MessagesViewModelFactory(activity.application)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpBinding()

        // Only on a fresh start: after recreation the fragment manager restores the fragment by
        // itself, and adding it again would put a second copy into R.id.simple_fragment.
        if (savedInstanceState == null) {
            // Missing extras become empty strings, which newInstance then leaves out of the
            // fragment arguments.
            val origin = intent?.extras?.getString("MESSAGES_ORIGIN_ARG") ?: ""
            val badgeStatus = intent?.extras?.getString("BADGE_STATUS_ARG") ?: ""

            val fragment = MessagesFragment.newInstance(origin, badgeStatus)
            supportFragmentManager.beginTransaction()
                .add(R.id.simple_fragment, fragment)
                .commit()
        }

        WindowInsetsHelper.setStatusBarStyle(
            window,
            ContextCompat.getColor(this, R.color.white),
            true
        )

        // Transparent navigation bar so the content is drawn behind it.
        WindowInsetsHelper.setNavigationBarStyle(
            window = window,
            color = ContextCompat.getColor(this, R.color.transparent_color),
            isLightColor = true,
        )

        WindowInsetsHelper.applyEdgeInsets(binding.appBarLayout)

    }



    /**
     * MessagesFragment is the fragment that goes inside of MessagesFragmentActivity
     */
    class MessagesFragment : BaseFragment() {
        /**
         * Set in onCreateView; the binding getter throws if it is read before that.
         */
        private var _binding: MessagesScreenBinding? = null
        private val binding get() = _binding!!
        /**
         * Stays null when the host is not a PrinoTecActivity, and every adapter?. call then does
         * nothing.
         */
        private var adapter: InAppNotificationAdapter? = null
        val viewModel: MessagesViewModel by viewModels(
            ownerProducer = { requireActivity() },
            factoryProducer = {
                MessagesViewModel.MessagesViewModelFactory(requireActivity().application)
            }
        )

        /**
         * Used only to read isInsuranceEstimateEnabled, which picks the adapter's compact mode.
         */
        private val notificationSettingsViewModel: HomeViewModel by viewModels(
            ownerProducer = { requireActivity() },
            factoryProducer = {
                HomeViewModel.HomeViewModelFactory(requireActivity().application)
            }
        )

        /**
         * Assigned in registerMessageReceiver from onResume; onPause reads it, so registration
         * must happen on resume before any pause.
         */
        private lateinit var messagesReceiver: BroadcastReceiver

        /**
         * Registered as a field initializer so it exists before the fragment starts; only
         * RESULT_OK forces a refresh, and other results leave the list as it is.
         */
        private val resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Refresh the messages
                    viewModel.fetchMessages(true)
                }
            }


        /**
         * A stored count of 3 calls fetchMessages(true) to force a reload; a count of 0, or no
         * attached activity, calls fetchMessages() with its default. The count is then reset to 0,
         * and a failure is reported to Crashlytics instead of being thrown.
         */
        private fun updateBadgeCount() {
            // if there are pending notifications, force a refresh of the in-app notifications list
            if ((activity?.let { SharedPreferencesUtil.getNotificationCount(it) } ?: 0) > 0) {
                viewModel.fetchMessages(true)
            } else {
                viewModel.fetchMessages()
            }

            try {
                SharedPreferencesUtil.saveNotificationCount(activity, 0)
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }


        private fun viewImage(largeImageURL: String?) {
            if (largeImageURL.isNullOrEmpty()) {
                return
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(largeImageURL), "image/*")
            // The elvis return stops here when the fragment is detached and has no package manager
            // to ask.
            if (intent.resolveActivity(activity?.packageManager ?: return) != null) {
                startActivity(intent)
            } else {
                ActivityStarter.openUrl(largeImageURL, activity)
            }
        }

        private fun openLink(linkedURL: String) {
            ActivityStarter.openUrl(linkedURL, activity)
        }

        /**
         * Bound to viewLifecycleOwner so updates stop when the view is destroyed and resume with a
         * new view.
         */
        private fun observeMessages() {
            viewModel.messages.observe(viewLifecycleOwner) { messagesStateResource ->
                onMessagesStateChanged(messagesStateResource)
            }
        }

        /**
         * LOADING only shows the spinner and keeps the current rows. Any other status stops the
         * spinner and shows the data, or an empty list when data is null, so an error with no data
         * shows the empty state. A non-empty message is also shown as a toast.
         */
        private fun onMessagesStateChanged(
            messagesStateResource: Resource<List<InAppNotification>>,
        ) {
            when (messagesStateResource.status) {
                ResourceStatus.LOADING -> {
                    binding.swipeToRefresh.isRefreshing = true
                }

                else -> {
                    binding.swipeToRefresh.isRefreshing = false

                    hideLoading()

                    showMessages(messagesStateResource.data ?: listOf())

                    if (!messagesStateResource.message.isNullOrEmpty()) {
                        Toast.makeText(
                                activity,
                                messagesStateResource.message.toString(),
                                Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }


        /**
         * Setup list. Set it up with an adapter that will show the messages.
         */
        private fun setupRecyclerView() {

            // improve performance
            binding.recyclerView.setHasFixedSize(true)
            // this sets it up vertical linear
            binding.recyclerView.layoutManager = LinearLayoutManager(activity)

            // When the host isn't a PrinoTecActivity this returns early: no adapter, no
            // swipe-to-refresh listener and no insets are set up, and showMessages leaves the list
            // untouched.
            val prinoTecActivity = activity as? PrinoTecActivity ?: return
            // An empty mutable list to start; rows arrive later through replaceItems in
            // showMessages.
            adapter = InAppNotificationAdapter(
                mutableListOf(),
                object : InAppNotificationAdapter.NotificationListener {

                override fun onImageUrlClick(largeImageURL: String?) {
                    viewImage(largeImageURL)
                }
                override fun onLinkClick(linkedURL: String?) {
                    openLink(linkedURL ?: return)
                }
                override fun onAppointmentClick(notification: InAppNotification?) {
                    val message = notification ?: return
                    // Go to the Appointments details page
                    val appointmentDetailsIntent = Intent(context, AppointmentsDetailActivity::class.java)
                    // pass the appointment id so the details screen knows what to load
                    val appt = message.appointment
                    // When the notification has no appointment, the intent carries no
                    // appointmentId; the details screen is started with request code 1.
                    appt?.let { appointmentDetailsIntent.putExtra("appointmentId", it.appointmentId) }
                    ActivityStarter.startForResult(prinoTecActivity, appointmentDetailsIntent, 1)
                }
                override fun onRichMessageClick(notification: InAppNotification?) {
                    val message = notification ?: return
                    // A null notification is ignored above; the web view gets the HTML body,
                    // subject, messenger and a fixed "Messages" title.
                    val webViewIntent = Intent(context, WebViewActivity::class.java)

                    // Pass htmlMessage, name/subject, and messenger info to WebViewActivity
                    webViewIntent.putExtra("htmlMessage", message.htmlMessage)

                    //Adding message subject
                    webViewIntent.putExtra("subject", message.subject)

                    //Adding messenger name
                    webViewIntent.putExtra("messenger", message.getFormattedMessenger())

                    // Set the title for the page
                    webViewIntent.putExtra("title", "Messages")

                    //Adding formatted createDateTime
                    val formatter = TimestampFormatter.getTimestampFormatter(prinoTecActivity)
                    val createDateTime = message.createDateTime
                    // The formatted creation time goes under the "replyCount" key, and it is left
                    // out when there is no formatter or no creation date.
                    if(formatter != null && createDateTime != null) {
                        webViewIntent.putExtra("replyCount",formatter.formatTimestamp(createDateTime.time))
                    }

                    // start the web view activity
                    startActivity(webViewIntent)
                }

                override fun onAnimalClick(pet: Animal?) {
                    val animal = pet ?: return

                    // If the local DB holds this animal, its additional data is cached before the
                    // lab results screen opens; the intent itself carries only the id and the
                    // "LabResults" option.
                    var animalRetrieved: Animal? = null
                    val db = PrinoTecDB.getInstance(prinoTecActivity)
                    val serializableObject = db.fetchObjectById(Animal(), animal.animalId)
                    if (serializableObject != null) {
                        animalRetrieved = serializableObject as? Animal
                        animalRetrieved?.saveAdditionalDataToCache(db, true)
                    }

                    val resultsIntent = Intent(context, LabResultsActivity::class.java)
                    resultsIntent.putExtra("animalId", animal.animalId)
                    resultsIntent.putExtra("selectedOption", "LabResults")
                    startActivity(resultsIntent)
                }

                override fun onCareCreditClick(placeId: Long) {
                    // Does nothing while CareCredit is disabled.
                    if (!PrinoTecActivity.getCareCreditEnabled()) {
                        return
                    }
                    val careCreditIntent = Intent(context, CareCreditEducationActivity::class.java)
                    careCreditIntent.putExtra("placeId", placeId)
                    ActivityStarter.start(prinoTecActivity, careCreditIntent)
                }

                // Asks before deleting. Delete removes the message through the view model for the
                // current user and drops it from the adapter at once, without waiting for a
                // refetch; Cancel only dismisses.
                override fun onNotificationLongClick(notification: InAppNotification?) {
                    val message = notification ?: return

                    val dialog = AlertDialog.Builder(prinoTecActivity)
                    dialog.setMessage(getString(R.string.remove_message, message.subject))

                    val dialogButtonText = getString(R.string.delete)
                    dialog.setPositiveButton(dialogButtonText) { dlg, _ ->
                        dlg.dismiss()
                        val userId = PrinoTecActivity.getCurrentUserId()
                        viewModel.removeNotification(userId, message)
                        adapter?.removeNotification(message)
                    }

                    dialog.setNeutralButton(getString(R.string.cancel)) { dlg , _->
                        dlg.dismiss()
                    }
                    dialog.create().show()
                }
                override fun onImageClick(notification: InAppNotification?, largeImageURL: String?) {
                    val message = notification ?: return
                    // The item indexes 0 and 1 in the click handler follow this array's order, so
                    // reordering one means reordering the other.
                    val listItems =
                        arrayOf<CharSequence>(
                            "Open Image",
                            "Go to ${message.linkedURL}"
                        )
                    val alertBuilder = AlertDialog.Builder(prinoTecActivity)
                    alertBuilder.setTitle(R.string.what_would_you_like_to_do)
                    alertBuilder.setItems(listItems) { dlg, which ->
                        // Handle the item selection here
                        when (which) {
                            0 -> { // Open Image
                                onImageUrlClick(largeImageURL)
                            }

                            1 -> { // Go to (navigate to URL)
                                // A null linkedURL makes this choice do nothing, because
                                // onLinkClick returns early.
                                onLinkClick(message.linkedURL)
                            }
                        }
                    }
                    // Display the dialog box
                    alertBuilder.show()
                }

                override fun onConversationClick(conversationId: Long, notification: InAppNotification?) {
                    // A null notification is ignored; the view model loads the mass-message HTML
                    // using the activity as context.
                    viewModel.loadMassMessageHtml(conversationId, notification ?: return, prinoTecActivity)
                }

                override fun onNotificationClick(notificationId: Long, notification: InAppNotification?) {
                    viewModel.loadCommsMessageHtml(notificationId, notification ?: return, prinoTecActivity)
                }

                override fun onLoyaltyPlaceClick(placeId: Long, place: Place) {
                    // Both ids must be positive, and the intent carries place.placeId rather than
                    // the parameter; it is launched through resultLauncher so an OK result
                    // refreshes the list.
                    if (placeId > 0 && place.placeId > 0) {
                        val placesIntent = Intent(prinoTecActivity, PlacesFragmentActivity::class.java)
                        placesIntent.putExtra("origin", "in app notification")
                        placesIntent.putExtra("openLoyalty", true)
                        placesIntent.putExtra("placeId", place.placeId)
                        ActivityStarter.launch(prinoTecActivity, placesIntent, resultLauncher)
                    }
                }
                override fun onPlaceClick(clinicId: Long) {
                    // start Places Activity to show the specific clinic.
                    val placesIntent = Intent(context, PlacesFragmentActivity::class.java)
                    placesIntent.putExtra("origin", "in app notification")
                    placesIntent.putExtra("placeId", clinicId)
                    // Started with request code 3, so its result goes to the activity and not to
                    // resultLauncher.
                    ActivityStarter.startForResult(prinoTecActivity, placesIntent, 3)
                }
            }, // end - in app notification adapter listener
                compact = notificationSettingsViewModel.isInsuranceEstimateEnabled()
            )

            binding.recyclerView.adapter = adapter

            // When user swipes from the top, refresh the messages
            binding.swipeToRefresh.setOnRefreshListener {
                binding.swipeToRefresh.isRefreshing = true
                viewModel.fetchMessages(true)
            }

            // Set the button color of the swipe to refresh
            val context = context
            // The context is null when the fragment is detached, and then the spinner keeps its
            // default colors.
            context?.let {
                val swipeRefreshColor = ContextCompat.getColor(it, R.color.main_cta)
                binding.swipeToRefresh.setColorSchemeColors(swipeRefreshColor)
            }

            // Pads the bottom of the list so its last rows are not hidden behind the transparent
            // navigation bar that the activity sets.
            WindowInsetsHelper.applyEdgeInsets(
                bottomInsetView = binding.recyclerView,
            )
        }


        /**
         * Register broadcast receiver for in-app message.
         */
        private fun registerMessageReceiver() {
            // Listens for this one action only; RECEIVER_NOT_EXPORTED means broadcasts from other
            // apps are not delivered.
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.galmezo.petpartner.onMessageReceived")
            // A new receiver is built on every resume, replacing the reference that the previous
            // onPause already unregistered.
            messagesReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Exceptions from the refresh are logged with the tag and not rethrown, so a
                    // broadcast cannot crash the screen.
                    try {
                        viewModel.fetchMessages(true)
                    }
                    catch (ex: Exception) {
                        ex.message?.let {
                            Logger.tag("updateMessageCount").log(it)
                        }
                    }
                }
            }
            activity?.registerReceiver(messagesReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View? {
            // Inflated with the fragment's own inflater and not attached to container; the
            // fragment manager attaches the returned root.
            _binding = MessagesScreenBinding.inflate(layoutInflater)
            return binding.root
        }

        /**
         * The rows are replaced first, then the empty state is toggled. An empty list hides the
         * RecyclerView, shows the empty view and sets a white background; otherwise the list shows
         * on the recycler_view_background color.
         */
        private fun showMessages(messages: List<InAppNotification>) {
            adapter?.replaceItems(messages)

            if(messages.isEmpty()) {
                binding.emptyState.root.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
                activity?.let {
                    binding.container.setBackgroundColor(ContextCompat.getColor(it, R.color.white))
                }
            } else {
                binding.emptyState.root.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
                activity?.let {
                    binding.container.setBackgroundColor(ContextCompat.getColor(it, R.color.recycler_view_background))
                }
            }

        }

        override fun onPause() {
            super.onPause()
            // Undoes the registration made in onResume, so new-message broadcasts only refresh
            // while the screen is in the foreground.
            requireActivity().unregisterReceiver(messagesReceiver)
        }


        /**
         * The receiver is registered before updateBadgeCount fetches, so a message broadcast
         * during that fetch still triggers a refresh; each return to this screen refetches.
         */
        override fun onResume() {
            super.onResume()
            FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.MESSAGES)
            registerMessageReceiver()
            updateBadgeCount()
        }

        companion object {
            /**
             * Null or empty values are left out of the arguments, so the keys are present only
             * when they carry text.
             */
            fun newInstance(origin: String?, badgeStatus: String?): MessagesFragment {
                val homeFragment = MessagesFragment()
                val args = Bundle()

                if (!origin.isNullOrEmpty()) {
                    args.putString("MESSAGES_ORIGIN_ARG", origin)
                }

                if (!badgeStatus.isNullOrEmpty()) {
                    args.putString("BADGE_STATUS_ARG", badgeStatus)
                }

                homeFragment.arguments = args
                return homeFragment
            }
        }


        /**
         * The adapter must exist before observing, or the first emitted value would reach
         * showMessages with a null adapter and show no rows.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            setupRecyclerView()
            observeMessages()
        }

    }

    /**
     * The toolbar Up button reports RESULT_CANCELED and then takes the normal back path; any other
     * item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(RESULT_CANCELED)
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
