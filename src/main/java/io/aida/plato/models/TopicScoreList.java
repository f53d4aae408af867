/*
 * An ArrayList of TopicScore with no JSON constructor; it starts empty and callers fill it. Its
 * Object-typed contains, indexOf, lastIndexOf and remove answer false or -1 for non-TopicScore
 * arguments, and otherwise forward to typed helpers that call ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;

public final class TopicScoreList extends ArrayList<TopicScore> {
    public boolean containsTopicScore(TopicScore topicScore) {
        return super.contains(topicScore);
    }

    public boolean contains(Object obj) {
        if (obj instanceof TopicScore) {
            return containsTopicScore((TopicScore)obj);
        } else {
            return false;
        }
    }

    public int count() {
        return super.size();
    }

    public int indexOfTopicScore(TopicScore topicScore) {
        return super.indexOf(topicScore);
    }

    public int indexOf(Object obj) {
        if (obj instanceof TopicScore) {
            return indexOfTopicScore((TopicScore)obj);
        } else {
            return -1;
        }
    }

    public int lastIndexOfTopicScore(TopicScore topicScore) {
        return super.lastIndexOf(topicScore);
    }

    public int lastIndexOf(Object obj) {
        if (obj instanceof TopicScore) {
            return lastIndexOfTopicScore((TopicScore)obj);
        } else {
            return -1;
        }
    }

    public boolean removeTopicScore(TopicScore topicScore) {
        return super.remove(topicScore);
    }

    /**
     * Only remove(Object) is overridden; positional remove(int) still goes straight to ArrayList.
     */
    public boolean remove(Object obj) {
        if (obj instanceof TopicScore) {
            return removeTopicScore((TopicScore)obj);
        } else {
            return false;
        }
    }

    /**
     * size delegates to count, which uses super.size(); calling size from count would recurse
     * without end.
     */
    public int size() {
        return count();
    }
}
