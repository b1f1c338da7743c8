/*
 * A scroll view holding a vertical list of menu headers, separators and icon buttons, built on
 * demand by MyNavigationDrawerManager. myInit must be called first: it creates the inner
 * LinearLayout that every add method appends to, and it stores the manager and the default click
 * listener. Each button carries its action command, optional object and optional listener in its
 * tag. onClick reads that tag, forwards the click to the chosen listener in a posted task, and
 * then closes the drawer in a second posted task.
 */
package hu.lanroto.navigationdrawer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyBadgeView;
import hu.lanroto.uiutil.MyLineView;
import hu.lanroto.uiutil.MyToolBarButton;
import hu.lanroto.util.MyReturn;
import hu.lanroto.util.MyUtil;

public class MySlidingMenuScrollView extends ScrollView implements View.OnClickListener 
{
    /**
     * Kept from the constructor and used to create every child view.
     */
    Context                                 context;
    /**
     * Inner vertical container; null until myInit runs, so add and remove calls before that fail.
     */
    LinearLayout                            layout;
    /**
     * Manager asked to close the drawer after each handled click.
     */
    MyNavigationDrawerManager               slidingMenu;            
    /**
     * Fallback listener for buttons added without their own listener.
     */
    OnClickListener                         clickListener;                    

    public MySlidingMenuScrollView(Context context) 
    {
        super(context);
        this.context = context;
    }

    public MySlidingMenuScrollView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        this.context = context;
    }

    public MySlidingMenuScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    public void myInit(MyNavigationDrawerManager slidingMenu, OnClickListener clickListener)
    {
        this.slidingMenu = slidingMenu;
        this.clickListener = clickListener;
        
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Alpha 220 of 255 keeps the MyBlue2 background slightly see-through.
        int alpha = 220;                    
        int color = SpecUtil.getResourceColor(R.color.MyBlue2);
        this.setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        
        // Clearing first makes the new layout the only child, as a ScrollView holds a single
        // direct child.
        this.removeAllViews();
        this.addView(layout);
    }
    
    public void removeAllMenus()
    {
        layout.removeAllViews();

    }
    
    /**
     * Text is parsed as HTML by MyDocument.fromHtml, so callers pass markup such as bold tags. The
     * 25 dp top margin separates each group from the items above it.
     */
    public void addGroupView(String text) throws Throwable
    {        
        TextView tv = new TextView(context);
        tv.setText(MyDocument.fromHtml(text), TextView.BufferType.SPANNABLE);

        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setPadding(2, 0, 5, 0);
        tv.setTextSize(15);
        tv.setSingleLine(false);
        tv.setTextColor(SpecUtil.getResourceColor(R.color.MyWhite3));        
                
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
        parms.weight = 0;
        parms.topMargin = SpecUtil.dpToPx(25);
        parms.bottomMargin = SpecUtil.dpToPx(2);
        parms.leftMargin = SpecUtil.dpToPx(20);
        parms.rightMargin = SpecUtil.dpToPx(20);
        layout.addView(tv, parms);               
    }
        
    /**
     * height is used directly as pixels, not converted from dp; the line colour is MyBlue3 at
     * alpha 110.
     */
    public void addLineView(int height)
    {
        int alpha = 110;
        int color = SpecUtil.getResourceColor(R.color.MyBlue3);
        color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        
        MyLineView lv = new MyLineView(context, color);
        lv.setPadding(2, 0, 2, 0);

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
        parms.weight = 0;
        parms.height = height;
        parms.leftMargin = SpecUtil.dpToPx(13);
        parms.rightMargin = SpecUtil.dpToPx(13);
        layout.addView(lv, parms);
    }
    
    /**
     * The shorter overloads pass null for the missing object, badge and listener.
     */
    public void addButtonView(int icon, String text, String actionCommand) throws Throwable
    {                
        addButtonView(icon, text, actionCommand, null);
    }    
    
    public void addButtonView(int icon, String text, String actionCommand, Object obj) throws Throwable
    {                
        addButtonView(icon, text, actionCommand, obj, null, null);
    }    
    
    /**
     * The action command, object and listener go into a MyReturn stored as the row's tag, and this
     * view handles the row's clicks. Each row is a 32 by 32 dp icon followed by the text, which
     * takes the remaining width through weight 1.
     */
    public void addButtonView(int icon, String text, String actionCommand, Object obj, String badgeText, OnClickListener clickListener) throws Throwable
    {                
        MyReturn<String, Object, OnClickListener> myRet = new MyReturn<String, Object, OnClickListener>();
        myRet.ret1 = actionCommand;
        myRet.ret2 = obj;
        myRet.ret3 = clickListener;
        
        LinearLayout layoutButton = new LinearLayout(context);
        layoutButton.setOrientation(LinearLayout.HORIZONTAL);                                
        layoutButton.setBackgroundResource(R.drawable.selector_button_sliding_menu_background);
        layoutButton.setClickable(true);
        layoutButton.setOnClickListener(this);
        layoutButton.setTag(myRet);
        
        TextView tvText = new TextView(context);
        tvText.setText(text);
        tvText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvText.setTextSize(17);
        tvText.setSingleLine(false);        
                
        tvText.setBackgroundColor(Color.TRANSPARENT);
        tvText.setPadding(2, 0, 5, 0);
        tvText.setTextColor(SpecUtil.getWhite5());        
        
        tvText.setFocusable(true);
        tvText.setFocusableInTouchMode(true);
        
        ImageView img = new ImageView(context);
        // icon -1 hides the image, 0 leaves it empty
        if (icon == -1)
        {
            img.setVisibility(View.GONE);            
        } 
        else if (icon != 0)
        {
            img.setImageResource(icon);
        }
        
        img.setBackgroundColor(Color.TRANSPARENT);
                
        LinearLayout.LayoutParams parmsImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT); 
        parmsImg.weight = 0;
        parmsImg.width = SpecUtil.dpToPx(32);
        parmsImg.height = SpecUtil.dpToPx(32);
        parmsImg.gravity = Gravity.CENTER_VERTICAL;
        parmsImg.leftMargin = SpecUtil.dpToPx(4);
        parmsImg.rightMargin = SpecUtil.dpToPx(6);
        parmsImg.topMargin = SpecUtil.dpToPx(10);
        parmsImg.bottomMargin = SpecUtil.dpToPx(10);
        layoutButton.addView(img, parmsImg);
                                       
        LinearLayout.LayoutParams parmsTv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
        parmsTv.weight = 1;
        parmsTv.gravity = Gravity.CENTER_VERTICAL;
        parmsTv.leftMargin = SpecUtil.dpToPx(8);
        // Without an icon, the text gets 15 dp above and below instead of 5 dp, making up for the
        // missing 32 dp icon and its 10 dp margins.
        if (icon == -1)
        {
            parmsTv.topMargin = SpecUtil.dpToPx(15);
            parmsTv.bottomMargin = SpecUtil.dpToPx(15);
        }
        else
        {
            parmsTv.topMargin = SpecUtil.dpToPx(5);
            parmsTv.bottomMargin = SpecUtil.dpToPx(5);
        }
        layoutButton.addView(tvText, parmsTv);
                        
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
        parms.weight = 0;        
        parms.leftMargin = SpecUtil.dpToPx(13);
        parms.rightMargin = SpecUtil.dpToPx(13);
        parms.topMargin = SpecUtil.dpToPx(2);
        parms.bottomMargin = SpecUtil.dpToPx(2);
        layout.addView(layoutButton, parms);                
    
        // A badge is made only for non-empty text. It is shown in a posted task, which runs after
        // the row has been added to the layout.
        if (!MyUtil.isEmpty(badgeText))
        {
            final MyBadgeView syncCountBadge = new MyBadgeView(context, layoutButton);                
            syncCountBadge.setText(badgeText);
            syncCountBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            syncCountBadge.setBackgroundResource(R.drawable.shape_rounded5_orange4);
            
            MyUtil.post(() -> 
            {
                try
                {
                    syncCountBadge.show();
                }
                catch (Throwable th)
                {
                    MyUtil.msgError(th);
                }
            });
        }                
    }
                
    /**
     * Only LinearLayout rows are handled, and each row added by addButtonView carries a MyReturn
     * tag.
     */
    @Override
    public void onClick(View v)
    {
        if (v instanceof LinearLayout)
        {
            MyReturn<String, Object, OnClickListener> myRet = (MyReturn<String, Object, OnClickListener>)v.getTag();
            String actionCommand = myRet.ret1;
            // The stored object must be a View or this cast fails.
            View obj = (View)myRet.ret2;
            View.OnClickListener clickListener = myRet.ret3;                        
            MyUtil.post(() -> 
            {        
                try
                {
                    // The row's own listener wins; otherwise the listener from myInit is used.
                    // With neither, the click does nothing except close the drawer.
                    OnClickListener lastClickListener = clickListener;
                    if (lastClickListener == null)                
                        lastClickListener = this.clickListener;
                    if (lastClickListener != null)                
                    {
                        // With an object, the listener gets it as the clicked view. Otherwise it
                        // gets a new MyToolBarButton carrying the action command, such as
                        // .SETTINGS, to branch on.
                        if (obj != null)
                        {
                            lastClickListener.onClick(obj);
                        }
                        else
                        {
                            MyToolBarButton tmpButton = new MyToolBarButton(context);
                            tmpButton.actionCommand = actionCommand;
                            lastClickListener.onClick(tmpButton);
                        }
                    }                    
                    
                    // Closing is posted separately so it runs after the listener call returns, and
                    // only if the drawer is still open.
                    MyUtil.post(() -> 
                    {        
                        try
                        {
                            if (slidingMenu.isMenuShowing())
                                slidingMenu.showContent();
                        }
                        catch (Throwable th)
                        {
                            MyUtil.msgError(th);
                        }
                    });
                }
                catch (Throwable th)
                {
                    MyUtil.msgError(th);
                }
            });
        }
    }    
}
