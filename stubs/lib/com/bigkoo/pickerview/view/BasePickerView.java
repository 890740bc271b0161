// Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview is not served by the registry), written
// from the app's calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

/**
 * A picker in its own Dialog: a bar with cancel, title and submit above a row of wheels. In dialog mode
 * (PickerOptions.isDialog) it sits in the middle of the screen with side margins; otherwise along the bottom
 * edge at full width. Cancel closes it; submit hands the choice to the listener (returnData) and closes it.
 * The views take the ids btnCancel, tvTitle, btnSubmit where the app's resources have them.
 */
public abstract class BasePickerView {

    protected final Context context;
    protected final PickerOptions mPickerOptions;
    /** The picker itself: title bar and wheels. Its layout params are FrameLayout's. */
    protected final LinearLayout contentContainer;
    /** The row the subclasses put their wheels in. */
    protected final LinearLayout wheelsLayout;
    private final Dialog mDialog;

    public BasePickerView(PickerOptions pickerOptions) {
        mPickerOptions = pickerOptions;
        context = pickerOptions.context;

        FrameLayout rootView = new FrameLayout(context);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                pickerOptions.isDialog ? Gravity.CENTER : Gravity.BOTTOM);
        if (pickerOptions.isDialog) {
            params.leftMargin = dp(30);
            params.rightMargin = dp(30);
        }
        rootView.addView(contentContainer, params);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(pickerOptions.bgColorTitle);
        titleBar.addView(button("btnCancel", pickerOptions.textContentCancel, pickerOptions.textColorCancel, v -> dismiss()));
        TextView title = text("tvTitle", pickerOptions.textContentTitle, pickerOptions.textColorTitle, pickerOptions.textSizeTitle);
        title.setGravity(Gravity.CENTER);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        titleBar.addView(button("btnSubmit", pickerOptions.textContentConfirm, pickerOptions.textColorConfirm, v -> {
            returnData();
            dismiss();
        }));
        contentContainer.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        wheelsLayout = new LinearLayout(context);
        wheelsLayout.setBackgroundColor(pickerOptions.bgColorWheel);
        wheelsLayout.setGravity(Gravity.CENTER);
        contentContainer.addView(wheelsLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Both modes use a Dialog here; the library uses one only when isDialog is set, and
        // otherwise adds the picker to the activity's decor view, where getDialog() gives null.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(rootView);
        // Always cancelable here; the library takes this from the builder's setOutSideCancelable.
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (!pickerOptions.isDialog) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /** Hands the current choice to the listener; called when submit is pressed. */
    public abstract void returnData();

    /**
     * No enter or exit animation here; the library slides the bottom picker in and out.
     */
    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    /** A wheel styled from the options, added to the row of wheels with an equal share of its width. */
    protected WheelView addWheel() {
        WheelView wheel = new WheelView(context);
        wheel.setTextSize(mPickerOptions.textSizeContent);
        wheel.setItemsVisibleCount(mPickerOptions.itemsVisibleCount);
        wheel.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier);
        wheel.isCenterLabel(mPickerOptions.isCenterLabel);
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private TextView button(String idName, String label, int color, View.OnClickListener listener) {
        TextView button = text(idName, label, color, mPickerOptions.textSizeSubmitCancel);
        button.setPadding(dp(15), 0, dp(15), 0);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;
    }

    private TextView text(String idName, String label, int color, int sizeSp) {
        TextView view = new TextView(context);
        setIdByName(view, idName);
        view.setText(label);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    /** Gives the view the id of that name in the app's resources, if there is one. */
    protected void setIdByName(View view, String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id != 0) {
            view.setId(id);
        }
    }

    protected int dp(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
