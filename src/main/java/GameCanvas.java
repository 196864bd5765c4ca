import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Apart from visible and frameIndex, every field is static. A second GameCanvas would therefore
 * share all game state with the first; only those two fields are per instance.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int cursorX3;
    public static int cursorY2;
    private static boolean isRunning = true;
    public static long frameTime = 0L;
    public static long blinkTick = 0L;
    public static int screenState = 1;
    public static int animFrame4 = 0;
    public static boolean active = true;
    private static Graphics screenGraphics;
    public static boolean animating = false;
    public static boolean confirmed = false;
    private static boolean blinkDisabled = false;
    public static String[] strings;
    public static int loadStep = 0;
    private static int stateCounter = 0;
    public static byte[][] tileData;
    public static int[][] cupPixels;
    public static int[] tileCounts;
    public static int[] cupBits;
    public static GameApp activeSprite = null;
    public static int[][] colorTables;
    public static int imageWidth;
    public static int imageHeight;
    public static short[][] shortTables;
    /**
     * Holds each value from 0 to 51 exactly once. An edit that duplicates one value necessarily
     * drops another.
     */
    private static final short[] keyCodeMap = {11, 49, 1, 4, 6, 22, 21, 23, 50, 51, 10, 7, 24, 13, 25, 26, 27, 15, 29,
            18, 28, 30, 32, 31, 0, 8, 16, 33, 34, 35, 36, 9, 19, 20, 2, 38, 37, 39, 3, 12, 42, 14, 43, 41, 40, 17, 44,
            5, 46, 47, 45, 48};
    private static int cursorRow2;
    private static int colStart;
    public static int cursorX4;
    public static int counter = 0;
    private static int currentCol;
    private static int colEnd;
    private static int[] scratch = new int[4];
    private static byte[] blockSixData;
    private static byte[] blockSevenData;
    public static int currentScreen = 0;
    public static int defaultKey = 101;
    private static boolean confirmPending;
    private static boolean confirmDone;
    private static int dialogVariant;
    private static boolean isAdvanced;
    private static int highlightedItem;
    private static int setupMode;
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
    private static Image imageCursor;
    private static Image arrowIcon;
    private static Image hudImage;
    private static Image bubbleImage;
    private static Image arrowImage;
    private static Image borderImage;
    private static Image ballImage;
    private static Image goalImage;
    private static Image imageBadge;
    private static Image fieldImage;
    private static Image backgroundImage;
    private static Image helpImage;
    private static Image buttonImage;
    public static Image altSprite;
    public static Image ballShadowImage;
    private static Image spriteSheet;
    public static Graphics backBuffer;
    public static Graphics backBuffer2;
    public static Graphics overlayGraphics;
    public static int lastSelection;
    public static boolean canScroll = true;
    public static boolean compactView;
    private static boolean dirty;
    private static int pendingKey = 101;
    public static int selectedSlot = -1;
    public static int frameCount = 0;
    public static boolean hasError;
    private static StringBuffer textBuffer = new StringBuffer();
    public static final int[] qualityLevels = {60, 65, 70, 75, 80, 85, 90, 95};
    public static int lastMoveGroup = -1;
    public static byte[] byteArrayA;
    public static byte[] cellOwners;
    /**
     * Both arrays start at {3, 3} but are separate instances, so writing to one leaves the other
     * unchanged.
     */
    public static byte[] freeCounts = {3, 3};
    public static byte[] maxCounts = {3, 3};
    public static byte[] keyBytes = new byte[6];
    public static byte[] cellInitial;
    private static int rowCount = 0;
    private static int scrollY = 0;
    private static int rowY = 0;
    private static boolean hasSelection = false;
    public static String statusText = null;
    public static int selectedIndex = -1;
    private static int clipWidth;
    private static int scrollOffset;
    private static int animFrame2 = 0;
    private static int textWidth = 0;
    private static int pauseTimer = 0;
    private static int textWidth2 = 0;
    private static String lastText = null;
    private static boolean clipEnabled = false;
    public static int clipLeft;
    public static int clipRight;
    private static int altScrollX = 0;
    private static int animTimer;
    private static boolean confirmPending2;
    public static int menuX = 0;
    private static boolean firstRun = true;
    private static boolean isEnabled = false;
    public static byte[][][] levelData2;
    private static int[] pressedKeys = new int[1];
    public static int animStep = 0;
    public static int slideY = 0;
    public static int slideX = 0;
    public static int bannerHeight = 0;
    public static int textIndexValue = 0;
    public static int shakeOffset = 0;
    /**
     * scoreTable and polyY share the 3 by 6 shape, so the same pair of indices addresses both.
     */
    public static int[][] scoreTable = new int[3][6];
    public static int[][] polyY = new int[3][6];
    public static byte byteZero;
    private static int yRatio = 128;
    private static int xRatio = 222;
    public static int boardOffsetX;
    public static int boardOffsetY;
    public static int spacing = 5;
    public static int gameState;
    public static final byte[] indexTable = {4, 1, 2, 3, 5, 6, 9, 7, 8, 1};
    private static int scoreFrames;
    public static boolean autoMode2;
    private static int pressStartTick;
    private static int animFrame3;
    private static int activeSlot;
    private static int heldValue;
    private static int rowOffset;
    private static int firstVisibleRow;
    private static int bookmarkLevel = 1;
    private static int activeSide;
    private static int[] currentIds = new int[2];
    private static int currentPlayer;
    private static boolean isHidden;
    public static boolean isBusy;
    private static int levelIndex;
    public static int focusedSlot;
    private static int boardSize = 2;
    public static int gridWidth = 5;
    public static int gridHeight = 5;
    public static String[] labels = new String[2];
    public static boolean autoPlay;
    public static boolean isLoading;
    private static int bonusMode;
    public static int fieldIndex;
    public static int playerTwoSel;
    private static boolean isDirty;
    private static int[] choiceIds;
    public static int marginX = 16;
    private static int hudOffsetY = 50;
    private static int minOffset = -4;
    private static int maxOffset = 8;
    public static int difficulty;
    public static long phaseElapsed;
    private static long lastClockTime;
    public static int minutes;
    public static int seconds;
    public static int lastSeconds;
    public static int itemCount;
    public static int blinkFrame;
    public static int remainingSeconds;
    private static int scoreBonus;
    private static boolean hasPending;
    private static boolean isFlashing;
    private static boolean hasAlert;
    private static int loadedOffsetX;
    private static int loadedOffsetY;
    public static int cursorX;
    public static int cursorY;
    private static int velocityX;
    private static int velocityY;
    private static int cameraMode2;
    private static boolean flagX;
    private static boolean flagY;
    private static GameApp cameraTarget;
    private static boolean isBlocked;
    private static int targetX;
    private static int targetY;
    private static int deltaX;
    private static int deltaY;
    private static int stepCount;
    private static int startX;
    private static int startY;
    public static boolean atTarget;
    public static int holdFrames;
    public static boolean targetMoved;
    public static byte[] audioBuffer;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static Image eventTick;
    public static Image logoImage;
    private static int dirtyX0;
    private static int dirtyY0;
    private static int dirtyX1;
    private static int dirtyY1;
    public static boolean forceRedraw;
    /**
     * new byte[8][] leaves all eight rows null until each is assigned. Eight also matches
     * pageCount's starting value.
     */
    public static byte[][] chunkTable = new byte[8][];
    public static int currentPage = 0;
    public static int firstPage = 0;
    public static int pageCount = 8;
    public static long nextPageTime = 0L;
    public static int pageWidth;
    public static int pageHeight;
    /**
     * All four arrays have 4784 entries, so an index valid for one is valid for the others. Resize
     * them together.
     */
    public static byte[] cellStateA = new byte[4784];
    public static byte[] cellStateB = new byte[4784];
    public static short[] cacheIndexA = new short[4784];
    public static short[] cacheIndexB = new short[4784];
    public static int cacheCountA;
    public static int cacheCountB;
    public static Image[] icons;
    public static int[] paletteBase;
    public static int[] alphaTable;
    public static long nextEventTime;
    public static final short[] spriteCoords = {880,325,912,309,928,309,799,929,829,961,847,963,895,979,960,997,973,1010,1007,1010,1232,994,2418,307,2449,306,2543,338,2641,369,2691,386,2722,419,2737,514,2703,515,1682,50,1727,66,1778,82,1873,114,1922,130,1938,146,29,595,96,690,111,722,143,722,175,738,192,738,255,771,289,771,336,786};
    public static int actionMode = 3;
    public static int cameraMode = 2;
    public static int colorC = 3;
    public static int colorD = 4;
    public static int countLimit = 5;
    /**
     * particleX, particleY, byteArrayK, byteArrayL and particleColors all have 60 entries and are
     * sized alike. particles, with 40, is not part of that set.
     */
    public static final short[] particleX = new short[60];
    public static final short[] particleY = new short[60];
    public static final byte[] byteArrayK = new byte[60];
    public static final byte[] byteArrayL = new byte[60];
    public static int counterA;
    public static int menuRow;
    public static final int[] particleColors = new int[60];
    public static int[] specialParticles;
    public static int[] specialFrames = new int[3];
    public static boolean needsReload;
    public static int direction;
    public static int limitA;
    public static int itemCount2;
    private static int frameSkipCounter;
    public static boolean overlayVisible;
    public static int[] particles = new int[40];
    public static int menuPage;
    public static boolean panelOpen;
    private static boolean needsBlit = true;
    public static String currentText;
    public static int barX = 9;
    public static int barY = 192;
    private static int blinkPhase2;
    private static StringBuffer textBufferB = new StringBuffer();
    private static int markerX;
    private static int barWidth;
    public static long deadline;
    public static boolean alarmOn;
    public static boolean showHud = true;
    private static boolean optionSlotB = true;
    public static boolean showShadow = true;
    private static boolean autoSave = true;
    public static String errorText;
    public static int layoutBase;
    public static int boundLeft;
    public static int boundTop;
    public static int boundRight;
    public static int boundBottom;
    public static int cellSize;
    public static int cursorStep;
    public static int animOffset;
    public static int actionIndex;
    public static int bottomY;
    public static int timerValue;
    public static int animFrame;
    public static boolean optionEnabled;
    public static int indicatorX;
    public static int indicatorY;
    public static boolean indicatorActive;
    public static int statusX;
    public static int statusY;
    public static int statusWidth;
    public static int statusHeight;
    public static int statusFrame;
    public static int statusTimer;
    public static int packedState;
    public static boolean busyFlag;
    public static boolean readyFlag;
    public static final int digitGlyphIndex;
    public static final int upperGlyphIndex;
    public static final int upperGlyphEnd;
    public static int glyphOffset;
    public static final byte[] signSteps;
    public static byte[] rowSteps;
    public static byte[] colSteps;
    public static boolean stepActive;
    public static int pickRow;
    public static int pickCol;
    public static int pickValue;
    private static short[] paletteShorts;
    public static int markRow;
    public static int markCol;
    public static int markValue;
    public static boolean hasData;
    private static short[] packetBuffer;
    private static int packetLength;
    public static boolean refreshAll;
    public static boolean needsRefresh;
    private static int cooldown;
    private static long[] keyTimes;
    public static int keysDown;
    public static int flagBits;
    private static int keysReleased;
    public static int highlight;
    public static int cursorRow;
    public static int cursorCol;
    public static int bestTime;
    private static int[] keyQueue;
    private static long[] keyQueueTimes;
    private static byte lastKeyType;
    private static byte lastCode;
    public static int bonus2;
    public static int screenMode;
    public static int colorTop;
    public static int colorBottom;
    public static int indexTop;
    public static int indexBottom;
    private static int[] bottomPaletteIndices;
    private static int[] paletteLookup;
    private static boolean blinkPhase;
    private static Random random;
    public static int mapHeight;
    public static byte[] recordData;
    public static short[][] hitCounts;
    private static int callCount;
    private static byte[] cardStates;
    public static byte[] packedData;
    public static byte[] layoutData;
    public static byte[] dataTypeTwo;
    public static byte[] dataTypeThree;
    private static String[] unitNames;
    private static String[] labelsB;
    private static String[] itemNames;
    public static String[] playerNames;
    public static String[][] slotNames;
    public static String[] stringArrayD;
    public static byte[][] adjustments;
    public static byte[] cardInfo;
    private static byte[] cellPairs;
    private static boolean choiceFlag;
    public static Player[] playerArray;
    public static int currentTrack;
    public static int cursorStep2;
    private static byte[] timeTable;
    private static int clockDivisor;
    private static boolean cursorHidden;
    private static boolean bonusFlag;
    public static final byte[] packedFlags;
    private static byte[][] boardCells;
    private static short[] codesA;
    private static byte[] cellFlags;
    public static short[] codesB;
    private static short[] cardTypes;
    private static short[] cellCodes;
    private static byte[] flagBuffer;
    private static short[][][] shapeTables;
    private static short[] codesC;
    private static short[] codesD;
    private static short[] codesE;
    private static byte loseDelta;
    private static byte winDelta;
    private static int stage;
    private static int gridStep;
    private static int homeIndex;
    private static int targetCell;
    private static short[] matchPositions;
    private static int moveCount;
    private static byte flags;
    private static boolean autoSave2;
    private static int cellCount;
    private static int levelBand;
    private static int boardMode;
    private static boolean isPlaying;
    private static boolean isSecondaryView;
    private static boolean isCardView;
    private static int cardSide;
    private static int baseScore;
    private static int bonusTicks;
    private static int hardMode;
    private static int levelIndex2;
    private static int stageIndex;
    private static boolean canAdvance;
    public static int handicapA;
    public static int handicapB;
    private static int flagBits2;
    private static final int[] boardSizes;
    public static boolean firstTurn;
    public static RecordStore lockStore;
    private static byte[] saveBuffer;
    private static boolean canSelect;
    private static byte[][] board;
    private static byte[] order;
    private static int cmpResult;
    public static int bonus3;
    private static byte[] saveData;
    private static byte[] historyData;
    private static int lastStage;
    private static byte[] levelData;
    private static int levelIndex3;
    private static int stageLevels;
    private static int seatOrder;
    private static boolean hasExtraOptions;
    public static boolean autoMode = false;
    public static int idleTicks;
    public static boolean halfTimeFlag;
    private static int activeSideIndex;
    private static final int[] pairIndices;
    private static final int[] itemIndices;
    private static final int[] phaseDurations;
    private static int cmpResult2;
    private static final int[] stepTable;
    private static int rankLevel;
    private static int[] bonusTable;
    private static int cheatIndex;
    public static boolean cheatActive = false;
    private static boolean debugMenuOpen = false;
    private static int[] cheatSequence;
    public static int tabIndex;
    private static int comboStep;
    private static boolean comboDone;
    private static boolean hidden;
    public boolean visible = false;
    public int frameIndex;
    public static int delayFrames;

    static {
        // Every blank static final declared above (the glyph indices, signSteps, packedFlags,
        // boardSizes, pairIndices, itemIndices, phaseDurations, stepTable) must be assigned
        // exactly once in this block, or the class does not compile.
        int[] localTable = {13, 31, 18, 15, 28, 23, 8, 20, 16, 11, 24, 4, 0};
        animFrame = 0;
        optionEnabled = true;
        indicatorX = 8;
        indicatorY = 183;
        indicatorActive = false;
        packedState = 67584;
        // glyph positions of '0', 'A' and one past 'Z' in the font's character set
        digitGlyphIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f"
                .indexOf(48);
        // For this string 'A' is at 0 and 'Z' at 25, so upperGlyphEnd is 26, an exclusive end. '0'
        // is at 52, after both alphabets. Letters and digits are each contiguous, so a glyph's
        // position is its offset from 'A' or '0' plus these bases. Reordering the string shifts
        // all three values.
        upperGlyphIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f"
                .indexOf(65);
        upperGlyphEnd = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f"
                .indexOf(90) + 1;
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f"
                .length();
        // Three steps, -1, 0 and +1. rowSteps and colSteps below are given the same length of
        // three.
        signSteps = new byte[]{-1, 0, 1};
        rowSteps = new byte[3];
        colSteps = new byte[3];
        stepActive = false;
        packetBuffer = new short[228];
        refreshAll = true;
        cooldown = 0;
        keyTimes = new long[18];
        keysDown = 0;
        flagBits = 0;
        keysReleased = 0;
        // keyQueue and keyQueueTimes both have six slots, so a slot index is valid in both. Change
        // their lengths together.
        keyQueue = new int[6];
        keyQueueTimes = new long[6];
        bonus2 = 4;
        colorTop = 0;
        colorBottom = 0;
        indexTop = 0;
        indexBottom = 0;
        bottomPaletteIndices = new int[2];
        paletteLookup = new int[]{0, 3149709, 11184810, 15450368, 8585216, 5035773, 1644825, 6824739, 15070309,
                4473935, 11272322, 8727810};
        // Created with the no-argument constructor, so the sequence is not fixed and differs from
        // run to run.
        random = new Random();
        mapHeight = 0;
        hitCounts = new short[2][12];
        cardStates = new byte[600];
        labelsB = new String[2];
        playerNames = new String[2];
        slotNames = new String[2][21];
        stringArrayD = new String[11];
        adjustments = new byte[2][8];
        cardInfo = new byte[588];
        cellPairs = new byte[2];
        currentTrack = -1;
        clockDivisor = 300000;
        packedFlags = new byte[693];
        // boardCells has 58 rows and cellCodes has 58 entries, so a row index of one is valid for
        // the other.
        boardCells = new byte[58][8];
        codesA = new short[32];
        cardTypes = new short[16];
        cellCodes = new short[58];
        flagBuffer = new byte[10];
        codesC = new short[21];
        codesD = new short[21];
        codesE = new short[11];
        stage = 0;
        gridStep = 0;
        homeIndex = 0;
        targetCell = 0;
        matchPositions = new short[112];
        moveCount = 0;
        flags = 0;
        cellCount = 0;
        levelBand = 0;
        boardMode = 0;
        isPlaying = false;
        isSecondaryView = false;
        isCardView = false;
        cardSide = 0;
        baseScore = 6;
        bonusTicks = 0;
        hardMode = 0;
        flagBits2 = 511;
        boardSizes = new int[]{20, 20, 20, 20, 18};
        firstTurn = true;
        lockStore = null;
        cmpResult = 0;
        bonus3 = 0;
        // saveData and historyData are both 681 bytes long, so a whole-array copy between them
        // fits exactly.
        saveData = new byte[681];
        historyData = new byte[681];
        lastStage = 0;
        levelData = new byte[30];
        // Laid out as 14 records of 12 ints. In each record the first field equals the record
        // number (0 to 13) and the second is that number plus 14. Entries can be negative (the -7
        // in record 4). Adding or removing a value shifts every later record.
        pairIndices = new int[]{0, 14, 2, 1, 1, 110, 0, 1, 4, 7, 1, 0, 1, 15, 1, 0, 1, 80, 0, 1, 4, 0, 3, 0, 2, 16, 2,
                1, 3, 120, 6, 1, 4, 0, 1, 2, 3, 17, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 4, 18, 1, 1, 1, 110, 0, 1, 4, -7, 1,
                0, 5, 19, 0, 1, 1, 15, 0, 1, 3, 0, 2, 0, 6, 20, 0, 0, 0, 120, 0, 1, 5, 0, 1, 0, 7, 21, 0, 0, 0, 46, 0,
                1, 5, 0, 1, 0, 8, 22, 1, 0, 3, 46, 0, 1, 3, 0, 1, 0, 9, 23, 1, 0, 1, 91, 5, 1, 3, 0, 3, 0, 10, 24, 0,
                3, 1, 92, 6, 1, 3, 0, 4, 0, 11, 25, 1, 0, 1, 91, 3, 1, 5, 0, 4, 0, 12, 26, 1, 0, 0, 0, 0, 1, 5, 0, 1,
                0, 13, 27, 2, 0, 1, 20, 0, 1, 5, 0, 0, 0};
        itemIndices = new int[]{10, 55, 91, 147, 7, 137, 0, 64, 94, 96, 158, 10, 96, 137, 7, 7, 94, 117, 10, 167, 64,
                15, 117, 168, 137, 7, 121, 138};
        phaseDurations = new int[]{8, 0, 0, 1, 0, 0, 64, 0, 0, 2, 3, 1, 32, 0, 0, 128, 5, 0, 16, 0, 0, 4, 9, 0, 2, 3,
                4, 1, 0, 0, 2, 1, 2, 1024, 0, 0, 512, 7, 2, 2, 2, 2};
        stepTable = new int[]{0, 3, 4, 5, 99, 6, 5, 4, 3, 2, 6, 7, 8, 9, 90, 7, 6, 5, 4, 3, 48, 32, 16, 1, 2, 5, 4, 3,
                2, 1, 3, 4, 5, 6, 90, 7, 6, 5, 4, 3, 7, 6, 5, 4, 3, 6, 5, 4, 3, 2, 5, 4, 3, 2, 1, 0, 5, 10, 15, 99, 11,
                10, 9, 8, 7, 6, 5, 4, 3, 2};
        bonusTable = new int[14];
        cheatSequence = new int[]{1, 64, 64, 4, 1};
        tabIndex = 0;
        delayFrames = 0;
    }

    public GameCanvas() {
        // Switching to full-screen mode can change getWidth() and getHeight(). It is done before
        // anything else here so that later steps see the full-display size.
        setFullScreenMode(true);
        initParticles();
    }

    /**
     * Projects world coordinates to screen coordinates; the result is stored in cursorX3 and cursorY2.
     */
    public static void projectToScreen(final int tileX, final int tileY, final int z) {
        // Shift binds more loosely than +, so each product is scaled by 1/256, the two are summed,
        // and the sum is shifted again. That makes 65536 world units equal 326 pixels along x.
        // Example: tileX 65536 and tileY 0 give 65536*326>>8 = 83456, then >>8 = 326, so cursorX3
        // = 1175 + 326 = 1501. The products overflow int once tileX passes about 6.58 million or
        // tileY about 6.9 million.
        cursorX3 = 1175 + ((tileY * 0x137 >> 8) + (tileX * 0x146 >> 8) >> 8);
        // z is subtracted before the final shift, so it is in the same pre-shift units: every 256
        // of z moves the point one pixel up. The same example gives 65536*-109>>8 = -27904, then
        // >>8 = -109, so cursorY2 = 728 - 109 = 619. The >> shifts round negative values down, not
        // toward zero.
        cursorY2 = 728  + ((tileY * 0x068 >> 8) + (tileX * -0x06D >> 8) - z >> 8);
    }

    /**
     * Reverse projection (screen pixel -> world coordinates), the inverse of projectToScreen at height zero.
     * The result is stored in cursorX3 and cursorY2.
     */
    public static void projectToWorld(final int sx, final int sy) {
        // These six constants must match the multipliers in projectToScreen. The divisor 67803 is
        // 326*104 + 311*109, that is xToX*yToY - yToX*xToY, so changing any multiplier means
        // recomputing it.
        final int ox = 1175;
        final int oy = 728;
        final int yToX = 0x137;
        final int yToY = 0x068;
        final int xToX = 0x146;
        final int xToY = -0x06D;
        final int px = sx - ox;
        final int py = sy - oy;
        // divides by the negated determinant of the projection matrix
        final int newCols = ((py * yToX - px * yToY) << 8) / -67803;
        // Java integer division truncates toward zero, while the forward shifts round down. A
        // round trip through both methods can therefore come back a unit away from the starting
        // point.
        final int newRows = ((px * xToY - py * xToX) << 8) / -67803;
        // Both projection methods write these same two static fields, so read the result before
        // calling either one again.
        cursorX3 = newCols;
        cursorY2 = newRows;
    }

}
