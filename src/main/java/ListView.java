/*
 * Lays out and paints a vertically scrolling menu: an optional centred title, a header image with
 * page text beside it and an optional ">>" action row, ">>"-prefixed items whose long texts wrap,
 * and an optional footer page. The static fonts, colours and sizes must be set before a view is
 * built or given items, since the constructor and setItems measure against them. paint both draws
 * and records geometry (viewport, each row's content y, the action hit-box, total content height),
 * and the key, touch and scroll methods act on that geometry from the latest paint. Selection
 * index -1 means the action row.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ListView
{
  public static int backColor;
  public static int selectionColor;
  public static TextFont smallFont;
  public static int width, height;
  public static TextFont font;
  
  /**
   * Screen y where the scrolling viewport starts, and its height, both recomputed on each paint.
   */
  private int viewTop;
  private int viewHeight;
  /**
   * Height of everything drawn from viewTop down at zero scroll; the scroll limit is
   * contentHeight-viewHeight.
   */
  private int contentHeight;
  /**
   * Pixels the viewport content is shifted up; screen y is content y minus this.
   */
  private int scrollOffset;
  /**
   * Heights are set in setItems, x and y in paint, in unscrolled coordinates.
   */
  private ItemRect[] itemRects;
  /**
   * Stays null until some item is too wide, then holds wrapped lines only for the items that
   * needed them.
   */
  private Vector[] wrappedLines;
  private int selectedIndex;
  private int textWidth;
  private String[] items;
  private String subtitle;
  private Image image;
  private String title;
  private TextWrapper head;
  private TextWrapper footer;
  private int itemCount;
  private int actionWidth;
  private int actionHeight;
  /**
   * actionRect is relative to the header's top; actionX, actionY, actionWidth and actionHeight are
   * the hit-box copied out during paint.
   */
  private ItemRect actionRect;
  private int actionY;
  private int actionX;
  /**
   * When true the header is drawn above the viewport and does not scroll; when false it scrolls
   * with the items.
   */
  private boolean headBelow;
  private int lastIndex;
  private int imageHeight;
  private String actionLabel;
  
  /**
   * Each pass keeps the first c characters of the current title and appends "...", with c dropping
   * by 4, until it fits width; e.g. a 20-character title first becomes 16 characters plus "...".
   */
  ListView(String title)
  {
    if(title != null)
    {
      int c=title.length()-4;
      for(; font.stringWidth(title) > width; c -= 4)
  title = title.substring(0, c) + "...";
    }
    this.title=title;
  }
  
  
  final void setHeader(Image image, TextWrapper head, boolean headBelow)
  {
    setHeader(image, head, (String)null, headBelow);
  }
  
  
  /**
   * Needs a non-null image. With an action label the action row becomes the selection, and its
   * rect sits right of the image along the image's bottom, one small-font line plus 3 pixels tall.
   */
  final void setHeader(Image image, TextWrapper head, String actionLabel, boolean headBelow)
  {
    this.image=image;
    this.head=head;
    this.actionLabel=actionLabel;
    imageHeight=this.image.getHeight();
    if(actionLabel != null)
    {
      selectedIndex = -1;
      actionRect = new ItemRect(image.getWidth(), image.getHeight() - smallFont.getHeight() - 3, width - image.getWidth(), smallFont.getHeight() + 3);
      imageHeight -= smallFont.getHeight() - 3;
    }
    this.headBelow=headBelow;
  }
  
  
  final void setItems(String subtitle, String[] items)
  {
    this.subtitle=subtitle;
    // Width left after the ">>" marker and 2 pixels each side; wider items are wrapped.
    textWidth=width - smallFont.stringWidth(">>") - 2 - 2;
    // Keeps the action-row selection if setHeader chose it, otherwise starts at the first item.
    if(selectedIndex != -1)
      selectedIndex = 0;
    // With the canvas's hideBiographyButton set the last item is never laid out, so itemCount is
    // one less than items.length.
    if(Billboard.instance.screen.hideBiographyButton)
    {
      lastIndex = items.length - 1;
      itemCount=lastIndex;
    } 
    else itemCount=items.length;
    this.items=items;
    itemRects = new ItemRect[itemCount];
    int ih=smallFont.getHeight();
    for(int i=0; i < itemCount; i++)
    {
      itemRects[i] = new ItemRect(0, 0, 0, 0);
      itemRects[i].width = width;
      // Rows get 4 pixels above and below the text; e.g. a 10-pixel font gives 18 for one line and
      // 38 for three wrapped lines.
      if(smallFont.stringWidth(items[i]) > textWidth)
      {
        if(wrappedLines == null)
          wrappedLines = new Vector[itemCount];
        wrappedLines[i] = smallFont.wrap(items[i], textWidth);
        itemRects[i].height = wrappedLines[i].size()*ih+8;
      }
      else itemRects[i].height = ih+8;
    }
  }
  
  
  final String getItem(int index)
  {
    // Checked against items.length, so the hidden last item can still be fetched.
    if(index >= 0 && index < items.length)
      return items[index];
    return "";
  }
  
  
  final void setFooter(TextWrapper footer)
  {
    this.footer=footer;
  }
  
  
  final int getItemCount()
  {
    return itemCount;
  }
  
  
  /**
   * Draws into the band from y to y+h and returns y+h whatever the content height. Must run before
   * keys or taps are handled, since it fills in the geometry they use.
   */
  final int paint(Graphics g, int y, int h)
  {
    int startY=y;
    if(title != null)
    {
      g.setColor(backColor);
      g.fillRect(0, y, width, font.getHeight()+2);
      font.drawString(g, title, width/2, y+2, 17);
      y += font.getHeight()+2;
      g.setColor(0);
      g.drawLine(0, y, width, y);
    }
    int topOffset=scrollOffset;
    int indentX=width-textWidth;
    // Fixed header: drawn before the viewport clip and without scrollOffset, so scrolling never
    // moves it.
    if(headBelow)
    {
      if(image != null)
      {
        g.drawImage(image, 0, y, 20);
        g.setClip(0, y, width, imageHeight);
        head.drawPage(g, image.getWidth()+2, y+3, 0, 20);
        g.setClip(0, 0, width, height);
        
        if(actionLabel != null)
        {
          if(selectedIndex == -1)
          {
            g.setColor(selectionColor);
            g.fillRect(actionRect.x, y+actionRect.y, actionRect.width, actionRect.height);
            g.setColor(0);
            g.drawLine(actionRect.x, y+actionRect.y, actionRect.x+actionRect.width, y+actionRect.y);
          }
          smallFont.drawString(g, ">>" + actionLabel, actionRect.x+3, y+image.getHeight()-1, 36);
          this.actionY=y+actionRect.y;
          this.actionHeight=actionRect.height;
          this.actionX=actionRect.x;
          this.actionWidth=actionRect.width;
        }
        y += image.getHeight();
        g.setColor(0);
        g.drawLine(0, y, width, y);
      }
    }
    // The viewport is what remains of the band below the title and any fixed header.
    viewTop=y;
    viewHeight = startY+h-y;
    // The caller's clip is saved so it can be restored once viewport drawing ends.
    int clipX=g.getClipX();
    int clipY=g.getClipY();
    int clipHeight=g.getClipHeight();
    int clipWidth=g.getClipWidth();
    g.setClip(0, viewTop, width, viewHeight);
    if(!headBelow)
    {
      if(image != null)
      {        
        g.drawImage(image, 0, y-topOffset, 20);
        g.clipRect(0, y-topOffset, width, imageHeight);
        // pageBottom is where the header text ended on screen, used to see whether it runs into
        // the action row.
        int pageBottom = y+head.drawPage(g, image.getWidth()+2, y+3, topOffset, 20);
        g.setClip(0, viewTop, width, viewHeight);
        
        if(actionLabel != null)
        {
          if(selectedIndex == -1)
          {
            // the header text reaches into the action row, so the highlight goes below the text
            if(pageBottom > (y+image.getHeight())-smallFont.getHeight())
            {
              g.setColor(selectionColor);
              g.fillRect(actionRect.x, pageBottom+2, this.actionRect.width, this.actionRect.height+1);
              g.setColor(0);
              g.drawLine(this.actionRect.x, pageBottom+2, this.actionRect.x+this.actionRect.width, pageBottom+2);
            }
            else
            {
              g.setColor(selectionColor);
              g.fillRect(actionRect.x, y+actionRect.y, this.actionRect.width, this.actionRect.height);
              g.setColor(0);
              g.drawLine(actionRect.x, y+actionRect.y, actionRect.x+actionRect.width, y+actionRect.y);
            }
          }
          smallFont.drawString(g, ">>" + actionLabel, actionRect.x+3, y+image.getHeight()-1-topOffset, 36);
          // Stored without the scroll offset; getActionScreenY subtracts scrollOffset for a
          // scrolling header.
          this.actionY=y+actionRect.y;
          this.actionHeight=actionRect.height;
          this.actionX=actionRect.x;
          this.actionWidth=actionRect.width;
        }
        y += image.getHeight();
        g.setColor(0);
        g.drawLine(0, y-topOffset, width, y-topOffset);
      }
    }
    if(items != null)
    {
      if(subtitle != null)
      {
        font.drawString(g, subtitle, 1, y+2-topOffset, 20);
        y += font.getHeight()+2;
      }
      for(int i=0; i < itemCount; i++)
      {
        ItemRect ir=itemRects[i];
        itemRects[i].x = 0;
        // Unscrolled position; getItemScreenY subtracts scrollOffset to get the screen row.
        itemRects[i].y = y;
        if(i == selectedIndex) {
    	  g.setColor(selectionColor);
    	  g.fillRect(0, y-topOffset, width, ir.height);
    	  g.setColor(0);
    	  g.drawLine(0, y-topOffset, width, y-topOffset);
    	  g.drawLine(0, (y+ir.height)-topOffset, width, (y+ir.height)-topOffset);
        }
        smallFont.drawString(g, ">>", 2, y+4-topOffset, 20);
        if(wrappedLines != null && wrappedLines[i] != null) {
          smallFont.drawLines(g, wrappedLines[i], indentX, (y+4)-topOffset, height, 20);
        }
        else
          smallFont.drawString(g, items[i], indentX, y+4-topOffset, 20);
        y += itemRects[i].height;
      }
    }
    // A failure while drawing the footer is printed and the footer adds no height.
    if(footer != null) try {
      y += footer.drawPage(g, 1, y+3, topOffset, 20);
    } catch(Exception e) {
    	e.printStackTrace();
    }
    // Measured from viewTop at zero scroll, covering scrolling header, subtitle, items and footer.
    contentHeight = y-viewTop;
    g.setClip(clipX, clipY, clipWidth, clipHeight);
    return startY+h;
  }
  
  
  private int getActionScreenY()
  {
    if(headBelow)
      return actionY;
    return actionY-scrollOffset;
  }
  
  
  private int getViewBottom()
  {
    return viewTop+viewHeight;
  }
  
  
  private int getItemScreenY(int index)
  {
    return itemRects[index].y-scrollOffset;
  }
  
  
  private int getItemHeight(int index)
  {
    return itemRects[index].height;
  }
  
  
  /**
   * An out-of-range index is reset by scrollToSelected.
   */
  final void setSelected(int selectedIndex)
  {
    this.selectedIndex=selectedIndex;
    scrollToSelected();
  }
  
  
  final int getSelected()
  {
    return selectedIndex;
  }
  
  
  /**
   * Actions 1 and 6 are the MIDP Canvas UP and DOWN game actions. With items the selection moves
   * and is scrolled into view; without items the view scrolls 10 pixels. Always returns -2.
   */
  final int handleKey(int action, int upAction, int downAction)
  {
    switch(action)
    {
    case 90:
    case 1:
      if(items != null)
      {
	    // Stepping above the first position gives a negative index, which scrollToSelected turns
	    // back into the top position (-1 with an action row, else 0).
	    selectedIndex--;
	    scrollToSelected();
      } 
      else scrollUp();
      break;
    case 6:
    case 91:
      if(items != null)
      {
	    if(selectedIndex < itemCount-1)
	      selectedIndex++;
	    scrollToSelected();
      } 
      else scrollDown();
      break;
    }
    return -2;
  }
  
  
  /**
   * Returns the row under the point only if it is already selected (-1 for the action row);
   * otherwise -2. Item rows count only strictly inside the viewport.
   */
  final int getItemAt(int x, int y)
  {
    for(int i=(actionLabel != null) ? -1 : 0; i < itemCount; i++)
    {
      if(i == -1)
      {
        int actionScreenY=getActionScreenY();
        
        if(y < actionScreenY || y >= actionScreenY+actionHeight)
          continue;
        if(x < actionX || x >= actionX+actionWidth)
          continue;
        if(i == selectedIndex)
          return i;
      } 
      else
      {
        
        if(!(y > viewTop) || !(y < getViewBottom()) || !(y >= getItemScreenY(i)) || !(y < getItemScreenY(i)+getItemHeight(i)))
          continue;
        if(i == selectedIndex)
          return i;
      }
    }
    return -2;
  }
  
  
  /**
   * Selects the first row whose hit-box holds the point, action row first, then scrolls only
   * enough to show a partly hidden row; a point on no row changes nothing.
   */
  final void selectAt(int x, int y)
  {
    for(int i=(actionLabel != null) ? -1 : 0; i < itemCount; i++)
    {
      if(i == -1)
      {        
        if(y < getActionScreenY() || y >= getActionScreenY()+actionHeight)
          continue;
        if(x < actionX || x >= actionX+actionWidth)
          continue;
        selectedIndex=i;
        scrollToSelectedPartial();
        return;
      } 
      if((y > viewTop) && (y < getViewBottom()) && (y >= getItemScreenY(i)) && (y < getItemScreenY(i)+getItemHeight(i)))
      {
        selectedIndex=i;
        scrollToSelectedPartial();
        return;
      }
    }
  }
  
  
  public final void scrollUp()
  {
    // Steps by at most 10, so the offset lands exactly on 0.
    if(scrollOffset > 0)
      scrollOffset -= Math.min(10, scrollOffset);
  }
  
  
  public final void scrollDown()
  {
    // e.g. contentHeight 205 and viewHeight 100 give offsets 0, 10, ..., 100, 110, stopping once
    // the limit 105 is passed.
    if(scrollOffset<contentHeight-viewHeight)
      scrollOffset += 10;
  }
  
  
  /**
   * Scrolls the least amount that shows the whole row: top aligned to viewTop if above, bottom to
   * the viewport bottom if below. E.g. viewTop 40, viewHeight 100, row y 170 height 18, offset 0:
   * 188 > 140, so offset becomes 48 and the row shows at 122..140.
   */
  private void scrollToSelected()
  {
    if(selectedIndex < 0 || selectedIndex >= itemCount)
    {
      scrollOffset = 0;
      if(actionLabel != null) selectedIndex = -1;
      else selectedIndex = 0;
      return;
    }
    ItemRect ir=itemRects[selectedIndex];
    int rowTop=ir.y, rowBottom=ir.y+ir.height;
    int viewBottom=viewTop+viewHeight;
    if(rowTop-scrollOffset < viewTop) scrollOffset=rowTop-viewTop;
    else if(rowBottom-scrollOffset > viewBottom)
      scrollOffset=rowBottom-viewBottom;
    // Aligning a row near the top can ask for a negative offset.
    if(scrollOffset < 0) scrollOffset = 0;
  }
  
  
  /**
   * Moves only when the row straddles the top or bottom edge; fully visible or fully hidden rows
   * leave the offset alone.
   */
  private void scrollToSelectedPartial()
  {
    if(selectedIndex < 0) {
      scrollOffset = 0;
      if(actionLabel != null) selectedIndex = -1;
      else selectedIndex = 0;
      return;
    }
    ItemRect ir=itemRects[selectedIndex];
    int rowTop=ir.y, rowBottom=ir.y+ir.height;
    int viewBottom=viewTop+viewHeight;
    if((rowTop-scrollOffset < viewTop) && (rowBottom-scrollOffset > viewTop))
    {
      if(rowTop-scrollOffset < viewTop)
        scrollOffset = rowTop-viewTop;
    } 
    else if((rowTop-scrollOffset < viewBottom) && (rowBottom-scrollOffset > viewBottom) && (rowBottom+scrollOffset > viewBottom))
      scrollOffset = rowBottom-viewBottom;
  }
  
  
  public final boolean canScrollUp()
  {
    // True while scrolled, or while the selection is past its first position (action row if
    // present, else item 0).
    if((scrollOffset != 0) || (!(actionLabel == null) ? selectedIndex != -1 : selectedIndex != 0))
      return true;
    return false;
  }
  
  
  public final boolean canScrollDown()
  {
    // With items, true until the last laid-out item is selected; without items, until the offset
    // reaches the scroll limit.
    if((!(items == null) ? selectedIndex != itemCount-1 : scrollOffset < contentHeight-viewHeight))
      return true;
    return false;
  }
}
