/*
 * Reads, writes, focuses and clears search text in the open screen, in EMI and in JEI, entirely
 * through reflection. None of those mods is needed at compile time, and a missing class or member
 * just makes that step report false. Screen searches try named fields first, then the screen's
 * child widgets, while EMI and JEI are reached by fully qualified class names. Lookups go through
 * findField, findMethod and findMethodWithParamCount, which walk the class hierarchy and cache
 * hits in two shared maps.
 */
package org.velrovan.emisearch.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.screens.Screen;

public class SearchHandler {
    /**
     * Keys are the class name plus the searched names, for example "some.pkg.Foo:search". Asking
     * for the same names on another class therefore scans again.
     */
    private static final Map<String, Field> FIELD_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, Method> METHOD_CACHE = new ConcurrentHashMap<>();
    // The EMI query as this mod last set it, or as it stood when the last key went down.
    static String lastKnownEmiSearchText = "";

    /**
     * Matches substrings of the lowercased fully qualified class name. A class in package
     * appeng.client.gui matches via "appeng", and any class whose name merely contains "ae2"
     * matches too.
     */
    public static boolean isAE2OrStorageScreen(Screen screen) {
        if (screen == null) return false;
        String name = screen.getClass().getName().toLowerCase();
        return name.contains("appeng") ||
               name.contains("extendedae") ||
               name.contains("ae2") ||
               name.contains("megacells") ||
               name.contains("advanced_ae") ||
               name.contains("dimstorage") ||
               name.contains("refinedstorage");
    }

    /**
     * Sets the search query in AE2/storage screens, falling back to EMI and JEI.
     */
    public static boolean setSearchQuery(Screen screen, String query) {
        // Storage screens try their own widgets first. Any other screen, or a storage screen with
        // no settable widget, falls through to EMI and JEI.
        if (screen == null) return false;

        if (isAE2OrStorageScreen(screen)) {
            if (tryFillScreenFields(screen, query)) return true;
            if (tryFillScreenChildren(screen, query)) return true;
        }

        return setEmiSearchQuery(query);
    }

    /**
     * Clears the search query in the container screen, EMI and JEI.
     */
    public static boolean clearAllSearchQueries(Screen screen) {
        // Both steps always run, so the container query and the EMI/JEI queries are cleared
        // together. The result is true if either step succeeded.
        boolean cleared = false;
        if (screen != null) {
            // First attempt container fields
            if (clearContainerSearchQuery(screen)) {
                cleared = true;
            }
        }
        // Second attempt EMI native and JEI runtime fields
        if (setEmiSearchQuery("")) {
            cleared = true;
        }
        return cleared;
    }

    public static boolean clearContainerSearchQuery(Screen screen) {
        if (screen == null) return false;
        // Named fields are tried on every screen, but the broader scan of all child widgets runs
        // only on storage screens.
        return tryFillScreenFields(screen, "") || (isAE2OrStorageScreen(screen) && tryFillScreenChildren(screen, ""));
    }

    public static boolean clearEmiSearchQuery() {
        // Clearing comes first and unfocusing second, because invokeSetValue focuses the EMI
        // widget it writes to.
        boolean result = setEmiSearchQuery("");
        unfocusEmiSearchField();
        return result;
    }

    /**
     * Synchronizes search query text inside EMI and JEI widgets.
     */
    public static boolean setEmiSearchQuery(String query) {
        boolean updated = false;
        // This is recorded before any attempt, so it changes even when every route below fails.
        lastKnownEmiSearchText = query;

        // 1. Standard EMI Native API
        try {
            // The class is loaded by name, so without EMI this throws ClassNotFoundException. The
            // catch absorbs it and the next route still runs.
            Class<?> emiApiClass = Class.forName("dev.emi.emi.api.EmiApi");
            // The method is matched by name and exactly one parameter, so overloads with a
            // different arity are skipped.
            Method method = findMethodWithParamCount(emiApiClass, "setSearchText", 1);
            if (method != null) {
                method.setAccessible(true);
                method.invoke(null, query);
                updated = true;
            }
        } catch (Throwable ignored) {}

        // 2. Direct EMI Screen Manager Field Access
        try {
            Class<?> emiScreenManagerClass = Class.forName("dev.emi.emi.screen.EmiScreenManager");
            // The field is read as a static field with a null instance. A null widget skips this
            // route.
            Field searchField = findField(emiScreenManagerClass, "search");
            if (searchField != null) {
                searchField.setAccessible(true);
                Object widget = searchField.get(null);
                if (widget != null) {
                    if (invokeSetValue(widget, query)) {
                        updated = true;
                    }
                }
            }
        } catch (Throwable ignored) {}

        // 3. JEI (Just Enough Items) Integration via Internal Runtime IngredientFilter
        if (setJeiSearchQuery(query)) {
            updated = true;
        }

        return updated;
    }

    public static void unfocusEmiSearchField() {
        try {
            Class<?> emiScreenManagerClass = Class.forName("dev.emi.emi.screen.EmiScreenManager");
            Field searchField = findField(emiScreenManagerClass, "search");
            if (searchField != null) {
                searchField.setAccessible(true);
                Object widget = searchField.get(null);
                if (widget != null) {
                    // Looks for either of two method names and passes false. A widget that has
                    // neither is left as it was.
                    Method setFocusedMethod = findMethod(widget.getClass(), "setFocused", "m_93692_");
                    if (setFocusedMethod != null) {
                        setFocusedMethod.setAccessible(true);
                        setFocusedMethod.invoke(widget, false);
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Hooks into Just Enough Items (JEI) runtime to set the item search query.
     */
    public static boolean setJeiSearchQuery(String query) {
        try {
            Class<?> internalClass = Class.forName("mezz.jei.common.Internal");
            // When JEI is missing, or its runtime is not yet available, this returns false, so
            // setEmiSearchQuery counts only the routes that worked.
            Method getJeiRuntimeMethod = findMethod(internalClass, "getJeiRuntime");
            if (getJeiRuntimeMethod == null) return false;
            
            getJeiRuntimeMethod.setAccessible(true);
            // Called as a static method. The result may be an Optional or the runtime itself, and
            // both cases are reduced to a possibly null runtime.
            Object runtime = getJeiRuntimeMethod.invoke(null);
            
            if (runtime instanceof Optional) {
                runtime = ((Optional<?>) runtime).orElse(null);
            }
            if (runtime == null) return false;

            Method getIngredientFilterMethod = findMethod(runtime.getClass(), "getIngredientFilter");
            if (getIngredientFilterMethod == null) return false;
            
            getIngredientFilterMethod.setAccessible(true);
            Object ingredientFilter = getIngredientFilterMethod.invoke(runtime);
            if (ingredientFilter == null) return false;

            // Matched by name only, so the first setFilterText that reflection finds is the one
            // invoked with the query.
            Method setFilterTextMethod = findMethod(ingredientFilter.getClass(), "setFilterText");
            if (setFilterTextMethod == null) return false;
            
            setFilterTextMethod.setAccessible(true);
            setFilterTextMethod.invoke(ingredientFilter, query);
            return true;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Programmatically focuses search inputs in container screens.
     */
    public static boolean focusContainerSearchField(Screen screen) {
        if (screen == null) return false;

        // Names are tried in this order and the first field holding a non-null widget wins. For
        // example, a screen with both searchBox and search uses searchBox.
        String[] probableFields = {"searchField", "searchBox", "search", "searchWidget"};
        for (String name : probableFields) {
            try {
                Field field = findField(screen.getClass(), name);
                if (field != null) {
                    field.setAccessible(true);
                    Object widget = field.get(screen);
                    if (widget != null) {
                        Method setFocusedMethod = findMethod(widget.getClass(), "setFocused", "m_93692_");
                        if (setFocusedMethod != null) {
                            setFocusedMethod.setAccessible(true);
                            setFocusedMethod.invoke(widget, true);
                        }
                        // The screen-level setter receives the widget itself, not a boolean.
                        Method setScreenFocusedMethod = findMethod(screen.getClass(), "setFocused", "m_7522_");
                        if (setScreenFocusedMethod != null) {
                            setScreenFocusedMethod.setAccessible(true);
                            setScreenFocusedMethod.invoke(screen, widget);
                        }
                        // Returns true once a widget is found, even if neither focus method
                        // existed.
                        return true;
                    }
                }
            } catch (Throwable ignored) {}
        }
        return false;
    }

    /**
     * Unlike focusContainerSearchField, this reports true only when the focus method was actually
     * invoked.
     */
    public static boolean focusEmiSearchField() {
        try {
            Class<?> emiScreenManagerClass = Class.forName("dev.emi.emi.screen.EmiScreenManager");
            Field searchField = findField(emiScreenManagerClass, "search");
            if (searchField != null) {
                searchField.setAccessible(true);
                Object widget = searchField.get(null);
                if (widget != null) {
                    Method setFocusedMethod = findMethod(widget.getClass(), "setFocused", "m_93692_");
                    if (setFocusedMethod != null) {
                        setFocusedMethod.setAccessible(true);
                        setFocusedMethod.invoke(widget, true);
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    public static String getEmiSearchText() {
        try {
            Class<?> emiApiClass = Class.forName("dev.emi.emi.api.EmiApi");
            // Any failure or a null result gives "", so an empty query and an unavailable EMI look
            // the same to callers.
            Method method = findMethod(emiApiClass, "getSearchText");
            if (method != null) {
                method.setAccessible(true);
                String res = (String) method.invoke(null);
                return res != null ? res : "";
            }
        } catch (Throwable ignored) {}
        return "";
    }

    public static String getScreenSearchText(Screen screen) {
        if (screen == null) return "";
        String[] probableFields = {"searchField", "searchBox", "search", "searchWidget"};
        for (String name : probableFields) {
            try {
                Field field = findField(screen.getClass(), name);
                if (field != null) {
                    field.setAccessible(true);
                    Object widget = field.get(screen);
                    if (widget != null) {
                        Method getValMethod = findMethod(widget.getClass(), "getValue", "m_94155_");
                        if (getValMethod != null) {
                            getValMethod.setAccessible(true);
                            String val = (String) getValMethod.invoke(widget);
                            // A null value moves on to the next candidate name instead of ending
                            // the search.
                            if (val != null) return val;
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }
        return "";
    }

    /**
     * Expects a non-null screen, since callers check for null first. A found field whose widget
     * lacks setValue leads on to the next name.
     */
    public static boolean tryFillScreenFields(Screen screen, String query) {
        String[] probableFields = {"searchField", "searchBox", "search", "searchWidget"};
        for (String name : probableFields) {
            try {
                Field field = findField(screen.getClass(), name);
                if (field != null) {
                    field.setAccessible(true);
                    Object widget = field.get(screen);
                    if (widget != null) {
                        if (invokeSetValue(widget, query)) {
                            return true;
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }
        return false;
    }

    /**
     * Writes into the first child that has a setValue method, whatever kind of widget it is. The
     * order returned by children() decides which box receives the text.
     */
    public static boolean tryFillScreenChildren(Screen screen, String query) {
        try {
            Method childrenMethod = findMethod(screen.getClass(), "children", "m_6702_");
            if (childrenMethod != null) {
                childrenMethod.setAccessible(true);
                Object childrenObj = childrenMethod.invoke(screen);
                if (childrenObj instanceof Collection<?>) {
                    for (Object child : (Collection<?>) childrenObj) {
                        if (child != null) {
                            if (invokeSetValue(child, query)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Returns true as soon as setValue has run. The focus call has its own catch, so a failure
     * there keeps that result.
     */
    public static boolean invokeSetValue(Object widget, String text) {
        if (widget == null) return false;
        try {
            Method setValueMethod = findMethod(widget.getClass(), "setValue", "m_94144_");
            if (setValueMethod != null) {
                setValueMethod.setAccessible(true);
                setValueMethod.invoke(widget, text);

                Method setCursorPosMethod = findMethod(widget.getClass(), "setCursorPosition", "m_94196_");
                if (setCursorPosMethod != null) {
                    setCursorPosMethod.setAccessible(true);
                    // Moves the cursor to the end of the text, for example "iron" puts it at 4.
                    setCursorPosMethod.invoke(widget, text.length());
                }

                Method setFocusedMethod = findMethod(widget.getClass(), "setFocused", "m_93692_");
                if (setFocusedMethod != null) {
                    try {
                        setFocusedMethod.setAccessible(true);
                        setFocusedMethod.invoke(widget, true);
                    } catch (Throwable ignored) {}
                }
                return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Searches the subclass before its superclass, and within one class follows declared-field
     * order rather than the order of possibleNames. Hits are cached. A miss returns null, which
     * computeIfAbsent does not store, so it is searched again on the next call.
     */
    public static Field findField(Class<?> clazz, String... possibleNames) {
        String cacheKey = clazz.getName() + ":" + String.join(",", possibleNames);
        return FIELD_CACHE.computeIfAbsent(cacheKey, k -> {
            Class<?> cur = clazz;
            while (cur != null && cur != Object.class) {
                for (Field f : cur.getDeclaredFields()) {
                    for (String name : possibleNames) {
                        if (f.getName().equals(name)) {
                            f.setAccessible(true);
                            return f;
                        }
                    }
                }
                cur = cur.getSuperclass();
            }
            return null;
        });
    }

    /**
     * Matches on name alone and ignores parameters, so among overloads the first one reflection
     * lists is returned. It uses the same subclass-first order and caching as findField.
     */
    public static Method findMethod(Class<?> clazz, String... possibleNames) {
        String cacheKey = clazz.getName() + ":" + String.join(",", possibleNames);
        return METHOD_CACHE.computeIfAbsent(cacheKey, k -> {
            Class<?> cur = clazz;
            while (cur != null && cur != Object.class) {
                for (Method m : cur.getDeclaredMethods()) {
                    for (String name : possibleNames) {
                        if (m.getName().equals(name)) {
                            m.setAccessible(true);
                            return m;
                        }
                    }
                }
                cur = cur.getSuperclass();
            }
            return null;
        });
    }

    public static Method findMethodWithParamCount(Class<?> clazz, String name, int count) {
        // The #count suffix keeps these keys apart from findMethod's keys in the shared cache, for
        // example "dev.emi.emi.api.EmiApi:setSearchText#1" versus
        // "dev.emi.emi.api.EmiApi:setSearchText".
        String cacheKey = clazz.getName() + ":" + name + "#" + count;
        return METHOD_CACHE.computeIfAbsent(cacheKey, k -> {
            Class<?> cur = clazz;
            while (cur != null && cur != Object.class) {
                for (Method m : cur.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == count) {
                        m.setAccessible(true);
                        return m;
                    }
                }
                cur = cur.getSuperclass();
            }
            return null;
        });
    }

    /**
     * Returns 0 for a null instance, a missing field or any read failure, so that 0 cannot be told
     * apart from a real zero.
     */
    public static int getIntField(Object instance, String... possibleNames) {
        if (instance == null) return 0;
        Field f = findField(instance.getClass(), possibleNames);
        if (f != null) {
            try {
                f.setAccessible(true);
                return f.getInt(instance);
            } catch (Throwable ignored) {}
        }
        return 0;
    }

    /**
     * Returns {x, y, width, height}, preferring getters and falling back to fields for each value
     * separately. A zero or negative size gives null. Because getIntField yields 0 for a missing
     * field, a widget with no readable width also gives null; for example, width 0 and height 20
     * returns null.
     */
    public static int[] getWidgetBounds(Object widget) {
        if (widget == null) return null;
        try {
            Class<?> clazz = widget.getClass();
            Method getX = findMethod(clazz, "getX", "m_252754_");
            Method getY = findMethod(clazz, "getY", "m_252907_");
            Method getWidth = findMethod(clazz, "getWidth", "m_5711_");
            Method getHeight = findMethod(clazz, "getHeight", "m_93694_");

            // Getter results are unboxed through the int cast. A getter returning another type
            // throws, and the whole method then returns null.
            int x = getX != null ? (int) getX.invoke(widget) : getIntField(widget, "x", "f_93618_");
            int y = getY != null ? (int) getY.invoke(widget) : getIntField(widget, "y", "f_93619_");
            int width = getWidth != null ? (int) getWidth.invoke(widget) : getIntField(widget, "width", "f_93620_");
            int height = getHeight != null ? (int) getHeight.invoke(widget) : getIntField(widget, "height", "f_93621_");

            if (width <= 0 || height <= 0) return null;
            return new int[]{x, y, width, height};
        } catch (Throwable ignored) {
            return null;
        }
    }
}
