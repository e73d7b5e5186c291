// Stand-in for signpost 1.2.1.2's oauth.signpost.http.HttpParameters (the project uses a changed copy that
// no registry serves). Own code: what signpost-core/-commonshttp4 1.2.1.2 call on the class, plus file
// parameters (FileParameter, putFile, getFiles) for multipart posts. Comes before the signpost jar on the class path.
package oauth.signpost.http;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import oauth.signpost.OAuth;

/**
 * Request parameters as a sorted map of key -> sorted set of values (the order OAuth signing needs).
 * Files to upload are kept apart from the text parameters.
 */
public class HttpParameters implements Map<String, SortedSet<String>>, Serializable {

    private static final long serialVersionUID = 1L;

    private TreeMap<String, SortedSet<String>> params = new TreeMap<String, SortedSet<String>>();

    // null until a file is put
    private Hashtable<String, FileParameter> files;

    /** A file sent as a multipart part named key. */
    public static class FileParameter implements Serializable {
        private static final long serialVersionUID = 1L;
        /** The form field of the file part; callers that name none send "file". */
        public String key = "file";
        public String path;
        public String name;
        public String fileType;
    }

    public void putFile(String key, FileParameter file) {
        if (files == null) {
            files = new Hashtable<String, FileParameter>();
        }
        files.put(key, file);
    }

    public Hashtable<String, FileParameter> getFiles() {
        return files;
    }

    public String put(String key, String value) {
        return put(key, value, false);
    }

    /** Adds value to the key's set; with percentEncode both key and value are OAuth-encoded first. */
    public String put(String key, String value, boolean percentEncode) {
        if (percentEncode) {
            key = OAuth.percentEncode(key);
        }
        SortedSet<String> values = params.get(key);
        if (values == null) {
            values = new TreeSet<String>();
            params.put(key, values);
        }
        if (value != null) {
            if (percentEncode) {
                value = OAuth.percentEncode(value);
            }
            values.add(value);
        }
        return value;
    }

    @Override
    public SortedSet<String> put(String key, SortedSet<String> values) {
        return params.put(key, values);
    }

    @Override
    public void putAll(Map<? extends String, ? extends SortedSet<String>> m) {
        params.putAll(m);
    }

    public void putAll(Map<? extends String, ? extends SortedSet<String>> m, boolean percentEncode) {
        if (!percentEncode) {
            params.putAll(m);
            return;
        }
        for (String key : m.keySet()) {
            remove(key);
            for (String value : m.get(key)) {
                put(key, value, true);
            }
        }
    }

    /** keyValuePairs holds key, value, key, value ... */
    public void putAll(String[] keyValuePairs, boolean percentEncode) {
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            put(keyValuePairs[i], keyValuePairs[i + 1], percentEncode);
        }
    }

    @Override
    public SortedSet<String> get(Object key) {
        return params.get(key);
    }

    public String getFirst(Object key) {
        return getFirst(key, false);
    }

    /** First value of key, or null; percent-decoded when asked. */
    public String getFirst(Object key, boolean percentDecode) {
        SortedSet<String> values = params.get(key);
        if (values == null || values.isEmpty()) {
            return null;
        }
        String first = values.first();
        return percentDecode ? OAuth.percentDecode(first) : first;
    }

    public String getAsQueryString(Object key) {
        return getAsQueryString(key, true);
    }

    /** "key=v1&key=v2" (values as stored), or "key=" when the key has no values. */
    public String getAsQueryString(Object key, boolean percentEncode) {
        String name = percentEncode ? OAuth.percentEncode((String) key) : (String) key;
        SortedSet<String> values = params.get(key);
        if (values == null) {
            return name + "=";
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(name).append('=').append(value);
        }
        return sb.toString();
    }

    /** key="first value" for the OAuth header, or null when the key has no value. */
    public String getAsHeaderElement(String key) {
        String value = getFirst(key);
        if (value == null) {
            return null;
        }
        return key + "=\"" + value + "\"";
    }

    @Override
    public boolean containsKey(Object key) {
        return params.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        for (SortedSet<String> values : params.values()) {
            if (values.contains(value)) {
                return true;
            }
        }
        return false;
    }

    /** Number of values over all keys. */
    @Override
    public int size() {
        int count = 0;
        for (SortedSet<String> values : params.values()) {
            count += values.size();
        }
        return count;
    }

    @Override
    public boolean isEmpty() {
        return params.isEmpty();
    }

    @Override
    public void clear() {
        params.clear();
    }

    @Override
    public SortedSet<String> remove(Object key) {
        return params.remove(key);
    }

    @Override
    public Set<String> keySet() {
        return params.keySet();
    }

    @Override
    public Collection<SortedSet<String>> values() {
        return params.values();
    }

    @Override
    public Set<Map.Entry<String, SortedSet<String>>> entrySet() {
        return params.entrySet();
    }

    /** The oauth_ and x_oauth_ parameters only. */
    public HttpParameters getOAuthParameters() {
        HttpParameters oauthParams = new HttpParameters();
        for (Map.Entry<String, SortedSet<String>> entry : params.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("oauth_") || key.startsWith("x_oauth_")) {
                oauthParams.put(key, entry.getValue());
            }
        }
        return oauthParams;
    }
}
