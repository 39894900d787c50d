package game.script;

import app.core.XdfArchive;
import app.gfx.ImageSet;
import app.geom.Rect;
import app.graphics.Draw;
import game.GameMidlet;
import game.MainCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Displays the channel-branded exit prompt, renders marketing copy and handles
 * the follow-up confirmation flow before handing control back to the game
 * shell.
 */
public class ExitPromptScreen implements Runnable {
   private Rect frame; // area the text lines are centered in
   private String url; // web page opened once the user accepts the prompt
   private boolean launchInBackground; // open the page on a separate thread
   private int screenWidth;
   private int screenHeight;
   // screen center, where the logo is drawn
   private int centerX;
   private int centerY;
   private boolean swapSoftKeys; // true if LEFT/RIGHT soft keys need swapping
   // static copy displayed during the exit flow
   private static final String[] exitMessages = new String[]{"你确定要访问", "游戏频道", "并退出游戏吗？"};
   private static final String[] confirmLabels = new String[]{"确认退出"};
   private static final String[] moreLabels = new String[]{"更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"};
   private ImageSet logo;
   // current state of the three-step exit workflow
   private byte state;
   // state 5: first warning message with cancel button
   // state 6: secondary confirmation
   // state 7: promotional screen for the game channel

   public ExitPromptScreen(Rect frame, String url) {
      // The state field starts at 0. Update and paint do nothing until setState selects 5, 6 or 7.
      this.setFrame(frame);
      this.url = url; // store the page to open
      this.loadLogo(); // preload the logo shown on the channel screens
   }

   // capture the screen size, the threading choice and the soft key layout
   public void setBounds(int width, int height, boolean launchInBackground, boolean swapSoftKeys) {
      this.screenWidth = width;
      this.screenHeight = height;
      // Integer halves, so on a 176x207 screen the center is (88, 103).
      this.centerX = this.screenWidth / 2;
      this.centerY = this.screenHeight / 2;
      this.launchInBackground = launchInBackground;
      this.swapSoftKeys = swapSoftKeys;
   }

   // clone the frame so external callers can change their rects freely
   private void setFrame(Rect frame) {
      this.frame = new Rect(frame);
   }

   // convenience helper used when we want to start with the exit confirmation
   // already displayed
   public void enterConfirmState() {
      // This starts at the second confirmation and skips the first warning (state 5).
      this.setState((byte) 6);
   }

   // long form warning prompt shown when the user presses the exit soft key
   private void handleExitState() {
      // Confirm opens the page and quits the game; back abandons the exit flow entirely.
      if (MainCanvas.isConfirmPressed()) {
         this.onAction(); // confirm exit path
      } else if (MainCanvas.isBackPressed()) {
         MainCanvas.instance().returnToMenu(); // treat the request as cancelled
      }

   }

   // draw the warning prompt and its descriptive copy
   private void drawExitState(Graphics graphics) {
      Draw.clearScreen(graphics); // wipe previous contents before drawing
      this.drawLogo(graphics); // stamp the branding logo
      this.drawMessage(graphics, exitMessages);
      this.drawButtons(graphics, "确认", "返回");
   }

   // secondary confirmation screen asking one more time
   private void handleConfirmState() {
      // Only this state uses the OK/cancel key checks; the other states test confirm/back.
      if (MainCanvas.isCancelKeyPressed()) {
         MainCanvas.instance().returnToMenu();
      } else if (MainCanvas.isOkKeyPressed()) {
         // OK leads on to the promotional screen rather than quitting straight away.
         this.setState((byte) 7);
      }

   }

   // draw a small confirmation menu without the promotional logo
   private void drawConfirmState(Graphics graphics) {
      Draw.clearScreen(graphics); // clear the previous state before laying out
      this.drawMessage(graphics, confirmLabels);
      this.drawButtons(graphics, "否", "是");
   }

   // promotional screen input: confirm opens the channel page, the other key
   // quits the game
   private void handleMoreState() {
      if (MainCanvas.isConfirmPressed()) {
         this.onAction();
      } else if (MainCanvas.isBackPressed()) {
         // On the last screen, back quits without opening the page.
         MainCanvas.instance().quitGame();
      }

   }

   // render the final state which points the player to the channel page
   private void drawMoreState(Graphics graphics) {
      Draw.clearScreen(graphics);
      this.drawLogo(graphics);
      this.drawMessage(graphics, moreLabels);
      this.drawButtons(graphics, "确认", "退出");
   }

   // draw the logo centered on the screen
   private void drawLogo(Graphics graphics) {
      if (this.logo != null) {
         // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the logo is centered on the screen
         // midpoint.
         Draw.drawSprite(graphics, this.logo, this.centerX, this.centerY, 3);
      }

   }

   // draw a vertical stack of text lines centered in the frame
   private void drawMessage(Graphics graphics, String[] lines) {
      int lineHeight = Draw.fontHeight;
      int spacing = 2;
      Draw.setDrawMode(2); // enable background fill so text stays readable
      Draw.setFillColor(0xF0F038);
      Draw.setShadowColor(0x803828);
      drawLines(graphics, lines, this.frame, lineHeight, spacing);
      // The fill mode is switched off again so that later text draws without the background fill.
      Draw.setDrawMode(0);
   }

   private static void drawLines(Graphics graphics, String[] lines,
                                   Rect frame, int lineHeight, int spacing) {
      int count = lines.length;
      // center the whole block vertically within the frame's height
      int totalHeight = count * lineHeight + (count - 1) * spacing;
      // Three lines with fontHeight 12 and spacing 2 give 40 pixels; in a 100-pixel frame they
      // start 30 pixels below frame.y. A block taller than the frame gives a negative shift and
      // starts above the frame. An empty array draws nothing.
      int frameY = frame.y + ((frame.height - totalHeight) >> 1);
      int midX = frame.getCenterX();
      int y = frameY;
      for (int i = 0; i < count; i++) {
         // Anchor 17 is Graphics.TOP | Graphics.HCENTER: each line is centered on midX and y marks
         // its top.
         Draw.drawText(graphics, lines[i], midX, y, 17);
         y += lineHeight + spacing;
      }
   }

   // switch to another state
   public void setState(byte newState) {
      // This only stores the value. Any state other than 5, 6 or 7 leaves update and paint idle.
      this.state = newState;
      switch (this.state) {
         default:
      }
   }

   // menu input handler -- dispatch to the correct state implementation
   public void update() {
      switch (this.state) {
         case 5:
            this.handleExitState();
            break;
         case 6:
            this.handleConfirmState();
            break;
         case 7:
            this.handleMoreState();
      }
   }

   // main paint dispatcher once the state has been selected
   public void paint(Graphics graphics) {
      switch (this.state) {
         case 5:
            this.drawExitState(graphics);
            break;
         case 6:
            this.drawConfirmState(graphics);
            break;
         case 7:
            this.drawMoreState(graphics);
      }
   }

   // load the branding logo from the internal resources once
   private void loadLogo() {
      // This runs only from the constructor, so the archive is read once per screen instance.
      if (this.logo == null) {
         XdfArchive archive = new XdfArchive("/r0");
         this.logo = archive.loadEntry("last.png").decodeImages();
      }

   }

   // confirm: open the channel page and quit
   public void onAction() {
      this.launchOrExit();
   }

   // open the page on a separate thread or on the calling one
   private void launchOrExit() {
      if (this.launchInBackground) {
         // platformRequest is moved off the calling thread here; run() performs the same
         // open-and-quit sequence.
         new Thread(this).start();
      } else {
         this.openUrlAndExit();
      }

   }

   // convenience runnable entry point so we can schedule platformRequest on a
   // dedicated thread if needed
   public void run() {
      this.openUrlAndExit();
   }

   // ask the MIDlet environment to open the requested URL then close the game
   private void openUrlAndExit() {
      // A null url skips the request. A failing request is only printed, and the game quits either
      // way.
      try {
         if (this.url != null) {
            GameMidlet.getInstance().platformRequest(this.url);
         }
      } catch (Exception exc) {
         exc.printStackTrace();
      }

      MainCanvas.instance().quitGame();
   }

   // paint the left/right soft key labels, swapped when swapSoftKeys is set
   private void drawButtons(Graphics graphics, String leftLabel, String rightLabel) {
      int rightX;
      int rightAnchor;
      int leftX;
      int leftAnchor;
      if (this.swapSoftKeys) {
         // honor LEFT/RIGHT swap for devices with mirrored soft keys
         leftX = this.screenWidth - 2;
         // 40 is Graphics.BOTTOM | Graphics.RIGHT and 36 is Graphics.BOTTOM | Graphics.LEFT.
         // Labels sit 2 pixels in from the bottom corners.
         leftAnchor = 40;
         rightX = 2;
         rightAnchor = 36;
      } else {
         rightX = this.screenWidth - 2;
         rightAnchor = 40;
         leftX = 2;
         leftAnchor = 36;
      }

      int labelY = this.screenHeight - 2;
      Draw.drawOutlinedText(graphics, rightLabel, rightX, labelY, 0xF0F038, 0x803828, rightAnchor);
      Draw.drawOutlinedText(graphics, leftLabel, leftX, labelY, 0xF0F038, 0x803828, leftAnchor);
   }
}
