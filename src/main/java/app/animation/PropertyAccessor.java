/*
 * Named, typed property of a target object: subclasses supply getValue, and setValue throws
 * UnsupportedOperationException unless a subclass overrides it.
 */
package app.animation;

public abstract class PropertyAccessor<T, V> {
    private final String name;

    public PropertyAccessor(Class<V> type, String name) {
        this.name = name;
    }

    public abstract V getValue(T target);

    public void setValue(T target, V value) {
        throw new UnsupportedOperationException(
                "Property " + getName() + " is read-only");
    }

    public String getName() {
        return name;
    }
}
