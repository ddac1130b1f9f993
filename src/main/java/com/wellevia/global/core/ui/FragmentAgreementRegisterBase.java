/*
 * Abstract base fragment for a registration step that collects an age and agreement consents. It
 * reads a LoginBean from its arguments, flattens the agreement's checkbox items, and records which
 * item ids must be checked and which are checked; confirm is enabled once the second set covers
 * the first. Subclasses draw the age input and supply an AgeInputDelegate for the current input
 * type, and onConfirmClicked validates through that delegate before calling handleConfirm. Picking
 * a country requests a new agreement, which replaces all derived data and redraws the screen, with
 * a retry dialog on network errors. Nested delegates adapt different age widgets to one interface,
 * and two popups list age scopes and countries.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.utils.AgeUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.DensityUtils;
import com.wellevia.global.core.adapter.RegisterAgreementAdapter;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;
import com.wellevia.global.core.bean.user_privacy.UserPrivacyMap;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.UserAgeApi;
import com.wellevia.global.core.net.observer.base.ApiResponseObserver;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.ui.view.AgeScopeView;
import com.wellevia.global.core.ui.view.AgeSeekBarView;
import com.wellevia.global.core.ui.view.DatePickerView;
import com.wellevia.global.core.ui.view.GlobalAlertDialog;
import com.wellevia.global.core.utils.BaseAnchorListPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FragmentAgreementRegisterBase extends BaseLanguageFragment {

    /**
     * Bundle argument key under which onInitData reads the LoginBean parcelable.
     */
    public static final String AGREEMENT_LOGIN_DATA = "agreement_login_data";

    protected LoginBean mLoginBean;

    /**
     * Holds both the text checkbox list and the read-then-agree list in one flattened sequence,
     * rebuilt on every updateAgeAgreementData call.
     */
    protected List<AgeAgreement.TextCheckbox> mFlattenItems = new ArrayList<>();

    protected List<AgeAgreement.AgeScope> mAgeItems = new ArrayList<>();

    /**
     * Ids that must appear in mCurrentCheckedIds before isConfirmEnabled returns true: items with
     * needCheck == 1 plus every item that is not a checkbox.
     */
    protected Set<Integer> mNeedCheckedIds = new HashSet<>();

    /**
     * Seeded by updateAgeAgreementData with the ids of items that are not checkboxes, so those
     * items never block confirm.
     */
    protected Set<Integer> mCurrentCheckedIds = new HashSet<>();

    /**
     * Filled once in onInitData from the initial agreement; country requests replace mAgeAgreement
     * but do not refresh this list.
     */
    protected List<AgeAgreement.Country> mCountryList = new ArrayList<>();

    protected AgeAgreement mAgeAgreement;

    /**
     * Common view over the age input widgets; isValid decides whether onConfirmClicked proceeds,
     * and getParams gives the request fields for the chosen input.
     */
    public interface AgeInputDelegate {

        String getAge();

        Map<String, String> getParams();

        boolean isValid();

        boolean isAvailable();
    }

    /**
     * Accounts with getIsNewCreate() == 1 get the create-account text key; a null bean or any
     * other value gets the agree key.
     */
    static String getPrivacyConfirmTextKey(LoginBean loginBean) {
        return loginBean != null && loginBean.getIsNewCreate() == 1
                ? "global_lib_create_account"
                : "global_lib_privacy_agree";
    }

    /**
     * Shown only after a network error; the retry button repeats the request for the same country,
     * so a repeated failure shows this dialog again.
     */
    private void showCountryAgreementRetryDialog(AgeAgreement.Country country) {
        if (mActivity == null || country == null) {
            return;
        }
        new GlobalAlertDialog.Builder(mActivity)
                .setMessage(
                        ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"))
                .setPositiveButton(
                        ResourceUtils.getString(mActivity, "global_lib_retry"),
                        v -> requestUserAgeAgreementForCountry(country))
                .setNegativeButton(
                        ResourceUtils.getString(mActivity, "global_lib_cancel"), null)
                .build()
                .show();
    }

    /**
     * Data must be updated before rendering, because rendering reads the current country type from
     * mAgeAgreement.
     */
    protected final void applyAgeAgreement(AgeAgreement ageAgreement) {
        updateAgeAgreementData(ageAgreement);
        renderAgeAgreementUI();
    }

    /**
     * Returns null until agreement data has been loaded; onConfirmClicked then skips validation
     * and passes null to handleConfirm.
     */
    protected final AgeInputDelegate getAgeInputDelegate() {
        if (mAgeAgreement == null) {
            return null;
        }
        return createAgeInputDelegate(getCurrentAgeInputType());
    }

    /**
     * Requires mAgeAgreement and its current country to be non-null; renderAgeInputState calls
     * this without a check.
     */
    protected int getCurrentAgeInputType() {
        return mAgeAgreement.getCurrentCountry().getType();
    }

    /**
     * Invalid input shows the dialog and stops here, so handleConfirm only receives a delegate
     * that passed isValid, or null.
     */
    protected final void onConfirmClicked() {
        AgeInputDelegate ageInputDelegate = getAgeInputDelegate();
        if (ageInputDelegate != null && !ageInputDelegate.isValid()) {
            showInValidAgeDialog();
            return;
        }
        handleConfirm(ageInputDelegate);
    }

    @Override
    protected void onInitData() {
        // Missing arguments, bean or privacy map leave mAgeAgreement null and all lists empty.
        if (getArguments() == null) {
            return;
        }
        mLoginBean = getArguments().getParcelable(AGREEMENT_LOGIN_DATA);
        if (mLoginBean == null || mLoginBean.getUserPrivacyMap() == null) {
            return;
        }
        // The agreement inside the privacy map is expected to be non-null, since both this call
        // and the next line dereference it.
        updateAgeAgreementData(mLoginBean.getUserPrivacyMap().getAgeAgreement());
        if (mLoginBean.getUserPrivacyMap().getAgeAgreement().getCountryList() != null) {
            mCountryList.addAll(mLoginBean.getUserPrivacyMap().getAgeAgreement().getCountryList());
        }
    }

    /**
     * Age input first, then the two subclass hooks, so the hooks see the input already drawn.
     */
    protected final void renderAgeAgreementUI() {
        renderAgeInputState();
        onAgeInputRendered();
        onAgreementListRendered();
    }

    protected final void renderAgeInputState() {
        // Reset comes first so widgets from a previous input type are cleared before the new type
        // is drawn.
        resetAgeInputState();
        renderAgeInputByType(getCurrentAgeInputType());
    }

    protected final void requestUserAgeAgreementForCountry(AgeAgreement.Country country) {
        if (mActivity == null || country == null) {
            return;
        }
        // Captured for the error log in the observer below.
        final String tag = this.getClass().getSimpleName();

        UserAgeApi.requestAgeAgreement(
                mActivity,
                country.getCountryCode(),
                country.getCountryName(),
                new ApiResponseObserver<UserPrivacyMap>(mActivity) {
                    @Override
                    protected String setTag() {
                        // The observer's tag is the activity's string form.
                        return FragmentAgreementRegisterBase.this.mActivity.toString();
                    }

                    @Override
                    protected void onSuccess(UserPrivacyMap data) {
                        // Applying the new agreement also clears mCurrentCheckedIds, so checks
                        // made under the old country are lost and redrawn from scratch.
                        applyAgeAgreement(data.getAgeAgreement());

                        // Stores the requested country code with the returned input type as text,
                        // for example code "FR" with type 2 saved as "2".
                        AgeAgreement.CurrentCountry currentCountry =
                                data.getAgeAgreement().getCurrentCountry();
                        RecordManager.getInstance()
                                .save(
                                        country.getCountryCode(),
                                        String.valueOf(currentCountry.getType()));
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        LogUtils.d(tag + " code : " + code + " errorMsg : " + msg);
                        // Only network errors offer a retry; any other error code is just logged.
                        if (code == ResponseObserver.NETWORK_ERROR) {
                            showCountryAgreementRetryDialog(country);
                        }
                    }
                });
    }

    protected void showInValidAgeDialog() {
        new GlobalAlertDialog.Builder(mActivity)
                .setMessage(
                        ResourceUtils.getString(
                                mActivity, "global_lib_agreement_correct_age"))
                .setPositiveButton(
                        ResourceUtils.getString(mActivity, "global_lib_alert_ok"), null)
                .build()
                .show();
    }

    /**
     * With an empty required set this is true; otherwise every required id must be checked.
     */
    protected final boolean isConfirmEnabled() {
        return mCurrentCheckedIds.containsAll(mNeedCheckedIds);
    }

    protected abstract AgeInputDelegate createAgeInputDelegate(int ageInputType);

    protected abstract void handleConfirm(AgeInputDelegate delegate);

    protected abstract void resetAgeInputState();

    protected abstract void renderAgeInputByType(int ageInputType);

    protected void onAgeInputRendered() {}

    protected void onAgreementListRendered() {}

    /**
     * Rebuilds all derived state from data, which must be non-null. Checkbox items go in with true
     * and read-then-agree items with false, then both are flattened together. mAgeItems is
     * replaced only when the new scope list is non-null; otherwise the previous scopes stay.
     */
    public void updateAgeAgreementData(AgeAgreement data) {
        mAgeAgreement = data;
        mFlattenItems.clear();
        List<AgeAgreement.TextCheckbox> listAll = new ArrayList<>();
        if (mAgeAgreement.getTextCheckboxList() != null) {
            listAll.addAll(
                    AgeAgreement.TextCheckbox.updateCheckBoxVisibility(
                            mAgeAgreement.getTextCheckboxList(), true));
        }
        if (mAgeAgreement.getReadThenAgreeList() != null) {
            listAll.addAll(
                    AgeAgreement.TextCheckbox.updateCheckBoxVisibility(
                            mAgeAgreement.getReadThenAgreeList(), false));
        }
        List<AgeAgreement.TextCheckbox> flattenList =
                AgeAgreement.TextCheckbox.flattenItems(listAll, 0);
        mFlattenItems.addAll(flattenList);

        if (mAgeAgreement.getAgeScopeList() != null) {
            mAgeItems.clear();
            mAgeItems.addAll(mAgeAgreement.getAgeScopeList());
        }

        // Example: A (checkbox, needCheck 1), B (checkbox, needCheck 0), C (not a checkbox) give
        // required {A, C} and checked {C}; confirm turns on once A is checked, and B never
        // matters.
        mNeedCheckedIds.clear();
        mCurrentCheckedIds.clear();
        for (AgeAgreement.TextCheckbox item : mFlattenItems) {
            if (item.needCheck == 1) {
                mNeedCheckedIds.add(item.getId());
            }
            if (!item.isCheckBox) {
                mCurrentCheckedIds.add(item.getId());
                mNeedCheckedIds.add(item.getId());
            }
        }
    }

    /**
     * Wraps a fixed scope id: valid only when positive, so 0 or a negative id fails confirm, and
     * the id is sent as text under "ageScopeId".
     */
    protected static class AgeScopeDelegate implements AgeInputDelegate {

        private final int ageScopeId;

        AgeScopeDelegate(int ageScopeId) {
            this.ageScopeId = ageScopeId;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("ageScopeId", String.valueOf(ageScopeId));
            return params;
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public String getAge() {
            return "";
        }

        @Override
        public boolean isValid() {
            return ageScopeId > 0;
        }
    }

    /**
     * Reads the selected scope from the view on every call; with no selection, age and the
     * "ageScopeId" param are empty and isValid is false.
     */
    protected static class KidAgeScopeDelegate implements AgeInputDelegate {

        private AgeScopeView mAgeScopeView;

        KidAgeScopeDelegate(AgeScopeView ageScopeView) {
            mAgeScopeView = ageScopeView;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public String getAge() {
            return mAgeScopeView.getSelectedAgeScope() == null
                    ? ""
                    : mAgeScopeView.getSelectedAgeScope().getContent();
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put(
                    "ageScopeId",
                    mAgeScopeView.getSelectedAgeScope() == null
                            ? ""
                            : String.valueOf(mAgeScopeView.getSelectedAgeScope().getId()));
            return params;
        }

        @Override
        public boolean isValid() {
            return mAgeScopeView.getSelectedAgeScope() != null;
        }
    }

    /**
     * Sends the raw field text as "age"; valid only for whole numbers 1 to 99 inclusive, so "0",
     * "100" and "abc" all fail.
     */
    protected static class AgeEditorDelegate implements AgeInputDelegate {
        private final EditText ageEdit;

        AgeEditorDelegate(EditText ageEdit) {
            this.ageEdit = ageEdit;
        }

        @Override
        public String getAge() {
            return ageEdit.getText().toString();
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("age", ageEdit.getText().toString());
            return params;
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public boolean isValid() {
            // A null or empty field fails here before parsing; getAge and getParams do not check
            // for null.
            if (ageEdit == null || TextUtils.isEmpty(ageEdit.getText())) {
                return false;
            }
            boolean isValid = false;
            try {
                // Non-numeric text throws NumberFormatException, which is caught and leaves
                // isValid false.
                int age = Integer.parseInt(ageEdit.getText().toString());
                isValid = age >= 1 && age <= 99;
            } catch (NumberFormatException e) {
                // Invalid
            }
            return isValid;
        }
    }

    /**
     * Sends the picker's date string as "birthDate" while getAge derives the age from that date
     * through AgeUtils.
     */
    public static class BirthdayAgeDelegate implements AgeInputDelegate {
        private final DatePickerView datePickerView;

        public BirthdayAgeDelegate(DatePickerView datePickerView) {
            this.datePickerView = datePickerView;
        }

        @Override
        public String getAge() {
            return String.valueOf(AgeUtils.getAge(datePickerView.getDate()));
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("birthDate", datePickerView.getDate());
            return params;
        }

        @Override
        public boolean isAvailable() {
            return datePickerView != null;
        }

        @Override
        public boolean isValid() {
            String date = datePickerView.getDate();
            // Both checks are needed: an empty date fails at once, and a date whose computed age
            // is not above zero also fails.
            return !TextUtils.isEmpty(date) && AgeUtils.getAge(date) > 0;
        }
    }

    /**
     * Age is the seek bar's current value, sent as text under "age"; valid only when that value is
     * above zero.
     */
    public static class SeekBarAgeDelegate implements AgeInputDelegate {
        private final AgeSeekBarView seekBar;

        public SeekBarAgeDelegate(AgeSeekBarView seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public String getAge() {
            return String.valueOf(seekBar.getCurrentValue());
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("age", getAge());
            return params;
        }

        @Override
        public boolean isAvailable() {
            return seekBar != null;
        }

        @Override
        public boolean isValid() {
            return seekBar.getCurrentValue() > 0;
        }
    }

    /**
     * For inputs that need no age: always valid and available, with empty params and an empty age
     * string.
     */
    public static class NoAgeDelegate implements AgeInputDelegate {

        @Override
        public Map<String, String> getParams() {
            return new HashMap<>();
        }

        @Override
        public String getAge() {
            return "";
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public boolean isValid() {
            return true;
        }
    }

    /**
     * Keeps its own copy of the scopes so updateData never changes the caller's list. Picking a
     * row calls the callback, if any, then dismisses; at most 5 rows show without scrolling.
     */
    public static class AgeScopePopup extends BaseAnchorListPopup {
        private List<AgeAgreement.AgeScope> mAgeScopes;

        private final RegisterAgreementAdapter mAdapter;

        public interface Callback {

            void onAgeScopeSelected(AgeAgreement.AgeScope ageScope);
        }

        public AgeScopePopup(
                Context context, List<AgeAgreement.AgeScope> ageScopes, Callback callback) {
            super(
                    context,
                    ResourceUtils.getLayoutId(
                            context, "global_popupwindow_register_agreement"),
                    ResourceUtils.getViewId(context, "rv_register_agreement"));
            setMaxVisibleCount(5);
            // ageScopes must be non-null here, as its size is read before the copy.
            setDataSize(ageScopes.size());
            mAgeScopes = new ArrayList<>(ageScopes);
            mAdapter = RegisterAgreementAdapter.createAgeScopeAdapter(context, mAgeScopes);
            mAdapter.setOnAgeScopeClickListener(
                    ageScope -> {
                        if (callback != null) {
                            callback.onAgeScopeSelected(ageScope);
                        }
                        dismiss();
                    });
            mRecyclerView.setAdapter(mAdapter);
        }

        /**
         * Refills the same list instance the adapter holds, so notifyDataSetChanged shows the new
         * rows; null data leaves the popup empty.
         */
        public void updateData(List<AgeAgreement.AgeScope> data) {
            mAgeScopes.clear();
            if (data != null) {
                mAgeScopes.addAll(data);
            }
            setDataSize(mAgeScopes.size());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the full country list and a working list; the adapter is bound to the working list
     * instance, and filtering edits that list in place before notifying.
     */
    public static class CountrySelectPopup extends BaseAnchorListPopup {

        private final List<AgeAgreement.Country> mAllCountries;
        private final List<AgeAgreement.Country> mWorkingCountries;
        private final RegisterAgreementAdapter mAdapter;
        private EditText mSearchEdit;

        private boolean mSearchEnabled = true;
        private Drawable mSearchDrawable;
        private Drawable mClearDrawable;

        public interface Callback {

            void onCountrySelected(AgeAgreement.Country country);
        }

        public CountrySelectPopup(
                Context context, List<AgeAgreement.Country> countries, Callback callback) {
            this(context, countries, callback, true);
        }

        public CountrySelectPopup(
                Context context,
                List<AgeAgreement.Country> countries,
                Callback callback,
                boolean searchEnabled) {
            super(
                    context,
                    ResourceUtils.getLayoutId(
                            context, "global_popupwindow_register_agreement"),
                    ResourceUtils.getViewId(context, "rv_register_agreement"));
            setMaxVisibleCount(6);
            // A null country list becomes empty, so the popup opens with no rows rather than
            // failing.
            mAllCountries = new ArrayList<>(countries == null ? new ArrayList<>() : countries);
            mWorkingCountries = new ArrayList<>(mAllCountries);
            setDataSize(mWorkingCountries.size());
            mAdapter =
                    RegisterAgreementAdapter.createCountryAdapter(context, mWorkingCountries);
            mAdapter.setOnCountryClickListener(
                    country -> {
                        if (callback != null) {
                            callback.onCountrySelected(country);
                        }
                        dismiss();
                    });
            mRecyclerView.setAdapter(mAdapter);

            mSearchEnabled = searchEnabled;
            // The search field may be absent from the layout; initSearchEdit and setSearchEnabled
            // both skip it when null.
            mSearchEdit = mContentView.findViewById(ResourceUtils.getViewId(context, "edit_query"));
            initSearchEdit(context);
            setSearchEnabled(mSearchEnabled);
        }

        private void initSearchEdit(Context context) {
            if (mSearchEdit == null) {
                return;
            }
            // Bounds are set by hand because setCompoundDrawables draws with each drawable's own
            // bounds rather than its intrinsic size.
            mSearchDrawable = mSearchEdit.getContext().getDrawable(ResourceUtils.getDrawableId(context, "global_common_search"));
            if (mSearchDrawable != null) {
                mSearchDrawable.setBounds(0, 0, mSearchDrawable.getIntrinsicWidth(), mSearchDrawable.getIntrinsicHeight());
            }
            mClearDrawable = mSearchEdit.getContext().getDrawable(ResourceUtils.getDrawableId(context, "global_common_close"));
            if (mClearDrawable != null) {
                mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
            }
            // The clear icon starts visible; the watcher below hides it once text changes to
            // empty, as setText("") in show does.
            mSearchEdit.setCompoundDrawables(mSearchDrawable, null, mClearDrawable, null);
            mSearchEdit.setCompoundDrawablePadding(DensityUtils.dp2px(8.0F));

            mSearchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit refilters the list and shows the clear icon only while the query
                    // is non-empty.
                    String query = s == null ? "" : s.toString();
                    filterCountries(query);
                    mSearchEdit.setCompoundDrawables(
                            mSearchDrawable, null, TextUtils.isEmpty(query) ? null : mClearDrawable, null);
                }
            });

            // Tapping the clear icon at the end of the field empties the search text
            mSearchEdit.setOnTouchListener((v, event) -> {
                // Hit test on release: the icon starts at width minus right padding, icon width
                // and drawable padding. Example: width 600, padding 20, icon 40, drawable padding
                // 16 gives 524, so a release at x 530 clears the text and consumes the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 is the right-hand drawable in the left, top, right, bottom order,
                    // and it is null while the query is empty.
                    Drawable drawableEnd = mSearchEdit.getCompoundDrawables()[2];
                    if (drawableEnd == null) {
                        // Returning false in every other case lets the field handle the touch
                        // normally for cursor placement and typing.
                        return false;
                    }
                    int end = mSearchEdit.getWidth()
                            - mSearchEdit.getPaddingRight()
                            - drawableEnd.getBounds().width()
                            - mSearchEdit.getCompoundDrawablePadding();
                    if (event.getX() >= end) {
                        mSearchEdit.setText("");
                        mSearchEdit.requestFocus();
                        return true;
                    }
                }
                return false;
            });
        }

        /**
         * Changes only visibility; the current filter and working list are left as they are.
         */
        public void setSearchEnabled(boolean enabled) {
            mSearchEnabled = enabled;
            if (mSearchEdit != null) {
                mSearchEdit.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void show(View anchorView) {
            // Clearing the text on show runs the watcher, so each opening starts with the full
            // unfiltered list.
            if (mSearchEnabled) {
                mSearchEdit.setText("");
            }
            super.show(anchorView);
        }

        private void filterCountries(String query) {
            // Matching is a case-insensitive substring test on name or code, with the query
            // trimmed. Example: " fr " becomes "fr" and matches code "FR"; a query that is empty
            // after trimming restores every country.
            String lower = query == null ? "" : query.trim().toLowerCase();
            mWorkingCountries.clear();
            if (TextUtils.isEmpty(lower)) {
                mWorkingCountries.addAll(mAllCountries);
            } else {
                for (AgeAgreement.Country country : mAllCountries) {
                    String name =
                            country.getCountryName() == null
                                    ? ""
                                    : country.getCountryName().toLowerCase();
                    String code =
                            country.getCountryCode() == null
                                    ? ""
                                    : country.getCountryCode().toLowerCase();
                    if (name.contains(lower) || code.contains(lower)) {
                        mWorkingCountries.add(country);
                    }
                }
            }
            // The popup height is sized from the filtered count before the adapter is told to
            // redraw.
            setDataSize(mWorkingCountries.size());
            mAdapter.notifyDataSetChanged();
        }
    }
}
