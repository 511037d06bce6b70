// Stand-in for the data-binding runtime's DataBindingComponent (androidx.databinding:databinding-runtime,
// not served). The app declares no binding-adapter components, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
