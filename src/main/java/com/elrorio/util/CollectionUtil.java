package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CollectionUtil {

    public static <T> T[] arrayOf(T... values) {
        return values;
    }

    public static <T> List<T> newArrayList() {
        return new ArrayList<>();
    }

    public static <T> List<T> newLinkedList() {
        return new LinkedList<>();
    }

    public static <T, U extends T> List<T> listOf(U... values) {
        List<T> newList = newLinkedList();
        for (int i = 0; i < values.length; i++) {
            newList.add(values[i]);
        }
        return newList;
    }

    public static <T> Set<T> newHashSet() {
        return new HashSet<>();
    }

    public static <T> Set<T> newLinkedHashSet() {
        return new LinkedHashSet<>();
    }

    /**
     * Constructs a Set of the specified values. Type specifier may be used here, for example:
     * <pre>
     * Set&lt;String&gt; result = CollectionUtil.&lt;String&gt;linkedSetOf("1", "2", "3", "1");
     * </pre>
     * or in Java 7:
     * <pre>
     * Set&lt;String&gt; result = CollectionUtil.linkedSetOf("1", "2", "3", "1");
     * </pre>
     *
     * @param values the values of the set
     * @param <T>    the parameterized type of the set
     * @param <U>    the parameterized sub-type of {@code T}
     * @return the constructed set
     */
    public static <T, U extends T> Set<T> linkedSetOf(U... values) {
        Set<T> newSet = newLinkedHashSet();
        for (int i = 0; i < values.length; i++) {
            newSet.add(values[i]);
        }
        return newSet;
    }

    /**
     * Constructs a TreeSet of the specified values. Type specifier may be used here, for example:
     * <pre>
     * Set&lt;String&gt; result = CollectionUtil.&lt;String&gt;treeSetOf("1", "2", "3", "1");
     * </pre>
     * or in Java 7:
     * <pre>
     * Set&lt;String&gt; result = CollectionUtil.treeSetOf("1", "2", "3", "1");
     * </pre>
     *
     * @param values the values of the set
     * @param <T>    the parameterized type of the set
     * @param <U>    the parameterized sub-type of {@code T}
     * @return the constructed TreeSet
     */
    public static <T, U extends T> Set<T> treeSetOf(U... values) {
        Set<T> newSet = new TreeSet<>();
        for (int i = 0; i < values.length; i++) {
            newSet.add(values[i]);
        }
        return newSet;
    }

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<>();
    }

    public static <K, V> Map<K, V> newLinkedHashMap() {
        return new LinkedHashMap<>();
    }

    /**
     * Constructs a new list which contains given elements.
     *
     * @param values wrapped in the newly constructed list
     * @param <T>    the type of the element within the list.
     * @return a new ArrayList which contains given elements
     * <p>
     * An alternative solution, would be make use of {@link Arrays#asList(Object[])} like:
     * <pre>
     *     List&lt;String&gt; list = Arrays.asList("a", "b", "c");
     * </pre>
     * but note that {@link Arrays#asList(Object[])} returns a List whose operation could <b>possibly</b> fail with
     * exceptions defined in {@link List#add(Object)} and {@link List#remove(Object)}. See {@code ArrayList} for an
     * implementation that would implement these operations.
     * </p>
     */
    public static <T> List<T> copyOf(List<T> values) {
        return values != null ? new ArrayList<>(values) : CollectionUtil.<T>newArrayList();
    }

    public static <T, U extends T> List<T> copyToLinkedList(List<U> values) {
        return values != null ? new LinkedList<T>(values) : CollectionUtil.<T>newLinkedList();
    }

    /**
     * Constructs a new set which contains given elements.
     *
     * @param values wrapped in the newly constructed set
     * @param <T>    the type of the element withing the set.
     * @return a new HashSet which contains given elements
     */
    public static <T> Set<T> copyOf(Set<T> values) {
        return values != null ? new HashSet<>(values) : CollectionUtil.<T>newHashSet();
    }

    /**
     * Constructs a new {@link LinkedHashSet LinkedHashSet} which contains given elements.
     *
     * @param values
     *            wrapped in the newly constructed set
     * @param <T>
     *            the parameterized type of the set
     *
     * @return a new LinkedHashSet which contains given elements
     */
    public static <T> Set<T> copyToLinkedSet(Set<T> values) {
        return values != null ? new LinkedHashSet<T>(values) : CollectionUtil.<T>newLinkedHashSet();
    }

    /**
     * Constructs a new HashMap containing the same mappings as the specified Map, or an empty map if {@code map} is
     * {@code null}.
     *
     * @param map the map to copy contents from; may be {@code null}
     * @return a new HashMap containing the same mappings as {@code map}; never {@code null}
     */
    public static <K, V> Map<K, V> copy(Map<K, V> map) {
        return (map != null) ? new HashMap<K, V>(map) : CollectionUtil.<K, V>newHashMap();
    }


    public static <K, V> Map<K, V> copyToLinkedMap(Map<K, V> values) {
        return values != null ? new LinkedHashMap<K, V>(values) : CollectionUtil.<K, V>newLinkedHashMap();
    }

    /**
     * Constructs a Map of the given keys and values. Each value from the given <em>values parameter gets mapped to the
     * corresponding key.<br> Both arrays should be of the same length or an {@link IndexOutOfBoundsException} will be
     * thrown during map construction.
     *
     * @param <K> class of the keys within the {@code keys} parameter
     * @param <V> class of the values within the {@code values} parameter
     * @param keys map keys
     * @param values values
     *
     * @return the newly constructed map
     *
     * @throws NullPointerException if either {@code keys} or {@code values} is null
     * @throws IndexOutOfBoundsException if both arrays are not of the same lengths.
     */
    public static <K, V> Map<K, V> zipToMap(K[] keys, V[] values) {
        Map<K, V> map = newLinkedHashMap();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    public static <K, V> Map<K, V> zipToMap(Collection<K> keys, Collection<V> values) {
        Map<K, V> result = newLinkedHashMap();
        Iterator<K> kIter = keys.iterator();
        Iterator<V> vIter = values.iterator();

        while (kIter.hasNext()) {
            if (!vIter.hasNext()) {
                break;
            }
            K key = kIter.next();
            V value = vIter.next();
            result.put(key, value);
        }
        return result;
    }

    /**
     * Converts the given {@code Pair}s to a map.
     *
     * @param pairs the {@code Pair}s to convert
     * @param <K>   the type of the key in the pair.
     * @param <V>   the type of the value in the pair.
     * @return the constructed map
     */
    public static <K, V> Map<K, V> toMap(Pair<K, V>... pairs) {
        Map<K, V> result = CollectionUtil.newLinkedHashMap();
        for (int i = 0; i < pairs.length; i++) {
            result.put(pairs[i].getFirst(), pairs[i].getSecond());
        }
        return result;
    }

    /**
     * Concatenates the specified collections.
     *
     * @param values collections to concatenate
     * @param <T>    the parameterized type of the list
     * @return a new collection that represents the concatenation of the specified collections
     * @throws NullPointerException if any of the specified collections is null
     */
    @SuppressWarnings({"unchecked", "varargs"})
    public static <T> Collection<T> concat(Collection<? extends T>... values) {
        Collection<T> result = CollectionUtil.newLinkedList();
        for (Collection<? extends T> values_ : values) {
            result.addAll(values_);
        }
        return result;
    }

    /**
     * Adds the specified values to the collection and returns the collection.
     */
    public static <T> Collection<T> addAll(Collection<T> collection, T... values) {
        for (int i = 0; i < values.length; i++) {
            collection.add(values[i]);
        }
        return collection;
    }

    private CollectionUtil() { }

}
