package androidx.databinding;

/**
 * Stand-in for the androidx databinding runtime (not served here): the component interface that
 * the databinding compiler normally generates. This app binds no adapters, so it is empty.
 */
public interface DataBindingComponent {
}
