package com.dradatro.android.common.util.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import gueei.binding.Observable;

/**
 * An observable value of the view model. With a key it is a setting: it is read from and written
 * to the app's default shared preferences (the file the preference screens use) under that key,
 * and the preference screens reach it by key through {@link #updateSetting}. Without a key it
 * only lives in memory. The value is read from storage on first use. Observers subscribed to it
 * hear of every change.
 */
public class SettingsInitializer<T> extends Observable<T> {

    private static final Map<String, SettingsInitializer<?>> settings = new HashMap<String, SettingsInitializer<?>>();
    private static SharedPreferences preferences;

    private final Class<T> type;
    private final String key;
    private final T defaultValue;
    private T value;
    private boolean loaded;

    public SettingsInitializer(Class<T> type, String key, T defaultValue) {
        super(type, defaultValue);
        this.type = type;
        this.key = key;
        this.defaultValue = defaultValue;
        if (key != null) {
            synchronized (settings) {
                settings.put(key, this);
            }
        }
    }

    /**
     * Settings made from now on read and write the default shared preferences of this context.
     */
    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        synchronized (settings) {
            settings.clear();
        }
    }

    /**
     * Reads the setting of that key again from storage (after a preference screen stored it).
     */
    public static void updateSetting(String key) {
        SettingsInitializer<?> setting = find(key);
        if (setting != null) {
            setting.loaded = false;
            setting.get();
            setting.notifyChanged(setting);
        }
    }

    /**
     * Sets the setting of that key to a value given as the preference screens hand it over (a
     * String is parsed for number and boolean settings). Unknown keys are ignored.
     */
    public static void updateSetting(String key, Object value) {
        SettingsInitializer<?> setting = find(key);
        if (setting != null) {
            setting.setConverted(value);
        }
    }

    private static SettingsInitializer<?> find(String key) {
        synchronized (settings) {
            return settings.get(key);
        }
    }

    @Override
    public synchronized T get() {
        if (!loaded) {
            loaded = true;
            value = defaultValue;
            if (key != null && preferences != null) {
                T stored = convert(preferences.getAll().get(key));
                if (stored != null) {
                    value = stored;
                }
            }
        }
        return value;
    }

    @Override
    public void set(T newValue) {
        synchronized (this) {
            value = newValue;
            loaded = true;
            store(newValue);
        }
        notifyChanged(this);
    }

    /**
     * Back to the default value; with save the stored value is removed as well.
     */
    public void restoreDefaultValue(boolean save) {
        synchronized (this) {
            value = defaultValue;
            loaded = true;
            if (save && key != null && preferences != null) {
                preferences.edit().remove(key).apply();
            }
        }
        notifyChanged(this);
    }

    private void setConverted(Object raw) {
        T converted = convert(raw);
        if (converted != null || raw == null) {
            set(converted);
        }
    }

    private void store(T newValue) {
        if (key == null || preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (newValue == null) {
            editor.remove(key);
        } else if (preferences.getAll().get(key) instanceof String || newValue instanceof String) {
            // a preference screen keeps this key as text (a list preference): stay with text
            editor.putString(key, String.valueOf(newValue instanceof Calendar ? ((Calendar) newValue).getTimeInMillis() : newValue));
        } else if (newValue instanceof Boolean) {
            editor.putBoolean(key, (Boolean) newValue);
        } else if (newValue instanceof Integer) {
            editor.putInt(key, (Integer) newValue);
        } else if (newValue instanceof Long) {
            editor.putLong(key, (Long) newValue);
        } else if (newValue instanceof Float) {
            editor.putFloat(key, (Float) newValue);
        } else if (newValue instanceof Calendar) {
            editor.putLong(key, ((Calendar) newValue).getTimeInMillis());
        } else {
            editor.putString(key, newValue.toString());
        }
        editor.apply();
    }

    /**
     * The value as this setting's type, or null when it cannot be one.
     */
    private T convert(Object raw) {
        if (raw == null) {
            return null;
        }
        if (type.isInstance(raw)) {
            return type.cast(raw);
        }
        try {
            String text = raw.toString().trim();
            Object result = null;
            if (type == Boolean.class) {
                result = Boolean.valueOf(text);
            } else if (type == Integer.class) {
                result = raw instanceof Number ? ((Number) raw).intValue() : Integer.valueOf(text);
            } else if (type == Long.class) {
                result = raw instanceof Number ? ((Number) raw).longValue() : Long.valueOf(text);
            } else if (type == Float.class) {
                result = raw instanceof Number ? ((Number) raw).floatValue() : Float.valueOf(text);
            } else if (type == String.class) {
                result = text;
            } else if (type == Calendar.class) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(raw instanceof Number ? ((Number) raw).longValue() : Long.parseLong(text));
                result = calendar;
            }
            return type.cast(result);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
