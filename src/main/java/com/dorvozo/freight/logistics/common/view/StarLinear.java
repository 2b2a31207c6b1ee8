/*
 * Draws a row of star images as a rating, either read-only or tappable. Only the two-argument
 * constructor reads the styleable attributes for shown count, total count and size. The other
 * constructors leave those fields at zero, so their init() adds no stars until setShowStarNumber
 * is called. In read-only mode init() rebuilds the row as filled stars followed by empty ones. In
 * tappable mode initImageView() builds stars whose taps report a zero-based index to the
 * OnStarChangeListener, update starshowNumber and repaint the row, so getStarLevel returns the
 * last tapped level.
 */
package com.dorvozo.freight.logistics.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.utils.DensityUtil;

/**
 * 星级控件
 */
public class StarLinear extends LinearLayout {
    private Context context;
    /**
     * Number of filled stars. It is also the rating returned by getStarLevel, and taps overwrite
     * it.
     */
    private int starshowNumber;
    /**
     * Total number of stars in the row. Stars after starshowNumber, up to this count, are drawn
     * empty.
     */
    private int starDefaultNumber;
    /**
     * Picks the drawable set: 0 or 1 uses the platform_star images, and any larger value uses the
     * ratingbar_evaluate images.
     */
    private int starSize;
    private boolean allow_change;

    public StarLinear(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public StarLinear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public StarLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Missing values give 0 or false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.star);
        starDefaultNumber = typedArray
                .getInteger(R.styleable.star_star_default_number, 0);
        starshowNumber = typedArray
                .getInteger(R.styleable.star_star_show_number, 0);
        starSize = typedArray.getInteger(R.styleable.star_star_size, 0);
        allow_change = typedArray.getBoolean(R.styleable.star_star_allow_change, false);
        typedArray.recycle();
        // allow_change selects the tappable build; without it the row is read-only.
        if (allow_change) {
            initImageView();
        } else {
            init();
        }

    }

    public void setOnStarChangeListener(
            OnStarChangeListener onStarChangeListener) {
        this.onStarChangeListener = onStarChangeListener;
    }

    /**
     * In tappable mode each star's click handler calls this with the tapped star's zero-based
     * index.
     */
    public OnStarChangeListener onStarChangeListener;

    public interface OnStarChangeListener {
        public void onStarChange(int position);
    }

    /**设置展示个数*/
    public void setShowStarNumber(int showNumber) {
        // Rebuilds through init(), so the new row is read-only: its stars have no click listeners
        // even if the view was first built tappable.
        this.starshowNumber = showNumber;
        init();
    }

    /**返回星级*/
    public int getStarLevel() {
        return starshowNumber;
    }

    /**普通星级初始化*/
    private void init() {
        // Clears the old stars so that repeated calls replace the row instead of appending to it.
        removeAllViews();
        int starLevel = starshowNumber;
        for (int i = 0; i < starLevel; i++) {
            ImageView imageView = new ImageView(context);
            if (starSize <= 1) {
                if (i == starLevel) {
                    imageView.setBackgroundResource(R.drawable.half_star);
                } else {
                    imageView
                            .setBackgroundResource(R.drawable.platform_star_show);
                }

            } else {
                imageView.setBackgroundResource(R.drawable.ratingbar_evaluate_select);
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(DensityUtil.dip2px(context, 2), 0, 0, 0);
            addView(imageView, lp);
        }
        // Pads with empty stars up to the total. For example, shown 3 and total 5 gives 3 filled
        // stars then 2 empty ones. When shown is at least the total, only filled stars appear.
        if (starDefaultNumber > starshowNumber) {
            for (int i = 0; i < (starDefaultNumber - starshowNumber); i++) {
                ImageView imageView = new ImageView(context);
                if (starSize <= 1) {
                    imageView.setBackgroundResource(R.drawable.platform_star_default);
                } else {
                    imageView.setBackgroundResource(R.drawable.ratingbar_evaluate_default);
                }
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dip2px(context, 2), 0, 0, 0);
                addView(imageView, lp);
            }
        }
    }

    public void initImageView() {
        // Unlike init(), this adds to the existing children without clearing them, so it builds
        // the row only once, at construction.
        for (int i = 0; i < starshowNumber; i++) {
            ImageView imageView = new ImageView(context);
            // The tag holds the star's zero-based position, so the shared click logic knows which
            // star was tapped.
            imageView.setTag(i);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int i = (Integer) v.getTag();
                    onStarChangeListener.onStarChange(i);
                    // Tap index i means rating i+1. For example, with total 5, tapping the third
                    // star (tag 2) sets the rating to 3; children 0–2 then get the selected image
                    // and children 3–4 the default one.
                    starshowNumber = i + 1;
                    for (int j = 0; j < starDefaultNumber; j++) {
                        if (j < starshowNumber) {
                            getChildAt(j).setBackgroundResource(R.drawable.ratingbar_evaluate_select);
                        } else {
                            getChildAt(j).setBackgroundResource(R.drawable.ratingbar_evaluate_default);
                        }

                    }

                }
            });
            imageView.setBackgroundResource(R.drawable.ratingbar_evaluate_select);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The first star has no left margin. The others are spaced by 22 raw pixels, not dp.
            if (i == 0) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                lp.setMargins(22, 0, 0, 0);
            }
            addView(imageView, lp);

        }

        for (int i = 0; i < starDefaultNumber - starshowNumber; i++) {
            ImageView imageView = new ImageView(context);
            // Tags continue from the filled stars, so each position in the row has its own tag.
            imageView.setTag(starshowNumber + i);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int i = (Integer) v.getTag();
                    onStarChangeListener.onStarChange(i);
                    starshowNumber = i + 1;
                    for (int j = 0; j < starDefaultNumber; j++) {
                        if (j < starshowNumber) {
                            getChildAt(j).setBackgroundResource(R.drawable.ratingbar_evaluate_select);
                        } else {
                            getChildAt(j).setBackgroundResource(R.drawable.ratingbar_evaluate_default);
                        }

                    }
                }
            });
            imageView.setBackgroundResource(R.drawable.ratingbar_evaluate_default);
            // Empty stars get a fixed 30dp square, while filled stars wrap their drawable.
            LayoutParams lp = new LayoutParams(DensityUtil.dip2px(context, 30), DensityUtil.dip2px(context, 30));
            lp.setMargins(22, 0, 0, 0);
            addView(imageView, lp);

        }

    }

}
