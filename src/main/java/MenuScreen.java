import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas driven by its own low-priority thread. The thread steps a state machine (INITIALIZE, then
 * DISMISS, then one display state) and paints through a shared offscreen buffer.
 */
public final class MenuScreen extends Canvas implements Runnable {

  // General members.
  private Thread thread;
  private boolean running;
  /**
   * Holds the last four digit keys pressed. The value 1397 overlays the screen size.
   */
  private int digitInput = 0;
  private long lastFrameTime = 0;
  private int lastState;

  // Display metrics and layout constants.
  private int width, height;
  private int contentWidth, contentHeight;
  private int leftX, topY;
  private int innerWidth, innerX;
  
  private int topMargin, itemGap, firstVisibleItem, padding;
  private Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
  private Font itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private Font bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  private ColorCycleShape selectionMarker = new ColorCycleShape(0x00ff00, 0x01b900, 5);
  private ColorCycleShape upArrow = new ColorCycleShape(0x00ff00, 0x01b900, 10);
  private ColorCycleShape downArrow = new ColorCycleShape(0x00ff00, 0x01b900, 10);
  private TimedEffect[] effects;
  private static final int MAX_EFFECTS = 3;

  // Screen management state.
  private static final int
    INITIALIZE = 1,
    DISMISS = 2,
    DISPLAYING_ITEM_LIST = 3,
    DISPLAYING_BODY = 4;

  /**
   * The first run() pass sees INITIALIZE, lays out and stops. pendingState picks which display
   * state DISMISS moves to.
   */
  private int state = INITIALIZE, pendingState;
  private boolean needsRepaint;

  // Menu state.
  private static final int
    NEXT_SHOW_ITEM_LIST = 11,
    NEXT_SHOW_BODY_AND_ITEM = 12,
    DEFAULT_FIRST_VISIBLE_ITEM = 0,
    DEFAULT_SELECTED_ITEM = 0,
    BODY_SCROLL_MARGIN = 9;
  
  public String text;
  private int[] textBreaks;
  private int textWidth;
  private int itemCount = 0;
  private MenuItem[] items;  // allocateItems() creates this array and addItem() fills it.
  private int itemsAdded;  // keep track of how many MenuItems have been added.
  private int selectedIndex;
  private int cachedItemWidth;
  private String bodyText;
  private int[] bodyBreaks;
  private int bodyWidth, bodyScroll;

  // Ctor that creates and starts run() thread.
  public MenuScreen() {
    initEffects();
    lastState = 0;
    pendingState = NEXT_SHOW_ITEM_LIST;
    text = "";
    itemCount = 0;
    
    // Initialize our display thread.
    running = true;
    thread = new Thread(this);
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();
  }
  
  /**
   * Once initialized, dropping to DISMISS makes run() re-enter the display state, which clears
   * textWidth so the new text is rewrapped.
   */
  public final void setText(String newText) {
    text = newText;
    if (state != INITIALIZE) {
	state = DISMISS;
    }
  }

  // These methods are used to populate the MenuItem list.
  private void allocateItems(int itemCnt) {
    itemCount = itemCnt;
    items = new MenuItem[itemCount];  // create but do not allocate MenuItem objects.
    itemsAdded = 0;
    // Stays -1 until entering a display state sets it to DEFAULT_SELECTED_ITEM.
    selectedIndex = -1;
    cachedItemWidth = 0;
  }
  
  private void addItem(String label, int action) {
    // At most itemCnt items may follow allocateItems(), or this store runs past the array.
    items[itemsAdded] = new MenuItem();
    items[itemsAdded].label = label;
    items[itemsAdded].action = action;
    itemsAdded++;
  }
  
  /**
   * During INITIALIZE the state is left alone so that the first pass still runs layout(). DISMISS
   * picks up pendingState afterwards.
   */
  private void setNextState(int nextState) {
    pendingState = nextState;
    if (state != INITIALIZE)
      state = DISMISS;
  }

  // These are the external methods used to populate and transition the menu.
  public final void showItemList(int itemCnt) {
    // Fills no items itself; each showItem() call then adds one.
    allocateItems(itemCnt);
    setNextState(NEXT_SHOW_ITEM_LIST);
  }

  public final void showItem(String itemName, int action) {
    addItem(itemName, action);
    setNextState(NEXT_SHOW_ITEM_LIST);
  }
  
  public final void showBodyAndItem(String body, String itemName, int action) {
    bodyText = body;
    // The body page always has exactly one item, so selectedIndex 0 in keyPressed refers to it.
    allocateItems(1);
    addItem(itemName, action);
    setNextState(NEXT_SHOW_BODY_AND_ITEM);
  }

  /**
   * The constructor's thread lays out once and then exits. Joining it ensures layout() has run
   * before the canvas is shown.
   */
  public final void show() {
    // Wait for the ending show-state run() thread to stop before we allocate new graphics objects.
    if (state == INITIALIZE)
      try {
        thread.join();
      } catch (InterruptedException ie) {};

    // Make this canvas the current display.
    Display.getDisplay(AppHolder.app).setCurrent(this);
    
    // Give a running run() thread a moment, then restart it if it has stopped.
    try {
      // Gives a thread that is still running a moment, so it is not restarted while it runs.
      if (running) Thread.sleep(100);
    } catch (InterruptedException ie) {};
    if (!running) {
      running = true;
      thread = new Thread(this);
      thread.start();
    }
    
    // Force an initial paint to the screen.
    needsRepaint = true;
    repaint();
  }

  /**
   * Clearing running lets run() finish its current pass and exit, and join() waits for that.
   */
  public final void hide() {
    if (running) {
      running = false;
      try {
        thread.join();
      } catch (InterruptedException ie) {};
    }
  }

  public final void run() {
    while (running) {
      long now = System.currentTimeMillis();
      
      // Setup state-transition flags for this pass.
      boolean isTransition;
      // Every state change drops all effects, so markers and arrows from the previous page never
      // carry over.
      if (lastState != state) {
        lastState = state;
        isTransition = true;
        clearEffects();
      } else {
        isTransition = false;
      }
      
      // State machine:
      switch(state) {
        // Clearing running ends the loop; show() starts a new thread later.
        case INITIALIZE:  // Lay out once, then stop until show() is called.
          layout();
          state = DISMISS;
          running = false;
          break;
        // Any other pendingState value leaves the state at DISMISS.
        case DISMISS:  // Switch to the display state requested by the last show*() call.
          switch (pendingState) {
            case NEXT_SHOW_ITEM_LIST:  state = DISPLAYING_ITEM_LIST; break;
            case NEXT_SHOW_BODY_AND_ITEM:  state = DISPLAYING_BODY; break;
          }
          break;
        case DISPLAYING_ITEM_LIST:
        case DISPLAYING_BODY:
          // The zeroed widths never match the current content or label width, so the next paint
          // rewraps everything.
          if (isTransition) {
            // These fields need valid initial values for the display logic to work.
            textWidth = 0;
            selectedIndex = DEFAULT_SELECTED_ITEM;
            cachedItemWidth = 0;
            firstVisibleItem = DEFAULT_FIRST_VISIBLE_ITEM;
            bodyWidth = 0;
            bodyScroll = 1;  // BodyScroll is line-based.
            addEffect(selectionMarker);
            needsRepaint = true;
          }
          break;
      }
      
      // Repaint when something changed or effects are running.
      if (needsRepaint || hasEffects())
        repaint();

      // Calculate how long we have left to sleep based on frame rate.
      if (running && lastState == state) {
        long sleepTime;
        long actualElapsed = System.currentTimeMillis()-lastFrameTime;
        if (hasEffects()) {
          // Waits only for the soonest effect's time, less the time this pass took. The wait is
          // clamped at 0.
          sleepTime = nextEffectTime() - actualElapsed;
          if (sleepTime < 0) sleepTime = 0;
        } else {
          sleepTime = 40 - actualElapsed; // 40ms is 25 fps
          // actualElapsed is normally at least 0, so the result is 40 ms whenever no effect runs.
          if (sleepTime < 40) sleepTime = 40;
        }
        // And sleep until the next frame.
        if (sleepTime > 0) {
          try {
            Thread.sleep(sleepTime);
          } catch(InterruptedException e) {};
        }
      }
      // Taken after the sleep, so the next actualElapsed measures only the work of one pass.
      lastFrameTime = System.currentTimeMillis();
    }
  }
  
  public final void keyPressed(int keyCode) {
    // Determine keyboard action.
    int keyAction;
    // Digit keys keep their key code as the action, so KEY_NUM2/5/8 work alongside the game
    // actions.
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
      // Digit keys act by their key code.
      keyAction = keyCode;
      // Accumulate digits for the debug code.
      digitInput = (digitInput % 1000) * 10 + (keyCode - Canvas.KEY_NUM0);
    } else {
      keyAction = getGameAction(keyCode);
    }
    
    switch (state) {
      case DISPLAYING_ITEM_LIST:
        switch (keyAction) {
          case Canvas.UP:
          case Canvas.KEY_NUM2:
            // Circularly move through the MenuItem list.
            selectedIndex = (selectedIndex + itemsAdded - 1) % itemsAdded;
            needsRepaint = true;
            break;
          case Canvas.DOWN:
          case Canvas.KEY_NUM8:
            selectedIndex = (selectedIndex + 1) % itemsAdded;
            needsRepaint = true;
            break;
          case Canvas.FIRE:
          case Canvas.KEY_NUM5:
            ApplicationUtil.handleCommand(items[selectedIndex].action);
            break;
        }
        break;
      case DISPLAYING_BODY:
        switch (keyAction) {
          case Canvas.UP:
          case Canvas.KEY_NUM2:
            // bodyScroll is 1-based with no upper bound here. drawBody() clamps it on the next
            // paint.
            if (bodyScroll > 1) {
              bodyScroll--;
              needsRepaint = true;
            }
            break;
          case Canvas.DOWN:
          case Canvas.KEY_NUM8:
            bodyScroll++;
            needsRepaint = true;
            break;
          case Canvas.FIRE:
          case Canvas.KEY_NUM5:
            ApplicationUtil.handleCommand(items[selectedIndex].action);
            break;
        }
        break;
    }
  }

  public final void paint(Graphics g) {
    // Other states have no layout-dependent content to paint.
    if (state != DISPLAYING_ITEM_LIST && state != DISPLAYING_BODY)
      return;
    
    // If the dimensions have changed, just re-layout the screen.
    if (width != getWidth() || height != getHeight()) {
      layout();  // setup layout constants for current width and height.
      needsRepaint = true;  // and force a repaint
    }
    
    // Get the global offscreen buffer.
    Image buffer = AppHolder.app.GetOffscreenBuffer(width, height);
    
    // If necessary, paint to the offscreen buffer.
    if (needsRepaint || hasEffects()) {
      Graphics bG = buffer.getGraphics();
      
      // Repaint the background texts and items if necessary.
      if (needsRepaint) {
        switch (state) {
          case DISPLAYING_ITEM_LIST:
            drawItemPage(bG);
            break;
          case DISPLAYING_BODY:
            drawBodyPage(bG);
            break;
        }
        needsRepaint = false;
      }
      
      // Draw any effects that apply to the current state onto the offscreen buffer.
      runEffects(bG, needsRepaint);
    }
    
    // Draw the offscreen buffer to the screen.
    g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);

    // Show screen dimensions for debugging.
    if (digitInput == 1397) {
      g.setClip(0, 0, width, height);
      final int dbgX = 10, dbgY = 10;
      String dbg = String.valueOf(width) + " x " + String.valueOf(height);
      TextUtil.drawOutlinedString(g, itemFont, dbg, dbgX, dbgY, Graphics.TOP | Graphics.LEFT, 0x00ff00, 0x000000);
    }
  }

  private void layout() {
    // Screen dimensions.
    width = getWidth();
    height = getHeight();
    
    // Border around screen... 5% from each edge.
    contentWidth = width - (width * 5)*2/100;
    contentHeight = height - (height * 5)*2/100;
    leftX = (width - contentWidth)/2;
    topY = (height - contentHeight)/2;
 
    // A further 10% of the content width per side. 216 gives innerWidth 173 and innerX 12 + 21 =
    // 33.
    innerWidth = contentWidth - (contentWidth*10)*2/100;
    innerX = leftX + (contentWidth-innerWidth)/2;
 
    // 2% of screen height between and around stuff.
    topMargin = (height*2)/100;
    itemGap = (height*2)/100;
    padding = (height*2)/100;
  }

  private void drawItemPage(Graphics bG) {
    // Used to track layout height-related values.
    int pageOffset, rmnHeight;
    
    // Oriented from top of screen.
    pageOffset = topY;
    
    clearBackground(bG);
    pageOffset = pageOffset + drawText(bG, pageOffset);  // makes pageOffset == topY + textHeight.

    // What's left are remnants...
    rmnHeight = (height-pageOffset);

    // ... and whatever there is will be used for the menu items, aligned to the top (21).
    drawItems(bG, pageOffset, 21, rmnHeight, true);
  }

  private void drawBodyPage(Graphics bG) {
    // Used to track layout height-related values.
    int pageOffset;
    int rmnHeight, bodyHeight;
    
    // Oriented from top of screen.
    pageOffset = topY;
    
    clearBackground(bG);
    pageOffset = pageOffset + drawText(bG, pageOffset);  // makes pageOffset == topY + textHeight.

    // What's left are remnants...
    rmnHeight = (height-pageOffset);
    
    // ...with half allotted to the bottom-aligned (22) menu and the body text above it.
    bodyHeight = rmnHeight * 50/100;
    // Arguments are evaluated first, so drawItems() runs before drawBody(). That order matters:
    // drawItems() removes both arrow effects and drawBody() may add them back. The body fills the
    // space from below the text to the top of the menu.
    drawBody(bG, pageOffset, (topY + contentHeight - drawItems(bG, topY + contentHeight, 22, bodyHeight, false)));
  }
  
  private void clearBackground(Graphics bG) {
    ApplicationUtil.drawBackground(bG, width, height);
  }

  /**
   * Returns the height used, which is the line count (textBreaks[0]) times the font height. Lines
   * are 1-based.
   */
  private int drawText(Graphics bG, int topPixel) {
    int fontHeight = textFont.getHeight();

    // Wrap only when necessary.
    if (textWidth != contentWidth) {
      textBreaks = TextUtil.wrapText(textFont, text, contentWidth);
      textWidth = contentWidth;
    }

    // Draw the text.
    bG.setFont(textFont);
    bG.setColor(0x00ff00);
    for (int i = 1;i <= textBreaks[0]; i++) {
        bG.drawString(TextUtil.lineText(text, textBreaks, i), leftX+contentWidth/2, topPixel+((i-1)*fontHeight), Graphics.HCENTER|Graphics.TOP);
    }
    return textBreaks[0]*fontHeight;
  }

  /**
   * Here topY is the parameter and hides the field of the same name.
   */
  private void drawBody(Graphics bG, int topY, int bottomY) {
    boolean scrolling = false;
    int fontHeight = bodyFont.getHeight();
    int areaHeight = bottomY-topY - padding*2;
    int visibleLineCount = areaHeight/fontHeight;

    // Setup the text render attributes.
    bG.setFont(bodyFont);
    bG.setColor(0x00ff00);
  
    // Wrap only when necessary.
    if (bodyWidth != contentWidth) {
      bodyBreaks = TextUtil.wrapText(bodyFont, bodyText, contentWidth);
      bodyWidth = contentWidth;
    }

    // Setup scrolling behavior.
    if (bodyBreaks[0] > visibleLineCount) {
      scrolling = true;
      // make room for the arrows
      visibleLineCount = (areaHeight-BODY_SCROLL_MARGIN*2)/fontHeight;

      // Wrap back to the first line when scrolled past the last one.
      if (bodyScroll > bodyBreaks[0])
        bodyScroll = 1;
    }

    // Correct any scrolling past the bottom.
    if (bodyScroll+visibleLineCount-1 > bodyBreaks[0]) {
      // Keeps the last page full. With 20 lines and 5 visible, a scroll of 18 becomes 16. If every
      // line fits, the scroll falls back to 1.
      bodyScroll = bodyBreaks[0] - visibleLineCount + 1;
      if (bodyScroll < 1) bodyScroll = 1;
    }

    int endingLine = bodyScroll+visibleLineCount-1;
    if (endingLine > bodyBreaks[0]) endingLine = bodyBreaks[0];

    // Calculate top of text and account for scroll margin area.
    int lineRange = endingLine - bodyScroll + 1;  // lineRange initialized
    // Centres the shown lines vertically between topY and bottomY, less the arrow margins when
    // scrolling.
    int workTopY = (bottomY-topY-(scrolling?BODY_SCROLL_MARGIN*2:0) - lineRange*fontHeight)/2 + topY;
    
    // Add the arrows!
    if (scrolling) {
      // The up arrow is shown only when line 1 is off screen.
      if (bodyScroll != 1) {
        upArrow.setLines(leftX+contentWidth/2, workTopY, 8, 1);
        addEffect(upArrow);
      }
      workTopY = workTopY + BODY_SCROLL_MARGIN;
    }

    // Draw the text.
    for (int i = bodyScroll; i <= endingLine; i++) {
      bG.drawString(TextUtil.lineText(bodyText, bodyBreaks, i), leftX+contentWidth/2, workTopY, Graphics.HCENTER|Graphics.TOP);
      workTopY = workTopY + fontHeight;
    }

    // Draw down arrow if necessary.
    if (scrolling && endingLine != bodyBreaks[0]) {
      downArrow.setLines(leftX+contentWidth/2, workTopY + 1, 8, -1);
      addEffect(downArrow);
    }
  }
  
  // Draws the menu items top-aligned (21) or bottom-aligned (22) at pageOffset and returns the height used.
  private int drawItems(Graphics bG, int pageOffset, int alignment, int availableHeight, boolean drawArrows) {
    int fontHeight = itemFont.getHeight();

    bG.setFont(itemFont);

    // Wrap all the menu items and cache their heights in the items themselves.
    // Labels are wrapped 6 pixels in from each side of the item box.
    int labelWidth = (innerWidth-12);
    if (cachedItemWidth != labelWidth) {
      for (int i = 0; i < itemsAdded; i++) {
        items[i].labelLines = TextUtil.wrapText(itemFont, items[i].label, labelWidth);
        // The extra 4 px is the 2 px above and below the label, which is drawn at ypos+2.
        items[i].lineHeight = items[i].labelLines[0]*fontHeight + 4;
      }
      cachedItemWidth = labelWidth;
    }

    // Calculate the amount on the screen that is remaining.
    int rmnHeight = availableHeight - (2*topMargin) - (drawArrows?26:0);

    // Never start the visible range below the selected item.
    if (selectedIndex < firstVisibleItem) {
      firstVisibleItem = selectedIndex;
    }

    // Calculate where the last menu item index ends up, starting at the first visible item.
    int bottomIdxCount = 0;
    for (int i = firstVisibleItem; i < itemsAdded; i++) {
      // Keep adding items while they fit; always take at least 1 item and go on up to the selected one.
      if ((items[i].lineHeight > rmnHeight && bottomIdxCount != 0 && selectedIndex < i))
        break;
      bottomIdxCount++;
      rmnHeight = rmnHeight - (items[i].lineHeight + itemGap);
    }

    // The last item needs no gap after it.
    rmnHeight += itemGap;
    int menuEndIndex = (bottomIdxCount + firstVisibleItem)-1;

    // On overflow, drop items from the top.
    if (rmnHeight < 0 && firstVisibleItem != menuEndIndex) {
      // Back off until there is no overflow or until we get to the last item.
      do {
        rmnHeight += (items[firstVisibleItem].lineHeight + itemGap);
        firstVisibleItem = firstVisibleItem + 1;
      } while (rmnHeight < 0 && firstVisibleItem != menuEndIndex);
      
      // Then add following items while they fit.
      while (menuEndIndex != itemsAdded-1 && (items[menuEndIndex+1].lineHeight + itemGap <= rmnHeight)) {
        rmnHeight -= (items[menuEndIndex+1].lineHeight + itemGap);
        menuEndIndex = menuEndIndex + 1;
      }
    }
    
    // When the list ends at the last item, pull earlier items back in while they fit.
    while (firstVisibleItem != 0 && menuEndIndex == itemsAdded-1 && (items[firstVisibleItem-1].lineHeight + itemGap <= rmnHeight)) {
      rmnHeight -= (items[firstVisibleItem-1].lineHeight + itemGap);
      firstVisibleItem -= 1;
    }

    // Select the start point; a bottom-aligned menu moves up by the height it uses.
    if (alignment == 22) {
      // rmnHeight has been reduced by both margins, the arrow space and each shown item with its
      // gap, less one gap. The subtraction is therefore the height returned, so a bottom-aligned
      // menu ends at the given offset.
      pageOffset = pageOffset - (availableHeight - rmnHeight);
    } else if (alignment != 21) {
      // Any other alignment starts at the top of the screen.
      pageOffset = 0;
    }

    // Need to remove any leftover up/down arrows.
    removeEffect(upArrow);
    removeEffect(downArrow);

    // Draw up arrow if necessary.
    int ypos = pageOffset + topMargin;
    if (drawArrows) {
      if (firstVisibleItem != 0) {
        upArrow.setLines(innerX + innerWidth/2, ypos, 8, 1); 
        addEffect(upArrow);
      }
      ypos = ypos + 13;
    }
    
    // Draw the menu.
    for (int i = firstVisibleItem; i <= menuEndIndex; i++) {
      // Item box...
      bG.setColor(0x006900);
      bG.fillRect(innerX, ypos, innerWidth, items[i].lineHeight);

      // Label text
      bG.setColor(0x01b900);
      for (int x = 1; x <= items[i].labelLines[0]; x++) {
        bG.drawString(TextUtil.lineText(items[i].label, items[i].labelLines, x), innerX+6, ypos+2 + ((x-1)*fontHeight), Graphics.LEFT|Graphics.TOP);
      }
      
      // Put an indicator on the selected item.
      if (i == selectedIndex) {
        selectionMarker.setFrame(2, innerX, ypos, innerWidth, items[i].lineHeight);
      }
      ypos = ypos + items[i].lineHeight + itemGap;
    }
    // Drops the gap after the last drawn item.
    ypos = ypos - itemGap;

    // Draw down arrow if necessary.
    if (drawArrows) {
      ypos = ypos + 5;
      if (menuEndIndex != itemsAdded-1) {
        downArrow.setLines(innerX + innerWidth/2, ypos, 8, -1);
        addEffect(downArrow);
      }
      ypos = ypos + 8;
    }

    // Add the bottom margin.
    ypos = ypos + topMargin;
    
    return ypos - pageOffset;  // which == bottom of menu, should equal availableHeight
  }
  
  // Timed Effect functions
  private void initEffects() {
    effects = new TimedEffect[MAX_EFFECTS];
    clearEffects();
  }

  private synchronized void clearEffects() {
    for (int i = 0; i < MAX_EFFECTS; i++) {
      effects[i] = null;
    }
  }
  
  private boolean hasEffects() {
    for (int i = 0; i < MAX_EFFECTS; i++) {
      if (effects[i] != null) {
        return true;
      }
    }
    return false;
  }

  private synchronized long nextEffectTime() {
    // Stays -1 when no effect is present. run() only calls this after hasEffects().
    long time = -1;
    for (int i = 0; i < MAX_EFFECTS; i++) {
      if (effects[i] != null && (time == -1 || effects[i].getTime() < time)) {
        time = effects[i].getTime();
      }
    }
    return time;
  }

  private void addEffect(TimedEffect effect) {
    // Adding to a full set does nothing. Adding an effect already present takes a second slot.
    for (int i = 0; i < MAX_EFFECTS; i++) {
      if (effects[i] == null) {
        effects[i] = effect;
        return;
      }
    }
  }

  /**
   * Clears only the first slot holding this exact object.
   */
  private synchronized void removeEffect(TimedEffect effect) {
    for (int i = 0; i < MAX_EFFECTS; i++) {
      if (effects[i] == effect) {
        effects[i] = null;
        return;
      }
    }
  }

  private synchronized void runEffects(Graphics g, boolean repaint) {
    for (int i = 0; i < MAX_EFFECTS; i++) {
      if (effects[i] != null) {
        // draw() returning false ends the effect. A nextState other than -1 also switches the
        // screen state.
        if (!effects[i].draw(g)) {
          if (effects[i].nextState != -1) {
            state = effects[i].nextState;
          }
          effects[i] = null;
        }
      }
    }
  }
}
