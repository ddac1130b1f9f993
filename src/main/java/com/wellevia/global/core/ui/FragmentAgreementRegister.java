/*
 * Drives the registration agreement form for one login session. onInitData takes the LoginBean
 * from the fragment arguments and builds the working state with refreshDataState. onInitView then
 * wires the title, the two dropdowns, the birthday picker, the age field, the checkbox list and
 * the confirm button, all of which read that state. Choosing another country requests a new
 * AgeAgreement and reruns refreshDataState and refreshView. Every input change ends in
 * updateConfirmBtnState, which enables confirm only when the country type's input is filled and
 * every required id is ticked. The state these steps share is mAgeAgreement, the two id sets, and
 * the item lists that the adapters display.
 */
package com.wellevia.global.core.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.AgeUtils;
import com.wellevia.global.base.utils.DensityUtils;
import com.wellevia.global.base.utils.FileUtils;
import com.wellevia.global.base.utils.JsonUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.SkinResUtils;
import com.wellevia.global.base.utils.TimeUtils;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.base.utils.ViewUtils;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.adapter.RegisterAgreementAdapter;
import com.wellevia.global.core.adapter.RegisterAgreementCheckBoxAdapter;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserPrivacyResultBean;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;
import com.wellevia.global.core.bean.user_privacy.UserPrivacyMap;
import com.wellevia.global.core.internal.login.LoginSessionUtils;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.net.UserAgeApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.AlertDialogUtil;
import com.wellevia.global.core.web.ActivityConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Registration agreement screen. It collects a birth date, an age or an age scope according to the
 * selected country's type, tracks which agreement items are ticked, and submits both through
 * UserAgeApi.readUserPrivacy.
 */
public class FragmentAgreementRegister extends BaseLanguageFragment {

    /**
     * Argument key for the LoginBean parcelable that the caller puts in the fragment's arguments;
     * onInitData reads it back under the same key.
     */
    public static final String AGREEMENT_LOGIN_DATA = "agreement_login_data";
    /**
     * Prefix for the warning logged when the country agreement request fails.
     */
    public static final String TAG = "---FragmentAgreementRegister---";

    @ViewMapping(str_ID = "global_nav_bar_agreement", type = "id")
    private SdkHeadTitleView mTitle;

    @ViewMapping(str_ID = "global_country_current_select", type = "id")
    TextView mCountryCurrentSelect;

    @ViewMapping(str_ID = "global_show_country", type = "id")
    ImageView mImgCountryShowMore;

    @ViewMapping(str_ID = "group_birthday_select", type = "id")
    Group mBirthdaySelectGroup;

    @ViewMapping(str_ID = "view_birthday_selector", type = "id")
    View mBirthdaySelect;

    /**
     * Shows the chosen birthday as yyyy.MM.dd. Empty text means no date is chosen, which keeps
     * confirm disabled for the birthday type and is parsed back on submit.
     */
    @ViewMapping(str_ID = "tv_dd", type = "id")
    TextView mBirthdayCurrent;

    @ViewMapping(str_ID = "edit_age_input", type = "id")
    EditText mAgeEdit;

    @ViewMapping(str_ID = "tv_agreement_hint", type = "id")
    TextView mAgreementHint;

    @ViewMapping(str_ID = "global_country_selector", type = "id")
    View mViewCountrySelect;

    @ViewMapping(str_ID = "view_age_selector", type = "id")
    View mViewAgeSelect;

    @ViewMapping(str_ID = "group_age_edit", type = "id")
    Group mAgeEditGroup;

    @ViewMapping(str_ID = "group_age", type = "id")
    Group mAgeGroup;

    @ViewMapping(str_ID = "img_age_show_more", type = "id")
    ImageView mImgAgeShowMore;

    /**
     * Shows the chosen age scope's content. updateConfirmBtnState checks this text, not
     * currentAgeScopeId, to decide whether a scope was picked.
     */
    @ViewMapping(str_ID = "tv_age_select", type = "id")
    TextView mAgeSelect;

    @ViewMapping(str_ID = "global_rv_checkbox", type = "id")
    RecyclerView mCheckboxRv;

    @ViewMapping(str_ID = "btn_confirm", type = "id")
    Button mConfirmBtn;

    /**
     * Supplies uid, token and ticket for the submit call, and receives the age results before it
     * is handed on to the login flow.
     */
    private LoginBean mLoginBean;
    /**
     * Both popups are created in onInitView. The close, back and dropdown handlers call isShowing
     * on both, so both must exist before any of those handlers runs.
     */
    private PopupWindow mAgePopupWindow;
    private PopupWindow mCountryPopupWindow;

    private RecyclerView mRvAgeList;
    private RecyclerView mRvCountryList;

    private RegisterAgreementAdapter mRegisterAgeAdapter;
    private RegisterAgreementAdapter mRegisterCountryAdapter;
    private RegisterAgreementCheckBoxAdapter mRegisterCheckBoxAdapter;

    /**
     * Agreement for the currently selected country. refreshDataState replaces it, and every
     * handler reads it at call time rather than caching its values.
     */
    private AgeAgreement mAgeAgreement;

    /**
     * Ids that must be ticked before confirm is enabled: items with needCheck 1 plus every
     * non-checkbox item.
     */
    private Set<Integer> mNeedCheckedIds = new HashSet<>();
    /**
     * Ids currently counted as ticked. It is sent as textCheckboxIds on submit, and
     * updateConfirmBtnState compares it against mNeedCheckedIds.
     */
    private Set<Integer> mCurrentCheckedIds = new HashSet<>();

    /**
     * Set only in onInitData from the first agreement. A later country change does not replace it,
     * so the dropdown keeps the initial country list.
     */
    private List<AgeAgreement.Country> mCountryList = new ArrayList<>();
    /**
     * Shared by reference with the checkbox adapter. Its contents are replaced in place with
     * clear/addAll, so the adapter sees the new items after notifyDataSetChanged.
     */
    private List<AgeAgreement.TextCheckbox> mFlattenItems = new ArrayList<>();

    /**
     * Shared by reference with the age scope adapter and refilled in place by refreshDataState,
     * for the same reason as mFlattenItems.
     */
    private List<AgeAgreement.AgeScope> mAgeItems = new ArrayList<>();
    /**
     * Id of the picked age scope, sent as ageScopeId. It stays -1 until the user picks one.
     */
    private int currentAgeScopeId = -1;

    @Override
    protected String getLayoutId() {
        return "global_fragment_agreement_register";
    }

    @Override
    protected void onInitData() {
        // Without arguments nothing is initialised, and the view setup that reads mAgeAgreement
        // depends on this step having set it.
        if(getArguments() != null){
            mLoginBean = getArguments().getParcelable(AGREEMENT_LOGIN_DATA);
            refreshDataState(mLoginBean.getUserPrivacyMap().getAgeAgreement());
            mCountryList = mLoginBean.getUserPrivacyMap().getAgeAgreement().getCountryList();
        }
    }

    private void demoTest() {
        try {
            UserPrivacyMap userPrivacyMap = JsonUtils.fromJson(FileUtils.readStream(
                    mActivity.getAssets().open("user.json")), UserPrivacyMap.class);
            mLoginBean.setUserPrivacyMap(userPrivacyMap);
            refreshDataState(mLoginBean.getUserPrivacyMap().getAgeAgreement());
            mCountryList = mLoginBean.getUserPrivacyMap().getAgeAgreement().getCountryList();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initTitle();
        setStyleVisibility();
        initCountrySelect();
        initAgeSelector();
        initBirthdaySelector();
        initAgeEdit();
        initAgreementRecycle();
        initConfirmBtn();
    }

    private void initTitle(){
        // Only the close action is shown. clickNavBack is left empty because the back arrow is
        // hidden.
        mTitle.setLeftVisibility(View.GONE);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setBottomLineVisibility(View.GONE);
        mTitle.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {}

            @Override
            public void clickNavClose() {
                // Closing returns to login and also dismisses either open dropdown, so no popup is
                // left anchored to the departing fragment.
                LoginSessionUtils.navigateToLogin(mActivity,FragmentAgreementRegister.this);
                if(mAgePopupWindow.isShowing()){
                    hideAgePopupWindow();
                }
                if(mCountryPopupWindow.isShowing()){
                    hideCountryPopupWindow();
                }
            }
        });
    }

    private void setStyleVisibility(){
        // Confirm starts disabled on every call, including the one made after a country change.
        // Only updateConfirmBtnState turns it back on.
        mConfirmBtn.setClickable(false);
        mConfirmBtn.setBackground(SkinResUtils.getDrawable(mActivity,
                "global_lib_legal_notentergame_img", "global_lib_btn_disable_selector"));
        mCountryCurrentSelect.setText(mAgeAgreement.getCurrentCountry().getCountryName());
        Integer type = mAgeAgreement.getCurrentCountry().getType();
        // The type chooses one input: 1 shows the birthday picker, 2 the age field and 3 the age
        // scope dropdown. Any other value hides all three and the hint, leaving only the
        // checkboxes to decide.
        if(type == 1){
            String defaultDate = mAgeAgreement.getDefaultDateV2();
            LogUtils.d("mAgeAgreement : " + mAgeAgreement.toString());
            // The default is stored as yyyyMMdd, which the picker parses with that pattern, and is
            // shown in the picker's dotted form. For example, 20050314 becomes 2005.03.14.
            mBirthdayCurrent.setText(TextUtils.isEmpty(defaultDate) ?
                    "" : TimeUtils.convertFormat(defaultDate, "yyyy.MM.dd",
                    "yyyyMMdd"));
            mBirthdaySelectGroup.setVisibility(View.VISIBLE);
            mAgeGroup.setVisibility(View.GONE);
            mAgeEditGroup.setVisibility(View.GONE);
            mAgreementHint.setVisibility(View.VISIBLE);
        }else if(type == 2){
            mBirthdaySelectGroup.setVisibility(View.GONE);
            mAgeGroup.setVisibility(View.GONE);
            mAgeEditGroup.setVisibility(View.VISIBLE);
            mAgreementHint.setVisibility(View.VISIBLE);
        }else if(type == 3){
            mBirthdaySelectGroup.setVisibility(View.GONE);
            mAgeGroup.setVisibility(View.VISIBLE);
            mAgeEditGroup.setVisibility(View.GONE);
            mAgreementHint.setVisibility(View.VISIBLE);
        }else{//出生日期、输入年龄、选择年龄段业务不需要
            mBirthdaySelectGroup.setVisibility(View.GONE);
            mAgeGroup.setVisibility(View.GONE);
            mAgeEditGroup.setVisibility(View.GONE);
            mAgreementHint.setVisibility(View.GONE);
        }
    }

    private void initCountrySelect(){
        String countryName = mAgeAgreement.getCurrentCountry().getCountryName();
        mCountryCurrentSelect.setText(countryName);
        // The popup takes the width of the selector row, and each row's height is used later as
        // the unit for the list height.
        int viewWidth = ViewUtils.getWidth(mViewCountrySelect);
        int itemHeight = ViewUtils.getHeight(mViewCountrySelect);
        View measurePopupWindow = LayoutInflater.from(mActivity).
                inflate(ResourceUtils.getLayoutId(mActivity,
                        "global_popupwindow_register_agreement"), null);
        // The content view is inflated once here and kept. Each later open only resizes its list.
        mCountryPopupWindow = new PopupWindow(measurePopupWindow,viewWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        mCountryPopupWindow.setAnimationStyle(ResourceUtils.getStyleId(mActivity,"pop_anim_style"));
        mCountryPopupWindow.setBackgroundDrawable(new ColorDrawable());

        mRvCountryList = measurePopupWindow.findViewById(ResourceUtils.getViewId(mActivity,
                "rv_register_agreement"));
        mRvCountryList.setLayoutManager(new LinearLayoutManager(mActivity));
        mRegisterCountryAdapter = RegisterAgreementAdapter.createCountryAdapter(mActivity,mCountryList);
        mRegisterCountryAdapter.setOnCountryClickListener(new RegisterAgreementAdapter.OnItemClickListener<AgeAgreement.Country>() {
            @Override
            public void onItemClick(AgeAgreement.Country country) {
                // The request carries the tapped country's code and name. The result replaces the
                // whole agreement state rather than patching it.
                UserAgeApi.requestAgeAgreement(mActivity,country.getCountryCode(),country.getCountryName(),new BaseObserver<UserPrivacyMap>(mActivity) {
                    @Override
                    protected void onError(int code, String errorMsg) {
                        LogUtils.w(TAG + "code : " + code + " errorMsg : " + errorMsg);
                        ToastUtils.show(ResourceUtils.getString(mActivity,"global_lib_net_error_hint"));
                    }

                    @Override
                    protected String setTag() {
                        return mActivity.toString();
                    }

                    @Override
                    protected void onSuccess(UserPrivacyMap userPrivacyMap) {
                        // refreshDataState must run before refreshView, because setStyleVisibility
                        // and the adapters read the new mAgeAgreement and the refilled lists.
                        refreshDataState(userPrivacyMap.getAgeAgreement());
                        refreshView();
                    }
                });
                // The popup closes at once. The country, checkboxes and form change only when
                // requestAgeAgreement succeeds. On error the previous country stays in force.
                hideCountryPopupWindow();
            }
        });
        mRvCountryList.setAdapter(mRegisterCountryAdapter);

        mImgCountryShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open age list is closed first, so at most one dropdown is open when the
                // country list opens.
                if(mAgePopupWindow.isShowing()){
                    hideAgePopupWindow();
                }
                if (mCountryPopupWindow.isShowing()) {
                    hideCountryPopupWindow();
                }else{
                    mImgCountryShowMore.setImageResource(ResourceUtils.getDrawableId(mActivity,"global_lib_icon_drop_up"));
                    // The list shows at most five rows and scrolls past that. For example, 8
                    // countries with a 120px row give 120 * min(8, 5) = 600px.
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(viewWidth,itemHeight * Math.min(mCountryList.size(),5));
                    mRvCountryList.setLayoutParams(layoutParams);
                    // The popup is dropped 4dp below the selector row and centred horizontally on
                    // it.
                    mCountryPopupWindow.showAsDropDown(mViewCountrySelect,0,DensityUtils.dp2px(4.0F), Gravity.CENTER_HORIZONTAL);
                }
            }
        });
    }

    /**
     * The arrow is reset to point down together with the dismissal, so the icon always matches
     * whether the list is open.
     */
    private void hideCountryPopupWindow() {
        mImgCountryShowMore.setImageResource(ResourceUtils.getDrawableId(mActivity,"global_lib_icon_drop_down"));
        mCountryPopupWindow.dismiss();
    }

    private void initBirthdaySelector(){
        String defaultDate = mAgeAgreement.getDefaultDateV2();
        mBirthdayCurrent.setText(TextUtils.isEmpty(defaultDate) ?
                "" : TimeUtils.convertFormat(defaultDate, "yyyy.MM.dd",
                "yyyyMMdd"));
        // Both the picker callback and setStyleVisibility set this text, and either one
        // re-evaluates confirm through this watcher.
        mBirthdayCurrent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                updateConfirmBtnState();
            }
        });
        mBirthdaySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar currentDate;
                // The default and the minimum date below are read from the current agreement, so
                // after a country change the picker opens on the new agreement's default.
                if (TextUtils.isEmpty(mAgeAgreement.getDefaultDateV2())) {
                    currentDate = Calendar.getInstance();
                } else {
                    currentDate = AgeUtils.parseDate(mAgeAgreement.getDefaultDateV2(), "yyyyMMdd");
                }

                // DatePicker months are zero based, hence month + 1. Picking March 14, 2005 gives
                // year 2005, month 2, day 14 and the text 2005.03.14.
                DatePickerDialog pickerDialog = new DatePickerDialog(mActivity, (datePicker, year, month, dayOfMonth) -> {
                    String date = String.format(Locale.getDefault(), "%04d.%02d.%02d", year, month + 1, dayOfMonth);
                    mBirthdayCurrent.setText(date);
                }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

                // A non-empty minimum date blocks earlier days in the picker. An empty one leaves
                // the picker unbounded below.
                String minDateV2 = mAgeAgreement.getMinDateV2();
                if (!TextUtils.isEmpty(minDateV2)) {
                    currentDate = AgeUtils.parseDate(minDateV2, "yyyyMMdd");
                    pickerDialog.getDatePicker().setMinDate(currentDate.getTimeInMillis());
                }

                pickerDialog.show();
            }
        });
    }

    private void initAgeEdit(){
        mAgeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                updateConfirmBtnState();
            }
        });
        // The filter admits only whole values from 1 to 99. Typing 1 then 2 gives 12, which is
        // kept, and a third digit giving 123 is dropped. A leading 0 parses as 0 and is refused,
        // and non-digits fail parsing and are refused.
        mAgeEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {//限制EditText输入1到99的数字
                try {
                    // The filter rebuilds the text as it would look after the edit: the old text
                    // before dstart, then the new characters, then the old text after dend.
                    String input = dest.toString().substring(0, dstart) + source.toString() + dest.toString().substring(dend);
                    if (input.isEmpty()) {
                        // An empty result is allowed, so the user can delete the last digit.
                        return null;
                    }
                    int value = Integer.parseInt(input);
                    if (value >= 1 && value <= 99) {
                        return null;
                    }
                } catch (NumberFormatException ignored) {
                }
                // Returning an empty string discards the typed characters and keeps the previous
                // text.
                return "";
            }
        }});
    }

    private void initAgeSelector(){
        int selectWidth = ViewUtils.getWidth(mViewAgeSelect);
        int itemHeight = ViewUtils.getHeight(mViewAgeSelect);
        View measurePopupWindow = LayoutInflater.from(mActivity).
                inflate(ResourceUtils.getLayoutId(mActivity,
                        "global_popupwindow_register_agreement"), null);
        mAgePopupWindow = new PopupWindow(measurePopupWindow,selectWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        mAgePopupWindow.setAnimationStyle(ResourceUtils.getStyleId(mActivity,"pop_anim_style"));
        mAgePopupWindow.setBackgroundDrawable(new ColorDrawable());

        mRvAgeList = measurePopupWindow.findViewById(ResourceUtils.getViewId(mActivity,
                "rv_register_agreement"));
        mRvAgeList.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter holds mAgeItems, so it shows whatever the latest refreshDataState put there.
        mRegisterAgeAdapter = RegisterAgreementAdapter.createAgeScopeAdapter(mActivity,mAgeItems);
        mRegisterAgeAdapter.setOnAgeScopeClickListener(new RegisterAgreementAdapter.OnItemClickListener<AgeAgreement.AgeScope>() {
            @Override
            public void onItemClick(AgeAgreement.AgeScope ageScope) {
                mAgeSelect.setText(ageScope.getContent());
                // Picking a scope sets the label and the id together and then re-checks confirm,
                // because this label has no text watcher.
                currentAgeScopeId = ageScope.getId();
                hideAgePopupWindow();
                updateConfirmBtnState();
            }
        });
        mRvAgeList.setAdapter(mRegisterAgeAdapter);

        mImgAgeShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAgePopupWindow.isShowing()){
                    hideAgePopupWindow();
                }else{
                    mImgAgeShowMore.setImageResource(ResourceUtils.getDrawableId(mActivity,"global_lib_icon_drop_up"));
                    // The height is five rows at most, counted from the current agreement's scope
                    // list, in the same way as the country dropdown.
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(selectWidth,itemHeight * Math.min(mAgeAgreement.getAgeScopeList().size(),5));
                    mRvAgeList.setLayoutParams(layoutParams);
                    mAgePopupWindow.showAsDropDown(mViewAgeSelect,0,DensityUtils.dp2px(4.0F), Gravity.CENTER_HORIZONTAL);
                }
            }
        });
    }

    private void hideAgePopupWindow() {
        mImgAgeShowMore.setImageResource(ResourceUtils.getDrawableId(mActivity,"global_lib_icon_drop_down"));
        mAgePopupWindow.dismiss();
    }

    private void initAgreementRecycle(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRegisterCheckBoxAdapter = new RegisterAgreementCheckBoxAdapter(mActivity, mFlattenItems);
        mRegisterCheckBoxAdapter.setOnCheckBoxClickListener(
                new RegisterAgreementCheckBoxAdapter.OnCheckBoxClickListener() {
            @Override
            public void onClick(AgeAgreement.TextCheckbox textCheckbox) {
                // A tap flips the tapped item between 0 and 1 and applies that state through
                // updateCheckedState over both lists.
                int state = (textCheckbox.getState() == 0) ? 1 : 0;
                // The checkbox list comes first and the read-then-agree list second, the same
                // order refreshDataState uses, so the flattened order stays stable.
                List<AgeAgreement.TextCheckbox> allAgeAgreements = new ArrayList<>();
                allAgeAgreements.addAll(mAgeAgreement.getTextCheckboxList());
                allAgeAgreements.addAll(mAgeAgreement.getReadThenAgreeList());
                List<AgeAgreement.TextCheckbox> updateState =
                        AgeAgreement.TextCheckbox.updateCheckedState(allAgeAgreements, textCheckbox,state);
                mFlattenItems.clear();
                mFlattenItems.addAll(AgeAgreement.TextCheckbox.flattenItems(updateState,0));
                mCurrentCheckedIds.clear();
                // This must match refreshDataState. Checked items with a nonzero id count as
                // ticked, and non-checkbox items always count, otherwise their required ids would
                // drop out and keep the confirm button disabled.
                for(AgeAgreement.TextCheckbox item : mFlattenItems){
                    if(item.state == 1 && item.getId() != 0){
                        mCurrentCheckedIds.add(item.getId());
                    }
                    if (!item.isCheckBox){
                        mCurrentCheckedIds.add(item.getId());
                    }
                }

                Handler mainHandle = new Handler(Looper.getMainLooper());
                // The list refresh is posted to a later main-thread message, so it runs after the
                // current click callback returns rather than inside it.
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        mRegisterCheckBoxAdapter.notifyDataSetChanged();
                    }
                });

                // This runs synchronously on the rebuilt id set and does not wait for the posted
                // list refresh.
                updateConfirmBtnState();
            }
        });
        mCheckboxRv.setLayoutManager(layoutManager);
        mCheckboxRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mCheckboxRv.setAdapter(mRegisterCheckBoxAdapter);
    }
    
    private void initConfirmBtn(){
        mConfirmBtn.setBackground(SkinResUtils.getDrawable(mActivity,
                "global_lib_legal_notentergame_img", "global_lib_btn_disable_selector"));
        mConfirmBtn.setOnClickListener(new SafeOnClickListener(mActivity) {
            @Override
            public void onSafeClick(View v) {
                Map<String,String> map = new HashMap<>();
                map.put("type","5");
                map.put("countryCode",mAgeAgreement.getCurrentCountry().getCountryCode());
                // In the birthday case the dotted display text is parsed back to a date.
                if(mAgeAgreement.getCurrentCountry().getType() == AgeAgreement.TYPE_BIRTHDAY_SELECTOR){
                    Calendar date = AgeUtils.parseDate(mBirthdayCurrent.getText().toString(),"yyyy.MM.dd");
                    // A date later than TimeUtils.getCurrentTime() is refused with a toast, and
                    // nothing is sent.
                    if(date.getTimeInMillis() > TimeUtils.getCurrentTime()){
                        Toast.makeText(mActivity,ResourceUtils
                                .getString(mActivity,"global_lib_register_out_of_range"),Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        // The value is sent in yyyyMMdd form, the reverse of the display
                        // conversion, so 2005.03.14 is sent as 20050314.
                        map.put("birthDate",TimeUtils.convertFormat(mBirthdayCurrent.getText().toString(),
                                "yyyyMMdd","yyyy.MM.dd"));
                    }
                }
                if(mAgeAgreement.getCurrentCountry().getType() == AgeAgreement.TYPE_AGE_EDITOR){
                    if(Integer.parseInt(mAgeEdit.getText().toString()) > 99){
                        Toast.makeText(mActivity,ResourceUtils
                                .getString(mActivity,"global_lib_register_out_of_range"),Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        map.put("age",mAgeEdit.getText().toString());
                    }
                }
                if(mAgeAgreement.getCurrentCountry().getType() == AgeAgreement.TYPE_AGE_SCOPE){
                    // Sent as a string. Confirm is enabled only once the scope label is filled,
                    // which happens in the same handler that sets this id.
                    map.put("ageScopeId",String.valueOf(currentAgeScopeId));
                }

                // textCheckboxIds uses the set's toString form, so ticked ids 3 and 7 are sent as
                // "[3, 7]" or "[7, 3]", because HashSet iteration order is unspecified. When
                // nothing counts as ticked the key is omitted entirely.
                if (!mCurrentCheckedIds.isEmpty()) {
                    map.put("textCheckboxIds", mCurrentCheckedIds.toString());
                }
                UserAgeApi.readUserPrivacy(mActivity, mLoginBean.getUid(), mLoginBean.getToken(), mLoginBean.getTicket(), map, new BaseObserver<UserPrivacyResultBean>(mActivity) {
                    @Override
                    protected void onError(int code, String errorMsg) {
                        LogUtils.e("---UIObserver---   userPrivacyRead fail: code:"+code+"  errorMsg:" + errorMsg);
                        // Only network failures reach the user as a toast. Other error codes are
                        // just logged, and the form stays as it is.
                        if (code == ResponseObserver.NETWORK_ERROR) {
                            ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                        }
                    }

                    @Override
                    protected String setTag() {
                        return toString();
                    }

                    @Override
                    protected void onSuccess(UserPrivacyResultBean userPrivacyResult) {
                        // The returned age, adult flag and age country are copied onto mLoginBean
                        // before any branch, so the final navigation carries them.
                        mLoginBean.setAge(userPrivacyResult.getAge());
                        mLoginBean.setIsAdult(userPrivacyResult.getIsAdult());
                        mLoginBean.setAgeCountryCode(userPrivacyResult.getAgeCountryCode());
                        // The result leads to one of three paths. A guardian block message shows a
                        // dialog and then returns to login. A guardian URL opens a web page and
                        // returns to login when it closes. Otherwise login continues with the
                        // updated bean.
                        if (!TextUtils.isEmpty(userPrivacyResult.getGuardianBlockMsg())) {
                            AlertDialogUtil.showMessageDialog(mActivity, userPrivacyResult.getGuardianBlockMsg(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_guardian_untreated"));
                                    LoginSessionUtils.navigateToLogin(mActivity,FragmentAgreementRegister.this);
                                }
                            });
                        } else if(!TextUtils.isEmpty(userPrivacyResult.getGuardianUrl())){
                            ActivityConfig.Builder builder = new ActivityConfig.Builder().setLoadWithOverviewMode(true);
                            // The callback is registered on SdkManager before the page opens, so
                            // onWebClose is in place when the user leaves the guardian page.
                            SdkManager.getInstance().setActivityDetailCallback(new IGlobalSdkAPICallback.IGetActivityDetailCallback() {
                                @Override
                                public void onFail(int code, String errorMsg) {

                                }

                                @Override
                                public void onJsAction(String data) {

                                }

                                @Override
                                public void onWebClose() {
                                    ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_guardian_untreated"));
                                    LoginSessionUtils.navigateToLogin(mActivity,FragmentAgreementRegister.this);
                                }
                            });
                            ActivitySdkManager.openActivity(mActivity,builder, userPrivacyResult.getGuardianUrl(),true);
                        }else {
                            // Only this path passes mLoginBean and its login type to
                            // navigateToLogin. The guardian paths return to login without them.
                            LoginSessionUtils.navigateToLogin(mActivity, FragmentAgreementRegister.this,
                                    mLoginBean, mLoginBean.getLoginType());
                        }
                    }
                });
            }
        });
        // setOnClickListener makes the button clickable again, so the inputs are checked after the
        // listener is attached. Only updateConfirmBtnState enables it, once the inputs are
        // complete, which a preset birthday or a type with no input may already be at start.
        updateConfirmBtnState();
    }

    /**
     * Rebuilds all derived state from one agreement. It sets mAgeAgreement, the flattened checkbox
     * items, the age scopes and both id sets, so after it runs nothing from the previous country
     * remains in them.
     */
    private void refreshDataState(AgeAgreement ageAgreement){
        mAgeAgreement = ageAgreement;
        mFlattenItems.clear();
        List<AgeAgreement.TextCheckbox > allAgeAgreements = new ArrayList<>();
        allAgeAgreements.addAll(AgeAgreement.TextCheckbox.updateCheckBoxVisibility(mAgeAgreement.getTextCheckboxList(),true));
        allAgeAgreements.addAll(AgeAgreement.TextCheckbox.updateCheckBoxVisibility(mAgeAgreement.getReadThenAgreeList(),false));
        // Both lists are flattened from depth 0 into the single list the checkbox adapter shows.
        List<AgeAgreement.TextCheckbox > flattenItem = AgeAgreement.TextCheckbox.flattenItems(allAgeAgreements,0);
        mFlattenItems.addAll(flattenItem);
        // When the agreement has no scope list, mAgeItems keeps the scopes it already had.
        if(mAgeAgreement.getAgeScopeList() != null){
            mAgeItems.clear();
            mAgeItems.addAll(mAgeAgreement.getAgeScopeList());
        }
        mNeedCheckedIds.clear();
        mCurrentCheckedIds.clear();
        // Example: items id 3 (checkbox, needCheck 1), id 5 (checkbox, needCheck 0) and id 7
        // (non-checkbox) give need {3, 7} and ticked {7}. Confirm waits for 3 to be ticked.
        for(AgeAgreement.TextCheckbox item : mFlattenItems){
            if(item.needCheck == 1){
                mNeedCheckedIds.add(item.getId());
            }

            // 非复选框样式的条目视为已勾选且必须勾选
            if (!item.isCheckBox) {
                mCurrentCheckedIds.add(item.getId());
                mNeedCheckedIds.add(item.getId());
            }
        }
    }

    /**
     * Re-applies the visibility for the new type and redraws both lists from the refilled shared
     * data.
     */
    private void refreshView(){
        setStyleVisibility();
        mRegisterCheckBoxAdapter.notifyDataSetChanged();
        mRegisterAgeAdapter.notifyDataSetChanged();
        // The age text and the scope label are cleared so that no value from the previous
        // country's form still counts as filled in.
        mAgeEdit.setText("");
        mAgeSelect.setText("");
    }
    
    /**
     * Computes one flag from the type's input and the id sets, and applies it to both the
     * clickability and the background of confirm.
     */
    private void updateConfirmBtnState(){
        boolean canSubmit = false;
        switch (mAgeAgreement.getCurrentCountry().getType()){
            case AgeAgreement.TYPE_BIRTHDAY_SELECTOR:
                if (TextUtils.isEmpty(mBirthdayCurrent.getText().toString())) {
                    canSubmit = false;
                } else {
                    // containsAll is true when mNeedCheckedIds is empty, so with no required ids
                    // only the date matters.
                    canSubmit = mCurrentCheckedIds.containsAll(mNeedCheckedIds);
                }
                break;
            case AgeAgreement.TYPE_AGE_EDITOR:
                if(TextUtils.isEmpty(mAgeEdit.getText())){
                    canSubmit = false;
                }else{
                    canSubmit = mCurrentCheckedIds.containsAll(mNeedCheckedIds);
                }
                break;
            case AgeAgreement.TYPE_AGE_SCOPE:
                if(TextUtils.isEmpty(mAgeSelect.getText())){
                    canSubmit = false;
                }else{
                    canSubmit = mCurrentCheckedIds.containsAll(mNeedCheckedIds);
                }
                break;
            default:
                // Types with no age input depend only on the ticks. Example: need {3, 7} with
                // ticked {7} is false, and once 3 is ticked it becomes true.
                canSubmit = mCurrentCheckedIds.containsAll(mNeedCheckedIds);
                break;
        }

        mConfirmBtn.setClickable(canSubmit);
        mConfirmBtn.setBackground(canSubmit ? SkinResUtils.getDrawable(mActivity, "global_lib_legal_entergame_img", "global_lib_btn_normal_selector") : SkinResUtils.getDrawable(mActivity,
                "global_lib_legal_notentergame_img", "global_lib_btn_disable_selector"));
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it returns to login and dismisses whichever dropdown
        // is open.
        LoginSessionUtils.navigateToLogin(mActivity, this);
        if(mAgePopupWindow.isShowing()){
            hideAgePopupWindow();
        }
        if(mCountryPopupWindow.isShowing()){
            hideCountryPopupWindow();
        }
    }

    @Override
    protected void refreshViewForLanguageChanged(Context baseContext) {

    }
}
