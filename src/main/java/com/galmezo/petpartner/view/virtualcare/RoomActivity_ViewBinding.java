/*
 * Connects the views of a video room screen to a RoomActivity instance. The constructor looks up
 * each view by id under the source view, casts it to the type of the matching activity field and
 * assigns it. It then attaches listeners that forward clicks and text edits to activity methods.
 * The join, disconnect, local video and local audio buttons each call one no-argument handler, and
 * the username field reports its text after each edit. All binding happens once, in the
 * constructor.
 */
package com.galmezo.petpartner.view.virtualcare;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import binding.ClickListener;
import binding.ViewBindingUtils;
import butterknife.Unbinder;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.RoomClearableEditText;

public class RoomActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields receive the views. Its fields are assigned directly from this class,
     * so they must be visible within this package.
     */
    private com.galmezo.petpartner.view.virtualcare.RoomActivity target;

    /**
     * Untyped references to the views that carry listeners, kept apart from the typed fields set
     * on the target.
     */
    private View connectButtonView;
    private View disconnectButtonView;
    private View localVideoButtonView;
    private View localAudioButtonView;
    private View usernameTextFieldView;
    /**
     * The watcher added to the username field, kept so the instance stays reachable from this
     * object.
     */
    private TextWatcher textWatcher;

    public RoomActivity_ViewBinding(com.galmezo.petpartner.view.virtualcare.RoomActivity target, View source) {
        this.target = target;

        target.toolbar = ViewBindingUtils.findRequiredViewAsType(source, com.galmezo.petpartner.R.id.toolbar, "field 'toolbar'", Toolbar.class);
        View view;
        // Two-step lookup: the view is fetched untyped once and then cast for the field, so the
        // same object gets both the field and the click listener. The description string names the
        // field and the handler it serves.
        view = ViewBindingUtils.findRequiredView(source, com.galmezo.petpartner.R.id.joinButton, "field 'connect' and method 'connectButtonClick'");
        target.connect = ViewBindingUtils.castView(view, com.galmezo.petpartner.R.id.joinButton, "field 'connect'", Button.class);
        connectButtonView = view;
        // ClickListener is accepted by setOnClickListener, so it is a View.OnClickListener. Its
        // doClick override calls the activity with no arguments and ignores which view was tapped.
        connectButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.connectButtonClick();
            }
        });

        view = ViewBindingUtils.findRequiredView(source, R.id.disconnect, "field 'disconnectButton' and method 'disconnectButtonClick'");
        target.disconnectButton = ViewBindingUtils.castView(view, R.id.disconnect, "field 'disconnectButton'", ImageButton.class);
        disconnectButtonView = view;
        disconnectButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.disconnectButtonClick();
            }
        });
        // Views without listeners use the one-call findRequiredViewAsType, since nothing else here
        // needs the untyped view.
        target.primaryVideoView = ViewBindingUtils.findRequiredViewAsType(source, R.id.primary_video, "field 'primaryVideoView'", ParticipantPrimaryView.class);
        target.thumbnailLinearLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.remote_video_thumbnails, "field 'thumbnailLinearLayout'", LinearLayout.class);

        view = ViewBindingUtils.findRequiredView(source, R.id.local_video_image_button, "field 'localVideoImageButton' and method 'toggleLocalVideo'");
        target.localVideoImageButton = ViewBindingUtils.castView(view, R.id.local_video_image_button, "field 'localVideoImageButton'", ImageButton.class);
        localVideoButtonView = view;
        localVideoButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleLocalVideo();
            }
        });
        view = ViewBindingUtils.findRequiredView(source, R.id.local_audio_image_button, "field 'localAudioImageButton' and method 'toggleLocalAudio'");
        target.localAudioImageButton = ViewBindingUtils.castView(view, R.id.local_audio_image_button, "field 'localAudioImageButton'", ImageButton.class);
        localAudioButtonView = view;
        localAudioButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleLocalAudio();
            }
        });

        target.frameLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.video_container, "field 'frameLayout'", FrameLayout.class);
        target.joinRoomLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.join_room_layout, "field 'joinRoomLayout'", LinearLayout.class);

        view = ViewBindingUtils.findRequiredView(source, R.id.username_Textfield, "field 'usernameTextfield' and method 'onTextChanged'");
        target.usernameTextfield = ViewBindingUtils.castView(view, R.id.username_Textfield, "field 'usernameTextfield'", RoomClearableEditText.class);
        this.usernameTextFieldView = view;
        // Only afterTextChanged forwards anything, so the activity sees each edit once, after the
        // Editable holds its new text. castParam passes argument 0 of afterTextChanged as argument
        // 0 of onTextChanged, typed as CharSequence, which Editable already implements.
        this.textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                target.onTextChanged(ViewBindingUtils.castParam(editable, "afterTextChanged", 0, "onTextChanged", 0, CharSequence.class));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        ((TextView) this.usernameTextFieldView).addTextChangedListener(this.textWatcher);

        // The join status and stats views only need fields, so each is bound in a single typed
        // lookup.
        target.joinStatusLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.join_status_layout, "field 'joinStatusLayout'", LinearLayout.class);
        target.joinStatusTextView = ViewBindingUtils.findRequiredViewAsType(source, R.id.join_status, "field 'joinStatusTextView'", TextView.class);
        target.joinRoomNameTextView = ViewBindingUtils.findRequiredViewAsType(source, R.id.join_room_name, "field 'joinRoomNameTextView'", TextView.class);
        target.recordingNoticeTextView = ViewBindingUtils.findRequiredViewAsType(source, R.id.recording_notice, "field 'recordingNoticeTextView'", TextView.class);
        target.statsRecyclerView = ViewBindingUtils.findRequiredViewAsType(source, R.id.stats_recycler_view, "field 'statsRecyclerView'", RecyclerView.class);
        target.statsDisabledLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.stats_disabled, "field 'statsDisabledLayout'", LinearLayout.class);
        target.statsDisabledTitleTextView = ViewBindingUtils.findRequiredViewAsType(source, R.id.stats_disabled_title, "field 'statsDisabledTitleTextView'", TextView.class);
        target.statsDisabledDescTextView = ViewBindingUtils.findRequiredViewAsType(source, R.id.stats_disabled_description, "field 'statsDisabledDescTextView'", TextView.class);
    }

    @Override
    public void unbind() {

    }
}
