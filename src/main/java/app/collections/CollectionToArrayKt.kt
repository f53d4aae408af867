/*
 * Copies a collection's elements into an array by walking its iterator instead of trusting its
 * reported size, so the result holds exactly the elements the iterator yielded. The one-argument
 * form returns a new array, or a shared empty one. The two-argument form fills the caller's array
 * when it is large enough and otherwise allocates one with the same component type. Both grow by
 * about half, capped at MAX_ARRAY_SIZE, when iteration outlasts the reported size.
 */
package app.collections

import java.util.Arrays

/**
 * A single zero-length array returned for every empty input, so empty calls allocate nothing.
 */
private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

// Largest array length requested when a collection keeps growing while it is copied.
private const val MAX_ARRAY_SIZE = Int.MAX_VALUE - 2

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                val next = i + 1
                result[i] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // The collection holds more elements than its size reported: grow by about half.
                    var newSize = (next * 3 + 1) ushr 1
                    // Example: next = 10 gives (31 ushr 1) = 15. When next * 3 overflows Int,
                    // newSize wraps to a value not above next, so it is clamped to the cap. At the
                    // cap the function throws.
                    if (newSize <= next) {
                        if (next >= MAX_ARRAY_SIZE) {
                            throw OutOfMemoryError()
                        }
                        newSize = MAX_ARRAY_SIZE
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // The iterator ended early, so the array is trimmed to the count actually
                    // read.
                    return Arrays.copyOf(result, next)
                }
                i = next
            }
        }
    }
    return EMPTY_ARRAY
}

@Suppress("UNCHECKED_CAST")
fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    var i = 0
    if (size == 0) {
        if (array.size > 0) {
            // The null at index 0 marks where the (empty) contents end in the caller's array.
            array[0] = null
        }
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result: Array<Any?> = if (size <= array.size) {
                array
            } else {
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            while (true) {
                val next = i + 1
                result[i] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // The collection holds more elements than its size reported: grow by about half.
                    var newSize = (next * 3 + 1) ushr 1
                    if (newSize <= next) {
                        if (next >= MAX_ARRAY_SIZE) {
                            throw OutOfMemoryError()
                        }
                        newSize = MAX_ARRAY_SIZE
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    if (result === array) {
                        // The caller's array was reused and is longer than the data, so a null is
                        // written right after the last element. next is always below result.size
                        // here.
                        array[next] = null
                        return array
                    }
                    return Arrays.copyOf(result, next)
                }
                i = next
            }
        }
        // Size was nonzero but the iterator yielded nothing, so the result is handled like an
        // empty collection.
        if (array.size > 0) {
            array[0] = null
        }
    }
    return array
}
