/*
 * Drives the shared widgets inside an activity through clicks, key events and measure, layout and
 * draw passes, and checks what reaches their listeners. The tests share the heard list, which
 * every listener appends to, so each assertion compares the exact order of callbacks: a missing,
 * extra or reordered callback fails the test. The last two tests are layout checks, and the draw
 * test passes as long as nothing throws.
 */
package com.brilanor.appmaster.module.common.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilanor.appmaster.MainActivity;
import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.common.view.dropdownmenu.DropdownButton;
import com.brilanor.appmaster.module.common.view.dropdownmenu.DropdownItem;
import com.brilanor.appmaster.module.common.view.dropdownmenu.DropdownListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Callback values in the order they arrived; JUnit makes a fresh instance, and so an empty
     * list, for each test.
     */
    private final List<Object> heard = new ArrayList<>();

    @Test
    public void rowAndCustomViewClicksReachTheirListenersWithTheValue() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearItemView row = new LinearItemView(activity, null);
        // The row listener receives the clicked row itself, which is why the row object appears in
        // the expected list.
        row.setOnLiearItemClickListener(heard::add);
        row.setCustomViewType(activity.getResources().getInteger(R.integer.CheckBox));
        row.setOnCustomViewClickListener((view, value) -> heard.add(value));
        // Reaches the row listener with row; the custom view click next gives the checkbox's new
        // state, true.
        row.performClick();
        row.getCustomView().performClick();
        row.setCustomViewType(activity.getResources().getInteger(R.integer.Button));
        // A Button custom view reports its value as the resolved string, not as the resource id.
        row.setCustomViewValue(R.string.common_setting);
        row.getCustomView().performClick();
        LinearItemView plain = new LinearItemView(activity, null);
        plain.setOnLiearItemClickListener(heard::add);
        plain.setCustomViewType(activity.getResources().getInteger(R.integer.CheckBox));
        // plain has no custom-view listener, so this click reaches its row listener, which
        // receives plain.
        plain.getCustomView().performClick();
        assertEquals(Arrays.asList(row, true, activity.getString(R.string.common_setting), plain), heard);
    }

    @Test
    public void radioGroupsChooseByIndex() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts with index 1 chosen; the listener hears only later choices.
        CustomRadioGroup group = RadioGroupDialogs.createPermissionRadioGroup(activity, 1, heard::add);
        assertEquals(1, group.getSelectedIndex());
        group.getChildAt(0).performClick();
        // Clicking the already chosen child again adds nothing, which is why 0 appears once in the
        // expected list.
        group.getChildAt(0).performClick();
        // The initial value "c" is matched against the labels to select index 2.
        CustomRadioGroup common = RadioGroupDialogs.createCommonRadioGroup(activity, new String[]{"a", "b", "c"}, "c", heard::add);
        assertEquals(2, common.getSelectedIndex());
        common.getChildAt(1).performClick();
        assertEquals(Arrays.asList(0, 1), heard);
        assertTrue(common.getRadioButton(common.getChildAt(1)).isChecked());
        assertFalse(common.getRadioButton(common.getChildAt(2)).isChecked());
    }

    @Test
    public void dialogButtonsCallTheirListenerAndANonCancelableDialogStaysOnKeys() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomAlertDialog dialog = new CustomAlertDialog.Builder(activity).setTitle("t").setMessage("m")
                .setPositiveButton(R.string.common_sure, (d, which) -> heard.add(which)).setNegativeButton(R.string.common_cancel, null)
                .setCancelable(false).setOnKeyListener((d, key, event) -> {
                    // Only key-down events are recorded, so each down and up pair adds one key;
                    // returning false leaves the event to the dialog's own handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        heard.add(key);
                    }
                    return false;
                }).create();
        dialog.show();
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_BACK}) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // setCancelable(false) keeps the back key from closing the dialog.
        assertTrue(dialog.isShowing());
        // The positive listener gets BUTTON_POSITIVE as which, and the click then dismisses the
        // dialog.
        dialog.findViewById(R.id.btn_positive).performClick();
        // Every key reaches the key listener, back too.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_BACK, DialogInterface.BUTTON_POSITIVE), heard);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dropdownOpensChoosesAndCloses() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DropdownButton trigger = new DropdownButton(activity);
        DropdownListView list = new DropdownListView(activity);
        // The list starts hidden; the listener below does all showing and hiding and keeps the
        // trigger's checked state in step.
        list.setVisibility(View.GONE);
        // The last argument is the key of the initially selected item, so the trigger already
        // shows "Size".
        list.setItems(Arrays.asList(new DropdownItem("Name", 1, "name"), new DropdownItem("Size", 2, "size")), trigger,
                new DropdownListView.DropdownListener() {
                    public void onCollapse() {
                        heard.add("collapse");
                        list.setVisibility(View.GONE);
                        trigger.setChecked(false);
                    }

                    public void onExpand(DropdownListView view) {
                        heard.add("expand");
                        view.setVisibility(View.VISIBLE);
                        trigger.setChecked(true);
                    }

                    public void onItemSelected(DropdownListView view) {
                        // selected holds the chosen item when this runs, and its key is recorded.
                        heard.add(view.selected.key);
                    }
                }, 2);
        TextView label = (TextView) trigger.findViewById(R.id.textView);
        assertEquals("Size", label.getText().toString());
        trigger.performClick();
        // Choosing an item collapses the list before reporting the selection, giving "collapse"
        // ahead of "name".
        list.container.getChildAt(0).performClick();
        trigger.performClick();
        // Clicking the trigger while expanded collapses it, so these two clicks give expand and
        // then collapse.
        trigger.performClick();
        assertEquals(Arrays.asList("expand", "collapse", "name", "expand", "collapse"), heard);
        assertEquals("Name", label.getText().toString());
        // After a choice the label shows the chosen item's text in text_black.
        assertEquals(activity.getResources().getColor(R.color.text_black), label.getCurrentTextColor());
    }

    @Test
    public void sharedViewsMadeInCodeLayOutAndDraw() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PinnedExpListView list = new PinnedExpListView(activity);
        View header = new View(activity);
        header.setLayoutParams(new ViewGroup.LayoutParams(400, 40));
        // The header's fixed 400 x 40 layout params give it a size to measure before the list is
        // drawn.
        list.setPinnedHeaderView(header);
        // Each view is measured, laid out and drawn at 400 x 400; there is no assertion, so the
        // test checks only that none of these passes throws.
        for (View view : new View[]{new DashBoardProgressView(activity), new TextDrawableView(activity), list}) {
            view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
            view.layout(0, 0, 400, 400);
            view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void aTitleWiderThanItsIconWrapsWithinTheIconWidth() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextDrawableView view = new TextDrawableView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textDrawableIcon, "@drawable/ic_common_spark")
                .addAttribute(R.attr.textDrawableText, "a title much wider than its icon").build());
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        int iconWidth = activity.getResources().getDrawable(R.drawable.ic_common_spark).getIntrinsicWidth();
        // The second child, holding the long title, must measure no wider than the icon's
        // intrinsic width.
        assertTrue(view.getChildAt(1).getMeasuredWidth() <= iconWidth);
    }
}
