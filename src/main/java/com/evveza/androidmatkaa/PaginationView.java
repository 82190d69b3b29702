/*
 * Shows a compact pager with previous and next controls around up to three page numbers: the
 * current page in the middle and its neighbours on either side. Clicks move at most one page, stay
 * within 1 and totalPages, and call the listener only when the page actually changes. The owner
 * sets the total with setPagination and can move the page with setCurrentPage, which refreshes the
 * display without notifying the listener.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PaginationView extends RelativeLayout {
    private LinearLayout pPage;
    private LinearLayout nPage;
    private TextView fDigit;
    private TextView sDigit;
    private TextView tDigit;
    private RelativeLayout paginationLayout;

    private int currentPage = 1;
    private int totalPages = 1;

    public interface OnPageChangeListener {
        void onPageChanged(int page);
    }

    private OnPageChangeListener onPageChangeListener;

    public PaginationView(Context context) {
        super(context);
        init(context);
    }

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaginationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with attachToRoot true adds the layout's children to this view, so the
        // findViewById calls below can find them; listeners must be attached afterwards.
        LayoutInflater.from(context).inflate(R.layout.pagination_view, this, true);
        
        pPage = findViewById(R.id.p_page);
        nPage = findViewById(R.id.n_page);
        fDigit = findViewById(R.id.f_digit);
        sDigit = findViewById(R.id.s_digit);
        tDigit = findViewById(R.id.t_digit);
        paginationLayout = findViewById(R.id.pagination);
        
        setupListeners();
    }

    private void setupListeners() {
        OnClickListener pageClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int newPage = currentPage;
                
                // The first digit always shows the previous page and the third shows the next, so
                // they act like the arrow controls; the middle digit is the current page and
                // changes nothing. Example: on page 3 of 5, tapping the digit 4 or next moves to
                // page 4.
                if (v == pPage && currentPage > 1) {
                    newPage = currentPage - 1;
                } else if (v == nPage && currentPage < totalPages) {
                    newPage = currentPage + 1;
                } else if (v == fDigit && currentPage > 1) {
                    newPage = currentPage - 1;
                } else if (v == sDigit) {
                    newPage = currentPage;
                } else if (v == tDigit && currentPage < totalPages) {
                    newPage = currentPage + 1;
                }
                
                // At a bound the guards leave newPage unchanged, so next on the last page fires no
                // callback.
                if (newPage != currentPage) {
                    setCurrentPage(newPage);
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageChanged(newPage);
                    }
                }
            }
        };

        pPage.setOnClickListener(pageClickListener);
        nPage.setOnClickListener(pageClickListener);
        fDigit.setOnClickListener(pageClickListener);
        sDigit.setOnClickListener(pageClickListener);
        tDigit.setOnClickListener(pageClickListener);
    }

    public void setPagination(int totalPages) {
        this.totalPages = totalPages;
        updatePageDisplay();
    }

    /**
     * Does not clamp the page to 1..totalPages and does not call the listener.
     */
    public void setCurrentPage(int page) {
        this.currentPage = page;
        updatePageDisplay();
    }

    /**
     * Example: page 1 of 3 hides the first digit, shows "1" and "2", disables previous and enables
     * next. With totalPages 1, only "1" shows and both controls are disabled.
     */
    private void updatePageDisplay() {
        // Show/hide digits based on current page
        if (currentPage > 1) {
            fDigit.setText(String.valueOf(currentPage - 1));
            fDigit.setVisibility(VISIBLE);
        } else {
            fDigit.setVisibility(GONE);
        }

        sDigit.setText(String.valueOf(currentPage));
        
        // Update background for current page
        sDigit.setBackgroundResource(R.drawable.black_button_nav);
        
        if (currentPage < totalPages) {
            tDigit.setText(String.valueOf(currentPage + 1));
            tDigit.setVisibility(VISIBLE);
        } else {
            tDigit.setVisibility(GONE);
        }

        // Ensure proper enabled/disabled state
        pPage.setEnabled(currentPage > 1);
        nPage.setEnabled(currentPage < totalPages);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }
}
