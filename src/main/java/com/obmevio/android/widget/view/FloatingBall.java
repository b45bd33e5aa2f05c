/*
 * Shows a draggable ball in its own WindowManager window, placed by its layout params' x and y
 * measured from the screen's top-left. onTouch drags the window on move and clamps it on screen.
 * On release, a quick tap without movement becomes a click; otherwise snapToEdge picks the nearest
 * edge and AnimHandler messages move the ball there in ten steps. Screen size is reread on every
 * touch and in setSize and setAnchor, and ballSize bounds every position.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obmevio.android.R;

public class FloatingBall implements View.OnTouchListener {
    private View rootView;
    private ImageView ballImage;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    // Screen size
    private int screenWidth;
    private int screenHeight;
    private int ballSize;

    // Touch position
    private float touchDownX;
    private float touchDownY;
    private float windowStartX;
    private float windowStartY;
    private long touchDownTime;
    private boolean moved;

    // Snap animation
    private Handler animHandler;
    private int distLeft;
    private int distTop;
    private int distRight;
    private int distBottom;
    /**
     * Steps done in the current snap. snapToEdge resets it to 0, and the animation stops at
     * ANIM_STEPS.
     */
    private int animStep;
    private static final int ANIM_STEPS = 10;

    // Snap directions, sent as message codes
    private static final int SNAP_TOP = 0;
    private static final int SNAP_BOTTOM = 1;
    private static final int SNAP_LEFT = 2;
    private static final int SNAP_RIGHT = 3;

    private static class AnimHandler extends Handler {
        private FloatingBall ball;
        AnimHandler(FloatingBall ball) {
            this.ball = ball;
        }

        @Override
        public void handleMessage(Message msg) {
            this.ball.animateStep(msg.what);
        }
    }

    /**
     * type is the window type for the layout params. The window is added right away, takes no key
     * focus, wraps the ball's size and starts at the top-left.
     */
    public FloatingBall(View root, int type) {
        this.rootView = root;

        Context context = rootView.getContext();

        ballImage = (ImageView) root.findViewById(R.id.imageview_ball);
        ballImage.setOnTouchListener(this);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = type;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(root, layoutParams);

        // Must follow the windowManager assignment, since setSize reads the screen size through
        // it. Ratio 12 on a 1920 by 1080 screen gives a 160 px ball.
        setSize(12);
        // A Handler built without a Looper argument binds to the calling thread's Looper, so the
        // ball must be created on a thread that has one.
        animHandler = new AnimHandler(this);
    }

    private void snapToEdge(MotionEvent event) {
        // Raw position minus the position inside the view gives the ball's on-screen top-left.
        // Example: rawX 300 with getX 40 gives left 260. On a 1080 wide screen with a 160 px ball,
        // right is 1080 - 260 - 160 = 660.
        distLeft = (int) (event.getRawX() - event.getX());
        distRight = screenWidth - distLeft - ballSize;
        distTop = (int) (event.getRawY() - event.getY());
        distBottom = screenHeight - distTop - ballSize;

        animStep = 0;
        // The axis with the smaller gap wins. On a tie the vertical branch runs, and within an
        // axis a tie goes to right or bottom.
        if (Math.min(distLeft, distRight) < Math.min(distTop, distBottom)) {
            if (distLeft < distRight) {
                animHandler.sendEmptyMessage(SNAP_LEFT);
            } else {
                animHandler.sendEmptyMessage(SNAP_RIGHT);
            }
        } else {
            if (distTop < distBottom) {
                animHandler.sendEmptyMessage(SNAP_TOP);
            } else {
                animHandler.sendEmptyMessage(SNAP_BOTTOM);
            }
        }
    }

    /**
     * Moves one tenth of the gap per step. Integer division drops the remainder, so the tenth step
     * sets the exact edge. Example: distLeft 265 moves 26 px per step, and step ten sets x to 0.
     * Each step posts the next message with no delay; once animStep reaches ANIM_STEPS, the extra
     * message does nothing and the chain ends.
     */
    private void animateStep(int direction) {
        if (animStep < ANIM_STEPS) {
            animStep += 1;

            switch (direction) {
                case SNAP_TOP:
                    layoutParams.y -= distTop / ANIM_STEPS;
                    if (animStep == ANIM_STEPS) {
                        layoutParams.y = 0;
                    }
                    break;
                case SNAP_BOTTOM:
                    layoutParams.y += distBottom / ANIM_STEPS;
                    if (animStep == ANIM_STEPS) {
                        layoutParams.y = screenHeight - ballSize;
                    }
                    break;
                case SNAP_LEFT:
                    layoutParams.x -= distLeft / ANIM_STEPS;
                    if (animStep == ANIM_STEPS) {
                        layoutParams.x = 0;
                    }
                    break;
                case SNAP_RIGHT:
                    layoutParams.x += distRight / ANIM_STEPS;
                    if (animStep == ANIM_STEPS) {
                        layoutParams.x = screenWidth - ballSize;
                    }
                    break;
            }
            windowManager.updateViewLayout(rootView, layoutParams);

            animHandler.sendEmptyMessage(direction);
        }
    }

    /**
     * API 17 and up reads real metrics, the full display size without system bars subtracted.
     * Older versions call getRawWidth and getRawHeight by reflection and fall back to getMetrics
     * if that throws.
     */
    private void updateScreenSize() {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } else {
            try {
                screenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                screenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
                display.getMetrics(metrics);
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            }
        }
    }

    /**
     * Keeps the whole ball on screen: x stays within 0 to screenWidth - ballSize, and y within 0
     * to screenHeight - ballSize.
     */
    private void clampPosition() {
        if (layoutParams.x < 0) {
            layoutParams.x = 0;
        }
        if (layoutParams.x > screenWidth - ballSize) {
            layoutParams.x = screenWidth - ballSize;
        }
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        }
        if (layoutParams.y > screenHeight - ballSize) {
            layoutParams.y = screenHeight - ballSize;
        }
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void setSize(int ratio) {
        updateScreenSize();
        // Based on the longer side, so the size does not change with orientation. Only the image's
        // layout params are changed here.
        ballSize = Math.max(screenWidth, screenHeight) / ratio;
        ballImage.getLayoutParams().width = ballSize;
        ballImage.getLayoutParams().height = ballSize;
    }

    public void setBallClickListener(View.OnClickListener listener) {
        ballImage.setOnClickListener(listener);
    }

    /**
     * Moves the ball to a named corner or to the vertical middle of a side. An unknown name keeps
     * the current position but still pushes the params, and a null anchor throws, as a switch on a
     * String does.
     */
    public void setAnchor(String anchor) {
        updateScreenSize();

        switch (anchor) {
            case "top_left":
                layoutParams.x = 0;
                layoutParams.y = 0;
                break;
            case "top_right":
                layoutParams.x = screenWidth - ballSize;
                layoutParams.y = 0;
                break;
            case "bottom_left":
                layoutParams.x = 0;
                layoutParams.y = screenHeight - ballSize;
                break;
            case "bottom_right":
                layoutParams.x = screenWidth - ballSize;
                layoutParams.y = screenHeight - ballSize;
                break;
            case "center_left":
                layoutParams.x = 0;
                layoutParams.y = (screenHeight - ballSize) / 2;
                break;
            case "center_right":
                layoutParams.x = screenWidth - ballSize;
                layoutParams.y = (screenHeight - ballSize) / 2;
                break;
        }

        windowManager.updateViewLayout(rootView, layoutParams);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void remove() {
        // Pending snap steps are dropped first so that none updates a window that no longer
        // exists.
        animHandler.removeCallbacksAndMessages(null);
        windowManager.removeViewImmediate(rootView);
    }

    /**
     * Consumes every event, so the ball's click listener only runs through performClick on a short
     * tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        updateScreenSize();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Record state
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                windowStartX = layoutParams.x;
                windowStartY = layoutParams.y;
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Update window
                float dx = event.getRawX() - touchDownX;
                float dy = event.getRawY() - touchDownY;
                layoutParams.x = (int) (windowStartX + dx);
                layoutParams.y = (int) (windowStartY + dy);

                // Movement over 10 px on either axis counts as a drag; once set, it stays set
                // until release.
                if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                    moved = true;
                }

                clampPosition();
                windowManager.updateViewLayout(rootView, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // Example: a release after 300 ms with 5 px of movement is a click. After a drag,
                // or a hold of 500 ms or more, the ball snaps instead.
                if (moved || System.currentTimeMillis() - touchDownTime >= 500) {
                    snapToEdge(event);
                } else {
                    ballImage.performClick();
                }
                moved = false;
                break;
        }

        return true;
    }
}
