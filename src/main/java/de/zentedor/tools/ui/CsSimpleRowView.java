/*
 * Builds a list-row widget with a title, an optional subline, an optional picture and an arrow,
 * all configured from XML attributes. The constructor passes the XML attributes through
 * obtainAttributes into applyAttributes. applyAttributes first collects every attribute value into
 * locals and applies the padding to the body view. It then looks up the child views of the
 * cs_simple_row layout and pushes the values into them. The public setters later update those same
 * child views, and the subline and picture setters also switch visibility. The text and image
 * setters do nothing to a child view the layout lacks.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.ids.DrawableIds;
import app.resources.ids.ViewIds;
import app.resources.ids.LayoutIds;
import app.res.ResourceIds;
import app.core.StringUtils;
import app.data.model.DebugLog;

public class CsSimpleRowView extends ViewBase
{
  /**
   * Attribute set that the constructor hands to obtainAttributes; the
   * ResourceIds.CsSimpleRowView_* indices tested in applyAttributes refer to this array.
   */
  protected static final int[] attributes = ResourceIds.CsSimpleRowView;

  protected CsTextView title, subline;

  private ImageView pic, arrow;

  public CsSimpleRowView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    applyAttributes(obtainAttributes(attrs, attributes));
  }

  /**
   * Only applyAttributes calls this, and only with false, so the title keeps the typeface the
   * layout gives it unless the titleBold attribute is false.
   */
  private final void setTitleBold(boolean value)
  {
    if(title != null)
      title.setTypeface(value ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
  }

  public final ImageView getArrowView()
  {
    return arrow;
  }

  @Override
  protected int getLayoutId()
  {
    return LayoutIds.cs_simple_row;
  }

  public final ImageView getPicView()
  {
    return pic;
  }

  public CsTextView getSublineObject()
  {
    return subline;
  }

  public final CsTextView getSublineView()
  {
    return subline;
  }

  public final String getTitle()
  {
    // Returns null when the layout has no title child, not an empty string.
    return title == null ? null : title.getValue();
  }

  public CsTextView getTitleObject()
  {
    return title;
  }

  public final CsTextView getTitleView()
  {
    return title;
  }

  /**
   * Reads only the attributes actually present, because it walks getIndexCount/getIndex. Unset
   * values keep the defaults declared below.
   */
  protected void applyAttributes(TypedArray a)
  {
    String title = null;
    String subline = null;
    ColorStateList titleColor = null, sublineColor = null;
    Drawable pic = null;
    Drawable arrow = null;
    Drawable background = null;
    boolean titleBold = true;
    int arrowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    int arrowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    int arrowColor = 0;
    int padL, padT, padR, padB;
    boolean padLSet = false, padTSet = false, padRSet = false, padBSet = false;

    // Padding starts from the body view's current values, so any side without an attribute keeps
    // the layout's padding; with no body view the start is zero.
    View bodyView = getViewGroup();
    padL = bodyView == null ? 0 : bodyView.getPaddingLeft();
    padT = bodyView == null ? 0 : bodyView.getPaddingTop();
    padR = bodyView == null ? 0 : bodyView.getPaddingRight();
    padB = bodyView == null ? 0 : bodyView.getPaddingBottom();

    if(a != null) try
    {
      int aLength = a.getIndexCount();
      for(int ai = 0; ai < aLength; ai++)
      {
        int i = a.getIndex(ai);
        if(i == ResourceIds.CsSimpleRowView_title)
          title = a.getString(i);
        else if(i == ResourceIds.CsSimpleRowView_subline)
          subline = a.getString(i);
        else if(i == ResourceIds.CsSimpleRowView_titleColor)
          titleColor = a.getColorStateList(i);
        else if(i == ResourceIds.CsSimpleRowView_sublineColor)
          sublineColor = a.getColorStateList(i);
        else if(i == ResourceIds.CsSimpleRowView_pic)
          pic = ViewUtils.getViewDrawableFromAttr(this, a, i);
        else if(i == ResourceIds.CsSimpleRowView_arrow)
          arrow = ViewUtils.getViewDrawableFromAttr(this, a, i);
        else if(i == ResourceIds.CsSimpleRowView_background)
          background = ViewUtils.getViewDrawableFromAttr(this, a, i);
        else if(i == ResourceIds.CsSimpleRowView_titleBold)
          titleBold = a.getBoolean(i, titleBold);
        else if(i == ResourceIds.CsSimpleRowView_arrowWidth)
          arrowWidth = a.getDimensionPixelSize(i, arrowWidth);
        else if(i == ResourceIds.CsSimpleRowView_arrowHeight)
          arrowHeight = a.getDimensionPixelSize(i, arrowHeight);
        else if(i == ResourceIds.CsSimpleRowView_arrowColor)
          arrowColor = a.getColor(i, arrowColor);
        else if(i == ResourceIds.CsSimpleRowView_paddingLeft)
        {
          padL = a.getDimensionPixelSize(i, padL);
          padLSet = true;
        }
        else if(i == ResourceIds.CsSimpleRowView_paddingTop)
        {
          padT = a.getDimensionPixelSize(i, padT);
          padTSet = true;
        }
        else if(i == ResourceIds.CsSimpleRowView_paddingRight)
        {
          padR = a.getDimensionPixelSize(i, padR);
          padRSet = true;
        }
        else if(i == ResourceIds.CsSimpleRowView_paddingBottom)
        {
          padB = a.getDimensionPixelSize(i, padB);
          padBSet = true;
        }
        else if(i == ResourceIds.CsSimpleRowView_padding)
        {
          // the general padding only fills the sides not set explicitly
          final int value = a.getDimensionPixelSize(i, Integer.MIN_VALUE);
          if(value != Integer.MIN_VALUE)
          {
            if(!padLSet)
              padL = value;
            if(!padTSet)
              padT = value;
            if(!padRSet)
              padR = value;
            if(!padBSet)
              padB = value;
          }
        }
        else if(DebugLog.enabled)
          DebugLog.warn(this, "Unhandled Index: " + i);
      }
    }
    finally
    {
      // Recycling happens only when a TypedArray was supplied, since the try block is skipped
      // entirely for null.
      a.recycle();
    }

    if(bodyView != null)
      bodyView.setPadding(padL, padT, padR, padB);

    // An unset title falls back to the class's simple name, "CsSimpleRowView", so the row is never
    // blank; the arrow and background fall back to default drawables below.
    if(title == null)
      title = CsSimpleRowView.class.getSimpleName();
    if(arrow == null)
      arrow = ViewUtils.getDrawable(getContext(), DrawableIds.cs_row_arrow);
    if(background == null)
      background = ViewUtils.getDrawable(getContext(), DrawableIds.row_background);
    setBackgroundDrawable(background);

    // The locals shadow the fields: the this. names are the child views, while the bare names
    // still hold the attribute values read above.
    this.title = (CsTextView)findChildView(ViewIds.title);
    this.subline = (CsTextView)findChildView(ViewIds.subline);
    this.pic = (ImageView)findChildView(ViewIds.pic);
    this.arrow = (ImageView)findChildView(ViewIds.arrow);
    // Width and height stay WRAP_CONTENT unless arrowWidth or arrowHeight were given.
    ViewUtils.setLayoutSize(this.arrow, arrowWidth, arrowHeight);

    setTitle(title);
    // setSubline hides the subline when the attribute was absent or empty.
    setSubline(subline);

    if(this.title != null && titleColor != null)
      this.title.setTextColor(titleColor);
    if(!titleBold)
      setTitleBold(false);

    if(this.subline != null && sublineColor != null)
      this.subline.setTextColor(sublineColor);

    if(this.pic != null)
      this.pic.setImageDrawable(pic);
    // The picture is shown only when a pic attribute produced a drawable.
    ViewUtils.setVisibilityState(this.pic, pic != null);

    if(this.arrow != null)
      this.arrow.setImageDrawable(arrow);
    ViewUtils.setVisibilityState(this.arrow, arrow != null);
  }

  public final void setArrowImage(int resId)
  {
    if(arrow != null)
      arrow.setImageResource(resId);
  }

  /**
   * Unlike the XML path, this always makes the picture visible, whatever the resource holds.
   */
  public void setImage(int resId)
  {
    if(pic != null)
    {
      pic.setImageResource(resId);
      ViewUtils.setVisibilityState(pic, true);
    }
  }

  public void setImage(Drawable drawable)
  {
    if(pic != null)
    {
      pic.setImageDrawable(drawable);
      ViewUtils.setVisibilityState(pic, true);
    }
  }

  public void setSubline(String text)
  {
    if(subline != null)
      subline.setValue(text);
    // Visibility follows the text: empty or null hides the subline, anything else shows it.
    ViewUtils.setVisibilityState(subline, StringUtils.isNotEmpty(text));
  }

  public void setSublineHtml(String text)
  {
    if(subline != null)
      subline.setHtml(text);
    // The raw HTML string decides visibility, so markup that renders to nothing still leaves the
    // subline shown.
    ViewUtils.setVisibilityState(subline, StringUtils.isNotEmpty(text));
  }

  public final void setTitle(int resId)
  {
    if(title != null)
      title.setValue(StringUtils.getString(getContext(), resId));
  }

  public final void setTitle(String text)
  {
    if(title != null)
      title.setValue(text);
  }

  public final void setTitleHtml(String text)
  {
    if(title != null)
      title.setHtml(text);
  }

}
