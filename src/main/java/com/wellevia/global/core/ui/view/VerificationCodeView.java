/*
 * A numeric input field for a six-digit code that draws six bitmap boxes, each with one centred
 * digit, instead of normal EditText rendering. init() sets up the input limits, the paint and the
 * box bitmap. onSizeChanged spreads any spare width into gaps between the boxes, and onDraw paints
 * from the current text on every pass. A text watcher calls the completion listener whenever the
 * text length reaches six.
 */
package com.wellevia.global.core.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.utils.EventParams;
import com.wellevia.global.base.utils.DensityUtils;

public class VerificationCodeView extends AppCompatEditText {
    /**
     * The same count drives the length filter, the drawing layout and the completion check.
     */
    private static final int boxCount = 6;
    /**
     * In dp, converted to pixels on every draw.
     */
    private float boxSize = 40; // 验证码框宽高
    /**
     * In pixels, recomputed in onSizeChanged; it stays 0 until the first layout pass.
     */
    private float autoBoxGap = 0; // 验证码框间距
    private Bitmap boxBitmap; // 验证码框背景
    private Paint textPaint; // 验证码框文字
    private Rect textBounds;
    private OnCodeCompleteListener listener;

    public interface OnCodeCompleteListener {
        void onCodeComplete(String code);
    }

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 移除默认背景
        setBackground(null);

        // 光标隐藏
        setCursorVisible(false);
        // 不显示长按菜单
        setLongClickable(false);
        setTextIsSelectable(false);

        // 只输入纯数字
        setInputType(InputType.TYPE_CLASS_NUMBER);

        // InputFilter - 限制输入数字个数
        InputFilter[] filters = new InputFilter[]{
                new InputFilter.LengthFilter(boxCount)
        };
        // The length filter caps the text at six characters, so longer pasted text is cut to six
        // and the completion check can see exactly six.
        setFilters(filters);

        // 初始化画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(getContext(), ResourceUtils.getColorId(getContext(),"global_common_verification_code_text")));
        textPaint.setTextSize(DensityUtils.spToPx(24f));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 加载验证码框背景插图
        boxBitmap = EventParams.getBitmap(getContext(), ResourceUtils.getDrawableId(getContext(),"global_common_verification_code_background"));
        textBounds = new Rect();

        // ✅ 清空 EditText 默认 padding
        setPadding(0, 0, 0, 0);

        // 监听输入
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener == null) {
                    return;
                }

                // This fires on every change that leaves six characters, so replacing one digit of
                // a full code triggers the callback again.
                if(s.length() == boxCount) {
                    listener.onCodeComplete(s.toString());
                    return;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public String getInputCode() {
        return getText() == null ? "" : getText().toString();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Example: boxSize 40dp at density 2 gives 80px, so six boxes take 480px. For a view 600px
        // wide, onSizeChanged sets the gap to (600-480)/5 = 24, totalWidth becomes 600 and startX
        // is 0. Below 480px the gap is 0 and startX goes negative, so the boxes are clipped evenly
        // on both sides. super.onDraw is never called, so the default text and cursor are not
        // drawn.
        float size = DensityUtils.dp2px(boxSize);
        float gap = autoBoxGap;
        String code = getText() == null ? "" : getText().toString();

        // 计算起始坐标
        float totalWidth = boxCount * size + (boxCount - 1) * gap;
        float startX = (getWidth() - totalWidth) / 2f;

        for (int i = 0; i < boxCount; i++) {
            float left = startX + i * (size + gap);
            // Every box starts at y = 0 and is size tall; the view height is not used.
            float top = 0;
            float right = left + size;
            float bottom = top + size;

            // 绘制背景
            if (boxBitmap != null) {
                // The whole bitmap is scaled into each box.
                Rect src = new Rect(0, 0, boxBitmap.getWidth(), boxBitmap.getHeight());
                Rect dst = new Rect((int) left, (int) top, (int) right, (int) bottom);
                canvas.drawBitmap(boxBitmap, src, dst, null);
            }

            // 绘制数字
            if (i < code.length()) {
                String text = String.valueOf(code.charAt(i));
                textPaint.getTextBounds(text, 0, 1, textBounds);
                float textX = left + size / 2f;
                // The baseline is set half the glyph height below the box centre, which places the
                // digit, drawn above its baseline, vertically centred.
                float textY = top + size / 2f + textBounds.height() / 2f;
                canvas.drawText(text, textX, textY, textPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float totalBoxWidth = DensityUtils.dp2px(boxSize) * boxCount;

        if(w > totalBoxWidth) {
            // The spare width is split across the five spaces between the six boxes.
            autoBoxGap = (w - totalBoxWidth) / (boxCount - 1);
        } else {
            autoBoxGap = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Focus is requested on touch down; super still handles the event and returns its
            // result.
            this.requestFocus();
        }
        return super.onTouchEvent(event);
    }

    public void setOnCodeCompleteListener(OnCodeCompleteListener listener) {
        // Replaces any previous listener; passing null stops the callbacks.
        this.listener = listener;
    }
}
