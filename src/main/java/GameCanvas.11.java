import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  public static int cursorX3;
  public static int cursorY2;
  public static long frameTime = 0L;
  public static int screenState = 1;
  public static int subState = 0;
  public static boolean active = true;
  private static Graphics screenGraphics;
  public static boolean soundEnabled;
  public static String[] strings;
  private static int loadStep = 0;
  public static byte[][] resourceData;
  public static int[][] intTables;
  public static int canvasWidth;
  public static int canvasHeight;
  private static int keyState;
  private static int keyRepeat;
  public static int tick = 0;
  private static Image bubbleImage;
  private static Hud assets;
  private static Image buttonImage;
  private static Image hudImage;
  private static Image backgroundImage;
  private static Image panelImage;
  private static Image boardImage;
  private static Image frameImage;
  public static Graphics backBuffer;
  public static Graphics panelGraphics;
  public static Graphics overlayGraphics;
  public static int lastSelection = 0;
  public static final int[] qualityLevels = { 60, 65, 70, 75, 80, 85, 90, 95 };
  private static boolean hasSelection = false;
  public static String statusText;
  public static int statusIcon = -1;
  private static int scrollOffset;
  private static boolean needsRedraw = false;
  private static boolean isBlocked;
  public static int textTop = 0;
  private static boolean firstRun = true;
  private static boolean clipEnabled = false;
  public static byte[][][] levelData;
  public static int animStep = 0;
  public static int bannerHeight;
  public static int messageIndex = 0;
  public static int cursorPos = 0;
  public static int menuIndex;
  private static boolean needsClear = false;
  private static boolean needsDraw = false;
  private static int hudOffsetY = 50;
  public static int difficulty;
  public static int minutes;
  public static int seconds;
  public static int lastSeconds;
  public static int period;
  public static int blinkFrame;
  public static int remainingSeconds;
  private static boolean hasPending;
  private static boolean isFlashing;
  private static boolean hasAlert;
  public static int cursorX;
  public static int cursorY;
  private static boolean isLocked;
  private static boolean isReady;
  private static GameApp cameraTarget;
  private static boolean isDirty;
  public static Image overlayImage;
  public static byte[] cellStateA = new byte[4784];
  public static byte[] cellStateB = new byte[4784];
  public static int popupSize;
  public static int bonus;
  public static int actionMode = 3;
  public static int colorC = 3;
  public static int highlight;
  public static boolean needsReload;
  public static int direction;
  public static int limitA;
  public static int itemCount2;
  /**
   * Ten particles of four ints each: packed flags, current frame, world x and world y. A negative
   * first int marks a free slot.
   */
  public static int[] particles = new int[40];
  private static boolean needsBlit = true;
  public static String currentText = null;
  public static int barX = 9;
  public static int barY = 192;
  private static int blinkPhase2 = 0;
  private static StringBuffer textBufferB = new StringBuffer();
  public static byte[] charWidths;
  public static int picId;
  public static int bestTime;
  public static int timePercent;
  public static int roundedPercent;
  public static int bonus2;
  public static int flagBits;
  public static int screenMode;
  private static byte[] matchResults;
  public static String[][] slotNames;
  private static int clockDivisor;
  public static boolean firstTurn;
  
  public static void drawLabel(Slot slot, boolean forced)
  {
    // Labels drop 16 pixels when forced or when the controlled team is on side 1.
    int i = 0 + slot.posY - cursorY - hudOffsetY;
    if ((GameState.controlled.team.side == 1) || (forced)) {
      i += 16;
    }
    if (!slot.labelVisible) {
      return;
    }
    int j = measureText(slotNames[slot.team.id][slot.nameIndex], 2);
    // Keeps the whole label inside the 176-pixel width.
    int k = clamp(slot.posX - cursorX, 0, 176 - j);
    // The two offset copies in colour 6 outline the centred copy drawn in colour 3.
    drawTextLine(screenGraphics, slotNames[slot.team.id][slot.nameIndex], k - 1, i - 1, 2, 18, 6);
    drawTextLine(screenGraphics, slotNames[slot.team.id][slot.nameIndex], k + 1, i + 1, 2, 18, 6);
    drawTextLine(screenGraphics, slotNames[slot.team.id][slot.nameIndex], k, i, 2, 18, 3);
  }
  
  private static void updateParticles()
  {
    Hud hud = Hud.instances[14];
    // Frames advance until one short of the animation length and then hold on the last frame.
    int i = hud.frameCounts[0] & 0xFF;
    for (int j = 0; j < 10; j++) {
      int k = j * 4;
      if (particles[k] < 0) {
        continue;
      }
      int m = particles[(k + 2)] - cursorX;
      int n = particles[(k + 3)] - cursorY;
      // Particles more than 20 pixels outside the 176x220 view are skipped, and their frames do
      // not advance.
      if ((m + 20 < 0) || (m - 20 > 176) || (n + 20 < 0) || (n - 20 > 220)) {
        continue;
      }
      // Bits 6 and 7 of the flags become the draw transform, and the low six bits the animation
      // index.
      int i1 = (particles[(k + 0)] & 0xC0) >> 6;
      int i2 = particles[(k + 0)] & 0x3F;
      if (particles[(k + 1)] < i - 1) {
        particles[(k + 1)] += 1;
      }
      hud.draw(screenGraphics, i2, particles[(k + 1)], m, n, i1, 0, 0);
    }
  }
  
  private static void resetParticles()
  {
    for (int i = 0; i < 10; i++) {
      // Only the flags int is reset. The other three are rewritten when a slot is reused.
      particles[(i * 4)] = -1;
    }
    for (int i = 0; i < 11; i++)
    {
      // Eleven players per side. The effect slot link is cleared along with the particles.
      GameState.home.players[i].effectSlot = -1;
      GameState.away.players[i].effectSlot = -1;
    }
  }
  
  private static void drawScrollMarker()
  {
    Hud.instances[4].draw(screenGraphics, 23, 0, 8, 211, 2, 0, 0);
  }
  
  private static void updateScene()
  {
    if (actionMode != 0)
    {
      // clockDivisor must be at least 1800, or the divisor here is zero and the modulus throws.
      // The state cycle is: -1 idle, 0 growing, 1 holding, 2 shrinking. From idle there is a 15%
      // roll at each check to start growing toward a random target of 40 to 60.
      if ((direction == -1) && (frameTime % (clockDivisor / 1800) == 0L) && 
        (randomRange(0, 100) < 15))
      {
        direction = 0;
        
        itemCount2 = randomRange(40, 60);
      }
      // While holding, there is a 10% roll at each check to start shrinking.
      if ((direction == 1) && (frameTime % (clockDivisor / 1800) == 0L) && 
        (randomRange(0, 100) < 10))
      {
        direction = 2;
      }
      if (direction == 0)
      {
        if (limitA < itemCount2) {
          limitA += 1;
        }
        else
        {
          direction = 1;
        }
      }
      else if (direction == 2)
      {
        // Shrinking stops at 2, then the state goes back to idle.
        if (limitA > 2) {
          limitA -= 1;
        }
        else
        {
          direction = -1;
        }
      }
      // No effects in phases 11 to 18, in phase 1 until subPhase passes 4, or in phase 9 once it
      // is complete.
      if ((GameState.phase != 11) && (GameState.phase != 12) && (GameState.phase != 13) && (GameState.phase != 14) && (GameState.phase != 15) && (GameState.phase != 16) && (GameState.phase != 17)
        && (GameState.phase != 18) && ((GameState.phase != 1) || (GameState.subPhase > 4)) && ((GameState.phase != 9) || (!isPhaseComplete())))
      {
        if (needsReload) {
          initParticles();
          
          needsReload = false;
        }
        
        if (actionMode == 1) {
          updateSparkles();
        } else if (actionMode == 2) {
          drawStreaks();
        }
      }
    }
    // The marker is also hidden for all of phase 9, for phase 1 subPhase 0 and for screen mode 6.
    if ((GameState.phase != 11) && (GameState.phase != 12) && (GameState.phase != 13) && (GameState.phase != 14) && (GameState.phase != 15) && (GameState.phase != 17) && (GameState.phase != 16)
      && (GameState.phase != 18) && (GameState.phase != 9) && ((GameState.phase != 1) || (GameState.subPhase != 0)) && (screenMode != 6)) {
      drawScrollMarker();
    }
    drawBar();
    // Screen modes 6 and 2 return before the phase drawing and the final clip reset. In mode 6 the
    // clip is left on the bottom strip.
    switch (screenMode)
    {
    case 6: 
      screenGraphics.setColor(0);
      screenGraphics.setClip(0, 202, 176, 18);
      screenGraphics.fillRect(0, 202, 176, 18);
      drawTextLine(screenGraphics, lastSelection < 2 ? strings[112] : strings[113], 168, 215, 2, 12, 0);
      
      drawTextLine(screenGraphics, strings[282], 8, 215, 2, 9, 0);
      
      drawHealthBars();
      return;
    case 2: 
      drawHealthBars();
      return;
    }
    // Cleared here so only phases that set it again get the full HUD pass after the switch.
    needsBlit = false;
    switch (GameState.phase)
    {
    case 1: 
      if (GameState.subPhase == 2) {
        drawMessagePanel();
      }
      else
      {
        if ((GameState.subPhase == 0) && (Slot.highlighted != null) && (Slot.highlighted.team.id != GameState.activeTeam)) {
          drawLabel(Slot.highlighted, true);
        }
        updateCamera();
        if ((GameState.subPhase <= 4) && (GameState.phaseTimer > 8)) {
          screenGraphics.setClip(0, 0, 176, 220);
          updateSnow();
          drawStats(screenGraphics);
        }
        if (GameState.phaseTimer <= 85)
        {
          if (GameState.phaseTimer == 35) {
            startIntro();
          }
          drawKickoffBanner();
          if (GameState.phaseTimer == 85)
          {
            currentText = null;
            messageIndex = 364;
            // This slot is six bytes per goal total, so it needs at least one goal scored. With 2
            // goals it reads entries 6 and 8. If those differ, it shows message 373; otherwise it
            // picks one of the messages from 364 up.
            int i = (GameState.home.score + GameState.away.score - 1) * 6;
            if (matchResults[i] != matchResults[(i + 2)]) {
              messageIndex = 373;
            } else {
              messageIndex += randomRange(0, 3);
            }
            currentText = strings[messageIndex];
            reset();
          }
        }
        else if (GameState.phaseTimer < 200)
        {
          drawWipe(115, bannerHeight + 3, 55, 16739340);
          if ((animStep > 4) && (animStep < 50))
          {
            if (animStep < 30)
            {
              screenGraphics.setClip(0, 118, 176, bannerHeight - 2);
              screenGraphics.setColor(16739340);
              screenGraphics.fillRect(0, 118, 176, bannerHeight - 2);
              textTop = 120;
              drawWrappedText(currentText, 50, 120, 9, 1, 1, 1, 3);
            }
            else
            {
              drawTeamIcon(statusIcon, 51, 134, 16);
              drawTextLine(screenGraphics, statusText, 70, 134, 2, 17, 1);
            }
            drawToggle(5, 112 + bannerHeight - scrollOffset, 0);
          }
        }
      }
      if (GameState.subPhase == 5) {
        GameState.updateOverlay();
      }
      needsBlit = true;
      break;
    case 2: 
      if (GameState.subPhase == 5) {
        drawStatPanel();
        
        GameState.updateOverlay();
      }
      needsBlit = true;
      break;
    case 3: 
      if (((GameState.subPhase == 5) || (GameState.subPhase == 12)) && (!GameState.transitioning)) {
        drawMessagePanel();
      }
      if ((GameState.subPhase == 0) && (GameState.phaseTimer > 8)) {
        drawScrollingText(strings[218]);
      }
      needsBlit = true;
      break;
    case 4: 
      if ((GameState.subPhase == 3) || (GameState.subPhase == 5)) {
        new StringBuffer().append(strings[265]).append(' ').append(strings[266]).toString();
        drawMessagePanel();
      }
      if ((GameState.subPhase == 0) && (GameState.phaseTimer > 8)) {
        drawScrollingText(strings[215]);
      }
      needsBlit = true;
      break;
    case 5: 
      if ((GameState.subPhase == 3) || (GameState.subPhase == 5)) {
        drawMessagePanel();
      }
      if ((GameState.subPhase == 0) && (GameState.phaseTimer > 8)) {
        drawScrollingText(strings[216]);
      }
      needsBlit = true;
      
      drawDialogPanel();
      break;
    case 6: 
      if ((GameState.subPhase == 1) || (GameState.subPhase == 12)) {
        if (!GameState.transitioning) {
          drawMessagePanel();
        }
      }
      if (GameState.subPhase == 2) {
        drawMessagePanel();
      }
      if ((GameState.subPhase == 0) && (GameState.phaseTimer > 8)) {
        drawScrollingText(strings[220]);
      }
      needsBlit = true;
      break;
    case 7: 
      if ((GameState.subPhase == 1) || (GameState.subPhase == 12) || (GameState.subPhase == 2)) {
        if (!GameState.transitioning) {
          drawMessagePanel();
        }
      }
      if ((GameState.subPhase == 0) && (GameState.phaseTimer > 8)) {
        drawScrollingText(strings[221]);
      }
      drawDialogPanel();
      needsBlit = true;
      break;
    case 8: 
      if ((GameState.subPhase == 0) && (GameState.phaseTimer > 8)) {
        screenGraphics.setColor(0);
        drawScrollingText(strings[219]);
      }
      
      if ((GameState.subPhase == 2) && (!GameState.transitioning)) {
        drawMessagePanel();
      }
      if ((GameState.subPhase == 5) && (GameState.activeTeam == 1))
      {
        GameApp player = GameState.home.players[0];
        if (GameState.attackDirection == -1)
        {
          projectToScreen(player.worldX - 1280, player.worldY - 7680, 0);
          
          // The second projection overwrites cursorX3/cursorY2 from the first. Outside difficulty
          // 99, on a team that is not mirrored, the indicator sits 1280 to the right instead of
          // the left.
          if ((difficulty != 99) && (!GameState.controlled.team.mirrored))
          {
            projectToScreen(player.worldX + 1280, player.worldY - 7680, 0);
          }
          GameApp.indicator.posX = cursorX3;
          GameApp.indicator.posY = cursorY2;
          if (GameApp.indicator.animId != 37) {
            GameApp.indicator.setAnimation(37, true);
          }
          GameApp.indicator.draw(screenGraphics, cursorX, cursorY);
          
          GameApp.indicator.advance();
        }
        else if (GameState.attackDirection == 1)
        {
          projectToScreen(player.worldX - 1280, player.worldY + 5120, 0);
          
          if ((difficulty != 99) && (!GameState.controlled.team.mirrored))
          {
            projectToScreen(player.worldX + 1280, player.worldY + 5120, 0);
          }
          GameApp.indicator.posX = cursorX3;
          GameApp.indicator.posY = cursorY2;
          if (GameApp.indicator.animId != 38) {
            GameApp.indicator.setAnimation(38, true);
          }
          GameApp.indicator.draw(screenGraphics, cursorX, cursorY);
          
          GameApp.indicator.advance();
        }
      }
      
      // Grid of shot results in the mini-game
      if ((difficulty == 99) && (GameState.shotCount != 0) && (GameState.subPhase == 0))
      {
        screenGraphics.setClip(0, 0, 176, 220);
        drawBevelButton(30, 140, 116, 36, 0, 6710886, 1);
        
        drawBevelButton(30, 176, 116, 20, 0, 0, 1);
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(3355443);
        screenGraphics.drawLine(56, 158, 144, 158);
        for (int i = 0; i < 5; i++) {
          screenGraphics.drawLine(56 + 18 * i, 141, 56 + 18 * i, 174);
        }
        drawIconAt(0, 37, 146);
        drawBoxFrame(screenGraphics, 37, 146);
        drawIconAt(1, 37, 162);
        drawBoxFrame(screenGraphics, 37, 162);
        drawTextLine(screenGraphics, strings[219], 72 + 16, 176 + 10, 2, 18, 0);
        
        // This shows only the current round of up to ten shots: shotCount 12 gives 2 and shotCount
        // 10 gives 10. Shots fill a five-column, two-row grid column by column, as i/2 and i%2.
        for (int i = 0; i < (GameState.shotCount - 1) % 10 + 1; i++) {
          GameApp.indicator.setAnimation(GameState.shotResults[i] ? 32 : 31, false);
          
          GameApp.indicator.sprite.draw(screenGraphics, 65 + 18 * (i / 2), 149 + 18 * (i % 2), false, false, GameApp.indicator.frame, 0);
        }
      }
      break;
    case 9: 
      if (isPhaseComplete()) {
        if (GameState.phaseTimer > 30) {
          updateSnow();
        }
      }
      if (GameState.phaseTimer == 1) {
        needsBlit = true;
      }
      if (screenState == 5) {
        redrawView(cursorX, cursorY);
        updateView();
      }
      if (GameState.phaseTimer < 55)
      {
        drawStatPanel();
      }
      else if (GameState.phaseTimer == 55) {
        reset();
      }
      else {
        currentText = fitText(currentText, 55, 162);
        int i;
        if ((i = countLines(currentText)) > 3) {
          // Past three lines the banner grows by one line height per line. With a font height of 8
          // and five lines that is (8+4)*5 = 60.
          bannerHeight = (charWidths[2] + 4) * i;
        }
        drawWipe(148, bannerHeight + 3, 80, 16739340);
        if ((animStep > 4) && (animStep < 75)) {
          drawWrappedText(currentText, 55, 160 - 15 + 8, 9, 1, 1, 1, -1);
          
          drawToggle(5, 50 + 94 + bannerHeight - scrollOffset, 0);
        }
      }
      break;
    case 11: 
    case 12: 
    case 13: 
    case 14: 
      if (colorC == 0)
      {
        if (GameState.phase == 12) {
          drawObjectAt(117 * 16, 24 * 16);
        }
      }
      else if (colorC == 1)
      {
        if (GameState.phase == 13)
        {
          prefetchPage(false);
          drawCells(17 * 16 - cursorX, 26 * 16 - cursorY, 2, cellStateA);
          
          prefetchPage(true);
          drawCells(32 * 16 - cursorX, 21 * 16 - cursorY, 2, cellStateB);
        }
        else if (GameState.phase == 12)
        {
          drawObjectAt(88 * 16, 8 * 16);
        }
      }
      else if (colorC == 2)
      {
        if (GameState.phase == 14)
        {
          prefetchPage(false);
          drawCells(114 * 16 - cursorX, 5 * 16 - cursorY, 3, cellStateA);
          
          prefetchPage(true);
          drawCells(128 * 16 - cursorX, 10 * 16 - cursorY, 3, cellStateB);
        }
        else if (GameState.phase == 13)
        {
          drawObjectAt(28 * 16, 24 * 16);
        }
      }
      if ((GameState.phase != 12) || (colorC != 0)) {
        updateCamera();
      }
      
      updateSnow();
      if ((GameState.phase == 12) || (GameState.phase == 13)) {
        drawRewardPanel();
      }
      
      drawCommandBar(14 * 16, true);
      break;
    case 15: 
    case 16: 
    case 17: 
      if ((GameState.phase == 15) || (GameState.phase == 17))
      {
        updateCamera();
        
        int j = colorC == 0 ? 0 : 100;
        if ((GameState.phase != 15) || (colorC != 0))
        {
          // With colorC 0 the pages show while the timer is between 0 and 300. Otherwise they show
          // while it is between 100 and 290.
          if ((GameState.phaseTimer > j) && (GameState.phaseTimer < 200 + (colorC == 0 ? 100 : j - 10)))
          {
            // firstTurn swaps which page goes to which of the two positions.
            if (firstTurn) {
              setPage(1, 2);
            } else {
              setPage(5, 2);
            }
            
            drawCells(640 - cursorX, 684 - cursorY, 1, cellStateA);
            
            if (firstTurn) {
              setPage(5, 2);
            } else {
              setPage(1, 2);
            }
            
            drawCells(848 - cursorX, 610 - cursorY, 1, cellStateA);
          }
        }
        else
        {
          prefetchPage(false);
          drawCells(460 - cursorX, 348 - cursorY, 2, cellStateA);
          
          prefetchPage(true);
          drawCells(700 - cursorX, 268 - cursorY, 2, cellStateB);
        }
        
        drawCommandBar(14 * 16, true);
        
        screenGraphics.setClip(0, 24, 176, 172);
        updateSnow();
      }
      
      // Phases 15 to 17 map to menu screens 0 to 2.
      drawMenuScreen(GameState.phase - 15);
      break;
    case 18: 
      updateCamera();
      int i;
      int j;
      if (colorC == 0)
      {
        i = 460;j = 348;
      }
      else if (colorC == 1)
      {
        i = 272;j = 416;
      }
      else
      {
        i = 1824;j = 80; }
      // The sign of the ball's x position picks the kicking side's page or the other side's page.
      int k = GameApp.ball.worldX > 0 ? GameState.kickingSide : 1 - GameState.kickingSide;
      
      prefetchPage(k != 0);
      drawCells(i - cursorX, j - cursorY, colorC == 2 ? 3 : 2, k == 0 ? cellStateA : cellStateB);
      
      screenGraphics.setClip(0, 0, 176, 220);
      updateSnow();
      drawCommandBar(14 * 16, true);
      // Ends after 60 ticks, or earlier on the key mask 4352. It returns before the final clip
      // reset.
      if ((GameState.phaseTimer >= 60) || (isKeyPressed(4352)))
      {
        setScreenState(2);
        changeScreen(107);
        reset();
        GameState.phase = 1;
        GameState.subPhase = 4; return;
      }
      break;
    default: 
      needsBlit = true;
    }
    if (needsBlit)
    {
      screenGraphics.setClip(0, 0, 176, 220);
      if (difficulty != 99) {
        if (((GameApp.ballState == 1) || (GameApp.ballState == 10)) && (!GameApp.ballHeld))
        {
          projectToScreen(GameApp.targetX, GameApp.targetY, 0);
          GameApp.indicator.posX = cursorX3;
          GameApp.indicator.posY = cursorY2;
          GameApp.indicator.setAnimation(20, true);
          GameApp.indicator.draw(screenGraphics, cursorX, cursorY);
        }
        drawFlashBar();
        drawStats(screenGraphics);
        drawHealthBars();
        drawHudExtras();
        if (GameState.showDistance())
        {
          // Distance is shown rounded to whole units, so 127 shows as "13 m". Each text is drawn
          // three times, twice offset by one pixel and then in the middle with colour 3, giving an
          // outlined look.
          drawTextLine(screenGraphics, new StringBuffer().append((GameState.distance() + 5) / 10).append(" m").toString(), 89, 49, 2, 18, 4);
          
          drawTextLine(screenGraphics, new StringBuffer().append((GameState.distance() + 5) / 10).append(" m").toString(), 87, 47, 2, 18, 4);
          
          drawTextLine(screenGraphics, new StringBuffer().append((GameState.distance() + 5) / 10).append(" m").toString(), 88, 48, 2, 18, 3);
        }
      }
      else
      {
        drawHealthBars();
      }
    }
    else if ((GameState.phase == 8) && (GameState.subPhase > 3)) {
      screenGraphics.setClip(0, 0, 176, 220);
      if (difficulty != 99) {
        drawFlashBar();
        drawStats(screenGraphics);
      }
      drawHealthBars();
    }
    else if (((GameState.phase == 7) || (GameState.phase == 3) || (GameState.phase == 6) || (GameState.phase == 5) || (GameState.phase == 4)) && (GameState.subPhase > 5))
    {
      drawFlashBar();
      drawStats(screenGraphics);
      drawHealthBars();
    }
    screenGraphics.setClip(0, 0, 176, 220);
  }
  
  // Grid of growing and shrinking black squares shown during a transition
  private static void drawTransition() {
    if (GameState.transitioning) {
      screenGraphics.setColor(0, 0, 0);
      int i = GameState.transitionTimer;
      int j = 0;
      if (i > 0) {
        // This is a triangle wave with a 16-tick period. Timer 3 gives size 6 and timer 10 gives
        // 32-20 = 12. The squares grow from 0 to 16 and shrink again, centred in 16-pixel cells.
        // 12x14 cells cover the 176x220 screen.
        int k = i % 16 < 8 ? i % 16 * 2 : 32 - i % 16 * 2;
        for (int m = 0; m < 12; m++) {
          for (int n = 0; n < 14; n++) {
            screenGraphics.fillRect(m * 16 + 8 - (k >> 1), n * 16 + 8 - (k >> 1), k, k);
          }
        }
      }
      GameState.advanceTransition();
    }
  }
  
  private static void drawBar() {
    int offset = 0;
    if (screenMode == 6) {
      offset = 20;
    }
    if (((Slot.barMode == 5) && (Slot.barValue >= 3)) || (Slot.barMode == 7) || (Slot.barMode == 2) || (Slot.barMode == 3)
      || ((Slot.current != null) && ((Slot.current.state == 3) || (Slot.current.state == 4))) || ((frameTime < Slot.barUntil) && (GameState.phase != 9))) {
      if ((Slot.current != null) && 
        ((Slot.current.state == 3) || (Slot.current.state == 4))) {
        if (!Slot.current.team.mirrored) {
          // While the current slot is in state 3 or 4, the bar is hidden once it passes 49152
          // toward its side. Mirrored teams use the negative side.
          if (Slot.current.worldX >= 49152) {
            return;
          }
        } else if (Slot.current.worldX <= -49152) {
          return;
        }
      }
      byte width = assets.widths[1];
      int j = Slot.barMode == 2 ? 12 : Slot.barMode == 7 ? 15 : 12;
      
      // The bar image is cropped to value/max of its width. The max is 15 in mode 7, otherwise 12.
      // With width 60 and value 6 of 12, 30 pixels show.
      int k = width * Slot.barValue / j;
      screenGraphics.setClip(barX, barY - offset, k, assets.heights[1]);
      
      assets.drawPart(screenGraphics, 1, barX, barY - offset, 0);
      if (Slot.barMarker != 0) {
        int m;
        // The marker position is capped at the bar width so it never passes the end of the bar.
        // The 5 pixels subtracted below centre the marker frame on that point.
        if ((m = width * Slot.barMarker / (Slot.barMode == 2 ? 12 : 12)) > width) {
          m = width;
        }
        
        int n = barX + m - 5;
        
        Hud.instances[4].drawFrame(screenGraphics, 42, blinkPhase2, n, barY - 7, 0, 0);
        
        // Alternates the marker frame on every frame the marker is drawn, which makes it blink.
        blinkPhase2 = blinkPhase2 == 0 ? 1 : 0;
      }
    }
  }
  
  private static void drawStats(Graphics graphics) {
    if (4 != screenState) {
      return;
    }
    graphics.setClip(0, 0, 176, 220);
    
    // firstTurn decides which team's icon and score sit on the left.
    int i = firstTurn ? 0 : 1;
    int i2 = 0;
    int k;
    int j;
    if (firstTurn) {
      k = GameState.home.score;
      j = GameState.away.score;
    } else {
      j = GameState.home.score;
      k = GameState.away.score;
    }
    // The score box widens from 7 to 11 pixels for two-digit scores.
    int n = k > 9 ? 11 : 7;
    int i1 = j > 9 ? 11 : 7;
    
    graphics.setColor(16777215);
    graphics.setClip(0, 0, 176, 220);
    graphics.fillRect(34, 7, 13, 11);
    drawSmallIcon(graphics, i, 36, 9);
    
    graphics.setColor(16777215);
    graphics.setClip(0, 0, 176, 220);
    graphics.fillRect(34 + 13, 7, n, 11);
    drawTextLine(graphics, new StringBuffer().append("").append(k).toString(), 34 + (n >> 1) + 13, 12, 2, 18, 4);
    
    graphics.setColor(16777215);
    graphics.setClip(0, 0, 176, 220);
    graphics.fillRect(34 + 13 + n, 7, 13, 11);
    drawSmallIcon(graphics, 1 - i, 34 + 13 + n + 2, 9);
    
    graphics.setClip(0, 0, 176, 220);
    graphics.setColor(16777215);
    graphics.fillRect(34 + 13 + n + 13, 7, i1, 11);
    drawTextLine(graphics, new StringBuffer().append("").append(j).toString(), 34 + 13 + n + 13 + (i1 >> 1), 12, 2, 18, 4);
  }
  
  public static void updateTimer2()
  {
    drawTimer();
  }
  
  private static void drawTimer() {
    // The top 11 rows hold the match clock and the bottom 11 rows hold the pending countdown.
    backBuffer.setClip(0, 0, 30, 22);
    backBuffer.setColor(43, 62, 77);
    backBuffer.fillRect(0, 0, 30, 11);
    backBuffer.setColor(0);
    backBuffer.drawRect(0, 0, 30 - 1, 11 - 1);
    if (hasPending == true) {
      backBuffer.setColor(291267);
      backBuffer.fillRect(0, 11, 30, 11);
      backBuffer.setColor(0);
      backBuffer.drawRect(0, 11, 30 - 1, 11 - 1);
      textBufferB.delete(0, textBufferB.length());
      // Shows "0", then blinkFrame-1 (never below 0), then zero-padded seconds. blinkFrame 3 with
      // 7 seconds reads "02:07".
      textBufferB.append(new StringBuffer().append('0').append(String.valueOf(blinkFrame - 1 < 0 ? 0 : blinkFrame - 1)).append(':').toString());
      
      if (remainingSeconds < 10) textBufferB.append('0');
      textBufferB.append(remainingSeconds);
      drawTextLine(backBuffer, textBufferB.toString(), 15, 16, 2, 18, 0);
    }
    
    textBufferB.delete(0, textBufferB.length());
    // The clock stops showing real time at 45 minutes on difficulty 1, otherwise at 90, and then
    // reads "45:00" or "90:00".
    if (minutes < (difficulty == 1 ? 45 : 90)) {
      if (minutes < 10) textBufferB.append('0');
      textBufferB.append(minutes);
      textBufferB.append(':');
      if (seconds < 10) textBufferB.append('0');
      textBufferB.append(seconds);
    } else {
      textBufferB.append(new StringBuffer().append(String.valueOf(difficulty == 1 ? 45 : 90)).append(':').append(String.valueOf(0)).append(String.valueOf(0)).toString());
    }
    drawTextLine(backBuffer, textBufferB.toString(), 15, 5, 2, 18, 0);
  }
  
}
