package androidx.databinding;

/**
 * The app's binding component, which the data-binding runtime names (the compiler would generate
 * it with a getter per instance binding adapter; the app's layouts use none, so it is empty).
 */
public interface DataBindingComponent
{
}
