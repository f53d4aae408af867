/*
 * Immutable holder for one topic's name and two score strings, all kept as text.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;

public final class TopicScore {

    private final String topicName;
    private final String myScore;
    private final String selfScore;

    /**
     * All five arguments must be non-null or checkNotNullParameter throws. Only topicName, myScore
     * and selfScore are stored and readable through getters.
     */
    public TopicScore(String topicId, String topicName, String myScore, String overallScore,
                      String selfScore) {
        Intrinsics.checkNotNullParameter(topicId,"topicId");
        Intrinsics.checkNotNullParameter(topicName,"topicName");
        Intrinsics.checkNotNullParameter(myScore,"myScore");
        Intrinsics.checkNotNullParameter(overallScore,"overallScore");
        Intrinsics.checkNotNullParameter(selfScore,"selfScore");
        this.topicName = topicName;
        this.myScore = myScore;
        this.selfScore = selfScore;
    }

    public final String getMyScore() {
        return myScore;
    }

    public final String getSelfScore() {
        return selfScore;
    }

    public final String getTopicName() {
        return topicName;
    }
}
