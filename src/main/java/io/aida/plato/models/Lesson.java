/*
 * Models a lesson parsed from JSON with its ordered items, cover tags, title, position and closed
 * flag, and uses the position as its rank. The lookup methods scan the items for one kind
 * (assessment, presentation or survey) and compare that kind's identity with the given id. The
 * list methods collect every item of one kind. An item that reports a kind but holds no object of
 * that kind makes these methods throw.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;
import java.util.ArrayList;
import kotlin.collections.CollectionsKt;

public final class Lesson extends RankedModel<io.aida.plato.models.Lesson> {
  public static final io.aida.plato.models.Lesson.Companion Companion;
  private static final java.lang.String TAG;
  private final java.lang.String identity;
  private final boolean isClosed;
  private final io.aida.plato.models.PostList7 lessonItems;
  private final int position;
  private final io.aida.plato.models.TagList2 cover;
  private final java.lang.String title;

  /**
   * Returns the first assessment, in item order, whose identity equals id, or null when none
   * matches.
   */
  public final io.aida.plato.models.Assessment findLessonItem(java.lang.String id) {
    Intrinsics.checkNotNullParameter(id, "id");

    for (io.aida.plato.models.CourseItem item : lessonItems) {
      if (item.isAssessment()) {
        io.aida.plato.models.Assessment it$i$iv = item.getAssessment();

        // An item flagged as an assessment but holding no assessment throws here rather than being
        // skipped.
        Intrinsics.checkNotNull(it$i$iv);

        if (Intrinsics.areEqual(((Assessment)it$i$iv).getIdentity(), id)) {
          return item.getAssessment();
        }
      }
    }

    return null;
  }

  @Override()
  public int getRank() {
    return position;
  }

  public final io.aida.plato.models.IdentityList2 getContentItems() {
    io.aida.plato.models.PostList7 localPostList7 = this.lessonItems;

    java.util.Collection destination$iv;

    // The first pass keeps only assessment items, in their order.
    destination$iv = new ArrayList();

    for (java.lang.Object element$iv : localPostList7) {
      io.aida.plato.models.CourseItem it = (io.aida.plato.models.CourseItem)element$iv;

      if (it.isAssessment()) {
        destination$iv.add(element$iv);
      }
    }

    // The second pass unwraps each kept item; the capacity is set to the filtered count because
    // the filtered list is a Collection.
    java.util.Collection<io.aida.plato.models.Assessment> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(destination$iv, 10));
    java.util.Iterator iterator = destination$iv.iterator();
    while (iterator.hasNext()) {
      io.aida.plato.models.Assessment assessment = ((CourseItem)iterator.next()).getAssessment();
      Intrinsics.checkNotNull(assessment);
      items.add(assessment);
    }

    return new io.aida.plato.models.IdentityList2(items);
  }

  /**
   * Scans only presentation items and returns the first whose identity equals id, or null.
   */
  public final io.aida.plato.models.Presentation findSurveyItem(java.lang.String id) {
    Intrinsics.checkNotNullParameter(id, "id");

    for (io.aida.plato.models.CourseItem p : lessonItems) {
      if (p.isPresentation()) {
        io.aida.plato.models.Presentation it$i$iv = p.getPresentation();

        Intrinsics.checkNotNull(it$i$iv);

        if (Intrinsics.areEqual(((Presentation)it$i$iv).getIdentity(), id)) {
          return p.getPresentation();
        }
      }
    }

    return null;
  }

  /**
   * Scans only survey items and returns the first whose identity equals id, or null.
   */
  public final io.aida.plato.models.Survey findQuizItem(java.lang.String id) {
    Intrinsics.checkNotNullParameter(id, "id");

    for (io.aida.plato.models.CourseItem it : lessonItems) {
      if (it.isSurvey()) {
        io.aida.plato.models.Survey it$i$iv = it.getSurvey();

        Intrinsics.checkNotNull(it$i$iv);

        if (Intrinsics.areEqual(((Survey)it$i$iv).getIdentity(), id)) {
          return it.getSurvey();
        }
      }
    }

    return null;
  }

  /**
   * Applies the same two-pass filter and unwrap as getContentItems, but for surveys, and wraps
   * them in an IdentityList.
   */
  public final io.aida.plato.models.IdentityList getQuizItems() {
    java.util.Collection destination$iv;
    Iterable localIterable = (java.lang.Iterable)this.lessonItems;

    destination$iv = new ArrayList();

    for (java.lang.Object element$iv : (java.lang.Iterable<java.lang.Object>)localIterable) {
      io.aida.plato.models.CourseItem it = (io.aida.plato.models.CourseItem)element$iv;
      if (it.isSurvey()) destination$iv.add(element$iv);
    }

    java.util.Collection<io.aida.plato.models.Survey> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(destination$iv, 10));
    java.util.Iterator iterator = destination$iv.iterator();
    while (iterator.hasNext()) {
      io.aida.plato.models.Survey survey = ((CourseItem)iterator.next()).getSurvey();
      Intrinsics.checkNotNull(survey);
      items.add(survey);
    }

    return new io.aida.plato.models.IdentityList(items);
  }

  public Lesson(org.json.JSONObject json) {
    super(json.toString());
    Intrinsics.checkNotNullParameter(json, "json");
    Intrinsics.checkNotNullExpressionValue(json.toString(), "json.toString()");
    JsonHelper localJsonHelper = JsonHelper.INSTANCE;
    // A missing id throws even though the value is not stored; getId returns identity instead.
    java.lang.String id = localJsonHelper.getStringOrNull(json, "id");
    Intrinsics.checkNotNull((java.lang.String)id);
    java.lang.String identity = localJsonHelper.getStringOrNull(json, "identity");
    Intrinsics.checkNotNull(identity);
    this.identity = identity;
    this.title = localJsonHelper.getStringOrNull(json, "title");
    localJsonHelper.getStringOrNull(json, "description");
    // A missing position gives rank 0, so all such lessons compare as rank 0.
    this.position = localJsonHelper.getIntOr(json, "position", 0);
    this.lessonItems = new io.aida.plato.models.PostList7(localJsonHelper.getArrayOrEmpty(json, "lesson_items"));
    this.isClosed = localJsonHelper.getBooleanOr(json, "is_closed", false);
    this.cover = new io.aida.plato.models.TagList2(localJsonHelper.getArrayOrEmpty(json, "cover"));
  }

  /**
   * Holds the static TAG accessor; the marker constructor lets the static block create the single
   * instance.
   */
  public static final class Companion {
    private Companion() {
      super();
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }

    public final java.lang.String getTAG() {
      return Lesson.TAG;
    }
  }

  /** The type name ("Lesson") lesson events are tagged with. */
  public static java.lang.String itemType() {
    return TAG;
  }

  public final io.aida.plato.models.TagList2 getCover() {
    return cover;
  }

  public final java.lang.String getId() {
    return identity;
  }

  public final java.lang.String getIdentity() {
    return identity;
  }

  public final java.lang.String getTitle() {
    return title;
  }

  public final io.aida.plato.models.PostList7 getLessonItems() {
    return lessonItems;
  }

  /**
   * True only when the cover list has at least one item.
   */
  public final boolean hasCover() {
    return this.cover != null && this.cover.getItems().size() > 0;
  }

  public final boolean isClosed() {
    return isClosed;
  }

  static {
    Companion = new io.aida.plato.models.Lesson.Companion(null);
    TAG = "Lesson";
  }
}
