/*
 * Turns a layout id or a root view's tag into that layout's binding object, creating the binding
 * class by reflection. The constructor resolves each listed name to its layout id once and fills
 * two lookups: tag to id for getLayoutId, and id to name for getDataBinder. Both answer only for
 * names whose id resolved. getDataBinder checks the view's tag against the name, builds the class
 * name and calls its two-argument constructor.
 */
package com.talderex.radio;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the binding class of each data-binding layout of the app (the class the data-binding
 * compiler would write). A layout's root carries the tag "layout/<name>_0"; the binding is
 * com.talderex.radio.databinding.<Name>BindingImpl, made with (DataBindingComponent, View). The
 * classes are looked up by name, so a layout whose binding is not in the build gives no binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * A name takes effect only if a layout field of that name exists; otherwise the constructor
     * skips it.
     */
    private static final String[] LAYOUTS = {"activity_debug", "activity_devops", "activity_splash",
            "activity_webview", "devops_item", "dialog_modal", "setting_label_cell", "setting_switch_cell",
            "setting_text_cell"};

    private final Map<String, Integer> layoutIdsByTag = new HashMap<>();
    private final SparseArray<String> namesByLayoutId = new SparseArray<>();

    public DataBinderMapperImpl() {
        for (String name : LAYOUTS) {
            int layoutId = layoutId(name);
            if (layoutId != 0) {
                layoutIdsByTag.put("layout/" + name + "_0", layoutId);
                namesByLayoutId.put(layoutId, name);
            }
        }
    }

    private static int layoutId(String name) {
        try {
            // Reads the static int field named after the layout. A missing field returns 0, which
            // the constructor treats as "no such layout".
            return R.layout.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private static String bindingClassName(String layoutName) {
        StringBuilder sb = new StringBuilder("com.talderex.radio.databinding.");
        // Each underscore-separated part is capitalised and joined. For example,
        // "setting_switch_cell" becomes
        // com.talderex.radio.databinding.SettingSwitchCellBindingImpl. Every name must have
        // non-empty parts, or charAt(0) throws.
        for (String part : layoutName.split("_")) {
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.append("BindingImpl").toString();
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        String name = namesByLayoutId.get(layoutId);
        if (name == null) {
            return null;
        }
        // A view with no tag and a view tagged for another layout fail with different exceptions;
        // only an exact "layout/<name>_0" passes.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (!("layout/" + name + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
        }
        try {
            return (ViewDataBinding) Class.forName(bindingClassName(name))
                    .getConstructor(DataBindingComponent.class, View.class)
                    .newInstance(component, view);
        } catch (ClassNotFoundException e) {
            // A binding class absent from the build gives null. Any other reflection failure,
            // including a constructor that throws, is wrapped in a RuntimeException.
            return null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("can't make the binding of " + name, e);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // no layout of the app has a <merge> root
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag and an unknown tag both give 0.
        Integer layoutId = tag == null ? null : layoutIdsByTag.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Only the two ids declared in BR have names; every other id gives null.
        switch (id) {
            case BR._all:
                return "_all";
            case BR.item:
                return "item";
            default:
                return null;
        }
    }
}
