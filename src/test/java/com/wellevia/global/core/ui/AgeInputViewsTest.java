/*
 * Drives the age-input fragment inside the privacy-policy activity with a fixed list of three age
 * scopes. Each test checks one way of giving an age: the scope list, the seek bar, the date picker
 * filled field by field, or a typed age that opens the confirm dialog. openInput builds a fresh
 * screen for a given type through ScreenDriver. pick acts on whichever popup list the last tap
 * opened, so every pick must follow the tap that opens its list.
 */
package com.wellevia.global.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;
import com.wellevia.global.core.ui.view.DatePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The age input screen's views: each pick reaches the screen, which enables confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeInputViewsTest {
    /**
     * Parsed with Gson into AgeScope beans, so the fragment gets the shape it would get from JSON;
     * the contents are the texts read back from tv_age_select, and pick(2) selects the third, "18
     * or older".
     */
    private static final List<AgeAgreement.AgeScope> SCOPES = new Gson().fromJson(
            "[{\"id\":1,\"content\":\"Under 13\"},{\"id\":2,\"content\":\"13 to 17\"},{\"id\":3,\"content\":\"18 or older\"}]",
            new TypeToken<List<AgeAgreement.AgeScope>>() {
            }.getType());

    /**
     * The message's asterisk is where the typed age appears, as the dialog test reads "You entered
     * 30."; each call opens a new activity, so tests share no screen.
     */
    private static ScreenDriver openInput(int type) {
        return new ScreenDriver().open(ActivityPrivacyPolicy.class, FragmentUserAgeAuthenticityInput.class,
                FragmentUserAgeAuthenticityInput.createBundle(type, SCOPES, "Confirm your age", "You entered *.", "3"));
    }

    /**
     * Taps the row at that position of the pick list that is open.
     */
    private static void pick(int position) {
        // Robolectric records the newest popup on the application's shadow, and the assert fails
        // at once if the previous tap opened none.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // The popup content is either the list itself or a layout holding it under
        // rv_register_agreement.
        RecyclerView list = content instanceof RecyclerView ? (RecyclerView) content
                : content.findViewById(ResourceUtils.getViewId(content.getContext(), "rv_register_agreement"));
        // Laid out tall enough to hold every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        // Without a measure and layout the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null; 10000 px of height leaves room for rows
        // as far down as position 60 in the date test.
        list.layout(0, 0, 600, 10000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ScreenDriver.idle();
        // A row click must both apply the choice and dismiss the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void ageScopePickEnablesConfirm() {
        ScreenDriver screen = openInput(3);
        // Confirm starts disabled until some age has been given.
        assertFalse(screen.view("btn_confirm").isEnabled());
        screen.tap("img_age_show_more");
        pick(2);
        assertEquals("18 or older", screen.text("tv_age_select"));
        assertTrue(screen.view("btn_confirm").isEnabled());
    }

    @Test
    public void seekBarMoveEnablesConfirm() {
        ScreenDriver screen = openInput(6);
        SeekBar seekBar = screen.view("seekBar");
        // setProgress reaches the change listener as a drag would; idle lets the posted UI updates
        // run before the bubble is read.
        seekBar.setProgress(20);
        ScreenDriver.idle();
        // The bubble shows the progress value itself, here 20.
        assertEquals("20", screen.text("tvBubble"));
        assertTrue(screen.view("btn_confirm").isEnabled());
    }

    @Test
    public void birthDatePickedFieldByFieldEnablesConfirm() {
        ScreenDriver screen = openInput(1);
        DatePickerView picker = screen.view("global_data_picker");
        screen.tap("select_year");
        pick(60);
        // A year alone does not enable confirm while month and day are still unset.
        assertFalse(screen.view("btn_confirm").isEnabled());
        screen.tap("select_month");
        pick(0);
        screen.tap("select_day");
        pick(14);
        // Month row 0 and day row 14 give 01 and 15, so the date ends in 0115 whatever year row 60
        // stands for; the failure message shows the actual date.
        assertTrue(picker.getDate(), picker.getDate().matches("\\d{4}0115"));
        assertTrue(screen.view("btn_confirm").isEnabled());
    }

    @Test
    public void confirmDialogShowsTheAgeAndCancelSendsNothing() {
        ScreenDriver screen = openInput(2);
        screen.type("global_age_edit", "30").tap("btn_confirm");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The asterisk in the message passed by openInput is replaced by the typed 30.
        assertEquals("You entered 30.", screen.textOf(ShadowDialog.getLatestDialog(), "global_alert_content"));
        ScreenDriver.tapDialog("global_alert_negative");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling starts no activity, so nothing reaches the server step.
        assertEquals(null, shadowOf(screen.activity).getNextStartedActivity());
    }
}
