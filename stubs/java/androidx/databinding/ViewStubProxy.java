package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

/**
 * Stand-in for androidx.databinding.ViewStubProxy (the databinding runtime is not served here):
 * holds a ViewStub of a bound layout until it inflates, then the inflated view and its binding,
 * and rebinds the containing binding.
 */
public class ViewStubProxy {
    private ViewStub mViewStub;
    private View mRoot;
    private ViewDataBinding mViewDataBinding;
    private ViewDataBinding mContainingBinding;

    public ViewStubProxy(ViewStub viewStub) {
        mViewStub = viewStub;
        mViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mRoot = inflated;
                Object binding = inflated.getTag(androidx.databinding.library.R.id.dataBinding);
                mViewDataBinding = (binding instanceof ViewDataBinding) ? (ViewDataBinding) binding
                        : null;
                mViewStub = null;
                if (mContainingBinding != null) {
                    mContainingBinding.invalidateAll();
                    mContainingBinding.executePendingBindings();
                }
            }
        });
    }

    public void setContainingBinding(ViewDataBinding containingBinding) {
        mContainingBinding = containingBinding;
    }

    /** The binding of the inflated view: null until then, or when the inflated view carries none. */
    public ViewDataBinding getBinding() {
        return mViewDataBinding;
    }
}
