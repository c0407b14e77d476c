/*
 * Shows a block of text cut to six lines, with a toggle that expands it to full length and
 * collapses it again. The state lives in the expanded flag: a click flips it and requests layout.
 * Each measure and layout pass then re-reads the content's line count to decide whether the toggle
 * shows, which label it carries and how many lines the text may use. setContent loads the text
 * with web links made tappable.
 */
package com.fenvolio.wxapp.v2.campus.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;

public class CollapsibleTextView2 extends LinearLayout implements
        View.OnClickListener {
    /**
     * 折叠时最多显示的行数
     */
    private static final int MAX_COLLAPSED_LINES = 6;
    /**
     * 正文
     */
    private TextView contentView;
    /**
     * 展开/收起按钮
     */
    private TextView toggleView;
    /**
     * 是否展开
     */
    private boolean expanded = false;
    /**
     * 收起
     */
    private String collapseText;
    /**
     * 展开
     */
    private String expandText;

    private CollapsibleTextView2 sourceView;


    public CollapsibleTextView2(Context context) {
        this(context, null);
    }

    public CollapsibleTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The toggle labels come from string resources and are read only here, at construction.
        collapseText = context.getString(R.string.dynamic_put_away_text);
        expandText = context.getString(R.string.dynamic_full_text);
        // 初始化原生态TextView
        LayoutInflater.from(context).inflate(R.layout.v2_campus_fragment_dynamic_item_collapsible_textview, this);

        contentView = (TextView) findViewById(R.id.tv_context);
        toggleView = (TextView) findViewById(R.id.bt_spread);
        // A top padding of -1 pulls the content up by one pixel.
        setPadding(0, -1, 0, 0);
        toggleView.setOnClickListener(this);
    }


    public final void setContent(CharSequence text, CollapsibleTextView2 sourceView, TextView.BufferType bufferType) {
        this.sourceView = sourceView;
        final CharSequence textContent = text;
        // Web URLs in the text become links, and LinkMovementMethod makes those links respond to
        // taps. The buffer type is passed to setText unchanged.
        contentView.setAutoLinkMask(Linkify.WEB_URLS);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());// 使用LinkMovementMethod

        contentView.setText(textContent, bufferType);
    }

    /**
     * 展开收起控制
     */
    @Override
    public void onClick(View v) {
        if (expanded) {
            expanded = false;
        } else {
            expanded = true;
        }
        // Requesting layout triggers onMeasure and onLayout, which apply the new state through
        // updateToggleState.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateToggleState();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateToggleState();
    }

    private void updateToggleState() {
        // Before the text has been laid out the count is 0, so the toggle stays hidden until a
        // later pass.
        int lineCount = contentView.getLineCount();
        // 若行数大于设定的最大行数，则提供展开、收起按钮
        if (lineCount <= MAX_COLLAPSED_LINES) {
            toggleView.setVisibility(View.GONE);
            contentView.setMaxLines(MAX_COLLAPSED_LINES);

        } else {

            // When collapsed, the toggle shows the expand label and the text is capped at six
            // lines. When expanded, the toggle shows the collapse label and the cap is lifted to
            // Integer.MAX_VALUE.
            if (!expanded) {
                toggleView.setVisibility(View.VISIBLE);
                toggleView.setText(expandText);
                toggleView.setEllipsize(TextUtils.TruncateAt.END);
                contentView.setMaxLines(MAX_COLLAPSED_LINES);
            } else {
                toggleView.setVisibility(View.VISIBLE);
                toggleView.setText(collapseText);
                contentView.setMaxLines(Integer.MAX_VALUE);
            }
        }
    }
}
