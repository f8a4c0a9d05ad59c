package com.QuavaNo.spcardiac;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import static androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_SWIPE;
import static androidx.recyclerview.widget.ItemTouchHelper.LEFT;
import static androidx.recyclerview.widget.ItemTouchHelper.RIGHT;

//列表滑動後顯示按鈕，點按鈕執行動作
public class SwipeController extends ItemTouchHelper.Callback {
    /**
     * Measured in pixels, not dp, so the share of the row this covers differs between screen
     * densities.
     */
    private static final float buttonWidth = 300;
    private final SwipeControllerActions buttonsActions;
    private boolean swipeBack = false;
    private ButtonsState buttonShowedState = ButtonsState.GONE;
    private RectF buttonInstance = null;
    private RecyclerView.ViewHolder currentItemViewHolder = null;

    public SwipeController(SwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag flags, so rows cannot be reordered; swiping works in both directions.
        return makeMovementFlags(0, LEFT | RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Left empty because a swipe never completes: convertToAbsoluteDirection returns 0 after the
     * finger lifts.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    //按鈕顯示時不讓項目滑出列表
    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // swipeBack is set when the finger lifts. Returning 0 makes ItemTouchHelper slide the row
        // back instead of dismissing it. The flag stays true while a button is showing.
        if (swipeBack) {
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ACTION_STATE_SWIPE) {
            // Keeps the row open by at least buttonWidth while a button shows, for example dX of
            // at least 300 when the left button is visible.
            if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                dX = Math.max(dX, buttonWidth);
            } else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                dX = Math.min(dX, -buttonWidth);
            } else {
                // The lift listener is installed only while no button is showing;
                // setButtonClickListener replaces it afterwards.
                setTouchListener(recyclerView, viewHolder, dX);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Remembered so onDraw can place the button on this row.
        currentItemViewHolder = viewHolder;
    }

    //手指放開時，滑動超過按鈕寬度就停在顯示按鈕的位置
    @SuppressLint("ClickableViewAccessibility")
    private void setTouchListener(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // dX is the value from the draw that installed this listener; every draw
                // reinstalls it, so a lift uses the latest offset.
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    // A lift at -350 opens the right button. Anywhere between -300 and 300 leaves
                    // the state GONE, and the row slides back.
                    if (dX < -buttonWidth) {
                        buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    } else if (dX > buttonWidth) {
                        buttonShowedState = ButtonsState.LEFT_VISIBLE;
                    }
                    if (buttonShowedState != ButtonsState.GONE) {
                        setButtonClickListener(recyclerView, viewHolder);
                    }
                }
                // Returning false leaves the event to RecyclerView and ItemTouchHelper.
                return false;
            }
        });
    }

    //按鈕顯示後，再點一下：點在按鈕上執行動作，然後收回按鈕
    @SuppressLint("ClickableViewAccessibility")
    private void setButtonClickListener(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any tap hides the button again; the action runs only when the tap lands inside
                // it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int position = viewHolder.getAdapterPosition();
                    // NO_POSITION means the row is no longer in the adapter, so no action runs.
                    if (buttonInstance != null && buttonInstance.contains(event.getX(), event.getY()) && position != RecyclerView.NO_POSITION) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked(position);
                        } else {
                            buttonsActions.onRightClicked(position);
                        }
                    }
                    buttonShowedState = ButtonsState.GONE;
                    // Clears the row's swipe translation so it snaps back closed.
                    getDefaultUIUtil().clearView(viewHolder.itemView);
                    currentItemViewHolder = null;
                    // Removing the listener lets the next swipe install a fresh one from
                    // onChildDraw.
                    recyclerView.setOnTouchListener(null);
                    recyclerView.invalidate();
                }
                return false;
            }
        });
    }

    //畫出按鈕
    public void onDraw(Canvas c) {
        // Cleared on every draw so a hit area from an earlier frame cannot trigger an action.
        buttonInstance = null;
        if (currentItemViewHolder == null || buttonShowedState == ButtonsState.GONE) {
            return;
        }
        View itemView = currentItemViewHolder.itemView;
        RectF button;
        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
            button = new RectF(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + buttonWidth, itemView.getBottom());
        } else {
            button = new RectF(itemView.getRight() - buttonWidth, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        }
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(button, p);
        p.setColor(Color.WHITE);
        p.setTextSize(60);
        p.setTextAlign(Paint.Align.CENTER);
        // drawText's y is the text baseline; the +20 roughly centers 60px text vertically.
        c.drawText("\u2715", button.centerX(), button.centerY() + 20, p);
        buttonInstance = button;
    }
}
