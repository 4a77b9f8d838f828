/*
 * Shows the user's to-do notes in a list and keeps a local copy in the data repository in step
 * with the server. On start the fragment fills the adapter from stored notes. checkConnection then
 * calls fetchNotes, which loads the server list, computes next event dates and reminder alarms,
 * deletes stored notes missing from that list and saves the rest on a background task. Removing
 * and completing notes go through the API, then update the local store, calendar events and
 * alarms. The shared updating flag lets only one completion request run at a time. A slide-in
 * prompt offers to create a to-do and opens the note editor with preset extras.
 */
package com.galmezo.petpartner.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.EditNoteActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.adapters.ToDoAdapter;
import com.galmezo.petpartner.data.models.requests.RecurringFrequency;
import com.galmezo.petpartner.data.repositories.NoteRepository;
import com.galmezo.petpartner.dto.NoteDTO;
import com.galmezo.petpartner.models.Note;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.PreferenceStore;
import com.galmezo.petpartner.views.PromptActionView;
import com.galmezo.petpartner.webservices.ApiClient;
import com.galmezo.petpartner.webservices.PetPartnerApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ToDoFragmentActivity extends PetPartnerActivity {

	/**
	 * Static, so one value is shared by every instance. onStart sets it from the hosting intent's
	 * "addedToDoFromSignup" extra and animatePrompt reads it.
	 */
	private static boolean addedFromSignup = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment_container);
	}

	public static class ToDoListFragment extends GalmezoFragment {
		private RecyclerView recyclerView = null;
		private SwipeRefreshLayout mSwipeRefreshLayout = null;
		private ToDoAdapter adapter = null;

		/**
		 * Written when the fragment is hidden and in onPause, and read back in onResume to restore
		 * the list position.
		 */
		private int mScrollPosition = 0;
		/**
		 * Top edge of the view at the saved position when the fragment was hidden, or 0 when no
		 * view was found.
		 */
		private float mScrollOffset = 0F;

		private LinearLayoutManager layoutManager;
		/**
		 * At most one save task runs at a time; startSaveTask creates a new one only when none
		 * exists or the last one finished or was cancelled.
		 */
		private NoteSaveTask saveTask;
		/**
		 * Guards updateNoteCompletion and markNoteCompleted so a second request is ignored while
		 * one is in flight. Every response and failure path resets it.
		 */
		private boolean updating = false;
		/**
		 * Mirrors the user-visible hint; the first-to-do prompt is only set up while this is true.
		 */
		private boolean visible = false;

		private PromptActionView promptView;
		/**
		 * Cached copy of the stored dismissal preference. Once true it is never read from
		 * preferences again, and animatePrompt stops animating.
		 */
		private boolean promptDismissed = false;
		/**
		 * Set once a prompt's text and callbacks have been configured; animatePrompt does nothing
		 * before that.
		 */
		private boolean promptShown = false;

		/**
		 * Slides the prompt in to translation 0 over 750 ms, or out by its own height over 250 ms,
		 * then runs onComplete after the animation ends. Nothing happens without a context, before
		 * a prompt is configured, or after the user dismissed it for good.
		 */
		private void animatePrompt(boolean show, final Runnable onComplete) {

			if (getContext() == null)
				return;

			// Only a show request reads the preference, so hiding the prompt still works before
			// the flag is loaded.
			if (show && !promptDismissed) {
				PreferenceStore store = new PreferenceStore(getContext());
				promptDismissed = store.getBoolean("IS_TODOPROMPT_DISMISSED", false);
			}
			if (promptShown && promptView != null && !promptDismissed) {

				if (show) {
					if (addedFromSignup) {
						AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_todo_category), getString(R.string.ga_prompt_todo_action), getString(R.string.ga_prompt_shown));
						promptView.animate().translationYBy(promptView.getHeight()).translationY(0F).setDuration(750).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								if (onComplete != null)
									onComplete.run();
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}
						});
					} else {
						AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_todo_category), getString(R.string.ga_prompt_todo_action), getString(R.string.ga_prompt_shown));
						promptView.animate().translationYBy(promptView.getHeight()).translationY(0F).setDuration(750).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								if (onComplete != null)
									onComplete.run();
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}
						});
					}
				} else {
					// Hiding moves the view down by its own height. For example, a 120 px tall
					// prompt ends at translationY 120, below its resting spot.
					promptView.animate().translationYBy(0F).translationY(promptView.getHeight()).setDuration(250).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (onComplete != null)
								onComplete.run();
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					});
				}
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps this fragment instance, with its save task and prompt flags, across
			// configuration changes.
			setRetainInstance(true);
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.notes_menu, menu);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.note_recyclerview_screen, container, false);

			promptView = rootView.findViewById(R.id.todofragment_prompt_action);

			// The recycler, layout manager and adapter are rebuilt on every view creation. The
			// adapter is only created when the layout has the recycler view.
			recyclerView = null;
			recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_default);
			if (recyclerView != null) {
				recyclerView.setHasFixedSize(true);

				layoutManager = new LinearLayoutManager(getActivity());
				recyclerView.setLayoutManager(layoutManager);

				adapter = new ToDoAdapter(getActivity(), this);
				recyclerView.setAdapter(adapter);
			}

			// The layout must contain the swipe refresh view, because setupSwipeRefresh calls it
			// without a null check.
			setupSwipeRefresh(rootView);

			return rootView;
		}

		/**
		 * Setting the same adapter again makes the recycler rebind every row after the adapter
		 * leaves its no-notes mode.
		 */
		private void showList() {
			adapter.setHasNotes(true);
			recyclerView.setAdapter(adapter);
		}

		/**
		 * Switches the adapter to its no-notes mode and reports a row inserted at position 0.
		 */
		private void showEmptyState() {
			adapter.setHasNotes(false);
			adapter.notifyItemInserted(0);
		}

		/**
		 * Only configures the prompt and marks it shown; the caller must call animatePrompt(true,
		 * ...) to slide it in.
		 */
		private void showFirstTodoPrompt() {
			promptView.setVisibility(View.VISIBLE);
			promptView.setPromptColor(R.color.purple);
			promptView.setPositiveButtonDrawable(R.drawable.rounded_blue_button);

			promptView.setTitle("Let us help you create your first To-Do...");
			String question = "Do you give any of your pets medication that you would like to be reminded about?";
			promptView.setQuestion(question);
			promptView.setPositiveButtonCallback(new Runnable() {
				@Override
				public void run() {
					// Opens the editor preset to a monthly "Give Medication" note. The frequency
					// is passed as the enum ordinal, and request code 3 makes onActivityResult
					// show the follow-up prompt and refetch.
					AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_todo_category), getString(R.string.ga_prompt_todo_action), getString(R.string.ga_prompt_positive_indication));
					Intent intent = new Intent(getContext(), EditNoteActivity.class);
					Bundle extras = new Bundle();
					extras.putString("noteTitle", "Give Medication");
					extras.putInt("noteFrequency", Note.RepeatFrequency.Monthly.ordinal());
					intent.putExtras(extras);

					startActivityForResult(intent, 3);
				}
			});
			promptView.setNegativeButtonCallback(new Runnable() {
				@Override
				public void run() {
					// Declining hides the prompt and stores the dismissal key that animatePrompt
					// reads, so later prompts stay hidden.
					AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_todo_category), getString(R.string.ga_prompt_todo_action), getString(R.string.ga_prompt_negative_indication));
					animatePrompt(false, null);

					if (getContext() != null) {
						PreferenceStore store = new PreferenceStore(getContext());
						store.putBoolean("IS_TODOPROMPT_DISMISSED", true);
					}
				}
			});

			promptShown = true;

		}

		/**
		 * When addings is true, this picks the purple button, positive colour, an "Other" note
		 * title and the additional-to-do analytics action. When false, it uses the first-prompt
		 * styling and the medication title. Unlike showFirstTodoPrompt, declining here only hides
		 * the prompt and stores nothing.
		 */
		private void showAddedPrompt(final boolean addings, String title, String question) {
			promptView.setTitle(title);
			promptView.setQuestion(question);
			promptView.setPositiveButtonDrawable(addings ? R.drawable.rounded_purple_button : R.drawable.rounded_blue_button);
			promptView.setPromptColor(addings ? R.color.positive : R.color.purple);

			promptView.setNegativeButtonCallback(new Runnable() {
				@Override
				public void run() {
					AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_todo_category), getString(addings ? R.string.ga_prompt_addtional_todo_action : R.string.ga_prompt_todo_action), getString(R.string.ga_prompt_negative_indication));
					animatePrompt(false, null);
				}
			});

			promptView.setPositiveButtonCallback(new Runnable() {
				@Override
				public void run() {
					AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_todo_category), getString(addings ? R.string.ga_prompt_addtional_todo_action : R.string.ga_prompt_todo_action), getString(R.string.ga_prompt_positive_indication));
					Intent intent = new Intent(getContext(), EditNoteActivity.class);
					Bundle extras = new Bundle();
					extras.putString("noteTitle", addings ? "Other" : "Give Medication");
					extras.putInt("noteFrequency", Note.RepeatFrequency.Monthly.ordinal());
					intent.putExtras(extras);
					startActivityForResult(intent, 3);
				}
			});

			promptShown = true;
		}

		private void setupSwipeRefresh(View rootView) {
			mSwipeRefreshLayout = rootView.findViewById(R.id.activity_generic_swipe_refresh_layout);

			// Pull-to-refresh goes through onRefresh, which shows the spinner and then checks the
			// connection.
			mSwipeRefreshLayout.setOnRefreshListener(() -> ToDoListFragment.this.onRefresh());
		}

		/**
		 * Matches notes by noteId alone, with a linear scan over the list.
		 */
		private boolean containsNote(Note note, List<Note> notes) {
			for (Note n : notes) {
				if (n.noteId == note.noteId)
					return true;
			}

			return false;
		}

		private void onRefresh() {
			mSwipeRefreshLayout.setRefreshing(true);
			checkConnection();
		}

		// Deletes locally stored notes that are missing from the given list.
		private void removeStaleNotes(List<Note> notes) {
			// Only the notes returned by getNotes(100) are compared; each one without a matching
			// noteId in the server list is fully removed locally.
			List<Note> storedNotes = dataRepository.getNotes(100);
			for (Note note : storedNotes) {
				if (!containsNote(note, notes))
					deleteNoteLocally(note);
			}
		}

		/**
		 * When a save is still running, the whole call is skipped, including the stale-note
		 * cleanup. That cleanup runs synchronously on the calling thread before the background
		 * save starts.
		 */
		private void startSaveTask(List<Note> items) {

			if (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED || saveTask.isCancelled()) {
				saveTask = new NoteSaveTask();
				removeStaleNotes(items);
				// The list arrives in doInBackground as items[0] and is cast to ArrayList there,
				// so it must be an ArrayList at runtime.
				saveTask.execute(items);
			}

		}

		private void fetchNotes() {
			// A null adapter does not block the request; only an existing adapter that reports it
			// is not ready does.
			if (adapter != null && !adapter.isReadyToLoad())
				return;

			// Uses the static current user id held by PetPartnerActivity.
			ApiClient.getApi().getUserNotes(PetPartnerActivity.currentUserId).enqueue(new Callback<List<Note>>() {
				@Override
				public void onResponse(Call<List<Note>> call, Response<List<Note>> response) {
					if (response.isSuccessful()) {
						List<Note> result = response.body();
						Calendar today = Calendar.getInstance();

						// The first-to-do prompt appears only when the server returns no notes,
						// the fragment is visible and no prompt has been configured yet.
						if (result.size() == 0 && visible && !promptShown) {
							showFirstTodoPrompt();
							animatePrompt(true, null);
						}

						for (int i = 0, size = result.size(); i < size; i++) {
							Note note = result.get(i);

							// The first attached image becomes the note's main image only when its
							// imageId is positive.
							if (note.images != null && note.images.size() > 0 && note.images.get(0).imageId > 0) {
								note.image = note.images.get(0);
							}

							// Every note is measured against the same "today" instance, so all
							// next-event dates share one reference time.
							note.calculateNextEventDateWithCalendar(today);
							note.SetReminderAlarms(getContext());
						}

						// Stored notes are reconciled before the adapter swaps to the server list.
						// The save itself continues in the background.
						startSaveTask(result);

						adapter.setNotes(result);
						adapter.notifyDataSetChanged();

						// After a reload, the list jumps back to the top whenever it has rows.
						if (adapter.items.size() > 0)
							recyclerView.scrollToPosition(0);

						if (mSwipeRefreshLayout != null)
							mSwipeRefreshLayout.setRefreshing(false);

						if (adapter != null)
							adapter.onLoadFinished();

						if (result.size() > 0)
							showList();
						else
							showEmptyState();
					} else {
						// On an HTTP error this stops the spinner, clears the adapter's loading
						// state and shows a dialog with the status code. A 500 reply, for example,
						// is reported as "HTTP 500".
						if (mSwipeRefreshLayout != null)
							mSwipeRefreshLayout.setRefreshing(false);

						if (adapter != null)
							adapter.setLoading(false);
						showErrorDialog("ToDoFragmentActivity - GetUserNotes", new Exception("HTTP " + response.code()), "Problem communicating with server", "Please try refreshing again in a moment");
					}
				}

				@Override
				public void onFailure(Call<List<Note>> call, Throwable t) {
					if (mSwipeRefreshLayout != null)
						mSwipeRefreshLayout.setRefreshing(false);

					if (adapter != null)
						adapter.setLoading(false);
					showErrorDialog("ToDoFragmentActivity - GetUserNotes", t, "Problem communicating with server", "Please try refreshing again in a moment");
				}
			});
		}

		/**
		 * The note is removed locally, with its calendar event, alarms and stored row, before the
		 * server call. A local copy is gone even if the request later fails. The note must have a
		 * non-null animal.
		 */
		public void removeNote(Note note) {

			if (!ensureNetwork())
				return;

			getActivity().setProgressBarIndeterminateVisibility(true);

			deleteNoteLocally(note);

			// Negative ids are sent as their absolute value; a note with id -42 is deleted on the
			// server as 42.
			long noteId = note.noteId;
			if (noteId < 0) {
				noteId = Math.abs(noteId);
			}
			ApiClient.getApi().deleteNote(note.animal.animalId, noteId).enqueue(new Callback<Note>() {
				@Override
				public void onResponse(Call<Note> call, Response<Note> response) {
					if (response.isSuccessful()) {
						// The server echoes the deleted note. Its id is looked up and deleted from
						// the store again, removed from the adapter, and then the list is
						// refetched.
						Note deleted = response.body();
						if (deleted != null) {
							Note localNote = (Note) dataRepository.findById(new Note(), deleted.noteId);
							if (localNote != null) {
								dataRepository.delete(localNote);
							}
							if (adapter != null) {
								adapter.removeNote(deleted);
								adapter.notifyDataSetChanged();
							}
						}

						checkConnection();

					}
					// The progress indicator is cleared only on a response; onFailure shows an
					// error instead.
					getActivity().setProgressBarIndeterminateVisibility(false);
				}

				@Override
				public void onFailure(Call<Note> call, Throwable t) {
					showError("ToDoFragmentActivity - RemoveNote", t);
				}
			});
		}

		/**
		 * A calendar event is removed only for a positive id with a non-empty calendar event id
		 * and a granted WRITE_CALENDAR permission. The alarms and the stored row are removed in
		 * every case.
		 */
		public void deleteNoteLocally(Note note) {
			final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
			if (note.noteId > 0 && !TextUtils.isEmpty(note.calendarEventId)) {
				if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (((PetPartnerActivity) getActivity()).hasPermission("android.permission.WRITE_CALENDAR")) {
						note.DeleteCalendarEvent(getActivity().getApplicationContext());
					}
				}
			}
			note.DeleteReminderAlarms(getActivity().getApplicationContext());

			dataRepository.delete(note);
		}

		/**
		 * Sets isCompleted directly on the caller's note before sending it through NoteRepository
		 * with the access token. A note whose interval is Unknown loses its calendar event before
		 * the request. After success, a note with any other interval is added to or updated in the
		 * calendar instead.
		 */
		public void updateNoteCompletion(final Note note, final boolean isComplete) {
			if (!ensureNetwork())
				return;

			if (updating)
				return;

			updating = true;

			final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
			if (note.noteId > 0 && !TextUtils.isEmpty(note.calendarEventId)) {
				if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (note.recurringFrequency != null && note.recurringFrequency.getInterval() == RecurringFrequency.UnitOfTime.Unknown && ((PetPartnerActivity) getActivity()).hasPermission("android.permission.WRITE_CALENDAR")) {
						note.DeleteCalendarEvent(getActivity().getApplicationContext());
					}
				}
			}

			getActivity().setProgressBarIndeterminateVisibility(true);

			NoteRepository noteRepository = new NoteRepository(PetPartnerActivity.accessToken);
			note.isCompleted = isComplete;
			noteRepository.updateNote(note, new Callback<Note>() {
				@Override
				public void onResponse(Call<Note> call, Response<Note> response) {
					if (response.isSuccessful() && response.body() != null) {
						Note updatedNote = response.body();
						if (adapter != null) {
							adapter.updateNote(updatedNote);
							adapter.notifyDataSetChanged();
						}
						// The server's copy, not the local note, is what gets stored and used for
						// the calendar and alarms.
						dataRepository.save(updatedNote);

						if (updatedNote.noteId > 0 && !TextUtils.isEmpty(updatedNote.calendarEventId)) {
							if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								if (updatedNote.recurringFrequency != null && updatedNote.recurringFrequency.getInterval() != RecurringFrequency.UnitOfTime.Unknown && ((PetPartnerActivity) getActivity()).hasPermission("android.permission.WRITE_CALENDAR")) {
									updatedNote.AddorUpdateInCalendar(getActivity().getApplicationContext());
								}
							}
						}
						updatedNote.SetReminderAlarms(getContext());
					}
					getActivity().setProgressBarIndeterminateVisibility(false);
					updating = false;
				}

				@Override
				public void onFailure(Call<Note> call, Throwable t) {
					getActivity().setProgressBarIndeterminateVisibility(false);
					updating = false;
				}
			});
		}

		/**
		 * Works like updateNoteCompletion, but the completion flag is set only on a NoteDTO built
		 * from the note. note.isCompleted is not assigned here, and success triggers an analytics
		 * event and a full refetch.
		 */
		public void markNoteCompleted(final Note note, final boolean isCompleted) {
			if (!ensureNetwork())
				return;

			if (updating)
				return;

			updating = true;

			final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
			if (note.noteId > 0 && !TextUtils.isEmpty(note.calendarEventId)) {
				if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (note.recurringFrequency != null && note.recurringFrequency.getInterval() == RecurringFrequency.UnitOfTime.Unknown && ((PetPartnerActivity) getActivity()).hasPermission("android.permission.WRITE_CALENDAR")) {
						note.DeleteCalendarEvent(getActivity().getApplicationContext());
					}
				}
			}

			getActivity().setProgressBarIndeterminateVisibility(true);

			PetPartnerApi petPartnerApi = ApiClient.getApi();

			NoteDTO compNote = new NoteDTO(note);
			compNote.isCompleted = isCompleted;

			// The update is sent once: the callback handles both success and failure.
			Call<Note> compCall = petPartnerApi.updateNote(note.noteId, compNote);
			compCall.enqueue(new Callback<Note>() {
				@Override
				public void onResponse(Call<Note> call, Response<Note> response) {
					if (response.isSuccessful()) {
						Note updatedNote = response.body();
						if (updatedNote != null) {
							dataRepository.save(updatedNote);

							if (updatedNote.noteId > 0 && !TextUtils.isEmpty(updatedNote.calendarEventId)) {
								if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
									if (updatedNote.recurringFrequency != null && updatedNote.recurringFrequency.getInterval() != RecurringFrequency.UnitOfTime.Unknown && ((PetPartnerActivity) getActivity()).hasPermission("android.permission.WRITE_CALENDAR")) {
										updatedNote.AddorUpdateInCalendar(getActivity().getApplicationContext());
									}
								}
							}

							updatedNote.SetReminderAlarms(getContext());
							// A note counts as recurring when it has a frequency whose interval is
							// not Unknown; this picks the analytics label.
							Boolean isRecurring = updatedNote.recurringFrequency != null && updatedNote.recurringFrequency.getInterval() != RecurringFrequency.UnitOfTime.Unknown;
							AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_notes_category), getString(R.string.ga_notes_completed), getString(isRecurring ? R.string.ga_notes_recurring_event : R.string.ga_notes_single_event));
						}
						checkConnection();
					}

					getActivity().setProgressBarIndeterminateVisibility(false);
					updating = false;
				}

				@Override
				public void onFailure(Call<Note> call, Throwable t) {
					showError("ToDoFragmentActivity - UpdateNoteMarkCompleted", t);
					updating = false;
				}
			});

		}

		/**
		 * On becoming visible with an adapter, the notes are refetched. On being hidden, the
		 * prompt slides out and the scroll position and offset are recorded.
		 */
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);

			visible = isVisibleToUser;

			if (!isVisibleToUser)
				animatePrompt(false, null);

			if (isVisibleToUser && adapter != null) {
				checkConnection();
			} else if (!isVisibleToUser && recyclerView != null) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

				int scrollPosition = layoutManager.a2();

				View scrollView = layoutManager.C(scrollPosition);
				// Uses the top edge of the view returned for the saved position, or 0 when none is
				// returned.
				float scrollOffset = (scrollView != null ? scrollView.getTop() : 0);

				mScrollPosition = scrollPosition;
				mScrollOffset = scrollOffset;
			}
		}

		/**
		 * Codes 1 and 2 refetch only on RESULT_OK with result data. Code 1 comes from the menu add
		 * item and code 3 from the prompt buttons. Code 3 sets up the follow-up prompt with
		 * addings true and fetches on RESULT_OK even without data.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			switch (requestCode) {
				case 1:
				case 2: {
					if (resultCode == Activity.RESULT_OK && data != null) {
						checkConnection();
					}
					break;
				}
				case 3: {
					if (resultCode == Activity.RESULT_OK) {
						showAddedPrompt(true, "Great work! You've just added a to do!", "We will remind you when it's time to complete this task! Are there any other activities you'd like to add reminders for?");
						fetchNotes();
					}
				}
				default: {
					break;
				}
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int itemId = item.getItemId();
			switch (itemId) {
				// Opens a blank editor tagged with its origin. Request code 1 triggers a refetch
				// when a note is saved.
				case R.id.item_notes_add: {
					Intent intent = new Intent(getActivity().getApplicationContext(), EditNoteActivity.class);

					intent.putExtra("origin", "navbar add button");

					startActivityForResult(intent, 1);
					return true;
				}
				default: {
					return super.onOptionsItemSelected(item);
				}
			}
		}

		@Override
		public void onPause() {
			if (recyclerView != null && recyclerView.getLayoutManager() != null) {
				// Replaces the position saved when the fragment was hidden with the one read from
				// the layout manager.
				int currentScrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).W1();
				mScrollPosition = currentScrollPosition;
			}

			super.onPause();
		}

		/**
		 * For request code 105, a denial leads to one of two dialogs. The settings dialog is shown
		 * when Android says no rationale should be shown, which is the case after the user chose
		 * not to be asked again. Otherwise the rationale dialog is shown.
		 */
		@Override
		public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
			switch (requestCode) {
				case 105: {
					// If request is cancelled, the result arrays are empty.
					if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
						if (!shouldShowRequestPermissionRationale(permissions[0])) {
							((PetPartnerActivity) getActivity()).showPermissionSettingsDialog(((PetPartnerActivity) getActivity()), permissions[0]);
						} else {
							((PetPartnerActivity) getActivity()).showPermissionRationaleDialog(((PetPartnerActivity) getActivity()), requestCode, permissions[0]);
						}
					}
					break;
				}
				default:
					break;
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			// The non-short-circuit & evaluates both sides, which is harmless because neither has
			// side effects.
			if (recyclerView != null & mScrollPosition >= 0) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager != null) {
					((LinearLayoutManager) layoutManager).A2(mScrollPosition, 0);
				}
			}
		}

		/**
		 * The stored notes, as returned by getNotes(150), are shown at once so the list is not
		 * blank while the network fetch runs.
		 */
		@Override
		public void onStart() {
			super.onStart();

			ArrayList<Note> notes = dataRepository.getNotes(150);
			if (adapter != null) {
				adapter.setNotes(notes);
				adapter.notifyDataSetChanged();

				if (notes.size() > 0)
					showList();
				else
					showEmptyState();
			}

			checkConnection();

			Intent intent = getActivity().getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Each start whose intent has extras overwrites the static flag, falling back to
				// false when the key is missing. When the flag is true, the follow-up prompt is
				// shown again on every start.
				ToDoFragmentActivity.addedFromSignup = extras.getBoolean("addedToDoFromSignup", false);

				if (addedFromSignup) {
					showAddedPrompt(true, "Great work! You've just added a to do!", "We will remind you when it's time to complete this task! This is where all of your reminders will appear within the app!   Are there any other activities you'd like to add reminders for?");
					animatePrompt(true, null);
				}
			}
		}

		/**
		 * When the base connectivity check fails, the refresh spinner is stopped and no fetch is
		 * made; otherwise the notes are fetched.
		 */
		@Override
		public boolean checkConnection() {
			if (!super.checkConnection()) {
				if (mSwipeRefreshLayout != null)
					mSwipeRefreshLayout.setRefreshing(false);
				return false;
			}
			fetchNotes();
			return true;
		}

		/**
		 * Static nested class, so it holds no reference to the fragment. The unqualified
		 * dataRepository it uses must therefore be a static member.
		 */
		private static class NoteSaveTask extends AsyncTask<Object, Object, Boolean> {
			private ArrayList<Note> notes = new ArrayList<>();

			@Override
			protected Boolean doInBackground(Object... items) {
				// Replaces the empty initial list with the list passed to execute, then saves each
				// note in turn.
				notes = (ArrayList<Note>) items[0];
				for (Note note : notes) {
					dataRepository.save(note);
				}

				return true;
			}
		}
	}



}
