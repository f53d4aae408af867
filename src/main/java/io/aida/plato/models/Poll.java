/*
 * Models a poll item from JSON: its question, optional image, options with vote counts, closed
 * flag, results-visibility rule and creation time. The constructor parses all fields, then sums
 * the option votes once through VoteCounter into totalVotes, which getPercentage and isLeading
 * depend on. Polls sort newest first and count as equal when their creation times match. The type
 * name "Poll" serves as the subtitle and is the only filter string that matches accepts.
 */
package io.aida.plato.models;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Date;
import java.util.Iterator;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import app.collection.CollectionUtil;

public final class Poll extends EngagementItem implements Rankable2, StringPredicate {
  public static final Companion COMPANION;
  
  private static final String TYPE = "Poll";

  /** The type name ("Poll") the screens tag poll events with. */
  public static String itemType() {
    return TYPE;
  }
  
  private final boolean closed;
  
  private final Date createdAt;
  
  private final String featureSelectionId;
  
  private final String identity;
  
  private final String notificationAuthor;
  
  private final String pollId;
  
  private SectionList4 pollOptions;
  
  private final String question;
  
  private final String questionImageUrl;
  
  private final String viewResults;
  
  private int totalVotes;
  
  static {
    COMPANION = new Companion();
  }
  
  /**
   * The id, question and identity keys are required and fail the null check when missing. Other
   * strings default to "" or are kept as returned, and viewResults defaults to "after_voting".
   * tallyVotes must run last because it reads pollOptions.
   */
  public Poll(JSONObject jsonObject) {
    super(jsonObject);
    Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
    Json jsonHelper = Json.INSTANCE;
    String id = jsonHelper.getString(jsonObject, "id");
    Intrinsics.checkNotNull(id);
    this.pollId = id;
    this.createdAt = jsonHelper.getEpochDate(jsonObject, "time");
    this.notificationAuthor = jsonHelper.getStringOr(jsonObject, "notification_author", "");
    this.pollOptions = new SectionList4(jsonHelper.getArrayOrEmpty(jsonObject, "poll_options"));
    String questionText = jsonHelper.getString(jsonObject, "question");
    Intrinsics.checkNotNull(questionText);
    this.question = questionText;
    this.questionImageUrl = jsonHelper.getString(jsonObject, "question_image_url");
    String identityValue = jsonHelper.getString(jsonObject, "identity");
    Intrinsics.checkNotNull(identityValue);
    this.identity = identityValue;
    this.featureSelectionId = jsonHelper.getStringOr(jsonObject, "feature_selection_id", "");
    this.closed = jsonHelper.getBooleanOr(jsonObject, "is_closed", false);
    JSONObject user = jsonHelper.getObjectOrNull(jsonObject, "user");
    // the parsed user is not kept
    if (user != null)
      new User2(user); 
    this.viewResults = jsonHelper.getStringOr(jsonObject, "view_results", "after_voting");
    tallyVotes();
  }
  
  // Sums the votes of all options.
  private final void tallyVotes() {
    // The reduction starts from 0 and lets VoteCounter add each option's votes, e.g. options with
    // 3, 4 and 5 votes give 12.
    Object sum = CollectionUtil.reduce(this.pollOptions, new VoteCounter(), Integer.valueOf(0));
    Intrinsics.checkNotNullExpressionValue(sum, "reduce(pollOptions, object : Reducer<PollOption, Int>() {\n            override fun reduce(input: PollOption, reduced: Int): Int? {\n                return input.votes + reduced\n            }\n        }, 0)");
    this.totalVotes = ((Number)sum).intValue();
  }
  
  @Override
  public int compareTo(Rankable2 other) {
    Intrinsics.checkNotNullParameter(other, "other");
    // Equal times give 0. An earlier poll returns 1, so later polls sort first.
    return Intrinsics.areEqual(getCreatedAt2(), other.getCreatedAt2()) ? 0 : (getCreatedAt2().before(other.getCreatedAt2()) ? 1 : -1);
  }
  
  @Override
  public boolean equals(Object other) {
    // Equality rests only on creation time, so any two Rankable2 values with the same time compare
    // equal.
    return other instanceof Rankable2 && compareTo((Rankable2)other) == 0;
  }
  
  @Override
  public Date getCreatedAt2() {
    return this.createdAt;
  }
  
  @Override
  public Integer getCount() {
    return R.drawable.polls;
  }
  
  @Override
  public String getDescription() {
    return this.question;
  }
  
  public final String getFeatureSelectionId() {
    return this.featureSelectionId;
  }
  
  @Override
  public String getId() {
    return this.pollId;
  }
  
  @Override
  public String getImageUrl() {
    return this.questionImageUrl;
  }
  
  public final String getIdentity() {
    return this.identity;
  }
  
  /**
   * Returns 0.0 when there are no votes, which avoids dividing by zero. Otherwise it returns the
   * option's share of totalVotes times 100, e.g. 3 of 12 votes gives 25.0. The id must match an
   * option, or the null check fails.
   */
  public final double getPercentage(String pollOptionId) {
    Intrinsics.checkNotNullParameter(pollOptionId, "pollOptionId");
    double d = 0.0D;
    if (hasVotes()) {
      PollOption pollOption = this.pollOptions.findById(pollOptionId);
      Intrinsics.checkNotNull(pollOption);
      d = (double)pollOption.getVotes() / this.totalVotes * 100;
    } 
    return d;
  }
  
  public final SectionList4 getPollOptions() {
    return this.pollOptions;
  }
  
  public final String getQuestionText() {
    return this.question;
  }
  
  public final String getQuestionImageUrl() {
    return this.questionImageUrl;
  }
  
  @Override
  public Date getUpdatedAt() {
    return getCreatedAt2();
  }
  
  private final boolean hasVotes() {
    return (this.totalVotes > 0);
  }
  
  public final boolean isClosed() {
    return this.closed;
  }
  
  /**
   * When votes exist, an option leads if no option has more votes, so tied options all lead, e.g.
   * counts 5, 5 and 2 make both 5s leading. With no votes at all it returns false.
   */
  public final boolean isLeading(PollOption option) {
    Intrinsics.checkNotNullParameter(option, "option");
    if (hasVotes()) {
      Iterator<PollOption> iterator = this.pollOptions.iterator();
      while (iterator.hasNext()) {
        if (iterator.next().getVotes() > option.getVotes())
          return false; 
      } 
      return true;
    } 
    return false;
  }
  
  @Override
  public boolean matches(String filter) {
    Intrinsics.checkNotNullParameter(filter, "filter");
    return Intrinsics.areEqual(filter, TYPE);
  }
  
  /**
   * This and showsResultsAlways compare the stored viewResults with "after_voting" and "always";
   * any other value makes both return false.
   */
  public final boolean showsResultsAfterVoting() {
    return Intrinsics.areEqual(this.viewResults, "after_voting");
  }
  
  public final boolean showsResultsAlways() {
    return Intrinsics.areEqual(this.viewResults, "always");
  }
  
  @Override
  public String getSubtitle() {
    return TYPE;
  }
  
  @Override
  public String getName() {
    return null;
  }
  
  @Override
  public String getTitle2() {
    return this.notificationAuthor;
  }
  
  public static final class Companion {
    private Companion() {}
    
    public final String getTypeName() {
      return Poll.TYPE;
    }
  }
}
