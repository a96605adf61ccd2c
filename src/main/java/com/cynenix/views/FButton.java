/*
 * Button drawn as a flat rounded face above a solid shadow strip. The constructor loads defaults
 * from resources, then overrides them with XML attributes and reads the user's padding.
 * onFinishInflate, setEnabled and each setter call refreshDrawables, which builds a normal and a
 * pressed LayerDrawable and pads the text to clear the shadow. onTouch swaps between the two
 * drawables and padding so the face seems to sink by shadowHeight when pressed. It returns false
 * so that normal click handling still runs.
 */
package com.cynenix.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.midatec.imageresizer.R;

public class FButton extends AppCompatButton implements View.OnTouchListener {
    private int buttonColor;
    private int cornerRadius;
    private boolean shadowEnabled = true;
    private int shadowColor;
    private int shadowHeight;
    boolean shadowColorSet = false;
    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;

    /**
     * Stacks two rounded rectangles of the same radius: bottomColor underneath, and topColor inset
     * from the bottom by shadowHeight, which leaves a strip of bottomColor that high. With shadows
     * on and an opaque face, the bottom layer fills the whole view. Otherwise it is inset from the
     * top by shadowHeight. For example, the pressed state passes a transparent top (0), so the
     * buttonColor layer appears shifted down by shadowHeight.
     */
    private LayerDrawable createLayerDrawable(int cornerRadius, int topColor, int bottomColor) {
        // RoundRectShape takes an x and y radius for each of the four corners, hence eight values.
        float[] outerRadii = new float[] {
                cornerRadius, cornerRadius, // Top left radius in px
                cornerRadius, cornerRadius, // Top right radius in px
                cornerRadius, cornerRadius, // Bottom right radius in px
                cornerRadius, cornerRadius  // Bottom left radius in px
        };

        RoundRectShape topRoundRect = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable topShapeDrawable = new ShapeDrawable(topRoundRect);
        topShapeDrawable.getPaint().setColor(topColor);

        RoundRectShape bottomRoundRect = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable bottomShapeDrawable = new ShapeDrawable(bottomRoundRect);
        bottomShapeDrawable.getPaint().setColor(bottomColor);

        Drawable[] layerDrawables = new Drawable[]{bottomShapeDrawable, topShapeDrawable};
        LayerDrawable drawable = new LayerDrawable(layerDrawables);

        if (shadowEnabled && topColor != 0)
            drawable.setLayerInset(0, 0, 0, 0, 0);
        else
            drawable.setLayerInset(0, 0, shadowHeight, 0, 0);

        drawable.setLayerInset(1, 0, 0, 0, shadowHeight);
        return drawable;
    }


    /*
 * Constructor
 */
    public FButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Defaults are loaded first, so attributes only override what the XML actually sets.
        initDefaults();

        // load attributes
        readAttributes(context, attributeSet);

        // apply on touch listener
        this.setOnTouchListener(this);
    }

    /*
     * Init default values
     */
    private void initDefaults() {
        shadowEnabled = true;

        Resources resources = getResources();
        if (resources == null)
            return;

        buttonColor = resources.getColor(R.color.fbutton_default_color);
        shadowColor = resources.getColor(R.color.fbutton_default_shadow_color);
        shadowHeight = resources.getDimensionPixelSize(R.dimen.fbutton_default_shadow_height);
        cornerRadius = resources.getDimensionPixelSize(R.dimen.fbutton_default_conner_radius);
    }

    /*
     * Load specific parameters from attributes
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.FButton);
        if (attr == null)
            return;

        // getIndex yields only the attributes present in the XML, so any attribute left out keeps
        // its initDefaults value.
        for (int i = 0; i < attr.getIndexCount(); i++) {
            int index = attr.getIndex(i);

            // shadow enabled
            if (index == R.styleable.FButton_shadowEnabled) {
                shadowEnabled = attr.getBoolean(index, true);
            } else if (index == R.styleable.FButton_buttonColor) {
                // button color
                buttonColor = attr.getColor(index, getResources().getColor(R.color.fbutton_default_color));
            } else if (index == R.styleable.FButton_shadowColor) {
                // shadow color
                shadowColor = attr.getColor(index, getResources().getColor(R.color.fbutton_default_shadow_color));
                // Marks the shadow color as explicit, so refreshDrawables does not replace it with
                // a darker shade of the button color.
                shadowColorSet = true;
            } else if (index == R.styleable.FButton_shadowHeight) {
                // shadow height
                shadowHeight = attr.getDimensionPixelSize(index, R.dimen.fbutton_default_shadow_height);
            } else if (index == R.styleable.FButton_cornerRadius) {
                // corner radius
                cornerRadius = attr.getDimensionPixelSize(index, R.dimen.fbutton_default_conner_radius);
            }
        }

        attr.recycle();

        // load padding
        TypedArray pAttr = context.obtainStyledAttributes(attributeSet, new int []{android.R.attr.paddingLeft, android.R.attr.paddingRight});
        if (pAttr == null)
            return;

        // The base padding is kept apart so that refreshDrawables and onTouch can add shadowHeight
        // on top of it without adding it twice.
        paddingLeft = pAttr.getDimensionPixelSize(0, 0);
        paddingRight = pAttr.getDimensionPixelSize(1, 0);

        pAttr.recycle();

        // load padding
        pAttr = context.obtainStyledAttributes(attributeSet, new int []{android.R.attr.paddingTop, android.R.attr.paddingBottom});
        if (pAttr == null)
            return;

        paddingTop = pAttr.getDimensionPixelSize(0, 0);
        paddingBottom = pAttr.getDimensionPixelSize(1, 0);

        pAttr.recycle();
    }

    /*
 * Set the given drawable as the button background
 */
    private void applyBackground(Drawable drawable) {
        if (drawable == null)
            return;

        // setBackground exists only from API 16, so older versions use the older
        // setBackgroundDrawable call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    /*
     * Refresh drawables
     */
    public void refreshDrawables() {
        // The default shadow is the button color at 80% brightness with the same alpha. A color
        // with HSV value 1.0 gives a shadow with value 0.8.
        int alpha = Color.alpha(buttonColor);
        float[] hsv = new float[3];
        Color.colorToHSV(buttonColor, hsv);
        hsv[2] *= 0.8f;
        if (!shadowColorSet)
            shadowColor = Color.HSVToColor(alpha, hsv);

        // normal state
        if (this.isEnabled()) {
            if (shadowEnabled) {
                pressedDrawable = createLayerDrawable(cornerRadius, Color.TRANSPARENT, buttonColor);
                normalDrawable = createLayerDrawable(cornerRadius, buttonColor, shadowColor);
            } else {
                // With shadows off, the height is zeroed so the insets and extra padding
                // disappear, and the pressed face takes shadowColor instead.
                shadowHeight = 0;
                pressedDrawable = createLayerDrawable(cornerRadius, shadowColor, Color.TRANSPARENT);
                normalDrawable = createLayerDrawable(cornerRadius, buttonColor, Color.TRANSPARENT);
            }
        } else {
            // Disabled look: saturation is cut to a quarter (0.8 becomes 0.2), and both states use
            // that color with no shadow strip. shadowColor is overwritten, but shadowColorSet is
            // unchanged, so a later refresh while enabled recomputes it.
            Color.colorToHSV(buttonColor, hsv);
            hsv[1] *= 0.25f;
            int partialColor = Color.HSVToColor(alpha, hsv);
            shadowColor = partialColor;
            pressedDrawable = createLayerDrawable(cornerRadius, shadowColor, Color.TRANSPARENT);
            normalDrawable = createLayerDrawable(cornerRadius, shadowColor, Color.TRANSPARENT);
        }

        applyBackground(normalDrawable);
        // Both the top and bottom padding grow by shadowHeight, which keeps the text clear of the
        // shadow strip.
        setPadding(paddingLeft, paddingTop + shadowHeight, paddingRight, paddingBottom + shadowHeight);
    }

    /*
     * Getter
     * */
    public int getButtonColor() {
        return buttonColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Overrides TextView's text-shadow getter, so callers get the button's shadow color rather
     * than the text shadow.
     */
    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowHeight() {
        return shadowHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshDrawables();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                applyBackground(pressedDrawable);
                // Dropping the extra bottom padding moves the text down by shadowHeight, along
                // with the pressed face.
                setPadding(paddingLeft, paddingTop + shadowHeight, paddingRight, paddingBottom);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                applyBackground(normalDrawable);
                setPadding(paddingLeft, paddingTop + shadowHeight, paddingRight, paddingBottom + shadowHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                Rect r = new Rect();
                view.getLocalVisibleRect(r);
                // The normal look comes back only when the finger is outside the visible area even
                // after shifting y by three shadow heights either way, which gives a slack band.
                // With shadowHeight 4, that band is 12 px.
                if (!r.contains((int)motionEvent.getX(), (int)motionEvent.getY() + shadowHeight * 3)
                        && !r.contains((int)motionEvent.getX(), (int)motionEvent.getY() - shadowHeight * 3)) {
                    applyBackground(normalDrawable);
                    setPadding(paddingLeft, paddingTop + shadowHeight, paddingRight, paddingBottom + shadowHeight);
                }
                break;
        }

        // To allow click event, we return false.
        return false;
    }

    /*
     * Setter
     */
    public void setButtonColor(int color) {
        this.buttonColor = color;
        refreshDrawables();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        refreshDrawables();
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshDrawables();
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
        this.shadowColorSet = true;
        refreshDrawables();
    }

    /**
     * setShadowHeight(0) already refreshes, so turning shadows back on later leaves the height at
     * 0 until setShadowHeight is called again.
     */
    public void setShadowEnabled(boolean enabled) {
        this.shadowEnabled = enabled;
        setShadowHeight(0);
        refreshDrawables();
    }

    public void setShadowHeight(int height) {
        this.shadowHeight = height;
        refreshDrawables();
    }
}
