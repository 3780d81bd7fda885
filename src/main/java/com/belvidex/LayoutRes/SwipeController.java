package com.belvidex.LayoutRes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.belvidex.AcademiaCorpoMente.library.CustomRecyclerViewHistoryAdapter;

import java.util.ArrayList;

/**
 * Callback of an ItemTouchHelper that, when the user swipes a row to the left,
 * reveals the hidden buttons behind it and runs the handler of the button that is tapped.
 * The row is never swiped out of the list. In the history list only the rows that it deletes slide.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    //Api of the buttons to show, from left to right
    private ArrayList<SwipeControllerButtonHandler> buttons;
    //Width of each button
    private float buttonWidth;

    private ButtonsState buttonsState = ButtonsState.GONE;
    //Row being swiped or with the buttons visible
    private RecyclerView.ViewHolder currentItemViewHolder = null;
    private RecyclerView recyclerView = null;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwipeController(ArrayList<SwipeControllerButtonHandler> buttons, float buttonWidth) {
        this.buttons = buttons;
        this.buttonWidth = buttonWidth;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        attachToRecyclerView(recyclerView);
        return deslizavel(recyclerView, viewHolder) ? makeMovementFlags(0, ItemTouchHelper.LEFT) : 0;
    }

    /** deslizavel whether the row may slide: in the history list, only the workouts ("PT"), the rows that its deleteElement deletes */
    private boolean deslizavel(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!(recyclerView.getAdapter() instanceof CustomRecyclerViewHistoryAdapter)) {
            return true;
        }
        int posicao = viewHolder.getAdapterPosition();
        return posicao != RecyclerView.NO_POSITION && "PT".equals(((CustomRecyclerViewHistoryAdapter) recyclerView.getAdapter()).getItem(posicao).type);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        //Never called: the swipe never ends out of the list
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    /**
     * While the user drags, decides if the buttons stay visible; after he releases the row,
     * keeps it open by the width of the buttons.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float menuOffset = -buttonWidth * buttons.size();

        if (isCurrentlyActive) {
            currentItemViewHolder = viewHolder;
            buttonsState = dX <= menuOffset ? ButtonsState.RIGHT_VISIBLE : ButtonsState.GONE;
        } else if (buttonsState == ButtonsState.RIGHT_VISIBLE && viewHolder == currentItemViewHolder) {
            dX = Math.min(dX, menuOffset);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * The open row keeps its position until the user touches the list again
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (buttonsState == ButtonsState.GONE || viewHolder != currentItemViewHolder) {
            super.clearView(recyclerView, viewHolder);
        }
    }

    /**
     * Draws the buttons behind the rows and catches the touches while a row is open
     */
    private void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        this.recyclerView = recyclerView;

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (currentItemViewHolder != null) {
                    drawButtons(c, currentItemViewHolder.itemView);
                }
            }
        });

        // RecyclerView gives the end of a touch to onInterceptTouchEvent or to onTouchEvent
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (buttonsState == ButtonsState.GONE) {
                    return false;
                }
                onTouchEvent(rv, e);
                return true;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP && buttonsState != ButtonsState.GONE) {
                    onTap(e.getX(), e.getY());
                }
            }
        });
    }

    private void drawButtons(Canvas c, View itemView) {
        float translation = itemView.getTranslationX();
        if (translation >= 0) {
            return;
        }

        c.save();
        c.clipRect(itemView.getRight() + translation, itemView.getTop(), itemView.getRight(), itemView.getBottom());

        float left = itemView.getRight() - buttonWidth * buttons.size();
        for (SwipeControllerButtonHandler button : buttons) {
            RectF rect = new RectF(left, itemView.getTop(), left + buttonWidth, itemView.getBottom());
            paint.setColor(button.getColor());
            c.drawRect(rect, paint);

            if (button.getButtonType() == 2) {
                Bitmap bitmap = button.getDrawable();
                c.drawBitmap(bitmap, rect.centerX() - bitmap.getWidth() / 2f, rect.centerY() - bitmap.getHeight() / 2f, null);
            } else {
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, itemView.getResources().getDisplayMetrics()));
                c.drawText(button.getText(), rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
            }
            left += buttonWidth;
        }
        c.restore();
    }

    /**
     * Closes the open row and, if the touch was on one of its buttons, runs its handler
     */
    private void onTap(float x, float y) {
        View itemView = currentItemViewHolder.itemView;
        int position = currentItemViewHolder.getAdapterPosition();
        float left = itemView.getRight() - buttonWidth * buttons.size();

        SwipeControllerButtonHandler tapped = null;
        if (x >= left && x <= itemView.getRight() && y >= itemView.getTop() && y <= itemView.getBottom()) {
            tapped = buttons.get(Math.min((int) ((x - left) / buttonWidth), buttons.size() - 1));
        }

        buttonsState = ButtonsState.GONE;
        super.clearView(recyclerView, currentItemViewHolder);
        currentItemViewHolder = null;
        recyclerView.invalidate();

        if (tapped != null && position != RecyclerView.NO_POSITION) {
            tapped.onButtonClick(position);
        }
    }
}
