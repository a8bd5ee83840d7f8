/*
 * Checks, under Robolectric, that the devops layout's data binding turns a DevopsViewModel's
 * environment map into RecyclerView rows and narrows them with the model's filter. The test
 * inflates the layout and binds a fresh model to it. It then feeds the model two environments,
 * filters them and clears the filter. After each change it forces the pending bindings, lays the
 * list out and reads the first text of every row.
 */
package com.tencent.blackkey.frontend.usecase.setting.devops;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.databinding.ActivityDevopsBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The devops page's binding lists the known environments and follows the filter typed above it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DevopsListTest {

    /**
     * Measures and lays out the list at a fixed 1080 by 1920 so that the RecyclerView creates its
     * child rows; a RecyclerView adds children only during layout, so getChildCount would be zero
     * without it.
     */
    private static List<String> titles(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is expected to be a ViewGroup whose first child is the TextView holding the
            // title.
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            titles.add(((TextView) row.getChildAt(0)).getText().toString());
        }
        return titles;
    }

    @Test
    public void environmentsAreListedAndFiltered() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        ActivityDevopsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity),
                R.layout.activity_devops, null, false);
        DevopsViewModel model = new DevopsViewModel();
        binding.setItem(model);

        // The LinkedHashMap keeps insertion order 12 then 3, but the expected rows put 3 first, so
        // the listed order is not the map's order. Each title joins two of the item's values, for
        // example "12 staging" from the entry holding "12" and "staging".
        Map<Integer, EnvItem> envs = new LinkedHashMap<>();
        envs.put(12, new EnvItem("10.0.0.12", "80", "ann", "staging", "12", "story-a", "test"));
        envs.put(3, new EnvItem("10.0.0.3", "80", "bob", "south", "3", "story-b", "dev"));
        model.setConfigData(envs);
        // executePendingBindings applies the model change to the views now, instead of on the next
        // frame, so the rows read below are current.
        binding.executePendingBindings();
        assertEquals(List.of("3 south", "12 staging"), titles(binding.recyclerView));

        // "stag" matches only the staging entry, which leaves one row.
        model.filter("stag");
        binding.executePendingBindings();
        assertEquals(List.of("12 staging"), titles(binding.recyclerView));

        model.clearFilter();
        binding.executePendingBindings();
        // After clearing, both entries come back; only the count is checked here, not the order.
        assertEquals(2, titles(binding.recyclerView).size());
    }
}
