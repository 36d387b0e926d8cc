package androidx.databinding;

/**
 * Component handed to the bindings. No layout of this app uses binding adapters that need one.
 */
public interface DataBindingComponent {
}
