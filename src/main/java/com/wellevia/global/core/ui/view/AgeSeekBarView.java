/*
 * Age slider whose SeekBar runs from 0 to max - min, with the age shown as min + progress in a
 * bubble that tracks the thumb. Every progress change, whether from the user or from code, goes
 * through updateValue, which rewrites the bubble text and repositions it, and then reaches the
 * listener with the age; lifting the finger sends onStop. Bubble placement depends on measured
 * widths, so it is also run once more after the first layout pass.
 */
package com.wellevia.global.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellevia.global.base.commom.ResourceUtils;

/**
 * 类功能描述： 选年龄 拖动条控件
 */
public class AgeSeekBarView extends ConstraintLayout {

    private TextView tvBubble;
    private SeekBar seekBar;
    private TextView tvTitle;

    /**
     * Inclusive age bounds; progress is always offset by min, and the top value is shown with a
     * trailing plus.
     */
    private int min = 0;    // 默认最小年龄
    private int max = 35;   // 默认最大年龄

    private OnAgeChangeListener listener;

    public AgeSeekBarView(Context context) {
        this(context, null);
    }

    public AgeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "global_agreement_age_seekbar"), this);
        tvBubble = view.findViewById(ResourceUtils.getViewId(getContext(), "tvBubble"));
        seekBar = view.findViewById(ResourceUtils.getViewId(getContext(), "seekBar"));
        tvTitle = view.findViewById(ResourceUtils.getViewId(getContext(), "tvTitle"));
        seekBar.setMax(max - min);

        // 初始化值
        updateValue(0);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateValue(progress);
                if (listener != null) {
                    listener.onAgeChanged(getCurrentValue(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStop(getCurrentValue());
                }
            }
        });

        // seekBar 初始化完后，在布局渲染完后初始化气泡位置
        post(this::moveBubble);
    }

    /**
     * 让气泡跟随 thumb 移动，气泡始终水平居中显示
     */
    private void moveBubble() {
        // Maps progress to the thumb's centre inside the track, which is inset by the thumb offset
        // on both sides, then centres the bubble on it. Example: a seekBar at x 0 with width 400
        // and offset 20, and a bubble of width 60, give a usable width of 360; progress 35 of 35
        // gives rawX 0 + 20 + 360 - 30 = 350, which the clamp below pulls back to 400 - 60 = 340.
        int thumbOffset = seekBar.getThumbOffset(); // thumb 偏移
        int width = seekBar.getWidth() - 2 * thumbOffset; // seekBar 可用宽度
        float percent = seekBar.getProgress() * 1.0f / seekBar.getMax();
        float rawX = seekBar.getX() + thumbOffset + width * percent - tvBubble.getWidth() / 2f;

        // 限制气泡不要超出 seekBar 的左右边界
        float minX = seekBar.getX();
        float maxX = seekBar.getX() + seekBar.getWidth() - tvBubble.getWidth();
        float x = Math.max(minX, Math.min(rawX, maxX));

        tvBubble.setX(x);
    }


    /**
     * 更新气泡文字
     */
    private void updateValue(int progress) {
        // Example with the default range: progress 35 gives 35, which equals max, so the text is
        // 35+; progress 10 gives 10.
        int value = min + progress;
        if (value == max) {
            tvBubble.setText(max + "+");
        } else {
            tvBubble.setText(String.valueOf(value));
        }
        moveBubble();
    }

    public int getCurrentValue() {
        return min + seekBar.getProgress();
    }

    /**
     * 设置当前年龄
     */
    public void setCurrentValue(int value) {
        // Clamps the age into [min, max] before converting it to progress. For example, with range
        // 10 to 35 an age of 5 becomes progress 0 and an age of 40 becomes 25. SeekBar then calls
        // onProgressChanged with fromUser false when the progress actually changes.
        int progress = Math.max(min, Math.min(max, value)) - min;
        seekBar.setProgress(progress);
    }

    public void setOnAgeChangeListener(OnAgeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置最小值和最大值
     */
    public void setRange(int min, int max) {
        // The fields are updated before setMax so that the bubble refresh below uses the new
        // bounds. The existing progress is kept where the new max allows, so the shown age shifts
        // along with min.
        this.min = min;
        this.max = max;
        seekBar.setMax(max - min);
        updateValue(seekBar.getProgress());
    }

    /**
     * 自定义标题内容
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public interface OnAgeChangeListener {
        /**
         * 年龄改变回调
         *
         * @param value     当前对应年龄
         * @param fromUser  seekBar被点击
         */
        void onAgeChanged(int value, boolean fromUser);

        /**
         * seekBar停止滑动
         *
         * @param value 当前对应年龄
         */
        void onStop(int value);
    }
}
