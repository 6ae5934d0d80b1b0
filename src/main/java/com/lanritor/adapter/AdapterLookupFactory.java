/*
 * Gson type adapter factory that finds adapters by naming convention. For each requested type it
 * loads a class named after the raw type with a TypeAdapter suffix, then builds it through a
 * (Gson, TypeToken) constructor. Types without such a class are left to Gson's other factories.
 */
package com.lanritor.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AdapterLookupFactory implements TypeAdapterFactory {

    /**
     * Returns a fresh factory on each call; the factory holds no state.
     */
    public static AdapterLookupFactory getInstance() {
        return new AdapterLookupFactory();
    }

    /**
     * Builds the companion adapter name, e.g. "com.lanritor.contact.AddressBookModel" becomes
     * "com.lanritor.contact.AddressBookModelTypeAdapter".
     */
    public static String adapterClassName(String clazzName) {
        return clazzName + "TypeAdapter";
    }

    // 通过反射查找名为 "<类型名>TypeAdapter" 的类，并用 (Gson, TypeToken) 构造函数创建实例
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Only the raw type is used, so List<AddressBookModel> looks up java.util.ListTypeAdapter
        // and its type arguments are dropped.
        String targetClass = adapterClassName(type.getRawType().getName());
        Class<?> clazz;

        try {
            clazz = Class.forName(targetClass);
        } catch (ClassNotFoundException e) {
            // Returning null tells Gson that this factory does not handle the type.
            return null;
        }

        Constructor<?> constructor;

        try {
            constructor = clazz.getDeclaredConstructor(Gson.class, TypeToken.class);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Missing constructor constructor(" +
                    "Gson, TypeToken) for " + targetClass, e);
        }

        try {
            return (TypeAdapter<T>) constructor.newInstance(gson, type);
        } catch (IllegalAccessException | InstantiationException | ClassCastException |
                InvocationTargetException e) {
            throw new RuntimeException("Can't create an instance of " + targetClass, e);
        }
    }
}
