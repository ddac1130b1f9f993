/*
 * Hosts a single fragment in one container; the launching intent names the fragment's class and
 * carries its arguments. getIntent builds that intent for this class or a subclass. onCreate
 * creates the fragment through the fragment factory only on first creation, because after
 * recreation the FragmentManager restores it. Back presses go to the shown fragment when it is a
 * BaseLanguageFragment, and onCreate also makes this activity ApplicationHolder's context.
 */
package com.wellevia.global.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.wellevia.global.base.ApplicationHolder;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * The SDK's login screens: shows the screen (fragment) its intent names, which then moves on
 * inside it.
 */
public class ActivityLogin extends FragmentActivity {
    /**
     * Extra keys for the fragment's class name and its argument bundle, both read back in
     * onCreate.
     */
    private static final String EXTRA_FRAGMENT = "extra_fragment_class";
    private static final String EXTRA_ARGUMENTS = "extra_fragment_arguments";

    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        return getIntent(context, ActivityLogin.class, fragmentClass, bundle);
    }

    static Intent getIntent(Context context, Class<? extends Activity> activityClass,
                            Class<? extends Fragment> fragmentClass, Bundle bundle) {
        // The class is stored as its name, which onCreate instantiates with the activity's class
        // loader. A null bundle becomes null arguments for the fragment.
        Intent intent = new Intent(context, activityClass)
                .putExtra(EXTRA_FRAGMENT, fragmentClass.getName())
                .putExtra(EXTRA_ARGUMENTS, bundle);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private int containerId() {
        // The id is looked up by name at run time, so the layout must define
        // global_fragment_container.
        return ResourceUtils.getViewId(this, "global_fragment_container");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationHolder.setContext(this);
        setContentView(ResourceUtils.getLayoutId(this, "global_activity_fragment_container"));
        // Runs only on first creation: after a configuration change the FragmentManager restores
        // the fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            // instantiate needs a public no-argument constructor on the named class, and it throws
            // if the name cannot be instantiated.
            Fragment fragment = manager.getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT));
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            manager.beginTransaction().add(containerId(), fragment).commit();
        }
    }

    /**
     * The screen shown decides what back does.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId());
        if (fragment instanceof BaseLanguageFragment) {
            ((BaseLanguageFragment) fragment).onBackPressed();
        } else {
            // Any other fragment, or an empty container, gets the default back behavior.
            super.onBackPressed();
        }
    }
}
