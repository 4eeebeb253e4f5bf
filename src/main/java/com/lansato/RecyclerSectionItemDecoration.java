/*
 * Reserves headerOffset pixels above each row that the callback marks as a section start, then
 * paints header bands over the list after the rows are drawn. All grouping comes from
 * SectionCallback: isSection decides where space is made, and getSectionHeader supplies the text.
 * The header text is also used to notice a change of section while the visible children are
 * scanned from top to bottom.
 */
package com.lansato;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header band above each row that starts a section. When sticky, the header of the top
 * section stays pinned at the top of the list.
 */
public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {

    private final int headerOffset;
    private final boolean sticky;
    private final SectionCallback sectionCallback;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecyclerSectionItemDecoration(int headerHeight, boolean sticky, SectionCallback sectionCallback) {
        this.headerOffset = headerHeight;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
        backgroundPaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.BLACK);
        // The text is half the header height: a 100-pixel header gets 50-pixel text, drawn from x
        // = 50 with its baseline 70 pixels below the band's top.
        textPaint.setTextSize(headerHeight / 2f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // A row that is being removed or is not yet bound has NO_POSITION and gets no extra space.
        if (position != RecyclerView.NO_POSITION && sectionCallback.isSection(position)) {
            outRect.top = headerOffset;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        CharSequence previousHeader = "";
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            CharSequence title = sectionCallback.getSectionHeader(position);
            // The first visible row draws its section's header even when it does not start it.
            if (!previousHeader.equals(title) || sectionCallback.isSection(position)) {
                // Sticky clamps the band at 0: a section row at top 30 with a 100-pixel header
                // gives max(0, -70) = 0, so the header stays fully visible, while non-sticky
                // drawing puts it at -70 and it scrolls off.
                int top = sticky ? Math.max(0, child.getTop() - headerOffset) : child.getTop() - headerOffset;
                c.drawRect(0, top, parent.getWidth(), top + headerOffset, backgroundPaint);
                c.drawText(String.valueOf(title), headerOffset / 2f, top + headerOffset * 0.7f, textPaint);
                previousHeader = title;
            }
        }
    }

    public interface SectionCallback {
        int getSelectionId();

        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }
}
