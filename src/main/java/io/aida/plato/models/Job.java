/*
 * Models a work job read from JSON: identifiers, customer details, scheduled time, amount,
 * category, location, assigned worker, free-form additional fields and the current JobStage.
 * Missing ids are filled with generated random-UUID values, which isNewJob recognises by their
 * prefix. getFieldValue maps a FormField2 to the matching job value. The two *Assignments methods
 * choose which transitions out of the current stage a customer or a worker may see. Jobs sort by
 * scheduled time through compareTo.
 */
package io.aida.plato.models;

import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import app.json.Json;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;
import org.threeten.bp.ZonedDateTime;
import app.util.DateUtils;
import app.util.StringUtils;

public class Job extends JsonModel implements Comparable<Job> {
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   private static final String TYPE = "JOB";
   private final String id;
   /**
    * Null when external_id is absent; getDisplayJobId shows it in place of jobId whenever it is
    * not blank.
    */
   private final String externalId;
   private final String jobId;
   private final String customerId;
   private final String workerId;
   private final String description;
   private final ZonedDateTime scheduledTime;
   private final Double amount;
   private final String notes;
   private final String customerSignatureUrl;
   private final String customerName;
   private final String customerPhone;
   private final String customerEmail;
   /**
    * Never null, because it is built from an empty object when job_category is absent; this lets
    * getFieldValue call getId on it without a check.
    */
   private final Group jobCategory;
   private final String workforceStoreId;
   /**
    * Also never null, for the same reason; hasLocationAddress and getLocationAddress rely on that.
    */
   private final Address jobLocation;
   private final User2 worker;
   private final JSONObject additionalFields;
   private final Date updatedTime;
   /**
    * Never null; the assignment methods iterate over its transitions directly.
    */
   private final JobStage jobState;
   private final boolean customerComplete;

   public final String getId() {
      return this.id;
   }

   public final String getCustomerEmail() {
      return this.customerEmail;
   }

   public final String getCustomerName() {
      return this.customerName;
   }

   public final String getCustomerPhone() {
      return this.customerPhone;
   }

   public final String getCustomerSignatureUrl() {
      return this.customerSignatureUrl;
   }

   public final String getDescription() {
      return this.description;
   }

   public final Group getJobCategory() {
      return this.jobCategory;
   }

   public final String getWorkforceStoreId() {
      return this.workforceStoreId;
   }

   public final String getDisplayJobId() {
      // Example: external_id "" and job_id "J-7" show "J-7", while external_id "EXT-1" shows
      // "EXT-1".
      return StringUtils.isBlank(this.externalId) ? this.jobId : this.externalId;
   }

   public final Address getJobLocation() {
      return this.jobLocation;
   }

   public final JobStage getJobState() {
      return this.jobState;
   }

   public final String getNotes() {
      return this.notes;
   }

   public final ZonedDateTime getScheduledTime() {
      return this.scheduledTime;
   }

   public final User2 getWorker() {
      return this.worker;
   }

   public final Date getUpdatedTime() {
      return this.updatedTime;
   }

   public final boolean isCustomerComplete() {
      return this.customerComplete;
   }

   public final boolean isNewJob() {
      // True for ids generated in the constructor when id is absent (prefix NEWJOB-) and for any
      // supplied id that starts with NEWJOB; the check is case-sensitive.
      return StringsKt.startsWith(this.id, "NEWJOB", false);
   }

   public final boolean hasLocationAddress() {
      return StringUtils.isNotBlank(this.jobLocation.getAddress());
   }

   public final String getLocationAddress() {
      return this.jobLocation.getAddress();
   }

   public final JSONObject getAdditionalFields() {
      return this.additionalFields;
   }

   public final String getAmountText() {
      Double amount = this.amount;
      // A null amount gives an empty string; 12.5 gives "12.5" through Double.toString.
      return amount != null ? amount.toString() : "";
   }

   public final Double getAmount() {
      return this.amount;
   }

   public final String getAdditionalField(String fieldId) {
      Intrinsics.checkNotNull(fieldId);
      // Returns "" for a missing key; a null fieldId makes the check fail first.
      return Json.INSTANCE.getStringOr(this.additionalFields, fieldId, "");
   }

   /**
    * Ties are decided by equals on ZonedDateTime. Two null times compare as 0, and a null time
    * sorts after any set time.
    */
   @Override
   public int compareTo(Job other) {
      Intrinsics.checkNotNullParameter(other, "other");
      if (Intrinsics.areEqual(this.scheduledTime, other.scheduledTime)) {
         return 0;
      } else if (this.scheduledTime == null || other.scheduledTime == null) {
         return this.scheduledTime == null ? 1 : -1;
      } else {
         return this.scheduledTime.isBefore(other.scheduledTime) ? -1 : 1;
      }
   }

   /**
    * Tests the field's kinds in a fixed order and returns the first match, so a field that matches
    * several kinds gets the earliest branch's value. Customer location fields, signature fields
    * and any unmatched kind give "".
    */
   public final String getFieldValue(FormField2 field) {
      Intrinsics.checkNotNullParameter(field, "field");
      if (field.isCustomerEmail()) {
         return this.customerEmail;
      } else if (field.isCustomerName()) {
         return this.customerName;
      } else if (field.isCustomerPhone()) {
         return this.customerPhone;
      } else if (field.isAmount()) {
         Double amount = this.amount;
         return amount != null ? amount.toString() : "";
      } else if (field.isCustomerLocation()) {
         return "";
      } else if (field.isJobType()) {
         // Uses the category id, not its name.
         return this.jobCategory.getId();
      } else if (field.isDescription()) {
         return this.description;
      } else if (field.isScheduledTime()) {
         // The scheduled time is formatted by DateUtils, and the result must not be null.
         String formatted = DateUtils.formatDefaultDateTime(this.scheduledTime);
         Intrinsics.checkNotNullExpressionValue(formatted, "toFullDateTime(scheduledTime)");
         return formatted;
      } else {
         field.isCustomerSignature();
         return "";
      }
   }

   /**
    * Keeps the current stage's transitions that are marked visible to the customer. A transition
    * that is also visible only if assigned is kept only when givenCustomer's id equals
    * customer_id. If givenCustomer is null, such a transition falls through to the second test and
    * is kept. Example: a customer-visible, assigned-only transition with customer_id "C1" is kept
    * for a customer with id "C1", dropped for "C2", and kept for null.
    */
   public final StateTransitionList getCustomerAssignments(User2 givenCustomer) {
      StateTransitionList transitions = new StateTransitionList();
      Iterator iterator = this.jobState.getTransitions().iterator();

      while(true) {
         while(true) {
            while(true) {
               while(iterator.hasNext()) {
                  StateTransition transition = (StateTransition)iterator.next();
                  if (transition.isVisibleToCustomer() && transition.isVisibleOnlyIfAssigned() && givenCustomer != null) {
                     if (Intrinsics.areEqual(givenCustomer.getId(), this.customerId)) {
                        transitions.add(transition);
                     }
                  } else if (transition.isVisibleToCustomer()) {
                     transitions.add(transition);
                  }
               }

               return transitions;
            }
         }
      }
   }

   /**
    * Applies the same rules as getCustomerAssignments to worker visibility and worker_id; the
    * transitions keep their original order.
    */
   public final StateTransitionList getWorkerAssignments(User2 givenWorker) {
      StateTransitionList transitions = new StateTransitionList();
      Iterator iterator = this.jobState.getTransitions().iterator();

      while(true) {
         while(true) {
            while(iterator.hasNext()) {
               StateTransition transition = (StateTransition)iterator.next();
               if (transition.isVisibleToWorker() && transition.isVisibleOnlyIfAssigned() && givenWorker != null) {
                  if (Intrinsics.areEqual(givenWorker.getId(), this.workerId)) {
                     transitions.add(transition);
                  }
               } else if (transition.isVisibleToWorker()) {
                  transitions.add(transition);
               }
            }

            return transitions;
         }
      }
   }

   public Job(JSONObject jsonObject) {
      super(jsonObject.toString());
      Json jsonHelper = Json.INSTANCE;
      // A new UUID is drawn for each construction, so two jobs parsed from the same id-less JSON
      // get different ids.
      UUID uuid = UUID.randomUUID();
      Intrinsics.checkNotNullExpressionValue(uuid, "randomUUID()");
      this.id = jsonHelper.getStringOr(jsonObject, "id", Intrinsics.stringPlus("NEWJOB-", uuid));
      this.externalId = Json.INSTANCE.getString(jsonObject, "external_id");
      uuid = UUID.randomUUID();
      Intrinsics.checkNotNullExpressionValue(uuid, "randomUUID()");
      this.jobId = jsonHelper.getStringOr(jsonObject, "job_id", Intrinsics.stringPlus("NEWJOBID-", uuid));
      this.customerId = Json.INSTANCE.getString(jsonObject, "customer_id");
      this.workerId = Json.INSTANCE.getString(jsonObject, "worker_id");
      this.description = Json.INSTANCE.getStringOr(jsonObject, "description", "");
      java.util.Date timeDate = Json.INSTANCE.getDateTime(jsonObject, "time");
      // The Date is read as an instant and placed in the device's default zone. If time is absent,
      // scheduledTime stays null, and compareTo sorts such jobs last.
      ZonedDateTime time = timeDate == null ? null : org.threeten.bp.DateTimeUtils.toInstant(timeDate).atZone(org.threeten.bp.ZoneId.systemDefault());
      this.scheduledTime = time;
      this.amount = Json.INSTANCE.getDoubleOrNull(jsonObject, "amount");
      this.notes = Json.INSTANCE.getStringOr(jsonObject, "notes", "");
      this.customerSignatureUrl = Json.INSTANCE.getStringOr(jsonObject, "customer_signature_url", "");
      this.customerName = Json.INSTANCE.getStringOr(jsonObject, "customer_name", "");
      this.customerPhone = Json.INSTANCE.getStringOr(jsonObject, "customer_phone", "");
      this.customerEmail = Json.INSTANCE.getStringOr(jsonObject, "customer_email", "");
      JSONObject nested = Json.INSTANCE.getObjectOr(jsonObject, "job_category", new JSONObject());
      this.jobCategory = new Group(nested);
      this.workforceStoreId = Json.INSTANCE.getString(jsonObject, "workforce_store_id");
      nested = Json.INSTANCE.getObjectOr(jsonObject, "job_location", new JSONObject());
      this.jobLocation = new Address(nested);
      User2 worker = null;
      if (Json.INSTANCE.getObjectOrNull(jsonObject, "worker") != null) {
         JSONObject workerJson = Json.INSTANCE.getObjectOrNull(jsonObject, "worker");
         Intrinsics.checkNotNull(workerJson);
         worker = new User2(workerJson);
      }

      this.worker = worker;
      this.additionalFields = Json.INSTANCE.getObjectOr(jsonObject, "additional_fields", new JSONObject());
      // Read as an epoch-based date, unlike time, which goes through getDateTime.
      this.updatedTime = Json.INSTANCE.getEpochDate(jsonObject, "updated_time");
      nested = Json.INSTANCE.getObjectOr(jsonObject, "job_state", new JSONObject());
      this.jobState = new JobStage(nested);
      // customer_complete defaults to false when absent.
      this.customerComplete = Json.INSTANCE.getBooleanOr(jsonObject, "customer_complete", false);
      Json.INSTANCE.getBooleanOr(jsonObject, "worker_complete", false);
   }

   /** The item type a saved job's events carry (ItemTypePair.type). */
   public static String itemType() {
      return TYPE;
   }

   public static final class Companion {
      public final String getType() {
         return Job.TYPE;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
