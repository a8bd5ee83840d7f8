// Stand-in for the interface the data-binding compiler writes into every app (androidx.databinding.DataBindingComponent):
// it would list the instance binding adapters; the app's adapters are all static, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
