// Stand-in for the Bmob cloud data service: a query over one table file (see BmobObject), its row
// class read from the listener's generic superclass. Ties in order() keep insertion order
// (reversed for "-key", so "-createdAt" is newest first).
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {
    private final Map<String, Object> where = new LinkedHashMap<>();
    private String order;
    private int limit = -1;
    private int skip;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    /**
     * Bmob sorts by each key of a comma-separated list in turn; here the whole string is one key.
     * For example, "-score,createdAt" looks up "score,createdAt", finds it in no row, ties
     * everywhere and returns the rows in reverse insertion order.
     */
    public BmobQuery<T> order(String key) {
        order = key;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public void findObjects(final FindListener<T> listener) {
        List<T> found = new ArrayList<>();
        BmobException error = null;
        try {
            Class<T> type = rowClass(listener);
            List<JSONObject> rows = select(type, where);
            if (order != null) {
                boolean descending = order.startsWith("-");
                String key = descending ? order.substring(1) : order;
                Comparator<JSONObject> byKey = (a, b) -> compare(value(a, key), value(b, key));
                if (descending) Collections.reverse(rows);
                rows.sort(descending ? byKey.reversed() : byKey);
            }
            int from = Math.max(0, Math.min(skip, rows.size()));
            int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
            for (JSONObject row : rows.subList(from, to)) found.add(BmobObject.fromRow(type, row));
        } catch (Exception e) {
            error = BmobObject.failure(e);
        }
        final List<T> list = error == null ? found : null;
        final BmobException e = error;
        BmobObject.post(() -> listener.done(list, e));
    }

    public void getObject(String objectId, final QueryListener<T> listener) {
        T found = null;
        BmobException error;
        try {
            Class<T> type = rowClass(listener);
            List<JSONObject> rows = select(type, Collections.singletonMap("objectId", objectId));
            error = rows.isEmpty() ? BmobObject.notFound(objectId) : null;
            if (error == null) found = BmobObject.fromRow(type, rows.get(0));
        } catch (Exception e) {
            error = BmobObject.failure(e);
        }
        final T object = found;
        final BmobException e = error;
        BmobObject.post(() -> listener.done(object, e));
    }

    /** T of new FindListener<T>() {...}. */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> rowClass(Object listener) {
        Type s = listener.getClass().getGenericSuperclass();
        return (Class<T>) ((ParameterizedType) s).getActualTypeArguments()[0];
    }

    /** A null value matches a missing or null key. */
    private static List<JSONObject> select(Class<?> type, Map<String, Object> where) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        synchronized (BmobObject.LOCK) {
            JSONArray table = BmobObject.readTable(type);
            next:
            for (int i = 0; i < table.length(); i++) {
                JSONObject row = table.getJSONObject(i);
                for (Map.Entry<String, Object> w : where.entrySet()) {
                    Object v = value(row, w.getKey());
                    if (w.getValue() == null ? v != null : v == null || !same(v, w.getValue())) continue next;
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static Object value(JSONObject row, String key) {
        return row.isNull(key) ? null : row.opt(key);
    }

    private static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : a.equals(b);
    }

    /** Null first, numbers by value, false before true, else by text. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean && b instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        return a.toString().compareTo(b.toString());
    }
}
