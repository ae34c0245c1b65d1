package com.zalvilor.android.keyboard.market.manage.custom;

/**
 * Key/value pairs stored as a flat array (key, value, key, value, ...),
 * persisted as a string joined with "#".
 */
public class StringArrayList {
    public static final String ARRAY_SPIT = "#";
    private String[] data;
    private int size;

    public StringArrayList(String[] keyValueTuples) {
        if (keyValueTuples != null) {
            data = keyValueTuples;
            size = data.length;
        }
    }

    public StringArrayList(String descString) {
        if (descString != null) {
            // Split takes a regex, and "#" has no special meaning in it; the limit -1 keeps trailing
            // empty fields, so an empty last value stays in its slot.
            data = getStringArray(descString);

            size = data.length;
        }
    }

    /**
     * For getValue
     *
     * @param key The key
     * @return The value or null if not found
     */
    public String get(String key) {
        return data != null ? getValueFromArray(data, key) : null;
    }

    public String get(int i) {
        // Index access is by slot, so even i returns a key and odd i a value.
        return data != null && i < size ? getValueFromArray(i) : null;
    }

    /**
     * Removes only the matching slot, not its pair, and shifts the later slots left by one.
     */
    public boolean remove(String key) {
        boolean isDelet = false;
        for (int index = 0; index < size(); index++) {
            if (data[index].equals(key)) {
                for (int i = index; i < size() - 1; i++) {
                    data[i] = data[i + 1];
                }
                data[size - 1] = null;
                size--;
                isDelet = true;
                break;
            }
        }
        return isDelet;
    }

    public int size() {
        return size;
    }

    /**
     * Arguments go as key, value, key, value. A key already present has its value overwritten and
     * its argument slot nulled, so only new pairs are appended.
     */
    public void put(String... args) {
        if (data != null) {

            int addlen = args.length;
            for (int i = 0; i < data.length; i += 2) {
                int index = contains(args, data[i]);
                if (index >= 0) {
                    data[i + 1] = args[index + 1];
                    // Nulling the matched key makes add() skip this pair.
                    args[index] = null;
                    addlen -= 2;
                }
            }
            if (addlen > 0) {
                data = add(data, addlen, args, 0);
                size += addlen;
            }
        } else {
            data = args;
            size = data.length;
        }
    }

    public int contains(String[] src, String key) {

        int index = -1;
        for (int i = 0; i < src.length; i += 2) {
            if (src[i] != null && src[i].equals(key)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public String[] add(String[] src, int addlen, String[] add, int addIndex) {
        int start = src.length;
        String[] strings = new String[src.length + addlen];
        System.arraycopy(src, 0, strings, 0, src.length);

        for (int i = addIndex; i < add.length; i += 2) {
            // Only pairs with a non-null key are copied, and only while a whole pair still fits in
            // the new array.
            if (add[i] != null && strings.length > start + 1) {
                strings[start] = add[i];
                strings[start + 1] = add[i + 1];
                start += 2;
            }
        }
        return strings;
    }

    /**
     * Joins the non-null entries with the pound sign.
     *
     * @return the joined string, ready to persist, or null if there is no data
     * @see StringArrayList#get(String)
     */
    public String toDesc() {
        return (data == null) ? null : join(data, ARRAY_SPIT);
    }

    private String getValueFromArray(String[] data, String key) {
        for (int i = 0; i < data.length; i += 2) {
            // Null slots, as remove() leaves at the end, are skipped.
            if (data[i] != null && data[i].equals(key)) {
                return data[i + 1];
            }
        }
        return null;
    }

    private String getValueFromArray(int i) {
        return data[i];
    }

    /**
     * Null slots are skipped, so removed entries leave no empty fields between separators.
     */
    private static String join(String[] array, String token) {
        StringBuffer sb = new StringBuffer();
        boolean isFrist = true;
        for (String next : array) {
            if (next != null) {
                if (isFrist)
                    isFrist = false;
                else sb.append(token);
                sb.append(next);
            }
        }
        return sb.toString();
    }

    private String[] getStringArray(String keyValueTuples) {
        return keyValueTuples.split(ARRAY_SPIT, -1);
    }
}
