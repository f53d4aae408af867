package app.collections;

/** The list helpers under the name part of the code imports them by. */
public class CollectionUtils2 extends collections.CollectionUtils2 {
}
