package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

/**
 * Stand-in for androidx.databinding.ViewStubProxy (the databinding runtime is not served here):
 * holds a ViewStub of a bound layout until it inflates, then the inflated view and its binding,
 * and rebinds the containing binding. Keeps the short names the generated bindings use:
 * e = the containing binding, b = the binding of the inflated view (null until then, or when the
 * inflated view carries none).
 */
public class ViewStubProxy {
    private ViewStub mViewStub;
    private View mRoot;
    public ViewDataBinding b;
    public ViewDataBinding e;

    public ViewStubProxy(ViewStub viewStub) {
        mViewStub = viewStub;
        mViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mRoot = inflated;
                Object binding = inflated.getTag(androidx.databinding.library.R.id.dataBinding);
                b = (binding instanceof ViewDataBinding) ? (ViewDataBinding) binding : null;
                mViewStub = null;
                if (e != null) {
                    e.invalidateAll();
                    e.n();
                }
            }
        });
    }
}
