// Stand-in for the class the data-binding compiler writes into every app (androidx.databinding.DataBinderMapperImpl):
// DataBindingUtil loads it by this name and asks it for bindings; it hands on to the app's mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.talderex.radio.DataBinderMapperImpl());
    }
}
