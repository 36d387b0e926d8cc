package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates: it joins the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new jp.quavalor.ibox.sample.DataBinderMapperImpl());
  }
}
