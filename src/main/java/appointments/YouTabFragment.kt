/*
 * Drives a home tab that shows a RecyclerView of YouItem rows from a HomeViewModel shared with the
 * host activity, plus a time-of-day greeting and a pulsing skeleton while the list is empty. Data
 * flows from the view model's LiveData into bindYouItems. That method builds the YouAdapter once,
 * with a listener that turns card taps into navigation or view-model calls, and afterwards pushes
 * new data into the same adapter. An article push held in the view model starts a timed chain:
 * scroll to the article carousel, reset its filter chip, scroll the inner list to the article and
 * open its CTA link. A separate path takes a camera photo, crops it with uCrop into the home image
 * file, then rotates, rescales and hands it to the view model for upload. The binding exists only
 * between onCreateView and onDestroyView, so every helper that dereferences it must run inside
 * that window.
 */
package appointments

import ui.adapters2.FilterChipAdapter
import ui.adapters2.YouAdapter
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.home.Content
import com.galmezo.petpartner.data.models.db.home.Cta
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.data.models.mappers.UserLoyaltyMapper
import com.galmezo.petpartner.data.models.response.YouItem
import com.galmezo.petpartner.data.repositories.LoyaltyRepository
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.utils.providers.PhotoProvider
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.HomeViewModel
import com.galmezo.petpartner.viewmodel.PetViewModel
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.model.AspectRatio
import app.binding.YouBinding
import app.prinotec.helpers.ImageHelper
import java.io.File
import java.net.MalformedURLException
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import app.navigation.ActivityStarter
import app.navigation.FragmentInjector
import app.navigation.AppointmentRequestNavigator
import app.navigation.InsuranceNavigator
import app.navigation.PrinoTecNavigator
import app.navigation.PetScreenNavigator
import app.sheets.PetSelectionSheet

class YouTabFragment : BaseFragment() {
    /**
     * Scoped to the activity, so state such as the pending article push and the selected filter
     * chip survives this fragment's view being rebuilt.
     */
    private val viewModel: HomeViewModel by activityViewModels { createViewModelFactory() }
    /**
     * Null outside the view lifecycle; the binding!! dereferences below rely on running between
     * onCreateView and onDestroyView.
     */
    private var binding: YouBinding? = null
    /**
     * Lives on the fragment instance and is not reset in onDestroyView, so runMainStartup runs
     * once per instance even when the view is rebuilt from the back stack.
     */
    private var initialLoadDone = false
    /**
     * Stops scheduleScrollToPendingItem from queueing a second delayed scroll while one is
     * waiting; applyScroll clears it.
     */
    private var scrollPending = false
    /**
     * Must be assigned by launchCamera before onPhotoTaken reads it, since a lateinit read before
     * assignment throws.
     */
    private lateinit var pendingPhotoUri: Uri
    /**
     * Kept across data updates so updateData can refresh rows without rebuilding the listener
     * object.
     */
    private var adapter: YouAdapter? = null

    /* Store the position of the content that is being opened so it can be scrolled to after the filter change. */
    private var pendingScrollPosition: Int = -1

    /**
     * Reapplies the filter chip and the inner carousel scroll after bindYouItems has pushed new
     * data. A null category or DEFAULT_ALL skips the chip step, and a negative position skips the
     * scroll; for example DEFAULT_ALL with position 3 only scrolls the carousel to item 3.
     */
    private fun applyFilterAndScroll(category: Content.ContentCategory?, scrollPosition: Int) {
        val carouselPosition = viewModel.findArticleCarouselIndex()
        if (category != null && category != Content.ContentCategory.DEFAULT_ALL) {
            highlightCategoryChip(carouselPosition, category)
        }
        if (scrollPosition >= 0) {
            scrollCarouselTo(carouselPosition, scrollPosition)
        }
    }

    /**
     * Reaches the carousel row's inner RecyclerView through the outer list's view holder.
     * findViewHolderForAdapterPosition returns null when that row is not laid out, and the safe
     * calls then make this a no-op instead of deferring the scroll.
     */
    private fun scrollCarouselTo(carouselPosition: Int, contentPosition: Int) {
        val holder = binding!!.homeRecyclerView.findViewHolderForAdapterPosition(carouselPosition)
        val articleRecyclerView = holder?.itemView?.findViewById<RecyclerView>(R.id.article_card_recyclerview)
        articleRecyclerView?.scrollToPosition(contentPosition)
    }

    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onPetEdited(result)
        }

    // --- Camera & Permission ---
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // true means the CAMERA permission was granted, so the flow goes straight to
            // launchCamera.
            if (it) {
                launchCamera()
            } else {
                val permission = Manifest.permission.CAMERA
                handlePermissionDenied(permission)
            }
        }

    /**
     * After a denial, shouldShowRequestPermissionRationale is false when the system will no longer
     * show the prompt, so that case offers the settings dialog; true means the user can still be
     * asked, so a rationale with a retry is shown. Nothing happens when the fragment has no
     * activity.
     */
    private fun handlePermissionDenied(permission: String) {
        val context = activity ?: return
        if (!shouldShowRequestPermissionRationale(permission)) {
            showPermissionSettingsDialog(context)
        } else {
            showStoragePermissionRationale(context, permission)
        }
    }

    /**
     * The positive button accepts the denial and records it via disablePermissionRationale; the
     * negative button relaunches the same request, which comes back into permissionLauncher's
     * callback.
     */
    private fun showStoragePermissionRationale(context: Context, permission: String) {
        MaterialAlertDialogBuilder(context)
            .setTitle(getString(R.string.permission_denied))
            .setMessage(getString(R.string.external_storage_permission_rationale))
            .setPositiveButton(getString(R.string.i_m_sure)) { _, _ ->
                disablePermissionRationale(permission)
            }
            .setNegativeButton(getString(R.string.re_try)) { _, _ ->
                permissionLauncher.launch(permission)
            }
            .show()
    }

    /**
     * Writes false under a key equal to the permission string, such as android.permission.CAMERA,
     * in SecurePreferences; a null permission or a detached fragment writes nothing.
     */
    private fun disablePermissionRationale(permission: String?) {
        if (permission != null) {
            val context = context ?: return
            SecurePreferences(context).putBoolean(permission, false)
        }
    }

    /**
     * OK just dismisses. The other button opens this app's details page in system settings,
     * addressed by a package: URI built from the app's package name, where the permission can be
     * granted by hand.
     */
    private fun showPermissionSettingsDialog(context: Context) {
        val message = getString(R.string.external_storage_permission_rationale_settings)
        MaterialAlertDialogBuilder(context)
            .setTitle(getString(R.string.permission_denied))
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok)) { _, _ -> }
            .setNegativeButton(getString(R.string.go_to_settings)) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", context.packageName, null)
                }
                startActivity(intent)
            }
            .show()
    }

    /**
     * Receives the result of the user-details screen opened by onProfileClicked; on RESULT_OK the
     * greeting is rebound so a changed first name shows at once, but only while a context is
     * available.
     */
    private val petResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val hasAvatarChanged = context != null
                if (hasAvatarChanged) bindUserGreeting()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment from adding items to the host's options menu.
        setHasOptionsMenu(false)
        ActivityStarter.attach(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned root itself.
        binding = YouBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the old view hierarchy be collected while the fragment sits
        // on the back stack; observers use viewLifecycleOwner, so they stop delivering before this
        // point.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        Logger.tag("PETX-712").log("onResume: currentFilter=${viewModel.selectedFilterChipLiveData.value}")
        // Runs on every return to the tab, so a name changed elsewhere appears and pets are
        // requested again.
        bindUserGreeting()
        viewModel.getPets()
    }

    override fun onStop() {
        super.onStop()
        // false only hides the skeleton when the current list has items: if youItemsLiveData holds
        // an empty list, updateSkeletonVisibility still shows it, because noItems overrides the
        // argument.
        updateSkeletonVisibility(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager must be set before any observer emission can attach an adapter, and
        // observeViewModel calls requireActivity, so it is skipped when the fragment has no
        // activity.
        setupRecyclerView()
        if (activity == null) return
        observeViewModel()
        if (!initialLoadDone) {
            viewModel.runMainStartup()
            initialLoadDone = true
        }
    }

    // --- Observers ---
    private fun observeViewModel() {
        // Captured once so the user observer's preference and file calls below use the Application
        // context.
        val application: Application = requireActivity().application
        // An empty list is treated as still loading: the skeleton is shown and the adapter is not
        // touched. A non-empty list stops the refresh spinner, hides the skeleton, binds the rows
        // and then tries a pending article scroll, which needs the carousel row to exist.
        viewModel.youItemsLiveData.observe(viewLifecycleOwner) { items ->
            Logger.tag("PETX-712")
                .log("youItems observer triggered - itemCount=${items.size}, currentFilter=${viewModel.selectedFilterChipLiveData.value}")
            if (items.isEmpty()) {
                updateSkeletonVisibility(true)
                return@observe
            }
            setLoadingState(false)
            bindYouItems(items)
            scheduleScrollToPendingItem()
        }
        // Both this observer and the items observer call scheduleScrollToPendingItem, so whichever
        // of the push or the items arrives second finds both present.
        viewModel.articlePushNavigationLiveData.observe(viewLifecycleOwner) { push ->
            if (push == null) return@observe
            scheduleScrollToPendingItem()
        }
        // Besides refreshing the greeting, restores the header image once. While no backup has
        // been recorded, a local home image is uploaded through saveAvatar only when that file
        // exists and the user has no remote high-resolution header URL. In the other cases the
        // backup flag is set so the check stops repeating.
        viewModel.userLiveData.observe(viewLifecycleOwner) { user ->
            bindUserGreeting()
            if (!SharedPreferencesUtil.hasVerifiedHeaderImageExists(application)) {
                val noImageRemotely =
                    user.userExperiencePreferences?.headerImage?.highResURL.isNullOrBlank()
                val file = ImageHelper.getHomeImageFile(application)
                // Example: file present and highResURL blank leads to saveAvatar without setting
                // the flag; file missing, or a URL present, sets the flag and returns.
                if (file?.exists() != true || !noImageRemotely) {
                    SharedPreferencesUtil.saveHeaderImageHasBeenBackedUp(
                        application,
                        true
                    )
                    return@observe
                }
                saveAvatar(Uri.fromFile(file))
            }
        }
    }

    /**
     * Builds the adapter when either the field or the RecyclerView's adapter is null; the second
     * case covers a rebuilt view whose new RecyclerView has no adapter while the field survived.
     * The first build returns early. Later calls update the data in place and then replay any
     * pending carousel scroll.
     */
    private fun bindYouItems(items: List<YouItem>) {
        // The appointments CTA pair is passed to the adapter on both the create and the update
        // path.
        val isAppointmentsItem = viewModel.getCtaPair(CTASourceType.APPOINTMENTS)

        if (adapter == null || binding!!.homeRecyclerView.adapter == null) {
            if (activity == null) return
            // The cast requires the host to be that activity type; this local shadows the
            // fragment's nullable activity property, so the listener methods below use a non-null
            // reference.
            val activity = activity as PrinoTecActivity
            adapter = YouAdapter(items.toMutableList(),
                isAppointmentsItem,
                object : YouAdapter.HomeItemListener, PetSelectionSheet.OnPetSelectedListener {

                    // Keeps only loyalty places for which the repository finds a user loyalty.
                    // Exactly one such place is set as the current place and its loyalty opened;
                    // two or more open the providers tab; none, or a null place list, does
                    // nothing. Example: three loyalty places with a stored loyalty for one of them
                    // opens that one.
                    override fun onRedeemRewardClick() {
                        val application = activity.application ?: return

                        // Fetch the places with the user loyalties
                        val placesWithLoyalty = viewModel.loyaltyPlaces?.filter {
                            LoyaltyRepository.create(application).findUserLoyaltyByPlaceID(it.placeId) != null
                        }

                        if (placesWithLoyalty == null || placesWithLoyalty.isEmpty()) return

                        if (placesWithLoyalty.size == 1) {
                            // If only one place is available, open its loyalty
                            val place = placesWithLoyalty.first()
                            PrinoTecActivity.setCurrentPlace(place)
                            val loyalty = LoyaltyRepository.create(application).findUserLoyaltyByPlaceID(place.placeId)

                            if (loyalty != null) {
                                // The stored loyalty passes through fetchUserLoyalty and the
                                // mapper, and openLoyalty receives whatever the mapper returns,
                                // null included.
                                val updatedLoyalty = viewModel.fetchUserLoyalty(loyalty)
                                val mapper = UserLoyaltyMapper()

                                val map: UserLoyaltyDataResponse? = mapper.map(updatedLoyalty)
                                PrinoTecNavigator.openLoyalty(activity, map)
                            }
                        } else {
                            // Otherwise open the providers tab
                            PrinoTecNavigator.openProvidersTab(activity)
                        }
                    }

                    override fun onLinkClick(link: String?) {
                        ActivityStarter.openUrl(link, activity)
                    }

                    override fun onItemClick(item: YouItem) {
                        PrinoTecNavigator.openTodosTab(this@YouTabFragment)
                    }

                    // Passes -1L as the animal id, whereas onInsuranceClick passes the tapped
                    // animal's id or null.
                    override fun onInsuranceBannerClick() {
                        InsuranceNavigator.openWithUserPlaces(
                            activity,
                            -1L,
                            AnalyticsScreen.YOU_TAB,
                            viewModel.isInsuranceEstimateEnabled()
                        )
                    }

                    override fun onPetsTabClick() {
                        PrinoTecNavigator.openPetsTab(activity)
                    }

                    // Picks the flow from counts: any number of home places other than one opens
                    // the providers tab. With one place, exactly one active pet is pre-filled into
                    // the appointment request; zero or several pets start the request with no pet.
                    // A null pet list counts as zero.
                    override fun onActionSelected(item: YouItem, analyticsScreen: AnalyticsScreen) {
                        val places = PrinoTecDB.getInstance(activity).findHomePlaces(50)

                        if (places.size != 1) {
                            PrinoTecNavigator.openProvidersTab(activity)
                            return
                        } else {
                            val place = places.first()
                            val pets = PetRepository.create(activity.application).findUserActivePets() ?: emptyList()
                            if (pets.size == 1) {
                                // origin is set to the screen name after create, so the request
                                // carries the calling screen whatever create filled in.
                                val dto = RequestAppointmentDTO.create(place, pets[0], analyticsScreen).apply {
                                    origin = analyticsScreen.screenName
                                }
                                AppointmentRequestNavigator.requestAppointment(
                                    activity,
                                    place.providerServices.toList(),
                                    dto,
                                    eventLocation = analyticsScreen,
                                    place,
                                    pets[0]
                                )
                                return
                            } else {
                                val requestWithoutPetSelection =
                                    RequestAppointmentDTO.create(place, null, analyticsScreen).apply {
                                        origin = analyticsScreen.screenName
                                    }
                                AppointmentRequestNavigator.requestAppointment(
                                    activity,
                                    place.providerServices.toList(),
                                    requestWithoutPetSelection,
                                    eventLocation = analyticsScreen,
                                    place,
                                    null
                                )
                            }

                        }
                    }

                    // Turns the card's CTA into a URL through the view model; a null builder or an
                    // empty URL does nothing. A usable URL is logged as an article LOAD event with
                    // the content id before being opened, and a MalformedURLException is reported
                    // to Crashlytics and swallowed.
                    override fun onCtaClick(data: Content, cta: Cta) {
                        val uri = viewModel.buildCtaUri(requireActivity(), data, cta)
                        try {
                            val url = uri?.build()?.toString()
                            if (!url.isNullOrEmpty()) {
                                val params = mapOf(
                                    "articleId" to data.contentId.toString()
                                )
                                FirebaseAnalyticsHelper.logTrackedEventWithParams(
                                    AnalyticsAction.LOAD,
                                    "article",
                                    AnalyticsScreen.YOU_TAB,
                                    params
                                )

                                ActivityStarter.openUrl(url, activity)
                            }
                        } catch (e: MalformedURLException) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                            return
                        }
                    }

                    override fun onViewMoreToDosClick(item: YouItem) {
                        PrinoTecNavigator.openToDos(this@YouTabFragment)
                    }

                    override fun onFoodPurchaseClick(animal: Animal?, screen: AnalyticsScreen) {
                        activity?.let {
                            PrinoTecNavigator.openFoodWithDestination(
                                it,
                                screen,
                                AnalyticsScreen.FOOD_ORDER_AND_SAVE
                            )
                        }
                    }

                    // Works on pets that have vet data: a null or empty list does nothing, one pet
                    // opens its edit screen directly, and several show the selection sheet, whose
                    // choice comes back through onPetSelected and opens the same edit screen.
                    override fun onSendRecordsClick() {
                        val pets = viewModel.animalsWithVetData ?: return
                        if (pets.size == 1) {
                            PetScreenNavigator.openEditPet(
                                requireActivity(),
                                pets.first(),
                                null, null, null
                            )
                            return
                        }

                        if (pets.isNotEmpty()) {
                            val fragment = PetSelectionSheet.create(this)
                            fragment.show(activity.supportFragmentManager, "PetSelectorBottomSheet")
                        }
                    }

                    override fun onInsuranceClick(animal: Animal?, screen: AnalyticsScreen) {
                        val animalId = animal?.animalId
                        InsuranceNavigator.openWithUserPlaces(
                            activity,
                            animalId,
                            screen,
                            viewModel.isInsuranceEstimateEnabled()
                        )
                    }

                    override fun onCreateToDoClick() {
                        PrinoTecNavigator.openCreateToDo(
                            activity,
                            AnalyticsScreen.ACTION_CAROUSEL,
                            null,
                            null
                        )
                    }

                    // Switches to the to-dos tab first, then opens the create screen 500 ms later
                    // on the main looper, after the tab switch has been requested.
                    override fun onCreateToDoFromCardClick(item: YouItem) {
                        PrinoTecNavigator.openPrinoTecTab(
                            activity,
                            FragmentInjector.PrinoTecTab.TODOS.tabId
                        )
                        Handler(Looper.getMainLooper()).postDelayed({
                            PrinoTecNavigator.openCreateToDoFromHome(this@YouTabFragment)
                        }, 500)
                    }

                    // A chip tap only changes the view model's selected category; the fragment
                    // does not touch the chip views here.
                    override fun onCategoryClick(category: Content.ContentCategory) {
                        viewModel.selectCategory(category)
                    }

                    override fun onToDoCardClick(item: YouItem) {
                        PrinoTecNavigator.openPrinoTecTab(
                            activity,
                            FragmentInjector.PrinoTecTab.TODOS.tabId
                        )
                    }

                    override fun onFoodGuideClick(animal: Animal?, screen: AnalyticsScreen) {
                        activity?.let { PrinoTecNavigator.openFood(it, screen) }
                    }

                    override fun onDetailsClick(item: YouItem) {
                        PrinoTecNavigator.openAppointments(this@YouTabFragment)
                        // Navigation happens first, then a viewAll TAP is logged against the
                        // appointment card screen.
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.TAP,
                            "viewAll",
                            AnalyticsScreen.YOU_TAB_APPOINTMENT_CARD)
                    }

                    override fun onPetSelected(pet: Animal) {
                        val activity = requireActivity()
                        PetScreenNavigator.openEditPet(activity, pet, null, null, null)
                    }

                    override fun onContactProviderClick() {
                        PrinoTecNavigator.openProvidersTab(activity)
                    }

                    // Acts only when no loyalty place has a user loyalty yet: a single loyalty
                    // place opens that place, otherwise the providers tab opens, null places
                    // included. If any loyalty already exists, the tap does nothing.
                    override fun onLoyaltySignUpClick() {
                        val application = activity.application ?: return

                        val loyaltyPlaces = viewModel.loyaltyPlaces
                        val placesWithLoyalty = loyaltyPlaces?.filter {
                            LoyaltyRepository.create(application).findUserLoyaltyByPlaceID(it.placeId) != null
                        }

                        if (placesWithLoyalty == null || placesWithLoyalty.isEmpty()) {
                            if (loyaltyPlaces != null && loyaltyPlaces.size == 1) {
                                PrinoTecNavigator.openPlace(activity, loyaltyPlaces.first())
                                return
                            }
                            PrinoTecNavigator.openProvidersTab(activity)
                        }
                    }

                }, viewModel)
            // Attaching the adapter completes the first bind; returning here skips the
            // pending-scroll replay on this call.
            binding!!.homeRecyclerView.adapter = adapter
            return
        }

        // Rows may be rebound after an update, so a carousel position stored by scrollToPetCard is
        // reapplied 100 ms later with the filter chip read now. The position is copied before
        // launching, and the field goes back to -1 only after applying, so the replay happens
        // once; the coroutine is cancelled with the view.
        adapter?.updateData(items.toMutableList(), isAppointmentsItem)

        if (pendingScrollPosition < 0) return
        val category: Content.ContentCategory? = viewModel.selectedFilterChipLiveData.value
        val scrollPosition = pendingScrollPosition
        viewLifecycleOwner.lifecycleScope.launch {
            delay(100)
            applyFilterAndScroll(category, scrollPosition)
            pendingScrollPosition = -1
        }
    }

    private fun onPhotoTaken(isSaved: Boolean) {
        // Cropping starts only when TakePicture reports the photo was written to pendingPhotoUri.
        if (isSaved) {
            startCrop(pendingPhotoUri)
        }
    }

    /**
     * Crops into the home image file, reached through a uri from PhotoProvider, and returns early
     * when detached, given a null uri, or when there is no destination file. The options set the
     * toolbar and control colours, offer a single 3:2 preset at index 0 and quality 100; the
     * result returns through cropLauncher to onCropResult.
     */
    private fun startCrop(uri: Uri?) {
        val context = context ?: return
        if (activity == null) return
        if (uri == null) return
        val dstFile = ImageHelper.getHomeImageFile(activity as PrinoTecActivity)

        if (dstFile == null) return

        val destinationUri = PhotoProvider.getPhotoUri(dstFile)

        val options = UCrop.Options().apply {
            setToolbarColor(ContextCompat.getColor(context, R.color.white))
            setActiveControlsWidgetColor(ContextCompat.getColor(context, R.color.main_cta))
            setStatusBarColor(ContextCompat.getColor(context, R.color.main_cta_dark))
            setToolbarWidgetColor(ContextCompat.getColor(context, R.color.text_dark))
            setAspectRatioOptions(
                0,
                AspectRatio("3:2", 3f, 2f)
            )
            setCompressionQuality(100)
        }

        val uCrop = UCrop.of(uri, destinationUri)
            .useSourceImageAspectRatio()
            .withOptions(options)
        val uCropIntent = uCrop.getIntent(requireActivity())
        cropLauncher.launch(uCropIntent)
    }

    /**
     * Only RESULT_OK with an output uri reaches saveAvatar; a cancelled or failed crop leaves the
     * stored image as it was.
     */
    private fun onCropResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { intent ->
                UCrop.getOutput(intent)?.let { uri ->
                    saveAvatar(uri)
                }
            }
        }
    }

    /**
     * Decodes a sampled bitmap, scales it with 960, recycles the decoded original, reads the EXIF
     * orientation from the home image file and rotates about the centre, then scales with 600 and
     * uploads. Both callers pass a uri for that same home file. Example: an 800x600 bitmap tagged
     * ROTATE_90 pivots at (400, 300), and createBitmap returns 600x800.
     */
    private fun saveAvatar(uri: Uri?) {
        if (uri == null) return
        val context = activity ?: return
        val bitmap = ImageHelper.decodeSampledBitmap(context as PrinoTecActivity, uri) ?: return
        try {
            var scaled: Bitmap = ImageHelper.scaleBitmap(bitmap, 960)
            bitmap.recycle()
            ImageHelper.getHomeImageFile(context)?.absolutePath?.let { path ->
                val exif = ExifInterface(path)
                val orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                val angle = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }

                if (angle != 0) {
                    val matrix = Matrix().apply {
                        setRotate(
                            angle.toFloat(),
                            scaled.getWidth().toFloat() / 2,
                            scaled.getHeight() / 2.toFloat()
                        )
                    }
                    scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true)
                }
                scaled = ImageHelper.scaleBitmap(scaled, 600)

                viewModel.uploadPetPhoto(scaled)
            }
        } catch (e: Exception) {
            // Failures in decoding, EXIF reading, rotation or upload are logged through
            // CrashLogger only when the exception carries a message; the user sees nothing.
            val message = e.message
            if (message != null) CrashLogger
                .e("PetPartnerActivity", "saveAvatar() with camera image failed.$message")
        }
    }

    // --- UI Helpers ---
    private fun bindUserGreeting() {
        // With no current user the greeting keeps its state; a blank first name hides it with
        // GONE, a non-empty greeting shows it, and an empty greeting string keeps its space with
        // INVISIBLE. The click listener is set on every call, replacing the previous one.
        val currentUser = PrinoTecActivity.COMPANION.getCurrentUser()
        if (currentUser != null) {
            val name = currentUser.firstName
            if (name.isNullOrBlank()) {
                binding!!.greeting.visibility = View.GONE
            } else {
                val greeting = greetingFor(currentUser)
                if (greeting.isNotEmpty()) {
                    binding!!.greeting.text = greeting
                    binding!!.greeting.visibility = View.VISIBLE
                } else {
                    binding!!.greeting.visibility = View.INVISIBLE
                }
            }
        }
        binding!!.greeting.setOnClickListener { v: View -> onProfileClicked(v) }
    }

    /**
     * Shows the skeleton when asked or when the current list is empty, hiding the swipe-to-refresh
     * content in its place; the visibility checks keep repeated calls from restarting the
     * animation. One pulse fades 0.2 to 1.0 over 1000 ms, then 1.0 to 0.2 from 1000 ms, a
     * two-second cycle that AnimationEndListener restarts. Hiding removes the listener before
     * clearAnimation, because clearing fires the end callback, which would otherwise start the
     * pulse again.
     */
    private fun updateSkeletonVisibility(show: Boolean) {
        val skeleton: LinearLayout = binding!!.homePageSkeleton.rootLayout
        val noItems = viewModel.youItemsLiveData.value?.isEmpty() == true
        val showSkeleton = show || noItems

        if (showSkeleton) {
            if (skeleton.getVisibility() != View.VISIBLE) {
                binding!!.swipeToRefresh.visibility = View.GONE
                skeleton.visibility = View.VISIBLE
                val animation1 = AlphaAnimation(0.2F, 1.0F)
                animation1.setDuration(1000)
                val animation2 = AlphaAnimation(1.0F, 0.2F)
                animation2.setDuration(1000)
                animation2.setStartOffset(1000)
                val animation = AnimationSet(true)
                animation.addAnimation(animation1)
                animation.addAnimation(animation2)
                animation.setFillAfter(true)
                animation.setAnimationListener(AnimationEndListener(skeleton, animation))
                skeleton.startAnimation(animation)
            }
        } else {
            if (skeleton.getVisibility() != View.GONE) {
                binding!!.swipeToRefresh.visibility = View.VISIBLE
                skeleton.visibility = View.GONE
                val currentAnimation = skeleton.getAnimation()
                currentAnimation?.setAnimationListener(null)
                skeleton.clearAnimation()
            }
        }
    }

    private fun setLoadingState(isLoading: Boolean) {
        // Whatever isLoading is, the skeleton is only hidden here; with true, from onRefresh, the
        // spinner shows over the current rows unless the list is empty.
        binding!!.swipeToRefresh.isRefreshing = isLoading
        updateSkeletonVisibility(false)
    }

    private fun greetingFor(user: User): String {
        // Buckets the device's local hour: 4 to 9 is morning, 10 to 16 afternoon, and 17 to 3
        // evening. Example: 03:30 gives hour 3 and the evening string, and 16:59 is still
        // afternoon.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val firstName = user.firstName
        return when {
            hour in 4..9 -> getString(R.string.good_morning, firstName)
            hour in 10..16 -> getString(R.string.good_afternoon, firstName)
            else -> getString(R.string.good_evening, firstName)
        }
    }

    // --- User Actions ---

    private fun onProfileClicked(view: View?) {
        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "userProfile", AnalyticsScreen.YOU_TAB)
        // petResultLauncher carries the result back, so a saved profile refreshes the greeting.
        PrinoTecNavigator.openEditUserDetails(this, petResultLauncher)
    }

    private fun onPetEdited(result: ActivityResult) {
        // On RESULT_OK with a result intent: isDeleted true clears the stored PETS request
        // timestamps; otherwise the animal with the returned id, 1L when the extra is absent,
        // becomes the selected pet if it is found. A missing intent ends here.
        if (result.resultCode == Activity.RESULT_OK) {
            val deleted = result.data?.getBooleanExtra("isDeleted", false) ?: false
            val animalId = result.data?.getLongExtra("animalId", 1L) ?: return
            if (deleted) {
                SharedPreferencesUtil.clearRequestTimeStamps(context, SharedPreferencesUtil.ThrottledRequest.PETS)
            } else {
                PetViewModel.getAnimalById(context, animalId)
                    ?.let { viewModel.selectedPet = it }
            }
        }
    }

    // --- Navigation ---
    private fun openContent(content: Content) {
        // Opens only the first CTA of the content; no CTAs, a null builder or an empty URL does
        // nothing. Unlike onCtaClick, the analytics event adds origin=deeplink, since this path
        // runs from scrollToPetCard for a pushed article.
        val ctas = content.cta
        if (ctas != null) {
            val cta = ctas.firstOrNull()
            if (cta != null) {
                val uri = viewModel.buildCtaUri(requireActivity(), content, cta)
                try {
                    val url = uri?.build()?.toString()
                    if (!url.isNullOrEmpty()) {
                        val params = mapOf(
                            "articleId" to content.contentId.toString(),
                            "origin" to "deeplink"
                        )
                        FirebaseAnalyticsHelper.logTrackedEventWithParams(
                            AnalyticsAction.LOAD,
                            "article",
                            AnalyticsScreen.YOU_TAB,
                            params
                        )

                        ActivityStarter.openUrl(url, activity)
                    }
                } catch (e: MalformedURLException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }

    private fun setupRecyclerView() {
        // The refresh colour needs a context and is skipped without one; a pull gesture goes
        // through onRefresh.
        binding!!.homeRecyclerView.layoutManager = LinearLayoutManager(context)
        context?.let {
            binding!!.swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(it, R.color.main_cta))
        }
        binding!!.swipeToRefresh.setOnRefreshListener { this.onRefresh() }
    }

    private fun onRefresh() {
        // The spinner started here is turned off by the youItems observer once a non-empty list
        // arrives.
        setLoadingState(true)
        viewModel.getPets()
        viewModel.getHomeItems(true)
    }

    private val cropLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCropResult(result)
        }

    private fun launchCamera() {
        // Creates a uniquely named IMG_ .jpg file in the app's external Pictures directory and
        // exposes it through the FileProvider authority made of the package name plus .provider,
        // which must match a provider declared for the app.
        val photoFile = File.createTempFile(
            "IMG_",
            ".jpg",
            requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )
        pendingPhotoUri =
            FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider", photoFile)
        takePictureLauncher.launch(pendingPhotoUri)
    }

    /**
     * Proceeds only with a pending push, no scroll already queued and a non-empty item list.
     * Without an article carousel the push is discarded; otherwise the scroll runs 1700 ms later
     * on the main looper, and scrollPending blocks duplicates until then.
     */
    private fun scheduleScrollToPendingItem() {
        val push = viewModel.articlePushNavigationLiveData.value ?: return
        if (scrollPending) return
        if (viewModel?.youItemsLiveData?.value.isNullOrEmpty()) return

        val carouselPosition = viewModel?.findArticleCarouselIndex() ?: -1
        if (carouselPosition < 0) {
            viewModel?.clearArticlePushNavigation()
            return
        }

        scrollPending = true
        Handler(Looper.getMainLooper()).postDelayed({ applyScroll(carouselPosition, push) }, 1700)
    }

    private fun applyScroll(carouselPosition: Int, push: HomeViewModel.ArticlePushNavigationData) {
        // scrollToPetCard returns right after launching its coroutine, so the push is cleared
        // while that work continues and later emissions cannot replay the same article.
        scrollToPetCard(carouselPosition, push.contentId, push.categoryId)

        viewModel!!.clearArticlePushNavigation()
        scrollPending = false
    }

    /**
     * Smooth-scrolls the outer list to the carousel and, 500 ms later, handles one of two cases.
     * For an article that is found, it resets the filter to DEFAULT_ALL, scrolls the inner list to
     * the article's index after 100 ms, stores that index for bindYouItems to reapply, and opens
     * the article 300 ms later. Otherwise a category id selects that category unless it maps to
     * DEFAULT_ALL. An article whose index is negative ends without opening.
     */
    fun scrollToPetCard(carouselPosition: Int, contentId: Int?, categoryId: Int?) {
        if (!isAdded || binding == null) return

        binding!!.homeRecyclerView.smoothScrollToPosition(carouselPosition)

        viewLifecycleOwner.lifecycleScope.launch {
            delay(500)

            val content = contentId?.let { id -> viewModel.findArticleContent(id) }

            if (content != null && contentId != null) {
                /*
                 * Select the default "All" filter first, then look up the
                 * article's position in the list and scroll to it.
                 */
                viewModel.selectCategory(Content.ContentCategory.DEFAULT_ALL)
                highlightCategoryChip(carouselPosition, Content.ContentCategory.DEFAULT_ALL)

                delay(100)

                val itemPosition = viewModel.findContentIndex(contentId)
                if (itemPosition < 0) return@launch

                scrollCarouselTo(carouselPosition, itemPosition)

                pendingScrollPosition = itemPosition

                delay(300)
                openContent(content)
            } else if (categoryId != null) {
                val category = Content.ContentCategory.fromKey(categoryId)
                if (category == Content.ContentCategory.DEFAULT_ALL) return@launch

                viewModel.selectCategory(category)
                highlightCategoryChip(carouselPosition, category)
            }
        }
    }

    /**
     * Finds the chip list inside the carousel row and returns if the row is not laid out or its
     * adapter is not a FilterChipAdapter. When selectCategory reports true, the chip list scrolls
     * to the enum ordinal, which relies on chips being in enum declaration order.
     */
    private fun highlightCategoryChip(carouselPosition: Int, category: Content.ContentCategory) {
        val articleViewHolder = binding!!.homeRecyclerView.findViewHolderForAdapterPosition(carouselPosition)
        val carouselRecyclerView =
            articleViewHolder?.itemView?.findViewById<RecyclerView>(R.id.filter)
        val chipAdapter = (carouselRecyclerView?.adapter as? FilterChipAdapter) ?: return
        if (chipAdapter.selectCategory(category)) {
            val position = category.ordinal
            carouselRecyclerView?.smoothScrollToPosition(position)
        }
    }

    /**
     * Called by activityViewModels when viewModel is first read; requireActivity throws if that
     * happens before the fragment is attached.
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val application: Application = requireActivity().application
        return HomeViewModel.HomeViewModelFactory(application)
    }

    /**
     * TakePicture writes the full-size image to the uri given at launch and reports whether it was
     * saved.
     */
    private val takePictureLauncher =
        registerForActivityResult(
            ActivityResultContracts.TakePicture()
        ) { isSaved -> onPhotoTaken(isSaved) }


    companion object
}

/**
 * Loops an AnimationSet by starting it again on the view each time it ends. Only the
 * view-animation callbacks are wired in this file, through setAnimationListener, and only the
 * Animator cancel callback sets cancelled, so the loop stops when updateSkeletonVisibility removes
 * this listener before clearAnimation.
 */
private class AnimationEndListener(
    private val view: LinearLayout,
    private val animationSet: AnimationSet
) : Animator.AnimatorListener, Animation.AnimationListener {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}

    // Restart the set so the skeleton keeps pulsing until cancelled.
    override fun onAnimationEnd(animation: Animation) {
        if (!cancelled) {
            view.startAnimation(animationSet)
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {}
}
