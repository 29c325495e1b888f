// Stand-in for the data binding library's base adapters mapper (not on Maven Central): it binds no layouts.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
