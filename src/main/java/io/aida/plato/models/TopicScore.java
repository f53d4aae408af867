package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;

public final class TopicScore {

    private final String topicName;
    private final String myScore;
    private final String selfScore;

    /**
     * topicId and overallScore are checked but not stored, so no getter returns them. Only the
     * name, own score and self score are kept.
     */
    public TopicScore(String topicId, String topicName, String myScore, String overallScore,
                      String selfScore) {
        wn.j_2.e(topicId,"topicId");
        wn.j_2.e(topicName,"topicName");
        wn.j_2.e(myScore,"myScore");
        wn.j_2.e(overallScore,"overallScore");
        wn.j_2.e(selfScore,"selfScore");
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
