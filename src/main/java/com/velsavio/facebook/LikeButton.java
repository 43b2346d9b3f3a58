/*
 * Extends the like button view from the Facebook share library and places it on the root view
 * returned by Manager.getRootView(), positioned by fractions of the root's size and by a scale
 * factor. Setters store their targets and queue the real view work on the UI thread, where
 * reposition centres the button on the target point using its current measured size. onLayout runs
 * reposition again whenever layout bounds change, since the size is only known after layout. show
 * and hide add or remove the button together with a 1x1 overlay view, and a button made by
 * createLikeButton starts at alpha 0 until show sets it to 1.
 */
package com.velsavio.facebook;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.share.widget.LikeView;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class LikeButton extends LikeView
{
    /**
     * Target scale, plus the target centre in root-view pixels, applied by reposition.
     */
    private float _targetScale = 1f;
    private float _targetX = 0f;
    private float _targetY = 0f;
    /**
     * A 1x1 view pinned to the root's last pixel, added and removed together with the button.
     */
    private View _likeViewOverLay = null;
    private ViewGroup _rootView;

    /**
     * Private, so instances come from createLikeButton.
     */
    private LikeButton(String objectID)
    {
        super(Velsavio.getActivity());

        setObjectIdAndType(objectID, LikeView.ObjectType.DEFAULT);
        // The root is captured once and its size is read here and in setRelativePosition.
        _rootView = Manager.getRootView();

        _likeViewOverLay = new View(Velsavio.getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
    	// For a 1080x1920 root the margins are 1079 and 1919, placing the overlay on the
    	// bottom-right pixel.
    	params.leftMargin = _rootView.getWidth() - 1;
    	params.topMargin = _rootView.getHeight() - 1;
        _likeViewOverLay.setLayoutParams(params);
    }

    private void reposition()
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                // Size is read when the runnable runs on the UI thread, not when reposition was
                // called.
                int width = getWidth();
                int height = getHeight();

                if(_targetScale != getScaleX())
                {
                    setScaleX(_targetScale);
                    setScaleY(_targetScale);
                }

                // Offsets by half the size to centre: targetX 540 with width 200 gives x = 440.
                setX(_targetX - width * 0.5f);
                setY(_targetY - height * 0.5f);

                // requestLayout triggers onLayout, which repositions again only when bounds
                // changed.
                requestLayout();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Limited to changed bounds because reposition itself requests layout; repositioning on
        // every pass would keep queueing work.
        if(changed)
        {
            // Size is known only after layout, so reposition then
            reposition();
        }
    }

    public void setScale(float scale)
    {
        _targetScale = scale;
        reposition();
    }

    /**
     * x and y are fractions of the root size: on a 1080x1920 root, (0.5, 0.25) gives a target of
     * (540, 480); the root size is read now, so a later resize does not move the target.
     */
    public void setRelativePosition(float x, float y)
    {
        // Store the relative position so we can position later
        _targetX = _rootView.getWidth() * x;
        _targetY = _rootView.getHeight() * y;
        reposition();
    }

    public void setTextHorizontalAlignment(final LikeView.HorizontalAlignment alignment)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                // Calls the superclass directly on the UI thread.
                LikeButton.super.setHorizontalAlignment(alignment);
            }
        });
    }

    public void setControlStyle(final LikeView.Style style)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                setLikeViewStyle(style);
            }
        });
    }

    /**
     * The override queues the change; the runnable calls LikeButton.super so it does not re-enter
     * this override and queue again.
     */
    @Override
    public void setAuxiliaryViewPosition(final LikeView.AuxiliaryViewPosition pos)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                LikeButton.super.setAuxiliaryViewPosition(pos);
            }
        });
    }

    public void setAuxiliaryTextColor(float r, float g, float b, float a)
    {
        // Components from 0 to 1 scale to 0 to 255 and are truncated: a = 0.5 gives (int)127.5 =
        // 127.
        final int alpha = (int)(a * 0xff);
        final int red = (int)(r * 0xff);
        final int green = (int)(g * 0xff);
        final int blue = (int)(b * 0xff);
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                LikeButton.super.setForegroundColor(Color.argb(alpha, red, green, blue));
            }
        });
    }

    public void hide()
    {
        // The parent check runs on the UI thread with the removal, so a show queued just before
        // is seen.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            public void run()
            {
                // The button and overlay are removed together, keyed only on the button's parent.
                if(LikeButton.this.getParent() != null)
                {
                    // Remove our like view from the root
                    _rootView.removeView(LikeButton.this);
                    _rootView.removeView(_likeViewOverLay);
                }
            }
        });
    }

    public void show()
    {
        // The parent check runs on the UI thread, so a second show queued before the first ran
        // finds the view attached.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            public void run()
            {
                if(LikeButton.this.getParent() == null)
                {
                    // Attach the like view to the root
                    _rootView.addView(LikeButton.this);
                    _rootView.addView(_likeViewOverLay);
                    // Reverses the alpha 0 set in createLikeButton.
                    LikeButton.this.setAlpha(1.0f);
                }
            }
        });
    }

    public static LikeButton createLikeButton(String objectID)
    {
        LikeButton likeButton = new LikeButton(objectID);

        // Wrap-content size, so the measured size used by reposition comes from the button's own
        // content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);

        likeButton.setLayoutParams(params);
        likeButton.setAlpha(0.0f); // We will show it when required.

        return likeButton;
    }
}
