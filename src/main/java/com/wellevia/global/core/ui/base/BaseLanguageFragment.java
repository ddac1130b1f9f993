/*
 * The lifecycle sets the order of the hooks. onAttach stores the host activity, onCreate runs
 * onInitData, onCreateView inflates the layout and fills the annotated fields, and onViewCreated
 * runs onInitView, so subclasses can use their views only from onInitView onward. Navigation goes
 * through the parent FragmentManager's back stack: switchFragment replaces this container's
 * fragment and records a back entry. goBack pops that entry and passes any result bundle to the
 * screen that reappears. A configuration change reapplies the hot texts, then calls
 * refreshViewForLanguageChanged.
 */
package com.wellevia.global.core.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Base of the SDK's screens: runs onInitData once when the screen is created; for each view it
 * inflates the layout named by getLayoutId, fills the @ViewMapping fields, runs onInitView, and
 * sets the texts that follow the language. Screens
 * move with switchFragment and goBack inside their container activity.
 */
public abstract class BaseLanguageFragment extends Fragment {
    /**
     * Set in onAttach; null before the fragment is attached.
     */
    protected Activity mActivity;

    protected abstract String getLayoutId();

    protected void onInitData() {
    }

    /**
     * Sets the hot texts; screens call it first.
     */
    protected void onInitView() {
        applyHotTexts();
    }

    protected List<HotTextBinding> provideHotTextBindings() {
        // Null means the screen has no hot texts, and applyHotTexts then does nothing.
        return null;
    }

    protected void refreshViewForLanguageChanged(Context context) {
    }

    /**
     * What the screen above handed back with goBack(Bundle).
     */
    protected void onFragmentResult(Bundle resultData) {
    }

    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance, before any view exists, so the arguments are available
        // here but the views are not.
        onInitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout resource is looked up by its name. The fields are filled before the view is
        // returned, so onInitView never sees unmapped fields.
        View view = inflater.inflate(ResourceUtils.getLayoutId(mActivity, getLayoutId()), container, false);
        mapViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs on every configuration change, not only on a language change; the texts are set
        // before the subclass hook.
        applyHotTexts();
        refreshViewForLanguageChanged(mActivity);
    }

    private void mapViews(View root) {
        // getDeclaredFields returns only one class's own fields, so the loop climbs from the
        // concrete class up to, but not including, this class. That way fields declared in
        // intermediate bases are filled as well.
        for (Class<?> type = getClass(); type != BaseLanguageFragment.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping == null) {
                    continue;
                }
                // Needed because the mapped fields are package-private and declared in other
                // classes.
                field.setAccessible(true);
                try {
                    // If the id is not found in this layout, findViewById returns null and the
                    // field is set to null.
                    field.set(this, root.findViewById(
                            ResourceUtils.getResourceId(mActivity, mapping.str_ID(), mapping.type())));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void applyHotTexts() {
        List<HotTextBinding> bindings = provideHotTextBindings();
        if (bindings != null) {
            for (HotTextBinding binding : bindings) {
                // Bindings whose view is null are skipped rather than failing.
                if (binding.view != null) {
                    binding.view.setText(ResourceUtils.getString(mActivity, binding.key));
                }
            }
        }
    }

    protected void staticResUpdate(TextView view, String key) {
        view.setText(ResourceUtils.getString(mActivity, key));
    }

    protected void staticResUpdate(EditText view, String key, boolean isHint) {
        if (isHint) {
            view.setHint(ResourceUtils.getString(mActivity, key));
        } else {
            view.setText(ResourceUtils.getString(mActivity, key));
        }
    }

    /**
     * Decides from the inputs whether a button can be used.
     */
    public interface EnableRule {
        /**
         * Receives the same array given to bindButtonEnable, in the same order.
         */
        boolean canEnable(EditText[] inputs);
    }

    /**
     * Keeps the button enabled only while the rule holds for the inputs, as they are typed.
     */
    protected void bindButtonEnable(TextView button, EnableRule rule, EditText... inputs) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The rule is checked again after any edit to any of the inputs, so the button
                // always reflects all of them together.
                button.setEnabled(rule.canEnable(inputs));
            }
        };
        for (EditText input : inputs) {
            input.addTextChangedListener(watcher);
        }
        // Sets the starting state, which covers text that was already in the fields before any
        // typing.
        button.setEnabled(rule.canEnable(inputs));
    }

    /**
     * A copy of this screen's arguments, to extend and hand to the next screen.
     */
    protected Bundle getPreviousBundle() {
        // The copy protects these arguments from the caller's additions; a screen without
        // arguments gets a new empty bundle.
        return getArguments() == null ? new Bundle() : new Bundle(getArguments());
    }

    /**
     * Shows the screen of that class above this one, with those arguments.
     */
    protected void switchFragment(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        FragmentManager manager = getParentFragmentManager();
        // The FragmentFactory builds the class by name, so the target class needs a public
        // no-argument constructor.
        Fragment fragment = manager.getFragmentFactory().instantiate(mActivity.getClassLoader(), fragmentClass.getName());
        fragment.setArguments(arguments);
        // Replaces whatever fills this fragment's container and adds a back entry, which goBack
        // later pops.
        manager.beginTransaction().replace(getId(), fragment).addToBackStack(null).commit();
    }

    protected void goBack() {
        goBack(null);
    }

    /**
     * Back to the screen below, which gets the result in onFragmentResult; the first screen closes
     * its activity.
     */
    protected void goBack(Bundle result) {
        FragmentManager manager = getParentFragmentManager();
        // With an empty back stack there is no screen below, so the activity closes and any result
        // is dropped.
        if (manager.getBackStackEntryCount() == 0) {
            finishSelf();
            return;
        }
        // The container id is read before the pop, while this fragment is still attached.
        int containerId = getId();
        // The pop runs now rather than being queued, so findFragmentById returns the restored
        // screen.
        manager.popBackStackImmediate();
        Fragment below = manager.findFragmentById(containerId);
        // The result is delivered only when it is non-null and the restored screen is a
        // BaseLanguageFragment.
        if (result != null && below instanceof BaseLanguageFragment) {
            ((BaseLanguageFragment) below).onFragmentResult(result);
        }
    }

    protected void finishSelf() {
        // Subclasses override this to change what closing the first screen does.
        mActivity.finish();
    }

    /**
     * A text that is set again from the resources when the language changes.
     */
    public static class HotTextBinding {
        private final TextView view;
        private final String key;

        private HotTextBinding(TextView view, String key) {
            this.view = view;
            this.key = key;
        }

        public static HotTextBinding text(TextView view, String key) {
            return new HotTextBinding(view, key);
        }
    }

    /**
     * Ignores a second tap within half a second, and taps on a closing screen.
     */
    public abstract static class SafeOnClickListener implements View.OnClickListener {
        private static final long INTERVAL_MS = 500;
        private final Activity mActivity;
        /**
         * Starts at 0, so the first tap passes unless it comes within half a second of boot, since
         * elapsedRealtime counts from boot.
         */
        private long mLastClick;

        public SafeOnClickListener(Activity activity) {
            mActivity = activity;
        }

        @Override
        public final void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            // Taps at 1000 ms and 1400 ms: the gap is 400, under 500, so the second is dropped; a
            // tap at 1600 ms passes, since it is 600 after the last accepted tap.
            if (mActivity.isFinishing() || now - mLastClick < INTERVAL_MS) {
                return;
            }
            // Only accepted taps update the time, so dropped taps do not extend the wait.
            mLastClick = now;
            onSafeClick(v);
        }

        public abstract void onSafeClick(View v);
    }
}
