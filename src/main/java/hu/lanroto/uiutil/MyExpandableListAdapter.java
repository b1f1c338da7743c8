/*
 * Adapts a two-level store of groups and children to an ExpandableListView, building each group
 * row and each child row from an XML layout. Every data method forwards to the
 * MyExpandableDatasore held in groupDS. The flags, sizes and colors kept here only shape how
 * getGroupView and getChildView draw a row. Both view methods read the current settings on each
 * call, so a setter affects rows bound afterwards. None of the forwarding methods call
 * notifyDataSetChanged, so callers change data or settings and then call reloadData. Errors while
 * drawing are reported through MyUtil.msgError instead of reaching the list.
 */
package hu.lanroto.uiutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.FontProperty;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * The visibility flags are checked on each bind. When a badge flag is false, the badge helpers
     * are not called at all and the badge area is left untouched.
     */
    protected boolean isGroupBadgeVisible = false;
    protected boolean isChildIconVisible = false;
    protected boolean isChildSubTitleVisible = false;
    protected boolean isChildIcon2Visible = false;
    protected boolean isChildBadgeVisible = false;
    protected boolean isChildTextBackgroundColorToProgramDefault = false;
    /**
     * Zero means unset: getChildView then uses SpecUtil.getIconFontSize(); any other value is
     * applied as a dip text size.
     */
    protected int childTitleFontSize = 0;
    protected int childSubTitleFontSize = 0;
    /**
     * These margins are in dp and converted with SpecUtil.dpToPx. They become the child row's
     * padding only if at least one of them is positive, and the right padding is then set to 0.
     */
    protected int childLeftMargin = 0;
    protected int childTopMargin = 0;
    protected int childBottomMargin = 0;
    /**
     * The value -1 marks these as unset, falling back to SpecUtil.getIconFontSize() for size and
     * FontProperty.getProgramForeground() for color. As an ARGB int, -1 equals 0xFFFFFFFF (opaque
     * white), so passing that color selects the default.
     */
    protected int groupTextSize = -1;
    protected int groupTextColor = -1;
    protected int childTextColor = -1;
    /**
     * Icon bounds in pixels, passed to setMinimum* and setMax*; only values above 0 are applied,
     * so -1 keeps the layout's own sizing.
     */
    protected int childIconWidth = -1;
    protected int childIconHeight = -1;
    public Context context;
    /**
     * Holds all group and child data; each data accessor below delegates to it.
     */
    public MyExpandableDatasore groupDS;
    /**
     * Both layouts are inflated through SpecUtil.loadLayoutFromXML. They must have a LinearLayout
     * root and contain the ids looked up in getGroupView and getChildView, with MyTextView for the
     * child text fields, or the casts fail.
     */
    protected int groupLayoutResId, childLayoutResId;

    /**
     * Uses the default group and child layouts from R.layout.
     */
    public MyExpandableListAdapter(Context context) {
        this(context, R.layout.layout_expandable_group, R.layout.layout_expandable_child);
    }

    public MyExpandableListAdapter(Context context, int groupLayoutResId, int childLayoutResId) {
        this.context = context;
        this.groupLayoutResId = groupLayoutResId;
        this.childLayoutResId = childLayoutResId;
        this.groupDS = new MyExpandableDatasore();
    }

    public boolean isGroupBadgeVisible() {
        return isGroupBadgeVisible;
    }

    public void setGroupBadgeVisible(boolean b) {
        this.isGroupBadgeVisible = b;
    }

    public boolean isChildSubTitleVisible() {
        return isChildSubTitleVisible;
    }

    public void setChildSubTitleVisible(boolean b) {
        this.isChildSubTitleVisible = b;
    }

    public boolean isChildIconVisible() {
        return isChildIconVisible;
    }

    public void setChildIconVisible(boolean b) {
        this.isChildIconVisible = b;
    }

    public boolean isChildIcon2Visible() {
        return isChildIcon2Visible;
    }

    public void setChildIcon2Visible(boolean b) {
        this.isChildIcon2Visible = b;
    }

    public boolean isChildBadgeVisible() {
        return isChildBadgeVisible;
    }

    public void setChildBadgeVisible(boolean b) {
        this.isChildBadgeVisible = b;
    }

    public boolean isChildTextBackgroundColorToProgramDefault() {
        return isChildTextBackgroundColorToProgramDefault;
    }

    public void setChildTextBackgroundColorToProgramDefault(boolean b) {
        this.isChildTextBackgroundColorToProgramDefault = b;
    }

    public int getChildTitleFontSize() {
        return childTitleFontSize;
    }

    public void setChildTitleFontSize(int i) {
        this.childTitleFontSize = i;
    }

    public int getChildSubTitleFontSize() {
        return childSubTitleFontSize;
    }

    public void setChildSubTitleFontSize(int i) {
        this.childSubTitleFontSize = i;
    }

    public int getChildLeftMargin() {
        return childLeftMargin;
    }

    public void setChildLeftMargin(int i) {
        this.childLeftMargin = i;
    }

    public int getChildTopMargin() {
        return childTopMargin;
    }

    public void setChildTopMargin(int i) {
        this.childTopMargin = i;
    }

    public int getChildBottomMargin() {
        return childBottomMargin;
    }

    public void setChildBottomMargin(int i) {
        this.childBottomMargin = i;
    }

    public int getGroupTextSize() {
        return groupTextSize;
    }

    public void setGroupTextSize(int size) {
        this.groupTextSize = size;
    }

    public int getGroupTextColor() {
        return groupTextColor;
    }

    public void setGroupTextColor(int color) {
        this.groupTextColor = color;
    }

    public int getChildTextColor() {
        return childTextColor;
    }

    public void setChildTextColor(int color) {
        this.childTextColor = color;
    }

    public int getChildIconWidth() {
        return childIconWidth;
    }

    public void setChildIconWidth(int w) {
        this.childIconWidth = w;
    }

    public int getChildIconHeight() {
        return childIconHeight;
    }

    public void setChildIconHeight(int h) {
        this.childIconHeight = h;
    }

    /**
     * This and the other forwarding methods change data without refreshing the list; call
     * reloadData afterwards.
     */
    public void removeAll() {
        groupDS.removeAll();
    }

    public void removeChildren(int groupPosition) {
        groupDS.removeChildren(groupPosition);
    }

    public void removeChildren(int groupPosition, int childPosition) {
        groupDS.removeChildren(groupPosition, childPosition);
    }

    public int addGroup(Object groupTitle) {
        return groupDS.addGroup(groupTitle);
    }

    public int addGroup(Object groupTitle, Object groupSource, String groupBadge) {
        return groupDS.addGroup(groupTitle, groupSource, groupBadge);
    }

    public Object getGroupTitle(int groupPosition) throws Throwable {
        return groupDS.getGroupTitle(groupPosition);
    }

    public void setGroupTitle(int groupPosition, Object groupTitle) {
        groupDS.setGroupTitle(groupPosition, groupTitle);
    }

    public Object getGroupSource(int groupPosition) throws Throwable {
        return groupDS.getGroupSource(groupPosition);
    }

    public void setGroupSource(int groupPosition, Object groupSource) {
        groupDS.setGroupSource(groupPosition, groupSource);
    }

    public String getGroupBadge(int groupPosition) {
        return groupDS.getGroupBadge(groupPosition);
    }

    public void setGroupBadge(int groupPosition, String groupBadge) {
        groupDS.setGroupBadge(groupPosition, groupBadge);
    }

    public Object getGroupObj(int groupPosition) throws Throwable {
        return groupDS.getGroupObj(groupPosition);
    }

    public void setGroupObj(int groupPosition, Object groupObj) {
        groupDS.setGroupObj(groupPosition, groupObj);
    }

    public Object getGroupObj2(int groupPosition) throws Throwable {
        return groupDS.getGroupObj2(groupPosition);
    }

    public void setGroupObj2(int groupPosition, Object groupObj2) {
        groupDS.setGroupObj2(groupPosition, groupObj2);
    }

    public MyDataStore getChildrenDS(int groupPosition) {
        return groupDS.getChildrenDS(groupPosition);
    }

    public int addChild(int groupPosition, Object childTitle, Object childSource, Object childBadge, Object childIconInfo) {
        return groupDS.addChild(groupPosition, childTitle, childSource, childBadge, childIconInfo);
    }

    public void addChildV(int groupPosition, MyVector vChildTitles, MyVector vChildSources, MyVector vChildBadges) {
        groupDS.addChildV(groupPosition, vChildTitles, vChildSources, vChildBadges);
    }

    public Object getChildObj(int groupPosition, int childPosition) {
        return groupDS.getChildObj(groupPosition, childPosition);
    }

    public void setChildObj(int groupPosition, int childPosition, Object childObj) {
        groupDS.setChildObj(groupPosition, childPosition, childObj);
    }

    public Object getChildObj2(int groupPosition, int childPosition) {
        return groupDS.getChildObj2(groupPosition, childPosition);
    }

    public void setChildObj2(int groupPosition, int childPosition, Object childObj2) {
        groupDS.setChildObj2(groupPosition, childPosition, childObj2);
    }

    public Object getChildTitle(int groupPosition, int childPosition) throws Throwable {
        return groupDS.getChildTitle(groupPosition, childPosition);
    }

    public Object getChildSubTitle(int groupPosition, int childPosition) {
        return groupDS.getChildSubTitle(groupPosition, childPosition);
    }

    public Object getChildImageId(int groupPosition, int childPosition) {
        return groupDS.getChildImageId(groupPosition, childPosition);
    }

    public Object getChildImage2Id(int groupPosition, int childPosition) {
        return groupDS.getChildImage2Id(groupPosition, childPosition);
    }

    public String getChildBadge(int groupPosition, int childPosition) {
        return groupDS.getChildBadge(groupPosition, childPosition);
    }

    /**
     * The list framework's group item is the group's children store, not its title; titles are
     * read through getGroupTitle.
     */
    public Object getGroup(int groupPosition) {
        return getChildrenDS(groupPosition);
    }

    public int getGroupCount() {
        return groupDS.getGroupCount();
    }

    /**
     * Returns the child's stored object from getChildObj, not its title.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return getChildObj(groupPosition, childPosition);
    }

    public int getChildrenCount(int groupPosition) {
        return groupDS.getChildrenCount(groupPosition);
    }

    /**
     * Reuses convertView when given. The fixed padding (50dp left, 5dp top and bottom) is set only
     * on a freshly inflated row, and recycled rows already carry it. Any Throwable is logged with
     * MyUtil.msgError, and the row is returned as far as it was filled.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LinearLayout v = (LinearLayout) convertView;
        try {
            if (v == null) {
                v = SpecUtil.loadLayoutFromXML(groupLayoutResId);
                v.setPadding(SpecUtil.dpToPx(50.0F), SpecUtil.dpToPx(5.0F), 0, SpecUtil.dpToPx(5.0F));
            }
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.expandable_group_layout);
            TextView text = (TextView) v.findViewById(R.id.group_textview);
            int fs = getGroupTextSize();
            // A size of -1 falls back to the icon font size, and a color of -1 falls back to the
            // program foreground.
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (fs == -1 ? SpecUtil.getIconFontSize() : fs));
            int color = getGroupTextColor();
            text.setTextColor(color == -1 ? FontProperty.getProgramForeground() : color);
            // A Spanned title is shown as is. Anything else, null included, becomes a string by
            // concatenation, so null shows as "null", and that string is parsed by
            // MyDocument.fromHtml with the TextView.
            Object xs = getGroupTitle(groupPosition);
            if (xs instanceof Spanned) {
                text.setText((Spanned) xs, TextView.BufferType.SPANNABLE);
            } else {
                text.setText(MyDocument.fromHtml("" + xs, text), TextView.BufferType.SPANNABLE);
            }
            if (isGroupBadgeVisible) {
                String badge = getGroupBadge(groupPosition);
                // An empty badge hides the badge view inside the group layout; otherwise the badge
                // is drawn with the program's badge foreground and background colors.
                if (MyUtil.isEmpty(badge)) {
                    MyUtil.hideBadgeViewText(context, layout);
                } else {
                    int textColor = FontProperty.getBadgeForeground();
                    int backColor = FontProperty.getBadgeBackground();
                    MyUtil.setBadgeViewText(context, layout, badge, 0, backColor, textColor);
                }
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
        return v;
    }

    /**
     * Uses two levels of catch. A failure while filling content is logged, and the partly filled
     * row is still returned. A failure while inflating or finding views is logged too, and an
     * empty LinearLayout built from context is returned instead.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            LinearLayout v = (LinearLayout) convertView;
            if (v == null) {
                v = SpecUtil.loadLayoutFromXML(childLayoutResId);
            }
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.expandable_layout);
            LinearLayout ltext = (LinearLayout) v.findViewById(R.id.expandable_textlayout);
            ImageView iconLeft = (ImageView) v.findViewById(R.id.expandable_icon);
            MyTextView tv1 = (MyTextView) v.findViewById(R.id.expandable_textview1);
            MyTextView tv2 = (MyTextView) v.findViewById(R.id.expandable_textview2);
            MyTextView tv3 = (MyTextView) v.findViewById(R.id.expandable_textview3);
            ImageView iconRight = (ImageView) v.findViewById(R.id.expandable_icon2);
            int color = getChildTextColor();
            if (color == -1) {
                color = FontProperty.getProgramForeground();
            }
            tv1.setTextColor(color);
            tv2.setTextColor(color);
            // Allows titles to wrap over several lines.
            tv1.setSingleLine(false);
            if (childTitleFontSize == 0) {
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SpecUtil.getIconFontSize());
            } else {
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, childTitleFontSize);
            }
            if (childSubTitleFontSize == 0) {
                tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SpecUtil.getIconFontSize());
            } else {
                tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, childSubTitleFontSize);
            }
            // With every margin at 0, padding is not touched, so a recycled row keeps whatever
            // padding it already had.
            if (childLeftMargin > 0 || childTopMargin > 0 || childBottomMargin > 0) {
                ll.setPadding(SpecUtil.dpToPx(childLeftMargin), SpecUtil.dpToPx(childTopMargin), 0, SpecUtil.dpToPx(childBottomMargin));
            }
            try {
                // The do-while(false) runs its body exactly once; it holds no break, so it acts as
                // a plain block.
                do {
                    if (isChildIconVisible) {
                        // Width and height are applied only when positive and are not reset on a
                        // recycled row.
                        if (childIconWidth > 0) {
                            iconLeft.setMinimumWidth(childIconWidth);
                            iconLeft.setMaxWidth(childIconWidth);
                        }
                        if (childIconHeight > 0) {
                            iconLeft.setMinimumHeight(childIconHeight);
                            iconLeft.setMaxHeight(childIconHeight);
                        }
                        Object iconInfo = getChildImageId(groupPosition, childPosition);
                        // Null or String icon info sets no image, yet the icon is still made
                        // visible, showing the layout's image or the one left on a recycled row.
                        // An Integer of 0 or below shows SpecUtil.getEmptyIcon(), and a positive
                        // Integer is used as the resource id.
                        if (iconInfo != null && !(iconInfo instanceof String)) {
                            if (iconInfo instanceof Drawable) {
                                Drawable img = (Drawable) iconInfo;
                                iconLeft.setImageDrawable(img);
                            } else if (iconInfo instanceof Integer) {
                                int iconId = (int) (Integer) iconInfo;
                                if (iconId <= 0) {
                                    iconLeft.setImageResource(SpecUtil.getEmptyIcon());
                                } else {
                                    iconLeft.setImageResource(iconId);
                                }
                            } else {
                                // Any other non-null type falls back to the empty icon.
                                iconLeft.setImageResource(SpecUtil.getEmptyIcon());
                            }
                        }
                        iconLeft.setVisibility(View.VISIBLE);
                    } else {
                        iconLeft.setVisibility(View.GONE);
                    }
                    // The title follows the same Spanned-or-HTML conversion as the group title.
                    Object xs = getChildTitle(groupPosition, childPosition);
                    if (xs instanceof Spanned) {
                        tv1.setText((Spanned) xs, TextView.BufferType.SPANNABLE);
                    } else {
                        tv1.setText(MyDocument.fromHtml("" + xs, tv1), TextView.BufferType.SPANNABLE);
                    }
                    // The subtitle is read only when it is shown; otherwise tv2 is hidden.
                    if (isChildSubTitleVisible) {
                        xs = getChildSubTitle(groupPosition, childPosition);
                        if (xs instanceof Spanned) {
                            tv2.setText((Spanned) xs, TextView.BufferType.SPANNABLE);
                        } else {
                            tv2.setText(MyDocument.fromHtml("" + xs, tv2), TextView.BufferType.SPANNABLE);
                        }
                        tv2.setVisibility(View.VISIBLE);
                    } else {
                        tv2.setVisibility(View.GONE);
                    }
                    if (isChildIcon2Visible) {
                        // Unlike the left icon, null hides the right icon. A non-null value that
                        // is neither Drawable nor Integer keeps the image already set, but the
                        // icon stays visible.
                        Object iconInfo = getChildImage2Id(groupPosition, childPosition);
                        if (iconInfo != null) {
                            if (iconInfo instanceof Drawable) {
                                Drawable img = (Drawable) iconInfo;
                                iconRight.setImageDrawable(img);
                            } else if (iconInfo instanceof Integer) {
                                int iconId = (int) (Integer) iconInfo;
                                if (iconId <= 0) {
                                    iconRight.setImageResource(SpecUtil.getEmptyIcon());
                                } else {
                                    iconRight.setImageResource(iconId);
                                }
                            }
                            iconRight.setVisibility(View.VISIBLE);
                        } else {
                            iconRight.setVisibility(View.GONE);
                        }
                    } else {
                        iconRight.setVisibility(View.GONE);
                    }
                    // The third text view is hidden on every bind.
                    tv3.setVisibility(View.GONE);
                    // The badge is attached to the text layout rather than to the whole row; an
                    // empty badge hides it.
                    if (isChildBadgeVisible) {
                        String badge = getChildBadge(groupPosition, childPosition);
                        if (MyUtil.isEmpty(badge)) {
                            MyUtil.hideBadgeViewText(context, ltext);
                        } else {
                            int textColor = FontProperty.getBadgeForeground();
                            int backColor = FontProperty.getBadgeBackground();
                            MyUtil.setBadgeViewText(context, ltext, badge, 0, backColor, textColor);
                        }
                    }
                } while (false);
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
            return v;
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
        return new LinearLayout(context);
    }

    /**
     * Makes the list rebind its visible rows through getGroupView and getChildView with the
     * current data and settings.
     */
    public void reloadData() {
        notifyDataSetChanged();
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The ids are the positions themselves, which matches hasStableIds returning false: an item's
     * id shifts when items before it are removed.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean hasStableIds() {
        return false;
    }
}
