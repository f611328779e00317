/*
 * Draws a bar made of a background image, plus an optional centered title and an optional back
 * button that switches the kernel to a chosen scene. Every child view is created on the
 * application context of Kernel.instance. onLayout places the children by hand from bar_h, which
 * the constructor doubles on kernels wider than 400. setTitle creates the title on its first call,
 * so setTextColor has no effect before then.
 */
package com.fenvotor.android.kernel;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NavigationBar extends RelativeLayout {
    ImageView background;
    TextView title;
    Button button_back;
    Scene backScene;

    public int bar_h = 45;

    public NavigationBar() {
        super(Kernel.instance.getApplicationContext());
        background = new ImageView( Kernel.instance.getApplicationContext() );
        // For example, a kernel width of 480 gives a bar_h of 90, while a width of 400 keeps 45.
        if(Kernel.instance.width>400) bar_h = bar_h*2;
        background.setMinimumHeight(bar_h);
        addView(background);
    }

    /**
     * A null scene leaves the bar without a button. Otherwise the scene is kept in backScene and
     * handed to Kernel.instance.setScene on each click.
     */
    public void setButton( Scene s ) {
        if(s!=null) {
            backScene = s;
            button_back = new Button(Kernel.instance.getApplicationContext());
            button_back.setText("<<");
            button_back.setTextSize(20);
            button_back.setClickable(true);
            // The MATCH_PARENT params do not decide the button's bounds, because onLayout sets
            // them explicitly.
            addView(button_back, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            button_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Kernel.instance.setScene(backScene);
                }
            });
        }
    }

    public void setTitle( String text ) {
        // The title is built and styled only once. Later calls only replace its text, so a color
        // set through setTextColor is kept.
        if(title==null) {
            title = new TextView(Kernel.instance.getApplicationContext());
            this.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            title.setTextColor(Color.YELLOW);
            title.setTextSize(24);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        title.setText(text);
    }

    public void setTextColor( int c ) {
        if(title!=null) title.setTextColor(c);
    }

    @Override
    public void onLayout( boolean changed, int left, int top, int right,
                             int bottom ) {
        // super.onLayout is not called, so children get only these bounds. The button spans 13% of
        // the width: a width of 480 gives a right edge of 62 and, with bar_h at 90, a bottom of
        // 88.
        background.layout(0, 0, right-left, bar_h);
        if(title!=null) title.layout(0, 2, right-left, bar_h-2);
        if(button_back!=null) button_back.layout(2, 4, (int)((right-left)*0.13f), bar_h-2);
    }
}
