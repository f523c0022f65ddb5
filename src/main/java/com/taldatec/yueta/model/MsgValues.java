/*
 * Stores message fields in a dynamic string-keyed map that is serializable and can be turned into
 * JSON and back. Writers go through the put methods; readers go through getValue, which converts
 * whatever is stored into the requested type and falls back to a default. Nested MsgValues and
 * lists are converted recursively by toJsonObject and fromJson. A few short keys are reserved: "n"
 * holds a sequence number taken from MessageQueueService.nextUniqueTime on construction, "a" the
 * name, "c" the tag and "file" a list of upload files.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.upload.message.Message;
import com.taldatec.yueta.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgValues implements Message, Serializable {

    /**
     * Raw map from String keys to values; an explicit null value is kept as an entry, so
     * containsKey stays true after putNull.
     */
    protected HashMap values;

    public MsgValues() {
        values = new HashMap(8);
        setSequence(MessageQueueService.nextUniqueTime());
    }

    /**
     * The HashMap copy is shallow, so nested MsgValues and lists are shared with the source; the
     * new "n" makes the copy differ from it in equals.
     */
    public MsgValues(MsgValues msg) {
        values = new HashMap(msg.values);
        putLong("n",MessageQueueService.nextUniqueTime());
    }

    public void putMap(String key,MsgValues map) {
        values.put(key, map);
    }

    public void putBoolean(String key, Boolean value) {
        values.put(key, value);
    }

    public void putDouble(String key, Double value) {
        values.put(key, value);
    }

    public void putInteger(String key, Integer value) {
        values.put(key, value);
    }

    public void putLong(String key, Long value) {
        values.put(key, value);
    }

    /**
     * A null value or one whose string form is "null" (the string itself, or JSONObject.NULL)
     * becomes an explicit null entry; the listed types are stored as given; any other type is
     * logged and the key is left unchanged.
     */
    public void put(String key,Object value) {
        if (value == null || "null".equals(String.valueOf(value)))
            putNull(key);
        else if (value instanceof String || value instanceof  Integer || value instanceof Long || value instanceof Float || value instanceof Double || value instanceof Boolean  || value instanceof MsgValues || value instanceof ArrayList)
            values.put(key, value);
        else
            Util.logError("MsgValues.put","Unsupported value type: "+String.valueOf(value.getClass())+" values:" + value.toString());
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putList(String key, ArrayList value) {
        values.put(key,value);
    }

    public void putNull(String key) {
        values.put(key,null);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public boolean containsKey(String key) {
        return  values.containsKey(key);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Converts any stored value with toString, so an Integer 5 reads as "5"; absent keys and null
     * entries both give null.
     */
    public String getText(String key) {
        Object value = values.get(key);
        return value != null? value.toString():null;
    }

    public double getDouble(String key, double defaultValue) {
        return (Double) getValue(key,Double.class,defaultValue);
    }

    /**
     * Returns double even though it reads a Float, so callers narrow it themselves.
     */
    public double getFloat(String key, float defaultValue) {
        return (Float) getValue(key,Float.class,defaultValue);
    }

    /**
     * Unboxing cannot fail because getValue substitutes the non-null default whenever the lookup
     * yields null.
     */
    public int getInt(String key, int defaultValue) {
        return (Integer) getValue(key,Integer.class,defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return (Long) getValue(key,Long.class,defaultValue);
    }

    /**
     * Any Number is truncated with longValue (3.9 gives 3); text is parsed with Long.valueOf, so
     * "12" gives 12 while "1.5" is logged and gives null; any other type is logged and gives null.
     */
    public Long getLongValue(String key){
        Object value = values.get(key);
        Long ret = null;

        if(value != null){
            try{
                ret = ((Number)value).longValue();
            } catch (ClassCastException e) {
                if (value instanceof CharSequence) {
                    try {
                        ret = Long.valueOf(value.toString());
                    } catch (NumberFormatException nfe) {
                        Util.logError("MsgValues", "Cannot parse Long value for " + value + " at key " + key);
                    }
                }
                else
                    Util.logException("MsgValues", "Cannot cast value for " + key + " to a Long: " + value, e);
            }
        }

        return ret;
    }

    /**
     * Same conversion rules as getLongValue, with text parsed by Util.toInt.
     */
    public Integer getIntegerValue(String key){
        Object value = values.get(key);
        Integer ret = null;

        if(value != null){
            try{
                ret = ((Number)value).intValue();
            } catch (ClassCastException e) {
                if (value instanceof CharSequence) {
                    try {
                        ret = Util.toInt(value.toString());
                    } catch (NumberFormatException nfe) {
                        Util.logError("MsgValues", "Cannot parse Integer value for " + value + " at key " + key);
                    }
                }
                else
                    Util.logException("MsgValues", "Cannot cast value for " + key + " to a Integer: " + value, e);
            }
        }

        return ret;
    }

    public Double getDoubleValue(String key) {
        Object value = values.get(key);
        Double ret = null;

        if (value != null) {
            try {
                ret = ((Number) value).doubleValue();
            } catch (ClassCastException e) {
                if (value instanceof CharSequence) {
                    try {
                        ret = Double.valueOf(value.toString());
                    } catch (NumberFormatException nfe) {
                        Util.logError("MsgValues", "Cannot parse Double value for " + value + " at key " + key);
                    }
                }
                else
                    Util.logException("MsgValues", "Cannot cast value for " + key + " to a Double: " + value, e);
            }
        }

        return ret;
    }

    /**
     * Text is parsed by Util.toFloat; otherwise the rules match getDoubleValue.
     */
    public Float getFloatValue(String key) {
        Object value = values.get(key);
        Float ret = null;

        if (value != null) {
            try {
                ret = ((Number) value).floatValue();
            } catch (ClassCastException e) {
                if (value instanceof CharSequence) {
                    try {
                        ret = Util.toFloat(value.toString());
                    } catch (NumberFormatException nfe) {
                        Util.logError("MsgValues", "Cannot parse Float value for " + value + " at key " + key);
                    }
                }
                else
                    Util.logException("MsgValues", "Cannot cast value for " + key + " to a Float: " + value, e);
            }
        }

        return ret;
    }

    /**
     * Casting null succeeds, so an absent key returns null without reaching the catch. Text gives
     * true only for "true" in any letter case; numbers are true when their int part is nonzero, so
     * 2 is true and 0.5 is false.
     */
    public Boolean getBooleanValue(String key) {
        Object value = values.get(key);
        Boolean ret = null;

        try {
            ret = (Boolean) value;
        } catch (ClassCastException e) {
            if (value instanceof CharSequence) {
                ret = Boolean.valueOf(value.toString());
            }
            else if (value instanceof Number)
                ret = Boolean.valueOf(((Number) value).intValue() != 0);
            else
                Util.logException("MsgValues", "Cannot cast value for " + key + " to a Boolean: " + value, e);
        }

        return ret;
    }

    public Set keys() {
        return values.keySet();
    }

    /**
     * A stored value that is not a MsgValues is logged and returns null, the same result as an
     * absent key.
     */
    public MsgValues getMap(String key) {
        Object v = values.get(key);
        MsgValues ret = null;

        try {
            ret = (MsgValues) v;
        } catch (ClassCastException e) {
            Util.logException("MsgValues", "Cannot cast value for " + key + " to a Boolean: " + v, e);
        }

        return ret;
    }

    /**
     * True whenever the key exists, even if its value is null.
     */
    public boolean hasFile() {
        return  containsKey("file");
    }

    public String getName() {
        return getText("a");
    }

    public ArrayList getList(String key) {
        Object v = values.get(key);
        ArrayList ret = null;

        try {
            ret = (ArrayList) v;
        } catch (ClassCastException e) {
            Util.logException("MsgValues", "Cannot cast value for " + key + " to a Boolean: " + v, e);
        }

        return ret;
    }

    /**
     * The builder already holds '[' before the loop, so every pair gets a leading space, giving
     * output like "[ a=x n=5]"; pair order follows HashMap iteration.
     */
    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append('[');
        for(Object key : values.keySet()) {
            String value = getText((String) key);
            if (ret.length() > 0)
                ret.append(" ");
            ret.append(key + "=" + value);
        }
        ret.append(']');
        return ret.toString();
    }

    /**
     * Serializes the whole map, including the sequence key, as JSON text; null when conversion
     * fails.
     */
    @Override
    public String getBody() {
        JSONObject json = MsgValues.toJsonObject(this);
        return json != null ? json.toString() : null;
    }

    /**
     * Compares every entry including "n", so two instances with the same fields but different
     * sequences are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MsgValues)) {
            return false;
        }
        return values.equals(((MsgValues) obj).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    public String getString(String key,String defaultValue) {
        return (String) getValue(key,String.class,defaultValue);
    }

    public boolean getBoolean(String key,boolean defaultValue) {
        return (Boolean) getValue(key,Boolean.class,defaultValue);
    }

    /**
     * The default must be exactly of clazz, so passing Integer 5 with Long.class throws
     * IllegalArgumentException. Any null result from the typed reader (absent key, null entry,
     * failed conversion) or an unsupported clazz, which is logged, returns the default.
     */
    public Object getValue(String key,Class clazz,Object defaultValue) {
        Object ret = null;

        if (clazz == null)
            throw new NullPointerException();

        if (defaultValue != null && defaultValue.getClass() != clazz)
            throw new IllegalArgumentException("Default value must instance of "+clazz);

        if (clazz == String.class)
            ret = getText(key);
        else if (clazz == Integer.class)
            ret = getIntegerValue(key);
        else if (clazz == Long.class)
            ret = getLongValue(key);
        else if (clazz == Float.class)
            ret = getFloatValue(key);
        else if (clazz == Double.class)
            ret = getDoubleValue(key);
        else if (clazz == Boolean.class)
            ret = getBooleanValue(key);
        else if (clazz == MsgValues.class)
            ret = getMap(key);
        else if (clazz == ArrayList.class)
            ret = getList(key);
        else
            Util.logError("MsgValues.put","Unsupported value type: "+clazz);

        return ret != null? ret:defaultValue;
    }

    /**
     * Returns -1 when no sequence is stored.
     */
    public long getSequence() {
        return getLong("n",-1);
    }

    public void setSequence(long value) {
        putLong("n",value);
    }

    /**
     * Replaces the sequence with a new value from MessageQueueService, leaving all other entries
     * intact.
     */
    public void refreshSequence() { setSequence(MessageQueueService.nextUniqueTime()); }

    public void setName(String name) {
        putString("a",name);
    }

    public String getTag() {
        return getText("c");
    }

    public void setTag(String tag) {
        putString("c",tag);
    }

    public ArrayList getItems(String key) {
        Object v = values.get(key);
        ArrayList ret = null;

        try {
            ret = (ArrayList) v;
        } catch (ClassCastException e) {
            Util.logException("MsgValues", "Cannot cast value for " + key + " to a ArrayList: " + v, e);
        }

        return ret;
    }

    public ArrayList getArrayList(String key) {
        Object v = values.get(key);
        ArrayList ret = null;

        try {
            ret = (ArrayList) v;
        } catch (ClassCastException e) {
            Util.logException("MsgValues", "Cannot cast value for " + key + " to a ArrayList: " + v, e);
        }

        return ret;
    }

    /**
     * Entries from the argument overwrite matching keys here, including its "n" sequence.
     */
    public void putAll(MsgValues values) {
        this.values.putAll(values.values);
    }

    /**
     * Creates the "file" list on first use; if the key already holds null or a non-list, getList
     * yields null and add throws NullPointerException.
     */
    public void addFile(UploadFile file) {
        if (!containsKey("file")) {
            putList("file", new ArrayList());
        }
        getList("file").add(file);
    }


    /**
     * Nested MsgValues become JSONObject and any List becomes JSONArray, recursively; other values
     * and null pass through unchanged.
     */
    private static Object wrapValue(Object val) {
        Object ret = null;
        if (val != null) {
            if (val instanceof  MsgValues) {
                ret = toJsonObject((MsgValues)val);
            }
            else if (val instanceof  List) {
                ret = toJsonArray((List)val);
            }
            else
                ret = val;
        }
        else
            ret = val;

        return ret;
    }

    /**
     * Null values are passed to JSONObject.put, which removes the key, so explicit nulls do not
     * appear in the JSON. Any JSONException, such as one from a NaN or infinite number, discards
     * the whole object and returns null.
     */
    public static JSONObject toJsonObject(MsgValues msg) {
        JSONObject ret = null;

        try {
            ret = new JSONObject();
            for(Object k : msg.keys()) {
                String key = String.valueOf(k);
                ret.put(key, wrapValue(msg.get(key)));
            }
        } catch (JSONException e) {
            ret = null;
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The new instance first gets a fresh sequence, which an "n" key in the JSON then overwrites.
     * Values go through put, so nested objects and arrays arrive as MsgValues and ArrayList, and
     * unsupported types are logged and dropped.
     */
    public static MsgValues fromJson(JSONObject obj) {
        MsgValues ret = null;

        try {
            ret = new MsgValues();
            Iterator keys = obj.keys();
            String key;
            while(keys.hasNext()) {
                key = (String) keys.next();
                ret.put(key,parseJsonValue(obj.get(key)));
            }
        } catch (JSONException e) {
            ret = null;
        }

        return ret;
    }

    private static JSONArray toJsonArray(List msgs) {
        JSONArray ret = new JSONArray();

        for(Object v:msgs) {
            ret.put(wrapValue(v));
        }

        return ret;
    }

    /**
     * One failing element makes the whole list null.
     */
    private static ArrayList fromJsonArray(JSONArray array) {
        ArrayList ret;

        try {
            ret = new ArrayList();
            for(int i = 0;i < array.length();++i) {
                ret.add(parseJsonValue(array.get(i)));
            }
        } catch (JSONException e) {
            ret = null;
        }

        return ret;
    }

    /**
     * JSONObject.NULL becomes null; other scalars are returned as parsed.
     */
    private static Object parseJsonValue(Object val) {
        if (val == JSONObject.NULL) {
            val = null;
        }
        else if (val instanceof JSONObject){
            val = fromJson((JSONObject) val);
        }
        else if (val instanceof JSONArray) {
            val = fromJsonArray((JSONArray) val);
        }
         return val;
    }
}
