/*
 * Hosts a ConfirmMeetingSlotFragment in a modal and titles the screen from the status of the slot
 * request it was given. onCreate copies the user, slot, slot request JSON, slot request id and
 * cancel flag from the intent, passes them to the fragment as arguments, places the fragment in
 * fragment_container and hides the action button. onResume asks that fragment for content.
 * getFeatureTitle parses the slot request string into an Appointment and maps its status to a
 * translated label through statusLabel.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.LevelBundleKt;

import io.aida.plato.models.Appointment;

import app.slots.ConfirmMeetingSlotFragment;

import app.ui.base.BaseStarterFragment;

import app.json.JsonHelper;

import io.aida.plato.activities.navigation.ModalActivity;

import org.json.JSONObject;

public final class ConfirmMeetingModalActivity extends ModalActivity {
  /**
   * Assigned in onCreate and dereferenced in onResume, so the two calls must run in that order.
   */
  private BaseStarterFragment fragment;
  private String user;
  private String slot;
  private String slotRequest;
  private String slotRequestId;
  private boolean cancel;

  /**
   * Unlike the other slot modals, this one also forwards slot_request_id. Each value is read from
   * the fields when the method is called.
   */
  private final BaseStarterFragment createFragment() {
    ConfirmMeetingSlotFragment newFragment = new ConfirmMeetingSlotFragment();
    Bundle arguments = new Bundle();
    LevelBundleKt.putLevel(arguments, this.getLevel());
    arguments.putString("user", this.user);
    arguments.putString("slot", this.slot);
    arguments.putString("slot_request", this.slotRequest);
    arguments.putString("slot_request_id", this.slotRequestId);
    arguments.putBoolean("cancel", this.cancel);
    newFragment.setArguments(arguments);
    return newFragment;
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.app.R.layout.feature_modal;
  }

  @Override
  protected String getFeatureTitle() {
    // With no slot_request extra the title stays the empty string.
    String label = "";
    if (this.slotRequest != null) {
        JsonHelper helper = JsonHelper.INSTANCE;
        String slotJson;
        slotJson = this.slotRequest;
        // slotRequest is treated as the text of a JSON object and turned into an Appointment, from
        // which only the status is used here.
        JSONObject json = helper.parseObject(slotJson);
        Appointment requestAppointment = new Appointment(json);
        label = this.statusLabel(requestAppointment);
    }
    return label;
  }

  /**
   * Maps an appointment status to a label key: 0 gives "requested", 1 gives "accepted", and any
   * other value gives "cancelled". A null status also gives "cancelled". For example, a status of
   * 2 skips both equality checks and lands in the inner else.
   */
  private String statusLabel(Appointment appointment) {
      String label;
      if (appointment.getStatus() != null) {
          Integer status;
          status = appointment.getStatus();
          // status is an Integer, so == against an int literal unboxes it and compares by value.
          // The null check above keeps that unboxing from throwing.
          if ( status == 0 ) {
              label = this.getLocaliser().translate("my_meetings.labels.requested");
          } else if (status == 1) {
              label = this.getLocaliser().translate("my_meetings.labels.accepted");
          } else {
              label = this.getLocaliser().translate("my_meetings.labels.cancelled");
          }
      } else {
          label = this.getLocaliser().translate("my_meetings.labels.cancelled");
      }
      return  label;
  }


  @Override
  protected void onActionTriggered() {
    this.enableActions();
  }

  @Override
  protected void closeModal() {
    this.finish();
    this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = this.getIntent();
    this.user = intent.getStringExtra("user");
    this.slot = intent.getStringExtra("slot");
    this.slotRequest = intent.getStringExtra("slot_request");
    this.slotRequestId = intent.getStringExtra("slot_request_id");
    // cancel is false when the extra is absent.
    this.cancel = intent.getBooleanExtra("cancel", false);
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    BaseStarterFragment created = this.createFragment();
    this.fragment = created;
    transaction.replace(io.aida.plato.app.R.id.fragment_container, created).commit();
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    BaseStarterFragment current = this.fragment;
    // Runs on every resume, so the fragment is asked for content again when the user returns to
    // this screen.
    current.requestContent();
  }

  @Override
  public void initViews() {}

  @Override
  public void applyTheme() {}

  @Override
  public void onScreenResumed() {}
}
