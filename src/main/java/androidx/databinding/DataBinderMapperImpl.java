package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, as the data-binding compiler would generate it: the app's
 * mapper, which brings the adapters' mapper in as its dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // The app's mapper is the only one added directly; the adapters' mapper is reached through it.
    addMapper(new org.telsafen.telsafen.DataBinderMapperImpl());
  }
}
