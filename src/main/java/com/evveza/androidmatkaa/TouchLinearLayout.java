package com.evveza.androidmatkaa;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Hold-to-record button. A tap sends typed text, a hold of RECORDING_DELAY ms with an empty field
 * starts recording, and a drag left to the parent's edge cancels it.
 */
public class TouchLinearLayout extends LinearLayout implements View.OnTouchListener {
    private static final long RECORDING_DELAY = 200; // Delay before starting recording in milliseconds
    private EditText input;
    private ImageView imageView;
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    private boolean isDragging = false;
    private boolean isRecording = false;
    private Handler handler = new Handler();
    private Runnable startRecordingRunnable;

    // Define a callback interface
    public interface TouchListener {
        void onSendText();
        void onStartRecording();
        void onStopRecording();
        void onCancelRecording();
    }

    private TouchListener listener;

    public TouchLinearLayout(Context context) {
        super(context);
        init();
    }

    public TouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    public void setTouchListener(TouchListener listener) {
        this.listener = listener;
    }

    public void setImageView(ImageView image) {
        this.imageView = image;
    }

    public void setEditText(EditText editText) {
        this.input = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction() keeps the pointer index bits, so a second finger's down or up matches none
        // of these cases and falls to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This is the layout position, not the translated one; the setX calls below move
                // the view relative to it.
                initialX = getLeft();
                initialY = getTop();
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                // Without a listener no runnable is posted, so a hold never starts recording.
                if (listener != null) {
                    startRecordingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Start recording audio only if the input has no text
                            if (TextUtils.isEmpty(input.getText())) {
                                listener.onStartRecording();
                                isRecording = true;
                            }
                        }
                    };
                    handler.postDelayed(startRecordingRunnable, RECORDING_DELAY);
                }
                return true; // Consume touch events

            case MotionEvent.ACTION_UP:
                // Lifting before the delay removes the pending start, which makes the gesture a
                // tap. Removing a null or already run runnable does nothing.
                handler.removeCallbacks(startRecordingRunnable);
                if (isRecording) {
                    // If recording was started, stop it
                    isDragging = false;
                    if (listener != null) {
                        listener.onStopRecording();
                        isRecording = false;
                    }
                    // Reset the view to its original position
                    setX(initialX);
                    setY(initialY);
                } else {
                    // If recording was not started, handle the click event
                    if (listener != null && !TextUtils.isEmpty(input.getText())) {
                        listener.onSendText();
                    }
                }
                return true; // Consume touch events

            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    isDragging = true;
                    // Raw screen coordinates are used so the view's own movement doesn't feed back
                    // into the delta.
                    int deltaX = (int) (event.getRawX() - initialTouchX);
                    if (deltaX < 0) { // Only allow leftward movement when recording
                        setX(initialX + deltaX);
                        // Check if the position has reached the left side
                        if (getX() <= 0) {
                            if (listener != null) {
                                listener.onCancelRecording();
                                isRecording = false;
                                // Reset the view to its original position
                                setX(initialX);
                                setY(initialY);
                                isDragging = false;
                            }
                        }
                    }
                }
                return true; // Consume touch events

            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(startRecordingRunnable);
                isDragging = false;
                // A gesture the system cancels also cancels a recording it started
                if (isRecording && listener != null) {
                    listener.onCancelRecording();
                    isRecording = false;
                    setX(initialX);
                    setY(initialY);
                }
                return true; // Consume touch events

            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept touch events while recording or dragging is in progress
        if (isDragging || isRecording) {
            return true;
        }

        // Otherwise, let touches inside the visible ImageView reach it
        if (imageView != null && imageView.getVisibility() == VISIBLE) {
            int[] location = new int[2];
            imageView.getLocationOnScreen(location);
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();

            // Both sides are in screen coordinates, and the edges count as inside.
            if (x >= location[0] && x <= location[0] + imageView.getWidth() &&
                    y >= location[1] && y <= location[1] + imageView.getHeight()) {
                // Touch is within ImageView bounds, don't intercept
                return false;
            }
        }

        // Intercept touch events for drag and click handling
        return true;
    }
}
