import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen state machine driven by run(): each frame paint() dispatches on screenState, and
 * animFrame4 counts frames spent in the current state. Startup runs state 1 (boot steps), then 5
 * (load steps), then 12 (splash), then 9.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	private static boolean isRunning = true;
	public static long frameTime = 0L;
	public static long blinkTick = 0L;
	public static int screenState = 1;
	/**
	 * Reset to 0 by setScreenState and incremented once at the end of every completed paint, so a
	 * state entered during a paint first sees 1 on the next frame.
	 */
	public static int animFrame4 = 0;	

	public static boolean active = true;		

	private static Graphics screenGraphics;
	public static boolean animating;
	/**
	 * Re-entry guard for paint. Every path out of paint must clear it again, including the early
	 * returns.
	 */
	public static boolean confirmed;

	private static boolean blinkDisabled = false;
	public static String[] strings;

	public static int loadStep;		
	public static byte[][] tileData;
	public static int[][] cupPixels;
	public static int[] tileCounts;
	public static int[] cupBits;
	public static int[][] colorTables;
	public static short[][] shortTables;
	public static int dataOffset;
	private static int[] values = new int[4];
	private static byte[] blockSixData;
	private static byte[] blockSevenData;
	/**
	 * Screen handed to changeScreen when returning to the menu; set to 131 after resetState2.
	 */
	public static int defaultKey = 101;
	private static boolean confirmDone;
	private static boolean isAdvanced;
	public static int cursorLevel = 0;
	public static int menuCount = 0;
	private static Image backgroundImage2;
	private static Image backgroundImage3;
	private static GameApp dialogBox;
	private static Image background;
	private static Image boardImage;
	private static Image loadingImage;
	private static Image buttonImage2;
	private static boolean buffersReady;
	private static Hud assets;
	private static Image avatarImage;
	private static Image glyphSheet2;
	private static Image cursorImage;
	private static Image bgImage;
	private static Image panelImage;
	private static Image boxImage;
	private static Image cursorImage2;
	private static Image buttonImage3;
	private static Image buttonImage4;
	private static Image barBackground;
	private static Image flagImage;
	private static Image arrowIcon;
	private static Image hudImage;
	private static Image bubbleImage;
	private static Image arrowImage;
	private static Image ballImage;
	private static Image goalImage;
	private static Image imageBadge;
	private static Image fieldImage;
	private static Image backgroundImage;
	private static Image helpImage;
	private static Image buttonImage;
	public static Image ballShadowImage;
	private static Image spriteSheet;
	public static Graphics backBuffer;
	public static Graphics backBuffer2;
	public static Graphics overlayGraphics;
	public static int lastSelection = 0;
	public static int frameCount;
	public static byte[] byteArrayA;
	public static byte[] cellOwners;
	public static byte[] cellInitial;
	private static String lastText;
	public static int timerValue;
	private static boolean confirmPending2;
	public static int menuX = 0;
	private static boolean firstRun = true;
	private static boolean remoteFlag = false;
	public static byte[][][] levelData2;
	private static int[] pressedKeys = new int[1];
	public static int animStep = 0;
	public static int boardOffsetX = 0;
	public static int boardOffsetY = 0;
	public static int gameState;
	private static int activeSlot;
	private static boolean sceneFlag = false;
	private static int levelIndex = 0;
	public static boolean autoPlay = false;
	public static boolean isLoading = false;
	private static boolean pendingRedraw = false;
	public static int difficulty;
	private static boolean viewFlag;
	private static boolean waitFlag;
	
	public static int cursorX;
	public static int cursorY;
	
	public static byte[] audioBuffer;
	public static Image bufferImage;
	public static Graphics bufferGraphics;
	public static Image eventTick;
	public static Image logoImage;
	public static byte[][] chunkTable = new byte[8][];
	public static Image[] icons;
	public static int actionMode = 3;
	public static int cameraMode = 2;
	public static int colorC = 3;
	public static int colorD = 4;
	public static int countLimit = 5;
	public static int menuRow;
	public static String currentText = null;
	public static int barX = 9;
	public static boolean showHud = true;
	public static boolean showShadow = true;
	private static boolean autoSave = true;
	public static String errorText = null;
	public static int boundLeft;
	public static int boundTop;
	public static int boundRight;
	public static int boundBottom;
	public static int boundBottom2;
	public static int animOffset;
	public static int actionIndex;
	private static short[] paletteShorts;
	public static int animId;
	public static int frameIndex;
	public static int flagBits;
	public static int screenMode;
	public static int colorTop;
	public static int mapHeight;
	public static byte[] packedData;
	private static boolean choiceFlag;
	public static int cursorStep2;
	public static boolean autoMode;
	public static boolean halfTimeFlag;
	public static boolean cheatActive;
	private static boolean debugMenuOpen;
	private static boolean hidden;
	public static int delayFrames;

/**
 * Game thread: one frame about every 90 ms until isRunning is cleared, then the application is
 * destroyed.
 */
public final void run()
{
    long l1 = 0L;
    while(isRunning) 
    {
        if(hidden) 
        {
            Thread.yield();
        }
        else
        {
            // Forces a collection every 16 frames (blinkTick 0, 16, 32, ...).
            if((blinkTick & 15L) == 0L) 
            {
                System.gc();
            }
            
            // wait until 90 ms have passed since the last frame
            Thread.yield();
            // The first test also ends the wait if the clock jumps back below l1, so a clock
            // change cannot stall the loop. On the first pass l1 is 0, so there is no wait. 90 ms
            // per frame caps the rate at about 11 frames per second.
            while (System.currentTimeMillis() >= l1 && System.currentTimeMillis() < (90L + l1)) 
            {
                Thread.yield();
            }
            l1 = System.currentTimeMillis();

            repaint();
            // Blocks until paint has finished, so the next 90 ms interval is measured after
            // drawing.
            serviceRepaints();
            if(Device.pendingUrl != null)
            {
                // a pending platform request ends the game loop
                stopGameLoop();
                
                try 
                {
                    // A failed request is ignored; the loop still ends because isRunning is
                    // already false.
                    GloftRF08.instance.platformRequest(Device.pendingUrl);
                }
                catch(Exception _ex) { }                
            }
            blinkTick++;
        }
    }
    GloftRF08.instance.destroyApp(true);
    GloftRF08.instance = null;
}

/**
 * The track is stopped first, but any failure there is swallowed so isRunning is always cleared.
 */
private static void stopGameLoop() {
    try 
    {
        stopTrack();
    }
    catch (Exception e) 
    {
    }
    isRunning = false;
}

/**
 * Every state change restarts the per-state frame counter.
 */
public static void setScreenState(int newScreen)
{	 
    screenState = newScreen;
    animFrame4 = 0;
    if(newScreen == 6)
    {	
        // pick distinct random values, never 13
        int i1 = 0;
        // pressedKeys has one slot, so exactly one value is drawn; the duplicate check only
        // matters if more slots are added.
        while(i1 < 1)
        {
            while(true)
            {
                int value = randomRange(0, 24);
                if(value == 13)
                {
                    continue;
                }
                int i2;
                for(i2 = 0; i2 < i1 && pressedKeys[i2] != value; i2++) {}
                if(i2 == i1)
                {
                    pressedKeys[i1] = value;
                    i1++;
                    break;
                }
            }
        }

        // Starts the counter at -10, so paint's increment makes the first frame -9.
        animFrame4 = -10;
    }
}

private static final void fillScreen(int color) {
    // Resets any clip left by earlier drawing. 176 x 220 is the full screen size used throughout.
    screenGraphics.setClip(0, 0, 176, 220);
    screenGraphics.setColor(color);
    screenGraphics.fillRect(0, 0, 176, 220);
}

    public final void paint(Graphics graphics)
    {
        // Each frame while delayFrames is positive raises pendingRedraw, which screen 10 consumes.
        if(delayFrames > 0)
        {
            pendingRedraw = true;
            delayFrames--;
        }
        if(confirmed) 
        {
            // A nested or overlapping paint is dropped entirely, without advancing animFrame4.
            return;
        }
        confirmed = true;
        screenGraphics = graphics;
        updateKeyState();
        switch(screenState)
        {
         	case 1:
         		fillScreen(0);

                // The counter is 0 only on the very first frame, since the field starts at 0. This
                // creates and draws the logo animation once.
                if(animFrame4 == 0) {
                    try 
                    { 
                        dialogBox = GameApp.create();
                        dialogBox.sprite.load("/l");
                        dialogBox.setAnimation(0, true);
                        dialogBox.sprite.drawFrame(screenGraphics, 88, 110, false, false, dialogBox.frame, 0);
                        System.gc();
                    } 
                    catch (Exception e3) {  }
                    break;
                }
                if(dialogBox != null && !dialogBox.finished) {
                	dialogBox.advance();
                	dialogBox.sprite.drawFrame(screenGraphics, 88, 110, false, false, dialogBox.frame, 0);
                	// Holds the counter so that paint's increment leaves it at 1. Boot steps
                	// therefore don't start until the logo animation finishes.
                	animFrame4 = 0;
                	break;
                }
                dialogBox.sprite.drawFrame(screenGraphics, 88, 110, false, false, dialogBox.frame, 0);
                // Progress value: during boot step 7 the counter is held at 7 while loadStep runs
                // 0..25, giving 7..32. After that, the counter jumps to 33 and loadStep returns to
                // 0.
                drawProgressBar(58, 165, 60, animFrame4 + loadStep, 73);
                runBootStep();
                break;
         	case 2:

                drawMenuScreen();
                break;
         	case 3:

                setupGame();
                if(autoMode) {
                	// Setup always runs first. When halfTimeFlag is set, the game goes to screen
                	// 11 instead of 4.
                	startRound();
                }
                if(halfTimeFlag)
                {
                    setTargetPosition(true, 1616, 624, 0, -1);
                    updateCamera(true);
                    setScreenState(11);
                } else
                {
                    setScreenState(4);
                }                
                fillScreen(0);
                break;
         	case 4:
         		frameTime++;
                if(cheatActive)
                {
                    updateDebugMenu();
                    if(debugMenuOpen) 
                    {
                        break;
                    }
                }

                if(screenMode == 6)
                {
                    if(isKeyPressed(4096)) 
                    {
                    	Match.messageShown = false;
                        if(lastSelection >= 2) 
                        {                            
                            resetState2();
                            defaultKey = 131;
                            Match.messageShown = true;
                            // Returns without reaching the end of paint, so the guard is cleared
                            // here and animFrame4 is not advanced.
                            confirmed = false;
                            return;
                        }
                        screenMode = 0;
                        setScreenState(3);
                    }
                }
                else
                {
                    // Leaving to the menu with 8192 is blocked in modes 9 and 12–18, in mode 1
                    // phase 0, and in any mode during phase 1.
                    boolean check1 = Match.mode != 12 && Match.mode != 13 && Match.mode != 14 && Match.mode != 15 && Match.mode != 16 && Match.mode != 17 && Match.mode != 18 && Match.mode != 9;
               	    boolean check2 = Match.mode != 1 || Match.phase != 0;                    
                    boolean check3 = Match.phase != 1;
                   
                   	if(isKeyPressed(8192) && check1 && check2 && check3)
                   	{                           
                        setScreenState(2);
                        changeScreen(3);
                        // While autoPlay stays true, every frame adds a tick to all 22 players at
                        // the end of paint.
                        autoPlay = true;
                        isLoading = false;
                   	}

                }

                if(screenMode == 6 && !Match.messageShown && isKeyPressed(8192) && Match.mode == 0)
                {
                	Match.messageShown = true;
                    flagBits &= ~0x2000;
                }
                // Match.advance may switch to screen 5. The return below then skips all drawing
                // and the counter increment, so the load sequence starts from 0.
                if(!Match.messageShown && screenMode == 6 && (Match.mode == 0 || (Match.mode == 2 && Match.phase == 5) || Match.mode == 1 || Match.mode == 10))
                {
                	Match.advance();
                    if(screenState == 5)
                    {
                        confirmed = false;
                        return;
                    }
                }
                if(Match.messageShown && screenState != 5) 
                {
                    // Messages close on 8192 only after frameTime passes messageUntil. Messages
                    // 414 and 403 instead close on 8192 at any time, but only when screenMode is
                    // 6.
                    if(frameTime > Match.messageUntil &&  isKeyPressed(8192) && Match.messageId != 414 && Match.messageId != 403 || (isKeyPressed(8192) && screenMode == 6 && (Match.messageId == 414 || Match.messageId == 403)))
                    {
                    	Match.messageShown = false;
                    	Match.messageClosedAt = frameTime;
                        resetKeys();
                    }                   
                   redrawView(cursorX, cursorY);
                   updateParticles();
               	   drawEntities();
                   
                   if(actionMode == 1)
                   {
                       updateSparkles();
                   } else
                   if(actionMode == 2) 
                   {
                       drawStreaks();
                   }
                   drawMessageBox();
                } 
                else
                {
                    updateTimer();
                    update();
                    updateCamera(false);
                    redrawView(cursorX, cursorY);
                    // animating is true only while particles and entities update.
                    animating = true;
                    updateParticles();
               		drawEntities();
                    animating = false;
                    
                    if(autoSave && difficulty != 99 && ((Match.mode == 0 && screenMode != 5) || (Match.mode <= 7 && Match.mode > 0) || (Match.mode == 8 && Match.phase == 9)) && screenMode != 2 && screenMode != 6)
                   		drawRadar();

                    if(Match.mode == 0 || Match.mode == 1 || Match.mode == 2 || Match.phase > 5 || Match.eventCode >= 10010) 
                    { 
                    	GameApp.fieldOverlay.draw(screenGraphics, cursorX, cursorY, Slot.markerFrame);
                    	if(showShadow && Match.mode != 8 && Match.mode != 5) {
                               GameApp.shadowOverlay.draw(screenGraphics, cursorX, cursorY, Match.shadowFrame);
                        }
                    	
                    }
                    
                    updateScene();
                    drawSlidePanel();
                    drawFlash();
                    flushCursor();
                    // Picks track 1 or 2 at frames 150, 450, 750, ... of match mode 0: every 300
                    // frames, about 27 s at 90 ms per frame.
                    if(Match.mode == 0 && animFrame4 % 300 == 150)
                    	playTrack(randomRange(0, 1) == 0 ? 1 : 2);
                    
                }
                break;                
            case 5:
                runLoadStep();
                drawPopup();
                break;
            case 6:
                updateUnitInfo();
                drawUnitInfo();
                break;
            case 9:
                if(autoPlay) {
                    fillScreen(0xffffff);
                } else {
                    fillScreen(0x140d);
                }

                drawMainMenu();
           
                if(isKeyPressed(17)) {
                    // Toggles between slot 0 and slot 1.
                    activeSlot = 1 - activeSlot;
                }                
                // 8448 is 8192 plus 256. choiceFlag is true when slot 0 was chosen.
                if(isKeyPressed(8448)) {
                	boolean flag = activeSlot == 0;

                    choiceFlag = flag;
                    setScreenState(8);
                    playTrack(12);
                    active = false;
                }
                break;
            case 8:
            	{
                    screenGraphics.drawImage(backgroundImage2, 0, 0, 0);                
                    int i1 = 0;

                    // Blink: text is shown for 5 frames out of every 10, about 0.45 s on and 0.45
                    // s off.
                    if(animFrame4 % 10 < 5) {
                        drawTextLine(screenGraphics, strings[344], 88, 202, 2, 2, 0);
                    }
                    
                    if(hasNewKeyPress()) {
                        setScreenState(2);
                        changeScreen(defaultKey);                        
                        // The title image loaded at boot step 2 is released once this screen is
                        // left.
                        backgroundImage2 = null;
                        resetKeys();
                    }
                    break;
                }
            case 10:
            	if(isKeyPressed(256)) {
                    levelData2 = (byte[][][]) null;
                    setScreenState(3);
                }

                if(pendingRedraw) {
                    pendingRedraw = false;
                    drawUnitInfo();
                }

                if(animFrame4 % 10 < 5)
                    drawTextLine(screenGraphics, strings[345], 88, 199, 2, 2, 0);
                else {
                    screenGraphics.setColor(0x140d);
                    screenGraphics.fillRect(0, 199, 176, 220);
                }
                break;
            case 11:
                if(Match.showingSummary) {
                	drawFlash();
                } else {
                    drawStatus(true);
                }

                screenGraphics.setClip(0, 0, 176, 220);
                screenGraphics.setColor(0);
                // Black bars cover the top 40 and bottom 40 pixels (rows 180 to 220).
                screenGraphics.fillRect(0, 0, 176, 40);
                screenGraphics.fillRect(0, 180, 176, 40);
                drawCommandBar(224, false);
                // 4352 is 4096 plus 256. Play resumes at phase 4.
                if(isKeyPressed(4352)) {
                    halfTimeFlag = false;
                    Match.phase = 4;
                    Match.showingSummary = false;
                    setScreenState(4);
                }
                break;
            case 12:
                fillScreen(0);
                // State 12 is entered from load step 31, so its first frame sees 1 and loads the
                // image. Frames 2..36 draw it, and frame 37 moves on, for about 35 frames (roughly
                // 3.2 s).
                if(animFrame4 == 1) {
                    try 
                    {
                        loadingImage = Image.createImage("/ub");
                    } 
                    catch(IOException ex) 
                    {
                        ex.printStackTrace();
                    }
                } else
                if(animFrame4 <= 36) {
                	screenGraphics.drawImage(loadingImage, 88, 110, 3);
                	drawTextLine(screenGraphics, strings[475], 88, 168, 2, 2, 0);
                	drawTextLine(screenGraphics, "www.game-site.example", 88, 181, 2, 2, 0);
                } else
                if(animFrame4 > 36) {
                    setScreenState(9);
                    loadingImage = null;
                }
            break;
        }

        // After case 3, screenState is 4 or 11, so this fires only when screen 3 was requested
        // during this frame. It clears the screen before setup runs on the next frame.
        if(screenState == 3) {
            fillScreen(0);
        }
        

        animFrame4++;
        if(autoPlay)
        {
            for(int i1 = 0; i1 < 11; i1++)
            {
            	Match.home.players[i1].ticks++;
            	Match.away.players[i1].ticks++;
            }
        }
        confirmed = false;        
    }

	
	/**
	 * Boot work keyed on the frame counter. Frames with no case only collect garbage and sleep 10
	 * ms. An exception is printed and that step is skipped; the counter still advances.
	 */
	private static void runBootStep()
    {
        try
        {
        	switch (animFrame4) {
            	case 1:
                    
                    loadStringTable();
                    	
                    loadRecords();                    
                    break;
                case 2:
                	backgroundImage2 = loadImageData(strings[563], 0, true);
                	backgroundImage3 = loadImageData(strings[552], 0, true);
                   break;                
                 case 3:
                	 break;
                 case 5:
                     GameApp.loadShared();
                     break;
                 case 7:
                	    if(loadStep < 26) 
                        {
                        	// Cancels paint's increment so the counter stays at 7, loading one
                        	// character per frame for loadStep 0..25.
                        	animFrame4--;
                        	initCharacter(loadStep++);
                        } 
                        else
                        {
                            resetSprites();
                            loadStep = 0;
                            // Paint's increment turns 33 into 34, so the next steps hit are 35,
                            // 37, 39 and 43.
                            animFrame4 = 33;
                        }
                    break;
                case 35:
                    // Blocks 0 and 1 of the same 1783-byte resource are read later by load step
                    // 27.
                    byte[] abyte1 = new byte[1783];
                    readResource("/a", abyte1);
                    readDataBlock(abyte1, 2);
                    readDataBlock(abyte1, 3);
                    readDataBlock(abyte1, 4);
                    readDataBlock(abyte1, 5);
                    readDataBlock(abyte1, 6);
                    readDataBlock(abyte1, 7);
                    readDataBlock(abyte1, 8);
                    byteArrayA = new byte[42];
                    cellInitial = new byte[42];
                    cellOwners = new byte[12];
                    // Both halves hold 0..20: index 5 and index 26 are both 5, and index 41 is 20.
                    for(byte b1 = 0; b1 < 21; b1++)
                        cellInitial[b1 + 21] = cellInitial[b1] = byteArrayA[b1 + 21] = byteArrayA[b1] = b1;

                    // All 12 owners start at -1. initCells must run after these arrays exist.
                    for(byte b2 = 0; b2 < 6; b2++)
                        cellOwners[b2 + 6] = cellOwners[b2] = -1;

                    initCells();
                    break;
                case 37:
                	resetRankCache();
                    saveGame(false);                    
                    resetState();

                    resetGameSettings();
                    syncLockInfo(false);
                    break;
                case 39:
                    Device.init();
                    // Buffers are only marked ready when the device is not low on memory.
                    buffersReady = !Device.lowMemory;
                    break;
                case 43:
                	setScreenState(5);
                	activeSlot = 1;
                	break;
                default:
                	System.gc();
                    Thread.sleep(10L);
                    break;
            }
        }
        catch(Exception exception) 
        {
            exception.printStackTrace();
        }
    }

	// restores the default game settings
	 private static void resetGameSettings()
	 {
        // These must match the field initializers so a reset equals a fresh start.
        actionMode = 3;
        colorC = 3;
        cameraMode = 2;
        colorD = 4;
        cursorStep2 = 1;
        countLimit = 5;
        levelIndex = 0;
        showHud = true;
	 }

	/**
	 * Same scheme as runBootStep: odd counters do work, and other frames collect garbage and sleep
	 * 10 ms.
	 */
	private static void runLoadStep()
    {
        try
        {
            switch(animFrame4)
            {                
                case 1:
                	releaseResources();
                    break;
                case 3:
                	// colorTables exists only from this step until step 25 drops it, so any reader
                	// such as loadMainData at step 7 must run in between.
                	colorTables = new int[4][256];
                	tileData = new byte[7][];
                	cupPixels = new int[7][];
                	cupBits = new int[7];
                	tileCounts = new int[7];
                	break;
                case 5:                	
                    if(!firstRun)
                    {
                    }
                    break;
                case 7:
                	loadMainData();
                	break;           
                case 9:
                	Hud.sprites[9].load(strings[502]);
                	GameApp.instances[9].setAnimation(GameApp.instances[9].defaultAnimation, true);
                    break;
                case 11:
                	avatarImage = loadImage(strings[532], 0);
                    glyphSheet2 = loadImage(strings[533], 0);
                    cursorImage = loadImage(strings[534], 0);
                    bgImage = loadImage(strings[535], 0);
                    panelImage = loadImage(strings[536], 0);
                    boxImage = loadImage(strings[537], 0);                    
                    cursorImage2 = loadImage(strings[538], 0);
                    ballImage = loadImage(strings[545], 0);
                    goalImage = loadImage(strings[546], 0);
                    imageBadge = loadImage(strings[547], 0);
                    fieldImage = loadImage(strings[548], 0);
                    backgroundImage = loadImage(strings[549], 0);
                    helpImage = loadImage(strings[550], 0);
                    buttonImage = loadImage(strings[551], 0);
                    break;
                case 13:
                    Hud.sprites[7].load(strings[500]);
                	GameApp.instances[7].setAnimation(GameApp.instances[7].defaultAnimation, true);
                    break;
                case 15:
                	break;
                case 19:
                	break;
                case 21:
                	buttonImage2 = loadImage(strings[541], 0);
                    background = loadImage(strings[531], 0);
                    boardImage = loadImage(strings[530], 0);                    
                    break;
                case 23:
                	arrowImage = loadImage(strings[544], 0);
                    break;
                case 25:
                    spriteSheet = loadImage(strings[520], 0);
                    // Colour tables are dropped once the sprite sheet has been loaded.
                    colorTables = (int[][]) null;
                    break;
                case 27:
                    byte[] abyte0 = new byte[1783];
                    readResource("/a", abyte0);
                    readDataBlock(abyte0, 0);
                    readDataBlock(abyte0, 1);
                    break;                
                case 29:
                	screenMode = 0;
                	// Resets the match flags before settings are initialised for a new session.
                	Match.teamCount = 11;
                	Match.started = false;
                	Match.ended = false;
                	Match.ready = true;
                	Match.interrupted = false;
                	Match.completed = false;
                    initSettings();
                    break;
                case 31:
                	autoPlay = false;
                    if(firstRun)
                    {
                        // The splash screen is shown only on the first load. The logo animation's
                        // sprite is freed because it is no longer drawn.
                        setScreenState(12);
                        firstRun = false;
                        if(dialogBox != null) {
                            dialogBox.sprite.release();
                            dialogBox = null;
                        }
                        System.gc();
                    }
                    else
                    {
                        // On later loads every home and away player's status is reset before
                        // returning to the menu.
                        if(Match.home != null && Match.home.players[0] != null)
                        {
                            for(int i1 = 0; i1 < 11; i1++) {
                            	Slot lc = Match.home.players[i1];
                            	Match.away.players[i1].status = 0;
                            	lc.status = 0;
                            }
                        }
                        setScreenState(2);
                        changeScreen(defaultKey);
                    }
                    break;
                default:
                	System.gc();
                    Thread.sleep(10L);
                    break;
            }
        }
        catch(Exception exception) 
        {
            exception.printStackTrace();
        }
    }

	/**
	 * Drops game-screen images, tables and buffers before the load sequence reallocates them.
	 * Sprites are released only if they were loaded.
	 */
	private static void releaseResources()
    { 
        try
        {
            spriteSheet = null;
            buttonImage2 = null;
            background = null;
        	tileData = (byte[][]) null;
            cupPixels = (int[][]) null;
            tileCounts = null;
            cupBits = null;
            if(Hud.sprites[1] != null) {
                Hud.sprites[1].release();
            }
            if(Hud.sprites[3] != null) {
                Hud.sprites[3].release();
            }
            if(Hud.sprites[21] != null) {
                Hud.sprites[21].release();
            }
            if(Hud.sprites[22] != null) {
                Hud.sprites[22].release();
            }
            if(Hud.sprites[15] != null) {
                Hud.sprites[15].release();
            }
            if(Hud.sprites[18] != null) {
                Hud.sprites[18].release();
            }
            if(Hud.sprites[19] != null) {
                Hud.sprites[19].release();
            }
            if(assets != null) {
                assets.release();
            }
     
            
            Hud.cache = null;
            icons = null;
            shortTables = (short[][]) null;
            flagImage = null;
            avatarImage = null;
            arrowImage = null;
            bubbleImage = null;
            hudImage = null;
            arrowIcon = null;
            glyphSheet2 = null;
            cursorImage = null;
            bgImage = null;
            panelImage = null;
            boxImage = null;
            cursorImage2 = null;
            overlayGraphics = null;
            ballImage = null;
            goalImage = null;
            imageBadge = null;
            fieldImage = null;
            backgroundImage = null;
            helpImage = null;
            buttonImage = null;
            barBackground = null;
            buttonImage4 = null;
            audioBuffer = null;
            bufferImage = null;
            bufferGraphics = null;
            eventTick = null;
            logoImage = null;
            buttonImage4 = null;
            backBuffer = null;
            barBackground = null;
            backBuffer2 = null;
            packedData = null;
            paletteShorts = null;
            errorText = null;
            currentText = null;
            lastText = null;
            for(int i1 = 0; i1 < 8; i1++) {
                chunkTable[i1] = null;
            }
            System.gc();
            // Gives the collector a moment before the next load step allocates.
            Thread.sleep(10L);
            return;
        }
        catch(Exception exception) 
        {
        	exception.printStackTrace();
        }
    }
}
