/*
 * Draws its own cells over an EditText that still holds the real text, input and focus. onDraw
 * does not call super, so EditText's normal text drawing is replaced entirely. The padded width is
 * split into mFigures equal cells with mVerCodeMargin between them, and each setter changes a
 * field and invalidates so the next draw uses it. The view is its own TextWatcher: onTextChanged
 * redraws and forwards each change, and afterTextChanged reports completion.
 */
package com.elnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Code input drawn as a row of cells, one character per cell, each with a bottom line. Digits
 * only, at most {@link #setFigures figures} of them (6 unless set). Every change is reported to
 * the listener, and onInputCompleted follows when the last cell is filled. Set up from code only:
 * there are no XML attributes of its own.
 */
public class VerificationCodeEditText extends EditText implements VerificationAction, TextWatcher {

    private static final int DEFAULT_FIGURES = 6;

    /**
     * Number of cells, and also the cap of the LengthFilter. Change it only through setFigures, or
     * the two drift apart.
     */
    private int mFigures = DEFAULT_FIGURES;
    /**
     * Set in px from dp in the constructor. The setters below take raw pixels.
     */
    private int mVerCodeMargin;
    private int mBottomSelectedColor = 0xFF3097FD;
    private int mBottomNormalColor = 0xFFD6D6D6;
    private int mBottomLineHeight;
    private int mSelectedBackgroundColor = Color.TRANSPARENT;

    private OnVerificationCodeChangedListener mOnVerificationCodeChangedListener;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Rounds dp to px. On a density-3 screen, 2 dp gives (int) 6.5 = 6 px, and the 10 dp
        // margin gives 30 px.
        mBottomLineHeight = (int) (2 * density + 0.5f);
        mVerCodeMargin = (int) (10 * density + 0.5f);
        // A transparent background and a hidden cursor leave the cells from onDraw as the only
        // visuals. Turning long-click off blocks the selection and paste menu.
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);
        setLongClickable(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set in XML, such as android:maxLength.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mFigures)});
        addTextChangedListener(this);
    }

    @Override
    public void setBottomSelectedColor(int color) {
        mBottomSelectedColor = color;
        invalidate();
    }

    @Override
    public void setBottomNormalColor(int color) {
        mBottomNormalColor = color;
        invalidate();
    }

    @Override
    public void setBottomLineHeight(int px) {
        mBottomLineHeight = px;
        invalidate();
    }

    @Override
    public void setVerCodeMargin(int px) {
        mVerCodeMargin = px;
        invalidate();
    }

    @Override
    public void setSelectedBackgroundColor(int color) {
        mSelectedBackgroundColor = color;
        invalidate();
    }

    @Override
    public void setFigures(int figures) {
        mFigures = figures;
        // The new filter does not trim text already longer than the new count. onDraw then draws
        // only the first figures characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mFigures)});
        invalidate();
    }

    @Override
    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        mOnVerificationCodeChangedListener = listener;
    }

    /** The caret always stays after the last character: cells are filled in order. */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable text = getText();
        // Moving the caret calls onSelectionChanged again with the end position, which passes this
        // check, so there is no loop.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: 600 px of content, 6 cells and a 30 px margin give (600 − 150) / 6 = 75 px per
        // cell. Integer division leaves any remainder unused at the right.
        int cellWidth = (width - mVerCodeMargin * (mFigures - 1)) / mFigures;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();

        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Puts the vertical centre of the text at the middle of the content area. Ascent is
        // negative, so subtracting (ascent + descent) / 2 moves the baseline down.
        float baseline = top + (bottom - top) / 2f - (metrics.ascent + metrics.descent) / 2f;

        for (int i = 0; i < mFigures; i++) {
            int cellLeft = left + i * (cellWidth + mVerCodeMargin);
            // The cell that takes the next character is the selected one.
            boolean selected = i == length && isFocused();
            // Drawn only while focused. It is never drawn once the code is complete, since length
            // then equals mFigures and no cell index matches.
            if (selected) {
                mBackgroundPaint.setColor(mSelectedBackgroundColor);
                canvas.drawRect(cellLeft, top, cellLeft + cellWidth, bottom, mBackgroundPaint);
            }
            mLinePaint.setColor(selected ? mBottomSelectedColor : mBottomNormalColor);
            // The line sits inside the cell, ending at the padded bottom.
            canvas.drawRect(cellLeft, bottom - mBottomLineHeight, cellLeft + cellWidth, bottom, mLinePaint);
            if (i < length) {
                canvas.drawText(String.valueOf(text.charAt(i)), cellLeft + cellWidth / 2f, baseline, textPaint);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change redraws the cells before the listener hears of it.
        invalidate();
        if (mOnVerificationCodeChangedListener != null) {
            mOnVerificationCodeChangedListener.onVerCodeChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires on every change that leaves exactly mFigures characters, so deleting and retyping
        // the last digit reports completion again.
        if (mOnVerificationCodeChangedListener != null && s.length() == mFigures) {
            mOnVerificationCodeChangedListener.onInputCompleted(s);
        }
    }
}
