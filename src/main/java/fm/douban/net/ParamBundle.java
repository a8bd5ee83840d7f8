package fm.douban.net;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Keeps the order in which keys were put, so params can be walked by index.
 */
public class ParamBundle extends RequestParams {

    private ArrayList<String> keys;

    public ParamBundle() {
        super();
        this.keys = new ArrayList<String>();
    }

    public String getString(String key) {
        return this.urlParams.get(key);
    }

    public Collection<? extends String> keySet() {
        return this.urlParams.keySet();
    }

    public int size() {
        return this.urlParams.size();
    }

    @Override
    public void put(String key, String value) {
        // A key put again keeps its first place in keys, so keys matches size().
        if (!this.keys.contains(key)) {
            this.keys.add(key);
        }
        super.put(key, value);
    }

    public String getKey(int i) {
        return this.keys.get(i);
    }

    public String getValue(int i) {
        // Each index reads the map entry of one distinct key.
        return this.urlParams.get(this.keys.get(i));
    }
}
