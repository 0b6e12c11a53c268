/*
 * Singleton map from a class to one object, so a presenter can be put under its activity class and
 * taken back after recreation. The instance is created on the first getInstance call, and put
 * replaces any object already stored under that key.
 */
package com.pelviren.contactoptimizer.contactcleanapp.presenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store that keeps presenters across activity recreation, keyed by activity class.
 */
public class ObjectRegistry {
    private static ObjectRegistry sInstance;

    /**
     * One entry per class. Nothing is removed unless remove is called.
     */
    private Map<Class, Object> mObjects = new HashMap<>();

    private ObjectRegistry() {
    }

    public static ObjectRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new ObjectRegistry();
        }
        return sInstance;
    }

    public Object get(Class key) {
        return mObjects.get(key);
    }

    public void put(Class key, Object object) {
        mObjects.put(key, object);
    }

    public void remove(Class key) {
        mObjects.remove(key);
    }
}
