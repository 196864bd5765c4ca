import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Apart from resumePending and savedTrack, every field is static. A second GameCanvas would therefore
 * share all game state with the first; only those two fields are per instance.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static int projectedX;
    public static int projectedY;
    private static boolean isRunning = true;
    public static long frameTime = 0L;
    public static long blinkTick = 0L;
    public static int screenState = 1;
    public static int stateFrame = 0;
    public static boolean menuMusicPending = true;
    private static Graphics screenGraphics;
    public static boolean animating = false;
    public static boolean painting = false;
    private static boolean blinkDisabled = false;
    public static String[] strings;
    public static int loadStep = 0;
    private static int matchLoadCount = 0;
    public static byte[][] cupImageData;
    public static int[][] cupPalettes;
    public static int[] cupColorCounts;
    public static int[] cupBits;
    public static GameApp trophyActor = null;
    public static int[][] colorTables;
    public static int imageWidth;
    public static int imageHeight;
    public static short[][] teamGrid;
    /**
     * Holds each value from 0 to 51 exactly once. An edit that duplicates one value necessarily
     * drops another.
     */
    private static final short[] worldCupTeams = {11, 49, 1, 4, 6, 22, 21, 23, 50, 51, 10, 7, 24, 13, 25, 26, 27, 15, 29,
            18, 28, 30, 32, 31, 0, 8, 16, 33, 34, 35, 36, 9, 19, 20, 2, 38, 37, 39, 3, 12, 42, 14, 43, 41, 40, 17, 44,
            5, 46, 47, 45, 48};
    private static int gridRow;
    private static int gridCol;
    public static int pageStartCol;
    public static int gridTopRow = 0;
    private static int colBegin;
    private static int colEnd;
    private static int[] pickedCells = new int[4];
    private static byte[] pauseMenuScreens;
    private static byte[] replayMenuScreens;
    public static int currentScreen = 0;
    public static int screenAfterLoad = 101;
    private static boolean confirmPending;
    private static boolean confirmDone;
    private static int dialogVariant;
    private static boolean showLeagueRules;
    private static int unlockedTeam;
    private static int competitionGroup;
    public static int mainMenuTopRow = 0;
    public static int settingsTopRow = 0;
    private static Image titleScreenImage;
    private static Image menuBackground;
    private static GameApp logoAnimation;
    private static Image background;
    private static Image boardImage;
    private static Image loadingImage;
    private static Image moreGamesBadge;
    private static boolean moreGamesHidden;
    private static Hud assets;
    private static Image flagSheet0;
    private static Image flagSheet86;
    private static Image flagSheet106;
    private static Image flagSheet146;
    private static Image flagSheet126;
    private static Image flagSheet166;
    private static Image flagSheet184;
    private static Image sideFlags;
    private static Image clockImage;
    private static Image barBackground;
    private static Image scanlineImage;
    private static Image panelIconAlt;
    private static Image panelIcon;
    private static Image goalBannerImage;
    private static Image bubbleImage;
    private static Image playerStatusIcons;
    private static Image smallSideFlags;
    private static Image smallFlagSheet0;
    private static Image smallFlagSheet86;
    private static Image smallFlagSheet106;
    private static Image smallFlagSheet146;
    private static Image smallFlagSheet126;
    private static Image smallFlagSheet166;
    private static Image smallFlagSheet184;
    public static Image homeMosaicImage;
    public static Image awayMosaicImage;
    private static Image spriteSheet;
    public static Graphics clockGraphics;
    public static Graphics barGraphics;
    public static Graphics flagGraphics;
    public static int lastSelection;
    public static boolean squadCursorHidden = true;
    public static boolean compactView;
    private static boolean showRules;
    private static int returnScreen = 101;
    public static int selectedSlot = -1;
    public static int lineupTopRow = 0;
    public static boolean hasError;
    private static StringBuffer textBuffer = new StringBuffer();
    public static final int[] qualityLevels = {60, 65, 70, 75, 80, 85, 90, 95};
    public static int lastSubstitutionTeam = -1;
    public static byte[] lineupOrder;
    public static byte[] substitutionPairs;
    /**
     * Both arrays start at {3, 3} but are separate instances, so writing to one leaves the other
     * unchanged.
     */
    public static byte[] substitutionsLeft = {3, 3};
    public static byte[] substitutionLimit = {3, 3};
    public static byte[] substitutedSlots = new byte[6];
    public static byte[] initialLineupOrder;
    private static int rowCount = 0;
    private static int scrollY = 0;
    private static int rowY = 0;
    private static boolean knockoutPhase = false;
    public static String goalText = null;
    public static int goalSide = -1;
    private static int panelIconWidth;
    private static int panelIconHeight;
    private static int titleTickerX = 0;
    private static int textWidth = 0;
    private static int nameTickerX = 0;
    private static int nameTickerWidth = 0;
    private static String titleTickerText = null;
    private static boolean clipEnabled = false;
    public static int clipLeft;
    public static int clipRight;
    private static int altScrollX = 0;
    private static int hintTextId;
    private static boolean confirmPending2;
    public static int textWindowTop = 0;
    private static boolean firstRun = true;
    private static boolean loadingClearPending = false;
    public static byte[][][] hintSprites;
    private static int[] loadingHint = new int[1];
    public static int animStep = 0;
    public static int slideY = 0;
    public static int slideX = 0;
    public static int bannerHeight = 0;
    public static int textIndexValue = 0;
    public static int shakeOffset = 0;
    /**
     * radarX and radarY share the 3 by 6 shape, so the same pair of indices addresses both.
     */
    public static int[][] radarX = new int[3][6];
    public static int[][] radarY = new int[3][6];
    public static byte statCompareMask;
    private static int yRatio = 128;
    private static int xRatio = 222;
    public static int pitchPointX;
    public static int pitchPointY;
    public static int spacing = 5;
    public static int endScreenTick;
    public static final byte[] trophyIds = {4, 1, 2, 3, 5, 6, 9, 7, 8, 1};
    private static int menuPoseIndex;
    public static boolean choiceConfirmed;
    private static int pressStartTick;
    private static int screenFrame;
    private static int activeSlot;
    private static int heldValue;
    private static int rowOffset;
    private static int firstVisibleRow;
    private static int matchLengthIndex = 1;
    private static int activeSide;
    private static int[] currentIds = new int[2];
    private static int trophyCursor;
    private static boolean isHidden;
    public static boolean shootoutMode;
    private static int extraTimeOption;
    public static int kitSelection;
    private static int tacticStyle = 2;
    public static int attackLevel = 5;
    public static int defenceLevel = 5;
    public static String[] formationNames = new String[2];
    public static boolean matchPaused;
    public static boolean pausedInReplay;
    private static int quitKind;
    public static int homeFormation;
    public static int awayFormation;
    private static boolean isDirty;
    private static int[] choiceIds;
    public static int marginX = 16;
    private static int labelOffsetY = 50;
    private static int minOffset = -4;
    private static int maxOffset = 8;
    public static int matchPeriod;
    public static long periodElapsed;
    private static long lastClockTime;
    public static int minutes;
    public static int seconds;
    public static int lastSeconds;
    public static int periodLength;
    public static int addedMinutes;
    public static int remainingSeconds;
    private static int addedTimeSlide;
    private static boolean inAddedTime;
    private static boolean isFlashing;
    private static boolean tickerLooped;
    private static int maxViewLeft;
    private static int maxViewTop;
    public static int viewLeft;
    public static int viewTop;
    private static int velocityX;
    private static int velocityY;
    private static int cameraState;
    private static boolean followAfterHold;
    private static boolean snapPending;
    private static GameApp cameraTarget;
    private static boolean leadsTarget;
    private static int targetX;
    private static int targetY;
    private static int deltaX;
    private static int deltaY;
    private static int stepCount;
    private static int startX;
    private static int startY;
    public static boolean atTarget;
    public static int holdFrames;
    public static boolean targetClamped;
    public static byte[] stadiumMap;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static Image baseTileSheet;
    public static Image topTileSheet;
    private static int bufferTileX0;
    private static int bufferTileY0;
    private static int bufferTileX1;
    private static int bufferTileY1;
    public static boolean forceRedraw;
    /**
     * new byte[8][] leaves all eight rows null until each is assigned. Eight also matches
     * pageCount's starting value.
     */
    public static byte[][] mosaicPages = new byte[8][];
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
    public static byte[] mosaicCells = new byte[4784];
    public static byte[] altMosaicCells = new byte[4784];
    public static short[] pendingCells = new short[4784];
    public static short[] altPendingCells = new short[4784];
    public static int pendingCount;
    public static int altPendingCount;
    public static Image[] icons;
    public static int[] figurePixels;
    public static int[] figureShades;
    public static long nextEventTime;
    public static final short[] spriteCoords = {880,325,912,309,928,309,799,929,829,961,847,963,895,979,960,997,973,1010,1007,1010,1232,994,2418,307,2449,306,2543,338,2641,369,2691,386,2722,419,2737,514,2703,515,1682,50,1727,66,1778,82,1873,114,1922,130,1938,146,29,595,96,690,111,722,143,722,175,738,192,738,255,771,289,771,336,786};
    public static int weatherType = 3;
    public static int timeOfDay = 2;
    public static int stadiumType = 3;
    public static int pitchType = 4;
    public static int ballType = 5;
    /**
     * particleX, particleY, particleSpeedY, particleSpeedX and particleColors all have 60 entries and are
     * sized alike. particles, with 40, is not part of that set.
     */
    public static final short[] particleX = new short[60];
    public static final short[] particleY = new short[60];
    public static final byte[] particleSpeedY = new byte[60];
    public static final byte[] particleSpeedX = new byte[60];
    public static int windX;
    public static int windTimer;
    public static final int[] particleColors = new int[60];
    public static int[] specialParticles;
    public static int[] specialFrames = new int[3];
    public static boolean needsReload;
    public static int weatherState;
    public static int particleCount;
    public static int targetParticleCount;
    private static int frameSkipCounter;
    public static boolean overlayVisible;
    public static int[] particles = new int[40];
    public static int ballAnimCounter;
    public static boolean panelOpen;
    private static boolean showFullHud = true;
    public static String currentText;
    public static int barX = 9;
    public static int barY = 192;
    private static int shotMarkerBlink;
    private static StringBuffer clockText = new StringBuffer();
    private static int goalBannerX;
    private static int powerBarWidth;
    public static long powerFlashUntil;
    public static boolean powerFlashOn;
    /** The Fouls option (settings row s136, options row s102): fouls are called. */
    public static boolean foulsOn = true;
    private static boolean aimGuideOn = true;
    public static boolean showShadow = true;
    private static boolean radarOn = true;
    public static String controlledName;
    public static int layoutBase;
    public static int boundLeft;
    public static int boundTop;
    public static int boundWidth;
    public static int boundHeight;
    public static int topEdgeX;
    public static int topEdgeY;
    public static int topEdgeWidth;
    public static int bottomEdgeX;
    public static int bottomY;
    public static int bottomEdgeWidth;
    public static int indicatorMarkerX;
    public static boolean indicatorMovingRight;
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
    public static int drawnTextWidth;
    public static final byte[] fontCharSpacing;
    public static byte[] fontLineHeights;
    public static byte[] fontLineGaps;
    public static boolean conditionsShown;
    public static int conditionsTicks;
    public static int pickCol;
    public static int temperature;
    private static short[] replayRing;
    public static int replayStart;
    public static int replayEnd;
    public static int replayPos;
    public static boolean hasData;
    private static short[] packetBuffer;
    private static int packetLength;
    public static boolean replayPlaying;
    public static boolean needsRefresh;
    private static int replaySteps;
    private static long[] keyTimes;
    public static int keysDown;
    public static int keysJustPressed;
    private static int keysReleased;
    public static int tapTimer;
    public static int lastTapKeys;
    public static int keysDoubleTapped;
    public static int liveKeys;
    private static int[] keyQueue;
    private static long[] keyQueueTimes;
    private static byte keyQueueTail;
    private static byte keyQueueHead;
    public static int bonus2;
    public static int trainingMode;
    public static int homeRadarColor;
    public static int awayRadarColor;
    public static int homeRadarEdge;
    public static int awayRadarEdge;
    private static int[] awayShirtColors;
    private static int[] paletteLookup;
    private static boolean blinkPhase;
    private static Random random;
    public static int formationCount;
    public static byte[] formationData;
    public static short[][] matchStatCounts;
    private static int goalCount;
    private static byte[] goalRecords;
    public static byte[] teamData;
    public static byte[] scenarioData;
    public static byte[] teamStatOrder;
    public static byte[] playerStatOrder;
    private static String[] teamShortNames;
    private static String[] matchTeamNames;
    private static String[] competitionTeamNames;
    public static String[] teamNames;
    public static String[][] slotNames;
    public static String[] homePlaceNames;
    public static byte[][] teamRatings;
    public static byte[] squadRecords;
    private static byte[] shirtColors;
    private static boolean soundOn;
    public static Player[] soundPlayers;
    public static int currentTrack;
    public static int difficultyLevel;
    private static byte[] matchMinutes;
    private static int matchLengthMillis;
    private static boolean extraTimeOnDraw;
    private static boolean shootoutOnDraw;
    public static final byte[] packedFlags;
    private static byte[][] teamStats;
    private static short[] bracketSlots;
    private static byte[] roundOffsets;
    public static short[] pathLengths;
    private static short[] finalistSlots;
    private static short[] slotTeams;
    private static byte[] ratingOffsets;
    private static short[][][] statLists;
    private static short[] squadGoals;
    private static short[] squadAssists;
    private static short[] squadRatings;
    private static byte userGoals;
    private static byte userConceded;
    private static int stage;
    private static int statPage;
    private static int userSlot;
    private static int opponentSlot;
    private static short[] fixtureList;
    private static int fixtureCount;
    private static byte lastResult;
    private static boolean userEliminated;
    private static int entrantCount;
    private static int levelBand;
    private static int competitionKind;
    private static boolean showingDraw;
    private static boolean heldFromDraw;
    private static boolean showLineup;
    private static int lineupSide;
    private static int baseScore;
    private static int placedCount;
    private static int skipsLast16;
    private static int leagueIndex;
    private static int competitionId;
    private static boolean returnLeg;
    public static int handicapA;
    public static int handicapB;
    private static int lockedTeamBits;
    private static final int[] leagueSizes;
    public static boolean userIsHome;
    public static RecordStore recordStore;
    private static byte[] saveBuffer;
    private static boolean canContinue;
    private static byte[][] meetingRounds;
    private static byte[] order;
    private static int userRank;
    public static int nextLesson;
    private static byte[] saveData;
    private static byte[] teamResultCounts;
    private static int lastTrophySlot;
    private static byte[] trophySlots;
    private static int challengeIndex;
    private static int teamChoiceCount;
    private static int chosenTeam;
    private static boolean canChooseTeam;
    public static boolean challengeMode = false;
    public static int dialogPage;
    public static boolean halfTimeFlag;
    private static int activeSideIndex;
    private static final int[] challengeSetup;
    private static final int[] challengeTeamIds;
    private static final int[] challengeGoals;
    private static int challengeResult;
    private static final int[] rankThresholds;
    private static int rankLevel;
    private static int[] bestRanks;
    private static int cheatIndex;
    public static boolean cheatActive = false;
    private static boolean debugMenuOpen = false;
    private static int[] cheatSequence;
    public static int tabIndex;
    private static int comboStep;
    private static boolean comboDone;
    private static boolean hidden;
    public boolean resumePending = false;
    public int savedTrack;
    public static int delayFrames;

    static {
        // Every blank static final declared above (the glyph indices, fontCharSpacing, packedFlags,
        // leagueSizes, challengeSetup, challengeTeamIds, challengeGoals, rankThresholds) must be assigned
        // exactly once in this block, or the class does not compile.
        int[] localTable = {13, 31, 18, 15, 28, 23, 8, 20, 16, 11, 24, 4, 0};
        indicatorMarkerX = 0;
        indicatorMovingRight = true;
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
        // Three steps, -1, 0 and +1. fontLineHeights and fontLineGaps below are given the same length of
        // three.
        fontCharSpacing = new byte[]{-1, 0, 1};
        fontLineHeights = new byte[3];
        fontLineGaps = new byte[3];
        conditionsShown = false;
        packetBuffer = new short[228];
        replayPlaying = true;
        replaySteps = 0;
        keyTimes = new long[18];
        keysDown = 0;
        keysJustPressed = 0;
        keysReleased = 0;
        // keyQueue and keyQueueTimes both have six slots, so a slot index is valid in both. Change
        // their lengths together.
        keyQueue = new int[6];
        keyQueueTimes = new long[6];
        bonus2 = 4;
        homeRadarColor = 0;
        awayRadarColor = 0;
        homeRadarEdge = 0;
        awayRadarEdge = 0;
        awayShirtColors = new int[2];
        paletteLookup = new int[]{0, 3149709, 11184810, 15450368, 8585216, 5035773, 1644825, 6824739, 15070309,
                4473935, 11272322, 8727810};
        // Created with the no-argument constructor, so the sequence is not fixed and differs from
        // run to run.
        random = new Random();
        formationCount = 0;
        matchStatCounts = new short[2][12];
        goalRecords = new byte[600];
        matchTeamNames = new String[2];
        teamNames = new String[2];
        slotNames = new String[2][21];
        homePlaceNames = new String[11];
        teamRatings = new byte[2][8];
        squadRecords = new byte[588];
        shirtColors = new byte[2];
        currentTrack = -1;
        matchLengthMillis = 300000;
        packedFlags = new byte[693];
        // teamStats has 58 rows and slotTeams has 58 entries, so a row index of one is valid for
        // the other.
        teamStats = new byte[58][8];
        bracketSlots = new short[32];
        finalistSlots = new short[16];
        slotTeams = new short[58];
        ratingOffsets = new byte[10];
        squadGoals = new short[21];
        squadAssists = new short[21];
        squadRatings = new short[11];
        stage = 0;
        statPage = 0;
        userSlot = 0;
        opponentSlot = 0;
        fixtureList = new short[112];
        fixtureCount = 0;
        lastResult = 0;
        entrantCount = 0;
        levelBand = 0;
        competitionKind = 0;
        showingDraw = false;
        heldFromDraw = false;
        showLineup = false;
        lineupSide = 0;
        baseScore = 6;
        placedCount = 0;
        skipsLast16 = 0;
        lockedTeamBits = 511;
        leagueSizes = new int[]{20, 20, 20, 20, 18};
        userIsHome = true;
        recordStore = null;
        userRank = 0;
        nextLesson = 0;
        // saveData and teamResultCounts are both 681 bytes long, so a whole-array copy between them
        // fits exactly.
        saveData = new byte[681];
        teamResultCounts = new byte[681];
        lastTrophySlot = 0;
        trophySlots = new byte[30];
        // Laid out as 14 records of 12 ints. In each record the first field equals the record
        // number (0 to 13) and the second is that number plus 14. Entries can be negative (the -7
        // in record 4). Adding or removing a value shifts every later record.
        challengeSetup = new int[]{0, 14, 2, 1, 1, 110, 0, 1, 4, 7, 1, 0, 1, 15, 1, 0, 1, 80, 0, 1, 4, 0, 3, 0, 2, 16, 2,
                1, 3, 120, 6, 1, 4, 0, 1, 2, 3, 17, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 4, 18, 1, 1, 1, 110, 0, 1, 4, -7, 1,
                0, 5, 19, 0, 1, 1, 15, 0, 1, 3, 0, 2, 0, 6, 20, 0, 0, 0, 120, 0, 1, 5, 0, 1, 0, 7, 21, 0, 0, 0, 46, 0,
                1, 5, 0, 1, 0, 8, 22, 1, 0, 3, 46, 0, 1, 3, 0, 1, 0, 9, 23, 1, 0, 1, 91, 5, 1, 3, 0, 3, 0, 10, 24, 0,
                3, 1, 92, 6, 1, 3, 0, 4, 0, 11, 25, 1, 0, 1, 91, 3, 1, 5, 0, 4, 0, 12, 26, 1, 0, 0, 0, 0, 1, 5, 0, 1,
                0, 13, 27, 2, 0, 1, 20, 0, 1, 5, 0, 0, 0};
        challengeTeamIds = new int[]{10, 55, 91, 147, 7, 137, 0, 64, 94, 96, 158, 10, 96, 137, 7, 7, 94, 117, 10, 167, 64,
                15, 117, 168, 137, 7, 121, 138};
        challengeGoals = new int[]{8, 0, 0, 1, 0, 0, 64, 0, 0, 2, 3, 1, 32, 0, 0, 128, 5, 0, 16, 0, 0, 4, 9, 0, 2, 3,
                4, 1, 0, 0, 2, 1, 2, 1024, 0, 0, 512, 7, 2, 2, 2, 2};
        rankThresholds = new int[]{0, 3, 4, 5, 99, 6, 5, 4, 3, 2, 6, 7, 8, 9, 90, 7, 6, 5, 4, 3, 48, 32, 16, 1, 2, 5, 4, 3,
                2, 1, 3, 4, 5, 6, 90, 7, 6, 5, 4, 3, 7, 6, 5, 4, 3, 6, 5, 4, 3, 2, 5, 4, 3, 2, 1, 0, 5, 10, 15, 99, 11,
                10, 9, 8, 7, 6, 5, 4, 3, 2};
        bestRanks = new int[14];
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
     * Projects world coordinates to screen coordinates; the result is stored in projectedX and projectedY.
     */
    public static void projectToScreen(final int pointX, final int pointY, final int z) {
        // Shift binds more loosely than +, so each product is scaled by 1/256, the two are summed,
        // and the sum is shifted again. That makes 65536 world units equal 326 pixels along x.
        // Example: pointX 65536 and pointY 0 give 65536*326>>8 = 83456, then >>8 = 326, so projectedX
        // = 1175 + 326 = 1501. The products overflow int once pointX passes about 6.58 million or
        // pointY about 6.9 million.
        projectedX = 1175 + ((pointY * 0x137 >> 8) + (pointX * 0x146 >> 8) >> 8);
        // z is subtracted before the final shift, so it is in the same pre-shift units: every 256
        // of z moves the point one pixel up. The same example gives 65536*-109>>8 = -27904, then
        // >>8 = -109, so projectedY = 728 - 109 = 619. The >> shifts round negative values down, not
        // toward zero.
        projectedY = 728  + ((pointY * 0x068 >> 8) + (pointX * -0x06D >> 8) - z >> 8);
    }

    /**
     * Reverse projection (screen pixel -> world coordinates), the inverse of projectToScreen at height zero.
     * The result is stored in projectedX and projectedY.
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
        final int resultX = ((py * yToX - px * yToY) << 8) / -67803;
        // Java integer division truncates toward zero, while the forward shifts round down. A
        // round trip through both methods can therefore come back a unit away from the starting
        // point.
        final int resultY = ((px * xToY - py * xToX) << 8) / -67803;
        // Both projection methods write these same two static fields, so read the result before
        // calling either one again.
        projectedX = resultX;
        projectedY = resultY;
    }
	public static int dataOffset;
	private static int[] values = new int[4];
	private static boolean remoteFlag = false;
	private static boolean sceneFlag = false;
	private static boolean viewFlag;
	private static boolean waitFlag;
	public static int boundBottom2;
	public static int animId;

/**
 * Game thread: one frame about every 90 ms until isRunning is cleared, then the application is
 * destroyed.
 */
public final void run()
{
    long frameStart = 0L;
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
            // The first test also ends the wait if the clock jumps back below frameStart, so a clock
            // change cannot stall the loop. On the first pass frameStart is 0, so there is no wait. 90 ms
            // per frame caps the rate at about 11 frames per second.
            while (System.currentTimeMillis() >= frameStart && System.currentTimeMillis() < (90L + frameStart)) 
            {
                Thread.yield();
            }
            frameStart = System.currentTimeMillis();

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
        stopSound();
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
    stateFrame = 0;
    if(newScreen == 6)
    {	
        // pick distinct random values, never 13
        int i1 = 0;
        // loadingHint has one slot, so exactly one value is drawn; the duplicate check only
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
                for(i2 = 0; i2 < i1 && loadingHint[i2] != value; i2++) {}
                if(i2 == i1)
                {
                    loadingHint[i1] = value;
                    i1++;
                    break;
                }
            }
        }

        // Starts the counter at -10, so paint's increment makes the first frame -9.
        stateFrame = -10;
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
        // Each frame while delayFrames is positive raises isDirty, which screen 10 consumes.
        if(delayFrames > 0)
        {
            isDirty = true;
            delayFrames--;
        }
        if(painting) 
        {
            // A nested or overlapping paint is dropped entirely, without advancing stateFrame.
            return;
        }
        painting = true;
        screenGraphics = graphics;
        updateKeys();
        switch(screenState)
        {
         	case 1:
         		fillScreen(0);

                // The counter is 0 only on the very first frame, since the field starts at 0. This
                // creates and draws the logo animation once.
                if(stateFrame == 0) {
                    try 
                    { 
                        logoAnimation = GameApp.create();
                        logoAnimation.sprite.load("/l");
                        logoAnimation.setAnimation(0, true);
                        logoAnimation.sprite.draw(screenGraphics, 88, 110, false, false, logoAnimation.frame, 0);
                        System.gc();
                    } 
                    catch (Exception e3) {  }
                    break;
                }
                if(logoAnimation != null && !logoAnimation.finished) {
                	logoAnimation.advance();
                	logoAnimation.sprite.draw(screenGraphics, 88, 110, false, false, logoAnimation.frame, 0);
                	// Holds the counter so that paint's increment leaves it at 1. Boot steps
                	// therefore don't start until the logo animation finishes.
                	stateFrame = 0;
                	break;
                }
                logoAnimation.sprite.draw(screenGraphics, 88, 110, false, false, logoAnimation.frame, 0);
                // Progress value: during boot step 7 the counter is held at 7 while loadStep runs
                // 0..25, giving 7..32. After that, the counter jumps to 33 and loadStep returns to
                // 0.
                drawProgressBar(58, 165, 60, stateFrame + loadStep, 73);
                runBootStep();
                break;
         	case 2:

                drawMenuScreen();
                break;
         	case 3:

                setupGame();
                if(challengeMode && !halfTimeFlag) {
                	// Setup always runs first. When halfTimeFlag is set, the game goes to screen
                	// 11 instead of 4.
                	setupScenarioMatch();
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

                if(trainingMode == 6)
                {
                    if(isKeyPressed(4096)) 
                    {
                    	GameState.messageShown = false;
                        if(lastSelection >= 2) 
                        {                            
                            leaveMatch();
                            screenAfterLoad = 131;
                            GameState.messageShown = true;
                            // Returns without reaching the end of paint, so the guard is cleared
                            // here and stateFrame is not advanced.
                            painting = false;
                            return;
                        }
                        trainingMode = 0;
                        setScreenState(3);
                    }
                }
                else
                {
                    // Leaving to the menu with 8192 is blocked in modes 9 and 12–18, in mode 1
                    // phase 0, and in any mode during phase 1.
                    boolean check1 = GameState.phase != 12 && GameState.phase != 13 && GameState.phase != 14 && GameState.phase != 15 && GameState.phase != 16 && GameState.phase != 17 && GameState.phase != 18 && GameState.phase != 9;
               	    boolean check2 = GameState.phase != 1 || GameState.subPhase != 0;                    
                    boolean check3 = GameState.subPhase != 1;
                   
                   	if(isKeyPressed(8192) && check1 && check2 && check3)
                   	{                           
                        setScreenState(2);
                        changeScreen(3);
                        // While matchPaused stays true, every frame adds a tick to all 22 players at
                        // the end of paint.
                        matchPaused = true;
                        pausedInReplay = false;
                   	}

                }

                if(trainingMode == 6 && !GameState.messageShown && isKeyPressed(8192) && GameState.phase == 0)
                {
                	GameState.messageShown = true;
                    keysJustPressed &= ~0x2000;
                }
                // Match.advance may switch to screen 5. The return below then skips all drawing
                // and the counter increment, so the load sequence starts from 0.
                if(!GameState.messageShown && trainingMode == 6 && (GameState.phase == 0 || (GameState.phase == 2 && GameState.subPhase == 5) || GameState.phase == 1 || GameState.phase == 10))
                {
                	GameState.advance();
                    if(screenState == 5)
                    {
                        painting = false;
                        return;
                    }
                }
                if(GameState.messageShown && screenState != 5) 
                {
                    // Messages close on 8192 only after frameTime passes messageUntil. Messages
                    // 414 and 403 instead close on 8192 at any time, but only when trainingMode is
                    // 6.
                    if(frameTime > GameState.messageUntil &&  isKeyPressed(8192) && GameState.messageId != 414 && GameState.messageId != 403 || (isKeyPressed(8192) && trainingMode == 6 && (GameState.messageId == 414 || GameState.messageId == 403)))
                    {
                    	GameState.messageShown = false;
                    	GameState.messageClosedAt = frameTime;
                        resetInput();
                    }                   
                   drawView(viewLeft, viewTop);
                   updateParticles();
               	   drawEntities();
                   
                   if(weatherType == 1)
                   {
                       drawSnowDots();
                   } else
                   if(weatherType == 2) 
                   {
                       drawRain();
                   }
                   drawMessageBox();
                } 
                else
                {
                    updateTimer();
                    updateEntities();
                    updateCamera(false);
                    drawView(viewLeft, viewTop);
                    // animating is true only while particles and entities update.
                    animating = true;
                    updateParticles();
               		drawEntities();
                    animating = false;
                    
                    if(radarOn && matchPeriod != 99 && ((GameState.phase == 0 && trainingMode != 5) || (GameState.phase <= 7 && GameState.phase > 0) || (GameState.phase == 8 && GameState.subPhase == 9)) && trainingMode != 2 && trainingMode != 6)
                   		drawRadar();

                    if(GameState.phase == 0 || GameState.phase == 1 || GameState.phase == 2 || GameState.subPhase > 5 || GameState.eventCode >= 10010) 
                    { 
                    	GameApp.fieldOverlay.draw(screenGraphics, viewLeft, viewTop, Slot.markerFrame);
                    	if(showShadow && GameState.phase != 8 && GameState.phase != 5) {
                               GameApp.shadowOverlay.draw(screenGraphics, viewLeft, viewTop, GameState.shadowFrame);
                        }
                    	
                    }
                    
                    updateScene();
                    drawSlidePanel();
                    drawMatchStats();
                    flushCursor();
                    // Picks track 1 or 2 at frames 150, 450, 750, ... of match mode 0: every 300
                    // frames, about 27 s at 90 ms per frame.
                    if(GameState.phase == 0 && stateFrame % 300 == 150)
                    	playSound(randomRange(0, 1) == 0 ? 1 : 2);
                    
                }
                break;                
            case 5:
                runLoadStep();
                drawLoadingScreen();
                break;
            case 6:
                runMatchLoadStep();
                drawHintScreen();
                break;
            case 9:
                if(matchPaused) {
                    fillScreen(0xffffff);
                } else {
                    fillScreen(0x140d);
                }

                drawSoundPrompt();
           
                if(isKeyPressed(17)) {
                    // Toggles between slot 0 and slot 1.
                    activeSlot = 1 - activeSlot;
                }                
                // 8448 is 8192 plus 256. soundOn is true when slot 0 was chosen.
                if(isKeyPressed(8448)) {
                	soundOn = activeSlot == 0;
                    setScreenState(8);
                    playSound(12);
                    menuMusicPending = false;
                }
                break;
            case 8:
            	{
                    screenGraphics.drawImage(titleScreenImage, 0, 0, 0);                

                    // Blink: text is shown for 5 frames out of every 10, about 0.45 s on and 0.45
                    // s off.
                    if(stateFrame % 10 < 5) {
                        drawTextLine(screenGraphics, strings[344], 88, 202, 2, 2, 0);
                    }
                    
                    if(anyKeyPressed()) {
                        setScreenState(2);
                        changeScreen(screenAfterLoad);                        
                        // The title image loaded at boot step 2 is released once this screen is
                        // left.
                        titleScreenImage = null;
                        resetInput();
                    }
                    break;
                }
            case 10:
            	if(isKeyPressed(256)) {
                    hintSprites = (byte[][][]) null;
                    setScreenState(3);
                }

                if(isDirty) {
                    isDirty = false;
                    drawHintScreen();
                }

                if(stateFrame % 10 < 5)
                    drawTextLine(screenGraphics, strings[345], 88, 199, 2, 2, 0);
                else {
                    screenGraphics.setColor(0x140d);
                    screenGraphics.fillRect(0, 199, 176, 220);
                }
                break;
            case 11:
                if(GameState.showingSummary) {
                	drawMatchStats();
                } else {
                    drawDialogPage(true);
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
                    GameState.subPhase = 4;
                    GameState.showingSummary = false;
                    setScreenState(4);
                }
                break;
            case 12:
                fillScreen(0);
                // State 12 is entered from load step 31, so its first frame sees 1 and loads the
                // image. Frames 2..36 draw it, and frame 37 moves on, for about 35 frames (roughly
                // 3.2 s).
                if(stateFrame == 1) {
                    try 
                    {
                        loadingImage = Image.createImage("/ub");
                    } 
                    catch(IOException ex) 
                    {
                        ex.printStackTrace();
                    }
                } else
                if(stateFrame <= 36) {
                	screenGraphics.drawImage(loadingImage, 88, 110, 3);
                	drawTextLine(screenGraphics, strings[475], 88, 168, 2, 2, 0);
                	drawTextLine(screenGraphics, "www.game-site.example", 88, 181, 2, 2, 0);
                } else
                if(stateFrame > 36) {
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
        

        stateFrame++;
        if(matchPaused)
        {
            for(int i1 = 0; i1 < 11; i1++)
            {
            	GameState.homeTeam.players[i1].ticks++;
            	GameState.awayTeam.players[i1].ticks++;
            }
        }
        painting = false;        
    }

	
	/**
	 * Boot work keyed on the frame counter. Frames with no case only collect garbage and sleep 10
	 * ms. An exception is printed and that step is skipped; the counter still advances.
	 */
	private static void runBootStep()
    {
        try
        {
        	switch (stateFrame) {
            	case 1:
                    
                    loadStringTable();
                    	
                    loadFormations();                    
                    break;
                case 2:
                	titleScreenImage = loadImageData(strings[563], 0, true);
                	menuBackground = loadImageData(strings[552], 0, true);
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
                        	stateFrame--;
                        	initHud(loadStep++);
                        } 
                        else
                        {
                            resetSprites();
                            loadStep = 0;
                            // Paint's increment turns 33 into 34, so the next steps hit are 35,
                            // 37, 39 and 43.
                            stateFrame = 33;
                        }
                    break;
                case 35:
                    // Blocks 0 and 1 of the same 1783-byte resource are read later by load step
                    // 27.
                    byte[] tableFile = new byte[1783];
                    readResource("/a", tableFile);
                    readDataBlock(tableFile, 2);
                    readDataBlock(tableFile, 3);
                    readDataBlock(tableFile, 4);
                    readDataBlock(tableFile, 5);
                    readDataBlock(tableFile, 6);
                    readDataBlock(tableFile, 7);
                    readDataBlock(tableFile, 8);
                    lineupOrder = new byte[42];
                    initialLineupOrder = new byte[42];
                    substitutionPairs = new byte[12];
                    // Both halves hold 0..20: index 5 and index 26 are both 5, and index 41 is 20.
                    for(byte b1 = 0; b1 < 21; b1++)
                        initialLineupOrder[b1 + 21] = initialLineupOrder[b1] = lineupOrder[b1 + 21] = lineupOrder[b1] = b1;

                    // All 12 entries start at -1. loadSounds must run after these arrays exist.
                    for(byte b2 = 0; b2 < 6; b2++)
                        substitutionPairs[b2 + 6] = substitutionPairs[b2] = -1;

                    loadSounds();
                    break;
                case 37:
                	resetBestRanks();
                    saveGame(false);                    
                    resetCompetition();

                    resetGameSettings();
                    syncLockInfo(false);
                    break;
                case 39:
                    Device.init();
                    // Main-menu entry 5 (more games) is left out on a device low on memory.
                    moreGamesHidden = Device.lowMemory;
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
        weatherType = 3;
        stadiumType = 3;
        timeOfDay = 2;
        pitchType = 4;
        difficultyLevel = 1;
        ballType = 5;
        extraTimeOption = 0;
        foulsOn = true;
	 }

	/**
	 * Same scheme as runBootStep: odd counters do work, and other frames collect garbage and sleep
	 * 10 ms.
	 */
	private static void runLoadStep()
    {
        try
        {
            switch(stateFrame)
            {                
                case 1:
                	releaseResources();
                    break;
                case 3:
                	// colorTables exists only from this step until step 25 drops it, so any reader
                	// such as loadMainData at step 7 must run in between.
                	colorTables = new int[4][256];
                	cupImageData = new byte[7][];
                	cupPalettes = new int[7][];
                	cupBits = new int[7];
                	cupColorCounts = new int[7];
                	break;
                case 5:                	
                    if(!firstRun)
                    {
                        // The menu music released for the match is loaded again.
                        loadMenuMusic();
                    }
                    break;
                case 7:
                	loadMainData();
                	break;           
                case 9:
                	Hud.huds[9].load(strings[502]);
                	GameApp.sprites[9].setAnimation(GameApp.sprites[9].animId, true);
                    break;
                case 11:
                	flagSheet0 = loadImage(strings[532], 0);
                    flagSheet86 = loadImage(strings[533], 0);
                    flagSheet106 = loadImage(strings[534], 0);
                    flagSheet146 = loadImage(strings[535], 0);
                    flagSheet126 = loadImage(strings[536], 0);
                    flagSheet166 = loadImage(strings[537], 0);                    
                    flagSheet184 = loadImage(strings[538], 0);
                    smallFlagSheet0 = loadImage(strings[545], 0);
                    smallFlagSheet86 = loadImage(strings[546], 0);
                    smallFlagSheet106 = loadImage(strings[547], 0);
                    smallFlagSheet146 = loadImage(strings[548], 0);
                    smallFlagSheet126 = loadImage(strings[549], 0);
                    smallFlagSheet166 = loadImage(strings[550], 0);
                    smallFlagSheet184 = loadImage(strings[551], 0);
                    break;
                case 13:
                    Hud.huds[7].load(strings[500]);
                	GameApp.sprites[7].setAnimation(GameApp.sprites[7].animId, true);
                    break;
                case 15:
                	break;
                case 19:
                	break;
                case 21:
                	moreGamesBadge = loadImage(strings[541], 0);
                    background = loadImage(strings[531], 0);
                    boardImage = loadImage(strings[530], 0);                    
                    break;
                case 23:
                	playerStatusIcons = loadImage(strings[544], 0);
                    break;
                case 25:
                    spriteSheet = loadImage(strings[520], 0);
                    // Colour tables are dropped once the sprite sheet has been loaded.
                    colorTables = null;
                    break;
                case 27:
                    byte[] tableResource = new byte[1783];
                    readResource("/a", tableResource);
                    readDataBlock(tableResource, 0);
                    readDataBlock(tableResource, 1);
                    break;                
                case 29:
                	trainingMode = 0;
                	// Resets the match flags before settings are initialised for a new session.
                	GameState.teamCount = 11;
                	GameState.started = false;
                	GameState.ended = false;
                	GameState.ready = true;
                	GameState.interrupted = false;
                	GameState.completed = false;
                    resetGameSettings();
                    break;
                case 31:
                	matchPaused = false;
                    if(firstRun)
                    {
                        // The splash screen is shown only on the first load. The logo animation's
                        // sprite is freed because it is no longer drawn.
                        setScreenState(12);
                        firstRun = false;
                        if(logoAnimation != null) {
                            logoAnimation.sprite.release();
                            logoAnimation = null;
                        }
                        System.gc();
                    }
                    else
                    {
                        // On later loads every home and away player's status is reset before
                        // returning to the menu.
                        if(GameState.homeTeam != null && GameState.homeTeam.players[0] != null)
                        {
                            for(int i1 = 0; i1 < 11; i1++) {
                            	Slot lc = GameState.homeTeam.players[i1];
                            	GameState.awayTeam.players[i1].status = 0;
                            	lc.status = 0;
                            }
                        }
                        setScreenState(2);
                        changeScreen(screenAfterLoad);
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
            moreGamesBadge = null;
            background = null;
        	cupImageData = null;
            cupPalettes = null;
            cupColorCounts = null;
            cupBits = null;
            if(Hud.huds[1] != null) {
                Hud.huds[1].release();
            }
            if(Hud.huds[3] != null) {
                Hud.huds[3].release();
            }
            if(Hud.huds[21] != null) {
                Hud.huds[21].release();
            }
            if(Hud.huds[22] != null) {
                Hud.huds[22].release();
            }
            if(Hud.huds[15] != null) {
                Hud.huds[15].release();
            }
            if(Hud.huds[18] != null) {
                Hud.huds[18].release();
            }
            if(Hud.huds[19] != null) {
                Hud.huds[19].release();
            }
            if(assets != null) {
                assets.release();
            }
     
            
            Hud.cache = null;
            icons = null;
            teamGrid = null;
            scanlineImage = null;
            flagSheet0 = null;
            playerStatusIcons = null;
            bubbleImage = null;
            goalBannerImage = null;
            panelIcon = null;
            flagSheet86 = null;
            flagSheet106 = null;
            flagSheet146 = null;
            flagSheet126 = null;
            flagSheet166 = null;
            flagSheet184 = null;
            flagGraphics = null;
            smallFlagSheet0 = null;
            smallFlagSheet86 = null;
            smallFlagSheet106 = null;
            smallFlagSheet146 = null;
            smallFlagSheet126 = null;
            smallFlagSheet166 = null;
            smallFlagSheet184 = null;
            barBackground = null;
            clockImage = null;
            stadiumMap = null;
            bufferImage = null;
            bufferGraphics = null;
            baseTileSheet = null;
            topTileSheet = null;
            clockImage = null;
            clockGraphics = null;
            barBackground = null;
            barGraphics = null;
            teamData = null;
            replayRing = null;
            controlledName = null;
            currentText = null;
            titleTickerText = null;
            for(int i1 = 0; i1 < 8; i1++) {
                mosaicPages[i1] = null;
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
   private static GameApp otherSprite;
    private static Image overlayImage;
    private static Image frameImage;
    public static Image offscreenImage;
   public static Graphics auxGraphics;
   public static byte[] byteBuffer;
   public static int itemTotal;


   private static void drawTrophy(int trophyId, int trophyLocked) {
      // The sprite is rebuilt only when the requested index changes. Its kind is index + 24 and
      // its text is string 553 + index.
      if (trophyActor == null || trophyActor.kind != trophyId + 24) {
         trophyActor = new GameApp();
         trophyActor.kind = trophyId + 24;
         trophyActor.sprite = new Hud();
         trophyActor.sprite.id = trophyId + 24;
         trophyActor.sprite.load(strings[553 + trophyId]);
      }

      if (trophyLocked == 0) {
         trophyActor.setAnimation(1, false);
         trophyActor.resetFrame();
      } else {
         trophyActor.setAnimation(0, true);
      }

      trophyActor.sprite.draw(screenGraphics, 88, 84, false, false, trophyActor.frame, trophyLocked);
   }

   private static Image loadImage(String path, int palette) throws Exception {
      return loadImageData(path, palette, false);
   }

   // Reads a run-length coded, paletted image; "cup" images only keep their palettes and raw data.
   private static Image loadImageData(String path, int palette, boolean chunked) throws Exception {
      DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
      // The header is little-endian: 8 bytes skipped, then width and height as 16-bit values, then
      // 10 more bytes skipped before the palette block.
      stream.skipBytes(8);
      int width = readUnsignedLe16(stream);
      int height = readUnsignedLe16(stream);
      stream.skipBytes(10);
      int rows = height;
      // Chunked loading decodes in horizontal strips of at most 4800 pixels to keep the int buffer
      // small. For example, width 176 gives 27 rows, so each strip holds 4752 pixels.
      if (chunked && width * rows > 4800) {
         rows = 4800 / width;
      }

      int chunkSize = rows * width;
      int[] pixels = new int[chunkSize];
      Image image = null;
      if (chunked) {
         image = Image.createImage(width, height);
      }

      int paletteCount = stream.readUnsignedByte();
      int colorCount = stream.readUnsignedByte();
      // shift becomes the number of bits needed for a colour index and mask becomes that many low
      // bits. For example, 16 colours give shift 4 and mask 15, and a single colour gives shift 0
      // and mask 0.
      int bits = colorCount - 1;
      int mask = 1;
      int shift = 0;
      while (bits != 0) {
         bits >>= 1;
         mask <<= 1;
         shift++;
      }
      mask--;

      // In screen state 5 the existing tables are overwritten in place, so they must already hold
      // at least paletteCount rows of colorCount entries.
      if (screenState != 5) {
         colorTables = new int[paletteCount][];
      }

      // A 13-character path with "cup" at 1..3 has a digit at 4 counted from '1', so "1" maps to
      // slot 0. Its palettes are stored flattened as paletteIndex * colorCount + colorIndex.
      if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
         int cup = path.charAt(4) - '1';
         cupPalettes[cup] = new int[paletteCount * colorCount];
         cupColorCounts[cup] = colorCount;
      }

      for (int paletteIndex = 0; paletteIndex < paletteCount; ++paletteIndex) {
         if (screenState != 5) {
            colorTables[paletteIndex] = new int[colorCount];
         }

         for (int colorIndex = 0; colorIndex < colorCount; ++colorIndex) {
            int color;
            // Any colour whose top (alpha) byte is zero becomes 0, so every fully transparent
            // entry is stored the same way.
            if (((color = readIntLe(stream)) & ~0xffffff) == 0) {
               color = 0;
            }

            colorTables[paletteIndex][colorIndex] = color;
            if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
               cupPalettes[path.charAt(4) - '1'][paletteIndex * colorCount + colorIndex] = color;
            }
         }
      }

      int format = readUnsignedLe16(stream);
      int dataLength = readUnsignedLe16(stream);
      // Cup images keep their index bits and raw compressed bytes and return null. imageWidth and
      // imageHeight are not updated for them.
      if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
         int cup = path.charAt(4) - '1';
         cupBits[cup] = shift;
         cupImageData[cup] = new byte[dataLength];
         stream.readFully(cupImageData[cup]);
         stream.close();
         return null;
      }

      int pos = 0;
      int total = width * height;
      int stripY = 0;
      if (chunked) {
         // In format 25840 each byte holds a colour index in its low shift bits and a run in the
         // rest, and writes run + 1 pixels. For example, with shift 4, byte 0x35 gives colour 5
         // for 4 pixels.
         if (format == 25840) {
            while (pos < total) {
               int value = stream.readUnsignedByte() & 255;
               int color = colorTables[palette][value & mask];
               int run = value >> shift;
               while (run-- >= 0) {
                  // A strip is drawn when its buffer fills or the last pixel is written, and
                  // stripY moves down by rows each time. Chunked loading decodes only format
                  // 25840.
                  int slot = pos % chunkSize;
                  pixels[slot] = color;
                  pos++;
                  if (slot == chunkSize - 1 || pos == total) {
                     Image strip = Image.createRGBImage(pixels, width, rows, true);
                     image.getGraphics().drawImage(strip, 0, stripY, 0);
                     stripY += rows;
                  }
               }
            }
         }
      } else if (format == 25840) {
         while (pos < total) {
            int value = stream.readUnsignedByte() & 255;
            int color = colorTables[palette][value & mask];
            int run = value >> shift;
            while (run-- >= 0) {
               pixels[pos++] = color;
            }
         }
      } else if (format == 10225) {
         // A byte above 127 repeats the next byte's colour (byte - 128) times, so 0x85 0x02 gives
         // 5 pixels of colour 2. A smaller byte is itself one colour index.
         while (pos < total) {
            int value;
            if ((value = stream.readUnsignedByte() & 255) > 127) {
               int colorIndex = stream.readUnsignedByte() & 255;
               int color = colorTables[palette][colorIndex];
               int run = value - 128;
               while (run-- > 0) {
                  pixels[pos++] = color;
               }
            } else {
               pixels[pos++] = colorTables[palette][value];
            }
         }
      } else if (format == 22258) {
         // A byte above 127 is followed by (byte - 128) literal colour indices. A smaller byte
         // repeats the next index that many times. A count of 0 or 128 still consumes its byte but
         // writes nothing.
         while (pos < total) {
            int value;
            if ((value = stream.readUnsignedByte() & 255) > 127) {
               value -= 128;
               while (value-- > 0) {
                  pixels[pos++] = colorTables[palette][stream.readUnsignedByte() & 255];
               }
            } else {
               int color = colorTables[palette][stream.readUnsignedByte() & 255];
               while (value-- > 0) {
                  pixels[pos++] = color;
               }
            }
         }
      }

      // Only screen states 5 and 6 keep the colour tables after the load.
      if (screenState != 5 && screenState != 6) {
         colorTables = null;
      }

      stream.close();
      imageWidth = width;
      imageHeight = height;
      if (!chunked) {
         image = Image.createRGBImage(pixels, width, height, true);
      }

      System.gc();
      return image;
   }

   private static void loadStringTable() throws Exception {
      DataInputStream stream;
      // The "/o" resource starts with a section count and 4-byte index. The string block follows
      // directly, with its own count, a skipped index and that many UTF strings.
      int indexSize = (stream = new DataInputStream("/o".getClass().getResourceAsStream("/o"))).readUnsignedShort() * 4;
      stream.skipBytes(indexSize);
      int count = stream.readUnsignedShort();
      stream.skipBytes(count * 4);
      strings = null;
      strings = new String[count];

      int i;
      for(i = 0; i < count; ++i) {
         strings[i] = stream.readUTF();
      }

      stream.close();

      for(i = 0; i < 14; ++i) {
         String text = strings[72 + i];

         for(int pos = 0; pos < text.length(); ++pos) {
            // In strings 72..85, an apostrophe is doubled when it follows a space, precedes a
            // space, '!', ',' or '.', ends the text, or starts it without a second apostrophe. A
            // one-character text is caught by the end test before charAt(pos + 1) is reached.
            if (text.charAt(pos) == 39 && (pos > 0 && text.charAt(pos - 1) == 32 || pos < text.length() - 1 && (text.charAt(pos + 1) == 32 || text.charAt(pos + 1) == 33 || text.charAt(pos + 1) == 44 || text.charAt(pos + 1) == 46) || pos == text.length() - 1 || pos == 0 && text.charAt(pos + 1) != 39)) {
               StringBuffer buffer = new StringBuffer();
               String head = text.substring(0, pos);
               String tail = text.substring(pos + 1, text.length());
               buffer.append(head);
               buffer.append("''");
               buffer.append(tail);
               text = buffer.toString();
               // Skips the inserted apostrophe so it is not examined again.
               ++pos;
            }
         }

         strings[72 + i] = text;
      }

   }

   private static void loadStadiumMap(int stadiumIndex) throws Exception {
      DataInputStream stream = new DataInputStream("/o".getClass().getResourceAsStream("/o"));
      int firstCount = stream.readUnsignedShort();
      byte[] firstIndex = new byte[firstCount * 4];
      stream.readFully(firstIndex);
      // Skips the first section by its first index entry, then reads the second section's index of
      // end offsets.
      stream.skipBytes(readInt(firstIndex, 0));
      int secondCount = stream.readUnsignedShort();
      byte[] secondIndex = new byte[secondCount * 4];
      stream.readFully(secondIndex);
      int start;
      if (stadiumIndex > 0) {
         start = readInt(secondIndex, (stadiumIndex - 1) * 4);
         stream.skipBytes(start);
      } else {
         start = 0;
      }

      stream.skip(12L);
      // Entry level spans from the previous end offset to its own, minus a 12-byte header. For
      // example, ends 100 and 250 give level 1 a buffer of 250 - 12 - 100 = 138 bytes.
      stadiumMap = new byte[readInt(secondIndex, stadiumIndex * 4) - 12 - start];
      stream.readFully(stadiumMap);
      maxViewLeft = 2127;
      maxViewTop = 915;
      stream.close();
   }

   private static void initHud(int id) {
      if (Hud.huds == null) {
         Hud.huds = new Hud[26];
      }

      Hud.huds[id] = new Hud();
      Hud.huds[id].id = id;
      // These string indices belong to ids 1, 3, 7, 9, 10, 15, 18, 19, 21 and 22. Their huds are
      // created empty here and get their text or are cleared during the loading steps.
      if (493 + id != 496 && 493 + id != 494 && 493 + id != 514 && 493 + id != 515 && 493 + id != 503 && 493 + id != 508 && 493 + id != 511 && 493 + id != 512 && 493 + id != 502 && 493 + id != 500) {
         Hud.huds[id].load(strings[493 + id]);
         // Ids 23..25 fill slots 0..2. Width is 6/5 of stats[0] and height is the extra part, so
         // stats[0] 10 gives width 12 and height 2.
         if (id >= 23) {
            fontLineHeights[id - 26 + 3] = (byte)(Hud.huds[id].stats[0] * 6 / 5);
            fontLineGaps[id - 26 + 3] = (byte)(fontLineHeights[id - 26 + 3] - Hud.huds[id].stats[0]);
         }
      }

   }

   private static void resetSprites() {
      // Slot 2 comes from id 25, so with a width of 12 the banner is (12 + 2) * 3 + 6 = 48.
      bannerHeight = (fontLineHeights[2] + 2) * 3 + 6;

      for(int i = 0; i < GameApp.spriteCount; ++i) {
         GameApp.sprites[i].sprite = Hud.huds[GameApp.sprites[i].kind];
         if (GameApp.sprites[i].kind != 3 && GameApp.sprites[i].kind != 1 && GameApp.sprites[i].kind != 21 && GameApp.sprites[i].kind != 22 && GameApp.sprites[i].kind != 10 && GameApp.sprites[i].kind != 15 && GameApp.sprites[i].kind != 17 && GameApp.sprites[i].kind != 18 && GameApp.sprites[i].kind != 19 && GameApp.sprites[i].kind != 9 && GameApp.sprites[i].kind != 7) {
            GameApp.sprites[i].setAnimation(GameApp.sprites[i].animId, true);
         }
      }

   }

   private static void readDataBlock(byte[] data, int block) {
      // The data starts with a count n and n 16-bit offsets, so block 0 begins at 2 + 2n. Block b
      // begins there plus offset entry b - 1.
      int offset = 2 + readShort(data, 0) * 2;
      if (block != 0) {
         offset += readShort(data, 2 + (block - 1) * 2);
      }

      if (block == 0) {
         // Counts and lengths here are signed bytes, so each must stay at or below 127. Block
         // numbers above 8 read nothing.
         byte groupCount = data[offset++];
         hintSprites = new byte[groupCount][][];

         for(int i = 0; i < groupCount; ++i) {
            byte entryCount = data[offset++];
            hintSprites[i] = new byte[entryCount][];

            for(int j = 0; j < entryCount; ++j) {
               hintSprites[i][j] = new byte[8];
               System.arraycopy(data, offset, hintSprites[i][j], 0, 8);
               offset += 8;
            }
         }
      } else if (block == 1) {
         byte tableCount = data[offset++];
         teamGrid = new short[tableCount][];

         for(int i = 0; i < tableCount; ++i) {
            short length = readShort(data, offset);
            offset += 2;
            teamGrid[i] = new short[length];

            for(int j = 0; j < length; ++j) {
               teamGrid[i][j] = readShort(data, offset);
               offset += 2;
            }
         }
      } else if (block >= 2 && block <= 7) {
         byte length = data[offset++];
         byte[] bytes = new byte[length];
         System.arraycopy(data, offset, bytes, 0, length);
         if (block == 2) {
            teamStatOrder = bytes;
         } else if (block == 3) {
            playerStatOrder = bytes;
         } else if (block == 4) {
            matchMinutes = bytes;
         } else if (block == 5) {
            roundOffsets = bytes;
         } else if (block == 6) {
            pauseMenuScreens = bytes;
         } else if (block == 7) {
            replayMenuScreens = bytes;
         }
      } else if (block == 8) {
         byte count = data[offset++];
         pathLengths = new short[count];

         for(int i = 0; i < count; ++i) {
            pathLengths[i] = readShort(data, offset);
            offset += 2;
         }
      }

   }

    private static void runMatchLoadStep() {
        try {
            GameCanvas.resetInput();
            // Each odd stateFrame value runs one loading step. Other values only collect garbage
            // and pause 10 ms. Any exception is printed and swallowed, so a failed step leaves its
            // fields as they were.
            switch (stateFrame) {
                case 11:
                    // The menu music is freed while the match is loaded and played; the main menu
                    // starts it again afterwards.
                    releaseMenuMusic();
                    menuMusicPending = true;
                    ++matchLoadCount;
                    Slot.counter = 0;
                    GameCanvas.powerFlashUntil = 0L;
                    GameCanvas.powerFlashOn = false;
                    squadCursorHidden = false;


                    // 3 marks stadiumType as unset, and a new value is picked once. It later selects
                    // strings 521+stadiumType and 524+stadiumType and the level data.
                    if (stadiumType == 3) {
                        stadiumType = randomRange(0, 2);
                    }

                    if (trainingMode == 2) {
                        weatherType = 0;
                    } else if (weatherType == 3) {
                        if (matchLoadCount < 4) {
                            weatherType = 0;
                        } else {
                            int roll;
                            weatherType = (roll = randomRange(0, 9)) == 1 ? 1 : (roll % 5 == 0 ? 2 : 0);
                        }

                        if (weatherType == 0) {
                            ballType = 0;
                        } else if (weatherType == 1) {
                            ballType = 4;
                        } else {
                            ballType = 5;
                        }
                    }

                    // This also runs when weatherType was preset but ballType still holds its
                    // initial 5.
                    if (ballType == 5) {
                        ballType = randomRange(0, 1) == 0 ? 0 : randomRange(0, 4);
                    }

                    buildSideFlags();
                    if (challengeMode) {
                        teamNames[0] = teamShortNames[challengeTeamIds[currentIds[0]]];
                        teamNames[1] = teamShortNames[challengeTeamIds[currentIds[1]]];
                    } else if (competitionKind == 0) {
                        teamNames[0] = teamShortNames[currentIds[0]];
                        teamNames[1] = teamShortNames[currentIds[1]];
                    } else {
                        teamNames[0] = teamShortNames[slotTeams[currentIds[0]]];
                        teamNames[1] = teamShortNames[slotTeams[currentIds[1]]];
                    }

                    pickCol = randomRange(1, 5);
                    temperature = weatherType == 0 ? randomRange(20, 30) : (weatherType == 1 ? randomRange(0, 5) : randomRange(6, 19));

                    // Names are cleared only after teamNames has copied its two references
                    // above, so this loop must stay after that block.
                    for (int i = 0; i < teamShortNames.length; i++) {
                        teamShortNames[i] = null;
                    }

                    releaseResources();
                    if (Hud.huds[9] != null) {
                        Hud.huds[9].release();
                    }

                    if (Hud.huds[7] != null) {
                        Hud.huds[7].release();
                    }

                    resetParticles();
                    initParticles();
                    if (Hud.playerSprite != null) {
                        Hud.playerSprite.release();
                        Hud.cache = null;
                    }

                    Hud.playerSprite.load(GameCanvas.strings[493]);
                    break;
                case 13:
                    createBuffer();
                    break;
                case 15:
                    topTileSheet = Image.createImage(strings[521 + stadiumType]);
                    break;
                case 17:
                    Hud.huds[10].load(GameCanvas.strings[503]);
                    weatherState = randomRange(0, 9) < 5 ? -1 : 1;
                    targetParticleCount = randomRange(40, 60);
                    particleCount = weatherState == -1 ? 2 : targetParticleCount;
                    break;
                case 19:
                    baseTileSheet = loadImage(GameCanvas.strings[524 + stadiumType], weatherType);
                    break;
                case 21:
                    loadStadiumMap(stadiumType);
                    break;
                case 23:
                    Hud.huds[18].load(GameCanvas.strings[511]);
                    Hud.huds[19].load(GameCanvas.strings[512]);
                    Hud.huds[1].load(GameCanvas.strings[494]);
                    if (pitchType == 4) {
                        pitchType = randomRange(0, 3);
                    }

                    Hud.huds[3].load(strings[496]);
                    GameApp.buttonA.setAnimation(1, true);
                    GameApp.buttonB.setAnimation(0, true);
                    Hud.huds[21].load(GameCanvas.strings[514]);
                    Hud.huds[22].load(GameCanvas.strings[515]);
                    if (stadiumType == 0) {
                        Hud.huds[15].load(GameCanvas.strings[508]);
                        GameApp.board.drawX = 687;
                        GameApp.board.drawY = 575;
                    } else {
                        Hud.huds[15].load(GameCanvas.strings[519]);
                        GameApp.board.drawX = 0;
                        GameApp.board.drawY = 846;
                    }

                    GameApp.board.animId = 0;

                    for (int i = 0; i < GameApp.spriteCount; ++i) {
                        // These kinds are the ones resetSprites leaves alone. Their huds get their
                        // text just above, so their animation starts only here.
                        if (GameApp.sprites[i].kind == 3 || GameApp.sprites[i].kind == 1
                                || GameApp.sprites[i].kind == 21 || GameApp.sprites[i].kind == 22
                                || GameApp.sprites[i].kind == 15 || GameApp.sprites[i].kind == 17
                                || GameApp.sprites[i].kind == 18 || GameApp.sprites[i].kind == 19) {
                            GameApp.sprites[i].setAnimation(GameApp.sprites[i].animId, true);
                        }
                    }
                    break;
                case 25:
                    if (null == assets) {
                        assets = new Hud();
                    }
                    assets.id = 50;
                    assets.load(GameCanvas.strings[539]);

                    break;
                case 27:
                    // the replay ring of this match starts empty
                    replayRing = new short[2580];
                    replayStart = replayEnd = replayPos = 0;
                    hasData = false;
                    Hud.huds[1].reset();
                    // ballType, chosen in step 11, indexes hud 2's frame sets, so this step must
                    // come after it.
                    Hud.frames[101] = Hud.huds[2].frameSets[ballType][0];

                    break;
                case 29:
                    if (trainingMode == 0 || trainingMode == 3 || trainingMode == 6) {
                        loadCrowdFigure("/t");
                        buildMosaicPages();
                    }
                    break;
                case 31:
                    goalBannerImage = loadImage(GameCanvas.strings[529], 0);
                    break;
                case 33:
                    scanlineImage = loadImage(GameCanvas.strings[540], 0);
                    panelIconAlt = cutRandomFrame(loadImage(GameCanvas.strings[543], 0));
                    break;
                case 35:
                case 41:
                    break;
                case 37:
                    panelIcon = loadImage(GameCanvas.strings[542], 0);
                    // imageWidth and imageHeight hold the size of the last non-cup image, so they
                    // are read right after that load.
                    panelIconWidth = imageWidth;
                    panelIconHeight = imageHeight;
                    break;
                case 39:
                    bubbleImage = cutRandomFrame(loadImage(GameCanvas.strings[528], 0));
                    break;
                case 45:
                    playerStatusIcons = loadImage(GameCanvas.strings[544], 0);
                    break;
                case 47:
                    clockImage = Image.createImage(30, 22);
                    clockGraphics = clockImage.getGraphics();
                    clockGraphics.setClip(0, 0, 30, 22);
                    clockGraphics.setColor(0);
                    clockGraphics.fillRect(0, 0, 30, 22);
                    barBackground = Image.createImage(64, 5);
                    barGraphics = barBackground.getGraphics();
                    barGraphics.setColor(0);
                    barGraphics.fillRect(0, 0, 64, 5);
                    break;
                case 49:
                    homeFormation = GameState.player.position;
                    awayFormation = GameState.opponent.position;
                    GameState.player.setFormation(homeFormation);
                    GameState.opponent.setFormation(awayFormation);
                    if (nextLesson <= 1 && lastSelection < 1) {
                        GameState.nextState = 2;
                        trainingMode = 6;
                        GameState.opponentType = nextLesson;
                    }

                    setScreenState(10);
                    // The screen state changes first, then stateFrame is set to 38.
                    stateFrame = 38;
                    break;
                default:
                    System.gc();
                    Thread.sleep(10L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Cuts one of the three frames laid side by side, chosen at random.
    private static Image cutRandomFrame(Image source) {
        Image frame = Image.createImage(source.getWidth() / 3, source.getHeight());
        Graphics graphics = frame.getGraphics();
        // Frame k is drawn at x = -k * frame width, with anchor 20 (TOP | LEFT), so only that
        // third shows.
        graphics.drawImage(source, randomRange(0, 2) * -frame.getWidth(), 0, 20);
        return frame;
    }

    private static int readUnsignedLe16(DataInputStream stream) throws Exception {
        // Reads low byte first, so bytes 0x34 0x12 give 0x1234.
        return (stream.readByte() & 0xff) | (stream.readByte() & 0xff) << 8;
    }

    private static int readIntLe(DataInputStream stream) throws Exception {
        return (stream.readByte() & 0xff) | (stream.readByte() & 0xff) << 8
                | (stream.readByte() & 0xff) << 16 | (stream.readByte() & 0xff) << 24;
    }

    private static int wrapIndex(int index, int count) {
        // Gives a wrapped result for index from -count upward, for example -1 with count 5 gives
        // 4. count must not be zero.
        return (index + count) % count;
    }

    // Moves the index back or forward when one of the two keys is pressed, wrapping around count.
    private static int cycleSelection(int prevKey, int nextKey, int index, int count, boolean markChanged) {
        if (isKeyPressed(prevKey) || isKeyPressed(nextKey)) {
            int moved;
            // When both keys are down, prevKey wins. isDirty is only ever set here, never
            // cleared.
            if (isKeyPressed(prevKey)) {
                index--;
                moved = index;
            } else {
                index++;
                moved = index;
            }
            index = wrapIndex(moved, count);
            isDirty = markChanged ? true : isDirty;
        }
        return index;
    }

    // Scrolls the text upward and restarts it from the bottom once it has left the box.
    private static void drawTextBox(String text) {
        // The full 176x220 clip lets the box be drawn before the text is clipped to its inner
        // area.
        screenGraphics.setClip(0, 0, 176, 220);
        if (currentScreen != 113) {
            drawBevelOutline(5, 50, 160, 110, 4, 7104883);
            drawBevelFilled(5, 50, 160, 110, 4, 13816534, true);
        }
        screenGraphics.setClip(5, 60, 160, 88);
        screenGraphics.setColor(16777215);
        int lines = drawWrappedLines(text, currentScreen != 121 ? 88 : 18, scrollY, 12, currentScreen != 121 ? 2 : 1, 0, -1, false, true);
        // Text rises 2 pixels per call at 12 pixels per line and restarts at 164 once its bottom
        // passes 44. With 3 lines, that happens when scrollY drops below 8.
        scrollY -= 2;
        if (scrollY + lines * 12 < 44) {
            scrollY = 164;
        }
    }
    public static int gameMode = 0;
    public static int previousScreen;
    private static Hud spriteSet;
    private static boolean cutscene = false;

    private static void drawLineupScreen() {
        drawBevelFilled(25, 26, 70, 6, 4, 13816534, false);
        if (flagSheet0 != null) {
            drawTeamFlag(screenGraphics, competitionKind == 0 ? currentIds[0] : (int) slotTeams[currentIds[0]], 9, 26);
        } else {
            drawSideFlag(0, 9, 26);
        }
        drawTextLine(screenGraphics, teamNames[0], 60, 27, 1, 2, 5);
        int rowY = 56;
        drawBevelOutline(2, 51, 90, 143, 4, 7104883);
        screenGraphics.setColor(15132394);
        screenGraphics.fillRect(6, 54, 87, 141);
        int percentWidth = measureText("99%", 2);
        // Eleven rows are visible, starting at lineupTopRow.
        for (int slot = lineupTopRow; slot < lineupTopRow + 11; slot++) {
            screenGraphics.setClip(0, 0, 176, 220);
            // Rows past 10 are bench players and get a shaded background.
            if (slot > 10) {
                screenGraphics.setColor(10855847);
                screenGraphics.setColor(10855847);
                screenGraphics.fillRect(5, rowY - 3, 87, 12);
            } else if (GameState.homeTeam.players[slot].status == 1) {
                screenGraphics.setColor(7566195);
                screenGraphics.fillRect(5, rowY - 3, 87, 12);
            }
            if (currentScreen == 51) {
                int fillColor = 0;
                int bottomColor = 0;
                int topColor = 0;
                if (slot == selectedSlot) {
                    topColor = 16731754;
                    bottomColor = 7667731;
                    fillColor = 14745636;
                } else if (slot == activeSlot && (!squadCursorHidden || matchPaused)) {
                    topColor = 16687203;
                    bottomColor = 9714690;
                    fillColor = 16739340;
                }
                if (fillColor != 0) {
                    screenGraphics.setColor(topColor);
                    screenGraphics.drawLine(5, rowY - 3, 91, rowY - 3);
                    screenGraphics.setColor(bottomColor);
                    screenGraphics.drawLine(5, rowY - 3 + 13 - 2, 91, rowY - 3 + 13 - 2);
                    screenGraphics.setColor(fillColor);
                    screenGraphics.fillRect(5, rowY - 2, 87, 10);
                }
            }
            // Entries of 42 and above are reduced modulo 42 back to a unit index. A spent bench
            // entry of 53+k therefore still names unit 11+k; for example, 53 % 42 = 11.
            int unitId = lineupOrder[slot] % 42;
            String role = "";
            if (slot >= 11) {
                // bench players: first position flag set in the unit's stat record
                for (int bit = 0; bit < 4; bit++) {
                    if ((squadRecords[0 + slot * 14 + 7] & 7) == 0 && bit == 0) {
                        role = strings[225];
                        break;
                    }
                    // Shift binds looser than minus, so this tests 1 << (bit - 1). For bits 1..3
                    // that is flags 1, 2 and 4; bit 0 was handled by the check above.
                    if ((squadRecords[0 + slot * 14 + 7] & 1 << bit - 1) != 0) {
                        role = strings[225 + bit];
                        break;
                    }
                }
            } else {
                role = strings[225 + GameState.teams[0].players[slot].role];
            }
            int textColor = 5;
            if (slot == selectedSlot) {
                textColor = 2;
            } else if (slot == activeSlot && (!squadCursorHidden || matchPaused)) {
                textColor = 1;
            } else if (slot > 10) {
                textColor = 6;
            } else if (GameState.homeTeam.players[slot].status == 1) {
                textColor = 0;
            }
            drawTextLine(screenGraphics, role, 7, rowY - 1, 2, 1, textColor);
            // Only the highlighted row scrolls, and only when the name is wider than the 33-pixel
            // column.
            if (slot == activeSlot && (!squadCursorHidden || matchPaused) && measureText(slotNames[0][unitId], 2) > 33) {
                // scrolling marquee for a name that does not fit
                clipLeft = 27;
                clipRight = 66;
                clipEnabled = true;
                nameTickerWidth = drawTextLine(screenGraphics, slotNames[0][unitId], nameTickerX, rowY - 1, 2, 1, textColor);
                nameTickerX -= 3;
                clipEnabled = false;
                // The name scrolls left 3 pixels per frame. Once its right end passes x 30 it
                // restarts at the clip's right edge and raises tickerLooped.
                if (nameTickerX + nameTickerWidth < 30) {
                    nameTickerX = clipRight;
                    tickerLooped = true;
                }
            } else {
                clipLeft = 23;
                clipRight = 61;
                clipEnabled = true;
                drawTextLine(screenGraphics, slotNames[0][unitId], 26, rowY - 1, 2, 1, textColor);
                clipEnabled = false;
            }
            textBuffer.delete(0, textBuffer.length());
            if (slot < 11) {
                int fitness;
                // Only a starter still holding its own unit shows fitness from its score: 99 minus
                // half the score clamped to 0..99, for example score 40 gives 79%. A substituted
                // slot shows 99%.
                if ((fitness = 99 - (lineupOrder[slot] > 10 ? 0 : clamp(GameState.homeTeam.players[slot].fatigue, 0, 99) >> 1)) < 10) {
                    textBuffer.append('0');
                }
                textBuffer.append(fitness);
                textBuffer.append("%");
            } else if (matchPaused) {
                textBuffer.append("--%");
            } else {
                textBuffer.append("99%");
            }
            drawTextLine(screenGraphics, textBuffer.toString(), 91, rowY - 1, 2, 4, textColor);
            int iconX = 93 - percentWidth - 6 - 9;
            rowY--;
            // The 9x9 clip shows one cell of a vertical strip of 9-pixel icons; the negative y
            // offset picks the row. Rank above 1 uses row 5, rank 1 uses row 4, otherwise iconType
            // 0..3 uses rows 0..3. The rowY decrement moves the cell up one pixel and is undone
            // below.
            screenGraphics.setClip(iconX, rowY, 9, 9);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(iconX, rowY, 9, 9);
            byte iconType = squadRecords[0 + unitId * 14 + 4];
            if (slot < 11 && lineupOrder[slot] < 11 && GameState.homeTeam.players[slot].cards > 0) {
                screenGraphics.drawImage(playerStatusIcons, iconX, rowY - 9 * (GameState.homeTeam.players[slot].cards > 1 ? 5 : 4), 20);
            } else if (iconType == 0) {
                screenGraphics.drawImage(playerStatusIcons, iconX, rowY, 20);
            } else if (iconType == 1) {
                screenGraphics.drawImage(playerStatusIcons, iconX, rowY - 9, 20);
            } else if (iconType == 2) {
                screenGraphics.drawImage(playerStatusIcons, iconX, rowY - 18, 20);
            } else {
                screenGraphics.drawImage(playerStatusIcons, iconX, rowY - 27, 20);
            }
            rowY++;
            screenGraphics.setClip(0, 0, 176, 220);
            screenGraphics.setColor(16777215);
            screenGraphics.drawLine(5, rowY + 13 - 4, 92, rowY + 13 - 4);
            rowY += 13;
        }
        screenGraphics.setColor(16777215);
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.drawLine(24, 55, 24, 195);
        // These two dividers border the 9-pixel icon column computed from percentWidth in the loop
        // above.
        int iconLeft = 93 - percentWidth - 7 - 9;
        screenGraphics.drawLine(iconLeft, 55, iconLeft, 195);
        int iconRight = 93 - percentWidth - 6;
        screenGraphics.drawLine(iconRight, 55, iconRight, 195);
        screenGraphics.setClip(0, 0, 176, 220);
        drawBevelOutline(98, 51, 71, 143, 4, 7104883);
        if (!compactView) {
            drawBevelFilled(102, 55, 63, boardImage.getHeight(), 4, 15394538, false);
        } else {
            drawBevelFilled(102, 55, 63, 135, 4, 15394538, false);
        }
        // The map is scaled by 352/256 and 281/256; a 64-pixel width becomes 88, giving a left
        // edge of (275-88)/2 = 93.
        int mapWidth = boardImage.getWidth() * 352 >> 8;
        int mapHeight = boardImage.getHeight() * 281 >> 8;
        setBounds((275 - mapWidth) / 2, 58 - mapHeight + boardImage.getHeight() + 2, mapWidth, mapHeight);
        // Anchor 17 is TOP|HCENTER, so the map is centred on x 137. Anchor 20 used elsewhere is
        // TOP|LEFT.
        screenGraphics.drawImage(boardImage, 137, 58, 17);
        for (int index = 0; index < 11; index++) {
            Slot slot;
            int role = (slot = GameState.teams[0].players[index]).role;
            computePoint(0, -(-16 + (slot.posX + 16) / 2 << 5), slot.posY << 5);
            if (GameState.homeTeam.players[index].status == 0) {
                drawPlayerMarker(pitchPointX - 3, pitchPointY - 3, role, index == activeSlot && !squadCursorHidden);
            }
        }
        String traits = "";
        int activeUnit = lineupOrder[activeSlot] % 42;
        if (!cutscene) {
            screenGraphics.setClip(117, 1, 32, 40);
            drawBackground();
        }
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(13816534);
        screenGraphics.fillArc(117, 33, 32, 16, 0, 360);
        GameApp.portrait.visible = true;
        GameApp.portrait.resetFrame();
        // idle sway: frames 0..4 then back, mirrored on the way back
        int pose;
        // The 400-tick cycle has 8 steps of 50 ticks. Steps 5..7 fold back to poses 3..1 with the
        // sprite flipped, and the +200 offset makes screenFrame 0 start at pose 4.
        if ((pose = (screenFrame + 200) % 400 / 50) > 4) {
            pose = 8 - pose;
            GameApp.portrait.flipped = true;
        } else {
            GameApp.portrait.flipped = false;
        }
        GameApp.portrait.setAnimation(79 + pose, false);
        byte kit;
        if (squadCursorHidden) {
            kit = 0;
        } else if ((squadRecords[0 + activeUnit * 14 + 7] & 7) == 0) {
            kit = 2;
        } else {
            kit = squadRecords[activeUnit * 14 + 9];
        }
        GameApp.portrait.sprite.draw(screenGraphics, 133, 41, GameApp.portrait.flipped, GameApp.portrait.mirrored,
                GameApp.portrait.frame, kit);
        for (int bit = 0; bit < 8; bit++) {
            if ((squadRecords[activeUnit * 14 + 6] & 1 << bit) != 0) {
                traits = new StringBuffer().append(traits).append("  | ").append(strings[230 + bit]).append(strings[457]).toString();
            }
        }
        int statOffset = 0 + activeUnit * 14;
        if (!compactView) {
            drawBevelFilled(102, 154, 63, 32, 4, 15394538, false);
            if (!traits.equals("")) {
                drawTitleBox(traits.trim(), 110, 175, 56, 13);
            }
            drawHexagon(138, 126, 16, activeSlot == 0 || activeSlot == 11);
            drawShapeFromTable(138, 126, 1, squadRecords, statOffset, 1, 16777215);
            int frames = GameApp.uiSprites.sprite.frameCount(34);
            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 34, screenFrame % frames, 161, 121, 0, 0);
            if (selectedSlot != -1) {
                int selectedOffset = 0 + lineupOrder[selectedSlot] % 42 * 14;
                int sameSlot = activeSlot == selectedSlot ? 1 : 0;
                drawShapeFromTableColored(138, 126, 1, squadRecords, selectedOffset, 2, 16777215, 49139);
                if (sameSlot == 0) {
                    drawBlendedRow(138, 126, 1, squadRecords, squadRecords, selectedOffset, statOffset);
                }
            }
            String positions = "";
            for (int bit = 0; bit < 4; bit++) {
                if ((squadRecords[0 + activeUnit * 14 + 7] & 7) == 0 && bit == 0) {
                    positions = new StringBuffer().append(positions).append(strings[225]).toString();
                } else if ((squadRecords[0 + activeUnit * 14 + 7] & 1 << bit - 1) != 0) {
                    if (positions != strings[466]) {
                        positions = new StringBuffer().append(positions).append(' ').toString();
                    }
                    positions = new StringBuffer().append(positions).append(strings[225 + bit]).toString();
                }
            }
            drawTextLine(screenGraphics, positions, 133, 158, 2, 2, 5);
            byte injury;
            if ((injury = squadRecords[0 + activeUnit * 14 + 12]) != 0) {
                drawTextLine(screenGraphics, strings[125 + injury - 1], 136, 168, 2, 2, 7);
            }
        } else {
            drawStatsTable(squadRecords, statOffset, activeSlot == 0 || activeSlot == 11);
        }
        drawScrollArrows(47, 125, 85, 0);
    }

    private static void drawStatsTable(byte[] stats, int offset, boolean isKeeper) {
        byte[] statIndices = playerStatOrder;
        // The keeper variant swaps labels 175 and 178 for 177 and 174.
        int[] labels = {175 + (isKeeper ? 2 : 0), 176, 174 + (isKeeper ? 0 : 4), 173, 180, 179};
        int compareOffset = offset;
        if (selectedSlot != -1) {
            compareOffset = 0 + lineupOrder[selectedSlot] % 42 * 14;
        }
        for (int row = 0; row < 6; row++) {
            drawTextLine(screenGraphics, strings[labels[row]], 136, 100 + row * 16, 2, 2, 4);
            if (selectedSlot != -1) {
                int ownColor = 4;
                int otherColor = 4;
                // Colour 7 marks whichever side has the lower stored value, which means the higher
                // displayed number.
                if (stats[statIndices[row] + offset] < stats[statIndices[row] + compareOffset]) {
                    ownColor = 7;
                } else if (stats[statIndices[row] + offset] > stats[statIndices[row] + compareOffset]) {
                    otherColor = 7;
                }
                // STAT_LETTERS only has indices 0..7, so a stored stat must stay within 0..7. A
                // lower stored value shows a higher number: 0 shows 95 and 7 shows 60.
                drawTextLine(screenGraphics, new StringBuffer().append("").append(qualityLevels[7 - stats[statIndices[row] + compareOffset]]).toString(), 103,
                        110 + row * 16 - 2, 2, 1, otherColor);
                drawTextLine(screenGraphics, new StringBuffer().append("").append(qualityLevels[7 - stats[statIndices[row] + offset]]).toString(), 169,
                        110 + row * 16 - 2, 2, 4, ownColor);
                // Adding 3 to each value keeps the divisor in drawRatioBar at 6 or more for stats
                // in 0..7. For example, stats 2 and 5 give 5*41/13 = 15 pixels of the first
                // colour.
                drawRatioBar(116, 110 + row * 16, 3 + stats[statIndices[row] + offset], 3 + stats[statIndices[row] + compareOffset]);
            } else {
                drawTextLine(screenGraphics, new StringBuffer().append("").append(qualityLevels[7 - stats[statIndices[row] + compareOffset]]).toString(), 103,
                        110 + row * 16 - 2, 2, 1, 4);
                // Stat 0 fills all 10 segments and stat 7 fills 3.
                drawSegmentBar(116, 110 + row * 16, 1, 10 - stats[statIndices[row] + offset]);
            }
        }
    }

    private static void drawSegmentBar(int barX, int barY, int colorMode, int progress) {
        int color = colorMode == 0 ? 255 : 16776960;
        int step = colorMode == 0 ? 6144 : -6144;
        screenGraphics.setClip(barX - 1, barY - 1, 43, 6);
        for (int segment = 0; segment < 10; segment++) {
            if (segment < progress) {
                // 6144 raises or lowers only the green byte by 24 per segment. Mode 0 runs from
                // pure blue to 216 green at segment 9; mode 1 runs from yellow down to 39 green.
                screenGraphics.setColor(color + segment * step);
                screenGraphics.fillRect(barX + segment * 4, barY, 4, 4);
            }
            screenGraphics.setColor(0);
            screenGraphics.drawLine(barX + segment * 4, barY, barX + segment * 4, barY + 4 - 1);
        }
        screenGraphics.setColor(0);
        screenGraphics.drawLine(barX + 41 - 1, barY - 1, barX + 41 - 1, barY + 4);
        screenGraphics.drawRect(barX, barY - 1, 40, 5);
        screenGraphics.setClip(0, 0, 176, 220);
    }

    private static void drawRatioBar(int barX, int barY, int leftValue, int rightValue) {
        // This splits the 41-pixel bar in proportion; the first value takes the left part and the
        // rest takes the remainder. The sum must not be zero.
        int split = leftValue * 41 / (leftValue + rightValue);
        screenGraphics.setClip(barX - 1, barY - 1, 43, 6);
        screenGraphics.setColor(16711680);
        screenGraphics.fillRect(barX, barY, split, 4);
        screenGraphics.setColor(65280);
        screenGraphics.fillRect(barX + split, barY, 41 - split, 4);
        screenGraphics.setColor(0);
        screenGraphics.drawLine(barX + split, barY - 1, barX + split, barY + 4);
        screenGraphics.drawRect(barX, barY - 1, 40, 5);
        screenGraphics.setClip(0, 0, 176, 220);
    }

    public static void moveSlot(int team, int from, int to) {
        // Stat records are 14 bytes per unit and 21 units per team, so a team's block is 294
        // bytes. Name and stat swaps must stay in step with each other.
        int fromOffset = team * 294 + from * 14;
        int toOffset = team * 294 + to * 14;
        // Only moves out of a starting slot do anything; a move from bench index 11 or above is
        // ignored.
        if (from < 11) {
            Slot slot = GameState.teams[team].players[from];
            if (to < 11) {
                GameState.swap(slot, GameState.teams[team].players[to]);
            } else {
                for (int k = 0; k < 14; k++) {
                    byte tmp = squadRecords[fromOffset + k];
                    squadRecords[fromOffset + k] = squadRecords[toOffset + k];
                    squadRecords[toOffset + k] = tmp;
                }
                String name = slotNames[team][from];
                slotNames[team][from] = slotNames[team][to];
                slotNames[team][to] = name;
                byte fromIndex = -1;
                byte toIndex = -1;
                if (screenState != 2 || matchPaused) {
                    for (byte k = 0; k < 21; k++) {
                        if (initialLineupOrder[team * 21 + k] == from) {
                            fromIndex = k;
                        }
                        if (initialLineupOrder[team * 21 + k] == to) {
                            toIndex = k;
                        }
                    }
                    byte tmp = initialLineupOrder[team * 21 + fromIndex];
                    initialLineupOrder[team * 21 + fromIndex] = initialLineupOrder[team * 21 + toIndex];
                    initialLineupOrder[team * 21 + toIndex] = tmp;
                }
                // A starter replaced from the bench loses its rank, and its stats are recomputed
                // for the current minute.
                slot.cards = 0;
                slot.refreshStats(minutes);
            }
            slot.turnFlag = minutes - 1;
            slot.refreshTurn(minutes);
        }
    }

    public static void trySwapSlots(int team, int first, int second) {
        if (first != second && (first < 11 || second < 11)) {
            if (first > second) {
                int tmp = first;
                first = second;
                second = tmp;
            }
            int base = 21 * team;
            // A bench move needs a substitution left, a bench entry not already spent (42 or
            // above), and the starter's slot in state 0.
            if (second >= 11 && (substitutionsLeft[team] == 0 || lineupOrder[base + second] >= 42 || GameState.teams[team].players[first].status != 0)) {
                return;
            }
            // This rejects any pairing that moves a starter into or out of index 0 or 11 unless
            // the other index is also 0 or 11. For example, 0 and 5 give (11*16)%121 = 55 and are
            // refused, while 0 and 11 give (11*22)%121 = 0 and are allowed.
            if (first * second % 11 == 0 && (first + 11) * (second + 11) % 121 != 0) {
                return;
            }
            // Outside live play, team 0 swaps straight away with no substitution bookkeeping.
            if (team != 1 && !matchPaused) {
                moveSlot(team, first, second);
                return;
            }
            // In play, two starter slots swap places. Any bench entry that points at either slot
            // is redirected, so the links between the two lists stay both ways.
            if (team != 1 && second < 11) {
                byte firstValue = lineupOrder[first];
                byte secondValue = lineupOrder[second];
                moveSlot(0, first, second);
                if (firstValue >= 11) {
                    lineupOrder[firstValue] = (byte) second;
                    lineupOrder[second] = firstValue;
                    lineupOrder[first] = secondValue >= 11 ? secondValue : (byte) first;
                }
                if (secondValue >= 11) {
                    lineupOrder[secondValue] = (byte) first;
                    lineupOrder[first] = secondValue;
                    lineupOrder[second] = firstValue >= 11 ? firstValue : (byte) second;
                }
                GameState.homeTeam.players[first].resetSlot();
                GameState.homeTeam.players[second].resetSlot();
                return;
            }
            // This counts bench entries that are linked to a starter (below 11) or spent (42 and
            // above), stopping at 3. At 3, a new pairing of an unlinked starter with a bench unit
            // is refused.
            byte usedSubs = 0;
            for (int k = 0; k < 10; k++) {
                if (lineupOrder[base + 11 + k] < 11 || lineupOrder[base + 11 + k] >= 42) {
                    usedSubs++;
                }
                if (usedSubs > 2) {
                    break;
                }
            }
            if (usedSubs > 2 && lineupOrder[base + first] < 11 && lineupOrder[base + second] > 10) {
                return;
            }
            byte target;
            if ((target = lineupOrder[base + first]) > 10 && target != second) {
                lineupOrder[base + first] = lineupOrder[base + target];
                lineupOrder[base + target] = target;
            }
            if (target != second && lineupOrder[base + second] < 11) {
                moveSlot(team, lineupOrder[base + first], lineupOrder[base + second]);
            } else {
                byte tmp = lineupOrder[base + first];
                lineupOrder[base + first] = lineupOrder[base + second];
                lineupOrder[base + second] = tmp;
            }
            lastSubstitutionTeam = team;
            return;
        }
    }

    public static void commitSubstitutions(int team) {
        int remaining = substitutionsLeft[team];
        int base = 21 * team;
        for (int k = 0; k < 10; k++) {
            if (lineupOrder[base + 11 + k] < 11) {
                // Committed substitutions fill three entries per team in order. With substitutionsLeft at
                // 3 the first goes to 3*team+0, then +1 and +2. In substitutionPairs the outgoing ids use
                // 6*team+3..5 and the incoming ids use 6*team+0..2.
                substitutedSlots[3 * team + 3 - substitutionsLeft[team]] = lineupOrder[base + 11 + k];
                substitutionPairs[6 * team + 6 - substitutionsLeft[team]] = lineupOrder[base + 11 + k];
                substitutionsLeft[team]--;
                // This marks the bench entry as spent: any value of 42 or more fails the check in
                // trySwapSlots, and 53+k % 42 still gives this bench unit's own index 11+k.
                lineupOrder[base + 11 + k] = (byte) (53 + k);
            } else if (lineupOrder[base + 11 + k] < 42) {
                lineupOrder[base + 11 + k] = (byte) (11 + k);
            }
        }
        // Starter entries above 10 record which unit came on, then every starter entry resets to
        // its own index.
        for (int k = 0; k < 11; k++) {
            if (lineupOrder[base + k] > 10) {
                substitutionPairs[6 * team + 3 - remaining] = lineupOrder[base + k];
                remaining--;
            }
            lineupOrder[base + k] = (byte) k;
        }
    }

    private static void drawCupLeagueFixtures() {
        screenGraphics.setClip(0, 0, 176, 220);
        drawBevelOutline(5, 38, 162, 113, 4, 7104883);
        drawBevelFilled(5, 56, 162, 93, 4, 13816534, true);
        String title;
        if (competitionKind == 1) {
            int firstStage;
            if (currentScreen == 115 && (competitionId != 3 || !returnLeg)) {
                firstStage = 4;
            } else {
                firstStage = 3;
            }
            if (!knockoutPhase) {
                title = strings[210];
            } else {
                title = strings[211 + stage - firstStage];
            }
        } else {
            title = strings[29];
        }
        drawButton(13, 40, title, 1, 1, 2, false);
        rowCount = 0;
        // Each entry is 4 shorts: two ids at 0..1 and two scores at 2..3. The list ends at a -1 id
        // or at entrantCount/2 rows, whichever comes first.
        while (rowCount < entrantCount >> 1 && fixtureList[rowCount * 4] != -1) {
            rowCount++;
        }
        rowY = scrollY;
        for (int row = 0; row < rowCount; row++) {
            // Without a profile in mode 1, every pair of rows gets a group header lettered A, B
            // and so on, which adds 28 pixels.
            if (row % 2 == 0 && !knockoutPhase && competitionKind == 1) {
                rowY += 24;
                if (rowY > 55 + fontLineHeights[2] && rowY < 138 - fontLineHeights[2]) {
                    drawTextLine(screenGraphics, new StringBuffer().append(strings[209]).append(" ").append((char) (65 + (row >> 1))).toString(), 25,
                            rowY + 3, 2, 1, 5);
                }
                rowY += 4;
            }
            rowY += 15;
            // Rows are drawn only inside the visible band 67..138.
            if (rowY > 67 && rowY < 138) {
                // which of the two entries is drawn on the left
                int side = 0;
                if (competitionId == 3) {
                    if (currentScreen == 115) {
                        // side picks which of the two entries goes on the left; its score is taken
                        // from 2+side and the other entry's score from 3-side.
                        side = returnLeg && stage >= 3 || stage == 1 && !returnLeg || stage == 2 || stage == 7 ? 0 : 1;
                    } else {
                        side = returnLeg && stage < 6 ? 1 : 0;
                    }
                }
                // The entry matching currentIds[0] blinks, shown for 5 ticks and hidden for 5.
                if (fixtureList[row * 4 + side] != currentIds[0] || screenFrame % 10 < 5) {
                    drawTeamFlag(screenGraphics, slotTeams[fixtureList[row * 4 + side]], 25, rowY);
                    drawFlagBorder(screenGraphics, 25, rowY);
                }
                drawTextLine(screenGraphics, teamShortNames[slotTeams[fixtureList[row * 4 + side]]], 44, rowY + 3, 2, 1, 5);
                if (fixtureList[row * 4 + (1 - side)] != currentIds[0] || screenFrame % 10 < 5) {
                    drawTeamFlag(screenGraphics, slotTeams[fixtureList[row * 4 + (1 - side)]], 138, rowY);
                    drawFlagBorder(screenGraphics, 138, rowY);
                }
                drawTextLine(screenGraphics, teamShortNames[slotTeams[fixtureList[row * 4 + (1 - side)]]], 132, rowY + 3, 2, 4, 5);
                if (currentScreen == 115) {
                    drawTextLine(screenGraphics, new StringBuffer().append(fixtureList[row * 4 + 2 + side]).append(strings[462]).append(fixtureList[row * 4 + 3 - side])
                            .toString(), 89, rowY + 3, 2, 2, 5);
                } else {
                    drawTextLine(screenGraphics, strings[463], 88, rowY + 3, 2, 2, 5);
                }
            }
        }
        // The list scrolls up one pixel per frame. It restarts at 120 once its estimated height
        // has passed y 31; for example, 4 rows without headers span 72, so it restarts below -41.
        scrollY--;
        if (scrollY + rowCount * (!knockoutPhase && competitionKind == 1 ? 3 : 2) * 18 / 2 < 31) {
            scrollY = 120;
        }
    }
    public static boolean needsRepaint;
    private static byte[] resourceData;
    private static byte[] spriteData;
    private static Hud activeAnimation;
    private static Image titleImage;
    private static Image menuImage;
    private static Image iconImage;
    public static byte[] tableData;

    private static void drawFixtures() {
        short flagTeam = -1;
        screenGraphics.setClip(0, 0, 176, 220);
        drawBevelOutline(5, 38, 162, 113, 4, 7104883);
        drawBevelFilled(5, 56, 162, 93, 4, 13816534, true);
        if (competitionKind == 4) {
            int offset;
            if (currentScreen == 115 && (competitionId != 3 || !returnLeg)) {
                offset = 4;
            } else {
                offset = 3;
            }
            if (!knockoutPhase) {
                drawButton(13, 40, strings[210], 1, 1, 2, false);
            } else {
                // The round title index shifts with offset, so round 19 with offset 4 gives
                // strings[211].
                drawButton(13, 40, strings[211 + stage - 15 - offset], 1, 1, 2, false);
            }
        }
        rowCount = 0;
        // Rounds up to 14 list 28 fixtures and rounds 15 to 18 list 8. Later rounds stop at the
        // first row whose home slot is -1, with at most 4 rows.
        if (stage <= 14) {
            rowCount = 28;
        } else if (stage <= 18) {
            rowCount = 8;
        } else {
            while (rowCount < 4 && fixtureList[rowCount * 4] != -1) {
                rowCount++;
            }
        }
        rowY = scrollY;
        for (int row = 0; row < rowCount; row++) {
            // group header before each group of fixtures
            if (row % (stage > 14 ? 2 : 4) == 0 && !knockoutPhase
                    && (competitionKind == 1 || competitionKind == 4)) {
                rowY += 24;
                if (rowY > 55 + fontLineHeights[2] && rowY < 138 - fontLineHeights[2]) {
                    drawTextLine(screenGraphics, new StringBuffer().append(strings[209]).append(" ")
                            .append((char) (65 + (row >> (stage > 14 ? 1 : 2)))).toString(), 25, rowY + 3,
                            2, 1, 4);
                }
                rowY += 4;
            }
            rowY += 15;
            // Only rows between y 67 and 138 are drawn, but every row still advances rowY.
            if (rowY > 67 && rowY < 138) {
                // A fixture with an empty slot (-1) is remembered by its filled team. That team is
                // then drawn alone, with strings[430], on the fourth row of the group.
                if (slotTeams[fixtureList[row * 4 + 1]] == -1 || slotTeams[fixtureList[row * 4 + 0]] == -1) {
                    flagTeam = slotTeams[fixtureList[row * 4 + 1]] == -1 ? slotTeams[fixtureList[row * 4 + 0]]
                            : slotTeams[fixtureList[row * 4 + 1]];
                }
                if (row % 4 == 3 && flagTeam != -1 && stage < 15) {
                    if (fixtureList[row * 4 + 1] != currentIds[0] && fixtureList[row * 4 + 0] != currentIds[0]
                            || screenFrame % 10 < 5) {
                        drawTeamFlag(screenGraphics, flagTeam, 25, rowY);
                        drawFlagBorder(screenGraphics, 25, rowY);
                    }
                    drawTextLine(screenGraphics, strings[430], 44, rowY + 3, 2, 1, 4);
                    flagTeam = -1;
                } else {
                    if (fixtureList[row * 4 + 0] != currentIds[0] || screenFrame % 10 < 5) {
                        drawTeamFlag(screenGraphics, slotTeams[fixtureList[row * 4 + 0]], 25, rowY + 2);
                        drawFlagBorder(screenGraphics, 25, rowY + 2);
                    }
                    drawTextLine(screenGraphics, teamShortNames[slotTeams[fixtureList[row * 4 + 0]]], 44, rowY + 3, 2, 1, 4);
                    if (fixtureList[row * 4 + 1] != currentIds[0] || screenFrame % 10 < 5) {
                        drawTeamFlag(screenGraphics, slotTeams[fixtureList[row * 4 + 1]], 138, rowY + 2);
                        drawFlagBorder(screenGraphics, 138, rowY + 2);
                    }
                    drawTextLine(screenGraphics, teamShortNames[slotTeams[fixtureList[row * 4 + 1]]], 132, rowY + 3, 2, 4, 4);
                    if (currentScreen == 115) {
                        drawTextLine(screenGraphics, new StringBuffer().append(fixtureList[row * 4 + 2 + 0]).append(strings[462])
                                .append(fixtureList[row * 4 + 3 - 0]).toString(), 89, rowY + 3, 2, 2, 4);
                    } else {
                        drawTextLine(screenGraphics, strings[463], 88, rowY + 3, 2, 2, 4);
                    }
                }
            }
        }
        scrollY--;
        // Restarts the scroll once the whole list has passed. With 28 group rows and factor 2 the
        // span is 28*2*18/2 = 504, so scrollY jumps back to 100 once it falls below -304.
        if (scrollY + rowCount * (!knockoutPhase && competitionKind == 4 ? 3 : 2) * 18 / 2
                < (stage > 14 ? 55 : 200)) {
            scrollY = 100;
        }
    }

    public static void updateGoalText() {
        int goalIndex;
        // At least one goal must have been counted, because with none the index would be -1.
        // goalRecords holds up to 100 records of 6 bytes: byte 1 is the player id and byte 3 the
        // minute. Goals past the hundredth reuse record 99.
        if ((goalIndex = GameState.homeTeam.score + GameState.awayTeam.score - 1) > 99) {
            goalIndex = 99;
        }
        // When bytes 0 and 2 differ, the side comes from byte 2 and strings[428] is appended to
        // the name.
        if (goalRecords[goalIndex * 6] != goalRecords[goalIndex * 6 + 2]) {
            if (goalRecords[goalIndex * 6 + 2] == 0) {
                goalSide = 0;
                goalText = getScorerName(goalIndex, goalSide);
            } else {
                goalSide = 1;
                goalText = slotNames[1][goalRecords[goalIndex * 6 + 1]];
            }
            goalText = new StringBuffer().append(goalText).append(strings[428]).toString();
        } else if (goalRecords[goalIndex * 6] == 0) {
            goalSide = 0;
            goalText = getScorerName(goalIndex, goalSide);
        } else {
            goalSide = 1;
            goalText = slotNames[1][goalRecords[goalIndex * 6 + 1]];
        }
        goalText = new StringBuffer().append(goalText).append(" ").append(goalRecords[goalIndex * 6 + 3]).append("'")
                .toString();
    }

    private static String getScorerName(int goalIndex, int side) {
        for (int i = 0; i < (competitionKind == 4 ? 21 : 21); i++) {
            // Player ids are matched against byte 8 of the 14-byte squadRecords records. Only the
            // side equal to homeTeam.side gets a real name; the other side gets controlledName,
            // which starts as null. If no id matches, the result is "".
            if (goalRecords[goalIndex * 6 + 1] == squadRecords[0 + i * 14 + 8]) {
                if (side != GameState.homeTeam.side) {
                    return controlledName;
                }
                return new StringBuffer().append(slotNames[side][i]).append(" ").toString();
            }
        }
        return "";
    }

    private static void drawPanelIcon(int x, int y, int state) {
        // panelIconWidth and clipHeight must be set before this is called.
        screenGraphics.setClip(x, y, panelIconWidth, panelIconHeight);
        if (state == 1) {
            screenGraphics.drawImage(panelIconAlt, x, y, 0);
            return;
        }
        screenGraphics.drawImage(panelIcon, x, y, 0);
    }

    private static void drawBackdrop(boolean skipView, boolean withScanlines) {
        screenGraphics.setClip(0, 0, 176, 220);
        // The match view is redrawn only during an active match that is not loading.
        if (!skipView && matchPaused && !pausedInReplay) {
            drawView(viewLeft, viewTop);
            drawEntities();
        }
        if (withScanlines && scanlineImage != null) {
            screenGraphics.setClip(0, 0, 176, 220);
            // A scanline on every second row takes 110 draws.
            for (int y = 0; y < 220; y += 2) {
                screenGraphics.drawImage(scanlineImage, 0, y, 0);
            }
        }
    }

    private static void drawTitleAndSoftKeys(String title, boolean showRightKey, boolean showLeftKey) {
        drawLogo(0, 0);
        resetClip();
        String trimmed;
        measureText(trimmed = title.trim(), 0);
        drawTextLine(screenGraphics, trimmed, 5, 3, 0, 1, 0);
        // Soft-key frames shift by 3 on screen 3, and on screen 124 during a match.
        int frameOffset = currentScreen != 3 && (currentScreen != 124 || !matchPaused) ? 0 : 3;
        if (showRightKey) {
            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 8 + frameOffset, 0, 0, 206, 0, 0);
            drawTextLine(screenGraphics, strings[currentScreen == 114 ? 446 : 279], 156, 219, 1, 10, 3);
        }
        if (showLeftKey) {
            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 7 + frameOffset, 0, 0, 206, 0, 0);
            drawTextLine(screenGraphics, strings[currentScreen == 120 ? 21 : 278], 20, 219, 1, 10, 3);
        }
    }

    private static void drawLogo(int x, int y) {
        int animation = 0;
        if (currentScreen == 3 || currentScreen == 124 && matchPaused || currentScreen == 121 && matchPaused) {
            animation = 1;
        }
        GameApp.uiSprites.setAnimation(animation, false);
        GameApp.uiSprites.sprite.draw(screenGraphics, x, y, false, false, GameApp.uiSprites.frame, 0);
    }

    private static void drawScrollingTitle() {
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(0);
        // A black 17 px band with a 15 px coloured strip inside leaves a 1 px border above and
        // below.
        screenGraphics.fillRect(0, 20, 176, 17);
        screenGraphics.setColor(screenState == 4 ? 4766212 : 1515606);
        screenGraphics.fillRect(0, 21, 176, 15);
        screenGraphics.setClip(0, 21, 176, 15);
        textWidth = drawTextLine(screenGraphics, titleTickerText, titleTickerX, 28, 2, 17, 3);
        // Moves 3 px per frame. The text restarts at the right edge once it is wholly past the
        // left edge, and tickerLooped is set.
        titleTickerX -= 3;
        if (titleTickerX + textWidth < 0) {
            titleTickerX = 176;
            tickerLooped = true;
        }
        screenGraphics.setClip(0, 0, 176, 220);
    }

    private static void drawTitleBox(String text, int x, int y, int width, int height) {
        clipLeft = x + 1;
        clipRight = x + width - 2;
        int frame = 12;
        // Frame 12 is used up to width 72, frame 13 up to 90, and frame 14 above that.
        if (width > 72) {
            if (width > 90) {
                frame = 14;
            } else {
                frame = 13;
            }
        }
        GameApp.uiSprites.sprite.drawFrame(screenGraphics, frame, 0, x, y + 2, 0, 0);
        // clipEnabled is raised only for this one text draw.
        clipEnabled = true;
        textWidth = drawTextLine(screenGraphics, text, titleTickerX, y + height / 2, 2, 17, 4);
        clipEnabled = false;
        // Shares titleTickerX with drawScrollingTitle. The text moves 3 px per call and restarts at
        // clipRight once its end passes x+4.
        titleTickerX -= 3;
        if (titleTickerX + textWidth < x + 4) {
            titleTickerX = clipRight;
            tickerLooped = true;
        }
    }

    private static void drawLabelBox(String text, int x, int y, int width, int height, int color) {
        screenGraphics.setClip(0, 0, 176, 220);
        clipLeft = x;
        clipRight = x + width - 2;
        screenGraphics.setColor(color);
        screenGraphics.fillRect(x, y, width, height);
        // Keeps its own altScrollX, so it scrolls apart from titleTickerX. Text colour 3 goes with
        // the fill colour 4766212, 4 with any other.
        int labelTextColor = color == 4766212 ? 3 : 4;
        textWidth = drawTextLine(screenGraphics, text, altScrollX, y + height / 2, 2, 17, labelTextColor);
        altScrollX -= 3;
        if (altScrollX + textWidth < x) {
            altScrollX = clipRight;
            tickerLooped = true;
        }
    }

    private static int drawWrappedText(String text, int x, int y, int lineHeight, int unusedParam, int anchor,
            int wrapColor, int maxLines) {
        // unusedParam is ignored. Lines split on '^' and the step grows by 4/3.
        return drawWrappedLines(text, x, y, lineHeight, anchor, wrapColor, maxLines, false, false);
    }

    private static int drawWrappedLines(String text, int x, int y, int lineHeight, int anchor, int linesColor, int maxLines,
            boolean splitOnSpace, boolean exactLineHeight) {
        int width = measureMaxLineWidth(text);
        int left = x;
        if ((anchor & 4) != 0) {
            left -= width;
        } else if ((anchor & 2) != 0) {
            left -= width >> 1;
        }
        // The left edge is clamped at 14 and text wraps before 162, leaving 14 px margins on the
        // 176 px screen.
        if (left < 14) {
            left = 14;
        }
        String wrapped = fitText(text, left, 162);
        if (!exactLineHeight) {
            // Scales the step by 4/3 in integer arithmetic, so 9 becomes 12.
            lineHeight = lineHeight * 4 / 3;
        }
        if (wrapped == null) {
            return 0;
        }
        int length = wrapped.length();
        int start = 0;
        int lines = 0;
        int highlighted = 0;
        while (start < length) {
            int end;
            // '^' (94) separates lines, or space (32) when splitOnSpace is set.
            if ((end = wrapped.indexOf(splitOnSpace ? 32 : 94, start)) == -1) {
                end = length;
            }
            if (y > 0 && y < 220) {
                String line = wrapped.substring(start, end);
                if (currentScreen == 119 || currentScreen == 113 || currentScreen == -1) {
                    // In texts over 300 characters, the second line starting with '-' gets the app
                    // property named by strings[492] appended. highlighted counts the earlier '-'
                    // lines.
                    if (highlighted == 1 && wrapped.length() > 300 && line != null && !line.equals("")
                            && line.trim().charAt(0) == '-') {
                        line = new StringBuffer().append(line).append(" ")
                                .append(((MIDlet) GloftRF08.instance).getAppProperty(strings[492])).toString();
                    }
                    screenGraphics.setColor(16777215);
                    // lines starting with '-' are drawn highlighted
                    if (line.length() != 0 && line.charAt(0) == '-') {
                        screenGraphics.setColor(16776960);
                        line = line.substring(1, line.length());
                    }
                }
                if (currentScreen != 119 && currentScreen != 121 && currentScreen != 113 && currentScreen != -1) {
                    int linesFont = 2;
                    if ((!confirmPending || !confirmDone) && currentScreen == 113) {
                        linesFont = 1;
                    }
                    if (maxLines == -1) {
                        drawTextLine(screenGraphics, line, x, y, linesFont, anchor, linesColor);
                    } else if (y >= textWindowTop && y <= textWindowTop + lineHeight * (maxLines - 1)) {
                        drawTextLine(screenGraphics, line, x, y, linesFont, anchor, linesColor);
                    }
                } else if (y >= 56 && y <= 164 - fontLineHeights[2] * 2) {
                    if (currentScreen != 119 && currentScreen != 113) {
                        if (currentScreen == -1) {
                            drawTextLine(screenGraphics, line, x, y, 2, 1, 5);
                        } else {
                            drawTextLine(screenGraphics, line, x, y, 2, 1, 5);
                        }
                    } else {
                        drawTextLine(screenGraphics, line, x, y, 2, 2, 5);
                    }
                }
            }
            String segment;
            if ((currentScreen == 119 || currentScreen == 121 || currentScreen == 113 || currentScreen == -1)
                    && (segment = wrapped.substring(start, end)) != null && !segment.equals("")
                    && segment.trim().charAt(0) == '-') {
                highlighted++;
            }
            y += lineHeight;
            start = end + 1;
            lines++;
        }
        // Counts every line, whether it was drawn or not.
        return lines;
    }

    private static void drawLoadingScreen() {
        if (stateFrame == 0) {
            return;
        }
        screenGraphics.setClip(0, 0, 176, 220);
        if (firstRun) {
            fillScreen(0);
            if (logoAnimation != null) {
                logoAnimation.sprite.draw(screenGraphics, 88, 110, false, false, logoAnimation.frame, 0);
            }
            // The first-run bar starts 43 of 73 full, so it is full at stateFrame 30.
            drawProgressBar(58, 165, 60, stateFrame + 43, 73);
            return;
        }
        // The full-screen fill runs only once per reset.
        if (loadingClearPending) {
            fillScreen(29238);
            loadingClearPending = false;
        }
        drawBevelOutline(19, 99, 138, 42, 4, 7104883);
        drawBevelFilled(19, 99, 138, 42, 4, 13816534, true);
        drawTextLine(screenGraphics, strings[318], 88, 114, 2, 18, 5);
        if (stateFrame != 0) {
            drawProgressBar(48, 128, 80, stateFrame, 30);
        }
    }

    public static void drawInfoPanel(int progress, int total) {
        if (progress == 0) {
            return;
        }
        screenGraphics.setClip(0, 0, 176, 220);
        // The black clear runs once, then waits for isDirty to be set again.
        if (isDirty) {
            fillScreen(0);
            isDirty = false;
        }
        drawBevelOutline(19, 99, 138, 42, 4, 7104883);
        drawBevelFilled(19, 99, 138, 42, 4, 13816534, true);
        drawTextLine(screenGraphics, strings[318], 88, 114, 2, 18, 5);
        if (progress != 0) {
            drawProgressBar(48, 128, 80, progress, total);
        }
    }

    private static void drawSoundPrompt() {
        drawBevelOutline(8, 74, 156, 65, 4, 7170676);
        drawBevelFilled(8, 74, 156, 65, 4, 16777215, true);
        int frameCount = GameApp.uiSprites.sprite.frameCount(4);
        // The cursor animation advances one frame every 2 stateFrame steps and sits on the
        // selected row, at y 100 or 120. The other icon takes the other row.
        GameApp.uiSprites.sprite.drawFrame(screenGraphics, 4, (stateFrame >> 1) % frameCount, 32,
                activeSlot == 0 ? 100 : 120, 0, 0);
        GameApp.uiSprites.sprite.drawFrame(screenGraphics, 2, 0, 32, activeSlot == 0 ? 120 : 100, 0, 0);
        screenGraphics.setColor(16777215);
        drawTextLine(screenGraphics, strings[399 + (currentScreen == 16 ? 1 : 0)], 88, 74 + fontLineHeights[2], 1, 2, 4);
        choiceIds = new int[]{238, 239};
        drawTextLine(screenGraphics, strings[238], 88, 100 + fontLineHeights[1] / 2, 1, 2, activeSlot == 0 ? 1 : 0);
        drawTextLine(screenGraphics, strings[239], 88, 120 + fontLineHeights[1] / 2, 1, 2, activeSlot == 1 ? 1 : 0);
        drawCommandBar(21, false);
    }

    private static String fitText(String text, int x, int maxX) {
        // Wraps only when the widest line would pass maxX.
        if (x + measureMaxLineWidth(text) > maxX) {
            text = wrapToWidth(text, maxX - x);
        }
        return text;
    }

    private static int measureMaxLineWidth(String text) {
        int i = 0;
        int lineStart = 0;
        int maxWidth = 0;
        // Text without '^' is measured as a single line.
        if (text.indexOf(94) == -1) {
            return measureText(text, 2);
        }
        for (; i < text.length(); i++) {
            if (text.charAt(i) == '^' || i == text.length() - 1) {
                String line = "";
                if (lineStart < i) {
                    line = text.substring(lineStart, i);
                }
                int width = measureText(line, 2);
                if (maxWidth < width) {
                    maxWidth = width;
                }
                lineStart = i + 1;
            }
        }
        return maxWidth;
    }

    /**
     * Joins each single '^' break into the text but keeps "^^" as a paragraph break, then refills
     * lines narrower than maxWidth. When a line is full it backs up to its last space. For example
     * "one^two" becomes "one two" before refilling.
     */
    private static String wrapToWidth(String text, int maxWidth) {
        int lineStart = 0;
        int lineEnd = 1;
        String result = "";
        int i = 0;
        // drop single line breaks, keeping words apart with a space
        while (i < text.length()) {
            if (i != 0 && i != text.length() - 1 && text.charAt(i - 1) != '^' && text.charAt(i) == '^'
                    && text.charAt(i + 1) != '^') {
                String head = text.substring(0, i);
                String tail = text.substring(i + 1, text.length());
                String separator = "";
                if (text.charAt(i - 1) != ' ' && text.charAt(i + 1) != ' ') {
                    separator = " ";
                    // Steps over the inserted space, so the scan resumes at the first character of
                    // the tail.
                    i++;
                }
                text = new StringBuffer().append(head).append(separator).append(tail).toString();
                continue;
            }
            i++;
        }
        do {
            int width;
            if ((width = measureText(text.substring(lineStart, lineEnd), 2)) < maxWidth
                    && text.charAt(lineEnd) != '^') {
                lineEnd++;
            } else {
                if (text.charAt(lineEnd) != '^') {
                    if (text.charAt(lineEnd) == ' ') {
                        lineEnd--;
                    }
                    // Backs up to the last space in the line. A line with no space is cut mid-word
                    // at the width limit instead.
                    for (; lineEnd >= 0 && text.charAt(lineEnd) != ' '
                            && text.substring(lineStart, lineEnd).indexOf(32) != -1; lineEnd--) {}
                }
                result = new StringBuffer().append(result).append(text.substring(lineStart, lineEnd)).append("^")
                        .toString();
                // The next line starts after the break character and is at least one character
                // long.
                lineEnd = (lineStart = lineEnd + 1) + 1;
            }
        } while (lineEnd < text.length());
        int length = text.length();
        return new StringBuffer().append(result).append(text.substring(lineStart, length)).toString();
    }

    private static void drawHintScreen() {
        if (stateFrame == 0) {
            return;
        }
        fillScreen(5133);
        drawBevelOutline(14, 32, 146, 138, 4, 7104883);
        drawBevelFilled(14, 32, 146, 138, 4, 13816534, true);
        GameApp.uiSprites.sprite.drawFrame(screenGraphics, 31, 0, 33, 42, 0, 0);
        drawTextLine(screenGraphics, strings[251], 88, 42 + fontLineHeights[1] / 2 - 2, 1, 2, 1);
        int hint = loadingHint[0];
        String hintText;
        // Fewer lines start the hint lower: 2 lines start at 80 + 4*10 = 120.
        drawWrappedText(hintText = wrapToWidth(strings[319 + hint], 138), 88, 80 + (6 - countLines(hintText)) * 10,
                9, 1, 2, 5, -1);
        if (lineupTopRow >= 1 || screenState != 10) {
            if (trainingMode == 2) {
                drawTextLine(screenGraphics, strings[111], 88, 152, 2, 2, 5);
            } else if (trainingMode == 6) {
                drawTextLine(screenGraphics, strings[109 + GameState.messageIndex], 88, 152, 2, 2, 5);
            } else if (stateFrame < 7) {
                if (teamNames[0] != null) {
                    drawTextLine(screenGraphics, new StringBuffer().append(teamNames[0]).append(" ").append(strings[429])
                            .append(" ").append(teamNames[1]).toString(), 88, 152, 2, 2, 5);
                }
            } else if ((stateFrame - 7) / 3 < 11) {
                drawTextLine(screenGraphics, slotNames[0][(stateFrame - 7) / 3], 88, 152, 2, 2, 5);
            }
        }
        drawProgressBar(48, 163, 80, stateFrame, 38);
        if (hintSprites != null && hint < hintSprites.length && hintSprites[hint] != null) {
            // Level animations are painted only under hints of at most 4 lines. Each record keeps
            // the animation index in byte 0, a short at byte 1, x in byte 3, a short y at byte 4
            // (drawn 41 px higher), the flag in byte 6 and the last paint argument in byte 7.
            if (countLines(hintText) <= 4) {
                for (int i = 0; i < hintSprites[hint].length; i++) {
                    Hud.huds[hintSprites[hint][i][0]]
                            .draw(screenGraphics, hintSprites[hint][i][3] * 176 / 176,
                            (readShort(hintSprites[hint][i], 4) - 5) * 220 / 220 + 2 - 38,
                            hintSprites[hint][i][6] == 1, false, readShort(hintSprites[hint][i], 1), hintSprites[hint][i][7]);
                }
            }
            return;
        }
    }

    private static void drawProgressBar(int x, int y, int width, int value, int maxValue) {
        screenGraphics.setClip(0, 0, 176, 220);
        if (firstRun) {
            screenGraphics.setColor(1515606);
            screenGraphics.fillRect(x, y + 2, width, 1 + (firstRun ? 1 : 0));
            screenGraphics.setColor(16742144);
            if (value > maxValue) {
                value = maxValue;
            }
            // maxValue must be nonzero. Clamping value keeps the fill within width.
            screenGraphics.fillRect(x, y + 2, value * width / maxValue, 1 + (firstRun ? 1 : 0));
            screenGraphics.setColor(13421772);
            screenGraphics.drawRect(x - 2, y, width + 3, 4 + (firstRun ? 1 : 0));
            return;
        }
        screenGraphics.setColor(16777215);
        screenGraphics.fillRect(x, y, width, 4);
        screenGraphics.setColor(0);
        screenGraphics.drawRect(x, y, width - 1, 3);
        screenGraphics.setColor(16742144);
        if (value > maxValue) {
            value = maxValue;
        }
        // The fill is inset by 1 px on each side: 15 of 30 on an 80 px bar fills 38 px. At value 0
        // the width is -2 and nothing is filled.
        screenGraphics.fillRect(x + 1, y + 1, value * width / maxValue - 2, 2);
    }

    private static void drawButton(int x, int y, String text, int buttonFont, int buttonColor, int anchor, boolean highlighted) {
        screenGraphics.setClip(0, 0, 176, 220);
        if (highlighted) {
            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 16, 1, x, y, 0, 0);
            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 14, 0, x + 29, y + 2, 0, 0);
        } else {
            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 31, 0, x + 20, y + 1, 0, 0);
        }
        int textY = y + (buttonFont == 2 ? 3 : 2);
        // Anchor bit 2 centres the text on the screen at x 88 and ignores x.
        if ((anchor & 2) != 0) {
            drawTextLine(screenGraphics, text, 88, textY, buttonFont, anchor, buttonColor);
            return;
        }
        drawTextLine(screenGraphics, text, x, textY, buttonFont, anchor, buttonColor);
    }
    public static boolean optionFlag;
    public static int menuValue;
    public static int menuIndex;
    private static boolean footerFlag;

    /**
     * This advances animStep by one per call. The caller must zero animStep, slideX and slideY
     * before starting a new message.
     */
    private static void drawSetPieceBanner(String text) {
        screenGraphics.setClip(0, 29, 176, 43);
        if (animStep < 23) {
            screenGraphics.setColor(16777215);
            // draw bubble ("inset line") outline
            screenGraphics.drawLine(0, 29 + slideY, animStep * 36, 29 + slideY);
            // At 36 px per step the two lines cross the full 176 px width by step 5 (5 * 36 =
            // 180).
            screenGraphics.drawLine(176 - animStep * 36, 70 - slideY, 176, 70 - slideY);
        } else {
            screenGraphics.setColor(16777215);
            screenGraphics.drawLine(slideX, 29 + slideY, 176, 29 + slideY);
        }

        if (animStep > 4) {
            if (GameState.subPhase == 0 && GameState.phase >= 3 && GameState.phase <= 8 && matchPeriod != 99) {
                if (animStep == 5) {
                    // Guarded by animStep == 5 so the track starts only once per animation.
                    playSound(5);
                }
            }
            screenGraphics.setColor(16739340);
            screenGraphics.fillRect(0, 30 + slideY, 176, 40 - slideY * 2);
            screenGraphics.setClip(0, 16, 176, 220);
            int dialBevelX = 158 - bubbleImage.getWidth();
            if (animStep < 17) {
                screenGraphics.drawImage(bubbleImage, dialBevelX, 21, 0);
            }
            if (animStep < 18) {
                // draw the text
                drawTextLine(screenGraphics, text, dialBevelX >> 1, 50, 0, 18, 0);
            }

            // deflate the bubble
            if (animStep > 17 && animStep < 23) {
                // Five steps of 4 take slideY to 20, where the fill height 40 - slideY * 2 reaches
                // 0.
                slideY += 4;
            }

            if (animStep > 22) {
                // 88 px per step clears the 176 px line in two frames.
                slideX += 88;
            }
        }
        animStep++;
    }

    private static void drawScoreBanner() {
        if (GameState.phase != 1) {
            // The value entering here is the base height reset at the end of the previous panel
            // draw, so modes other than 1 use three quarters of it. For example, with
            // fontLineHeights[2] = 10 the base is 42 and this gives 31. The trainingMode == 2 return
            // below skips that reset, so the reduced value carries into the next call.
            bannerHeight = bannerHeight * 3 / 4;
        }

        if (trainingMode == 2) {
            return;
        }
        screenGraphics.setClip(0, 0, 176, 220);
        drawWipe(136, bannerHeight, 50, 16739340);
        if (animStep > 4 && animStep < 45) {
            // In mode 1 the row is raised 6 px so the status line fits below it.
            int rowTopY = 137 + (bannerHeight >> 1) - (GameState.phase == 1 ? 6 : 0);
            drawSideFlagAnchored(GameState.homeSide, 46, rowTopY, 16);
            drawFlagShadow(screenGraphics, 46, rowTopY, 0, 16);
            drawSideFlagAnchored(GameState.awaySide, 117, rowTopY, 16);
            drawFlagShadow(screenGraphics, 117, rowTopY, 0, 16);
            drawTextLine(screenGraphics, matchTeamNames[GameState.homeSide], 39, rowTopY, 0, 20, 0);
            drawTextLine(screenGraphics, matchTeamNames[GameState.awaySide], 137, rowTopY, 0, 17, 0);
            // In mode 1 the score of the side that is not active is shown 3 of every 6 ticks.
            // userIsHome decides which side's score appears on the left.
            if (GameState.phase != 1 || GameState.activePlayer == GameState.homeSide || GameState.phaseTimer % 6 < 3) {
                GameState side = userIsHome ? GameState.homeTeam : GameState.awayTeam;
                drawTextLine(screenGraphics, "" + side.score, 80, rowTopY, 0, 20, 0);
            }

            if (GameState.phase != 1 || GameState.activePlayer == GameState.awaySide || GameState.phaseTimer % 6 < 3) {
                GameState side = userIsHome ? GameState.awayTeam : GameState.homeTeam;
                drawTextLine(screenGraphics, "" + side.score, 97, rowTopY, 0, 17, 0);
            }

            drawTextLine(screenGraphics, "-", 88, rowTopY, 0, 18, 0);
            if (GameState.phase == 1) {
                int bodyY = rowTopY + fontLineHeights[1];
                drawTextLine(screenGraphics, goalText, 88, bodyY, 2, 2, 1);
            }
        }

        bannerHeight = (fontLineHeights[2] + 2) * 3 + 6;
    }

    private static void drawMessagePanel() {
        drawFooter();
        currentText = fitText(currentText, 55, 162);
        int lineCount;
        // A message of more than three lines enlarges the panel to (fontLineHeights[2] + 5) px per
        // line.
        if ((lineCount = countLines(currentText)) > 3) {
            bannerHeight = (fontLineHeights[2] + 5) * lineCount;
        }

        drawWipe(137, bannerHeight + 3, 35, 16739340);
        if (animStep > 4 && animStep < 30) {
            // The option list replaces the text only in phase 12, and only after the last moved
            // group has used at least one of its slots.
            if (lastSubstitutionTeam != -1 && substitutionLimit[lastSubstitutionTeam] != substitutionsLeft[lastSubstitutionTeam] && GameState.subPhase == 12) {
                drawSubstitutionList(lastSubstitutionTeam, animStep < 17 ? 3 : 0);
            } else {
                drawWrappedText(currentText, 55, 142, 9, 1, 1, 1, -1);
            }

            if (GameState.subPhase == 2) {
                drawPanelIcon(5, 133 + bannerHeight - panelIconHeight, 1);
            } else {
                drawPanelIcon(5, 133 + bannerHeight - panelIconHeight, 0);
            }
        }

        bannerHeight = (fontLineHeights[2] + 2) * 3 + 6;
    }

    /**
     * mode must be 0 or 3. With substitutionLimit[group] = 3 it selects the first or second three entries
     * of the group's six. For example, group 1, row 0, mode 3 reads substitutionPairs[9].
     */
    private static void drawSubstitutionList(int group, int mode) {
        drawSideFlag(group, 55, 150);
        screenGraphics.setColor(13421772);

        for (int row = 0; row < substitutionLimit[group] - substitutionsLeft[group]; row++) {
            screenGraphics.setClip(55, 149, 121, bannerHeight + 5);
            screenGraphics.setColor(mode == 3 ? 0 : '\uff00');
            int rowY = 163 + 13 * row;
            screenGraphics.fillTriangle(193, rowY - (mode == 0 ? 0 : 5), 202, rowY - (mode == 0 ? 0 : 5), 197, rowY - (mode == 0 ? 5 : 0));
            // The rows are centred vertically: each used slot takes 13 px, and the block starts
            // half its height above y 166.
            drawTextLine(screenGraphics, slotNames[group][substitutionPairs[6 * group + row + mode + 3 - substitutionLimit[group]]], 75, 166 - (substitutionLimit[group] - substitutionsLeft[group]) * 13 / 2 + 13 * row, 2, 9, mode == 3 ? 4 : 1);
        }

    }

    /**
     * Ten 5 px cells on a 6 px pitch give a 60 px bar. A filled value of 0 or less draws no cells,
     * and 10 or more draws all of them.
     */
    private static void drawProgressBar(int x, int y, int style, int filled) {
        int baseColor = style == 0 ? 255 : 16776960;
        // A step of 6144 (0x1800) moves only the green channel. Style 0 runs from 0x0000FF to
        // 0x00D8FF, and other styles from 0xFFFF00 down to 0xFF2700, with no carry into red.
        int colorStep = style == 0 ? 6144 : -6144;
        screenGraphics.setClip(x - 1, y - 1, 63, 7);

        int segment;
        for (segment = 0; segment < 10; segment++) {
            if (segment < filled) {
                screenGraphics.setColor(baseColor + segment * colorStep);
                screenGraphics.fillRect(x + segment * 6, y, 5, 5);
            }

            screenGraphics.setColor(0);
            screenGraphics.drawLine(x + segment * 6, y, x + segment * 6, y + 5 - 1);
            screenGraphics.drawLine(x + segment * 6 + 5, y, x + segment * 6 + 5, y + 5 - 1);
        }

        screenGraphics.setColor(0);
        screenGraphics.drawLine(x + 61 - 1, y - 1, x + 61 - 1, y + 5);
        screenGraphics.drawRect(x - 1, y - 1, 60, 6);
        screenGraphics.setClip(0, 0, 176, 220);
    }

    /**
     * On screen 101 this shows a seven-row window starting at mainMenuTopRow and ignores count, so
     * labelIds must hold at least mainMenuTopRow + 7 entries. Each drawn row moves y down 24 px when
     * count is 2, and 21 px otherwise.
     */
    private static void drawItemList(Graphics graphics, int x, int y, int count, int selected, int[] labelIds, int textOffset, boolean showBoxes) {
        int spacing = count == 2 ? 10 : 7;
        // The frame counts must be non-zero because they are used as modulo divisors below.
        int frameTotal = choiceConfirmed ? GameApp.uiSprites.sprite.frameCount(3) : GameApp.uiSprites.sprite.frameCount(4);
        graphics.setClip(0, 0, 176, 220);

        for (int row = 0 + (currentScreen == 101 ? mainMenuTopRow : 0); row < (currentScreen == 101 ? mainMenuTopRow + 7 : count); row++) {
            // While moreGamesHidden is set, row 5 of screen 101 is skipped without advancing y, so the
            // rows after it move up one place.
            if (!moreGamesHidden || currentScreen != 101 || row != 5) {
                if (heldValue != activeSlot) {
                    heldValue = activeSlot;
                }

                if (row == activeSlot) {
                    if (choiceConfirmed) {
                        GameApp.uiSprites.sprite.drawFrame(graphics, 3, stateFrame % frameTotal, 9, y, 0, 0);
                    } else {
                        // The idle highlight animates at half the rate of the animating one.
                        GameApp.uiSprites.sprite.drawFrame(graphics, 4, (stateFrame >> 1) % frameTotal, 9, y, 0, 0);
                    }
                } else if (currentScreen == 101 && row == 5) {
                    GameApp.uiSprites.sprite.drawFrame(graphics, 5, 0, 9, y, 0, 0);
                } else {
                    GameApp.uiSprites.sprite.drawFrame(graphics, 2, 0, 9, y, 0, 0);
                }

                int textY = y + fontLineHeights[1] / 2;
                boolean locked = currentScreen == 101 && row == 5;
                drawTextLine(graphics, strings[labelIds[row]], x + textOffset, textY, 1, 1, selected == row ? 1 : (locked ? 2 : 0));
                // The button image is visible 4 of every 7 blinkTick ticks.
                if (locked && !blinkDisabled && (blinkTick % 7L) < 4L) {
                    graphics.drawImage(moreGamesBadge, x + shakeOffset + 135, textY, 0);
                }

                if (showBoxes) {
                    if (currentScreen == 120 && (row > 3 || count == 2 && row > 0)) {
                        // This continue also skips the y advance, so every row past the cut draws
                        // at the same y.
                        continue;
                    }

                    graphics.setColor(0);
                    graphics.drawRect(114, y - 1, 61, 14);
                    graphics.setColor(16777215);
                    graphics.fillRect(115, y, 60, 13);
                    if (row == activeSlot) {
                        drawScrollArrows(144, y - 4, 18, 1);
                    }
                }

                y += 14 + spacing;
            }
        }

    }

    private static void resetClip() {
        screenGraphics.setClip(0, 0, 176, 220);
    }

    /**
     * This draws a chamfered rectangle spanning width + bevel by height + bevel. Each edge is
     * drawn twice, one pixel apart, for a 2 px line. It leaves the colour set to 5525841 on
     * return.
     */
    private static void drawBevelOutline(int x, int y, int width, int height, int bevel, int color) {
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(color);
        screenGraphics.drawLine(x + bevel, y, x + width, y);
        screenGraphics.drawLine(x + bevel + 1, y - 1, x + width - 1, y - 1);
        screenGraphics.drawLine(x + bevel, y, x, y + bevel);
        screenGraphics.drawLine(x + bevel - 1, y, x, y + bevel - 1);
        screenGraphics.drawLine(x, y + bevel, x, y + height);
        screenGraphics.drawLine(x - 1, y + bevel + 1, x - 1, y + height - 1);
        screenGraphics.drawLine(x, y + height, x + bevel, y + bevel + height);
        screenGraphics.drawLine(x, y + height + 1, x + bevel - 1, y + bevel + height);
        screenGraphics.drawLine(x + width, y, x + width + bevel, y + bevel);
        screenGraphics.drawLine(x + width + 1, y, x + width + bevel, y + bevel - 1);
        screenGraphics.drawLine(x + width + bevel, y + bevel, x + width + bevel, y + height);
        screenGraphics.drawLine(x + width + bevel + 1, y + bevel + 1, x + width + bevel + 1, y + height - 1);
        screenGraphics.drawLine(x + width + bevel, y + height, x + width, y + height + bevel);
        screenGraphics.drawLine(x + width + bevel, y + height + 1, x + width + 1, y + height + bevel);
        screenGraphics.drawLine(x + bevel, y + height + bevel, x + width, y + height + bevel);
        screenGraphics.drawLine(x + bevel + 1, y + height + bevel + 1, x + width - 1, y + height + bevel + 1);
        screenGraphics.setColor(5525841);
        screenGraphics.setClip(0, 0, 176, 220);
    }

    private static void drawBevelFilled(int x, int y, int width, int height, int bevel, int color, boolean inset) {
        if (inset) {
            // The inset form shrinks the shape by 4 px on every side.
            x += 4;
            y += 4;
            width += -8;
            height += -8;
        }

        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(color);
        // The two overlapping rectangles fill the body except the four chamfered corners, which
        // the triangles fill.
        screenGraphics.fillRect(x + bevel, y, width - bevel, height + bevel);
        screenGraphics.fillRect(x, y + bevel, width + bevel, height - bevel);
        screenGraphics.fillTriangle(x + bevel, y, x, y + bevel, x + bevel, y + bevel);
        screenGraphics.fillTriangle(x, y + height, x + bevel, y + height, x + bevel, y + height + bevel);
        screenGraphics.fillTriangle(x + width, y, x + width, y + bevel, x + width + bevel, y + bevel);
        screenGraphics.fillTriangle(x + width, y + height + bevel, x + width, y + height, x + width + bevel, y + height);
        screenGraphics.drawLine(x + bevel, y, x + width, y);
        screenGraphics.drawLine(x + bevel + 1, y - 1, x + width - 1, y - 1);
        screenGraphics.drawLine(x + bevel, y, x, y + bevel);
        screenGraphics.drawLine(x + bevel - 1, y, x, y + bevel - 1);
        screenGraphics.drawLine(x, y + bevel, x, y + height);
        screenGraphics.drawLine(x - 1, y + bevel + 1, x - 1, y + height - 1);
        screenGraphics.drawLine(x, y + height, x + bevel, y + bevel + height);
        screenGraphics.drawLine(x, y + height + 1, x + bevel - 1, y + bevel + height);
        screenGraphics.drawLine(x + width, y, x + width + bevel, y + bevel);
        screenGraphics.drawLine(x + width + 1, y, x + width + bevel, y + bevel - 1);
        screenGraphics.drawLine(x + width + bevel, y + bevel, x + width + bevel, y + height);
        screenGraphics.drawLine(x + width + bevel + 1, y + bevel + 1, x + width + bevel + 1, y + height - 1);
        screenGraphics.drawLine(x + width + bevel, y + height, x + width, y + height + bevel);
        screenGraphics.drawLine(x + width + bevel, y + height + 1, x + width + 1, y + height + bevel);
        screenGraphics.drawLine(x + bevel, y + height + bevel, x + width, y + height + bevel);
        screenGraphics.drawLine(x + bevel + 1, y + height + bevel + 1, x + width - 1, y + height + bevel + 1);
        screenGraphics.setColor(5525841);
        screenGraphics.setClip(0, 0, 176, 220);
    }

    private static void drawBevelButton(int x, int y, int width, int height, int bevel, int fillColor, int style) {
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(fillColor);
        screenGraphics.fillRect(x + bevel, y, width - bevel, height + bevel);
        screenGraphics.fillRect(x, y + bevel, width + bevel, height - bevel);
        screenGraphics.fillTriangle(x + bevel, y, x, y + bevel, x + bevel, y + bevel);
        screenGraphics.fillTriangle(x, y + height, x + bevel, y + height, x + bevel, y + height + bevel);
        screenGraphics.fillTriangle(x + width, y, x + width, y + bevel, x + width + bevel, y + bevel);
        screenGraphics.fillTriangle(x + width, y + height + bevel, x + width, y + height, x + width + bevel, y + height);
        screenGraphics.setColor(style == 2 ? 0 : 8962835);
        screenGraphics.drawLine(x + bevel, y, x + width, y);
        screenGraphics.drawLine(x + bevel + 1, y - 1, x + width - 1, y - 1);
        screenGraphics.drawLine(x + bevel, y, x, y + bevel);
        screenGraphics.drawLine(x + bevel - 1, y, x, y + bevel - 1);
        screenGraphics.drawLine(x, y + bevel, x, y + height);
        screenGraphics.drawLine(x - 1, y + bevel + 1, x - 1, y + height - 1);
        screenGraphics.drawLine(x, y + height, x + bevel, y + bevel + height);
        screenGraphics.drawLine(x, y + height + 1, x + bevel - 1, y + bevel + height);
        screenGraphics.drawLine(x + width, y, x + width + bevel, y + bevel);
        screenGraphics.drawLine(x + width + 1, y, x + width + bevel, y + bevel - 1);
        screenGraphics.drawLine(x + width + bevel, y + bevel, x + width + bevel, y + height);
        screenGraphics.drawLine(x + width + bevel + 1, y + bevel + 1, x + width + bevel + 1, y + height - 1);
        screenGraphics.drawLine(x + width + bevel, y + height, x + width, y + height + bevel);
        screenGraphics.drawLine(x + width + bevel, y + height + 1, x + width + 1, y + height + bevel);
        screenGraphics.drawLine(x + bevel, y + height + bevel, x + width, y + height + bevel);
        screenGraphics.drawLine(x + bevel + 1, y + height + bevel + 1, x + width - 1, y + height + bevel + 1);
        screenGraphics.setColor(5525841);
        // Style 1 adds a 2 px shadow on the right and bottom. Style 2 draws a black border, and
        // any other style uses 8962835.
        if (style == 1) {
            // drop shadow on the right and bottom edges
            screenGraphics.drawLine(x + width + 2, y + 1, x + width + 2, y + height + 2);
            screenGraphics.drawLine(x + width + 2 + 1, y + 1, x + width + 2 + 1, y + height + 2);
            screenGraphics.drawLine(x + 1, y + height + 2, x + width + 2 + 1, y + height + 2);
            screenGraphics.drawLine(x + 1, y + height + 2 + 1, x + width + 2 + 1, y + height + 2 + 1);
        }

        screenGraphics.setClip(0, 0, 176, 220);
    }

    // Hexagonal chart background with its six axis labels.
    private static void drawHexagon(int centerX, int centerY, int radius, boolean alternate) {
        // Corners run clockwise from the top: 0 top, 1 upper right, 2 lower right, 3 bottom, 4
        // lower left, 5 upper left. For radius 40 the side corners sit 34 px across (40 * 222 >>
        // 8) and 20 px up or down (40 * 128 >> 8).
        radarX[0][3] = radarX[0][0] = centerX;
        radarY[0][0] = centerY - radius;
        radarX[0][1] = radarX[0][2] = centerX + (radius * xRatio >> 8);
        radarY[0][1] = radarY[0][5] = centerY - (radius * yRatio >> 8);
        radarY[0][2] = radarY[0][4] = centerY + (radius * yRatio >> 8);
        radarY[0][3] = centerY + radius;
        radarX[0][4] = radarX[0][5] = centerX - (radius * xRatio >> 8);

        drawTextLine(screenGraphics, strings[169 + (alternate ? 2 : 0)], radarX[0][0], radarY[0][0] - fontLineHeights[2] + fontLineGaps[2], 2, 2, 4);
        drawTextLine(screenGraphics, strings[167], radarX[0][0] + 38 - 4, radarY[0][1] - fontLineHeights[2], 2, 4, 4);
        drawTextLine(screenGraphics, strings[452], radarX[0][0] + 38 - 4, radarY[0][2] + (fontLineHeights[2] >> 1), 2, 4, 4);
        drawTextLine(screenGraphics, strings[170], radarX[0][3], radarY[0][3] + 2, 2, 2, 4);
        drawTextLine(screenGraphics, strings[453], radarX[0][0] - 38 + 4, radarY[0][4] + 4, 2, 1, 4);
        drawTextLine(screenGraphics, strings[168 + (alternate ? 0 : 4)], radarX[0][0] - 38 + 4, radarY[0][5] - fontLineHeights[2], 2, 1, 4);
        screenGraphics.setColor(7039347);
        screenGraphics.setClip(0, 0, 176, 220);

        int corner;
        // Fan from corner 0: corners 1 to 4 with their successors give four triangles covering the
        // hexagon.
        for (corner = 1; corner < radarX[0].length - 1; corner++) {
            screenGraphics.fillTriangle(radarX[0][0], radarY[0][0], radarX[0][corner], radarY[0][corner], radarX[0][corner + 1], radarY[0][corner + 1]);
        }

        screenGraphics.setColor(12566975);

        // Joins each of corners 0 to 2 to its opposite corner, drawing the three axes.
        for (corner = 0; corner < radarX[0].length >> 1; corner++) {
            screenGraphics.drawLine(radarX[0][corner], radarY[0][corner], radarX[0][corner + 3], radarY[0][corner + 3]);
        }

    }

    private static void drawShapeFromTable(int x, int y, int scale, byte[] table, int offset, int slot, int outlineColor) {
        // This uses the same fill colour as the message panels.
        drawShapeFromTableColored(x, y, scale, table, offset, slot, outlineColor, 16739340);
    }

    // Six values from the table set how far each corner of the hexagon reaches from the center.
    private static void drawShapeFromTableColored(int x, int y, int scale, byte[] table, int offset, int slot, int outlineColor, int fillColor) {
        byte[] order;
        // The table is compared by reference, so only the two teamRatings arrays themselves select
        // teamStatOrder. A copy with equal contents uses playerStatOrder.
        if (table == teamRatings[0] || table == teamRatings[1]) {
            order = teamStatOrder;
        } else {
            order = playerStatOrder;
        }

        // order holds offsets into table in the sequence top, bottom, upper left, upper right,
        // lower right, lower left. This differs from the corner order used below.
        byte top = table[order[0] + offset];
        byte bottom = table[order[1] + offset];
        byte upperLeft = table[order[2] + offset];
        byte upperRight = table[order[3] + offset];
        byte lowerRight = table[order[4] + offset];
        byte lowerLeft = table[order[5] + offset];
        radarX[slot][0] = x;
        // A value v reaches (13 - v) * scale from the centre, so 13 collapses to the centre. With
        // scale 3 and top = 5 the corner sits 25 px above y, the extra pixel pushing outward. With
        // upperRight = 5 that corner sits 20 px right and 12 px up.
        radarY[slot][0] = y - (13 - top) * scale - 1;
        radarX[slot][1] = x + ((13 - upperRight) * scale * xRatio >> 8);
        radarY[slot][1] = y - ((13 - upperRight) * scale * yRatio >> 8);
        radarX[slot][2] = x + ((13 - lowerRight) * scale * xRatio >> 8);
        radarY[slot][2] = y + ((13 - lowerRight) * scale * yRatio >> 8) + 1;
        radarX[slot][3] = x;
        radarY[slot][3] = y + (13 - bottom) * scale + 1;
        radarX[slot][4] = x - ((13 - lowerLeft) * scale * xRatio >> 8) - 1;
        radarY[slot][4] = y + ((13 - lowerLeft) * scale * yRatio >> 8) + 1;
        radarX[slot][5] = x - ((13 - upperLeft) * scale * xRatio >> 8) - 1;
        radarY[slot][5] = y - ((13 - upperLeft) * scale * yRatio >> 8) - 1;
        screenGraphics.setColor(fillColor);

        int corner;
        for (corner = 1; corner < radarX[0].length - 1; corner++) {
            screenGraphics.fillTriangle(radarX[slot][0], radarY[slot][0], radarX[slot][corner], radarY[slot][corner], radarX[slot][corner + 1], radarY[slot][corner + 1]);
        }

        screenGraphics.setColor(9819775);

        // Spokes from every corner back to the centre.
        for (corner = 0; corner < radarX[slot].length; corner++) {
            screenGraphics.drawLine(radarX[slot][corner], radarY[slot][corner], x, y);
        }

        screenGraphics.setColor(outlineColor);

        for (corner = 0; corner < radarX[0].length; corner++) {
            // The modulo closes the outline from corner 5 back to corner 0.
            screenGraphics.drawLine(radarX[slot][corner % radarX[0].length], radarY[slot][corner % radarX[0].length], radarX[slot][(corner + 1) % radarX[0].length], radarY[slot][(corner + 1) % radarX[0].length]);
        }

    }

    /**
     * The border lines stop short of the diagonals, leaving the corner pixels of the 5×5 mark
     * unset.
     */
    private static void drawCross(int x, int y, int fillColor, int borderColor) {
        screenGraphics.setColor(fillColor);
        screenGraphics.fillRect(x, y, 3, 3);
        screenGraphics.setColor(borderColor);
        screenGraphics.drawLine(x - 1, y, x - 1, y + 2);
        screenGraphics.drawLine(x + 3, y, x + 3, y + 2);
        screenGraphics.drawLine(x, y - 1, x + 2, y - 1);
        screenGraphics.drawLine(x, y + 3, x + 2, y + 3);
    }

    private static void drawBlendedRow(int x, int y, int radarScale,
            byte[] first, byte[] second, int firstOffset,
            int secondOffset) {
        byte[] merged = new byte[14];
        int i = 0;
        while (i < 14) {
            // Takes the larger byte of the two rows at each of the 14 positions. Both arrays need
            // at least offset + 14 entries.
            merged[i] =
                first[(i + firstOffset)] < second[(i
                        + secondOffset)] ? second[(i + secondOffset)]
                        : first[(i + firstOffset)];
            i++;
        }
        drawShapeFromTableColored(x, y, radarScale, merged,
                0, 0, 16777215, 9211071);
        // Leaves this colour selected for whatever draws next.
        screenGraphics.setColor(12811560);
    }

    public static int abs(int value) {
        // Integer.MIN_VALUE has no positive counterpart and comes back negative.
        return value < 0 ? -value : value;
    }

    private static void scrollLine(int targetX, int y, int startStep,
            int inDuration, int outStart) {
        // Phases are counted from startStep. The line slides in up to inDuration, snaps to targetX
        // at inDuration + 2 and slides out from outStart. Nothing is drawn at step inDuration + 1.
        if ((animStep - startStep < inDuration + 1)
                && (animStep - startStep >= 0)) {
            screenGraphics.setClip(0, y - 1, 176, 2);
            screenGraphics.setColor(16777215);
            screenGraphics.drawLine(176 - slideX, y, 176 - slideX + 70,
                    y);
            if (176 - slideX - 1 > targetX) {
                // The step is half the travel distance; a targetX of 40 moves 68 px per frame.
                slideX += 176 - targetX >> 1;
            }
        } else if ((animStep - startStep > inDuration + 1)
                && (animStep - startStep < inDuration + 3)) {
            slideX = targetX;
        } else if ((animStep - startStep < inDuration + outStart + 1)
                && (animStep - startStep >= outStart)) {
            screenGraphics.setClip(0, y - 1, 176, 2);
            screenGraphics.setColor(16777215);
            screenGraphics.drawLine(slideX, y, slideX + 70, y);
            if (slideX < 176) {
                slideX += 176 - targetX >> 1;
            }
        }
        animStep += 1;
    }

    private static void drawWipe(int top, int height, int duration,
            int color) {
        // The wipe does nothing after duration + 20 steps until reset() zeroes animStep.
        if (animStep <= duration + 20) {
            int i = (height >> 1) / 4;
            screenGraphics.setClip(0, top, 176, height + 1);
            screenGraphics.setColor(0);
            if (animStep < duration) {
                // Each line grows 36 px per step from opposite sides, so it crosses the 176-px
                // width in five steps.
                screenGraphics.drawLine(0, top + slideY, animStep * 36,
                        top + slideY);
                screenGraphics.drawLine(176 - animStep * 36, top + height
                        - slideY, 176, top + height - slideY);
            } else {
                screenGraphics.drawLine(slideX, top + height / 2,
                        176, top + height / 2);
            }
            if (animStep > 4) {
                screenGraphics.setColor(color);
                screenGraphics.fillRect(0, top + 1 + slideY, 176,
                        height - 1 - slideY * 2);
                if ((animStep > duration - 6) && (animStep < duration)) {
                    slideY += i;
                }
                if (animStep > duration) {
                    // Moving the start of the middle line 88 px per step clears it after two
                    // steps.
                    slideX += 88;
                }
            }
            animStep += 1;
        }
    }

    /**
     * boundWidth and boundHeight hold a width and a height, not edge coordinates. The top edge is
     * 40 px narrower than the bottom edge and inset 20 px, and the bottom edge sits 5 px above top
     * + height.
     */
    private static void setBounds(int left, int top, int width,
            int height) {
        boundLeft = left;
        boundTop = top;
        boundWidth = width;
        boundHeight = height;
        topEdgeX = (boundLeft + 20);
        topEdgeY = boundTop;
        topEdgeWidth = (boundWidth - 40);
        bottomEdgeX = boundLeft;
        bottomY = (boundTop + boundHeight - 5);
        bottomEdgeWidth = boundWidth;
    }

    // Projects a field position onto the trapezoid; the result is left in pitchPointX/pitchPointY.
    private static void computePoint(int player, int depth, int lateral) {
        if ((player != GameState.currentPlayer)
                && ((screenState == 4) || (currentScreen == 135))) {
            // Mirrors the depth for the other player on screenState 4 or screen 135, so their end
            // of the field is drawn at the top.
            depth = 528 - depth;
        }
        // Depth 0..528 maps linearly onto the rows from topEdgeY to bottomY; for example, with
        // 100 rows between them, depth 264 gives i = 50. bottomY must differ from topEdgeY, so a
        // height of exactly 5 in setBounds divides by zero.
        int i = depth * (bottomY - topEdgeY) * 2 / 1056;
        // The row width is interpolated from topEdgeWidth at the top edge to bottomEdgeWidth at the
        // bottom edge. A lateral value of ±336 reaches the half-width, so 336 on a 100-pixel row
        // lands 50 px right of the centre at boundLeft + boundWidth/2.
        pitchPointX =
                ((lateral * ((bottomEdgeWidth * i + topEdgeWidth * (bottomY - topEdgeY - i))
                / (bottomY - topEdgeY)) * 2 / 672 >> 1)
                + (boundWidth >> 1) + boundLeft);
        pitchPointY = (i + topEdgeY);
    }

    private static void drawPitchLines(int player, int clipX, int clipY,
            int clipWidth, int clipHeight) {
        screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if ((sideFlags != null) && (screenState == 4)) {
            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 31, 0, 80, 29, 0, 0);
            drawTextLine(screenGraphics, teamNames[player], 108, 32, 1, 1, 1);
            drawSideFlag(player, 93, 31);
        }
        screenGraphics.setColor(16777215);
        screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        screenGraphics.drawLine(topEdgeX, topEdgeY, topEdgeX + topEdgeWidth,
                topEdgeY);
        screenGraphics.drawLine(bottomEdgeX, bottomY, bottomEdgeX + bottomEdgeWidth,
                bottomY);
        screenGraphics.drawLine(topEdgeX, topEdgeY, bottomEdgeX, bottomY);
        screenGraphics.drawLine(topEdgeX + topEdgeWidth, topEdgeY, bottomEdgeX
                + bottomEdgeWidth, bottomY);
        // computePoint overwrites pitchPointX/Y, so each start point is copied into i and j
        // before the next call.
        computePoint(player, 466, -84);
        int i = pitchPointX;
        int j = pitchPointY;
        computePoint(player, 528, -84);
        // Depth 528 lands on bottomY for the current player and on topEdgeY when mirrored, so
        // the end of the line is pinned to that edge directly.
        screenGraphics.drawLine(i, j, pitchPointX, player == GameState.currentPlayer ? bottomY
                : topEdgeY);
        computePoint(player, 466, 84);
        screenGraphics.drawLine(i, j, pitchPointX, pitchPointY);
        i = pitchPointX;
        j = pitchPointY;
        computePoint(player, 528, 84);
        screenGraphics.drawLine(i, j, pitchPointX, player == GameState.currentPlayer ? bottomY
                : topEdgeY);
        computePoint(player, 360, -177);
        i = pitchPointX;
        j = pitchPointY;
        if (player == GameState.currentPlayer) {
            screenGraphics.drawArc(i + 25, j - 5,
                    ((boundWidth >> 1) + boundLeft - i - 25) * 2, 10, 0, 180);
        } else {
            screenGraphics.drawArc(i + 18, j - 5,
                    ((boundWidth >> 1) + boundLeft - i - 18) * 2, 10, 0, -180);
        }
        computePoint(player, 528, -177);
        screenGraphics.drawLine(i, j, pitchPointX, player == GameState.currentPlayer ? bottomY
                : topEdgeY);
        computePoint(player, 360, 177);
        screenGraphics.drawLine(i, j, pitchPointX, pitchPointY);
        i = pitchPointX;
        j = pitchPointY;
        computePoint(player, 528, 177);
        screenGraphics.drawLine(i, j, pitchPointX, player == GameState.currentPlayer ? bottomY
                : topEdgeY);
        if (player == GameState.currentPlayer) {
            screenGraphics.drawArc(boundLeft + (boundWidth >> 1) - 20, topEdgeY
                    - 10, 40, 20, 0, -180);
        } else {
            screenGraphics.drawArc(boundLeft + (boundWidth >> 1) - 30, bottomY
                    - 15, 60, 30, 0, 180);
        }
    }

    /** The menus' background picture, or over a paused match the frozen match (prepareOverlay). */
    private static void drawBackground() {
        screenGraphics.drawImage(matchPaused ? overlayImage : menuBackground, 0, 0, 0);
    }

    private static void drawChampionsScreen() {
        int i = 0;
        switch (competitionId) {
            case 0:
                i = competitionId;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                i = competitionId - 1;
                break;
            case 5:
                // Stage 5 moves further along trophyIds by leagueIndex. Stages 0 and 1 both use
                // entry 0.
                i = competitionId - 1 + leagueIndex;
                break;
            case 6:
            case 7:
                i = competitionId - 1 + 4;
                break;
        }
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(14150576);
        screenGraphics.fillRect(0, 34, 176, 152);
        screenGraphics.setColor(14938544);
        screenGraphics.fillRect(0, 54, 176, 112);
        if (endScreenTick > 48) {
            screenGraphics.setColor(16736768);
            screenGraphics.drawLine(0, 34, 176, 34);
            screenGraphics.drawLine(0, 185, 176, 185);
            screenGraphics.setColor(0);
            screenGraphics.drawLine(0, 35, 176, 35);
            screenGraphics.drawLine(0, 186, 176, 186);
        }
        byte[] wobble = new byte[]{0, 1, 2, 1, 0, -1, -2, -1};
        if ((endScreenTick < 44) && (endScreenTick >= 9)) {
            String title;
            drawTrophy(trophyIds[i], 0);
            String suffix = strings[472];
            if (competitionId == 5) {
                title = strings[(440 + leagueIndex)];
            } else {
                title = strings[(39 + (competitionId == 0 ? competitionId : competitionId - 1))];
            }
            // The title wobbles ±2 px on a cycle that repeats every 16 frames.
            drawWrappedLines(title + suffix, 88 + wobble[(endScreenTick / 2 % 8)],
                    56, fontLineHeights[1], 2, 1, -1, false, true);
        }
        if (endScreenTick > 55) {
            drawTextBox(strings[317]);
        }
        // endScreenTick advances once per call. The title shows for values 9–43, the border lines
        // after 48 and the text box after 55.
        endScreenTick += 1;
    }

    public static void resetPanelAnimation() {
        animStep = 0;
        slideX = 0;
        slideY = 0;
    }

    public static String replaceFirst(String text, char marker,
            String replacement) {
        StringBuffer buffer = new StringBuffer(text);
        int i = text.indexOf(marker);
        // Only the first occurrence of marker is replaced; text without the marker is returned as
        // it is.
        return i != -1 ? buffer.deleteCharAt(i).insert(i,
                replacement).toString() : text;
    }

    private static void advanceMenuActor() {
        int[] sequence = new int[]{
            0, 1, 0, 1, 0, 1, 6, 2, 3, 2, 3, 2, 3, 7, 4, 5, 4, 5, 4, 5, 8
        };
        GameApp app = GameApp.menuActor;
        int i = app.animId;
        if (app.animId < 9) {
            if (choiceConfirmed) {
                int j;
                if (app.animId < 6) {
                    // Poses 0–5 pair up onto 9, 10 and 11. Poses 6, 7 and 8 map to 2, 4 and 0.
                    j = (i - i % 2) / 2 + 9;
                } else {
                    j = (i - 5) * 2 % 6;
                }
                app.setAnimation(j, false);
            } else {
                // The counter is incremented before the lookup, so it wraps after the last of the
                // 21 entries and sequence[0] is shown only after a wrap.
                menuPoseIndex += 1;
                if (menuPoseIndex == sequence.length) {
                    menuPoseIndex = 0;
                }
                app.setAnimation(sequence[menuPoseIndex], false);
            }
        }
    }
    public static int refreshMode;
    public static boolean paused;
    public static int[][] intTables;
    private static boolean pendingReset = false;
    public static int cursorTargetX;
    public static int cursorTargetY;
    public static int cursorHeight;

    /**
     * Draws the current screen for one frame. Some cases also read keys and change screens. Cases
     * that rebuild on isDirty draw their static parts only once and repaint only changing parts on
     * later frames.
     */
    private static void renderScreen() {
        switch (currentScreen) {
            case 3:
                {
                    final boolean isSpecial = matchPeriod == 99;
                    final boolean shortMenu = isSpecial || GameState.matchType != 0 || trainingMode == 2 || trainingMode == 6
                            || (GameState.matchType == 9 && isRestrictedMatch());
                    // The short menu drops the last two entries of pauseMenuScreens; for example, 7
                    // entries become 5. itemCount comes from the arrays, but the ids come from the
                    // choiceIds lists below, so each list must have itemCount entries.
                    final int itemCount = pausedInReplay ? replayMenuScreens.length : (shortMenu ? (pauseMenuScreens.length - 2) : pauseMenuScreens.length);
                    // Rebuilt only once after isDirty is raised. Loading re-applies the packet,
                    // and otherwise the paused view is redrawn at the cursor.
                    if (isDirty) {
                        if (pausedInReplay) {
                            applyPacket();
                        }
                        else {
                            drawView(viewLeft, viewTop);
                            drawEntities();
                            prepareOverlay();
                        }
                        drawBackdrop(true, true);
                        isDirty = false;
                    }
                    if (pausedInReplay) {
                        // The loading menu has 3 entries, so replayMenuScreens is expected to have 3 as
                        // well.
                        choiceIds = new int[] { 194, 199, 200 };
                    }
                    else if (shortMenu) {
                        choiceIds = new int[] { 194, 197, 198, 199, 200 };
                    }
                    else {
                        choiceIds = new int[] { 194, 196, 197, 195, 198, 199, 200 };
                    }
                    drawItemList(screenGraphics, 30, 52, itemCount, activeSlot, choiceIds, 0, false);
                    final String score = teamNames[0] + " " + GameState.homeTeam.score + " :" + GameState.awayTeam.score + " " + teamNames[1];
                    if (trainingMode == 0) {
                        drawLabelBox(score, 0, 27, 176, fontLineHeights[2] + 5, 4766212);
                    }
                    drawTitleAndSoftKeys(strings[252], !pausedInReplay, true);
                    activeSlot = cycleSelection(1, 16, activeSlot, itemCount, true);
                    // The short menu hides two entries, so map the cursor back to the full list index.
                    int option = activeSlot;
                    // Visible rows map to full-list rows as 0→0, 1→2, 2→4, 3→5 and 4→6. Full rows
                    // 1 and 3 can never be chosen from the short menu, so the short choiceIds list
                    // above must list the full list's ids without its entries at positions 1 and
                    // 3, in the same order. While loading, option is used as-is.
                    if (shortMenu && !pausedInReplay) {
                        if (option > 1) {
                            option += 2;
                        }
                        else if (option == 1) {
                            option = 2;
                        }
                    }
                    if (isKeyPressed(8448)) {
                        // Resuming (option 0, not loading) selects state 4. Every other choice
                        // selects state 2.
                        setScreenState((option != 0 || pausedInReplay) ? 2 : 4);
                        if (option == 0) {
                            if (pausedInReplay) {
                                applyPacket();
                                changeScreen(50);
                                pausedInReplay = false;
                                break;
                            }
                            matchPaused = false;
                            break;
                        }
                        changeScreen(pausedInReplay ? replayMenuScreens[option] : pauseMenuScreens[option]);
                        // Full-list options 5 and 6 choose quitKind 0 and 1. While loading,
                        // options 1 and 2 choose quitKind 0 and 1 instead.
                        if (option == 5 || option == 6) {
                            quitKind = option - 5;
                        }
                        if (pausedInReplay) {
                            quitKind = option - 1;
                        }
                        // The new screen's keys are read later in this frame: the key that chose
                        // the entry must not pick a player (51) or answer "No" (124) there too.
                        resetInput();
                        break;
                    }
                    // The other key leaves the menu directly, but not while loading.
                    if (isKeyPressed(4096) && !pausedInReplay) {
                        setScreenState(4);
                        matchPaused = false;
                    }
                    break;
                }
            case 50:
                {
                    readPacket();
                    // Particles are re-initialised once per request, then the flag is cleared.
                    if (needsReload) {
                        initParticles();
                        needsReload = false;
                    }
                    // Only weatherType 1 and 2 advance the replay here. Other modes show the bar
                    // without updating.
                    if (weatherType == 2) {
                        drawRain();
                    }
                    else if (weatherType == 1) {
                        drawSnowDots();
                    }
                    // replayPlaying selects the indicator drawn below: two bars when true, a triangle
                    // when false.
                    if (isKeyPressed(256)) {
                        replayPlaying = !replayPlaying;
                    }
                    // The replay closes on key 4096 at any time, or on key 256 once the last frame
                    // is reached. Before that point, key 256 only toggles replayPlaying.
                    if (isKeyPressed(4096) || (replayPos == replayEnd && isKeyPressed(256))) {
                        replayPlaying = true;
                        forceRedraw = true;
                        GameState.replayDone = true;
                        // A challenge goes to its result (136, graded first if won) only when the
                        // comparison is a loss, or a win in the final round. Any other outcome
                        // returns with state 4.
                        if ((challengeResult < 0 || challengeEndsAtGoal()) && endChallenge()) {
                            break;
                        }
                        setScreenState(4);
                        break;
                    }
                    // Places the control bar one font line plus 2 pixels above the 220-pixel
                    // bottom edge.
                    final int barY = 220 - (fontLineHeights[2] + 2);
                    drawCommandBar(224, false);
                    // screenFrame % 10 < 5 shows the caption on 5 of every 10 frames.
                    if (screenFrame % 10 < 5) {
                        drawText(screenGraphics, strings[455], 5, 12, 0, 17, 0);
                    }
                    for (int i = 0; i < 2; ++i) {
                        // Key 64 lights the first arrow and key 4 the second, whether pressed this
                        // frame or held. Either key also clears replayPlaying, so the triangle shows.
                        if ((isKeyPressed(64) || isKeyDown(64)) && i == 0) {
                            screenGraphics.setColor(251, 207, 2);
                            replayPlaying = false;
                        }
                        else if ((isKeyPressed(4) || isKeyDown(4)) && i == 1) {
                            screenGraphics.setColor(251, 207, 2);
                            replayPlaying = false;
                        }
                        else {
                            screenGraphics.setColor(16777215);
                        }
                        drawText(screenGraphics, (i == 0) ? "4" : "6", ((i == 0) ? 3 : 75) + marginX, 220, 2, 9, 0);
                        // The fills below rely on a full-screen clip being set after the label
                        // text is drawn.
                        screenGraphics.setClip(0, 0, 176, 220);
                        screenGraphics.fillRect(((i == 0) ? 21 : 62) + marginX, barY, 2, 9);
                        screenGraphics.fillTriangle(((i == 0) ? 21 : 64) + marginX, barY, ((i == 0) ? 13 : 72) + marginX, barY + 4,
                                ((i == 0) ? 21 : 64) + marginX, barY + 4 + 4 + 1);
                    }
                    screenGraphics.setColor(16777215);
                    screenGraphics.drawRect(24 + marginX, barY + 1, 36, 5);
                    screenGraphics.setColor(228, 140, 6);
                    // Frame positions wrap at 2580. If replayStart is ahead of the
                    // current or last frame, add 2580 to get the distance. For example, with
                    // replayStart 2500, replayPos 20 and replayEnd 100: elapsed = 20 + 2580 - 2500 = 100
                    // and total = 100 + 2580 - 2500 = 180, so the bar fills 35 * 100 / 180 = 19
                    // pixels.
                    int elapsed = replayPos - replayStart;
                    int total = replayEnd - replayStart;
                    if (elapsed < 0) {
                        elapsed = replayPos + 2580 - replayStart;
                    }
                    // total is tested with <= rather than <, so replayEnd == replayStart counts as a full
                    // wrap of 2580 frames. This also keeps the division below from being by zero.
                    if (total <= 0) {
                        total = replayEnd + 2580 - replayStart;
                    }
                    screenGraphics.fillRect(25 + marginX, barY + 2, 35 * elapsed / total, 4);
                    screenGraphics.setColor(16711680);
                    // On the last frame, the indicator is a solid square. Otherwise it blinks,
                    // shown on 5 of every 10 frames.
                    if (replayPos == replayEnd) {
                        screenGraphics.fillRect(90 + marginX, barY + 1, 8, 8);
                    }
                    else if (screenFrame % 10 < 5) {
                        if (replayPlaying) {
                            screenGraphics.fillRect(90 + marginX, barY + 1, 4, 8);
                            screenGraphics.fillRect(96 + marginX, barY + 1, 4, 8);
                        }
                        else {
                            screenGraphics.fillTriangle(91 + marginX, barY, 99 + marginX, barY + 4, 91 + marginX, barY + 4 + 4);
                        }
                    }
                    drawText(screenGraphics, "5", 105 + marginX, 220, 2, 9, 0);
                    break;
                }
            case 51:
                if (isDirty) {
                    drawBackdrop(!matchPaused, matchPaused);
                    prepareOverlay();
                    isDirty = false;
                    statCompareMask = 0;
                    // selectedSlot -1 means there is no second card, so no stat bit is set.
                    if (selectedSlot != -1) {
                        // squadRecords holds one 14-byte record per slot, so slot 2 starts at byte 28.
                        // playerStatOrder picks the byte of each of the 6 compared stats. Bit n of
                        // statCompareMask is set when the active card's stat n is lower than the selected
                        // card's. With selectedSlot -1 there is no second card, and the mask stays
                        // 0.
                        final int firstBase = 0 + activeSlot * 14;
                        final int secondBase = 0 + selectedSlot * 14;
                        for (int stat = 0; stat < 6; ++stat) {
                            if (squadRecords[firstBase + playerStatOrder[stat]] < squadRecords[secondBase + playerStatOrder[stat]]) {
                                statCompareMask |= (byte)(1 << stat);
                            }
                        }
                    }
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                else {
                    // Between full redraws, only these three small rectangles get their background
                    // restored before drawLineupScreen paints over them.
                    screenGraphics.setClip(159, 121, 8, 11);
                    drawBackground();
                    screenGraphics.setClip(47, 38, 11, 10);
                    drawBackground();
                    screenGraphics.setClip(47, 202, 11, 10);
                    drawBackground();
                }
                drawLineupScreen();
                drawTitleAndSoftKeys(strings[12], true, !matchPaused);
                flushFrame();
                break;
            case 101:
                // The menu track is started on the second frame of the screen. With soundOn
                // set, menuMusicPending is cleared so it does not start again.
                if (screenFrame == 1 && menuMusicPending) {
                    playSound(12);
                    if (soundOn) {
                        menuMusicPending = false;
                    }
                }
                if (isDirty) {
                    drawBackdrop(true, false);
                    if (!matchPaused) {
                        screenGraphics.setClip(0, 0, 176, 220);
                        drawBackground();
                    }
                    final GameApp menuActor = GameApp.menuActor;
                    GameApp.menuActor.sprite.draw(screenGraphics, 134, 194, false, false, GameApp.menuActor.frame, 0);
                    GameApp.menuActor.advance();
                    if (menuActor.finished) {
                        advanceMenuActor();
                    }
                    if (choiceConfirmed && menuActor.animId >= 9 && menuActor.step == 4) {
                        // A failed capture is ignored, and the message and sound still follow.
                        try {
                            captureScreen();
                        }
                        catch (Exception ex) {}
                        System.out.println("shooting");
                        playSound(6);
                    }
                    choiceIds = new int[] { 27, 37, 30, 38, 32, 34, 33, 35, 36 };
                    drawItemList(screenGraphics, 18, 34, 7, activeSlot, choiceIds, 0, false);
                    int arrows = 0;
                    // mainMenuTopRow 0 passes arrow style 6 and level 2 passes style 5. Any other
                    // level passes 0.
                    if (mainMenuTopRow == 0) {
                        arrows = 6;
                    }
                    else if (mainMenuTopRow == 2) {
                        arrows = 5;
                    }
                    drawScrollArrows(63, 106, 79, arrows);
                }
                drawLabelBox(strings[283], 0, 192, 176, fontLineHeights[2] + 5, 4766212);
                drawTitleAndSoftKeys(strings[0], false, true);
                flushFrame();
                updateCheatMode();
                break;
            case 102:
                {
                    if (isDirty) {
                        drawBackdrop(true, false);
                        isDirty = false;
                    }
                    if (!matchPaused) {
                        screenGraphics.setClip(0, 0, 176, 220);
                        drawBackground();
                    }
                    // Only competitionKind 0 shows all 9 settings. Other types, or arriving with
                    // returnScreen 120, show the first 2.
                    int rows = (competitionKind == 0) ? 9 : 2;
                    if (returnScreen == 120) {
                        rows = 2;
                    }
                    choiceIds = new int[] { 129, 130, 131, 132, 133, 134, 135, 136, 137 };
                    // Vertically centres the panel. With 9 rows: 94 - 10 * 14 / 2 + 10 = 34. With
                    // 2 rows: 94 - 21 + 10 = 83.
                    final int top = 94 - (rows + 1) * 14 / 2 + 10;
                    drawBevelOutline(8, top, 159, ((competitionKind == 0 && returnScreen != 120) ? 7 : 2) * 19 + 6, 3, 7104883);
                    drawBevelFilled(8, top, 159, ((competitionKind == 0 && returnScreen != 120) ? 7 : 2) * 19 + 6, 3, 16777215, true);
                    final int frames = GameApp.uiSprites.sprite.frameCount(16);
                    for (int row = (competitionKind == 0 && returnScreen != 120) ? settingsTopRow : 0; row < ((competitionKind == 0 && returnScreen != 120) ? (7 + settingsTopRow) : rows); ++row) {
                        final int rowY = top + 8 + (row - settingsTopRow) * 19;
                        if (row == activeSlot) {
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 16, stateFrame % frames, 18, rowY, 0, 0);
                        }
                        else {
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 15, 0, 18, rowY, 0, 0);
                        }
                        GameApp.uiSprites.sprite.drawFrame(screenGraphics, 12, 0, 101, rowY + 2, 0, 0);
                        if (row == activeSlot) {
                            drawArrows(127, rowY + 3, 28, 1, 0);
                        }
                        final int textY = rowY + (fontLineHeights[1] / 2 + 2);
                        drawText(screenGraphics, strings[choiceIds[row]], 23, textY, 1, 17, (row == activeSlot) ? 1 : 5);
                        String value = "";
                        switch (row) {
                            case 0: {
                                value = matchMinutes[matchLengthIndex] + " " + strings[115];
                                break;
                            }
                            case 1: {
                                value = strings[146 + difficultyLevel];
                                break;
                            }
                            case 2: {
                                value = strings[238 + extraTimeOption];
                                break;
                            }
                            case 3: {
                                // In each setting, its highest value shows the shared strings[138]
                                // label instead of an indexed one. These are stadiumType 3, weatherType
                                // 3, timeOfDay 2, pitchType 4 and ballType 5, matching the value
                                // counts passed to cycleSelection below.
                                value = strings[(stadiumType == 3) ? 138 : (140 + stadiumType)];
                                break;
                            }
                            case 4: {
                                value = strings[(weatherType == 3) ? 138 : (152 + weatherType)];
                                break;
                            }
                            case 5: {
                                value = strings[(timeOfDay == 2) ? 138 : (155 + timeOfDay)];
                                break;
                            }
                            case 6: {
                                value = strings[(pitchType == 4) ? 138 : (157 + pitchType)];
                                break;
                            }
                            case 7: {
                                value = strings[253 + (foulsOn ? 0 : 1)];
                                break;
                            }
                            case 8: {
                                // ballType 4 has its own label, strings[159]. Values 0–3 read
                                // strings[161..164].
                                if (ballType == 4) {
                                    value = strings[159];
                                    break;
                                }
                                value = strings[(ballType == 5) ? 138 : (161 + ballType)];
                                break;
                            }
                            default:
                                break;
                        }
                        drawText(screenGraphics, value, 127, textY + 1, 1, 18, 4);
                    }
                    if (returnScreen != 120) {
                        drawLabelBox(strings[17] + " - " + strings[14], 0, 192, 176, fontLineHeights[2] + 5, 4766212);
                    }
                    drawTitleAndSoftKeys(strings[1], true, returnScreen != 120);
                    if (competitionKind != 0 || (competitionKind == 0 && returnScreen == 120)) {
                        activeSlot = cycleSelection(1, 16, activeSlot, rows, true);
                    }
                    else if (isKeyPressed(16)) {
                        // The 9-row list shows 7 rows from settingsTopRow. Moving past the last visible
                        // row shifts the window by one until it reaches rows - 7. The cursor stops
                        // at the ends rather than wrapping, because it only moves while it is
                        // inside 0..rows-1.
                        if (activeSlot == settingsTopRow + 7 - 1 && settingsTopRow != rows - 7) {
                            ++settingsTopRow;
                        }
                        if (activeSlot < rows - 1) {
                            activeSlot = wrapIndex(++activeSlot, rows);
                        }
                    }
                    else if (isKeyPressed(1)) {
                        // Mirror of the downward case: the window scrolls up only while settingsTopRow
                        // is above 0.
                        if (activeSlot == settingsTopRow && settingsTopRow != 0) {
                            --settingsTopRow;
                        }
                        if (activeSlot > 0) {
                            activeSlot = wrapIndex(--activeSlot, rows);
                        }
                    }
                    if (activeSlot == 0) {
                        // The value counts given here bound the string lookups above. For example,
                        // difficultyLevel takes 6 values, read as strings[146..151].
                        matchLengthIndex = cycleSelection(64, 4, matchLengthIndex, 5, false);
                    }
                    if (activeSlot == 1) {
                        difficultyLevel = cycleSelection(64, 4, difficultyLevel, 6, false);
                    }
                    else if (activeSlot == 2) {
                        extraTimeOption = cycleSelection(64, 4, extraTimeOption, 2, false);
                    }
                    else if (activeSlot == 3) {
                        stadiumType = cycleSelection(64, 4, stadiumType, 4, false);
                    }
                    else if (activeSlot == 4 && (isKeyPressed(64) || isKeyPressed(4))) {
                        // Changing weatherType also resets ballType: mode 0 gives 0, mode 1 gives
                        // 4, and any other mode gives 5.
                        weatherType = cycleSelection(64, 4, weatherType, 4, true);
                        if (weatherType == 0) {
                            ballType = 0;
                        }
                        else if (weatherType == 1) {
                            ballType = 4;
                        }
                        else {
                            ballType = 5;
                        }
                    }
                    else if (activeSlot == 5) {
                        timeOfDay = cycleSelection(64, 4, timeOfDay, 3, false);
                    }
                    else if (activeSlot == 6) {
                        pitchType = cycleSelection(64, 4, pitchType, 5, false);
                    }
                    else if (activeSlot == 7) {
                        if (isKeyPressed(64) || isKeyPressed(4)) {
                            foulsOn = !foulsOn;
                        }
                    }
                    else if (activeSlot == 8) {
                        ballType = cycleSelection(64, 4, ballType, 6, false);
                    }
                    final int arrowsY = top + 1 + 70;
                    // Arrow style 6 is used at the top of the list and 5 at the bottom; 0 is used
                    // while scrolled in between.
                    if (competitionKind == 0) {
                        int arrows = 0;
                        if (settingsTopRow == 0) {
                            arrows = 6;
                        }
                        else if (settingsTopRow == rows - 7) {
                            arrows = 5;
                        }
                        drawScrollArrows(88, arrowsY, 4 + 7 * (fontLineHeights[1] + 2), arrows);
                    }
                    flushFrame();
                    break;
                }
            case 103:
                {
                    hintTextId = -1;
                    String statLine = "";
                    if (isDirty) {
                        drawBackdrop(true, false);
                        statCompareMask = 0;
                        if (!matchPaused) {
                            screenGraphics.setClip(0, 0, 176, 220);
                            drawBackground();
                        }
                        if (activeSide > 0 && competitionKind == 0) {
                            for (int stat = 0; stat < 6; ++stat) {
                                if (teamRatings[0][teamStatOrder[stat]] > teamRatings[1][teamStatOrder[stat]]) {
                                    statCompareMask += 1 << stat;
                                }
                            }
                        }
                    }
                    if (showingDraw) {
                        if (activeSlot == 7 && competitionKind == 4) {
                            drawBevelOutline(5, 38, 162, 113, 4, 7104883);
                            drawBevelFilled(5, 38, 162, 93, 4, 13816534, true);
                            drawButton(13, 137, strings[431], 1, 4, 2, true);
                            drawArrows(88, 141, 61, 1, 0);
                            drawText(screenGraphics, strings[244], 76, 51, 2, 2, 5);
                            drawText(screenGraphics, strings[449], 136, 51, 2, 2, 5);
                            for (int row = firstVisibleRow; row < 2 + firstVisibleRow; ++row) {
                                // In this view, groups have 8 entries and only 2 rows show at a
                                // time.
                                final int entry = row % 8 + 8 * activeSlot;
                                int color = 5;
                                // rowOffset is the cursor within the group. heldValue is also
                                // highlighted, in another colour, while heldFromDraw is set.
                                if (entry % 8 == rowOffset || (entry == heldValue && heldFromDraw)) {
                                    screenGraphics.setColor((entry % 8 == rowOffset) ? 16739340 : 4766212);
                                    screenGraphics.fillRect(33, 65 + (row - firstVisibleRow) * 15, 134, 10);
                                    color = (entry % 8 == rowOffset) ? 1 : 3;
                                }
                                // The home entry's flag blinks, shown on 5 of every 10 frames.
                                if (entry != userSlot || screenFrame % 10 < 5) {
                                    // A slotTeams value of -1 is an empty entry. It is drawn as a
                                    // grey box and labelled strings[468].
                                    if (slotTeams[entry] != -1) {
                                        drawTeamFlag(screenGraphics, slotTeams[entry], 20, 65 + (row - firstVisibleRow) * 15);
                                    }
                                    else {
                                        screenGraphics.setClip(0, 0, 176, 220);
                                        screenGraphics.setColor(3618872);
                                        screenGraphics.fillRect(20, 65 + (row - firstVisibleRow) * 15, 13, 10);
                                    }
                                    drawFlagBorder(screenGraphics, 20, 65 + (row - firstVisibleRow) * 15);
                                }
                                drawText(screenGraphics, "" + ((slotTeams[entry] != -1) ? competitionTeamNames[entry] : strings[468]), 76, 66 + (row - firstVisibleRow) * 15, 2, 2, color);
                                drawText(screenGraphics, "" + ((entry == userSlot) ? strings[450] : strings[451]), 136, 66 + (row - firstVisibleRow) * 15, 2, 2, color);
                            }
                        }
                        else {
                            drawBevelOutline(5, 38, 162, 113, 4, 7104883);
                            drawBevelFilled(5, 38, 162, 93, 4, 13816534, true);
                            // 65 is 'A', so the title names the group as a letter: A for
                            // activeSlot 0, B for 1, and so on.
                            drawButton(13, 137, strings[(competitionId > 3 && competitionId < 6) ? 29 : 209] + " " + (char)(65 + activeSlot), 1, 4, 2, true);
                            hintTextId = 298;
                            drawText(screenGraphics, strings[244], 76, 51, 1, 2, 5);
                            drawText(screenGraphics, strings[449], 136, 51, 1, 2, 5);
                            int groupSize;
                            // Group size depends on competitionId: 4 up to stage 3, half of entrantCount
                            // at stage 4, leagueSizes[leagueIndex] at stage 5, and 8 beyond.
                            if (competitionId <= 3) {
                                groupSize = 4;
                            }
                            else if (competitionId < 5) {
                                groupSize = entrantCount >> 1;
                            }
                            else if (competitionId == 5) {
                                groupSize = leagueSizes[leagueIndex];
                            }
                            else {
                                groupSize = 8;
                            }
                            for (int row = firstVisibleRow; row < 4 + firstVisibleRow; ++row) {
                                int color = 5;
                                // Entries are numbered group by group, so group 2 with 4 entries
                                // per group starts at entry 8. row % groupSize keeps the visible
                                // window inside the active group.
                                final int entry = row % groupSize + groupSize * activeSlot;
                                if (entry % groupSize == rowOffset || (entry == heldValue && heldFromDraw)) {
                                    screenGraphics.setColor((entry % groupSize == rowOffset) ? 16739340 : 4766212);
                                    screenGraphics.fillRect(33, 65 + (row - firstVisibleRow) * 15, 134, 10);
                                    color = (entry % groupSize == rowOffset) ? 1 : 3;
                                }
                                if (entry != userSlot || screenFrame % 10 < 5) {
                                    if (slotTeams[entry] != -1) {
                                        drawTeamFlag(screenGraphics, slotTeams[entry], 20, 65 + (row - firstVisibleRow) * 15);
                                    }
                                    else {
                                        screenGraphics.setClip(0, 0, 176, 220);
                                        screenGraphics.setColor(3618872);
                                        screenGraphics.fillRect(20, 65 + (row - firstVisibleRow) * 15, 13, 10);
                                    }
                                    drawFlagBorder(screenGraphics, 20, 65 + (row - firstVisibleRow) * 15);
                                }
                                drawText(screenGraphics, "" + ((slotTeams[entry] != -1) ? competitionTeamNames[entry] : strings[468]), 76, 66 + (row - firstVisibleRow) * 15, 2, 2, color);
                                drawText(screenGraphics, "" + ((entry == userSlot) ? strings[450] : strings[451]), 136, 66 + (row - firstVisibleRow) * 15, 2, 2, color);
                            }
                            if (groupSize != 4 || (leagueSizes[leagueIndex] != 4 && competitionId == 5)) {
                                drawScrollArrows(88, 86, 42, 0);
                            }
                            if (competitionId != 5) {
                                drawArrows(88, 141, 61, 1, 0);
                            }
                        }
                    }
                    else {
                        screenGraphics.setClip(0, 0, 176, 220);
                        // gridCol counts columns across all pages of 8. For example, column 19 is
                        // on page 2, at column 3 within it. Page labels wrap after 16, so page 17
                        // reuses strings[435].
                        final int page = gridCol >> 3;
                        if (isDirty) {
                            screenGraphics.setClip(0, 0, 176, 220);
                            screenGraphics.setColor(15132394);
                            screenGraphics.fillRect(5, 42, 165, 10);
                            drawBevelOutline(4, 24, 162, 78, 4, 7170676);
                            drawBevelFilled(4, 24, 162, 78, 4, 13816534, true);
                            screenGraphics.setColor(15394538);
                            screenGraphics.fillRect(5, 41, 162, 11);
                            screenGraphics.setColor(7170676);
                            screenGraphics.drawLine(4, 41, 170, 41);
                            screenGraphics.drawLine(4, 52, 170, 52);
                            screenGraphics.drawLine(86, 24, 86, 106);
                            screenGraphics.drawLine(87, 24, 87, 106);
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 17, 0, 71, 25, 0, 0);
                            for (int side = 0; side < ((competitionKind == 0) ? 2 : 1); ++side) {
                                if (activeSide == 0 && side == 1) {
                                    screenGraphics.fillRect(129, 29, 13, 10);
                                }
                                else {
                                    // Hidden teams are drawn with flag id -1 rather than their own
                                    // id.
                                    drawTeamFlag(screenGraphics, isTeamLocked(currentIds[side]) ? -1 : currentIds[side], (side == 0) ? 34 : 129, 29);
                                }
                                drawFlagBorder(screenGraphics, (side == 0) ? 34 : 129, 29);
                                screenGraphics.setClip(0, 0, 176, 220);
                                drawText(screenGraphics, (activeSide == 0 && side == 1) ? strings[469] : teamNames[side], 40 + side * 98, 44, 2, 2, 4);
                            }
                            drawHexagon(46, 78, 16, false);
                            if (competitionKind == 0) {
                                drawShapeFromTable(46, 78, 1, teamRatings[0], 0, 1, 16777215);
                                if (activeSide > 0) {
                                    drawHexagon(134, 78, 16, false);
                                    drawShapeFromTable(134, 78, 1, teamRatings[1], 0, 2, 16777215);
                                }
                            }
                            if (competitionKind == 1 || competitionKind == 2 || competitionKind == 4) {
                                drawShapeFromTable(46, 78, 1, teamRatings[0], 0, 1, 16777215);
                            }
                            drawBevelOutline(4, 110, 162, 75, 4, 7170676);
                            drawBevelFilled(4, 110, 162, 75, 4, 13816534, true);
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 14, 0, 43, 115, 0, 0);
                            drawText(screenGraphics, strings[434 + ((page > 15) ? (page - 16) : page)], 88, 116, 1, 2, 4);
                            if (colEnd - colBegin > 7) {
                                drawScrollArrows(88, 115, 56, 2);
                            }
                        }
                        else {
                            screenGraphics.setColor(13816534);
                            screenGraphics.fillRect(9, 126, 159, 56);
                        }
                        for (int row = 0; row < 4; ++row) {
                            for (int col = 0; col < 8; ++col) {
                                final short cellTeam;
                                // A -1 in teamGrid marks an empty grid cell, and nothing is
                                // drawn there.
                                if ((cellTeam = teamGrid[row][page * 8 + col]) != -1) {
                                    drawTeamFlag(screenGraphics, isTeamLocked(cellTeam) ? -1 : cellTeam, 13 + col * 20, 131 + row * 14);
                                    drawFlagBorder(screenGraphics, 13 + col * 20, 131 + row * 14);
                                }
                            }
                        }
                        screenGraphics.setClip(0, 0, 176, 220);
                        screenGraphics.setColor(16777215);
                        for (int side = 0; side < 2; ++side) {
                            if (activeSide > side && pickedCells[side * 2 + 1] / 8 == gridCol / 8) {
                                // pickedCells stores a (row, column) pair per side: index side*2
                                // is the row and side*2+1 is the column. A side's frame is drawn
                                // only after that side has picked, that is, when activeSide >
                                // side.
                                screenGraphics.drawRect(13 + pickedCells[side * 2 + 1] % 8 * 20 - 1, 131 + pickedCells[side * 2] % 8 * 14 - 1, 14, 11);
                                screenGraphics.drawRect(13 + pickedCells[side * 2 + 1] % 8 * 20 - 2, 131 + pickedCells[side * 2] % 8 * 14 - 2, 16, 13);
                            }
                        }
                        final int cursorFrames = GameApp.uiSprites.sprite.frameCount(32);
                        // The pick cursor is drawn only while a side is still choosing (activeSide
                        // below 2) and is hidden 1 frame in 7.
                        if (activeSide < 2 && screenFrame % 7 < 6) {
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, (activeSide == 0) ? 32 : 33, screenFrame % cursorFrames, 11 + gridCol % 8 * 20 - 1, 127 + gridRow * 14 + 1, 0, 0);
                        }
                    }
                    final short cursorTeam = teamGrid[gridRow][gridCol];
                    if (competitionKind == 0 || competitionId == 0) {
                        statLine = statLine + teamNames[activeSide] + ":" + strings[457];
                        for (int stat = 0; stat < 3; ++stat) {
                            // teamResultCounts holds 3 bytes per team. Negative bytes get 256 added so
                            // values up to 255 print unsigned; for example, -56 prints as 200.
                            statLine = statLine + (teamResultCounts[3 * cursorTeam + stat] + ((teamResultCounts[3 * cursorTeam + stat] < 0) ? 256 : 0)) + strings[457] + strings[275 + stat] + strings[458];
                        }
                    }
                    String footer;
                    if (pageStartCol == 40) {
                        if (isTeamLocked(currentIds[activeSide])) {
                            footer = teamNames[activeSide] + strings[402] + "    " + strings[284];
                        }
                        else {
                            footer = statLine + strings[284] + "   " + ((hintTextId != -1) ? strings[hintTextId] : "");
                        }
                    }
                    else if (confirmPending2) {
                        footer = statLine + strings[(competitionId == 5) ? 283 : 284] + "   " + ((hintTextId != -1) ? strings[hintTextId] : "");
                    }
                    else if (showingDraw) {
                        footer = ((hintTextId != -1) ? strings[hintTextId] : "") + statLine;
                    }
                    else if (competitionId == 5) {
                        footer = strings[283];
                    }
                    else {
                        footer = strings[(competitionId == 5) ? 283 : 284] + "   " + ((hintTextId != -1) ? strings[hintTextId] : "") + statLine;
                    }
                    drawLabelBox(footer, 0, 192, 176, fontLineHeights[2] + 5, 4766212);
                    // isDirty is cleared only here because this case tests it several times in one
                    // frame. Clearing it earlier would skip the panel, the grid frame or the
                    // softkeys.
                    if (isDirty) {
                        drawTitleAndSoftKeys(strings[2], true, true);
                        isDirty = false;
                    }
                    flushFrame();
                    updateComboUnlock();
                    break;
                }
            case 104:
                {
                    if (isDirty) {
                        drawBackdrop(true, false);
                        if (!matchPaused) {
                            screenGraphics.setClip(0, 0, 176, 220);
                            drawBackground();
                        }
                        drawBevelOutline(4, 32, 162, 78, 4, 7170676);
                        screenGraphics.setColor(7170676);
                        screenGraphics.drawLine(4, 61, 170, 61);
                        screenGraphics.drawLine(4, 62, 170, 62);
                        screenGraphics.drawLine(86, 32, 86, 162);
                        screenGraphics.drawLine(87, 32, 87, 162);
                        GameApp.uiSprites.sprite.drawFrame(screenGraphics, 17, 0, 71, 25, 0, 0);
                        drawText(screenGraphics, teamNames[GameState.homeSide], 43, 51, 2, 2, 4);
                        drawText(screenGraphics, teamNames[1 - GameState.homeSide], 133, 51, 2, 2, 4);
                        drawTeamFlag(screenGraphics, (competitionKind == 0) ? currentIds[GameState.homeSide] : slotTeams[currentIds[GameState.homeSide]], 36, 37);
                        drawTeamFlag(screenGraphics, (competitionKind == 0) ? currentIds[1 - GameState.homeSide] : slotTeams[currentIds[1 - GameState.homeSide]], 127, 37);
                        drawFlagBorder(screenGraphics, 36, 37);
                        drawFlagBorder(screenGraphics, 127, 37);
                        drawBevelOutline(4, 115, 162, 44, 4, 7104883);
                        // textWindowTop is set before the wrapped rating lines are drawn, and
                        // they start at y 143.
                        textWindowTop = 143;
                        for (int side = 0; side < 2; ++side) {
                            // (side * 2 - 1) * 41 puts side 0 at x 47 and side 1 at x 129, either
                            // side of the centre line at 88.
                            drawText(screenGraphics, strings[116], 88 + (side * 2 - 1) * 41, 119, 1, 2, 4);
                            drawText(screenGraphics, strings[117 + ratingBand(teamRatings[side][6], 6)], 88 + (side * 2 - 1) * 41 - 1, 133, 2, 2, 4);
                            drawWrappedLines(wrapToWidth(strings[121 + ratingBand(teamRatings[side][7], 7)], 77), 88 + (side * 2 - 1) * 41, 143, 10, 2, 4, 2, false, true);
                        }
                    }
                    screenGraphics.setClip(0, 0, 176, 220);
                    final int frames = GameApp.uiSprites.sprite.frameCount(16);
                    GameApp.uiSprites.sprite.drawFrame(screenGraphics, 16, stateFrame % frames, 13, 172, 0, 0);
                    GameApp.uiSprites.sprite.drawFrame(screenGraphics, 14, 0, 41, 174, 0, 0);
                    drawArrows(88, 175, 50, 1, 0);
                    // kitSelection packs two choices read as /2 and %2. For kitSelection 2 without
                    // userIsHome, the left label is strings[181] and the right is strings[182].
                    // userIsHome swaps the two halves between the sides.
                    drawText(screenGraphics, strings[181 + (userIsHome ? (kitSelection / 2) : (kitSelection % 2))], 62, 178, 2, 18, 4);
                    drawText(screenGraphics, strings[181 + (userIsHome ? (kitSelection % 2) : (kitSelection / 2))], 114, 178, 2, 18, 4);
                    screenGraphics.drawImage(background, 44 - (background.getWidth() >> 1), 92, 6);
                    screenGraphics.drawImage(background, 132 - (background.getWidth() >> 1), 92, 6);
                    GameApp.portrait.looping = true;
                    GameApp.portrait.advance();
                    GameApp.portrait.setAnimation(274, false);
                    GameApp.portrait.sprite.draw(screenGraphics, 44, 106, GameApp.portrait.flipped, GameApp.portrait.mirrored, GameApp.portrait.frame, GameState.homeSide);
                    // The away copy is drawn with the opposite facing.
                    GameApp.portrait.sprite.draw(screenGraphics, 132, 106, !GameApp.portrait.flipped, GameApp.portrait.mirrored, GameApp.portrait.frame, GameState.awaySide);
                    drawLabelBox(strings[16] + " - " + strings[14], 0, 192, 176, fontLineHeights[2] + 5, 4766212);
                    if (isDirty) {
                        drawTitleAndSoftKeys(strings[3], true, true);
                        isDirty = false;
                    }
                    flushFrame();
                    break;
                }
            case 105:
                {
                    if (isDirty) {
                        drawBackdrop(!matchPaused, matchPaused);
                        prepareOverlay();
                        screenGraphics.setClip(0, 0, 176, 220);
                        drawBackground();
                        drawBevelOutline(6, 33, 162, 58, 4, 7104883);
                        drawBevelFilled(6, 33, 162, 58, 4, 13816534, true);
                        screenGraphics.setColor(16777215);
                        screenGraphics.fillRect(84, 36, 2, 55);
                        screenGraphics.fillRect(84, 63, 86, 4);
                        screenGraphics.drawImage(boardImage, 17, 62, 6);
                        // Multiplying by 352 and shifting by 8 scales by 1.375, and 281 >> 8
                        // scales by about 1.098. A 64×40 board image gives pitch lines of 88×43,
                        // centred horizontally on the image.
                        final int fieldWidth = boardImage.getWidth() * 352 >> 8;
                        final int fieldHeight = boardImage.getHeight() * 281 >> 8;
                        setBounds(17 - (fieldWidth - boardImage.getWidth()) / 2, 62 - fieldHeight + boardImage.getHeight() / 2 + 2, fieldWidth, fieldHeight);
                        for (int index = 0; index < 11; ++index) {
                            final Slot player = GameState.teams[0].players[index];
                            final int role = player.role;
                            // Shifts bind looser than arithmetic, so this is -((-16 + (posX + 16)
                            // / 2) << 5). For posX 40: (56 / 2) - 16 = 12, shifted to 384, passed
                            // as -384. posY is only scaled by 32. The projected point comes back
                            // in pitchPointX/pitchPointY.
                            computePoint(0, -(-16 + (player.posX + 16) / 2 << 5), player.posY << 5);
                            if (GameState.homeTeam.players[index].status == 0) {
                                drawPlayerMarker(pitchPointX - 3, pitchPointY - 3, role, false);
                            }
                        }
                        drawBevelOutline(6, 116, 162, 64, 4, 7104883);
                        drawBevelFilled(6, 116, 162, 64, 4, 16777215, true);
                        drawBevelOutline(6, 33, 162, 58, 4, 7104883);
                        drawBevelFilled(6, 33, 162, 58, 4, 13816534, true);
                        screenGraphics.setColor(16777215);
                        screenGraphics.fillRect(84, 36, 2, 55);
                        screenGraphics.fillRect(84, 63, 86, 4);
                        screenGraphics.drawImage(boardImage, 17, 62, 6);
                        final int fieldWidth2 = boardImage.getWidth() * 352 >> 8;
                        final int fieldHeight2 = boardImage.getHeight() * 281 >> 8;
                        setBounds(17 - (fieldWidth2 - boardImage.getWidth()) / 2, 62 - fieldHeight2 + boardImage.getHeight() / 2 + 2, fieldWidth2, fieldHeight2);
                        for (int index = 0; index < 11; ++index) {
                            final Slot player = GameState.teams[0].players[index];
                            final int role = player.role;
                            computePoint(0, -(-16 + (player.posX + 16) / 2 << 5), player.posY << 5);
                            if (GameState.homeTeam.players[index].status == 0) {
                                drawPlayerMarker(pitchPointX - 3, pitchPointY - 3, role, false);
                            }
                        }
                        drawBevelOutline(6, 116, 162, 64, 4, 7104883);
                        drawBevelFilled(6, 116, 162, 64, 4, 16777215, true);
                    }
                    final int frames = GameApp.uiSprites.sprite.frameCount(16);
                    for (int item = 0; item < 2; ++item) {
                        if (isDirty || item == activeSlot) {
                            final int itemY = 132 + 31 * item;
                            if (item == activeSlot) {
                                GameApp.uiSprites.sprite.drawFrame(screenGraphics, 16, stateFrame % frames, 16, itemY, 0, 0);
                            }
                            else {
                                GameApp.uiSprites.sprite.drawFrame(screenGraphics, 15, 0, 17, itemY, 0, 0);
                            }
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 14, 0, 42, itemY + 2, 0, 0);
                            if (item == activeSlot) {
                                drawArrows(88, itemY + fontLineHeights[1] / 2 - 2, 48, 1, 0);
                            }
                            drawText(screenGraphics, strings[(item == 0) ? 12 : 13], 88, 120 + item * 31, 1, 2, 4);
                        }
                    }
                    if (isDirty) {
                        drawText(screenGraphics, formationNames[0], 90, 139, 1, 18, 4);
                        drawText(screenGraphics, strings[185 + tacticStyle], 90, 170, 1, 18, 4);
                        drawProgressBar(92, 53, 1, attackLevel);
                        drawText(screenGraphics, strings[183], 128, 40, 1, 2, 5);
                        drawText(screenGraphics, "" + attackLevel * 10, 161, 51, 1, 2, 5);
                        drawProgressBar(92, 84, 0, defenceLevel);
                        drawText(screenGraphics, strings[184], 128, 71, 1, 2, 5);
                        drawText(screenGraphics, "" + defenceLevel * 10, 161, 82, 1, 2, 5);
                        drawLabelBox(strings[18] + (matchPaused ? "" : (" - " + strings[14])), 0, 192, 176, fontLineHeights[2] + 5, 4766212);
                        drawTitleAndSoftKeys(strings[193], true, !matchPaused);
                    }
                    flushFrame();
                    break;
                }
            case 106:
                hintTextId = -1;
                if (isDirty) {
                    drawBackdrop(true, false);
                    isDirty = false;
                }
                if (!matchPaused) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                screenGraphics.setClip(0, 0, 176, 220);
                drawBevelOutline(5, 82, 162, 100, 4, 7104883);
                drawBevelFilled(5, 82, 162, 100, 4, 15394538, true);
                if (!shootoutMode) {
                    hintTextId = 297;
                }
                if (showLineup) {
                    GameApp.uiSprites.sprite.drawFrame(screenGraphics, 31, 0, 63, 62, 0, 0);
                    drawText(screenGraphics, teamNames[lineupSide], 118, 65, 1, 2, 1);
                    drawSideFlag(lineupSide, 70, 64);
                    drawArrows(88, 65, 71, 4, 0);
                    --scrollY;
                    // substitutionsLeft starts at 3 per side, giving 11 lines. Lines from 11 onward show
                    // strings[464] and baseScore instead of a player's role and value.
                    final int lineCount = 14 - substitutionsLeft[lineupSide];
                    // The list scrolls up one pixel per frame. Once its last 13-pixel line has
                    // passed y 84, it restarts just above the bottom of the panel. Only lines
                    // between y 92 and that bottom are drawn.
                    if (scrollY + lineCount * 13 < 84) {
                        scrollY = 182 - fontLineHeights[2] - 2;
                    }
                    // Starts as the identity over 21 name slots. Each used pair in substitutionPairs
                    // (entries side*6 + k and side*6 + k + 3, for k = 0..2) swaps two slots, so
                    // the lineup lists names in their swapped order. A -1 entry leaves the pair
                    // untouched.
                    final byte[] order = new byte[21];
                    for (int index = 0; index < 21; ++index) {
                        order[index] = (byte)index;
                    }
                    for (int swap = 0; swap < 3; ++swap) {
                        if (substitutionPairs[lineupSide * 6 + swap] != -1) {
                            final byte saved = order[substitutionPairs[lineupSide * 6 + swap]];
                            order[substitutionPairs[lineupSide * 6 + swap]] = order[substitutionPairs[lineupSide * 6 + swap + 3]];
                            order[substitutionPairs[lineupSide * 6 + swap + 3]] = saved;
                        }
                    }
                    for (int line = 0; line < lineCount; ++line) {
                        if (scrollY + line * 13 >= 92 && scrollY + line * 13 <= 182 - fontLineHeights[2] - 2) {
                            drawText(screenGraphics, "" + (line + 1), 28, scrollY + line * 13 + 3, 2, 1, 5);
                            drawText(screenGraphics, (line < 11) ? strings[225 + GameState.teams[lineupSide].players[line].role] : strings[464], 48, scrollY + line * 13 + 3, 2, 1, 5);
                            drawText(screenGraphics, slotNames[lineupSide][order[line]], 98, scrollY + line * 13 + 3, 2, 2, 5);
                            drawText(screenGraphics, "" + ((line < 11) ? GameState.teams[lineupSide].players[line].matchRating : baseScore) + strings[465], 148, scrollY + line * 13 + 3, 2, 4, 5);
                        }
                    }
                }
                else {
                    // competitionKind 0 stores team ids in currentIds directly. Other types store
                    // entry indices that go through slotTeams.
                    final int homeFlag = (competitionKind == 0) ? currentIds[GameState.homeSide] : slotTeams[currentIds[GameState.homeSide]];
                    GameApp.uiSprites.sprite.drawFrame(screenGraphics, 31, 0, -49, 56, 0, 0);
                    GameApp.uiSprites.sprite.drawFrame(screenGraphics, 31, 0, 115, 56, 0, 0);
                    drawTeamFlag(screenGraphics, homeFlag, 32, 58);
                    drawFlagBorder(screenGraphics, 32, 58);
                    drawText(screenGraphics, teamShortNames[homeFlag], 6, 59 + fontLineGaps[1] - 3, 1, 1, 1);
                    final int awayFlag = (competitionKind == 0) ? currentIds[GameState.awaySide] : slotTeams[currentIds[GameState.awaySide]];
                    drawTeamFlag(screenGraphics, awayFlag, 131, 58);
                    drawFlagBorder(screenGraphics, 131, 58);
                    drawText(screenGraphics, teamShortNames[awayFlag], 170, 59 + fontLineGaps[1] - 3, 1, 4, 1);
                    drawText(screenGraphics, "" + (userIsHome ? GameState.homeTeam.score : GameState.awayTeam.score) + strings[459] + (userIsHome ? GameState.awayTeam.score : GameState.homeTeam.score), 88, 69 + fontLineGaps[0], 0, 10, 0);
                    int lineCount;
                    // matchPeriod 100 shows only the 10 stat rows. Otherwise the event lines come
                    // first, one per call, followed by the stats. shootoutMode drops 10 lines from the
                    // end.
                    if (matchPeriod == 100) {
                        lineCount = 10;
                    }
                    else if (GameState.homeTeam.score + GameState.awayTeam.score > 100) {
                        lineCount = 110;
                    }
                    else {
                        lineCount = 10 + goalCount;
                    }
                    if (shootoutMode) {
                        lineCount -= 10;
                    }
                    final int eventCount = matchPeriod == 100 ? 0 : goalCount;
                    --scrollY;
                    if (scrollY + lineCount * 13 < 84) {
                        scrollY = 182 - fontLineHeights[2] - 2;
                    }
                    for (int line = 0; line < lineCount; ++line) {
                        // Negative for event lines. Their text is replaced before use, so only
                        // stat lines read strings[265 + statIndex].
                        final int statIndex = line - eventCount;
                        if (scrollY + line * 13 >= 92 && scrollY + line * 13 <= 182 - fontLineHeights[2] - 2) {
                            String text = strings[265 + statIndex];
                            screenGraphics.setColor(16777215);
                            screenGraphics.fillRect(9, scrollY + line * 13 - 1, 158, 9);
                            if (line < eventCount) {
                                text = "";
                                // Each event uses 6 bytes of goalRecords. Bytes 0 and 2 differing
                                // adds the strings[428] prefix. Byte 2 equal to 0 means a home
                                // player, found by matching byte 1 against byte 8 of each home
                                // record; otherwise byte 1 indexes the away names directly. Byte 3
                                // is a minute, or -1 for strings[219], or -2 for nothing.
                                if (goalRecords[line * 6] != goalRecords[line * 6 + 2]) {
                                    text += strings[428];
                                }
                                if (goalRecords[line * 6 + 2] == 0) {
                                    for (int slot = 0; slot < 21; ++slot) {
                                        if (goalRecords[line * 6 + 1] == squadRecords[0 + slot * 14 + 8]) {
                                            text += slotNames[0][slot] + " ";
                                            break;
                                        }
                                    }
                                }
                                else {
                                    text += slotNames[1][goalRecords[line * 6 + 1]] + " ";
                                }
                                if (goalRecords[line * 6 + 3] == -1) {
                                    text += strings[219];
                                }
                                else if (goalRecords[line * 6 + 3] != -2) {
                                    text = text + " " + goalRecords[line * 6 + 3] + "'";
                                }
                            }
                            if (line > eventCount - 1) {
                                int homeValue = matchStatCounts[GameState.homeSide][statIndex];
                                int awayValue = matchStatCounts[GameState.awaySide][statIndex];
                                if (statIndex == 8 || statIndex == 9) {
                                    // Stats 8 and 9 are shown as percentages of the counter two
                                    // places further on. For example, 6 of 8 shows 75 %. A zero
                                    // denominator shows 0 rather than dividing. Every stat index
                                    // above 7 gets the " %" suffix.
                                    homeValue = (matchStatCounts[GameState.homeSide][statIndex + 2] == 0) ? 0 : (100 * matchStatCounts[GameState.homeSide][statIndex] / matchStatCounts[GameState.homeSide][statIndex + 2]);
                                    awayValue = (matchStatCounts[GameState.awaySide][statIndex + 2] == 0) ? 0 : (100 * matchStatCounts[GameState.awaySide][statIndex] / matchStatCounts[GameState.awaySide][statIndex + 2]);
                                }
                                // The higher value is drawn in colour 7. Equal values both use
                                // colour 4.
                                drawText(screenGraphics, "" + homeValue + ((statIndex > 7) ? " %" : " "), 14, scrollY + line * 13, 2, 1, (homeValue > awayValue) ? 7 : 4);
                                drawText(screenGraphics, "" + awayValue + ((statIndex > 7) ? " %" : " "), 164, scrollY + line * 13, 2, 4, (homeValue < awayValue) ? 7 : 4);
                            }
                            drawText(screenGraphics, text, 88, scrollY + line * 13, 2, 2, 4);
                        }
                    }
                }
                drawLabelBox(strings[(hintTextId != -1) ? hintTextId : 14], 0, 192, 176, fontLineHeights[2] + 5, 4766212);
                drawTitleAndSoftKeys(strings[8], false, true);
                flushFrame();
                break;
            case 107:
                forceRedraw = true;
                // Restarts the replay from its first frame and resets both effects to animation 0
                // before going back to screen 50.
                replayPos = replayStart;
                changeScreen(50);
                if (GameApp.firstEffect.animId != 0) {
                    GameApp.firstEffect.setAnimation(0, false);
                }
                if (GameApp.secondEffect.animId != 0) {
                    GameApp.secondEffect.setAnimation(0, false);
                }
                break;
            case 108:
                if (isDirty) {
                    drawBackdrop(true, false);
                    isDirty = false;
                }
                if (!matchPaused) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                choiceIds = new int[] { 191, 192, 193, 0 };
                drawItemList(screenGraphics, 28, 55, 4, activeSlot, choiceIds, 0, false);
                drawTitleAndSoftKeys(strings[11], true, true);
                flushFrame();
                break;
            case 109:
                if (isDirty) {
                    drawBackdrop(true, false);
                    isDirty = false;
                }
                if (!matchPaused) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                // Clearing the mask means drawLineupScreen highlights no stat on this screen.
                statCompareMask = 0;
                drawLineupScreen();
                drawTitleAndSoftKeys(strings[10], true, true);
                flushFrame();
                break;
            case 110:
                if (isDirty) {
                    drawBackdrop(true, false);
                }
                if (!matchPaused) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                if (isDirty) {
                    drawBevelOutline(7, 110, 162, 73, 4, 7104883);
                    drawBevelFilled(7, 110, 162, 73, 4, 13816534, true);
                    if (activeSlot == 0) {
                        // The index adds 2 during stages 4 and 5, reading strings[258] instead of
                        // strings[256].
                        drawText(screenGraphics, strings[256 + ((competitionId > 3 && competitionId <= 5) ? 1 : 0) * 2], 88, 120, 2, 2, 5);
                        drawText(screenGraphics, strings[260], 88, 138, 2, 2, 5);
                        drawWrappedText(wrapToWidth(strings[261], 142), 88, 156, 9, 1, 2, 5, -1);
                    }
                    else if (canContinue && stage >= 0) {
                        drawTeamFlag(screenGraphics, slotTeams[currentIds[0]], 55, 129 + fontLineHeights[2] - fontLineGaps[2] - 10);
                        loadTeamRecord(0, slotTeams[currentIds[0]], 0);
                        drawText(screenGraphics, teamNames[0], 84, 129, 2, 1, 5);
                    }
                    else {
                        drawWrappedText(wrapToWidth(strings[257 + ((competitionId > 3 && competitionId <= 5) ? 1 : 0) * 2], 142), 88, 130, 9, 1, 2, 5, -1);
                    }
                }
                choiceIds = new int[] { 201, 202 };
                drawItemList(screenGraphics, 30, 60, 2, activeSlot, choiceIds, 0, false);
                // The second softkey works on slot 0, or when a stage is chosen and selection is
                // allowed.
                drawTitleAndSoftKeys(strings[202], true, (stage != -1 && canContinue) || activeSlot == 0);
                flushFrame();
                break;
            case 111:
            case 122:
                flushFrame();
                break;
            case 112:
                {
                    drawBackground();
                    ++endScreenTick;
                    final byte[] wobble = { 0, 1, 2, 1, 0, -1, -2, -1 };
                    drawTitleAndSoftKeys(strings[241], false, true);
                    // endScreenTick advances once per frame. The text shifts every 4 frames through
                    // the 8 wobble offsets, a cycle of 32 frames swinging between -2 and +2
                    // pixels.
                    drawWrappedText(strings[470] + strings[39 + competitionId - 1] + strings[471], 88 + wobble[endScreenTick / 4 % 8], 70, 20, 1, 2, 4, -1);
                    flushFrame();
                    break;
                }
            case 113:
                screenGraphics.setClip(0, 0, 176, 220);
                if (isDirty) {
                    drawBackdrop(true, false);
                    isDirty = false;
                }
                drawBackground();
                if (confirmPending && confirmDone) {
                    final String message = wrapToWidth(strings[347], 120);
                    final int lineCount = countLines(message);
                    // Centres the dialog on y 110. With a 10-pixel font and 3 lines: 10 * 7 / 2 +
                    // 20 = 55, so the panel spans y 55 to 165.
                    final int halfHeight = fontLineHeights[2] * (lineCount + 4) / 2 + 20;
                    drawBevelOutline(20, 110 - halfHeight, 136, halfHeight << 1, 4, 7104883);
                    drawBevelFilled(20, 110 - halfHeight, 136, halfHeight << 1, 4, 13816534, true);
                    drawButton(13, 137, strings[240], 1, 1, 2, false);
                    drawWrappedLines(message, 88, 110 - halfHeight + 6, fontLineHeights[2] + 2, 2, 0, -1, false, true);
                    screenGraphics.setClip(0, 0, 176, 220);
                    loadTeamRecord(1, unlockedTeam, 0);
                    // The box fits the name plus 25 pixels for the flag and padding. The name is
                    // right-aligned 2 pixels inside the box, and the flag is placed 4 pixels in
                    // from its left edge.
                    final int boxWidth = measureText(teamNames[1], 2) + 13 + 4 + 2 + 6;
                    final int boxY = 110 + halfHeight - 4 - 4 - 10 - 28;
                    screenGraphics.setColor(0);
                    // Subtraction binds before the shift, so this is (176 - boxWidth) / 2, the
                    // left edge of a box centred on the 176-pixel screen.
                    screenGraphics.fillRect(176 - boxWidth >> 1, boxY - 10, boxWidth, 20);
                    screenGraphics.setColor(16753664);
                    screenGraphics.fillRect((176 - boxWidth >> 1) + 1, boxY - 10 + 1, boxWidth - 1, 19);
                    drawText(screenGraphics, teamNames[1], (176 + boxWidth >> 1) - 2, boxY, 2, 20, 1);
                    drawFramedFlag(screenGraphics, unlockedTeam, (176 - boxWidth >> 1) + 4, boxY - 5);
                }
                else {
                    drawChampionsScreen();
                }
                drawTitleAndSoftKeys(strings[107], false, true);
                flushFrame();
                break;
            case 114:
            case 126:
                if (isDirty) {
                    drawBackdrop(true, false);
                    isDirty = false;
                }
                hintTextId = -1;
                drawBackground();
                // The unlock screen takes priority, then the reward screen, then the summary.
                // Screen 126 never shows the reward screen, and its first softkey is disabled.
                if (statPage > 0 && (stage > 0 || returnLeg)) {
                    drawStatListScreen();
                }
                else if (stage >= 3 && competitionKind != 2 && currentScreen != 126 && (competitionKind != 4 || stage >= 18)) {
                    drawBracket();
                }
                else {
                    drawSummaryScreen();
                }
                drawLabelBox(strings[14] + " " + ((hintTextId != -1) ? strings[hintTextId] : ""), 0, 192, 176, fontLineHeights[2] + 5, 4766212);
                drawTitleAndSoftKeys(strings[5 + ((competitionId > 3 && competitionId <= 5) ? 2 : 0)], currentScreen == 114, true);
                flushFrame();
                break;
            case 115:
                if (isDirty) {
                    drawBackdrop(true, false);
                    isDirty = false;
                }
                if (!matchPaused) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                if (competitionKind != 1 && competitionKind != 2) {
                    drawFixtures();
                }
                else {
                    drawCupLeagueFixtures();
                }
                drawLabelBox(strings[14], 0, 192, 176, fontLineHeights[2] + 5, 4766212);
                drawTitleAndSoftKeys(strings[9], false, true);
                flushFrame();
                break;
            case 116:
                if (isDirty) {
                    drawBackdrop(true, false);
                    isDirty = false;
                }
                if (!matchPaused) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                if (competitionKind != 1 && competitionKind != 2) {
                    drawFixtures();
                }
                else {
                    drawCupLeagueFixtures();
                }
                drawTitleAndSoftKeys(strings[6 + ((competitionId > 3 && competitionId <= 5) ? 1 : 0)], true, true);
                flushFrame();
                break;
            case 119:
                if (isDirty) {
                    drawBackdrop(true, false);
                    isDirty = false;
                }
                if (!matchPaused) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                drawTextBox(strings[317]);
                drawTitleAndSoftKeys(strings[35], true, false);
                flushFrame();
                break;
            case 120:
                {
                    if (isDirty) {
                        drawBackdrop(!matchPaused, matchPaused);
                        prepareOverlay();
                        isDirty = false;
                    }
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                    final boolean limited = trainingMode == 2 || trainingMode == 6;
                    final int itemCount = matchPaused ? (limited ? 2 : 5) : 7;
                    choiceIds = new int[itemCount];
                    for (int item = 0; item < itemCount; ++item) {
                        // Ids start at 102. The limited menu skips the first 3 and starts at 105.
                        choiceIds[item] = 102 + item + (limited ? 3 : 0);
                    }
                    // Centres the option panel around y 96. With 7 items: 96 - 7 * 19 / 2 = 30.
                    final int top = 96 - itemCount * 19 / 2;
                    drawBevelOutline(8, top, 155, itemCount * 19 + 6, 4, 7104883);
                    drawBevelFilled(8, top, 155, itemCount * 19 + 6, 4, 16777215, true);
                    final int frames = GameApp.uiSprites.sprite.frameCount(16);
                    for (int item = 0; item < itemCount; ++item) {
                        int itemY = top + 8 + item * 19;
                        if (item == activeSlot) {
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 16, stateFrame % frames, 16, itemY, 0, 0);
                        }
                        else {
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 15, 0, 16, itemY, 0, 0);
                        }
                        // Only the first 4 rows (1 when limited) are on/off toggles and get the
                        // value box and arrows.
                        if (item < (limited ? 1 : 4)) {
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 12, 0, 101, itemY + 2, 0, 0);
                            if (item == activeSlot) {
                                drawArrows(127, itemY + 3, 28, 1, 0);
                            }
                        }
                        itemY += 8;
                        drawText(screenGraphics, strings[choiceIds[item]], 20, itemY - 2, 1, 17, (item == activeSlot) ? 1 : 4);
                        if (item < (limited ? 1 : 4)) {
                            // Row 0 reflects soundOn in limited mode and foulsOn otherwise.
                            final boolean enabled = (item == 0 && (limited ? soundOn : foulsOn)) || (item == 1 && aimGuideOn)
                                    || (item == 2 && radarOn) || (item == 3 && soundOn);
                            drawText(screenGraphics, strings[253 + (enabled ? 0 : 1)], 127, itemY - 1, 1, 18, 4);
                        }
                    }
                    // The second softkey is enabled only when the cursor is below the toggle rows.
                    drawTitleAndSoftKeys(strings[33], true, activeSlot > (limited ? 0 : 3) + 0);
                    flushFrame();
                    break;
                }
            case 121:
                if (isDirty) {
                    drawBackdrop(!matchPaused, matchPaused);
                    isDirty = false;
                }
                if (!matchPaused) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                drawTextBox(strings[346]);
                drawTitleAndSoftKeys(strings[106], true, false);
                flushFrame();
                break;
            case 123:
                {
                    // Offset added to the help text index: stage 0 gives 0, stages 1–4 give 0–3,
                    // stage 5 gives 4 + leagueIndex, and stages 6 and 7 give 9 and 10. The short
                    // help ignores it and always uses strings[304 + dialogVariant].
                    int stageOffset = 0;
                    switch (competitionId) {
                        case 0: {
                            stageOffset = competitionId;
                            break;
                        }
                        case 1:
                        case 2:
                        case 3:
                        case 4: {
                            stageOffset = competitionId - 1;
                            break;
                        }
                        case 5: {
                            stageOffset = competitionId - 1 + leagueIndex;
                            break;
                        }
                        case 6:
                        case 7: {
                            stageOffset = competitionId - 1 + 4;
                            break;
                        }
                        default:
                            break;
                    }
                    screenGraphics.setClip(0, 0, 176, 220);
                    if (isDirty) {
                        drawBackdrop(true, false);
                        isDirty = false;
                    }
                    drawBackground();
                    drawBevelOutline(10, 45, 152, (!showLeagueRules && !showRules) ? 130 : 146, 4, 7104883);
                    drawBevelFilled(10, 45, 152, (!showLeagueRules && !showRules) ? 130 : 146, 4, 13816534, true);
                    if (!showLeagueRules && !showRules) {
                        drawWrappedLines(strings[304 + dialogVariant], 88, 60, fontLineHeights[2] + 2, 3, 4, -1, false, true);
                    }
                    else {
                        drawWrappedLines(strings[304 + dialogVariant + stageOffset], 10 + ((!showLeagueRules && !showRules) ? 5 : 12), 32, fontLineHeights[2] + 2, 1, 4, -1, false, true);
                    }
                    drawTitleAndSoftKeys(strings[301 + ((!showLeagueRules && !showRules) ? 0 : 1)], true, true);
                    if (isKeyPressed(8448)) {
                        // Confirm goes to screen 122 from the short help and to 102 from the full
                        // help. Back returns to returnScreen.
                        changeScreen((!showLeagueRules && !showRules) ? 122 : 102);
                        break;
                    }
                    if (isKeyPressed(4096)) {
                        changeScreen(returnScreen);
                    }
                    break;
                }
            case 124:
                // While loading, the packet is re-applied and the screen restarted on every frame,
                // not only when isDirty is set.
                if (pausedInReplay) {
                    applyPacket();
                    drawBackdrop(true, true);
                }
                else {
                    if (isDirty) {
                        drawBackdrop(!matchPaused, matchPaused);
                        prepareOverlay();
                        isDirty = false;
                    }
                    if (!matchPaused) {
                        drawBackground();
                    }
                }
                choiceIds = new int[] { 238, 239 };
                drawItemList(screenGraphics, 28, 55, 2, activeSlot, choiceIds, 0, false);
                drawTitleAndSoftKeys(strings[199 + quitKind], false, true);
                flushFrame();
                break;
            case 125:
                {
                    // Maps the 10 cursor positions to title slots: 0–3 stay 0–3, 4–8 become 7–11,
                    // and 9 becomes 5. Titles above 6 come from strings[440 + n - 7] and the rest
                    // from strings[39 + n]. So position 5 reads strings[441] and position 9 reads
                    // strings[44].
                    int trophyIndex = 0;
                    switch (trophyCursor) {
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            trophyIndex = trophyCursor;
                            break;
                        }
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8: {
                            trophyIndex = trophyCursor + 3;
                            break;
                        }
                        case 9: {
                            trophyIndex = trophyCursor - 4;
                            break;
                        }
                        default:
                            break;
                    }
                    screenGraphics.setClip(0, 0, 176, 220);
                    if (isDirty) {
                        drawBackdrop(true, false);
                        isDirty = false;
                    }
                    if (!matchPaused) {
                        drawBackground();
                    }
                    drawBevelOutline(8, 43, 156, 145, 4, 7104883);
                    drawBevelFilled(8, 43, 156, 121, 4, 13816534, true);
                    drawButton(16, 173, strings[(trophyIndex > 6) ? (440 + (trophyIndex - 7)) : (39 + trophyIndex)], 2, 4, 2, true);
                    drawArrows(88, 176, 61, 1, 0);
                    scrollY = 59;
                    // Entries whose byte 0 is not 1 are locked and show strings[255] instead of
                    // the winner.
                    final int locked = (trophySlots[trophyCursor * 3] == 1) ? 0 : 1;
                    // Bytes 1 and 2 of each 3-byte trophySlots entry form a little-endian 16-bit
                    // id. Byte 1 is masked to undo sign extension. For example, 0x2C and 0x01 give
                    // 44 + 256 = 300. Byte 0 equal to 1 marks the entry as unlocked.
                    final int winner = (trophySlots[trophyCursor * 3 + 1] & 0xFF) | (trophySlots[trophyCursor * 3 + 2] << 8 & 0xFF00);
                    if (locked == 1) {
                        screenGraphics.setColor(16777215);
                        drawWrappedText(wrapToWidth(strings[255], 144), 88, 53, 10, 1, 2, 5, -1);
                    }
                    else {
                        loadTeamRecord(0, winner, 0);
                        final String caption = teamNames[0] + " " + strings[114];
                        drawTeamFlag(screenGraphics, winner, 81, 53);
                        drawText(screenGraphics, caption, 88, 67, 1, 2, 5);
                    }
                    drawTrophy(trophyIds[trophyCursor], locked);
                    if (isKeyPressed(64) || isKeyPressed(4)) {
                        // The cursor cycles through the 10 entries that trophyIds and the title
                        // mapping cover.
                        trophyCursor = cycleSelection(64, 4, trophyCursor, 10, true);
                    }
                    drawTitleAndSoftKeys(strings[107], true, false);
                    flushFrame();
                    break;
                }
            case 129:
                {
                    // Any other competitionGroup keeps whatever choiceIds the previous frame left.
                    switch (competitionGroup) {
                        case 0: {
                            choiceIds = new int[] { 39, 40, 41 };
                            break;
                        }
                        case 1: {
                            choiceIds = new int[] { 42, 43 };
                            break;
                        }
                        case 9: {
                            choiceIds = new int[] { 45, 46 };
                            break;
                        }
                        default:
                            break;
                    }
                    if (isDirty) {
                        drawBackdrop(true, false);
                        if (!matchPaused) {
                            screenGraphics.setClip(0, 0, 176, 220);
                            drawBackground();
                        }
                        drawItemList(screenGraphics, 18, 73, choiceIds.length, activeSlot, choiceIds, 0, false);
                    }
                    drawTitleAndSoftKeys(strings[28 + competitionGroup], true, true);
                    drawLabelBox(strings[15], 0, 192, 176, fontLineHeights[2] + 5, 4766212);
                    flushFrame();
                    break;
                }
            case 131:
                if (isDirty) {
                    drawBackdrop(!matchPaused, matchPaused);
                    isDirty = false;
                }
                if (!matchPaused) {
                    drawBackground();
                }
                choiceIds = new int[] { 109, 110, 111 };
                drawItemList(screenGraphics, 18, 73, 3, activeSlot, choiceIds, 0, false);
                drawTitleAndSoftKeys(strings[32], true, true);
                flushFrame();
                activeSlot = cycleSelection(1, 16, activeSlot, 3, true);
                break;
            case 132:
                {
                    int key = 0;
                    if (isKeyPressed(8448)) {
                        key = 25;
                    }
                    else if (isKeyPressed(1)) {
                        key = 21;
                    }
                    else if (isKeyPressed(16)) {
                        key = 32;
                    }
                    else if (isKeyPressed(64)) {
                        key = 23;
                    }
                    else if (isKeyPressed(4)) {
                        key = 24;
                    }
                    else if (isKeyPressed(4096)) {
                        key = 26;
                    }
                    // Key presses are translated into the codes HelpPanel.handleKey expects. A
                    // true result returns to screen 101.
                    if (HelpPanel.handleKey(key)) {
                        changeScreen(101);
                    }
                    HelpPanel.draw(screenGraphics);
                    break;
                }
            case 134:
                if (isDirty) {
                    drawBackdrop(true, false);
                    if (!matchPaused) {
                        screenGraphics.setClip(0, 0, 176, 220);
                        drawBackground();
                    }
                    drawBevelOutline(11, 50, 150, 130, 4, 7170676);
                    drawBevelFilled(11, 50, 150, 130, 4, 13816534, true);
                    drawText(screenGraphics, strings[56 + activeSlot], 88, 80, 1, 2, 5);
                    // Holds one goal type per challenge, so activeSlot must stay below 14.
                    final int[] goalTypes = { 0, 1, 2, 2, 0, 0, 2, 4, 0, 0, 2, 0, 2, 5 };
                    drawText(screenGraphics, strings[50 + goalTypes[activeSlot]], 88, 100, 2, 2, 5);
                    drawText(screenGraphics, buildTitleLine(), 88, 115, 2, 2, 5);
                    drawText(screenGraphics, (activeSlot == 4) ? ("" + strings[49]) : "", 88, 128, 2, 2, 5);
                    final char[] grades = { 'S', 'A', 'B', 'C', 'D' };
                    // challengeSetup holds 12 ints per challenge. Index 8 is the target shown here;
                    // indices 3, 4 and 5 are read on the challenge briefing screen.
                    final int target = challengeSetup[12 * activeSlot + 8];
                    final String spacer = " ";
                    drawText(screenGraphics, strings[130] + spacer + ": " + target, 88, 155, 1, 2, 5);
                    // Grades 0–4 print as the letters S to D. Grade 5 prints strings[476] instead.
                    final int grade = bestRanks[activeSlot];
                    drawText(screenGraphics, strings[243] + spacer + ": " + ((grade != 5) ? (grades[grade] + "") : strings[476]), 88, 168, 1, 2, 5);
                    drawTitleAndSoftKeys(strings[47], true, true);
                    isDirty = false;
                }
                drawButton(13, 30, strings[100] + " " + (activeSlot + 1), 1, 4, 2, true);
                drawArrows(88, 30 + fontLineHeights[2] / 2 - 1, 50, 1, 0);
                drawLabelBox(strings[19] + " - " + strings[15], 0, 192, 176, fontLineHeights[2] + 5, 4766212);
                drawTitleAndSoftKeys(strings[47], true, true);
                flushFrame();
                break;
            case 135:
                {
                    if (isDirty) {
                        drawBackdrop(true, false);
                        if (!matchPaused) {
                            screenGraphics.setClip(0, 0, 176, 220);
                            drawBackground();
                        }
                        GameApp.boardActor.sprite.drawFrame(screenGraphics, 0, 0, 1, 18, 0, 0);
                        drawText(screenGraphics, teamNames[0] + " " + strings[429] + " " + truncate(teamNames[1], 9), 5, 24, 1, 1, 5);
                        drawText(screenGraphics, strings[56 + challengeIndex], 12, 33, 2, 1, 5);
                        // Reads two score values and then the minutes from offsets 3, 4 and 5 of
                        // the challenge's 12-int entry.
                        int dataIndex = 12 * challengeIndex + 3;
                        drawText(screenGraphics, strings[250] + " " + challengeSetup[dataIndex++] + ":" + challengeSetup[dataIndex++], 88, 46, 2, 4, 5);
                        final int minutes = challengeSetup[dataIndex];
                        // Pads single-digit minutes, so 7 shows as "07".
                        final String minuteText = (minutes < 10) ? ("0" + minutes) : (minutes + "");
                        drawText(screenGraphics, strings[129] + minuteText, 7, 46, 2, 1, 5);
                        drawText(screenGraphics, strings[133], 114, 48, 2, 1, 5);
                        GameApp.formationActor.sprite.drawModule(screenGraphics, 4 + weatherType, 125, 57, 0);
                        isDirty = false;
                    }
                    else {
                        screenGraphics.setClip(7, 169, 85, 63);
                        GameApp.boardActor.sprite.drawRegion(screenGraphics, 0, 1, 18, 0, 0, 0);
                        screenGraphics.setClip(155, 190, 8, 10);
                        GameApp.boardActor.sprite.drawRegion(screenGraphics, 0, 1, 18, 0, 0, 0);
                        drawSmallFlag(screenGraphics, currentIds[activeSideIndex], 97, 79);
                        drawText(screenGraphics, teamNames[activeSideIndex], 109, 79, 2, 1, 7);
                        for (int index = 0; index < 11; ++index) {
                            // Each side has 21 records of 14 bytes, so the second side's block
                            // starts at 21 * 14 = 294. Byte 13 of each record is printed beside
                            // the name.
                            drawText(screenGraphics, squadRecords[((activeSideIndex == 0) ? 0 : 294) + index * 14 + 13] + "", 100, 79 + (index + 1) * 9, 2, 2, 5);
                            // Players whose state is not 0 are listed in colour 7 instead of 5.
                            final int available = (((activeSideIndex == 0) ? GameState.homeTeam.players[index].status : GameState.awayTeam.players[index].status) == 0) ? 1 : 0;
                            drawText(screenGraphics, slotNames[activeSideIndex][index], 109, 79 + (index + 1) * 9, 2, 1, (available != 0) ? 5 : 7);
                        }
                        GameApp.refereeActor.setAnimation(27, false);
                        GameApp.refereeActor.advance();
                        GameApp.refereeActor.sprite.draw(screenGraphics, 155, 190, false, false, GameApp.refereeActor.frame, 0);
                    }
                    if (GameState.demoRunning) {
                        screenGraphics.setClip(9, 58, 80, 108);
                        drawFormations();
                    }
                    else if (dialogPage == 0) {
                        drawFormations();
                        // The demo starts only from challenge 0, on a frame where screenFrame is a
                        // multiple of 30. Raising dialogPage keeps this branch from starting it
                        // again.
                        if (screenFrame % 30 == 0 && challengeIndex == 0) {
                            GameState.startDemo(0);
                            ++dialogPage;
                        }
                    }
                    else {
                        drawDialogPage(false);
                    }
                    textWindowTop = 172;
                    final int lineCount = drawWrappedLines(strings[70] + "^" + wrapToWidth("  " + strings[72 + challengeIndex], 83) + "^^" + strings[71] + "^"
                            + wrapToWidth("  " + strings[86 + challengeIndex], 83), 7, scrollY, 10, 1, 4, 3, false, true);
                    --scrollY;
                    // The briefing text scrolls up one pixel per frame. When its last 10-pixel
                    // line has passed y 162, it restarts at y 209.
                    if (scrollY + lineCount * 10 < 162) {
                        scrollY = 209;
                    }
                    drawTitleAndSoftKeys(strings[48], true, true);
                    flushFrame();
                    break;
                }
            case 136:
                if (isDirty) {
                    drawBackdrop(true, false);
                    if (!matchPaused) {
                        screenGraphics.setClip(0, 0, 176, 220);
                        drawBackground();
                    }
                    final char[] grades = { 'S', 'A', 'B', 'C', 'D' };
                    drawBevelOutline(7, 37, 162, 68, 4, 7104883);
                    drawBevelFilled(7, 37, 162, 68, 4, 13816534, true);
                    if (challengeResult > 0) {
                        drawText(screenGraphics, strings[242] + ": ", 17, 42, 2, 1, 5);
                        // The grade letter is placed right after the measured label width.
                        final int labelWidth = drawText(screenGraphics, strings[242] + ": ", 17, 42, 2, 1, 5);
                        drawText(screenGraphics, grades[rankLevel] + "", 17 + labelWidth, 42, 2, 1, 7);
                    }
                    final String title = strings[(challengeResult > 0) ? 101 : 471];
                    title.substring(1, title.length());
                    drawText(screenGraphics, strings[(challengeResult > 0) ? 101 : 471], 88, 70, 1, 2, 5);
                    drawBevelOutline(7, 119, 162, 66, 4, 7104883);
                    drawBevelFilled(7, 119, 162, 66, 4, 13816534, true);
                    screenGraphics.drawImage(background, 33, 150, 20);
                    screenGraphics.drawImage(background, 76, 150, 20);
                    GameApp.portrait.setAnimation((challengeResult > 0) ? 263 : 264, false);
                    GameApp.portrait.looping = true;
                    GameApp.portrait.advance();
                    // The dancers change facing once per animation cycle, when step 0 comes round
                    // on cycle 1.
                    if (GameApp.portrait.step == 0 && GameApp.portrait.cycle == 1) {
                        GameApp.portrait.flipped = !GameApp.portrait.flipped;
                    }
                    if (challengeResult > 0) {
                        drawRankBadge();
                    }
                    for (int index = 0; index < 5; ++index) {
                        GameApp.portrait.sprite.draw(screenGraphics, 50 + index * 20, 166, GameApp.portrait.flipped, GameApp.portrait.mirrored, GameApp.portrait.frame, 0);
                    }
                }
                drawLabelBox(strings[14], 0, 192, 176, fontLineHeights[2] + 5, 4766212);
                drawTitleAndSoftKeys(strings[(challengeResult > 0) ? 101 : 241], false, true);
                flushFrame();
                break;
            case 137:
                if (isDirty) {
                    drawBackdrop(true, false);
                    if (!matchPaused) {
                        screenGraphics.setClip(0, 0, 176, 220);
                        drawBackground();
                    }
                    isDirty = false;
                }
                choiceIds = new int[] { 28, 29, 31 };
                drawItemList(screenGraphics, 18, 73, choiceIds.length, activeSlot, choiceIds, 0, false);
                drawLabelBox(strings[15], 0, 192, 176, fontLineHeights[2] + 5, 4766212);
                drawTitleAndSoftKeys(strings[38], true, true);
                flushFrame();
                break;
            case 138:
                {
                    choiceIds = new int[] { 440, 441, 442, 443, 444 };
                    if (isDirty) {
                        drawBackdrop(true, false);
                        if (!matchPaused) {
                            screenGraphics.setClip(0, 0, 176, 220);
                            drawBackground();
                        }
                        drawItemList(screenGraphics, 18, 73, choiceIds.length, activeSlot, choiceIds, 0, false);
                    }
                    drawTitleAndSoftKeys(strings[43], true, true);
                    flushFrame();
                    break;
                }
            case 139:
                {
                    if (isDirty) {
                        drawBackdrop(true, false);
                        isDirty = false;
                    }
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                    choiceIds = new int[] { 238, 239 };
                    drawItemList(screenGraphics, 28, 55, 2, activeSlot, choiceIds, 0, false);
                    drawTitleAndSoftKeys(strings[433], false, true);
                    drawBevelOutline(7, 110, 162, 73, 4, 7104883);
                    drawBevelFilled(7, 110, 162, 73, 4, 13816534, true);
                    drawWrappedText(wrapToWidth(strings[432], 142), 88, 120, 9, 1, 2, 4, -1);
                    flushFrame();
                    break;
                }
            default:
                break;
        }
        // Advances once per call after every case, including early breaks. The blink and scroll
        // timings above count in these calls.
        ++screenFrame;
    }
    public static int tickCount = 0;
    public static int currentIndex;

    private static boolean busy;
    private static boolean ready;

    public static String message;
    public static byte numberOfTypes = 0;

    private static void updateEntities() {
        // update models
        for (int i2 = GameApp.entityCount - 1; i2 >= 0; i2--) {
            // Walks from the end; only models in state 0 are updated.
            final GameApp model = GameApp.entities[i2];
            if (model.status == 0) model.advance();
        }

        Slot.updateAll();

        if (GameState.isHalted()) {
            // While halted the player's frame is still finished, but no team member thinks.
            GameApp.ball.finishFrame();
            return;
        }

        GameState.advance();
        GameState.homeTeam.refresh();
        GameState.awayTeam.refresh();

        for (int i2 = 10; i2 >= 0; i2--) {
            // Team A members 0-10 skip thinking only in screen mode 6 at phase 33 or later, when
            // inactive, and outside phase 40.
            if (trainingMode != 6 || GameState.subPhase < 33 ||
                    GameState.homeTeam.players[i2].active || GameState.subPhase == 40) {
                GameState.homeTeam.players[i2].think();
            }
            if (trainingMode != 2 && (trainingMode != 6 || i2 == 0 ||
                    GameState.phase != 0 ||
                    (GameState.subPhase >= 33 && i2 == 9) || (GameState.reduced &&
                    (i2 == 10 || i2 == 9 || i2 == 8)))) {
                GameState.awayTeam.players[i2].think();
            } else if (i2 == 0) {
                // When team B's members are skipped, the spare thinks once per frame instead.
                GameState.awayTeam.spare.think();
            }
        }

        GameApp.ball.finishFrame();
    }

    public static void setAutoCamera(boolean value) {
        // Returns the camera to automatic target selection.
        cameraState = 0;
        snapPending = value;
    }

    public static void panThenFollow(boolean instant, GameApp target, int x, int y, int speed, int hold) {
        cameraTarget = target;
        holdFrames = hold;
        setTargetPosition(instant, x, y, speed, -1);
        // Set after setTargetPosition, because that call clears holding.
        followAfterHold = true;
    }

    public static void followTarget(boolean instant, GameApp target, boolean follow) {
        cameraState = 1;
        snapPending = instant;
        cameraTarget = target;
        leadsTarget = follow;
    }

    public static void setTargetPosition(boolean instant, int x, int y, int speed, int dir) {
        // adjust target position based on direction
        switch (dir) {
            // Directions 0-7 shift the point 29 px horizontally and/or 20 px vertically; -1 or any
            // other value leaves it as given.
            case 0:
                x -= 29;
                y -= 20;
                break;
            case 1:
                y -= 20;
                break;
            case 2:
                x += 29;
                y -= 20;
                break;
            case 3:
                x += 29;
                break;
            case 4:
                x += 29;
                y += 20;
                break;
            case 5:
                y += 20;
                break;
            case 6:
                x -= 29;
                y += 20;
                break;
            case 7:
                x -= 29;
                break;
            default:
                break;
        }

        cameraState = 2;
        snapPending = instant;
        followAfterHold = false;

        // Recomputed only when the centred target changes, so repeated calls toward the same point
        // don't restart a running pan.
        if (targetX != x - 176 / 2 || targetY != y - 220 / 2) {
            // center target on screen
            targetX = x - 176 / 2;
            targetY = y - 220 / 2;

            // clamp to world bounds
            targetX = clamp(targetX, 0, maxViewLeft);
            targetY = clamp(targetY, 0, maxViewTop);

            // direction deltas
            final int absDx = Math.abs(targetX - viewLeft);
            final int absDy = Math.abs(targetY - viewTop);

            if (absDx == 0 || absDy == 0) {
                // axis aligned - move directly
                deltaX = clamp(speed, 0, absDx) << 8;
                deltaY = clamp(speed, 0, absDy) << 8;
            } else if (absDx > absDy) {
                // move faster on X axis
                deltaX = clamp(speed, 0, absDx) << 8;
                deltaY = (deltaX * absDy) / absDx;
            } else {
                // move faster on Y axis
                deltaY = clamp(speed, 0, absDy) << 8;
                deltaX = (deltaY * absDx) / absDy;
            }

            // mirror deltas if target is left/above
            if (targetX < viewLeft)
                deltaX = -deltaX;
            if (targetY < viewTop)
                deltaY = -deltaY;

            // The pan position is recomputed from start + delta*step, so rounding never
            // accumulates.
            stepCount = 1;
            startX = viewLeft;
            startY = viewTop;
        }
    }

    public static void updateCamera(boolean jump) {
        if (snapPending) {
            jump = true;
            snapPending = false;
        }

        // pick a following target
        if (cameraState == 0) {
            // A fresh grab (2 ticks or less in mode 0) is ignored only when nothing is selected;
            // otherwise the grabbed slot wins over the selection.
            if ((Slot.grabbed == null || Slot.grabTime <= 2 && GameState.phase == 0) && Slot.selected == null) {
                cameraTarget = GameApp.ball;
                leadsTarget = false;
            } else {
                if (Slot.grabbed != null) cameraTarget = Slot.grabbed;
                else cameraTarget = Slot.selected;
                leadsTarget = true;
            }
        }

        if (cameraState == 0 || cameraState == 1) {
            int dx0 = cameraTarget.worldX, dy0 = cameraTarget.worldY;

            // clamp the vertical position in some modes
            if (cameraState == 0) {
                // targetClamped ends up true only when this clamp altered the vertical position.
                // Mode 1 keeps the previous value.
                if (GameState.phase == 0) dy0 = clamp(dy0, -84480, 84480);
                else if (GameState.phase == 5) dy0 = clamp(dy0, -84480, 84480);

                // In mode 3 the camera is left untouched this frame: no clamp and no marker
                // update.
                if (GameState.phase == 3) return;

                // differences
                if (dy0 == cameraTarget.worldY && dx0 == cameraTarget.worldX) targetClamped = false;
                else targetClamped = true;
            }

            // project the target position
            projectToScreen(dx0, dy0, 0);

            // movement since the last frame
            deltaX = projectedX - cameraTarget.drawX;
            // The distance between the new projection and the target's drawX serves as the
            // per-frame speed limit in clampDelta. It overwrites any scripted pan deltas.
            deltaY = projectedY - cameraTarget.drawY;

            // center camera
            targetX = projectedX - 176 / 2;
            targetY = projectedY - 220 / 2;

            // lead the camera in the slot's direction
            if (leadsTarget && !targetClamped) {
                // leadsTarget must only ever be set with a Slot target, or this cast fails.
                Slot slot = (Slot) cameraTarget;
                switch (slot.direction) {
                    case 0:
                        targetX -= 29;
                        targetY -= 20;
                        break;
                    case 1:
                        targetY -= 20;
                        break;
                    case 2:
                        targetX += (slot.team.mirrored ? 29 : 0);
                        targetY -= (slot.team.mirrored ? 20 : 0);
                        break;
                    case 3:
                        targetX += (slot.team.mirrored ? 29 : 0);
                        break;
                    case 4:
                        targetX += 29;
                        targetY += 20;
                        break;
                    case 5:
                        targetY += 20;
                        break;
                    case 6:
                        targetX -= (slot.team.mirrored ? 0 : 29);
                        targetY += (slot.team.mirrored ? 0 : 20);
                        break;
                    case 7:
                        targetX -= (slot.team.mirrored ? 0 : 29);
                        break;
                }
            }
        }


        if (jump) {
            // A jump can exceed the incremental redraw range, so the whole buffer is repainted.
            forceRedraw = true;
            viewLeft = targetX;
            viewTop = targetY;
            velocityX = 0;
            velocityY = 0;
        } else if (cameraState == 2) {
            // scripted pan
            atTarget = false;

            // next position
            int newX = startX + ((deltaX * stepCount) >> 8), newY = startY + ((deltaY * stepCount) >> 8);
            // moving past the target?
            if (projectsOntoSegment(targetX, targetY, viewLeft, viewTop, newX, newY)) {
                // snap
                viewLeft = targetX;
                viewTop = targetY;
            } else if (viewLeft == targetX && viewTop == targetY) {
                // reached the target
                atTarget = true;

                // hold before free follow
                if (followAfterHold && --holdFrames <= 0) {
                    // After holdFrames frames at the target, the camera switches to following the
                    // target. In game mode 1 it also snaps on the next frame.
                    cameraState = 1;
                    followAfterHold = false;
                    if (GameState.phase == 1) snapPending = true;
                }
            } else {
                viewLeft = newX;
                viewTop = newY;
                stepCount++;
            }
        } else {
            // normal following
            int dx_1 = targetX - viewLeft;
            int dy_1 = targetY - viewTop;

            int dx_3 = clampDelta(dx_1, deltaX);
            int dy_2 = clampDelta(dy_1, deltaY);

            // kill reversal momentum
            if ((velocityX > 0 && dx_3 < 0) || (velocityX < 0 && dx_3 > 0)) dx_3 = 0;
            // A change of direction costs one still frame per axis.
            if ((velocityY > 0 && dy_2 < 0) || (velocityY < 0 && dy_2 > 0)) dy_2 = 0;

            viewLeft += dx_3;
            viewTop += dy_2;
            velocityX = dx_3;
            velocityY = dy_2;
        }

        // clamp to world
        viewLeft = clamp(viewLeft, 0, maxViewLeft);
        viewTop = clamp(viewTop, 0, maxViewTop);

        // place the marker by camera section
        if (viewLeft < 503) {
            // The marker position is chosen from the clamped camera X range.
            GameApp.marker.drawX = 95;
            GameApp.marker.drawY = 816;
        } else if (viewLeft < 1175) {
            GameApp.marker.drawX = 913;
            GameApp.marker.drawY = 1090;
        } else if (viewLeft < 1848) {
            GameApp.marker.drawX = 1440;
            GameApp.marker.drawY = 366;
        } else {
            GameApp.marker.drawX = 2258;
            GameApp.marker.drawY = 640;
        }
    }

    // limits a step to the given speed plus one or two pixels
    private static int clampDelta(int cur, int delta) {
        // Example: speed 3 with distance 40 steps 5, with distance 10 steps 4, with distance 2
        // steps 2. A zero speed still moves 1 or 2 px, so the camera always converges.
        if (Math.abs(cur) > Math.abs(delta))
            cur = (cur < 0 ? -1 : 1) * ((Math.abs(cur) < 16 ? 1 : 2) + Math.abs(delta));
        return cur;
    }

    private static void createBuffer() {
        // The buffer is 192x240, one 16-pixel tile wider and one tile taller than the visible span
        // of 12 by 15 partial tiles. Each map tile therefore has one slot, at (tile*16 % 192,
        // tile*16 % 240).
        bufferImage = Image.createImage(176 + 16, 220 + 20);
        bufferGraphics = bufferImage.getGraphics();
    }

    private static void drawView(int viewX, int viewY) {
        // tile bounds
        final int viewTileX0 = viewX >> 4, viewTileY0 = viewY >> 4;
        final int viewTileX1 = (viewX + 176) >> 4, viewTileY1 = (viewY + 220) >> 4;

        if (forceRedraw) {
            // force a full redraw
            forceRedraw = false;
            drawTiles(viewTileX0, viewTileY0, viewTileX1, viewTileY1);
            bufferTileX0 = viewTileX0;
            bufferTileY0 = viewTileY0;
            bufferTileX1 = viewTileX1;
            bufferTileY1 = viewTileY1;
        } else {
            int startX, endX, startY, endY;
            // horizontal movement
            if (bufferTileX0 != viewTileX0 || bufferTileX1 != viewTileX1) {
                // Only the newly exposed columns are drawn, so a scroll must stay under one buffer
                // width per frame. Larger moves have to go through forceRedraw, which a camera
                // jump sets.
                if (bufferTileX0 < viewTileX0 || bufferTileX1 < viewTileX1) {
                    startX = bufferTileX1 + 1;
                    endX = viewTileX1;
                } else {
                    startX = viewTileX0;
                    endX = bufferTileX0 - 1;
                }

                // New columns are drawn across the new row range; the vertical pass below then
                // fills new rows across the full new column range.
                drawTiles(startX, viewTileY0, endX, viewTileY1);

                // save current tile bounds
                bufferTileX0 = viewTileX0;
                bufferTileX1 = viewTileX1;
            }

            // vertical movement
            if (bufferTileY0 != viewTileY0 || bufferTileY1 != viewTileY1) {
                if (bufferTileY0 < viewTileY0 || bufferTileY1 < viewTileY1) {
                    // new rows
                    startY = bufferTileY1 + 1;
                    endY = viewTileY1;
                } else {
                    // tiles from the top
                    startY = viewTileY0;
                    endY = bufferTileY0 - 1;
                }

                drawTiles(viewTileX0, startY, viewTileX1, endY);

                // save the current tile bounds.
                bufferTileY0 = viewTileY0;
                bufferTileY1 = viewTileY1;
            }
        }

        // remainder in the buffer
        final int bufferLeft = viewX % 192, bufferTop = viewY % 240;
        // Wrapped buffer coordinates of the view's edges. When an end coordinate is not past the
        // start, the view crosses the buffer edge and is blitted in pieces. Example: viewX=100
        // gives bufferLeft=100 and bufferRight=84, so 92 columns come from x 100 and 84 columns from x 0, placed
        // at 92.
        final int bufferRight = (viewX + 176) % 192, bufferBottom = (viewY + 220) % 240;

        if (bufferRight > bufferLeft) {
            // if there is no vertical wrapping
            if (bufferBottom > bufferTop) {
                drawBuffer(bufferLeft, bufferTop, 176, 220, 0, 0);
            } else {
                drawBuffer(bufferLeft, bufferTop, 176, 220 - bufferBottom, 0, 0);
                drawBuffer(bufferLeft, 0, 176, bufferBottom, 0, 220 - bufferBottom);
            }
        } else {
            if (bufferBottom > bufferTop) {
                drawBuffer(bufferLeft, bufferTop, 176 - bufferRight, 220, 0, 0);
                drawBuffer(0, bufferTop, bufferRight, 220, 176 - bufferRight, 0);
            } else {
                drawBuffer(bufferLeft, bufferTop, 176 - bufferRight, 220 - bufferBottom, 0, 0);
                drawBuffer(bufferLeft, 0, 176 - bufferRight, bufferBottom, 0, 220 - bufferBottom);
                drawBuffer(0, bufferTop, bufferRight, 220 - bufferBottom, 176 - bufferRight, 0);
                drawBuffer(0, 0, bufferRight, bufferBottom, 176 - bufferRight, 220 - bufferBottom);
            }
        }

        // reset clip
        screenGraphics.setClip(0, 0, 176, 220);
    }

    private static void drawTiles(int x0, int y0, int x1, int y1) {
        int tileIndex = y0 * 144 + x0;
        // Added after each row to reach x0 on the next row of the 144-tile-wide map: 144 minus the
        // (x1 - x0 + 1) tiles just drawn.
        final int tileTotalX = 143 - x1 + x0;
        int y = ((y0 << 4) % 240);
        int x = ((x0 << 4) % 192);

        // map data: two tile layers of 10224 bytes, followed by four bit planes of transform flags
        for (int ty = y0; ty <= y1; ty++) {
            int ntx = x;
            for (int tx = x0; tx <= x1; tx++) {
                // read and draw tiles
                final byte baseTileId = stadiumMap[tileIndex];
                // The second tile layer starts 10224 bytes in, which is 144 columns by 71 rows.
                final byte topTileId = stadiumMap[10224 + tileIndex];

                // Each flip plane holds one bit per tile, LSB first, 1278 bytes (10224/8) long.
                // The planes sit 1279 bytes apart.
                final byte baseFlipX = stadiumMap[20448 + (tileIndex >> 3)];
                final byte baseFlipY = stadiumMap[20448 + (tileIndex >> 3) + 1278 + 1];
                final byte topFlipX = stadiumMap[20448 + (tileIndex >> 3) + 2556 + 2];
                final byte topFlipY = stadiumMap[20448 + (tileIndex >> 3) + 3834 + 3];

                int flip, u, v, w, h;

                // A byte of -1 (0xFF) marks an empty cell in this layer.
                if (baseTileId != -1) {
                    flip = Hud.transform((baseFlipX & (1 << (tileIndex % 8))) != 0, (baseFlipY & (1 << (tileIndex % 8))) != 0);
                    // The first sheet is 5 tiles wide, so index 12 reads from column 2, row 2,
                    // pixel (32,32). The second layer below uses an 8-wide sheet.
                    u = (baseTileId & 255) / 5;
                    v = ((baseTileId & 255) - u * 5) << 4;
                    w = (u << 4);
                    h = 16;

                    bufferGraphics.setClip(ntx, y, h, h);
                    // With no transform, the whole sheet is drawn offset so only this tile lands
                    // inside the 16x16 clip.
                    if (flip == 0) bufferGraphics.drawImage(baseTileSheet, ntx - v, y - w, 0);
                    else bufferGraphics.drawRegion(baseTileSheet, v, w, h, h, flip, ntx, y, 0);
                }

                if (topTileId != -1) {
                    flip = Hud.transform((topFlipX & (1 << (tileIndex % 8))) != 0, (topFlipY & (1 << (tileIndex % 8))) != 0);
                    u = (topTileId & 255) / 8;
                    v = ((topTileId & 255) - u * 8) << 4;
                    w = (u << 4);
                    h = 16;

                    bufferGraphics.setClip(ntx, y, h, h);
                    if (flip == 0) bufferGraphics.drawImage(topTileSheet, ntx - v, y - w, 0);
                    else bufferGraphics.drawRegion(topTileSheet, v, w, h, h, flip, ntx, y, 0);
                }

                ntx += 16;
                // Wraps in step with the ring buffer's 192-pixel width.
                if (ntx >= 192) ntx -= 192;

                tileIndex++;
            }
            tileIndex += tileTotalX;
            y += 16;
            if (y >= 240) y -= 240;
        }
    }

    private static void drawBuffer(int x, int y, int w, int h, int dstX, int dstY) {
        // In mode 15, bands of 24 pixels at the top and bottom of the screen are left undrawn.
        if (GameState.phase == 15) screenGraphics.setClip(0, 24, 176, 220 - 2 * 24);
        else screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.clipRect(dstX, dstY, w, h);
        screenGraphics.drawImage(bufferImage, dstX - x, dstY - y, 0);
    }

    // each entry holds the pixels followed by width, height and a flag
    private static void buildMosaicPages() {
        int[][] pageImages = new int[8][];
        // Entries 0, 2, 4 and 6 are empty 0x0 placeholders. Every entry ends with width, height
        // and flag.
        pageImages[0] = new int[3];
        pageImages[0][0] = 0;
        pageImages[0][1] = 0;
        pageImages[0][2] = 1;
        pageImages[1] = new int[133];
        pageImages[1][130] = 13;
        pageImages[1][131] = 10;
        pageImages[1][132] = 1;
        sideFlags.getRGB(pageImages[1], 0, 13, 0, 0, 13, 10);
        // 13x10 source scaled to 26 wide becomes 26x20.
        pageImages[1] = scaleImage(pageImages[1], 26);

        pageImages[2] = new int[3];
        pageImages[2][0] = 0;
        pageImages[2][1] = 0;
        pageImages[2][2] = 1;
        if (homeMosaicImage == null) {
            pageImages[3] = new int[133];
            pageImages[3][130] = 13;
            pageImages[3][131] = 10;
            pageImages[3][132] = 1;
            sideFlags.getRGB(pageImages[3], 0, 13, 0, 0, 13, 10);
            pageImages[3] = scaleImage(pageImages[3], 26);
        } else {
            pageImages[3] = new int[603];
            pageImages[3][600] = 30;
            pageImages[3][601] = 20;
            pageImages[3][602] = 1;
            homeMosaicImage.getRGB(pageImages[3], 0, 30, 0, 0, 30, 20);
        }

        pageImages[4] = new int[3];
        pageImages[4][0] = 0;
        pageImages[4][1] = 0;
        pageImages[4][2] = 1;
        pageImages[5] = new int[133];
        pageImages[5][130] = 13;
        pageImages[5][131] = 10;
        pageImages[5][132] = 1;
        sideFlags.getRGB(pageImages[5], 0, 13, 0, 10, 13, 10);
        pageImages[5] = scaleImage(pageImages[5], 26);

        pageImages[6] = new int[3];
        pageImages[6][0] = 0;
        pageImages[6][1] = 0;
        pageImages[6][2] = 1;
        if (awayMosaicImage == null) {
            pageImages[7] = new int[133];
            pageImages[7][130] = 13;
            pageImages[7][131] = 10;
            pageImages[7][132] = 1;
            sideFlags.getRGB(pageImages[7], 0, 13, 0, 10, 13, 10);
            pageImages[7] = scaleImage(pageImages[7], 26);
        } else {
            pageImages[7] = new int[603];
            pageImages[7][600] = 30;
            pageImages[7][601] = 20;
            pageImages[7][602] = 1;
            awayMosaicImage.getRGB(pageImages[7], 0, 30, 0, 0, 30, 20);
        }
        buildPalettes(pageImages);

        setPage(0, 2);
    }

    private static int[] scaleImage(int[] data, int scaledWidth) {
        // init
        readDimensions(data);
        // 8.8 scale factor. Width 13 to 26 gives 128 (0.5), so height 10 becomes 20. Sampling is
        // nearest-neighbour.
        int scale = (pageWidth << 8) / scaledWidth;
        int scaledHeight = (pageHeight << 8) / scale;
        int[] scaledPixels = new int[scaledWidth * scaledHeight + 3];

        // set dimensions and flag
        scaledPixels[scaledWidth * scaledHeight] = scaledWidth;
        scaledPixels[scaledWidth * scaledHeight + 1] = scaledHeight;
        scaledPixels[scaledWidth * scaledHeight + 2] = data[data.length - 1];

        // scale pixels
        for (int y = 0; y < scaledHeight; y++)
            for (int x = 0; x < scaledWidth; x++)
                scaledPixels[x + y * scaledWidth] = data[(x * scale >> 8) + (y * scale >> 8) * pageWidth];
        return scaledPixels;
    }

    private static void buildPalettes(int[][] pagePixels) {
        // find # of colors and tiles
        int maxColors = 64;
        int[] uniqueColors = new int[maxColors];
        int colorIndex = 0, uid;
        for (int i1 = 0; i1 < 8; i1++) {
            if (pagePixels[i1] == null) continue;   // skip blank
            // image data
            readDimensions(pagePixels[i1]);
            // One byte per pixel. Width and height are stored as signed bytes, so each must stay
            // at or below 127.
            mosaicPages[i1] = new byte[pageWidth * pageHeight + 3];
            mosaicPages[i1][pageWidth * pageHeight] = (byte) pageWidth;
            mosaicPages[i1][pageWidth * pageHeight + 1] = (byte) pageHeight;
            mosaicPages[i1][pageWidth * pageHeight + 2] = (byte) pagePixels[i1][pagePixels[i1].length - 1];
            for (int y = 0; y < pageHeight; y++) {
                for (int x = 0; x < pageWidth; x++) {
                    int c = pagePixels[i1][x + y * pageWidth];
                    // Fully transparent pixels become 0xFF.
                    if ((c & 0xFF000000) == 0) {
                        mosaicPages[i1][x + y * pageWidth] = (byte) 0xFF;
                        continue;
                    }
                    int i2;
                    if (colorIndex == 0) {
                        uniqueColors[colorIndex] = c;
                        mosaicPages[i1][x + y * pageWidth] = (byte) (colorIndex++);
                        continue;
                    }
                    for (i2 = 0; i2 < colorIndex; i2++)
                        if (uniqueColors[i2] == c) break;    // found
                    // Past 64 distinct colours, further new colours leave their pixel byte at 0.
                    if (i2 >= maxColors) continue;// too many colors
                    if (i2 >= colorIndex) uniqueColors[i2] = c;
                    mosaicPages[i1][x + y * pageWidth] = (byte) i2;
                    if (i2 >= colorIndex) colorIndex++;
                }
            }
        }

        // create palettes
        uid = colorIndex;
        int[] pixels = new int[figurePixels.length];
        icons = new Image[uid * 3];

        for (int i1 = 0; i1 < uid; i1++) {
            tintPixels(pixels, uniqueColors[i1]);
            // Needs figurePixels to hold at least 27*4 = 108 entries. Each colour yields three 9x4
            // icons at index colour*3 + k.
            Image iPal = Image.createRGBImage(pixels, 27, 4, true);
            for (int i2 = 0; i2 < 3; i2++) {
                icons[i1 * 3 + i2] = Image.createImage(iPal, i2 * 9, 0, 9, 4, 0);
            }
        }
    }

    private static void advanceMosaic(boolean flip) {
        // no new frame
        if (nextPageTime > frameTime && pageWidth != 0 && pageHeight != 0) return;

        // cache page info and prefetch
        int cfcp = nextPageIndex();
        // Switches to the companion half; currentPage is moved back afterwards so it stays in the
        // first half.
        if (flip) cfcp += (8 / 2);

        // find the page
        if (revealPendingCells(mosaicPages[cfcp], mosaicPages[cfcp][mosaicPages[cfcp].length - 1], flip)) {
            // Throttles prefetching to once per 50 frameTime units while a page is loaded.
            nextPageTime = frameTime + 50;
            currentPage = cfcp;
            initPageIndexes(mosaicPages[currentPage]);
            if (flip) currentPage -= (8 / 2);
        }
    }

    private static void fillMosaicCells(byte[] tiledata, byte[] ntiledata) {
        initPageIndexes(tiledata);
        // 92x52 = 4784 cells, the size of the cell and cache arrays.
        for (int y = 0; y < 52; y++) {
            for (int x = 0; x < 92; x++) {
                if (x < pageWidth && y < pageHeight) {
                    // Both pages are indexed with this page's width, so a page and its companion
                    // must share dimensions.
                    setCell(x, y, (tiledata[x + y * pageWidth]), mosaicCells);
                    setCell(x, y, (ntiledata[x + y * pageWidth]), altMosaicCells);
                } else {
                    setCell(x, y, -1, mosaicCells);
                    setCell(x, y, -1, altMosaicCells);
                }
            }
        }
    }

    public static void setPage(int firstPage, int pages) {
        nextPageTime = frameTime + 50;
        GameCanvas.firstPage = firstPage;
        GameCanvas.pageCount = pages;
        currentPage = GameCanvas.firstPage;
        fillMosaicCells(mosaicPages[currentPage], mosaicPages[(currentPage + (8 / 2) < 8) ? (currentPage + (8 / 2)) : (currentPage - (8 / 2))]);
    }

    private static void readDimensions(int[] image) {
        pageWidth = image[image.length - 3];
        pageHeight = image[image.length - 2];
    }

    private static void initPageIndexes(byte[] image) {
        pageWidth = image[image.length - 3];
        pageHeight = image[image.length - 2];
        int cfcp = nextPageIndex();
        byte[] cp = mosaicPages[cfcp];
        if (cp != null) {
            int cpw = cp[cp.length - 3], cph = cp[cp.length - 2];
            if (cpw < pageWidth) cpw = pageWidth;
            if (cph < pageHeight) cph = pageHeight;
            // Sized by the larger of the two pages and must not exceed 4784. Each entry packs the
            // column in the high byte and the row in the low byte: width 26, index 30 gives
            // 0x0401.
            pendingCount = cpw * cph;
            for (int i1 = 0; i1 < pendingCount; i1++)
                pendingCells[i1] = (short) ((i1 % cpw) << 8 | ((i1 / cpw) & 0xFF));
        }
        cp = mosaicPages[cfcp + (8 / 2) < 8 ? (cfcp + (8 / 2)) : (cfcp - (8 / 2))];
        if (cp != null) {
            int cpw = cp[cp.length - 3], cph = cp[cp.length - 2];
            if (cpw < pageWidth) cpw = pageWidth;
            if (cph < pageHeight) cph = pageHeight;
            altPendingCount = cpw * cph;
            for (int i1 = 0; i1 < altPendingCount; i1++)
                altPendingCells[i1] = (short) ((i1 % cpw) << 8 | ((i1 / cpw) & 0xFF));
        }
    }

    private static int nextPageIndex() {
        // Cycles from firstPage through firstPage + pageCount - 1, then back to the start.
        return (currentPage < (firstPage + pageCount - 1) ? (currentPage + 1) : firstPage);
    }
    public static int[] intBuffer;
    public static GameApp selectedEntity;
    public static int index;
    private static boolean running;
    private static boolean loading = false;
    public static byte[][][] tileLayers;
    public static int extraCount;

    // Moves up to 30 randomly chosen pending cells into the grid; returns true once none are left.
    private static boolean revealPendingCells(byte[] tiles, int mode, boolean alt)
    {
        // The grid width and height are stored in the third- and second-to-last bytes of the tile
        // data. Pending cells are packed as x<<8|y, so both must be below 256.
        byte width = tiles[tiles.length - 3];
        byte height = tiles[tiles.length - 2];
        if (mode == 1)
        {
            for (int step = 0; step < 30; step++)
            {
                if (alt)
                {
                    if (altPendingCount <= 0)
                    {
                        return true;
                    }
                    int pick = randomRange(0, altPendingCount - 1);
                    int x = altPendingCells[pick] >> 8 & 0xff;
                    int y = altPendingCells[pick] & 0xff;
                    if (x < width && y < height)
                    {
                        setCell(x, y, tiles[x + y * width], altMosaicCells);
                    } else
                    {
                        setCell(x, y, -1, altMosaicCells);
                    }
                    // Later entries shift down instead of taking the last one, which keeps the
                    // remaining cells in their queue order.
                    for (int k = pick + 1; k < altPendingCount; k++)
                    {
                        altPendingCells[k - 1] = altPendingCells[k];
                    }
                    altPendingCount--;
                } else
                {
                    if (pendingCount <= 0)
                    {
                        return true;
                    }
                    int pick = randomRange(0, pendingCount - 1);
                    int x = pendingCells[pick] >> 8 & 0xff;
                    int y = pendingCells[pick] & 0xff;
                    if (x < width && y < height)
                    {
                        setCell(x, y, tiles[x + y * width], mosaicCells);
                    } else
                    {
                        setCell(x, y, -1, mosaicCells);
                    }
                    for (int k = pick + 1; k < pendingCount; k++)
                    {
                        pendingCells[k - 1] = pendingCells[k];
                    }
                    pendingCount--;
                }
            }
        }
        // Also returned when mode is not 1, or when 30 cells were placed and some are still
        // pending.
        return false;
    }

    private static void setCell(int x, int y, int value, byte[] grid)
    {
        if (value != -1)
        {
            value = randomRange(0, 2) << 8 | value;
        }
        // Rows are 92 cells wide, matching drawCrowdMosaic. The 4784-byte grids hold 52 such rows. A
        // -1 cell is left empty when drawn.
        grid[x + y * 92] = (byte) value;
    }

    private static void drawCrowdMosaic(int originX, int originY, int layout, byte[] grid)
    {
        try
        {
            int stepY;
            int rowStepX;
            int rowStepY;
            if (layout == 1)
            {
                stepY = -2;
                rowStepX = 6;
                rowStepY = 2;
            } else if (layout == 2)
            {
                stepY = -2;
                rowStepX = 3;
                rowStepY = 3;
            } else
            {
                stepY = 2;
                rowStepX = -3;
                rowStepY = 3;
            }
            int rowX = originX;
            int rowY = originY;
            int offset = 0;
            for (int row = 0; row < 52; row++)
            {
                int tileX = rowX;
                int tileY = rowY;
                // Each column moves 6 px right and stepY px vertically, and each row shifts by
                // rowStepX/rowStepY. This gives the slanted layout.
                for (int column = 0; column < 92; column++)
                {
                    byte cell;
                    if ((cell = grid[column + offset]) != -1)
                    {
                        // Cells off the left or bottom edge are skipped but the row continues.
                        // Once a cell is past the right edge or above the 24 px top band, the rest
                        // of the row is dropped.
                        if (tileX + 9 < 0 || tileY + 24 >= 220)
                        {
                            tileX += 6;
                            tileY += stepY;
                            continue;
                        }
                        if (tileX >= 176 || tileY + 4 < 24)
                        {
                            break;
                        }
                        if (layout == 1)
                        {
                            // Each tile has three icons. Layout 1 always uses the middle one, and
                            // other layouts pick it from the cell's variant bits. Anchor 20 is
                            // TOP|LEFT.
                            screenGraphics.drawImage(icons[((cell & 0xff) >> 0) * 3 + 1], tileX, tileY, 20);
                        } else
                        {
                            screenGraphics.drawImage(icons[((cell & 0xff) >> 0) * 3 + ((cell & 0xe00) >> 8)], tileX, tileY, 20);
                        }
                    }
                    tileX += 6;
                    tileY += stepY;
                }
                rowX += rowStepX;
                rowY += rowStepY;
                offset += 92;
            }
            return;
        } catch (Exception ex)
        {
            return;
        }
    }

    // Reads the palette alpha levels and the run-length packed palette indices of an image file.
    private static void loadCrowdFigure(String path) throws Exception
    {
        DataInputStream stream;
        (stream = new DataInputStream(path.getClass().getResourceAsStream(path))).skipBytes(8);
        int width = readUnsignedLe16(stream);
        int height = readUnsignedLe16(stream);
        stream.skipBytes(10);
        stream.readUnsignedByte();
        int colorCount;
        int remaining = (colorCount = stream.readUnsignedByte()) - 1;
        int mask = 1;
        int bits = 0;
        // `bits` becomes the number of bits needed for index colorCount-1, and mask selects them.
        // Example: 5 colours gives bits 3 and mask 7. A single colour gives bits 0 and mask 0.
        while (remaining != 0)
        {
            remaining >>= 1;
            mask <<= 1;
            bits++;
        }
        mask--;
        int[] levels = new int[colorCount];
        int maxLevel = 0;
        for (int k = 0; k < colorCount; k++)
        {
            int color;
            int level;
            // A colour with a zero top byte is marked -1. tintPixels turns it into a fully
            // transparent pixel.
            if (((color = readIntLe(stream)) & ~0xffffff) == 0)
            {
                level = -1;
            } else
            {
                level = (color & 0xff00) >> 8;
                if (maxLevel < level)
                {
                    maxLevel = level;
                }
            }
            levels[k] = level;
        }
        figureShades = new int[colorCount];
        for (int k = 0; k < colorCount; k++)
        {
            if (levels[k] == -1)
            {
                figureShades[k] = -1;
            } else
            {
                // This scales the largest level to 256, not 255, which lets tintPixels shift right
                // by 8 and keep full intensity.
                figureShades[k] = (levels[k] << 8) / maxLevel;
            }
        }
        stream.skipBytes(4);
        int pos = 0;
        int total;
        figurePixels = new int[total = width * height];
        while (pos < total)
        {
            int packed;
            // Each byte holds a run count in its high bits and a palette index in its low `bits`
            // bits. The loop below writes run+1 copies. Example with bits 3: byte 45 gives run 5
            // and index 5, so six pixels get index 5.
            int run = (packed = stream.readUnsignedByte() & 0xff) >> bits;
            while (true)
            {
                int left = run;
                run = left - 1;
                if (left < 0)
                {
                    break;
                }
                figurePixels[pos++] = packed & mask;
            }
        }
        stream.close();
    }

    private static void tintPixels(int[] pixels, int color)
    {
        for (int k = 0; k < pixels.length; k++)
        {
            int alpha;
            if ((alpha = figureShades[figurePixels[k]]) != -1)
            {
                // Red and blue are scaled in one multiply. Alpha is at most 256, so each channel's
                // product stays within its own 16-bit half and cannot carry into the other. Green
                // is scaled on its own. The result is always fully opaque.
                pixels[k] = 0xff000000 | (color & 0xff00ff) * alpha >> 8 & 0xff00ff | (color & 0xff00) * alpha >> 8 & 0xff00;
            } else
            {
                pixels[k] = 0;
            }
        }
    }

    private static void updateAmbientEffect()
    {
        if (frameTime < nextEventTime)
        {
            return;
        }
        // On level 15 this branch applies only while cursor_y is below 100. Otherwise level 15
        // falls to the spawn-point list below. If the random point misses both regions,
        // nextEventTime is left unchanged, so another point is tried next frame.
        if (GameState.phase <= 15 && viewTop + 220 < 320)
        {
            GameApp.ambientEffect.drawX = randomRange(viewLeft, viewLeft + 176 - 1);
            GameApp.ambientEffect.drawY = randomRange(viewTop, viewTop + 220 - 1);
            projectToWorld(GameApp.ambientEffect.drawX, GameApp.ambientEffect.drawY);
            if (-528 < projectedX && projectedX < 618 && -672 < projectedY && projectedY < -426
                    || 688 < projectedX && projectedX < 848 && -426 < projectedY && projectedY < 336)
            {
                nextEventTime = frameTime + randomRange(1, 5);
                GameApp.ambientEffect.setAnimation(0, true);
                return;
            }
        } else
        {
            int first;
            int count;
            if (GameState.phase == 15)
            {
                first = 0;
                count = 3;
            } else if (viewLeft < 503)
            {
                first = 24;
                count = 8;
            } else if (viewLeft < 1175)
            {
                first = 3;
                count = 9;
            } else if (viewLeft < 1848)
            {
                first = 18;
                count = 6;
            } else
            {
                first = 12;
                count = 6;
            }
            // spriteCoords holds x,y pairs. The bands use points 0-2, 3-11, 12-17, 18-23 and 24-31,
            // so at least 32 pairs must exist.
            int pick = randomRange(first, first + count - 1);
            GameApp.ambientEffect.drawX = spriteCoords[pick * 2 + 0];
            GameApp.ambientEffect.drawY = spriteCoords[pick * 2 + 1];
            nextEventTime = frameTime + randomRange(1, 5);
            GameApp.ambientEffect.setAnimation(0, true);
        }
    }

    private static void drawEffectAt(int x, int y)
    {
        GameApp effect;
        (effect = GameApp.hitEffect).drawX = x;
        effect.drawY = y;
        effect.draw(screenGraphics, viewLeft, viewTop);
        // The effect is advanced one frame after each draw.
        effect.advance();
    }

    public static void initParticles()
    {
        for (int p = 0; p < 60; p++)
        {
            // nextInt() % 100 lies between -99 and 99, so the start x falls between -174 and 174
            // and y between -217 and 217. particleSpeedY falls between 1 and 11, and particleSpeedX between -1 and
            // 7. rand must be set before this runs.
            particleX[p] = (short) (random.nextInt() % 100 * 176 / 100);
            particleY[p] = (short) (random.nextInt() % 100 * 220 / 100);
            particleSpeedY[p] = (byte) (6 + random.nextInt() % 100 * 6 / 100);
            particleSpeedX[p] = (byte) (3 + random.nextInt() % 100 * 5 / 100);
            particleColors[p] = randomRange(0, 16777215);
        }
        // One particle from each block of 20 becomes a sprite snowflake falling at 12 px per
        // frame. This is only chosen once, while specialParticles is null.
        if (specialParticles == null)
        {
            specialParticles = new int[3];
            for (int k = 0; k < 3; k++)
            {
                specialParticles[k] = randomRange(20 * k, 20 * (k + 1) - 1);
                specialFrames[k] = randomRange(0, 8);
                particleSpeedY[specialParticles[k]] = 12;
            }
        }
    }

    private static void drawConfetti()
    {
        needsReload = true;
        if (specialParticles == null)
        {
            specialParticles = new int[3];
            for (int k = 0; k < 3; k++)
            {
                specialParticles[k] = randomRange(20 * k, 20 * (k + 1) - 1);
                specialFrames[k] = randomRange(0, 8);
                particleSpeedY[specialParticles[k]] = 12;
            }
        }
        int seed = 0;
        if (windTimer > 1)
        {
            windTimer--;
        } else
        {
            // Wind is held for 121 to 279 frames. It then picks a new windX between -9 and 9.
            windTimer = 200 + random.nextInt() % 100 * 80 / 100;
            windX = random.nextInt() % 100 / 10;
        }
        int mirror = 0;
        if (windX < 0)
        {
            mirror = 1;
        }
        for (int p = 0; p < 60; p++)
        {
            int flake = -1;
            for (int k = 0; k < 3; k++)
            {
                if (p == specialParticles[k])
                {
                    flake = k;
                    break;
                }
            }
            // A fresh random value every 9 particles supplies one decimal digit per particle.
            if (p % 9 == 0)
            {
                seed = random.nextInt();
            }
            particleY[p] += particleSpeedY[p];
            // A flake that leaves the bottom restarts at the top and replays its sprite frames
            // from 0. Frames advance once per draw and then hold at 8.
            if (particleY[p] > 220)
            {
                particleY[p] = 0;
                if (flake != -1)
                {
                    specialFrames[flake] = 0;
                }
            }
            particleX[p] += particleSpeedX[p] + windX;
            if (particleX[p] > 176)
            {
                particleX[p] = 0;
            }
            if (particleX[p] < 0)
            {
                particleX[p] += 176;
            }
            // one decimal digit of the seed decides how this particle's drift changes
            int digit = seed % 10;
            seed /= 10;
            if (digit > 8)
            {
                particleSpeedX[p]++;
            }
            if (digit < 2)
            {
                particleSpeedX[p]--;
            }
            if (particleSpeedX[p] < 0)
            {
                particleSpeedX[p] = 0;
            }
            // This caps drift at 4 after it grows past 5, and stops it going below 0.
            if (particleSpeedX[p] > 5)
            {
                particleSpeedX[p] = 4;
            }
            if (flake != -1)
            {
                Hud sprite = Hud.huds[12];
                Graphics target = screenGraphics;
                int frame;
                if (specialFrames[flake] < 9)
                {
                    specialFrames[flake] = (frame = specialFrames[flake]) + 1;
                } else
                {
                    frame = 8;
                }
                sprite.drawFrame(target, 0, frame, particleX[p], particleY[p], mirror, 0, 0);
            } else
            {
                screenGraphics.setColor(particleColors[p]);
                int w = randomRange(1, 4);
                int h = randomRange(1, 4);
                screenGraphics.fillRect(particleX[p], particleY[p], w, h);
            }
        }
    }

    private static void drawSnowDots()
    {
        if (windTimer > 1)
        {
            windTimer--;
        } else
        {
            windTimer = 200 + random.nextInt() % 100 * 80 / 100;
            windX = random.nextInt() % 100 / 10;
        }
        screenGraphics.setColor(-1);
        int dx;
        int dy;
        int drift;
        // During play (state 50), particles move only while key 64 or key 4 is held, and key 64
        // reverses the direction. Outside play they always drift.
        if (currentScreen == 50 && !needsRefresh)
        {
            if (replayPos != replayEnd && replayPos != replayStart && replaySteps > 0)
            {
                if (!isKeyDown(64) && !isKeyPressed(64))
                {
                    if (!isKeyDown(4) && !isKeyPressed(4))
                    {
                        dx = 0;
                        dy = 0;
                        drift = 0;
                    } else
                    {
                        dx = 1;
                        dy = 1;
                        drift = windX;
                    }
                } else
                {
                    dx = -1;
                    dy = -1;
                    drift = -windX;
                }
            } else
            {
                dx = 0;
                dy = 0;
                drift = 0;
            }
        } else
        {
            dx = 1;
            dy = 1;
            drift = windX;
        }
        for (int p = 0; p < particleCount; p++)
        {
            if (particleSpeedX[p] > 0)
            {
                particleX[p] += dx;
            } else
            {
                particleX[p] -= dx;
            }
            particleX[p] += drift >> 1;
            particleY[p] += dy;
            // Positions are in world space and wrap into the 176x220 window at the cursor, so
            // particles seem to stay put as the view scrolls.
            while (particleY[p] < viewTop)
            {
                particleY[p] += 220;
            }
            while (particleY[p] > viewTop + 220)
            {
                particleY[p] -= 220;
            }
            while (particleX[p] > viewLeft + 176)
            {
                particleX[p] -= 176;
            }
            while (particleX[p] < viewLeft)
            {
                particleX[p] += 176;
            }
            screenGraphics.fillRect(particleX[p] - viewLeft, particleY[p] - viewTop, 1, 1);
            // A second, larger dot offset by 28,36 and wrapped once doubles the visible density
            // without using more particle slots.
            int x2 = particleX[p] + 28;
            int y2 = particleY[p] + 36;
            if (x2 > viewLeft + 176)
            {
                x2 -= 176;
            }
            if (y2 > viewTop + 220)
            {
                y2 -= 220;
            }
            screenGraphics.fillRect(x2 - viewLeft, y2 - viewTop, 2, 2);
        }
    }

    private static void drawRain()
    {
        screenGraphics.setColor(-2368549);
        // Only the first half of the particle slots are used as raindrops. Each is drawn as a
        // streak 3 px left and 8 px down.
        int dropCount = particleCount >> 1;
        int dx;
        int dy;
        if (currentScreen == 50 && !needsRefresh)
        {
            if (replayPos != replayEnd && replayPos != replayStart && replaySteps > 0)
            {
                if (!isKeyDown(64) && !isKeyPressed(64))
                {
                    if (!isKeyDown(4) && !isKeyPressed(4))
                    {
                        dx = 0;
                        dy = 0;
                    } else
                    {
                        dx = -9;
                        dy = 15;
                    }
                } else
                {
                    dx = 9;
                    dy = -15;
                }
            } else
            {
                dx = 0;
                dy = 0;
            }
        } else
        {
            dx = -9;
            dy = 15;
        }
        for (int p = 0; p < dropCount; p++)
        {
            particleX[p] += dx;
            particleY[p] += dy;
            while (particleY[p] < viewTop)
            {
                particleY[p] += 220;
            }
            while (particleY[p] > viewTop + 220)
            {
                particleY[p] -= 220;
            }
            while (particleX[p] > viewLeft + 176)
            {
                particleX[p] -= 176;
            }
            while (particleX[p] < viewLeft)
            {
                particleX[p] += 176;
            }
            screenGraphics.drawLine(particleX[p] - viewLeft, particleY[p] - viewTop, particleX[p] - viewLeft - 3, particleY[p] - viewTop + 8);
        }
    }

    private static void drawEntities()
    {
        prepareFrame();
        GameApp.sortedCount = 0;
        int savedX = 0;
        int savedY = 0;
        for (int n = 0; n < GameApp.entityCount; n++)
        {
            GameApp entity;
            if ((entity = GameApp.entities[n]).status != 3 && (entity != GameApp.specialEntityOne && entity != GameApp.specialEntityTwo || GameState.phase == 15)
                    && (entity != GameApp.mainEntity || (GameState.subPhase == 12 || GameState.subPhase == 2) && (GameState.subPhase != 2 || GameState.phase != 2 && GameState.phase != 1))
                    && (entity.kind != 21 || GameState.phase == 9 && matchPeriod == 100 || GameState.phase == 17 || GameState.subPhase == 1 || GameState.subPhase == 2
                    || GameState.subPhase == 12) && (entity.kind != 22 || (GameState.phase == 15 || GameState.phase == 17 || GameState.phase == 1 || GameState.phase == 9
                    || (GameState.subPhase == 2 || GameState.subPhase == 12) && (GameState.subPhase != 2 || GameState.activeTeam != GameState.player.side || GameState.pendingTarget != null))
                    && (GameState.phase != 15 || weatherType == 0)))
            {
                entity.updateScreenPos(viewLeft, viewTop);
                if (entity.visible || entity.kind == 2)
                {
                    if (entity.status == 2)
                    {
                        entity.draw(screenGraphics, viewLeft, viewTop);
                    } else
                    {
                        if (entity.kind == 2)
                        {
                            savedX = entity.drawX;
                            savedY = entity.drawY;
                            entity.drawX = GameApp.anchorX;
                            entity.drawY = GameApp.anchorY;
                            if (Slot.bobbing)
                            {
                                entity.drawY--;
                            }
                        }
                        // In view mode 2, the main entity and role-1 actors in an action are left
                        // out of the draw list.
                        if (trainingMode == 2 && entity.kind == 0)
                        {
                            Slot actor = (Slot) entity;
                            if (entity == GameApp.mainEntity || actor.team.role == 1 && actor.action != 0)
                            {
                                continue;
                            }
                        }
                        // insert into the draw list, kept sorted by screen y
                        int slot;
                        // The strict `<` places a new entity after any already listed with the
                        // same drawY, so entities with equal y keep their list order.
                        for (slot = 0; slot < GameApp.sortedCount && GameApp.sortedEntities[slot].drawY < entity.drawY; slot++) {}
                        for (int k = GameApp.sortedCount; k > slot; k--)
                        {
                            GameApp.sortedEntities[k] = GameApp.sortedEntities[k - 1];
                        }
                        GameApp.sortedEntities[slot] = entity;
                        GameApp.sortedCount++;
                    }
                }
            }
        }
        // Kind-2 entities were sorted using the anchor position. Their saved coordinates are
        // written back to the ball here. If no such entity was listed, 0,0 is written.
        GameApp.ball.drawX = savedX;
        GameApp.ball.drawY = savedY;
        // Beyond this world x range, the ball is moved to the slot of the kind-3 entity. When
        // it is not reversed it draws just before that entity, and when it is reversed it draws
        // just after. Entries in between shift by one.
        if (GameApp.ball.worldX > GameState.GOAL_X || GameApp.ball.worldX < -GameState.GOAL_X)
        {
            int targetSlot = -1;
            int trackedSlot = -1;
            for (int k = 0; k < GameApp.sortedCount; k++)
            {
                GameApp entity;
                if ((entity = GameApp.sortedEntities[k]).kind == 3)
                {
                    targetSlot = k;
                } else if (entity.kind == 2)
                {
                    trackedSlot = k;
                }
            }
            if (targetSlot != -1 && trackedSlot != -1)
            {
                if (targetSlot < trackedSlot)
                {
                    if (!GameApp.isReversed())
                    {
                        for (int k = trackedSlot; k > targetSlot; k--)
                        {
                            GameApp.sortedEntities[k] = GameApp.sortedEntities[k - 1];
                        }
                        GameApp.sortedEntities[targetSlot] = GameApp.ball;
                    }
                } else if (GameApp.isReversed())
                {
                    for (int k = trackedSlot; k < targetSlot; k++)
                    {
                        GameApp.sortedEntities[k] = GameApp.sortedEntities[k + 1];
                    }
                    GameApp.sortedEntities[targetSlot] = GameApp.ball;
                }
            }
        }
        if (indicatorActive)
        {
            int targetX = GameState.player.mirrored ? GameState.GOAL_X : -GameState.GOAL_X;
            // This is a linear interpolation from throwStartY to throwEndY over the 66 px of the slider track.
            // Example: with indicatorMarkerX 33 px past indicatorX it is halfway.
            int targetY = Slot.throwStartY + (Slot.throwEndY - Slot.throwStartY) * (indicatorMarkerX - indicatorX) / 66;
            GameApp.projectile.setAnimation(GameState.player.mirrored ? 33 : 34, true);
            projectToScreen(targetX, targetY, 0);
            GameApp.projectile.drawX = projectedX;
            GameApp.projectile.drawY = projectedY;
            GameApp.projectile.draw(screenGraphics, viewLeft, viewTop);
        }
        if (GameState.isAiming())
        {
            GameState.aimDirty = false;
            // The ring is an ellipse 2r wide and r tall, centred on the tracked entity. A 5-degree
            // marker advances 20 degrees per frame and wraps to 0 after 339.
            int ringX = GameApp.ball.drawX - viewLeft - GameState.ringRadius;
            int ringY = GameApp.ball.drawY - viewTop - (GameState.ringRadius >> 1);
            screenGraphics.setColor(16771584);
            screenGraphics.drawArc(ringX, ringY, GameState.ringRadius << 1, GameState.ringRadius, 0, 360);
            screenGraphics.drawArc(ringX - 1, ringY, (GameState.ringRadius << 1) + 2, GameState.ringRadius, 0, 360);
            if (GameState.ringAngle < 354)
            {
                screenGraphics.fillArc(ringX, ringY, GameState.ringRadius << 1, GameState.ringRadius, GameState.ringAngle, 5);
            }
            GameState.ringAngle = GameState.ringAngle < 339 ? GameState.ringAngle + 20 : 0;
        }
        for (int n = 0; n < GameApp.sortedCount; n++)
        {
            if (GameApp.sortedEntities[n].kind == 2 && (GameApp.trailMode && powerFlashOn && Slot.activeActor.team.cooldown == 0 || panelOpen))
            {
                // draw the stored trail positions behind the tracked entity, then restore it
                GameApp.drawingTrail = true;
                GameApp entity;
                int worldX = (entity = GameApp.sortedEntities[n]).worldX;
                int worldY = entity.worldY;
                int worldZ = entity.worldZ;
                int animIndex = entity.step;
                int animTick = entity.animTick;
                // Trail step 0 gets the highest animation index. Shot type 7 draws no trail.
                for (int step = 0; step < GameApp.trailLength && GameApp.shotType != 7; step++)
                {
                    entity.worldX = GameApp.trailPositions[step * GameApp.trailStride];
                    entity.worldY = GameApp.trailPositions[step * GameApp.trailStride + 1];
                    entity.worldZ = GameApp.trailPositions[step * GameApp.trailStride + 2];
                    if (GameApp.shotType == 9 && (Slot.activeActor.powerFlags & 4) != 0 || GameApp.shotType == 1 && (Slot.activeActor.powerFlags & 2) != 0
                            || GameApp.shotType == 2 && (Slot.activeActor.powerFlags & 2) != 0 || Slot.otherActor != null && (Slot.otherActor.powerFlags & 0x10) != 0 || panelOpen)
                    {
                        entity.setAnimation(5 + GameApp.trailLength - step - 1, true);
                    } else
                    {
                        entity.setAnimation(1 + GameApp.trailLength - step - 1, true);
                    }
                    entity.updateScreenPos(viewLeft, viewTop);
                    entity.draw(screenGraphics, viewLeft, viewTop);
                }
                // World position and animation state are restored so the trail drawing leaves the
                // entity unchanged for its own draw below.
                entity.worldX = worldX;
                entity.worldY = worldY;
                entity.worldZ = worldZ;
                entity.setAnimation(0, true);
                entity.step = animIndex;
                entity.animTick = animTick;
                entity.updateScreenPos(viewLeft, viewTop);
                GameApp.drawingTrail = false;
            }
            GameApp.sortedEntities[n].draw(screenGraphics, viewLeft, viewTop);
        }
        int showLayer;
        // The overlay layer is shown only on levels 3 to 7 during phases 5 to 10.
        if ((showLayer = GameState.phase != 4 && GameState.phase != 5 && GameState.phase != 3 && GameState.phase != 7 && GameState.phase != 6 || GameState.subPhase < 5 || GameState.subPhase >= 11 ? 0 : 1)
                != 0 && GameState.setPieceTaker != null)
        {
            drawLabel(GameState.setPieceTaker, false);
        }
        if (panelOpen)
        {
            GameApp.overlayEffect.draw(screenGraphics, viewLeft, viewTop);
            GameApp.overlayEffect.advance();
            if (GameApp.overlayEffect.finished)
            {
                panelOpen = false;
            }
        }
        if (animating)
        {
            for (int n = 0; n < GameApp.entityCount; n++)
            {
                GameApp entity;
                if ((entity = GameApp.entities[n]).kind == 2)
                {
                    int speed;
                    if ((speed = Math.abs(entity.velX) + Math.abs(entity.velY) + Math.abs(entity.velZ)) > 1024)
                    {
                        speed = 1024;
                    }
                    // faster movement animates more often
                    int interval = 10 - (speed >> 6);
                    // The interval is 10 minus speed/64, so with speed capped at 1024 it runs from
                    // 10 down to -6. Example: speed 256 gives interval 6, so the entity updates on
                    // every seventh call. Below speed 192 the interval is 8 or more and the entity
                    // is not updated here. The counter is shared by every kind-2 entity.
                    if (ballAnimCounter++ >= interval && interval < 8)
                    {
                        ballAnimCounter = 0;
                        entity.advance();
                    }
                } else if (entity.status != 3)
                {
                    entity.advance();
                }
            }
        }
        commitPacket();
        if (GameState.phase > 11 && GameState.phase <= 15 || GameState.phase == 1 || GameState.showAmbient)
        {
            GameApp.ambientEffect.advance();
            GameApp.ambientEffect.draw(screenGraphics, viewLeft, viewTop);
        }
    }
  public static int subState = 0;
  public static boolean soundEnabled;
  public static int canvasWidth;
  public static int canvasHeight;
  private static int keyState;
  private static int keyRepeat;
  public static int tick = 0;
  public static Graphics panelGraphics;
  private static boolean needsRedraw = false;
  public static int cursorPos = 0;
  private static boolean needsClear = false;
  private static boolean needsDraw = false;
  public static int period;
  private static boolean isLocked;
  private static boolean isReady;
  public static int popupSize;
  public static int bonus;
  public static int picId;
  public static int timePercent;
  public static int roundedPercent;
  
  public static void drawLabel(Slot slot, boolean forced)
  {
    // Labels drop 16 pixels when forced or when the controlled team is on side 1.
    int i = 0 + slot.drawY - viewTop - labelOffsetY;
    if ((GameState.controlled.team.side == 1) || (forced)) {
      i += 16;
    }
    if (!slot.labelVisible) {
      return;
    }
    int j = measureText(slotNames[slot.team.side][slot.nameIndex], 2);
    // Keeps the whole label inside the 176-pixel width.
    int k = clamp(slot.drawX - viewLeft, 0, 176 - j);
    // The two offset copies in colour 6 outline the centred copy drawn in colour 3.
    drawTextLine(screenGraphics, slotNames[slot.team.side][slot.nameIndex], k - 1, i - 1, 2, 18, 6);
    drawTextLine(screenGraphics, slotNames[slot.team.side][slot.nameIndex], k + 1, i + 1, 2, 18, 6);
    drawTextLine(screenGraphics, slotNames[slot.team.side][slot.nameIndex], k, i, 2, 18, 3);
  }
  
  private static void updateParticles()
  {
    Hud hud = Hud.huds[14];
    // Frames advance until one short of the animation length and then hold on the last frame.
    int i = hud.frameCounts[0] & 0xFF;
    for (int j = 0; j < 10; j++) {
      int k = j * 4;
      if (particles[k] < 0) {
        continue;
      }
      int m = particles[(k + 2)] - viewLeft;
      int n = particles[(k + 3)] - viewTop;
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
      hud.drawFrame(screenGraphics, i2, particles[(k + 1)], m, n, i1, 0, 0);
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
      GameState.homeTeam.players[i].effectSlot = -1;
      GameState.awayTeam.players[i].effectSlot = -1;
    }
  }
  
  private static void drawScrollMarker()
  {
    Hud.huds[4].drawFrame(screenGraphics, 23, 0, 8, 211, 2, 0, 0);
  }
  
  private static void updateScene()
  {
    if (weatherType != 0)
    {
      // matchLengthMillis must be at least 1800, or the divisor here is zero and the modulus throws.
      // The state cycle is: -1 idle, 0 growing, 1 holding, 2 shrinking. From idle there is a 15%
      // roll at each check to start growing toward a random target of 40 to 60.
      if ((weatherState == -1) && (frameTime % (matchLengthMillis / 1800) == 0L) && 
        (randomRange(0, 100) < 15))
      {
        weatherState = 0;
        
        targetParticleCount = randomRange(40, 60);
      }
      // While holding, there is a 10% roll at each check to start shrinking.
      if ((weatherState == 1) && (frameTime % (matchLengthMillis / 1800) == 0L) && 
        (randomRange(0, 100) < 10))
      {
        weatherState = 2;
      }
      if (weatherState == 0)
      {
        if (particleCount < targetParticleCount) {
          particleCount += 1;
        }
        else
        {
          weatherState = 1;
        }
      }
      else if (weatherState == 2)
      {
        // Shrinking stops at 2, then the state goes back to idle.
        if (particleCount > 2) {
          particleCount -= 1;
        }
        else
        {
          weatherState = -1;
        }
      }
      // No effects in phases 11 to 18, in phase 1 until subPhase passes 4, or in phase 9 once it
      // is complete.
      if ((GameState.phase != 11) && (GameState.phase != 12) && (GameState.phase != 13) && (GameState.phase != 14) && (GameState.phase != 15) && (GameState.phase != 16) && (GameState.phase != 17)
        && (GameState.phase != 18) && ((GameState.phase != 1) || (GameState.subPhase > 4)) && ((GameState.phase != 9) || (!isFinalPeriod())))
      {
        if (needsReload) {
          initParticles();
          
          needsReload = false;
        }
        
        if (weatherType == 1) {
          drawSnowDots();
        } else if (weatherType == 2) {
          drawRain();
        }
      }
    }
    // The marker is also hidden for all of phase 9, for phase 1 subPhase 0 and for screen mode 6.
    if ((GameState.phase != 11) && (GameState.phase != 12) && (GameState.phase != 13) && (GameState.phase != 14) && (GameState.phase != 15) && (GameState.phase != 17) && (GameState.phase != 16)
      && (GameState.phase != 18) && (GameState.phase != 9) && ((GameState.phase != 1) || (GameState.subPhase != 0)) && (trainingMode != 6)) {
      drawScrollMarker();
    }
    drawShotBar();
    // Screen modes 6 and 2 return before the phase drawing and the final clip reset. In mode 6 the
    // clip is left on the bottom strip.
    switch (trainingMode)
    {
    case 6: 
      screenGraphics.setColor(0);
      screenGraphics.setClip(0, 202, 176, 18);
      screenGraphics.fillRect(0, 202, 176, 18);
      drawTextLine(screenGraphics, lastSelection < 2 ? strings[112] : strings[113], 168, 215, 2, 12, 0);
      
      drawTextLine(screenGraphics, strings[282], 8, 215, 2, 9, 0);
      
      drawPowerBar();
      return;
    case 2: 
      drawPowerBar();
      return;
    }
    // Cleared here so only phases that set it again get the full HUD pass after the switch.
    showFullHud = false;
    switch (GameState.phase)
    {
    case 1: 
      if (GameState.subPhase == 2) {
        drawMessagePanel();
      }
      else
      {
        if ((GameState.subPhase == 0) && (Slot.highlighted != null) && (Slot.highlighted.team.side != GameState.activeTeam)) {
          drawLabel(Slot.highlighted, true);
        }
        updateCamera(false);
        if ((GameState.subPhase <= 4) && (GameState.phaseTimer > 8)) {
          screenGraphics.setClip(0, 0, 176, 220);
          drawConfetti();
          drawScoreBox(screenGraphics);
        }
        if (GameState.phaseTimer <= 85)
        {
          if (GameState.phaseTimer == 35) {
            resetPanelAnimation();
          }
          drawGoalBanner();
          if (GameState.phaseTimer == 85)
          {
            currentText = null;
            textIndexValue = 364;
            // This slot is six bytes per goal total, so it needs at least one goal scored. With 2
            // goals it reads entries 6 and 8. If those differ, it shows message 373; otherwise it
            // picks one of the messages from 364 up.
            int i = (GameState.homeTeam.score + GameState.awayTeam.score - 1) * 6;
            if (goalRecords[i] != goalRecords[(i + 2)]) {
              textIndexValue = 373;
            } else {
              textIndexValue += randomRange(0, 3);
            }
            currentText = strings[textIndexValue];
            resetPanelAnimation();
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
              textWindowTop = 120;
              drawWrappedText(currentText, 50, 120, 9, 1, 1, 1, 3);
            }
            else
            {
              drawSideFlagAnchored(goalSide, 51, 134, 16);
              drawTextLine(screenGraphics, goalText, 70, 134, 2, 17, 1);
            }
            drawPanelIcon(5, 112 + bannerHeight - panelIconHeight, 0);
          }
        }
      }
      if (GameState.subPhase == 5) {
        GameState.updateOverlay();
      }
      showFullHud = true;
      break;
    case 2: 
      if (GameState.subPhase == 5) {
        drawScoreBanner();
        
        GameState.updateOverlay();
      }
      showFullHud = true;
      break;
    case 3: 
      if (((GameState.subPhase == 5) || (GameState.subPhase == 12)) && (!GameState.transitioning)) {
        drawMessagePanel();
      }
      if ((GameState.subPhase == 0) && (GameState.phaseTimer > 8)) {
        drawSetPieceBanner(strings[218]);
      }
      showFullHud = true;
      break;
    case 4: 
      if ((GameState.subPhase == 3) || (GameState.subPhase == 5)) {
        new StringBuffer().append(strings[265]).append(' ').append(strings[266]).toString();
        drawMessagePanel();
      }
      if ((GameState.subPhase == 0) && (GameState.phaseTimer > 8)) {
        drawSetPieceBanner(strings[215]);
      }
      showFullHud = true;
      break;
    case 5: 
      if ((GameState.subPhase == 3) || (GameState.subPhase == 5)) {
        drawMessagePanel();
      }
      if ((GameState.subPhase == 0) && (GameState.phaseTimer > 8)) {
        drawSetPieceBanner(strings[216]);
      }
      showFullHud = true;
      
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
        drawSetPieceBanner(strings[220]);
      }
      showFullHud = true;
      break;
    case 7: 
      if ((GameState.subPhase == 1) || (GameState.subPhase == 12) || (GameState.subPhase == 2)) {
        if (!GameState.transitioning) {
          drawMessagePanel();
        }
      }
      if ((GameState.subPhase == 0) && (GameState.phaseTimer > 8)) {
        drawSetPieceBanner(strings[221]);
      }
      drawDialogPanel();
      showFullHud = true;
      break;
    case 8: 
      if ((GameState.subPhase == 0) && (GameState.phaseTimer > 8)) {
        screenGraphics.setColor(0);
        drawSetPieceBanner(strings[219]);
      }
      
      if ((GameState.subPhase == 2) && (!GameState.transitioning)) {
        drawMessagePanel();
      }
      if ((GameState.subPhase == 5) && (GameState.activeTeam == 1))
      {
        GameApp player = GameState.homeTeam.players[0];
        if (GameState.attackDirection == -1)
        {
          projectToScreen(player.worldX - 1280, player.worldY - 7680, 0);
          
          // The second projection overwrites projectedX/projectedY from the first. Outside matchPeriod
          // 99, on a team that is not mirrored, the indicator sits 1280 to the right instead of
          // the left.
          if ((matchPeriod != 99) && (!GameState.controlled.team.mirrored))
          {
            projectToScreen(player.worldX + 1280, player.worldY - 7680, 0);
          }
          GameApp.indicator.drawX = projectedX;
          GameApp.indicator.drawY = projectedY;
          if (GameApp.indicator.animId != 37) {
            GameApp.indicator.setAnimation(37, true);
          }
          GameApp.indicator.draw(screenGraphics, viewLeft, viewTop);
          
          GameApp.indicator.advance();
        }
        else if (GameState.attackDirection == 1)
        {
          projectToScreen(player.worldX - 1280, player.worldY + 5120, 0);
          
          if ((matchPeriod != 99) && (!GameState.controlled.team.mirrored))
          {
            projectToScreen(player.worldX + 1280, player.worldY + 5120, 0);
          }
          GameApp.indicator.drawX = projectedX;
          GameApp.indicator.drawY = projectedY;
          if (GameApp.indicator.animId != 38) {
            GameApp.indicator.setAnimation(38, true);
          }
          GameApp.indicator.draw(screenGraphics, viewLeft, viewTop);
          
          GameApp.indicator.advance();
        }
      }
      
      // Grid of shot results in the mini-game
      if ((matchPeriod == 99) && (GameState.shotCount != 0) && (GameState.subPhase == 0))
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
        drawSideFlag(0, 37, 146);
        drawFlagBorder(screenGraphics, 37, 146);
        drawSideFlag(1, 37, 162);
        drawFlagBorder(screenGraphics, 37, 162);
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
      if (isFinalPeriod()) {
        if (GameState.phaseTimer > 30) {
          drawConfetti();
        }
      }
      if (GameState.phaseTimer == 1) {
        showFullHud = true;
      }
      if (screenState == 5) {
        drawView(viewLeft, viewTop);
        drawEntities();
      }
      if (GameState.phaseTimer < 55)
      {
        drawScoreBanner();
      }
      else if (GameState.phaseTimer == 55) {
        resetPanelAnimation();
      }
      else {
        currentText = fitText(currentText, 55, 162);
        int i;
        if ((i = countLines(currentText)) > 3) {
          // Past three lines the banner grows by one line height per line. With a font height of 8
          // and five lines that is (8+4)*5 = 60.
          bannerHeight = (fontLineHeights[2] + 4) * i;
        }
        drawWipe(148, bannerHeight + 3, 80, 16739340);
        if ((animStep > 4) && (animStep < 75)) {
          drawWrappedText(currentText, 55, 160 - 15 + 8, 9, 1, 1, 1, -1);
          
          drawPanelIcon(5, 50 + 94 + bannerHeight - panelIconHeight, 0);
        }
      }
      break;
    case 11: 
    case 12: 
    case 13: 
    case 14: 
      if (stadiumType == 0)
      {
        if (GameState.phase == 12) {
          drawEffectAt(117 * 16, 24 * 16);
        }
      }
      else if (stadiumType == 1)
      {
        if (GameState.phase == 13)
        {
          advanceMosaic(false);
          drawCrowdMosaic(17 * 16 - viewLeft, 26 * 16 - viewTop, 2, mosaicCells);
          
          advanceMosaic(true);
          drawCrowdMosaic(32 * 16 - viewLeft, 21 * 16 - viewTop, 2, altMosaicCells);
        }
        else if (GameState.phase == 12)
        {
          drawEffectAt(88 * 16, 8 * 16);
        }
      }
      else if (stadiumType == 2)
      {
        if (GameState.phase == 14)
        {
          advanceMosaic(false);
          drawCrowdMosaic(114 * 16 - viewLeft, 5 * 16 - viewTop, 3, mosaicCells);
          
          advanceMosaic(true);
          drawCrowdMosaic(128 * 16 - viewLeft, 10 * 16 - viewTop, 3, altMosaicCells);
        }
        else if (GameState.phase == 13)
        {
          drawEffectAt(28 * 16, 24 * 16);
        }
      }
      if ((GameState.phase != 12) || (stadiumType != 0)) {
        updateCamera(false);
      }
      
      drawConfetti();
      if ((GameState.phase == 12) || (GameState.phase == 13)) {
        drawMatchConditions();
      }
      
      drawCommandBar(14 * 16, true);
      break;
    case 15: 
    case 16: 
    case 17: 
      if ((GameState.phase == 15) || (GameState.phase == 17))
      {
        updateCamera(false);
        
        int j = stadiumType == 0 ? 0 : 100;
        if ((GameState.phase != 15) || (stadiumType != 0))
        {
          // With stadiumType 0 the pages show while the timer is between 0 and 300. Otherwise they show
          // while it is between 100 and 290.
          if ((GameState.phaseTimer > j) && (GameState.phaseTimer < 200 + (stadiumType == 0 ? 100 : j - 10)))
          {
            // userIsHome swaps which page goes to which of the two positions.
            if (userIsHome) {
              setPage(1, 2);
            } else {
              setPage(5, 2);
            }
            
            drawCrowdMosaic(640 - viewLeft, 684 - viewTop, 1, mosaicCells);
            
            if (userIsHome) {
              setPage(5, 2);
            } else {
              setPage(1, 2);
            }
            
            drawCrowdMosaic(848 - viewLeft, 610 - viewTop, 1, mosaicCells);
            // the crowd's pages back, 0-1 as buildMosaicPages left them, for the goal's view (phase 18)
            setPage(0, 2);
          }
        }
        else
        {
          advanceMosaic(false);
          drawCrowdMosaic(460 - viewLeft, 348 - viewTop, 2, mosaicCells);
          
          advanceMosaic(true);
          drawCrowdMosaic(700 - viewLeft, 268 - viewTop, 2, altMosaicCells);
        }
        
        drawCommandBar(14 * 16, true);
        
        screenGraphics.setClip(0, 24, 176, 172);
        drawConfetti();
      }
      
      // Phases 15 to 17 map to menu screens 0 to 2.
      drawMatchIntro(GameState.phase - 15);
      break;
    case 18: 
      updateCamera(false);
      int i;
      int j;
      if (stadiumType == 0)
      {
        i = 460;j = 348;
      }
      else if (stadiumType == 1)
      {
        i = 272;j = 416;
      }
      else
      {
        i = 1824;j = 80; }
      // The sign of the ball's x position picks the kicking side's page or the other side's page.
      int k = GameApp.ball.worldX > 0 ? GameState.kickoffSide : 1 - GameState.kickoffSide;
      
      advanceMosaic(k != 0);
      drawCrowdMosaic(i - viewLeft, j - viewTop, stadiumType == 2 ? 3 : 2, k == 0 ? mosaicCells : altMosaicCells);
      
      screenGraphics.setClip(0, 0, 176, 220);
      drawConfetti();
      drawCommandBar(14 * 16, true);
      // Ends after 60 ticks, or earlier on the key mask 4352. It returns before the final clip
      // reset.
      if ((GameState.phaseTimer >= 60) || (isKeyPressed(4352)))
      {
        setScreenState(2);
        changeScreen(107);
        resetPanelAnimation();
        GameState.phase = 1;
        GameState.subPhase = 4; return;
      }
      break;
    default: 
      showFullHud = true;
    }
    if (showFullHud)
    {
      screenGraphics.setClip(0, 0, 176, 220);
      if (matchPeriod != 99) {
        if (((GameApp.ballState == 1) || (GameApp.ballState == 10)) && (!GameApp.ballHeld))
        {
          projectToScreen(GameApp.targetX, GameApp.targetY, 0);
          GameApp.indicator.drawX = projectedX;
          GameApp.indicator.drawY = projectedY;
          GameApp.indicator.setAnimation(20, true);
          GameApp.indicator.draw(screenGraphics, viewLeft, viewTop);
        }
        drawMatchClock();
        drawScoreBox(screenGraphics);
        drawPowerBar();
        drawKeyHints();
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
        drawPowerBar();
      }
    }
    else if ((GameState.phase == 8) && (GameState.subPhase > 3)) {
      screenGraphics.setClip(0, 0, 176, 220);
      if (matchPeriod != 99) {
        drawMatchClock();
        drawScoreBox(screenGraphics);
      }
      drawPowerBar();
    }
    else if (((GameState.phase == 7) || (GameState.phase == 3) || (GameState.phase == 6) || (GameState.phase == 5) || (GameState.phase == 4)) && (GameState.subPhase > 5))
    {
      drawMatchClock();
      drawScoreBox(screenGraphics);
      drawPowerBar();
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
  
  private static void drawShotBar() {
    int offset = 0;
    if (trainingMode == 6) {
      offset = 20;
    }
    if (((Slot.barMode == 5) && (Slot.barValue >= 3)) || (Slot.barMode == 7) || (Slot.barMode == 2) || (Slot.barMode == 3)
      || ((Slot.current != null) && ((Slot.current.action == 3) || (Slot.current.action == 4))) || ((frameTime < Slot.barUntil) && (GameState.phase != 9))) {
      if ((Slot.current != null) && 
        ((Slot.current.action == 3) || (Slot.current.action == 4))) {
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
      int barMax = Slot.barMode == 2 ? 12 : Slot.barMode == 7 ? 15 : 12;
      
      // The bar image is cropped to value/max of its width. The max is 15 in mode 7, otherwise 12.
      // With width 60 and value 6 of 12, 30 pixels show.
      int shownWidth = width * Slot.barValue / barMax;
      screenGraphics.setClip(barX, barY - offset, shownWidth, assets.heights[1]);
      
      assets.drawModule(screenGraphics, 1, barX, barY - offset, 0);
      if (Slot.barMarker != 0) {
        int markerPos;
        // The marker position is capped at the bar width so it never passes the end of the bar.
        // The 5 pixels subtracted below centre the marker frame on that point.
        if ((markerPos = width * Slot.barMarker / (Slot.barMode == 2 ? 12 : 12)) > width) {
          markerPos = width;
        }
        
        int markerLeft = barX + markerPos - 5;
        
        Hud.huds[4].drawFrame(screenGraphics, 42, shotMarkerBlink, markerLeft, barY - offset - 7, 0, 0);
        
        // Alternates the marker frame on every frame the marker is drawn, which makes it blink.
        shotMarkerBlink = shotMarkerBlink == 0 ? 1 : 0;
      }
    }
  }
  
  private static void drawScoreBox(Graphics graphics) {
    if (4 != screenState) {
      return;
    }
    graphics.setClip(0, 0, 176, 220);
    
    // userIsHome decides which team's icon and score sit on the left.
    int leftSide = userIsHome ? 0 : 1;
    int leftScore;
    int rightScore;
    if (userIsHome) {
      leftScore = GameState.homeTeam.score;
      rightScore = GameState.awayTeam.score;
    } else {
      rightScore = GameState.homeTeam.score;
      leftScore = GameState.awayTeam.score;
    }
    // The score box widens from 7 to 11 pixels for two-digit scores.
    int leftWidth = leftScore > 9 ? 11 : 7;
    int rightWidth = rightScore > 9 ? 11 : 7;
    
    graphics.setColor(16777215);
    graphics.setClip(0, 0, 176, 220);
    graphics.fillRect(34, 7, 13, 11);
    drawSmallSideFlag(graphics, leftSide, 36, 9);
    
    graphics.setColor(16777215);
    graphics.setClip(0, 0, 176, 220);
    graphics.fillRect(34 + 13, 7, leftWidth, 11);
    drawTextLine(graphics, new StringBuffer().append("").append(leftScore).toString(), 34 + (leftWidth >> 1) + 13, 12, 2, 18, 4);
    
    graphics.setColor(16777215);
    graphics.setClip(0, 0, 176, 220);
    graphics.fillRect(34 + 13 + leftWidth, 7, 13, 11);
    drawSmallSideFlag(graphics, 1 - leftSide, 34 + 13 + leftWidth + 2, 9);
    
    graphics.setClip(0, 0, 176, 220);
    graphics.setColor(16777215);
    graphics.fillRect(34 + 13 + leftWidth + 13, 7, rightWidth, 11);
    drawTextLine(graphics, new StringBuffer().append("").append(rightScore).toString(), 34 + 13 + leftWidth + 13 + (rightWidth >> 1), 12, 2, 18, 4);
  }
  
  public static void redrawClock()
  {
    drawTimer();
  }
  
  private static void drawTimer() {
    // The top 11 rows hold the match clock and the bottom 11 rows hold the pending countdown.
    clockGraphics.setClip(0, 0, 30, 22);
    clockGraphics.setColor(43, 62, 77);
    clockGraphics.fillRect(0, 0, 30, 11);
    clockGraphics.setColor(0);
    clockGraphics.drawRect(0, 0, 30 - 1, 11 - 1);
    if (inAddedTime == true) {
      clockGraphics.setColor(291267);
      clockGraphics.fillRect(0, 11, 30, 11);
      clockGraphics.setColor(0);
      clockGraphics.drawRect(0, 11, 30 - 1, 11 - 1);
      clockText.delete(0, clockText.length());
      // Shows "0", then addedMinutes-1 (never below 0), then zero-padded seconds. addedMinutes 3 with
      // 7 seconds reads "02:07".
      clockText.append(new StringBuffer().append('0').append(String.valueOf(addedMinutes - 1 < 0 ? 0 : addedMinutes - 1)).append(':').toString());
      
      if (remainingSeconds < 10) clockText.append('0');
      clockText.append(remainingSeconds);
      drawTextLine(clockGraphics, clockText.toString(), 15, 16, 2, 18, 0);
    }
    
    clockText.delete(0, clockText.length());
    // The clock stops showing real time at 45 minutes in matchPeriod 1, otherwise at 90, and then
    // reads "45:00" or "90:00".
    if (minutes < (matchPeriod == 1 ? 45 : 90)) {
      if (minutes < 10) clockText.append('0');
      clockText.append(minutes);
      clockText.append(':');
      if (seconds < 10) clockText.append('0');
      clockText.append(seconds);
    } else {
      clockText.append(new StringBuffer().append(String.valueOf(matchPeriod == 1 ? 45 : 90)).append(':').append(String.valueOf(0)).append(String.valueOf(0)).toString());
    }
    drawTextLine(clockGraphics, clockText.toString(), 15, 5, 2, 18, 0);
  }
    public static int markerCount;
    public static long startTime = 0L;
    public static byte[][] byteTables;
    private static Image splashImage;
    public static boolean redrawAll = true;
    public static int selectionIndex;
    private static boolean clockStopped;
    public static int scoreA;
    public static int scoreB;
    public static int speedSetting = 3;
    public static int levelSetting = 2;
    public static int lengthSetting = 3;
    public static int volumeSetting = 4;
    public static int scrollX;
    public static int listOffset;
    public static int listSize;

    private static void drawMatchClock() {
        if (4 != screenState) {
            return;
        }
        screenGraphics.setClip(4, 7, 30, 11);
        screenGraphics.drawImage(clockImage, 4, 7, 0);
        if (inAddedTime) {
            addedTimeSlide += 2;
            // Each pending call adds 2 to addedTimeSlide, so the clip top moves up from 27 toward 18
            // and stops there once addedTimeSlide reaches 11 or more. For example, addedTimeSlide 6 gives
            // a clip top of 23. addedTimeSlide is not reset in this method.
            screenGraphics.setClip(4, 29 - (addedTimeSlide > 11 ? 11 : addedTimeSlide), 30, 11);
            screenGraphics.drawImage(clockImage, 4, 7, 0);
        }
        if (minutes == 39 || minutes == 84) {
            titleTickerX = 176;
        }
        // The title scrolls only during minutes 40 to 44 and 85 to 89, and only while tickerLooped is
        // false.
        if ((minutes > 39 && minutes < 45 || minutes > 84 && minutes < 90)
                && !tickerLooped) {
            titleTickerText = (new StringBuffer()).append(strings[473]).append(addedMinutes).append(strings[474]).toString();
            drawScrollingTitle();
        }
    }

    private static void drawGoalBanner() {
        if (GameState.phaseTimer < 35) {
            if (GameState.phaseTimer < 5) {
                // The marker slides in at 30 px per tick. Tick 0 puts it at 264 and tick 4 at 144.
                // Ticks 5 to 14 hold it at 88, and from tick 15 it slides left again, reaching -62
                // at tick 20. Ticks 21 to 34 keep that last position.
                goalBannerX = 264 - GameState.phaseTimer * 30;
            } else if (GameState.phaseTimer < 15) {
                goalBannerX = 88;
            } else if (GameState.phaseTimer < 21) {
                goalBannerX = 88 - (GameState.phaseTimer - 15) * 30;
            }
            // During ticks 6 to 14 the marker is skipped on two of every four ticks, which makes
            // it blink.
            if (GameState.phaseTimer > 5 && GameState.phaseTimer < 15 && GameState.phaseTimer % 4 < 2) {
                return;
            }
            screenGraphics.setClip(goalBannerX - 39, 80, 78, 24);
            screenGraphics.drawImage(goalBannerImage, goalBannerX - 39, 80, 20);
            return;
        }
        drawScoreBanner();
    }

    private static void drawPowerBar() {
        if (trainingMode == 3) {
            return;
        }
        int yOffset = 0;
        if (trainingMode == 6) {
            yOffset = 20;
        }
        screenGraphics.setClip(8, 191 - yOffset, assets.widths[4], assets.heights[4]);
        assets.drawModule(screenGraphics, 4, 8, 191 - yOffset, 0);
        byte width = assets.widths[0];
        byte height = assets.heights[0];
        int innerH = height - 1;
        int halfW = width >> 1;
        int halfH = height >> 1;
        // Power is scaled against 110 to get a bar width. For example, power 55 on a 40 px icon
        // gives 20 px.
        powerBarWidth = GameState.homeTeam.power * width / 110;
        screenGraphics.setClip(9, 197 - yOffset, powerBarWidth, assets.heights[0]);
        assets.drawModule(screenGraphics, 0, 9, 197 - yOffset, 0);
        // When power passes 107, the full bar flashes until powerFlashUntil, which is 300 frameTime units
        // later. Power is then cleared to 0. powerFlashOn stops powerFlashUntil from being pushed back
        // while the flash runs.
        if (!powerFlashOn && GameState.homeTeam.power > 107) {
            powerFlashOn = true;
            powerFlashUntil = frameTime + 300L;
        }
        if (powerFlashOn) {
            if (frameTime < powerFlashUntil) {
                // flash the full bar until powerFlashUntil passes
                screenGraphics.setClip(9, 197 - yOffset, width, innerH + 1);
                // The fill colour alternates on the parity of frameTime.
                if (frameTime % 2L == 0L) {
                    screenGraphics.setColor(0x4c6fe0);
                } else {
                    screenGraphics.setColor(0x01269d);
                }
                screenGraphics.fillRect(9, 197 - yOffset, width, innerH + 1);
            } else {
                powerFlashOn = false;
                GameState.homeTeam.power = 0;
            }
        }
        String text = controlledName;
        if (GameState.phase == 1 && GameState.subPhase < 4
                && trainingMode != 6 && trainingMode != 2) {
            int idx;
            // The index is capped at 99, so the read stays within 100 goalRecords records of 6
            // bytes each, using field 2.
            if ((idx = GameState.homeTeam.score + GameState.awayTeam.score - 1) > 99) {
                idx = 99;
            }
            text = getScorerName(idx, goalRecords[idx * 6 + 2]);
        }
        // text is null when controlledName is null, and drawTextLine then draws nothing.
        drawTextLine(screenGraphics, text, 8 + halfW, 196 + halfH - yOffset + 1, 2, 18, 0);
    }

    private static void drawDialogPanel() {
        // The overlay anchor is set before refresh() so the refreshed overlay uses this frame's
        // cursor. panelOpen is dropped once the overlay reports itself closed.
        if (aimGuideOn && panelOpen) {
            GameApp.overlay.drawX = viewLeft + 88;
            GameApp.overlay.drawY = 46 + viewTop;
            GameApp.overlay.advance();
            GameApp.overlay.draw(screenGraphics, viewLeft, viewTop);
            if (GameApp.overlay.finished) {
                panelOpen = false;
            }
        }
    }

    public static void setControlledName(String text) {
        controlledName = text;
    }

    // Picks the glyph sheet by index range and draws one 13x10 cell.
    private static void drawTeamFlag(Graphics graphics, int index, int x, int y) {
        graphics.setClip(x, y, 13, 10);
        if (challengeMode) {
            // In challengeMode the index is first remapped through challengeTeamIds. The range checks below
            // then apply to the remapped value.
            index = challengeTeamIds[index];
        }
        // Each sheet holds one 10 px row per glyph, and the image is shifted up so the chosen row
        // lands in the clip. For example, index 90 is row 4 of flagSheet86, drawn at y - 40. The
        // first sheet is shifted one row further, so its row 0 is never shown. Indices of 208 or
        // more draw nothing.
        if (index < 86) {
            graphics.drawImage(flagSheet0, x, y - (index + 1) * 10, 0);
            return;
        }
        if (index < 106) {
            graphics.drawImage(flagSheet86, x, y - (index - 86) * 10, 0);
            return;
        }
        if (index < 126) {
            graphics.drawImage(flagSheet106, x, y - (index - 106) * 10, 0);
            return;
        }
        if (index < 146) {
            graphics.drawImage(flagSheet126, x, y - (index - 126) * 10, 0);
            return;
        }
        if (index < 166) {
            graphics.drawImage(flagSheet146, x, y - (index - 146) * 10, 0);
            return;
        }
        if (index < 184) {
            graphics.drawImage(flagSheet166, x, y - (index - 166) * 10, 0);
            return;
        }
        if (index < 208) {
            graphics.drawImage(flagSheet184, x, y - (index - 184) * 10, 0);
        }
    }

    private static void drawFlagShadow(Graphics graphics, int x, int y, int color, int flags) {
        // Flag 0x10 raises the drawing by 5 px. drawSideFlagAnchored uses the same rule.
        if ((flags & 0x10) != 0) {
            y -= 5;
        }
        graphics.setClip(x, y, 15, 11);
        graphics.setColor(color);
        graphics.drawLine(x + 1, y + 10, x + 13, y + 10);
        graphics.fillRect(x + 13, y + 1, 2, 10);
    }

    private static void drawFramedFlag(Graphics graphics, int index, int x, int y) {
        // The clip is reset to the full 176x220 screen first, because the fill and border reach
        // outside the glyph's own 13x10 clip.
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(x + 1, y + 1, 15, 12);
        graphics.drawRect(x - 1, y - 1, 14, 11);
        drawTeamFlag(graphics, index, x, y);
    }

    private static void drawFlagBorder(Graphics graphics, int x, int y) {
        graphics.setClip(x - 1, y - 1, 15, 12);
        graphics.setColor(0);
        graphics.drawRect(x - 1, y - 1, 14, 11);
    }

    // Small 9x7 variant of drawTeamFlag.
    private static void drawSmallFlag(Graphics graphics, int index, int x, int y) {
        graphics.setClip(x, y, 9, 7);
        if (challengeMode) {
            index = challengeTeamIds[index];
        }
        // This uses the same index ranges as drawTeamFlag but with 7 px rows on the small sheets. For
        // example, index 150 is row 4 of smallFlagSheet146, drawn at y - 28.
        if (index < 86) {
            graphics.drawImage(smallFlagSheet0, x, y - (index + 1) * 7, 0);
            return;
        }
        if (index < 106) {
            graphics.drawImage(smallFlagSheet86, x, y - (index - 86) * 7, 0);
            return;
        }
        if (index < 126) {
            graphics.drawImage(smallFlagSheet106, x, y - (index - 106) * 7, 0);
            return;
        }
        if (index < 146) {
            graphics.drawImage(smallFlagSheet126, x, y - (index - 126) * 7, 0);
            return;
        }
        if (index < 166) {
            graphics.drawImage(smallFlagSheet146, x, y - (index - 146) * 7, 0);
            return;
        }
        if (index < 184) {
            graphics.drawImage(smallFlagSheet166, x, y - (index - 166) * 7, 0);
            return;
        }
        if (index < 208) {
            graphics.drawImage(smallFlagSheet184, x, y - (index - 184) * 7, 0);
        }
    }

    private static void drawSmallSideFlag(Graphics graphics, int index, int x, int y) {
        graphics.setColor(0);
        graphics.drawRect(x - 1, y - 1, 10, 8);
        graphics.setClip(x, y, 9, 7);
        // smallSideFlags holds two stacked 7 px rows built by buildSideFlags, so index selects row 0 or
        // 1.
        graphics.drawImage(smallSideFlags, x, y - index * 7, 0);
    }

    private static void drawSideFlag(int index, int x, int y) {
        drawSideFlagAnchored(index, x, y, 0);
    }

    private static void drawSideFlagAnchored(int row, int x, int y, int flags) {
        if ((flags & 0x10) != 0) {
            y -= 5;
        }
        screenGraphics.setClip(x, y, 13, 10);
        screenGraphics.drawImage(sideFlags, x, y - row * 10, 0);
    }

    // Pre-renders the two current glyphs into small cached images.
    private static void buildSideFlags() {
        if (trainingMode == 2) {
            return;
        }
        // This builds two 13x10 rows in one 13x20 image, which drawSideFlagAnchored and drawSideFlag later
        // pick by row 0 or 1. It must run before those draws. When competitionKind is nonzero, the ids
        // are first mapped through slotTeams.
        sideFlags = Image.createImage(13, 20);
        flagGraphics = sideFlags.getGraphics();
        if (competitionKind == 0) {
            drawTeamFlag(flagGraphics, currentIds[0], 0, 0);
            drawTeamFlag(flagGraphics, currentIds[1], 0, 10);
        } else {
            drawTeamFlag(flagGraphics, slotTeams[currentIds[0]], 0, 0);
            drawTeamFlag(flagGraphics, slotTeams[currentIds[1]], 0, 10);
        }
        // The small copy is 9x14, two 7 px rows, filled with the panel colour so the glyph edges
        // sit on it. flagGraphics is left pointing at this image afterwards.
        smallSideFlags = Image.createImage(9, 14);
        flagGraphics = smallSideFlags.getGraphics();
        flagGraphics.setColor(0x3a0d03);
        flagGraphics.setClip(0, 0, 9, 14);
        flagGraphics.fillRect(0, 0, 9, 14);
        if (competitionKind == 0) {
            drawSmallFlag(flagGraphics, currentIds[0], 0, 0);
            drawSmallFlag(flagGraphics, currentIds[1], 0, 7);
            return;
        }
        drawSmallFlag(flagGraphics, slotTeams[currentIds[0]], 0, 0);
        drawSmallFlag(flagGraphics, slotTeams[currentIds[1]], 0, 7);
    }

    private static void drawArrows(int x, int y, int offset, int type, int mode) {
        GameApp menu;
        // Mode 0 always uses mainMenu, whatever type is. Otherwise type chooses the menu. The
        // default case takes defaultMenu without opening it.
        if (mode == 0) {
            (menu = GameApp.mainMenu).setAnimation(28, false);
        } else {
            switch (type) {
                default:
                    menu = GameApp.defaultMenu;
                    break;

                case 0:
                case 5:
                case 6:
                    (menu = GameApp.optionsMenu).setAnimation(26, false);
                    break;

                case 1:
                case 4:
                    (menu = GameApp.helpMenu).setAnimation(27, false);
                    break;

                case 2:
                    (menu = GameApp.helpScreen).setAnimation(29, false);
                    break;
            }
        }
        menu.advance();
        // Type 1 draws a horizontally mirrored pair on both sides of x. Type 0 draws a vertically
        // mirrored pair above and below y. Types 3 to 6 draw a single sprite on one side, flipped
        // to face the centre.
        if (type == 1) {
            menu.sprite.draw(screenGraphics, x - offset, y, true, false, menu.frame, 0);
            menu.sprite.draw(screenGraphics, x + offset, y, false, false, menu.frame, 0);
            return;
        }
        if (type == 0) {
            menu.sprite.draw(screenGraphics, x, y - offset, false, false, menu.frame, 0);
            menu.sprite.draw(screenGraphics, x, y + offset, false, true, menu.frame, 0);
            return;
        }
        if (type == 2) {
            menu.sprite.draw(screenGraphics, x - offset, y, false, false, menu.frame, 0);
            menu.sprite.drawFrame(screenGraphics, 30, menu.step, x + offset, y, 0, 0);
            return;
        }
        if (type == 3 || type == 4) {
            menu.sprite.draw(screenGraphics, x + (type == 3 ? -offset : offset), y, type == 3, false, menu.frame, 0);
            return;
        }
        if (type == 5 || type == 6) {
            menu.sprite.draw(screenGraphics, x, y + (type == 5 ? -offset : offset), false, type != 5, menu.frame, 0);
            return;
        }
    }

    private static void drawScrollArrows(int x, int y, int offset, int type) {
        drawArrows(x, y, offset, type, 1);
    }

    private static void drawMatchIntro(int mode) {
        if (mode == 2) {
            return;
        }
        if (mode != 0) {
            drawCommandBar(224, false);
            // The tick timeline has two presenting windows of about 500 ticks each. The first runs
            // roughly from 10 to 510 and the second from 530 to 1030, with a reset at tick 520
            // between them.
            if (GameState.phaseTimer > 5 && GameState.phaseTimer < 516 || GameState.phaseTimer > 526 && GameState.phaseTimer < 1036) {
                screenGraphics.setClip(0, 0, 176, 220);
                screenGraphics.setColor(0xff6c0c);
                screenGraphics.fillRect(0, 154, 176, 24);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(-1, 154, 178, 23);
            }
            if (GameState.phaseTimer > 5 && GameState.phaseTimer < 520) {
                scrollLine(55, 166, 0, 3, 495);
            }
            if (GameState.phaseTimer - 520 == 0) {
                resetPanelAnimation();
            }
            if (GameState.phaseTimer > 526) {
                scrollLine(55, 166, 0, 3, 495);
            }
        }
        // Outside the first window, mode becomes 2 during the second window so that the side and
        // pos below use the second timeline. At any other tick the method returns.
        if ((GameState.phaseTimer < 10 || GameState.phaseTimer > 510) && mode != 0) {
            if (GameState.phaseTimer <= 530 || GameState.phaseTimer >= 1030) {
                return;
            }
            mode = 2;
        }
        if (mode == 0) {
            if (GameState.phaseTimer < 10 || GameState.phaseTimer >= 90) {
                if (GameState.phaseTimer == 90) {
                    resetPanelAnimation();
                    return;
                }
                if (GameState.phaseTimer > 90) {
                    drawWipe(142, bannerHeight + 3, 80, 0xff6c0c);
                    if (animStep > 4 && animStep < 75) {
                        int step = animStep - 4;
                        currentText = fitText(currentText, 50, 162);
                        int lines = countLines(currentText);
                        int pad = 0;
                        byte lineGap = fontLineHeights[2];
                        // The divisor is forced to 1 when there are exactly two lines, so it
                        // cannot divide by zero.
                        int perLine = 62 / (lines - 2 == 0 ? 1 : lines - 2);
                        screenGraphics.setClip(0, 144, 176, bannerHeight + 1);
                        screenGraphics.setColor(0xff6c0c);
                        screenGraphics.fillRect(0, 143, 176, bannerHeight + 1);
                        textWindowTop = 147;
                        // The first 10 steps stay still. After that, every perLine steps the text
                        // scrolls up one lineGap, one pixel per step. For example, with lineGap 10
                        // and perLine 31, step 45 gives an offset of 4 + 10 = 14.
                        drawWrappedLines(currentText, 50, 147 - (step <= 10 ? 0 : (
                                (step - 10) % perLine < lineGap ? (step - 10) % perLine + (step - 10) / perLine * lineGap : (
                                        (step - 10) / perLine * lineGap + lineGap))), lineGap + 2, 1, 1, 3, false, true);
                        drawPanelIcon(5, 146 - panelIconHeight + 20, 0);
                    }
                }
                return;
            }
            if (!GameApp.versusBanner.finished) {
                GameApp.versusBanner.sprite.draw(screenGraphics, 0, 0, false, false, GameApp.versusBanner.frame, 0);
                int frames = GameApp.versusBanner.sprite.frameCount(0);
                GameApp.versusBanner.advance();
                if (GameApp.versusBanner.step == frames - 1) {
                    drawTextLine(screenGraphics, teamNames[GameState.homeSide], 26, 63, 1, 1, 1);
                    drawSideFlag(GameState.homeSide, 11, 63);
                    drawTextLine(screenGraphics, teamNames[GameState.awaySide], 150, 112, 1, 4, 1);
                    drawSideFlag(GameState.awaySide, 152, 112);
                    return;
                }
            }
        } else {
            // When userIsHome is set, mode 1 shows side 0 and mode 2 shows side 1. Otherwise the
            // sides are swapped.
            int side = userIsHome ? mode - 1 : 2 - mode;
            setBounds(20, 52, 136, 80);
            drawPitchLines(side, 0, 0, 176, 220);
            int pos = mode == 1 ? GameState.phaseTimer - 10 : GameState.phaseTimer - 520 - 10;
            // The subtraction binds before the shift, so half the width/height gap is taken. For
            // example, 12 and 8 give 2, so baseY is 164.
            int baseY = 166 - (fontLineHeights[2] - fontLineGaps[2] >> 1);
            // Each caption stays up for 12 ticks, so the five captions cover pos 0 to 59.
            if (pos >= 0 && pos < 12) {
                drawTextLine(screenGraphics, teamNames[side], 80, baseY, 2, 1, 1);
            } else if (pos >= 12 && pos < 24) {
                drawTextLine(screenGraphics, (new StringBuffer()).append(strings[222]).append(": ").append(formationNames[side]).toString(), 80, baseY, 2, 1, 1);
            } else if (pos >= 24 && pos < 36) {
                drawTextLine(screenGraphics, (new StringBuffer()).append(strings[116]).append(":").toString(), 80, baseY, 2, 1, 1);
            } else if (pos >= 36 && pos < 48) {
                drawTextLine(screenGraphics, strings[117 + ratingBand(teamRatings[side][6], 6)], 80, baseY, 2, 1, 1);
            } else if (pos >= 48 && pos < 60) {
                drawTextLine(screenGraphics, strings[121 + ratingBand(teamRatings[side][7], 7)], 70, baseY, 2, 1, 1);
            }
            for (int index = 0; index < 11; index++) {
                Slot slot;
                int top = -16 + ((slot = GameState.teams[side].players[index]).posX + 16) / 2;
                // From pos 60 each of the 11 slots is highlighted for 40 ticks. For example, pos
                // 140 selects slot 2, and by pos 500 no slot is selected.
                int selected = pos < 60 ? -1 : (pos - 60) / 40;
                computePoint(side, -(top << 5), slot.posY << 5);
                drawPlayerMarker(pitchPointX, pitchPointY, slot.role, selected == index && (side == 0 ? GameState.phaseTimer % 10 < 5 : (GameState.phaseTimer - 520) % 10 < 5));
                if (selected == index) {
                    drawTextLine(screenGraphics, (new StringBuffer()).append(strings[225 + slot.role]).append(strings[457]).append(slotNames[side][index]).toString(), 55, baseY, 2, 1, 1);
                    // squadRecords holds 294 bytes per side, which is 21 records of 14 bytes. Field 13
                    // of the slot's record is shown.
                    drawTextLine(screenGraphics, (new StringBuffer()).append(strings[139]).append(":").append(squadRecords[side * 294 + index * 14 + 13]).toString(), 145, baseY, 2, 1, 1);
                }
            }
            if (GameState.phase - 15 > 0 && pos < 510) {
                if (pos < 60) {
                    drawSideFlag(side, 51, baseY - 2);
                    screenGraphics.setClip(51, baseY - 3, 14, 11);
                    screenGraphics.setColor(0);
                    screenGraphics.drawRect(51, baseY - 3, 13, 10);
                }
                drawPanelIcon(5, 154 - panelIconHeight + 20, 0);
                return;
            }
        }
    }

    private static void drawPlayerMarker(int x, int y, int kind, boolean selected) {
        GameApp menu = GameApp.fallbackMenu;
        if (screenState == 2) {
            (menu = GameApp.helpScreen).setAnimation(22 + kind, true);
            if (kind == 0) {
                y += 2;
            }
        } else if (kind == 0) {
            // Selected entries use frames 1 to 4 and unselected ones use 6 to 9, depending on
            // kind.
            menu.setAnimation(selected ? 1 : 6, false);
        } else if (kind == 1) {
            menu.setAnimation(selected ? 4 : 9, false);
        } else if (kind == 2) {
            menu.setAnimation(selected ? 3 : 8, false);
        } else {
            menu.setAnimation(selected ? 2 : 7, false);
        }
        // Only a selected entry animates. On screenState 2 it animates only on two of every four
        // screenFrame values, and only while currentScreen is 51.
        if (selected && (screenState != 2 || screenFrame % 4 > 1 && currentScreen == 51)) {
            menu.advance();
        }
        menu.sprite.draw(screenGraphics, x, y, false, false, menu.frame, 0);
    }

    private static int drawTextLine(Graphics graphics, String text, int x, int y, int lineFont, int lineAnchor, int lineColor) {
        if (text == null) {
            return 0;
        }
        // Alignment 2 collapses styles into the groups 0, 4 and 7. Other style values pass through
        // unchanged.
        if (lineFont == 2) {
            switch (lineColor) {
                case 0:
                case 1:
                case 2:
                case 3:
                    lineColor = 0;
                    break;

                case 4:
                case 5:
                case 6:
                    lineColor = 4;
                    break;

                case 7:
                    lineColor = 7;
                    break;
            }
        }
        return drawText(graphics, text, 0, text.length(), x, y, lineAnchor, lineFont, lineColor);
    }

    // Lines are separated by '^'.
    private static int countLines(String text) {
        // This counts '^' separators plus one, so text with no separator counts as one line.
        int count = 1;
        int index = -1;
        while ((index = text.indexOf('^', index + 1)) >= 0) {
            count++;
        }
        return count;
    }

    private static void drawMessageBox() {
        drawCommandBar(lastSelection < 2 ? 112 : 113, false);
        // indicatorMarkerX cycles from 0 to 15.
        indicatorMarkerX++;
        if (indicatorMarkerX > 15) {
            indicatorMarkerX = 0;
        }
        String s1 = strings[GameState.messageId];
        int width = panelIcon.getWidth() + 6;
        String text;
        int lines;
        // The box height allows one extra line beyond the text. Each line takes the glyph height
        // in fontLineHeights[2] plus 2 px of spacing.
        int height = (lines = countLines(text = fitText(s1, width, 162)) + 1) * (fontLineHeights[2] + 2);
        if (animStep < 44) {
            drawWipe(175 - height + 22, height, 50, 0xff6c0c);
            if (animStep >= 44) {
                animStep = 43;
            }
        }
        drawWrappedText(text, width, (180 - height) + 20, 9, 1, 1, 1, -1);
        drawPanelIcon(5, 195 - panelIconHeight - height + 15, 0);
    }

    private static void drawCommandBar(int index, boolean tall) {
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(0);
        if (screenState != 9) {
            screenGraphics.fillRect(0, 0, 176, 24);
            screenGraphics.fillRect(0, 220 - (tall ? 24 : 18), 176, tall ? 24 : 18);
        }
        if (index != -1) {
            // Indices 112, 113 and 224 are drawn right-aligned at x 168. All other labels are
            // drawn left-aligned at x 8.
            if (index != 112 && index != 113 && index != 224) {
                drawTextLine(screenGraphics, strings[index], 8, 215, 2, 9, 0);
            } else {
                drawTextLine(screenGraphics, strings[index], 168, 215, 2, 12, 0);
            }
        }
        // strings[447] fills the left soft key, so index 113 shows labels on both sides.
        if (index == 113 || GameState.pendingAlert || trainingMode == 6 && (
                GameState.messageId == 414 || GameState.messageId == 403)) {
            drawTextLine(screenGraphics, strings[447], 8, 215, 2, 9, 0);
        }
    }

    private static void drawSoftKeys() {
        // States 15 and 18 use the tall 24 px bottom bar and state 16 uses the 18 px bar. No label
        // is drawn in either case, and other states draw no bar at all.
        if (GameState.phase == 15 || GameState.phase == 18) {
            drawCommandBar(-1, true);
            return;
        }
        if (GameState.phase == 16) {
            drawCommandBar(-1, false);
            return;
        }
    }
    public static boolean refreshPending;
    public static int[] intParams;
    public static Image backImage;
    public static Graphics backGraphics;
    public static int bottomBgWidth = 192;
    public static int indicatorLength;

    /**
     * Draws a 66-pixel track starting at indicatorX, with a thumb sized and placed from the scroll
     * range and a marker bouncing across it.
     */
    private static void drawSlidePanel()
    {
        int i, j, k, px, sw, sh, min;
        i = 0;
        if (GameCanvas.trainingMode == 6)
        {
            i = 20;
        }
        GameCanvas.indicatorActive =
            (((GameState.phase == 0)
              && (GameCanvas.matchPeriod != 99)
              || GameState.devMode)
             && !(Slot.current != null
                  && Slot.current.board.entityCount != 0)
             && Slot.view != null
             && Slot.view.isReady())
            && (Slot.scrollStart != Slot.scrollEnd);
        if ((GameCanvas.trainingMode == 6)
            && GameState.screenId != 11
            && GameState.screenId != 29)
        {
            indicatorActive = false;
        }
        // When hidden during endScreenTick 0, the marker is reset to the track middle, moving right.
        if (!GameCanvas.indicatorActive)
        {
            if (GameState.phase == 0)
            {
                GameCanvas.indicatorMovingRight = true;
                GameCanvas.indicatorMarkerX = GameCanvas.indicatorX + 33;
            }
            return;
        }
        sh = GameCanvas.assets.heights[2]-2;
        GameCanvas.indicatorLength = 66;
        if (GameState.isPaid()&& GameState.flagX)
        {
            indicatorLength -= 26;
        }
        // Guards the divisions. When the panel is shown, scrollStart != scrollEnd already holds.
        if ((sw = Slot.scrollEnd-Slot.scrollStart) == 0)
        {
            sw = 1;
        }
        // Thumb length and position scale with indicatorLength over the range. Example: indicatorLength 66
        // with range -18432..18432 (sw 36864) gives k = 33 and px = indicatorX + 16.
        k = (18432* GameCanvas.indicatorLength)/sw;
        px = GameCanvas.indicatorX+((-9216-Slot.scrollStart)* GameCanvas.indicatorLength)/sw;
        if (GameState.isPaid()&& GameState.flagX)
        {
            px += 13;
        }
        // Clamps the thumb to the track end and start and keeps it at least 2 pixels long.
        if (px+k <= GameCanvas.indicatorX+66)
        {
            min = k;
        }
        else
        {
            min = GameCanvas.indicatorX+66-px;
        }
        if (px < GameCanvas.indicatorX)
        {
            min += px- GameCanvas.indicatorX;
            px = GameCanvas.indicatorX;
        }
        if (min < 2)
        {
            min = 2;
        }
        j = px- GameCanvas.indicatorX;
        if (j > 66)
        {
            j = GameCanvas.indicatorX+66;
        }
        else
        {
            j = px;
        }
        screenGraphics.setClip(
            GameCanvas.indicatorX,
            GameCanvas.indicatorY-i,
            GameCanvas.assets.widths[2],
            GameCanvas.assets.heights[2]);
        GameCanvas.assets.drawModule(
            screenGraphics,
            2,
            GameCanvas.indicatorX,
            GameCanvas.indicatorY-i,
            0);
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(0);
        // Blacks out the track left of the thumb and right of it, leaving the thumb area showing.
        screenGraphics.fillRect(
            GameCanvas.indicatorX+1,
            GameCanvas.indicatorY+1-i,
            j- GameCanvas.indicatorX-1,
            sh);
        screenGraphics.fillRect(
            j+min,
            GameCanvas.indicatorY+1-i,
            GameCanvas.indicatorX+ GameCanvas.assets.widths[2]-(j+min+1),
            sh);
        k = GameCanvas.assets.widths[3];
        GameCanvas.assets.drawModule(
            screenGraphics,
            3,
            GameCanvas.indicatorMarkerX-((k+1)/2),
            GameCanvas.indicatorY-2-i,
            0);
        // The marker stays still in these states.
        if ((Slot.actionKind == 3
                || (Slot.view != null && Slot.view.mode == 4))
            && (GameState.phase == 0 || GameState.subPhase == 10))
        {
            return;
        }
        // Moves 9 pixels per call and reverses at either end of the track.
        GameCanvas.indicatorMarkerX += (GameCanvas.indicatorMovingRight ? 9 : -9);
        if (GameCanvas.indicatorMarkerX >= GameCanvas.indicatorX+66)
        {
            GameCanvas.indicatorMarkerX = GameCanvas.indicatorX+66;
            GameCanvas.indicatorMovingRight = false;
        }
        else if (GameCanvas.indicatorMarkerX <= GameCanvas.indicatorX)
        {
            GameCanvas.indicatorMarkerX = GameCanvas.indicatorX;
            GameCanvas.indicatorMovingRight = true;
        }
    }

    private static void drawKeyHints()
    {
        if (GameState.hudHidden == 0)
        {
            int i = 0;
            int[] ids =
            {
                0,0,0,0
            };
            switch (GameState.subPhase)
            {
            case 5:
                if (GameState.isPaid())
                {
                    ids[(i++)] = 286;
                    ids[(i++)] = 287;
                    ids[(i++)] = 288;
                    ids[(i++)] = 289;
                }
                break;
            case 6:
                ids[(i++)] = 294;
                ids[(i++)] = 295;
                if (GameState.isPaid())
                {
                    ids[(i++)] = 291;
                }
                else if (GameState.pendingIndex != -1)
                {
                    drawCommandBar(
                        GameState.levelData.entries[GameState.pendingIndex],
                        true);
                    // Cleared so the pending entry's command bar is drawn only once.
                    GameState.pendingIndex = -1;
                }
                break;
            case 9:
                ids[(i++)] = 292;
                ids[(i++)] = 290;
                break;
            }
            // Lines are stacked upward so the last option sits at y 160 and the title sits one
            // line above the first. Example: i = 2 puts the title at 140 and the options at 150
            // and 160.
            if (i > 0)
            {
                drawTextLine(screenGraphics, strings[251], 3, 170-((i+1)*10), 2, 1, 0);
                for (int j = 0; j < i; j++)
                {
                    drawTextLine(screenGraphics, strings[ids[j]], 3, 170+(j-i)*10, 2, 1, 0);
                }
            }
        }
    }

    private static void flushCursor()
    {
        if (GameCanvas.needsRedraw)
        {
            GameApp.cursorSprite.drawX = GameCanvas.cursorTargetX;
            GameApp.cursorSprite.drawY = GameCanvas.cursorTargetY;
            GameApp.cursorSprite.draw(
                screenGraphics,
                GameCanvas.viewLeft,
                GameCanvas.viewTop);
            GameApp.cursorSprite.advance();
            GameCanvas.needsRedraw = false;
        }
    }

    // ═══════════════════════════════════════════════════
    // TEXT RENDERING
    // ═══════════════════════════════════════════════════
    private static int drawText(Graphics g, String text,
                                int startIdx, int endIdx, int x, int y,
                                int flags, int fontIdx, int color)
    {
        if (fontIdx == 0)
        {
            color = 0;
        }

        Hud f = Hud.huds[23 + fontIdx];
        g.setClip(0, 0, 176, 220);
        f.tint = color;

        int baseline = 0;
        byte lineHeight = GameCanvas.fontLineHeights[fontIdx];
        int glyphHeight =
            GameCanvas.fontLineHeights[fontIdx] - GameCanvas.fontLineGaps[fontIdx];
        GameCanvas.drawnTextWidth =
            GameCanvas.measureText(text, fontIdx);

        // Alignment
        if ((flags & 0x04) != 0)
        {
            x -= GameCanvas.drawnTextWidth;
        }
        else if ((flags & 0x02) != 0)
        {
            x -= GameCanvas.drawnTextWidth >> 1;
        }

        if ((flags & 0x08) != 0)
        {
            y -= lineHeight;
        }
        else if ((flags & 0x10) != 0)
        {
            y -= glyphHeight >> 1;
        }

        for (int i = startIdx; i < endIdx; i++)
        {
            char c = text.charAt(i);

            // '~', '$' and '|' are drawn as icons instead of glyphs and do not advance x.
            if (c == '~' || c == '$' || c == '|')
            {
                g.setClip(0, 0, 176, 220);

                if (c == '|')
                {
                    if (!GameCanvas.clipEnabled
                            || (x-3 > GameCanvas.clipLeft
                                && x-3+6 < GameCanvas.clipRight))
                    {
                        drawCross(
                            x-2,
                            y+2,
                            16753664,
                            16740608);
                    }
                }
                else
                {
                    boolean isTilde = (c == '~');
                    GameApp.uiSprites.sprite.drawFrame(
                        g,
                        isTilde ? 13 : 33,
                        0,
                        x+3+(isTilde ? 0 : 3),
                        y+(isTilde ? 9 : 2),
                        0,
                        0,
                        0);
                }
                continue;
            }

            int idx = GameCanvas.charIndex(c);
            // Characters with no glyph advance 4 plus the font spacing and draw nothing.
            if (idx == -1)
            {
                x += 4 + GameCanvas.fontCharSpacing[fontIdx];
            }
            else
            {
                int adv = charAdvance(f, idx)
                          + GameCanvas.fontCharSpacing[fontIdx];
                // With clipping on, a glyph is drawn only if it lies strictly between clipLeft and
                // clipRight. x advances either way, so the text keeps its layout.
                if (!GameCanvas.clipEnabled
                        || (x > GameCanvas.clipLeft
                            && x+adv < GameCanvas.clipRight))
                {
                    f.drawRegion(g, idx, x, y, 0, 0, 0);
                }
                x += adv;
            }
        }
        return GameCanvas.drawnTextWidth;
    }

    // Charset string used by charIndex()
    private static final String CHARSET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f";

    /**
     * Letters and digits are found by range, using the offsets digitGlyphIndex, upperGlyphIndex and
     * upperGlyphEnd. Every other character is looked up in CHARSET, giving -1 when absent.
     */
    private static int charIndex(char c)
    {
        if (c >= 'A' && c <= 'Z')
        {
            return c - 'A' + GameCanvas.upperGlyphIndex;
        }
        if (c >= 'a' && c <= 'z')
        {
            return c - 'a' + GameCanvas.upperGlyphEnd;
        }
        if (c >= '0' && c <= '9')
        {
            return c - '0' + GameCanvas.digitGlyphIndex;
        }
        return CHARSET.indexOf(c);
    }

    private static int measureText(String text, int fontIdx)
    {
        int width = 0;
        int len = text.length();
        Hud f = Hud.huds[23 + fontIdx];

        for (int i = 0; i < len; i++)
        {
            char c = text.charAt(i);
            int idx = GameCanvas.charIndex(c);
            if (idx == -1)
            {
                width += 4 + GameCanvas.fontCharSpacing[fontIdx];
            }
            else
            {
                width += charAdvance(f, idx)
                         + GameCanvas.fontCharSpacing[fontIdx];
            }
        }
        // The spacing after the last glyph is removed. Example: advances 5 and 6 with spacing 1
        // give (5+1)+(6+1)-1 = 12. An empty string gives minus the spacing.
        return width - GameCanvas.fontCharSpacing[fontIdx];
    }

    /**
     * Glyph metrics hold 4 entries per glyph, and the advance is at offset 2.
     */
    private static int charAdvance(Hud f, int i)
    {
        return f.advances[i * 4 + 2];
    }

    private static void drawMatchConditions()
    {
        int i = 0;
        GameApp gameapp = GameApp.matchInfoPanel;
        // The first call in endScreenTick 13 starts the level once (guarded by messageShown) and shows
        // the panel for the next 100 calls.
        if ((GameState.phase == 13)&& !conditionsShown)
        {
            gameapp.setAnimation(GameCanvas.weatherType+1, true);
            conditionsShown = true;
            GameCanvas.conditionsTicks = 100;
        }
        if (GameCanvas.conditionsTicks-- > 0)
        {
            if (gameapp.animId == 0)
            {
                Hud.huds[17].drawFrame(
                    screenGraphics,
                    gameapp.animId,
                    gameapp.step,
                    18,
                    24,
                    0,
                    0);
                drawTextLine(
                    screenGraphics,
                    strings[140+stadiumType],
                    97,
                    33,
                    1,
                    18,
                    1);
            }
            else
            {
                Hud.huds[17].drawFrame(
                    screenGraphics,
                    gameapp.animId,
                    gameapp.step,
                    0,
                    177,
                    0,
                    0);
                drawTextLine(
                    screenGraphics,
                    strings[152+weatherType],
                    28,
                    186,
                    1,
                    17,
                    1);
                drawTextLine(
                    screenGraphics,
                    ""+pickCol,
                    91,
                    186,
                    1,
                    17,
                    1);
                // Single-digit bonus values shift right by 4 so they line up with two-digit ones.
                drawTextLine(
                    screenGraphics,
                    temperature+"",
                    128+(temperature > 9 ? 0 : 4),
                    186,
                    1,
                    17,
                    1);
                i = drawTextLine(screenGraphics, "C", 150, 186, 1, 20, 1);
                screenGraphics.setColor(0xffffff);
                // Draws a small circle just left of the "C", using the width returned for it.
                screenGraphics.fillArc(150-i-4, 180, 4, 4, 0, 360);
                screenGraphics.setColor(255, 108, 12);
                screenGraphics.drawLine(150-i-3, 182, 150-i-2, 182);
            }
        }
    }

    /**
     * Returns false only on screenState 4 in the listed game states. prepareFrame, recordSprite
     * and commitPacket record only in that case.
     */
    private static boolean isRecordingOff()
    {
        if ((GameCanvas.screenState == 4)
            && ((GameState.phase == 0)
                || (GameState.subPhase == 11)
                || (GameState.phase == 1)
                   && (GameState.subPhase == 0)
                   && (GameState.phaseTimer <= 14)))
        {
            return false;
        }
        return true;
    }

    /**
     * Starts a new packet by resetting the length to the 3 header shorts. Slot 0 is filled in
     * commitPacket. Nothing is recorded when isRecordingOff() is true.
     */
    private static void prepareFrame()
    {
        if (isRecordingOff())
        {
            return;
        }
        packetLength = 3;
        packetBuffer[1] = ((short)GameCanvas.viewLeft);
        packetBuffer[2] = ((short)GameCanvas.viewTop);
    }

    // ═══════════════════════════════════════════════════
    // REPLAY RECORDING
    // ═══════════════════════════════════════════════════
    public static void recordSprite(
        int spriteKind,
        int x,
        int spriteY,
        boolean spriteFlipX,
        boolean spriteFlipY,
        int spriteFrame,
        int spritePalette)
    {
        if (isRecordingOff())
        {
            return;
        }
        // Packs type into the high byte over an 8-bit depth. Depth must stay in 0..255 and type in
        // 0..127, or the short turns negative and decoding with >> 8 and & 0xFF gives other
        // values.
        packetBuffer[(packetLength++)] = ((short)((spriteKind << 8)+spritePalette));
        // Low bit carries the flag, and the value is shifted left by 1. x and frame must fit in
        // -16384..16383 for the arithmetic >> 1 on decode to restore them.
        packetBuffer[(packetLength++)] = ((short)((x << 1)+(spriteFlipX ? 1 : 0)));
        packetBuffer[(packetLength++)] = ((short)((spriteY << 1)+(spriteFlipY ? 1 : 0)));
        packetBuffer[(packetLength++)] = ((short)spriteFrame);
    }

    /**
     * Appends the packet built since prepareFrame to the 2580-short ring. Layout: [0] length, [1]
     * cursor x, [2] cursor y, then 4 shorts per event, then a trailer that repeats the length. The
     * length at both ends lets readPacket step forward from a packet's head and backward from the
     * previous packet's trailer.
     */
    private static void commitPacket()
    {
        if (isRecordingOff())
        {
            return;
        }
        // Free space between the write position (replayEnd) and the oldest kept packet (replayStart). With
        // no data yet and both at 0, the else branch gives the whole 2580.
        int freeShorts = 0;
        if ((replayStart >= replayEnd)&& hasData)
        {
            freeShorts = replayStart-replayEnd;
        }
        else
        {
            freeShorts = 2580-replayEnd+replayStart;
        }
        // Reserves the trailer slot. One event gives 3 + 4 + 1 = 8 shorts.
        packetLength += 1;
        // Drops oldest packets, stepping replayStart by the length stored at each head, until free
        // space is strictly greater than the packet. Requiring more than enough keeps replayEnd from
        // landing on replayStart when the ring is full.
        while (freeShorts <= packetLength)
        {
            freeShorts += replayRing[replayStart];
            replayStart += replayRing[replayStart];
            if (replayStart >= 2580)
            {
                replayStart -= 2580;
            }
        }
        packetBuffer[0] = ((short)packetLength);
        packetBuffer[(packetLength-1)] = ((short)packetLength);
        // Wraps the copy when the packet would reach the end. Example: replayEnd 2576, length 8 writes
        // 4 shorts at the end and 4 at index 0, leaving replayEnd at 4. An exact fit to 2580 takes the
        // split path with an empty second copy and sets replayEnd to 0.
        if (replayEnd+packetLength < 2580)
        {
            System.arraycopy(
                packetBuffer,
                0,
                replayRing,
                replayEnd,
                packetLength);
            replayEnd += packetLength;
        }
        else
        {
            int j = 2580-replayEnd;
            System.arraycopy(
                packetBuffer,
                0,
                replayRing,
                replayEnd,
                j);
            System.arraycopy(
                packetBuffer,
                j,
                replayRing,
                0,
                packetLength-j);
            replayEnd = packetLength-j;
        }
        hasData = true;
    }

    /**
     * Playback control, polled only while key bit 4 or 64 is pressed or held, or while replayPlaying
     * is set. Returns true only when auto replay reaches the newest packet (replayPos == replayEnd).
     * Every other path, including any exception, returns false.
     */
    private static boolean readPacket()
    {
        try
        {
            if (replayPlaying||(isKeyPressed(68)||(isKeyDown(68))))
            {
                if (replayPlaying)
                {
                    // Busy-waits 80 ms so auto replay advances at most one packet per wait.
                    long waitUntil = System.currentTimeMillis()+80L;
                    while (System.currentTimeMillis() < waitUntil) {}
                }
                if ((!replayPlaying&&(isKeyPressed(4)||(isKeyDown(4))))||replayPlaying)
                {
                    if (replayPos == replayEnd)
                    {
                        replayPlaying = false;
                        return true;
                    }
                    packetLength = replayRing[replayPos];
                    // Counts forward steps so the backward branch cannot step past where playback
                    // began.
                    replaySteps += 1;
                    if (replayPos+packetLength < 2580)
                    {
                        System.arraycopy(
                            replayRing,
                            replayPos,
                            packetBuffer,
                            0,
                            packetLength);
                    }
                    else
                    {
                        int j = 2580-replayPos;
                        System.arraycopy(
                            replayRing,
                            replayPos,
                            packetBuffer,
                            0,
                            j);
                        System.arraycopy(
                            replayRing,
                            0,
                            packetBuffer,
                            j,
                            packetLength-j);
                    }
                    replayPos += packetLength;
                    if (replayPos >= 2580)
                    {
                        replayPos -= 2580;
                    }
                }
                else if ((!replayPlaying
                          && (isKeyPressed(64) || (isKeyDown(64))))
                  )
                {
                    // Stops at the oldest kept packet or once every forward step has been undone.
                    if (replayPos == replayStart)
                    {
                        return false;
                    }
                    if (replaySteps <= 0)
                    {
                        return false;
                    }
                    replaySteps -= 1;
                    // The short just before replayPos is the previous packet's trailer, which
                    // holds its length.
                    int trailerIndex = replayPos-1;
                    if (trailerIndex < 0)
                    {
                        trailerIndex += 2580;
                    }
                    packetLength = replayRing[trailerIndex];
                    if (replayPos-packetLength >= 0)
                    {
                        System.arraycopy(
                            replayRing,
                            replayPos-packetLength,
                            packetBuffer,
                            0,
                            packetLength);
                    }
                    else
                    {
                        // Packet straddles index 0. Its tail, at [0, replayPos), goes to the end
                        // of packetBuffer. Its head, the last packetLength - replayPos shorts of
                        // the ring, goes to the front.
                        System.arraycopy(
                            replayRing,
                            0,
                            packetBuffer,
                            packetLength-replayPos,
                            replayPos);
                        System.arraycopy(
                            replayRing,
                            2580-(packetLength-replayPos),
                            packetBuffer,
                            0,
                            packetLength-replayPos);
                    }
                    replayPos -= packetLength;
                    if (replayPos < 0)
                    {
                        replayPos += 2580;
                    }
                }
                drawView(packetBuffer[1], packetBuffer[2]);
                // Decodes each 4-short event written by recordSprite. The final short is the
                // trailer, so the loop stops before packetLength - 1.
                for (int l = 3; l < packetLength-1; l += 4)
                {
                    int sprite = packetBuffer[l] >> 8;
                    int replayPalette = packetBuffer[l] & 0xFF;
                    int px = packetBuffer[(l+1)] >> 1;
                    int py = packetBuffer[(l+2)] >> 1;
                    boolean replayFlipX = (packetBuffer[(l+1)] & 0x1) == 1;
                    boolean replayFlipY = (packetBuffer[(l+2)] & 0x1) == 1;
                    short replayFrame = packetBuffer[(l+3)];
                    Hud.huds[sprite].draw(
                        screenGraphics,
                        px,
                        py,
                        replayFlipX,
                        replayFlipY,
                        replayFrame,
                        replayPalette);
                }
            }
        }
        catch (Exception ex) {}
        return false;
    }

    /**
     * Redraws the packet currently in packetBuffer without moving the playback position. The
     * decoding matches readPacket.
     */
    private static void applyPacket()
    {
        drawView(packetBuffer[1], packetBuffer[2]);
        for (int i = 3; i < packetLength-1; i += 4)
        {
            int sprite = packetBuffer[i] >> 8;
            int packetPalette = packetBuffer[i] & 0xFF;
            int px = packetBuffer[(i+1)] >> 1;
            int py = packetBuffer[(i+2)] >> 1;
            boolean packetFlipX = (packetBuffer[(i+1)] & 0x1) == 1;
            boolean packetFlipY = (packetBuffer[(i+2)] & 0x1) == 1;
            short packetFrame = packetBuffer[(i+3)];
            Hud.huds[sprite].draw(
                screenGraphics,
                px,
                py,
                packetFlipX,
                packetFlipY,
                packetFrame,
                packetPalette);
        }
    }

    // ═══════════════════════════════════════════════════
    // KEY STATE
    // ═══════════════════════════════════════════════════
    public static void resetInput()
    {
        keysDown = 0;
        keysJustPressed = 0;
        keysReleased = 0;
        keysDoubleTapped = 0;
        lastTapKeys = 0;
        tapTimer = 0;
        liveKeys = 0;
        for (int i = 0; i < 6; i++)
        {
            keyQueue[i] = 0;
            keyQueueTimes[i] = 0L;
        }
        keyQueueHead = 0;
        keyQueueTail = 0;
    }

    // Adds a key state to the 6-slot ring queue; false when full
    private static boolean enqueueKey(int keys)
    {
        if ((keyQueueTail + 1) % 6 == keyQueueHead)
        {
            return false;
        }
        keyQueue[keyQueueTail] = keys;
        keyQueueTail = (byte)((keyQueueTail + 1) % 6);
        return true;
    }

    // Takes the oldest queued key state, or the held keys when the queue is empty
    private static int dequeueKey()
    {
        // With nothing queued, the current held state is returned, so keysDown still follows
        // keys whose changes were not queued.
        if (keyQueueTail == keyQueueHead)
        {
            return liveKeys;
        }
        int keys = keyQueue[keyQueueHead];
        keyQueueHead = (byte)((keyQueueHead + 1) % 6);
        return keys;
    }

    /**
     * Called once per update. keysJustPressed holds bits newly set since the last update and
     * keysReleased holds bits newly cleared. tapTimer counts updates since the last press that
     * started a sequence.
     */
    private static void updateKeys()
    {
        int keys = dequeueKey();
        keysJustPressed = ~keysDown & keys;
        keysReleased = keysDown & ~keys;
        keysDown = keys;
        tapTimer++;
        if (keysJustPressed != 0)
        {
            // The same key set pressed again within 5 updates, or within 10 for bit 256, counts as
            // a double tap. Clearing lastTapKeys makes a third press start a new sequence.
            // keysDoubleTapped lasts only until the next update with no new press.
            if (lastTapKeys != 0
                && (keysJustPressed == 256 && tapTimer < 10 || tapTimer < 5)
                && lastTapKeys == keysJustPressed)
            {
                keysDoubleTapped = keysJustPressed;
                lastTapKeys = 0;
                return;
            }
            tapTimer = 0;
            keysDoubleTapped = 0;
            lastTapKeys = keysJustPressed;
            return;
        }
        if (keysDoubleTapped != 0)
        {
            keysDoubleTapped = 0;
        }
    }

    public static boolean isKeyDown(int keys)
    {
        // In this sub-screen each digit bit also matches its paired bit from the negative key
        // codes. 1 pairs with 0x4000, 4 with 0x8000, 0x10 with 0x10000 and 0x40 with 0x20000. The
        // same pairing is used by isKeyPressed and isKeyReleased everywhere except screenState 4
        // with endScreenTick 0.
        if (screenState == 2 && currentScreen == 50)
        {
            if ((keys & 1) != 0)
            {
                keys |= 0x4000;
            }
            if ((keys & 4) != 0)
            {
                keys |= 0x8000;
            }
            if ((keys & 0x10) != 0)
            {
                keys |= 0x10000;
            }
            if ((keys & 0x40) != 0)
            {
                keys |= 0x20000;
            }
        }
        if ((keysDown & keys) != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean anyKeyPressed()
    {
        if (keysJustPressed != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isKeyDoubleTapped(int keys)
    {
        if ((keysDoubleTapped & keys) != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isKeyPressed(int keys)
    {
        if (screenState != 4 || GameState.phase != 0)
        {
            if ((keys & 1) != 0)
            {
                keys |= 0x4000;
            }
            if ((keys & 4) != 0)
            {
                keys |= 0x8000;
            }
            if ((keys & 0x10) != 0)
            {
                keys |= 0x10000;
            }
            if ((keys & 0x40) != 0)
            {
                keys |= 0x20000;
            }
        }
        // Plays sound 9 on screenState 2 when a matched press includes any of bits 256, 4096 or
        // 8192.
        if (screenState == 2 && (keysJustPressed & keys) != 0 && (keysJustPressed & 0x3100) != 0)
        {
            playSound(9);
        }
        if ((keysJustPressed & keys) != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isKeyReleased(int keys)
    {
        if (screenState != 4 || GameState.phase != 0)
        {
            if ((keys & 1) != 0)
            {
                keys |= 0x4000;
            }
            if ((keys & 4) != 0)
            {
                keys |= 0x8000;
            }
            if ((keys & 0x10) != 0)
            {
                keys |= 0x10000;
            }
            if ((keys & 0x40) != 0)
            {
                keys |= 0x20000;
            }
        }
        if ((keysReleased & keys) != 0)
        {
            return true;
        }
        return false;
    }

    public final void keyPressed(int keyCode)
    {
        // Key input is ignored until initialisation passes stage 3.
        if (stateFrame <= 3)
        {
            return;
        }
        liveKeys |= mapKeyToFlag(keyCode);
        // The state is queued and timed only when no key was active at the last update. Presses
        // made while keys are active change liveKeys alone and reach keysDown through
        // dequeueKey's fallback.
        if (keysDown == 0)
        {
            if (Slot.activeAction != -1 && (liveKeys & 0x3c000) == 0)
            {
                Slot.activeAction = -1;
            }
            enqueueKey(liveKeys);
            int keyBitIndex = floorLog2(liveKeys);
            keyTimes[keyBitIndex] = frameTime;
            return;
        }
    }

    public final void keyReleased(int keyCode)
    {
        // Releases are always queued.
        liveKeys &= ~mapKeyToFlag(keyCode);
        enqueueKey(liveKeys);
    }

    public static long keyHeldTime(int keys)
    {
        return frameTime - keyTimes[floorLog2(keys)];
    }

    // Maps a device key code to the game's key bit
    private static int mapKeyToFlag(int keyCode)
    {
        int flag = 0;
        switch (keyCode)
        {
        case -7:
            flag = 4096;
            break;
        case -6:
            flag = 8192;
            break;
        // Code -5 and KEY_NUM5 both map to 256. Unlisted codes give 0 and so change no held bits.
        case -5:
            flag = 256;
            break;
        case -4:
            flag = 32768;
            break;
        case -3:
            flag = 131072;
            break;
        case -2:
            flag = 65536;
            break;
        case -1:
            flag = 16384;
            break;
        case KEY_POUND:
            flag = 512;
            break;
        case KEY_STAR:
            flag = 2048;
            break;
        case KEY_NUM0:
            flag = 1024;
            break;
        case KEY_NUM1:
            flag = 128;
            break;
        case KEY_NUM2:
            flag = 1;
            break;
        case KEY_NUM3:
            flag = 2;
            break;
        case KEY_NUM4:
            flag = 64;
            break;
        case KEY_NUM5:
            flag = 256;
            break;
        case KEY_NUM6:
            flag = 4;
            break;
        case KEY_NUM7:
            flag = 32;
            break;
        case KEY_NUM8:
            flag = 16;
            break;
        case KEY_NUM9:
            flag = 8;
            break;
        default:
            flag = 0;
            break;
        }
        return flag;
    }

    // ═══════════════════════════════════════════════════
    // PALETTE UPDATE
    // ═══════════════════════════════════════════════════
    private static void updateColors()
    {
        homeRadarColor = ((shirtColors[0] == -1)||(shirtColors[0] == -2))
                   ? 16777215 : (Hud.palettes[(shirtColors[0])][3])&0xFFFFFF;
        homeRadarEdge = paletteLookup[shirtColors[0]];

        awayRadarColor = ((awayShirtColors[0] == -1)
                       || (awayShirtColors[0] == -2))
                      ? 16777215
                      : (Hud.palettes[(awayShirtColors[0])][3])&0xFFFFFF;
        awayRadarEdge = paletteLookup[(shirtColors[1])];

        // Identical non-white top and bottom colours make the bottom use column 4 of its palette
        // entry instead of column 3.
        if ((homeRadarColor == awayRadarColor)&& (homeRadarColor != 16777215))
        {
            awayRadarColor =
                (Hud.palettes[(awayShirtColors[(1)])][4])&0xFFFFFF;
            awayRadarEdge = paletteLookup[(awayShirtColors[1]-1)];
        }
    }
	
	public static int state = 0;
	
	private static int[] tempValues = new int[4];
	public static int nextScreen = 101;
	
	public static Image betweenMatchImage;
	
	public static byte[][][] byteArray3;
	public static int[][] intArrayA = new int[3][6];
	public static int[][] intArrayBB = new int[3][6];
	
	public static short[] shortTable = new short[4784];
	
	
	// draws the radar
	private static void drawRadar() {
		
		screenGraphics.setColor(0x00FFFFFF);
		// Resets the clip to the full 176 x 220 screen so that earlier clipping cannot cut the
		// radar off.
		screenGraphics.setClip(0, 0, 176, 220);
		screenGraphics.drawRect(95, 173, 66, 42);
		screenGraphics.drawLine(128, 173, 128, 215);
		screenGraphics.drawRect(95, 183, 10, 22);
		screenGraphics.drawRect(151, 183, 10, 22);
		screenGraphics.drawArc(122, 188, 12, 12, 0, 360);
		
		for (int i = 0; i < 11; ++i) {
			Slot slot;
			slot = GameState.awayTeam.players[i];
			if (slot != null
			&& slot.status == 0) {
				// Positions are shifted by 12, so one radar pixel covers 4096 units around the
				// centre spot at (128, 194).
				int x = 128+ (slot.worldX >> 12)-1;
				int y = 194 + (slot.worldY >> 12)-1;
				screenGraphics.setColor(awayRadarEdge);
				screenGraphics.drawRect(x-1, y-1, 2, 2);
				screenGraphics.setColor(awayRadarColor);
				screenGraphics.drawLine(x, y, x, y);
			}
		}
		
		// Drawn after the away side, so home markers cover overlapping ones.
		for (int i = 0; i < 11; ++i) {
			Slot slot;
			slot = GameState.homeTeam.players[i];
			if (slot != null
			&& slot.status == 0) {
				int x = 128 + (slot.worldX >> 12)-1;
				int y = 194 + (slot.worldY >> 12)-1;
				screenGraphics.setColor(homeRadarEdge);
				screenGraphics.drawRect(x-1, y-1, 2, 2);
				screenGraphics.setColor(homeRadarColor);
				screenGraphics.drawLine(x, y, x, y);
			}
		}
		
		// Toggles on every call, so the controlled player and the ball alternate colours from
		// frame to frame.
		if (blinkPhase) {
			blinkPhase = false;
			screenGraphics.setColor(0x00FFDC86);
		}else{
			blinkPhase = true;
			screenGraphics.setColor(0x00E99E3E);
		}
		GameApp self = GameApp.ball;
		int i = 128 + (self.worldX >> 12)-1;
		int j = 194 + (self.worldY >> 12)-1;
		screenGraphics.fillRect(i, j, 4, 4);
		screenGraphics.setColor(0x00C95102);
		screenGraphics.drawRect(i-1, j-1, 5, 5);
		
		if (GameState.controlled != null)
		{
			if (blinkPhase) {
				screenGraphics.setColor(0x004492EE);
			} else {
				screenGraphics.setColor(0x004476EE);
			}
			int controlledMarkX = 128 + (GameState.controlled.worldX >> 12)-1;
			int controlledMarkY = 194 + (GameState.controlled.worldY >> 12)-1;
			screenGraphics.fillRect(controlledMarkX, controlledMarkY, 4, 4);
			screenGraphics.setColor(0x00004ECC);
			screenGraphics.drawRect(controlledMarkX-1, controlledMarkY-1, 5, 5);
		}
	}
	
	
	
	private static int readInt(byte[] data, int offset) {
		// Big-endian. The top byte needs no mask because shifting by 24 drops its sign-extended
		// bits.
		return data[offset] << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
		| data[offset + 3] & 0xff;
	}
	
	private static short readShort(byte[] data, int offset) {
		// The cast makes values from 0x8000 up negative. loadSquad masks the result back to
		// unsigned, but the other callers do not.
		return (short)((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
	}
	
	/**
	 * Little-endian counterpart of readInt.
	 */
	private static int readIntLE(byte[] data, int offset) {
		return data[offset + 3] << 24 | (data[offset + 2] & 0xff) << 16 | (data[offset + 1] & 0xff) << 8
		| data[offset] & 0xff;
	}
	
	/**
	 * Binary search over the bit position. Example: 1000 gives 9. Zero and negative input give 0.
	 */
	private static int floorLog2(int value) {
		int bit = 0;
		int bound;
		if (value >= 65536)
		{
			bit += 16;
			bound = 16777216;
		}
		else
			bound = 256;
		if (value >= bound)
		{
			bit += 8;
			bound <<= 4;
		}
		else
			bound >>= 4;
		if (value >= bound)
		{
			bit += 4;
			bound <<= 2;
		}
		else
			bound >>= 2;
		if (value >= bound)
		{
			bit += 2;
			bound <<= 1;
		}
		else
			bound >>= 1;
		if (value >= bound)
			bit++;
		return bit;
	}
	
	public static int clamp(int value, int min, int max)
	{
		return value <= max ? value >= min ? value : min : max;
	}
	
	// returns a random value between low and high, both included
	public static int randomRange(int low, int high)
	{
		if (high == low)
			return low;
		if (high < low)
		{
			int k = high;
			high = low;
			low = k;
		}
		return Math.abs(random.nextInt()) % (high - low + 1) + low;
	}
	
	
	public static int approxDistance(int dx, int dy)
	{
		if (dx < 0)
			dx = -dx;
		if (dy < 0)
			dy = -dy;
		int min = dx;
		min = min > dy ? dy : min;
		// Returns max + 3/8 of min. Example: (3, 4) gives 7 - 1 - 0 + 0 = 6 against an exact 5.
		return dx + dy - (min >> 1) - (min >> 2) + (min >> 3);
	}
	
	public static int weightedDistance(int i, int j)
	{
		if (i < 0)
			i = -i;
		if (j < 0)
			j = -j;
		int k = i;
		int l = j;
		if (i < j)
		{
			k = j;
			l = i;
		}
		// Shift binds looser than + and -, so the whole sum is shifted: 246/256 of max plus
		// 102/256 of min. Example: (3, 4) gives (984 + 306) >> 8 = 5.
		return k * 256 - k * 16 - k * 2 + k * 8 + l * 128 - l * 32 + l * 8
		- l * 2 >> 8;
	}
	
	// distance for 8-bit fixed-point coordinates
	public static int distance(int dx, int dy)
	{
		if (dx < 0)
			dx = -dx;
		if (dy < 0)
			dy = -dy;
		// Each term is about the square over 256, and the root restores the scale. Example: (768,
		// 1024) gives 2304 + 4096 = 6400, and the root of 6400 * 256 is 1280, i.e. 3, 4, 5 in
		// units of 256.
		return sqrtApprox((dx >> 8) * dx + (dy >> 8) * dy);
	}
	
	public static int projectedDistance(int i, int j)
	{
		// The second coordinate adds its own half and quarter, so it is scaled by 1.75.
		return approxDistance(1345 * i / 1056 + 818 * j / 672, -450 * i
		/ 1056 + 274 * j / 672 + (-450 * i / 1056 + 274 * j / 672 >> 1)
		+ (-450 * i / 1056 + 274 * j / 672 >> 2));
	}
	
	// true when (x, y) projects onto the segment between (x1, y1) and (x2, y2)
	public static boolean projectsOntoSegment(int x, int y, int x1, int y1, int x2, int y2)
	{
		int dx = x1 - x2;
		int dy = y1 - y2;
		int c = x2 * x - x1 * x + y2 * y - y1 * y;
		return dx * x1 + dy * y1 + c > 0 ^ dx * x2 + dy * y2 + c > 0;
	}
	
	// true when (x, y) lies within i1 of the segment from (x2, y2) to (x3, y3)
	public static boolean isPointNearSegment(int x, int y, int x2, int y2, int x3, int y3, int tolerance)
	{
		// The projection test below comes out false when the point is exactly at either end (one
		// side evaluates to zero), so both ends are accepted here first.
		if (x == x2 && y == y2 || x == x3 && y == y3)
			return true;
		int dx = x2 - x3;
		int dy = y2 - y3;
		int c = x3 * x - x2 * x + y3 * y - y2 * y;
		boolean flag = dx * x2 + dy * y2 + c > 0;
		boolean flag1 = dx * x3 + dy * y3 + c > 0;
		if (flag ^ flag1)
		{
			// The cross product is the distance times the segment length, so the tolerance is
			// scaled by an approximate length rather than divided by it.
			if (Math.abs(-dy * x + dx * y + x3 * y2 - x2 * y3) <= tolerance
			* approxDistance(dx, dy))
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	// Newton iteration towards sqrt(i * 256)
	public static int sqrtApprox(int value)
	{
		if (value == 0)
			return 0;
		int estimate = value;
		do
		{
			// Converges from above towards sqrt(i * 256) and stops once a step moves by less than
			// 256, so the result can sit up to about 256 above the exact root.
			int next = estimate + value / estimate * 256 >> 1;
			int step = estimate >= next ? estimate - next : next - estimate;
			if (step < 256)
				break;
			estimate = next;
		} while (true);
		return estimate;
	}
	
	// record count, then 67 bytes per record
	private static void loadFormations() {
		// Any failure is swallowed. formationData keeps its old value if the resource cannot be read.
		try {
			DataInputStream datainputstream = new DataInputStream(
					"/f7".getClass().getResourceAsStream("/f7"));
			formationCount = datainputstream.readByte();
			formationData = new byte[formationCount * 67];
			datainputstream.readFully(formationData);
			datainputstream.close();
		} catch (Exception e) {
		}
	}
	
	public static void addStat(int side, int stat)
	{
		matchStatCounts[side][stat]++;
	}
	
	// writes a six-byte entry to goalRecords for side i
	public static void recordGoal(int scoringSide)
	{
		Slot slot;
		goalCount++;
		// Mode 99 credits the shooter. Otherwise a recorded scorer is used. If the last touch was
		// by slot 0 and the previous touch belongs to side i, the previous toucher is used
		// instead.
		if (matchPeriod == 99)
			slot = GameState.shooter;
		else if (Slot.scorer != null)
			slot = Slot.scorer;
		else if (Slot.lastTouch != null
				&& Slot.lastTouch.nameIndex == 0
				&& Slot.previousTouch != null
				&& Slot.previousTouch.team.side == scoringSide)
			slot = Slot.previousTouch;
		else
			slot = Slot.lastTouch;
		int index;
		// Uses the combined score minus one as the entry index, so the score must already include
		// this goal. From the hundredth goal on nothing is stored, though goalCount still counts
		// the call.
		if ((index = GameState.homeTeam.score + GameState.awayTeam.score - 1) >= 100)
			return;
		
		goalRecords[index * 6] = (byte)scoringSide;
		goalRecords[index * 6 + 2] = (byte)slot.team.side;
		
		if(matchPeriod == 3 || matchPeriod == 4){
			// Modes 3 and 4 add 90 to the minute. Example: minute 10 is stored as 100.
			goalRecords[index * 6 + 3] = (byte)(minutes + 90);
		}
		else if (matchPeriod ==99){
			if(shootoutMode){
				goalRecords[index * 6 + 3] = (byte)-2;
			}
			else
				goalRecords[index * 6 + 3] = (byte)-1;
		}
		else{
			goalRecords[index * 6 + 3] = (byte)minutes;
		}
		
		goalRecords[index * 6 + 4] = (byte)seconds;
		
		// past the time limit of the mode the minute is capped and the seconds cleared
		if(matchPeriod >= 1 && matchPeriod <=4)
		{
			final int[] times = new int[] {45, 90, 15, 30};
			if(minutes>=times[matchPeriod - 1])
			{
				// Example: mode 3 at minute 20 reaches its limit of 15 and is stored as 105 with 0
				// seconds.
				goalRecords[index * 6 + 3] = (byte)(times[matchPeriod - 1]+ ((matchPeriod>=3)? 90:0) );
				goalRecords[index * 6 + 4] = (byte)0;
			}
		}
		
		if (slot.team.side == 0)
		{
			goalRecords[index * 6 + 5] = (byte)-1;
			final String abbrev = homePlaceNames[slot.nameIndex];
			for (int place = 0; place < 21; place++)
			{
				if (abbrev == slotNames[0][place])
					goalRecords[index * 6 + 1] = squadRecords[0 * 294 + place * 14 + 8];
				if (Slot.assist != null
				&& homePlaceNames[Slot.assist.nameIndex] == slotNames[0][place]
				&& Slot.assist != slot)
					goalRecords[index * 6 + 5] = squadRecords[0 * 294 + place * 14 + 8];
			}
		}
		else
			goalRecords[index * 6 + 1] = (byte)slot.nameIndex;
	}
	
	
	private static void loadMainData() {
		teamData = new byte[75068];
		// loadShortNames reads teamData, so it must come after this.
		readResource("/d", teamData);
		loadShortNames();
		scenarioData = new byte[4608+257];
		readResource("/cb", scenarioData);
	}
	
	private static void loadShortNames()
	{
		// assumes teamData is loaded
		int n;
		if (teamShortNames == null)
			teamShortNames = new String[208];
		for (n = 0; n < 208; n++)
			teamShortNames[n] = new String(teamData, 208 + 15 * n
					+ 3, 3);
	}
	
	
	private static void loadLongNames() {
		// Allocated again when the competition's size changes. Entries whose type is -1 keep
		// their old name or null.
		if (competitionTeamNames == null || competitionTeamNames.length != (entrantCount == 56 ? entrantCount + 2 : entrantCount))
			competitionTeamNames = new String[entrantCount == 56 ? entrantCount + 2
					: entrantCount];
		for (int n = 0; n < (entrantCount == 56 ? entrantCount + 2
				: entrantCount); n++)
			if (slotTeams[n] != -1) {
				int i = 208 + 15 * slotTeams[n];
				int start = 0;
				int len = 0;
				start = readShort(teamData, i);
				i += 2;
				len = teamData[i];
				competitionTeamNames[n] = readString(start, len);
			}
	}
	
	private static void loadTeamStrengths() {
		// Loads teamData on demand. Two extra cells are used in board mode 4.
		if (teamData == null)
			loadMainData();
		for (int n = 0; n < (competitionKind == 4 ? entrantCount + 2 : entrantCount); n++)
			if (slotTeams[n] == -1)
				teamStats[n][0] = -1;
			else
				teamStats[n][0] = teamData[slotTeams[n]];
	}
	
	/**
	 * Mode 6 gives 0 for 0-3, 1 for 4-6, 2 for 7-10 and 3 from 11 on. Mode 7 adds one step per 5.
	 * Any other mode gives 0.
	 */
	private static int ratingBand(int idx, int mode) {
		int bonus = 0;
		if (mode == 6)
		{
			if (idx < 7)
				bonus = idx > 3 ? 1 : 0;
			else
				bonus = idx > 10 ? 3 : 2;
		} else if (mode == 7)
			bonus = idx / 5;
		return bonus;
	}
	
	
	// reads the 15-byte team record and builds the team's sprites and slots;
	// each colour byte holds a nibble for each of the two kits
	private static void loadTeamRecord(int n, int id, int kitIndex)
	{
		int i;
		i = 208 + 15 * id; // start of the record
		int start = 0;
		int len = 0;
		start = readShort(teamData, i);
		i += 2;
		len = teamData[i++]; // length of name
		
		teamNames[n] = readString(start, len);
		
		int kit1Shirt;
		int kit2Shirt;
		int kit1Shorts;
		int kit1Socks;
		int kit1Trim;
		// Bytes 3 to 5 hold the short name read by loadShortNames. Bytes 6 to 9 follow, one nibble
		// for each kit, then byte 10 holds the team id.
		i += 3;
		kit1Shirt = teamData[i++] & 0xFF;
		kit2Shirt = kit1Shirt & 0x0F;
		kit1Shirt >>= 4;
		kit1Shorts = teamData[i++] & 0xFF;
		int kit2Shorts = kit1Shorts & 0x0F;
		kit1Shorts >>= 4;
		kit1Socks = teamData[i++] & 0xFF;
		int kit2Socks = kit1Socks & 0x0F;
		kit1Socks >>= 4;
		kit1Trim = teamData[i++] & 0xFF;
		int kit2Trim = kit1Trim & 0x0F;
		kit1Trim >>= 4;
		int defaultHands;
		int defaultHair;
		if (n == 0) {
			homeFormation = teamData[i++];
			GameState.homeTeam.setFormation(homeFormation);
		} else {
			awayFormation = teamData[i++];
			GameState.awayTeam.setFormation(awayFormation);
		}
		int regionSkin = 19;
		if ((gridCol >> 3) == 2) {
			regionSkin = (id != 64) && (id != 66) ? 13
					: 19;
		} else if ((gridCol >> 3) == 3) {
			regionSkin = (id == 53) ? 19 : 13;
		} else if ((gridCol >> 3) == 4) {
			regionSkin = (id != 72) && (id != 76) ? 14
					: 13;
		}
		defaultHands = 19;
		defaultHair = 19;
		
		if (kitIndex == 0) {
			shirtColors[n] = (byte) kit1Shirt;
			Hud.buildPlayerSprite(n, defaultHands, kit1Shirt, kit1Shorts, kit1Socks, regionSkin, defaultHair, false,
					timeOfDay == 1, kit1Trim, 0);
		} else {
			shirtColors[n] = (byte) kit2Shirt;
			Hud.buildPlayerSprite(n, defaultHands, kit2Shirt, kit2Shorts, kit2Socks, regionSkin, defaultHair, false,
					timeOfDay == 1, kit2Trim, 0);
		}
		if (n == 1) {
			awayShirtColors[0] = (byte) kit1Shirt;
			awayShirtColors[1] = (byte) kit2Shirt;
		}
		
		// Must run before the loop below, which reads the raw colour byte this writes at offset 9
		// and then overwrites it with a sprite index.
		loadSquad(n, id);
		
		byte ratingByte = teamData[i++];
		
		// Each nibble becomes 7 minus itself, so 0 to 15 maps to 7 down to -8. Example: nibble 2
		// gives 5, nibble 12 gives -5. Byte 14 below is kept raw.
		teamRatings[n][0] = (byte)(7 - ((ratingByte >> 4) & 0x0F));
		teamRatings[n][1] = (byte)(7 - (ratingByte & 0x0F));
		ratingByte = teamData[i++];
		teamRatings[n][2] = (byte)(7 - ((ratingByte >> 4) & 0x0F));
		teamRatings[n][3] = (byte)(7 - (ratingByte & 0x0F));
		ratingByte = teamData[i++];
		teamRatings[n][4] = (byte)(7 - ((ratingByte >> 4) & 0x0F));
		teamRatings[n][5] = (byte)(7 - (ratingByte & 0x0F));
		
		ratingByte = teamData[i];
		teamRatings[n][6] = (byte)((ratingByte >> 4) & 0x0F);
		teamRatings[n][7] = (byte)(ratingByte & 0x0F);
		
		// one sprite per distinct look; slots with the same look share it
		int lookCount = 0;
		byte[][] lookKeys = new byte[22][4];
		for (int s = 0; s < 21; s++) {
			
			int offset = n * 294 + s * 14; // location in squadRecords
			int color = squadRecords[offset + 9] & 0xFF;
			
			// Bits 2-3 give the border, bits 6-7 the highlight (12 to 15) and bits 4-5 the
			// foreground (15 to 18). Example: 0xB4 gives border 1, highlight 14, foreground 18.
			byte hairKind = (byte)((color >> 2) & 0x03);
			byte skinTone = (byte)(12 + ((color >> 6) & 0x03));
			byte hairTone = (byte)(15 + ((color >> 4) & 0x03));
			if (hairKind == 2)
				hairTone = skinTone;
			// The checks go in priority order, so the first matching bit decides the condition.
			int accessoryId = 0;
			if ((squadRecords[offset + 6] & 0x20) != 0)
				accessoryId = 5;
			else if ((squadRecords[offset + 6] & 0x10) != 0)
				accessoryId = 4;
			else if ((squadRecords[offset + 6] & 0x02) != 0)
				accessoryId = 3;
			else if ((squadRecords[offset + 6] & 0x04) != 0)
				accessoryId = 2;
			else if (squadRecords[offset + 0] == 0)
				accessoryId = 1;
			if (s == 0)
				Hud.buildPlayerSprite(2 + n, 6, 6, 6, 6, skinTone, hairTone,
						hairKind == 1, timeOfDay == 1, kit1Trim, accessoryId);
			
			boolean lookShared = false;
			// Starts at 1, so the look stored at entry 0 is never matched and always gets its own
			// sprite.
			for (int a = 1; a < lookCount; a++) {
				if (lookKeys[a][0] == hairTone
				&& lookKeys[a][1] == skinTone
				&& lookKeys[a][2] == accessoryId
				&& lookKeys[a][3] == hairKind) {
					lookShared = true;
					squadRecords[offset + 9] = (byte)(6
							+ n * 22 + a);
					break;
				}
			}
			
			if (lookShared == false) {
				lookKeys[lookCount][0] = hairTone;
				lookKeys[lookCount][1] = skinTone;
				lookKeys[lookCount][2] = (byte) accessoryId;
				lookKeys[lookCount][3] = hairKind;
				boolean underLights = false;
				underLights = timeOfDay == 1;
				if (kitIndex == 0)
					Hud.buildPlayerSprite(n * 22 + lookCount + 6, defaultHands, kit1Shirt, kit1Shorts, kit1Socks,
							skinTone, hairTone, hairKind == 1, underLights, kit1Trim, accessoryId);
				else
					Hud.buildPlayerSprite(n * 22 + lookCount + 6, defaultHands, kit2Shirt, kit2Shorts, kit2Socks,
							skinTone, hairTone, hairKind == 1, underLights, kit2Trim, accessoryId);
				// Sprite indices run from 6 + n * 22, with 22 reserved per team and at most 21
				// used.
				squadRecords[offset + 9] = (byte)(6 + n * 22 + lookCount);
				lookCount++;
			}
			
		}
	}
	
	
	// get player name
	private static String readPlayerName(int team, int i) {
		int recordOffset = 3328 + (team * 21 + i) * 9;
		int start = readShort(teamData, recordOffset);
		recordOffset += 2;
		int type = teamData[recordOffset];
		
		int length = type & 0xFF;
		length >>= 4;
		
		return readString(start, length);
	}
	
	
	private static int findAttackSlot(int type)
	{
		// Example: type 3 becomes 2, and type 7 stays 7.
		if ((stage < 15) && competitionId > 5)
			type = type + (type + 1) / 8 - 1;
		
		// Scans from slot 10 down, so the highest matching slot wins. 8 is returned when none has
		// 4 in the low nibble of its byte 4.
		for (int s = 10; s >= 0; s--)
		{
			int offset = 3328 + (type * 21 + s) * 9;
			offset += 2;
			int mask = teamData[offset + 2] & 0x0F;
			
			if (mask == 4)
				return s;
		}
		
		return 8;
	}
	
	
	
	// fills slotNames and the 14-byte squadRecords entries of a team from its 9-byte slot records
	private static void loadSquad(int n, int id) {
		
		for (int s = 0; s < ((competitionKind == 4) && (stage < 15) ? 21 : 21); s++) {
			if (s >= 21) {
				slotNames[n][s] = slotNames[n][s - 4];
			} else {
				int offset = n * 294 + s * 14;
				int i = 3328 + 9 * (id * 21 + s);
				
				int start = 0;
				int len = 0;
				int type = 0;
				// Record of 9 bytes: the text start, a byte with the name length in its high
				// nibble and a value in its low nibble, three nibble-pair bytes, a packed byte,
				// the colour and a flags byte.
				start = readShort(teamData, i) & 0x0000FFFF;
				i += 2;
				len = teamData[i];
				type = len & 0xFF;
				len = type;
				len >>= 4;
				i++;
				
				slotNames[n][s] = readString(start, len);
				
				start = teamData[i];
				squadRecords[offset + 2] = (byte) (7 - ((start >> 4) & 0x0F));
				squadRecords[offset + 3] = (byte) (7 - (start & 0x0F));
				
				i++;
				start = teamData[i];
				squadRecords[offset + 1] = (byte) (7 - ((start >> 4) & 0x0F));
				squadRecords[offset + 0] = (byte) (7 - (start & 0x0F));
				
				i++;
				start = teamData[i];
				squadRecords[offset + 10] = (byte) (7 - ((start >> 4) & 0x0F));
				squadRecords[offset + 11] = (byte) (7 - (start & 0x0F));
				
				i++;
				byte temp6 = teamData[i];
				
				// Example: 0x5B stores 3 here, 27 at offset 13 and 11 at offset 5.
				squadRecords[offset + 12] = (byte)(temp6 & 0x07);
				squadRecords[offset + 13] = (byte)(((temp6 >> 3) & 0x1F) + 16);
				
				squadRecords[offset + 7] = (byte)(type & 0x0F);
				
				i++;
				squadRecords[offset + 9] = (teamData[i]); // color
				if (currentScreen == 103
				|| currentScreen == 110
				|| currentScreen == 104
				|| currentScreen == 135){
					randomizeStance(n, s);
				}
				
				// Offset 4 is only written by randomizeStance on the listed screens.
				squadRecords[offset + 5] = (byte)(temp6 & 0x0F);
				
				i++;
				squadRecords[offset + 6] = (teamData[i]);
				
				
				squadRecords[offset + 8] = (byte)s;
			}
		}
		
	}
	
	private static void randomizeStance(final int team, final int ndx)
	{
		
		final int stanceOffset = 4;
		final int offset = team * 294 + ndx * 14;
		final int luck = randomRange(1, 100);
		
		// Gives 1 with 50%, 0 with 20% and 2 with 30% probability.
		if (luck <= 50)
		{
			squadRecords[offset + stanceOffset] = 1;
		}
		else if (luck <= 70)
		{
			squadRecords[offset + stanceOffset] = 0;
		}
		else
		{
			squadRecords[offset + stanceOffset] = 2;
		}
	}
	
	
	
	// returns the number of bytes read, or -1 on failure
	private static int readResource(String s, byte[] destBuffer) {
		try {
			InputStream inputstream = s.getClass().getResourceAsStream(s);
			int i = 0, n;
			while ((n = inputstream.read(destBuffer, i, destBuffer.length - i)) > 0)
				i += n;
			inputstream.close();
			return i;
		} catch (Exception exception) {
		}
		return -1;
	}
	
	// reads a string from the text pool at the end of teamData
	private static String readString(int start, int len) {
		char[] ac = new char[len];
		int i;
		for (i = 0; i < len; i++)
			ac[i] = (char) (teamData[start + 42640 + i] & 0xff);
		return new String(ac, 0, i);
	}

    public static int          displayState = 0;
    public static byte[][][]   frameData;   // [0] followed team, [1] its next opponent
    public static Image        spriteImage;
    public static Image[]      images;
    public static int          menuY;
    public static int          menuWidth;
    public static int          menuHeight;
    public static int          menuSelection;
    public static int          menuTop;

    private static void loadSounds()
    {
        // When sounds is already loaded, this returns before loadMenuMusic. Reloading music
        // released by releaseMenuMusic takes a direct call to loadMenuMusic.
        if (soundPlayers != null) {
            return;
        }

        try{
            DataInputStream datainputstream = new DataInputStream("/s".getClass().getResourceAsStream("/s"));
            byte header[] = new byte[4];
            datainputstream.read(header);
            int count = readIntLE(header, 0);
            // The table holds count offsets, which give count - 1 sound lengths. So sounds[count -
            // 1] is never filled from this file.
            byte offsets[] = new byte[count * 4];
            datainputstream.readFully(offsets, 0, count * 4);
            int last = count - 1;
            soundPlayers = new Player[last + 1];
            InputStream bytearrayinputstream = null;
            for(int i = 0; i < last; i++)
            {
                int size = readIntLE(offsets, (i + 1) * 4) - readIntLE(offsets, i * 4);
                byte data[] = new byte[size];
                datainputstream.read(data, 0, size);
                // Entries 0 to 4 are AMR, entry 5 is WAV and every later entry is MIDI. A failing
                // entry is left null and loading goes on.
                if(i < 5)
                {
                    try {
                        bytearrayinputstream = new ByteArrayInputStream(data);
                        soundPlayers[i] = Manager.createPlayer(bytearrayinputstream, "audio/amr");
                        soundPlayers[i].realize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                if(i < 6)
                {
                    try {
                        bytearrayinputstream = new ByteArrayInputStream(data);
                        soundPlayers[i] = Manager.createPlayer(bytearrayinputstream, "audio/x-wav");
                        soundPlayers[i].realize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                if(i >= -1)
                {
                    try {
                        bytearrayinputstream = new ByteArrayInputStream(data);
                        soundPlayers[i] = Manager.createPlayer(bytearrayinputstream, "audio/midi");
                        soundPlayers[i].realize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(bytearrayinputstream != null)
                {
                    bytearrayinputstream.close();
                    bytearrayinputstream = null;
                }
            }
            datainputstream.close();
        }
        catch(Exception exception)
        {
        }
        // This runs even when reading the sound file failed. It needs sounds allocated with at
        // least 13 slots.
        loadMenuMusic();
    }

    private static void loadMenuMusic()
    {
        if(soundPlayers[12] != null)
            return;
        try
        {
            byte buffer[] = new byte[13000];
            readResource("/m5", buffer);
            InputStream bytearrayinputstream = new ByteArrayInputStream(buffer);
            soundPlayers[12] = Manager.createPlayer(bytearrayinputstream, "audio/midi");
            soundPlayers[12].realize();
            bytearrayinputstream.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static void releaseMenuMusic()
    {
        if(soundPlayers[12] == null)
            return;
        try
        {
            soundPlayers[12].stop();
            soundPlayers[12].deallocate();
            soundPlayers[12].close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Clearing the slot lets loadMenuMusic load the music again later.
        soundPlayers[12] = null;
        System.gc();
    }

    public static void playSound(int index)
    {
        if(!soundOn)
            return;
        // A sound always starts when nothing else is playing. Otherwise it is held back while the
        // same sound plays, while 12 plays (for sound 9), while 1 to 5 play (for 6 to 8), and
        // while 3 to 5 play (for 1 and 2). Testing currentTrack == -1 before indexing
        // soundPlayers[currentTrack] avoids reading index -1.
        if(index >= 0 && index < soundPlayers.length)
        {
            // starts the sound unless a sound that takes priority over it is still playing
            if(soundPlayers[index] != null && (currentTrack != index && (index != 9 && index != 9 || currentTrack != 12)
                    && (index != 7 && index != 6 && index != 8 || currentTrack != 1 && currentTrack != 2 && currentTrack != 3 && currentTrack != 5 && currentTrack != 4)
                    && (index != 1 && index != 2 || currentTrack != 3 && currentTrack != 5 && currentTrack != 4)
                    || currentTrack == -1 || soundPlayers[currentTrack] == null || soundPlayers[currentTrack].getState() != 400))
            {
                try
                {
                    stopSound();
                    currentTrack = index;
                    soundPlayers[currentTrack].setMediaTime(0L);
                    int loopCount = 1;
                    // Sound 2 loops 255 times while a match is running, sound 0 plays three times,
                    // and every other sound plays once.
                    if(currentTrack == 2 && GameState.phase != 0)
                        loopCount = 255;
                    else
                    if(currentTrack == 0)
                        loopCount = 3;
                    soundPlayers[index].setLoopCount(loopCount);
                    soundPlayers[index].start();
                    Thread.sleep(10L);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void stopSound() throws Exception
    {
        if(currentTrack != -1 && soundPlayers != null && soundPlayers[currentTrack] != null)
        {
            // 400 and 300 are the Player STARTED and PREFETCHED states. After stop() the player is
            // PREFETCHED, so the next check deallocates it as well.
            if(soundPlayers[currentTrack].getState() == 400)
                soundPlayers[currentTrack].stop();
            if(soundPlayers[currentTrack].getState() == 300)
                soundPlayers[currentTrack].deallocate();
            currentTrack = -1;
        }
    }

    public static int pickByDifficulty(int easy, int normal, int hard) {
        // Any value other than 0 or 1 picks the hard value.
        if (difficultyLevel == 0) {
            return easy;
        } else if (difficultyLevel == 1) {
            return normal;
        } else {
            return hard;
        }
    }

    // Plays the match between two teams and records it in the results table.
    // Returns 3 when team A wins, 2 on a draw and 1 when team B wins.
    private static byte playFixture(int slotA, int slotB) {
        // From round 19 in tournament type 4, team numbers are turned back into positions in
        // finalistSlots. A number not found among the first 16 entries stays unchanged.
        if ((stage > 18) && (competitionKind == 4)) {
            // translate team numbers back to their positions in the group order
            boolean searchA = true;
            boolean searchB = true;
            for (int i = 0; i < 16; i++) {
                if ((searchA) && (finalistSlots[i] == slotA)) {
                    slotA = i;
                    searchA = false;
                }
                if ((searchB) && (finalistSlots[i] == slotB)) {
                    slotB = i;
                    searchB = false;
                }
            }
        }
        if (((stage > 14) && (competitionKind == 4) ? (int) finalistSlots[slotA] : slotA) != userSlot
                && ((stage > 14) && (competitionKind == 4) ? (int) finalistSlots[slotB] : slotB) != userSlot) {
            // neither side is the player's team: the score is simulated from the team strengths
            int strength[] = new int[2];
            strength[0] = teamStats[slotA][0];
            strength[1] = teamStats[slotB][0];
            int average = (strength[0] + strength[1]) / 2;
            int strongerSide = strength[0] >= strength[1] ? 0 : 1;   // index of the stronger side
            // For strengths 80 and 50, the average is 65 and the margin is 5. The stronger side
            // then scores 5 plus randomRange(-2, 2), never below 0.
            int margin = (strength[strongerSide] - average) / 3;
            if (margin == 0) {
                margin = 1;
            }
            int strongGoals = margin + randomRange(-2, 2);
            if (strongGoals < 0) {
                strongGoals = 0;
            }
            int weakGoals = randomRange(0, 2);
            // From round 3 on, a simulated draw is always broken in favour of the stronger side.
            if ((stage > 2) && (weakGoals == strongGoals)) {
                strongGoals++;
            }
            int l = readShort(teamStats[slotA], 5);
            if (strongerSide == 0) {
                l += strongGoals - weakGoals;
            } else {
                l += weakGoals - strongGoals;
            }
            // Goal difference is stored as 16 bits, high byte first, in [5] and [6]. For example,
            // -3 becomes 0xFF, 0xFD.
            teamStats[slotA][5] = (byte) ((l & 0xff00) >> 8);
            teamStats[slotA][6] = (byte) (l & 0xff);
            teamStats[slotA][7] += strongerSide == 0 ? strongGoals : weakGoals;
            int i1 = readShort(teamStats[slotB], 5);
            if (strongerSide == 0) {
                i1 += weakGoals - strongGoals;
            } else {
                i1 += strongGoals - weakGoals;
            }
            teamStats[slotB][5] = (byte) ((i1 & 0xff00) >> 8);
            teamStats[slotB][6] = (byte) (i1 & 0xff);
            teamStats[slotB][7] += strongerSide == 0 ? weakGoals : strongGoals;
            // compares with the goals of the previously recorded match in this slot
            boolean flag2 = fixtureList[fixtureCount * 4 + 2] + fixtureList[fixtureCount * 4 + 3] > (byte) strongGoals + (byte) weakGoals ^ userIsHome;
            fixtureList[fixtureCount * 4] = (short)(stage > 14 && competitionKind == 4 ? (int) finalistSlots[slotA] : slotA);
            fixtureList[fixtureCount * 4 + 1] = (short)(stage > 14 && competitionKind == 4 ? (int) finalistSlots[slotB] : slotB);
            fixtureList[fixtureCount * 4 + 2] = (short)(strongerSide == 0 ? strongGoals : weakGoals);
            fixtureList[fixtureCount * 4 + 3] = (short)(strongerSide == 0 ? weakGoals : strongGoals);
            // In tournament type 4 up to round 14, the caller moves fixtureCount itself.
            if ((competitionKind != 4) || (stage > 14)) {
                fixtureCount++;
            }
            if ((competitionId == 3) && (stage >= 3) && (returnLeg)) {
                // two-legged tie: decided by the aggregate goal difference
                if (readShort(teamStats[slotA], 5) <= 0
                        && (readShort(teamStats[slotA], 5) != 0 || !flag2)) {
                    // Team A goes out on a negative aggregate, or on zero when flag2 is false.
                    // This branch never returns 2.
                    return 1;
                }
                return 3;
            }
            if (strongGoals > weakGoals) {
                return (byte) (strongerSide == 0 ? 3 : 1);
            }
            if (strongGoals == weakGoals) {
                return 2;
            }
            return (byte) (strongerSide == 0 ? 1 : 3);
        }

        // the player's team takes part: the score comes from the match that was played
        fixtureList[fixtureCount * 4] = (short)((stage > 14) && (competitionKind == 4) ? (int) finalistSlots[slotA] : slotA);
        fixtureList[fixtureCount * 4 + 1] = (short)((stage > 14) && (competitionKind == 4) ? (int) finalistSlots[slotB] : slotB);
        int k = readShort(teamStats[slotA], 5);
        if (((stage > 14) && (competitionKind == 4) ? (int) finalistSlots[slotA] : slotA) == userSlot) {
            // Scores and goal difference come from Match.player and Match.opponent. The goal
            // column [7] uses the userGoals and userConceded fields instead.
            fixtureList[fixtureCount * 4 + 2] = (short)(GameState.player.score);
            fixtureList[fixtureCount * 4 + 3] = (short)(GameState.opponent.score);
            k += GameState.player.score - GameState.opponent.score;
        } else {
            fixtureList[fixtureCount * 4 + 3] = (short)(GameState.player.score);
            fixtureList[fixtureCount * 4 + 2] = (short)(GameState.opponent.score);
            k += GameState.opponent.score - GameState.player.score;
        }
        teamStats[slotA][5] = (byte)((k & 0xff00) >> 8);
        teamStats[slotA][6] = (byte)(k & 0xff);
        teamStats[slotA][7] += ((stage > 14) && (competitionKind == 4) ? (int) finalistSlots[slotA] : slotA) == userSlot ? userGoals : userConceded;
        int i2 = readShort(teamStats[slotB], 5);
        if (((stage > 14) && (competitionKind == 4) ? (int) finalistSlots[slotA] : slotA) == userSlot) {
            i2 += GameState.opponent.score - GameState.player.score;
        } else {
            i2 += GameState.player.score - GameState.opponent.score;
        }
        teamStats[slotB][5] = (byte)((i2 & 0xff00) >> 8);
        teamStats[slotB][6] = (byte)(i2 & 0xff);
        teamStats[slotB][7] += ((stage > 14) && (competitionKind == 4) ? (int) finalistSlots[slotA] : slotA) == userSlot ? userConceded : userGoals;
        if ((competitionKind != 4) || (stage > 14)) {
            fixtureCount++;
        }
        if ((competitionId == 3) && (stage >= 3) && (returnLeg)) {
            // Here an aggregate of exactly zero counts as a win for team A.
            if (readShort(teamStats[slotA], 5) < 0) {
                return 1;
            } else {
                return 3;
            }
        } else {
            if (((stage > 14) && (competitionKind == 4) ? (int) finalistSlots[slotA] : slotA) == userSlot) {
                return lastResult;
            } else {
                // lastResult is from the player's side. Subtracting from 4 swaps 3 and 1 and
                // leaves a draw at 2.
                return (byte)(4 - lastResult);
            }
        }
    }

    private static void playCupRound() {
        fixtureCount = 0;
        // Entries 0 to 63 cover 16 matches. A -1 marks an empty entry.
        for (int i = 0; i < 64; i++) {
            fixtureList[i] = -1;
        }
        if (stage < 3) {
            // group stage: two matches per group of four
            for (int i = 0; i < entrantCount / 4; i++) {
                // Group pairings over rounds 0, 1 and 2 are (0,1)(2,3), then (0,2)(1,3), then
                // (0,3)(1,2). This way each team meets every other team once.
                byte outcome = playFixture(i * 4, (i * 4) + stage + 1);
                // Team A's outcome 3/2/1 increments [2] wins, [3] draws or [4] losses. Team B's
                // index 1 + outcome mirrors this, so a 3 counts as B's loss. An outcome of 0 would
                // instead hit goal-difference byte [5].
                teamStats[i * 4][5 - outcome]++;
                teamStats[(i * 4) + stage + 1][1 + outcome]++;
                if (outcome == 3) {
                    teamStats[i * 4][1] += 3;
                } else if (outcome == 2) {
                    teamStats[i * 4][1]++;
                    teamStats[(i * 4) + stage + 1][1]++;
                } else {
                    teamStats[(i * 4) + stage + 1][1] += 3;
                }
                byte outcome2 = playFixture((i * 4) + (4 - stage) / 2, (i * 4) + 3 - stage / 2);
                teamStats[(i * 4) + (4 - stage) / 2][5 - outcome2]++;
                teamStats[(i * 4) + 3 - stage / 2][1 + outcome2]++;
                if (outcome2 == 3) {
                    teamStats[(i * 4) + (4 - stage) / 2][1] += 3;
                } else if (outcome2 == 2) {
                    teamStats[(i * 4) + (4 - stage) / 2][1]++;
                    teamStats[(i * 4) + 3 - stage / 2][1]++;
                } else {
                    teamStats[(i * 4) + 3 - stage / 2][1] += 3;
                }
            }
            if (((stage == 2) && (competitionId != 3)) || ((stage == 0) && (competitionId == 3) && (returnLeg))) {
                // groups are finished: rank each group by points, then goal difference
                for (int i = 0; i < entrantCount / 4; i++) {
                    byte[] points = new byte[4];
                    short[] goalDiffs = new short[4];
                    for (int j = 0; j < 4; j++) {
                        points[j] = teamStats[(i * 4) + j][1];
                        goalDiffs[j] = readShort(teamStats[(i * 4) + j], 5);
                    }

                    byte[] order = {0, 1, 2, 3};
                    for (int i2 = 0; i2 < 4; i2++) {
                        for (int k2 = i2 + 1; k2 < 4; k2++) {
                            if ((points[i2] < points[k2])
                                || ((points[i2] == points[k2])
                                    && (goalDiffs[i2] < goalDiffs[k2]))) {
                                byte tmpPoints = points[i2];
                                points[i2] = points[k2];
                                points[k2] = tmpPoints;
                                byte tmpOrder = order[i2];
                                order[i2] = order[k2];
                                order[k2] = tmpOrder;
                                short tmpDiff = goalDiffs[i2];
                                goalDiffs[i2] = goalDiffs[k2];
                                goalDiffs[k2] = tmpDiff;
                            }
                        }
                    }

                    if (((i * 4) <= userSlot) && (userSlot <= (i * 4) + 3)) {
                        // on a full tie with second place the player's team moves up
                        if (order[3] + (i * 4) == userSlot) {
                            if ((points[3] == points[1]) && (goalDiffs[3] == goalDiffs[1])) {
                                byte swap = order[3];
                                order[3] = order[1];
                                order[1] = swap;
                            }
                        } else if ((order[2] + (i * 4) == userSlot) && (points[2] == points[1]) && (goalDiffs[2] == goalDiffs[1])) {
                            byte swap = order[2];
                            order[2] = order[1];
                            order[1] = swap;
                        }
                        // Only the top two of the player's group go through. This decides
                        // eliminated only for the group that holds userSlot.
                        if (((order[0] + (i * 4)) != userSlot) && ((order[1] + (i * 4)) != userSlot)) {
                            userEliminated = true;
                        } else {
                            userEliminated = false;
                        }
                    }
                    // The group winner goes to the even slot and the runner-up to the odd one.
                    // These go into the 16-entry half of bracket chosen by the parity of
                    // skipsLast16.
                    bracketSlots[((skipsLast16 % 2) * 16) + (i * 2)] = (short) (order[0] + (i * 4));
                    bracketSlots[((skipsLast16 % 2) * 16) + (i * 2) + 1] = (short) (order[1] + (i * 4));
                }

                // pair group winners with runners-up of other groups
                for (int i = 0; i < entrantCount / 8; i++) {
                    // Slot i*2+1 (runner-up of group i) trades places with slot i*2 + teamCount/4,
                    // which is the winner slot of group i + teamCount/8. With 32 teams, slot 1
                    // swaps with slot 8, so slots 0 and 1 then hold the winners of groups 0 and 4,
                    // and slots 8 and 9 hold their runners-up.
                    short swap = bracketSlots[((skipsLast16 % 2) * 16) + (i * 2) + 1];
                    bracketSlots[((skipsLast16 % 2) * 16) + (i * 2) + 1] = bracketSlots[((skipsLast16 % 2) * 16) + (i * 2) + (entrantCount / 4)];
                    bracketSlots[((skipsLast16 % 2) * 16) + (i * 2) + (entrantCount / 4)] = swap;
                }
            }
        }
        else if (stage < 7) {
            // knockout round: winners move to the next stage of the bracket
            userEliminated = true;
            // There are 8, 4, 2 and then 1 matches for rounds 3 to 6. eliminated stays true unless
            // the followed team wins, including when it is not in the round at all.
            for (int i = 0; i < intPow(2, 6 - stage); i++) {
                // Any outcome but 3, a draw included, sends team B through.
                if (playFixture(bracketSlots[roundOffsets[stage - 3] + i * 2], bracketSlots[roundOffsets[stage - 3] + i * 2 + 1]) == 3) {
                    bracketSlots[roundOffsets[stage - 2] + i] = bracketSlots[roundOffsets[stage - 3] + i * 2];
                    if (bracketSlots[roundOffsets[stage - 3] + i * 2] == currentIds[0]) {
                        userEliminated = false;
                    }
                } else {
                    bracketSlots[roundOffsets[stage - 2] + i] = bracketSlots[roundOffsets[stage - 3] + i * 2 + 1];
                    if (bracketSlots[roundOffsets[stage - 3] + i * 2 + 1] == currentIds[0]) {
                        userEliminated = false;
                    }
                }
            }
        }
    }

    private static void playWorldCupRound() {
        fixtureCount = 0;
        if (stage < 14) {
            // league rounds: every division plays the pairs scheduled for this round
            for (int i = 0; i < 112; i++) {
                fixtureList[i] = -1;
            }
            for (int j = 0; j < 8; j++) {
                for (int i1 = 0; i1 < 8; i1++) {
                    boolean advance = true;
                    // A pair (j, i1) plays in every division in the round that meetingRounds marks
                    // as round + 1.
                    if (meetingRounds[j][i1] == stage + 1) {
                        for (int j1 = 0; j1 < 7; j1++) {
                            if ((slotTeams[j + (j1 * 8)] != -1)
                                && (slotTeams[i1 + (j1 * 8)] != -1)) {
                                boolean skipped = false;
                                // If the target entry already holds a match, the counter is bumped
                                // for this write only and restored below, so the earlier entry is
                                // kept.
                                if ((fixtureList[fixtureCount * 4] != -1)
                                    && (fixtureList[fixtureCount * 4 + 1] != -1)) {
                                    fixtureCount++;
                                    skipped = true;
                                }
                                byte outcome;
                                if ((outcome = playFixture(j + (j1 * 8),
                                        i1 + (j1 * 8))) > 0) {
                                    teamStats[j + (j1 * 8)][5 - outcome]++;
                                    teamStats[i1 + (j1 * 8)][1 + outcome]++;
                                    if (outcome == 3) {
                                        teamStats[j + (j1 * 8)][1] += 3;
                                    } else if (outcome == 2) {
                                        teamStats[j + (j1 * 8)][1]++;
                                        teamStats[i1 + (j1 * 8)][1]++;
                                    } else {
                                        teamStats[i1 + (j1 * 8)][1] += 3;
                                    }
                                }
                                if (skipped) {
                                    fixtureCount--;
                                }
                            } else {
                                // a pairing with an empty slot: record it without playing
                                if (j == 7) {
                                    // An empty slot takes the division's last entry (position 3).
                                    // Points of -1 mark the team in slot 7 as having no opponent
                                    // this round.
                                    fixtureList[4 * (3 + (j1 * 4))] = (short) (j + (j1 * 8));
                                    fixtureList[(4 * (3 + (j1 * 4))) + 1] = (short) (i1 + (j1 * 8));
                                    teamStats[j + (j1 * 8)][1] = -1;
                                } else if (i1 == 7) {
                                    fixtureList[4 * (3 + (j1 * 4))] = (short) (j + (j1 * 8));
                                    fixtureList[(4 * (3 + (j1 * 4))) + 1] = (short) (i1 + (j1 * 8));
                                    teamStats[i1 + (j1 * 8)][1] = -1;
                                }
                                advance = false;
                            }
                            // A division's matches for one round fill four consecutive entries:
                            // division j1 uses entries j1*4 to j1*4+3. For example, the third pair
                            // in division 2 lands in entry 10.
                            fixtureCount += 4;
                        }

                        // Each division advances fixtureCount by 4 for each of its 7 blocks, so the
                        // modulo brings back the pair's position within a division. The pair then
                        // moves on by one only if no empty slot was met.
                        fixtureCount %= 4;
                        if (advance) {
                            fixtureCount++;
                        }
                    }
                }
            }

        } else if (stage < 18) {
            // group stage of the final tournament
            for (int i = 0; i < 4; i++) {
                // Rounds 15 to 17 repeat the three-round group pairing for four groups of four.
                // round - 15 plays the part of 0, 1 and 2.
                byte entry1 = playFixture(i * 4, (i * 4) + (stage - 15) + 1);
                teamStats[i * 4][5 - entry1]++;
                teamStats[(i * 4) + (stage - 15) + 1][1 + entry1]++;
                if (entry1 == 3) {
                    teamStats[i * 4][1] += 3;
                } else if (entry1 == 2) {
                    teamStats[i * 4][1]++;
                    teamStats[(i * 4) + (stage - 15) + 1][1]++;
                } else {
                    teamStats[(i * 4) + (stage - 15) + 1][1] += 3;
                }
                byte entry2 = playFixture((i * 4) + (4 - (stage - 15)) / 2, (i * 4) + 3 - (stage - 15) / 2);
                teamStats[(i * 4) + (4 - (stage - 15)) / 2][5 - entry2]++;
                teamStats[(i * 4) + 3 - (stage - 15) / 2][1 + entry2]++;
                if (entry2 == 3) {
                    teamStats[(i * 4) + (4 - (stage - 15)) / 2][1] += 3;
                } else if (entry2 == 2) {
                    teamStats[(i * 4) + (4 - (stage - 15)) / 2][1]++;
                    teamStats[(i * 4) + 3 - (stage - 15) / 2][1]++;
                } else {
                    teamStats[(i * 4) + 3 - (stage - 15) / 2][1] += 3;
                }
            }

        } else if (stage < 22) {
            // knockout round of the final tournament
            userEliminated = true;
            // Rounds 18 to 21 have 8, 4, 2 and then 1 matches.
            for (int i = 0; i < intPow(2, 21 - stage); i++) {
                if (playFixture(bracketSlots[roundOffsets[stage - 18] + i * 2], bracketSlots[roundOffsets[stage - 18] + i * 2 + 1]) == 3) {
                    bracketSlots[roundOffsets[stage - 17] + i] = bracketSlots[roundOffsets[stage - 18] + i * 2];
                    if (bracketSlots[roundOffsets[stage - 18] + i * 2] == currentIds[0]) {
                        userEliminated = false;
                    }
                } else {
                    bracketSlots[roundOffsets[stage - 17] + i] = bracketSlots[roundOffsets[stage - 18] + i * 2 + 1];
                    if (bracketSlots[roundOffsets[stage - 18] + i * 2 + 1] == currentIds[0]) {
                        userEliminated = false;
                    }
                }
            }
        }
    }

    // lists the pairings of the coming round and finds the followed team's opponent
    private static void listCupFixtures() {
        fixtureCount = 0;
        for (int i = 0; i < 64; i++) {
            fixtureList[i] = -1;
        }
        if (stage < 3) {
            for (int i = 0; i < (entrantCount >> 2); i++) {
                fixtureList[fixtureCount * 4] = (short) (i * 4);
                fixtureList[fixtureCount * 4 + 1] = (short) ((i * 4) + stage + 1);
                fixtureCount++;
                fixtureList[fixtureCount * 4] = (short) (i * 4 + (4 - stage) / 2);
                fixtureList[fixtureCount * 4 + 1] = (short) ((i * 4) + 3 - stage / 2);
                fixtureCount++;
            }
            for (int i = 0; i < (entrantCount >> 1); i++) {
                // The order of the pair sets userIsHome: listed first gives !returnLeg, listed
                // second gives returnLeg. If the followed team is not found, currentIds[1] and
                // swapSides keep their old values.
                if (fixtureList[i << 2] == currentIds[0]) {
                    currentIds[1] = fixtureList[(i << 2) + 1];
                    userIsHome = !returnLeg;
                    return;
                }
                if (fixtureList[(i << 2) + 1] == currentIds[0]) {
                    currentIds[1] = fixtureList[i << 2];
                    userIsHome = returnLeg;
                    return;
                }
            }
        } else if (stage < 7) {
            // Unlike the group stage, this loop does not stop at the followed team, because every
            // knockout pair has to be listed.
            for (int i = 0; i < intPow(2, 6 - stage); i++) {
                fixtureList[fixtureCount * 4] = bracketSlots[roundOffsets[stage - 3] + i * 2];
                fixtureList[fixtureCount * 4 + 1] = bracketSlots[roundOffsets[stage - 3] + i * 2 + 1];
                if (fixtureList[fixtureCount * 4] == currentIds[0]) {
                    currentIds[1] = fixtureList[fixtureCount * 4 + 1];
                    userIsHome = !returnLeg;
                } else if (fixtureList[fixtureCount * 4 + 1] == currentIds[0]) {
                    currentIds[1] = fixtureList[fixtureCount * 4];
                    userIsHome = returnLeg;
                }
                fixtureCount++;
            }
        }
    }


    public static int moveIndex;

    public static int hintCount;

    private static void prepareWorldCupRound() {
        fixtureCount = 0;
        for (int i = 0; i < entrantCount * 2; i++) {
            fixtureList[i] = -1;
        }

        int noBye;
        if (stage < 14) {
            int divisionFixture = 0;
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    noBye = 1;
                    if (meetingRounds[i][j] == (stage + 1)) {
                        for (int k1 = 0; k1 < 7; k1++) {
                            // Each board entry equal to stage+1 gives a pair (i,j), repeated in
                            // all seven row groups at offset k1*8. A pair with both positions
                            // filled, or any pair once temp is 3, goes to slot temp; otherwise it
                            // goes to slot 3 of that group.
                            if ((slotTeams[i + k1 * 8] != -1 && slotTeams[j + k1 * 8] != -1) || divisionFixture == 3) {
                                boolean shifted = false;

                                // The slot is taken: write to the next one for now
                                if ((fixtureList[4 * (divisionFixture + k1 * 4)] != -1) && (fixtureList[4 * (divisionFixture + k1 * 4) + 1] != -1)) {
                                    shifted = true;
                                    divisionFixture++;
                                }
                                fixtureList[4 * (divisionFixture + k1 * 4)] = (short) (i + k1 * 8);
                                fixtureList[4 * (divisionFixture + k1 * 4) + 1] = (short) (j + k1 * 8);

                                // Pair n of group k1 starts at (n + k1*4)*4, and only two of its
                                // four shorts are used, so groups 0..6 reach index 112. Only the
                                // first entrantCount*2 entries are cleared above.
                                if (fixtureList[(divisionFixture + k1 * 4) * 4] == currentIds[0]) {
                                    // When the tracked position currentIds[0] appears,
                                    // currentIds[1] takes the other side of the pair. userIsHome
                                    // records whether the tracked position came first.
                                    currentIds[1] = fixtureList[(divisionFixture + k1 * 4) * 4 + 1];
                                    userIsHome = true;
                                } else if (fixtureList[(divisionFixture + k1 * 4) * 4 + 1] == currentIds[0]) {
                                    currentIds[1] = fixtureList[(divisionFixture + k1 * 4) * 4];
                                    userIsHome = false;
                                }

                                // The shift is undone, so the next row group writes to the
                                // unshifted slot again.
                                if (shifted) {
                                    divisionFixture--;
                                }
                            } else {
                                fixtureList[4 * (3 + k1 * 4)] = (short) (i + k1 * 8);
                                fixtureList[4 * (3 + k1 * 4) + 1] = (short) (j + k1 * 8);

                                if (fixtureList[(3 + k1 * 4) * 4] == currentIds[0]) {
                                    currentIds[1] = fixtureList[(3 + k1 * 4) * 4 + 1];
                                    userIsHome = true;
                                } else if (fixtureList[(3 + k1 * 4) * 4 + 1] == currentIds[0]) {
                                    currentIds[1] = fixtureList[(3 + k1 * 4) * 4];
                                    userIsHome = false;
                                }

                                noBye = 0;
                            }
                        }
                        // temp moves to the next slot only when every row group had both cards. A
                        // pair with a gap keeps the slot for the next pair.
                        if (noBye == 1) {
                            divisionFixture++;
                        }
                    }
                }
            }
        } else if (stage == 14) {
            for (int i = 0; i < entrantCount * 2; i++) {
                fixtureList[i] = -1;
            }

            for (int i = 0; i < 7; i++) {
                byte[] groupPoints = new byte[8];
                short[] groupGoalDiffs = new short[8];
                byte[] groupRanking = {0, 1, 2, 3, 4, 5, 6, 7};

                for (int j = 0; j < 8; j++) {
                    groupPoints[j] = teamStats[i * 8 + j][1];
                    groupGoalDiffs[j] = readShort(teamStats[i * 8 + j], 5);
                }

                for (int j = 0; j < 8; j++) {
                    for (int k1 = j + 1; k1 < 8; k1++) {
                        // This exchange sort orders cells by descending cell[1], with ties going
                        // to the larger two-byte key. groupRanking follows every swap, so
                        // groupRanking[0] and [1] are the row offsets of the top two. Full ties keep
                        // no fixed order, hence the home fix below.
                        if (groupPoints[j] < groupPoints[k1] || (groupPoints[j] == groupPoints[k1] && groupGoalDiffs[j] < groupGoalDiffs[k1])) {
                            byte heldByte = groupPoints[j];
                            groupPoints[j] = groupPoints[k1];
                            groupPoints[k1] = heldByte;
                            heldByte = groupRanking[j];
                            groupRanking[j] = groupRanking[k1];
                            groupRanking[k1] = heldByte;
                            short heldShort = groupGoalDiffs[j];
                            groupGoalDiffs[j] = groupGoalDiffs[k1];
                            groupGoalDiffs[k1] = heldShort;
                        }
                    }
                }

                if (i * 8 <= userSlot && userSlot <= i * 8 + 7) {
                    // When home is fully tied with rank 1, it is moved up to rank 1, so a tie
                    // never drops it. userEliminated is true only when this row's home cell is outside
                    // the top two.
                    if (groupRanking[3] + i * 8 == userSlot) {
                        if (groupPoints[3] == groupPoints[1] && groupGoalDiffs[3] == groupGoalDiffs[1]) {
                            byte swapIndex = groupRanking[3];
                            groupRanking[3] = groupRanking[1];
                            groupRanking[1] = swapIndex;
                        }
                    } else if (groupRanking[2] + i * 8 == userSlot && groupPoints[2] == groupPoints[1] && groupGoalDiffs[2] == groupGoalDiffs[1]) {
                        byte swapIndex = groupRanking[2];
                        groupRanking[2] = groupRanking[1];
                        groupRanking[1] = swapIndex;
                    }

                    if (groupRanking[0] + i * 8 == userSlot || groupRanking[1] + i * 8 == userSlot) {
                        userEliminated = false;
                    } else {
                        userEliminated = true;
                    }
                }

                finalistSlots[i * 2] = (short) (groupRanking[0] + i * 8);
                finalistSlots[i * 2 + 1] = (short) (groupRanking[1] + i * 8);
            }

            // Positions 56 and 57 are the two extra cells past the 7x8 board, and they always take
            // part.
            finalistSlots[14] = (short) (7 * 8);
            finalistSlots[15] = (short) (7 * 8 + 1);

            for (int i = 0; i < 4; i++) {
                short heldShort = finalistSlots[i * 2];
                // This swaps 0↔9, 2↔11, 4↔13 and 6↔15. The groups of four then read
                // {r4b,r0b,r5b,r1b}, {r6b,r2b,57,r3b}, {r4a,r0a,r5a,r1a} and {r6a,r2a,56,r3a}, so
                // no group holds both picks of one row, and 56 and 57 land in different groups.
                finalistSlots[i * 2] = finalistSlots[i * 2 + 8 + 1];
                finalistSlots[i * 2 + 8 + 1] = heldShort;
            }

            for (int i = 0; i < teamStats.length; i++) {
                for (int j = 0; j < 8; j++) {
                    teamStats[i][j] = 0;
                }
            }

            for (int i = 0; i < bracketSlots.length; i++) {
                bracketSlots[i] = -1;
            }

            // teamStats[i][0] gets the teamData value of the card at position finalistSlots[i], or -1
            // if that position is empty.
            for (int i = 0; i < 16; i++) {
                if (slotTeams[finalistSlots[i]] == -1) {
                    teamStats[i][0] = -1;
                } else {
                    teamStats[i][0] = teamData[slotTeams[finalistSlots[i]]];
                }
            }

        } else if (stage > 14 && stage < 18) {
            for (int i = 0; i < 4; i++) {
                fixtureList[fixtureCount * 4] = finalistSlots[i * 4];
                // The offset s = stage - 15 pairs the four finalistSlots entries of each group in turn:
                // s=0 gives (0,1)(2,3), s=1 gives (0,2)(1,3), and s=2 gives (0,3)(1,2). After
                // stages 15 to 17, every entry has met the other three once.
                fixtureList[fixtureCount * 4 + 1] = finalistSlots[i * 4 + (stage - 15) + 1];
                fixtureCount++;
                fixtureList[fixtureCount * 4] = finalistSlots[i * 4 + (4 - (stage - 15)) / 2];
                fixtureList[fixtureCount * 4 + 1] = finalistSlots[i * 4 + 3 - (stage - 15) / 2];
                fixtureCount++;
            }

            for (int j = 0; j < 8; j++) {
                if ((fixtureList[(j << 2)] == currentIds[0])) {
                    currentIds[1] = fixtureList[(j << 2) + 1];
                    // userIsHome is true when the tracked position is first and returnLeg is
                    // false, or second and returnLeg is true. Each position appears in at most
                    // one pair per stage, so the first match ends the search.
                    userIsHome = !returnLeg;
                    return;
                } else if ((fixtureList[(j << 2) + 1] == currentIds[0])) {
                    currentIds[1] = fixtureList[(j << 2)];
                    userIsHome = returnLeg;
                    return;
                }
            }
        } else if (stage == 18) {
            for (int i = 0; i < 4; i++) {
                byte[] groupPoints = new byte[4];
                short[] groupGoalDiffs = new short[4];
                byte[] groupRanking = {0, 1, 2, 3};

                for (int j = 0; j < 4; j++) {
                    // Here teamStats is indexed by the 16 finalistSlots slots filled at stage 14, not by
                    // board position.
                    groupPoints[j] = teamStats[i * 4 + j][1];
                    groupGoalDiffs[j] = readShort(teamStats[i * 4 + j], 5);
                }

                for (int j = 0; j < 4; j++) {
                    for (int k = j + 1; k < 4; k++) {
                        if (groupPoints[j] < groupPoints[k] || (groupPoints[j] == groupPoints[k] && groupGoalDiffs[j] < groupGoalDiffs[k])) {
                            byte heldByte = groupPoints[j];
                            groupPoints[j] = groupPoints[k];
                            groupPoints[k] = heldByte;
                            byte swap = groupRanking[j];
                            groupRanking[j] = groupRanking[k];
                            groupRanking[k] = swap;
                            short heldShort = groupGoalDiffs[j];
                            groupGoalDiffs[j] = groupGoalDiffs[k];
                            groupGoalDiffs[k] = heldShort;
                        }
                    }
                }

                for (int j = 0; j < 4; j++) {
                    // The loop over j only tests whether home is in this group; the tie fix and
                    // userEliminated then follow.
                    if (finalistSlots[i * 4 + j] == userSlot) {
                        if (finalistSlots[groupRanking[3] + i * 4] == userSlot) {
                            if (groupPoints[3] == groupPoints[1] && groupGoalDiffs[3] == groupGoalDiffs[1]) {
                                byte swapIndex = groupRanking[3];
                                groupRanking[3] = groupRanking[1];
                                groupRanking[1] = swapIndex;
                            }
                        } else if (finalistSlots[groupRanking[2] + i * 4] == userSlot && groupPoints[2] == groupPoints[1] && groupGoalDiffs[2] == groupGoalDiffs[1]) {
                            byte swapIndex = groupRanking[2];
                            groupRanking[2] = groupRanking[1];
                            groupRanking[1] = swapIndex;
                        }

                        if (finalistSlots[groupRanking[0] + i * 4] == userSlot || finalistSlots[groupRanking[1] + i * 4] == userSlot) {
                            userEliminated = false;
                        } else {
                            userEliminated = true;
                        }
                    }
                }

                // The two winners of each group fill one half of bracketSlots, at base 0 or 16 according
                // to skipsLast16 % 2.
                bracketSlots[(skipsLast16 % 2) * 16 + i * 2] = finalistSlots[groupRanking[0] + i * 4];
                bracketSlots[(skipsLast16 % 2) * 16 + i * 2 + 1] = finalistSlots[groupRanking[1] + i * 4];
            }

            for (int i = 0; i < 2; i++) {
                short temp3 = bracketSlots[(skipsLast16 % 2) * 16 + i * 2 + 1];
                // These two swaps reorder the half as g0 first, g2 first, g1 first, g3 first, g0
                // second, g2 second, g1 second, g3 second. Each consecutive pair therefore joins
                // two different groups.
                bracketSlots[(skipsLast16 % 2) * 16 + i * 2 + 1] = bracketSlots[(skipsLast16 % 2) * 16 + i * 2 + 4];
                bracketSlots[(skipsLast16 % 2) * 16 + i * 2 + 4] = temp3;

            }
        } else if (stage < 22) {
            // The pair count halves each stage: stage 19 gives 2^2 = 4, stage 20 gives 2, and
            // stage 21 gives 1. roundOffsets[stage-18] is where that round starts in bracketSlots.
            for (int i = 0; i < intPow(2, 21 - stage); i++) {
                fixtureList[fixtureCount * 4] = bracketSlots[roundOffsets[stage - 18] + i * 2];
                fixtureList[fixtureCount * 4 + 1] = bracketSlots[roundOffsets[stage - 18] + i * 2 + 1];
                if (fixtureList[fixtureCount * 4] == currentIds[0]) {
                    currentIds[1] = fixtureList[fixtureCount * 4 + 1];
                    userIsHome = !returnLeg;
                } else if (fixtureList[fixtureCount * 4 + 1] == currentIds[0]) {
                    currentIds[1] = fixtureList[fixtureCount * 4];
                    userIsHome = returnLeg;
                }
                fixtureCount++;
            }
        }


    }


    /**
     * Returns 1 for a power of 0 or less. There is no overflow check.
     */
    private static int intPow(int base, int power) {
        int temp = 1;

        for (int i = 0; i < power; i++) {
            temp *= base;
        }

        return temp;
    }


    /**
     * Returns to stage 0 and clears the same state that stage 14 clears: the first eight bytes of
     * each cell, and bracketSlots set to -1.
     */
    private static void resetCompetition() {
        stage = 0;
        for (int i = 0; i < teamStats.length; i++) {
            for (int j = 0; j < 8; j++) {
                teamStats[i][j] = 0;
            }
        }

        for (int i = 0; i < bracketSlots.length; i++) {
            bracketSlots[i] = -1;
        }
    }

    private static void placeInDraw(short from, short to) {
        short temp = slotTeams[to];

        if (heldFromDraw) {
            // Swapping two empty positions changes nothing. Otherwise userSlot follows the card
            // that moved.
            if (slotTeams[to] == -1 && slotTeams[from] == -1) {
                return;
            }
            slotTeams[to] = slotTeams[from];
            slotTeams[from] = temp;
            if (slotTeams[from] != -1) {
                teamStats[from][0] = teamData[slotTeams[from]];
            }

            if (userSlot == from || userSlot == to) {
                userSlot = userSlot == from ? to : from;
            }
        } else {
            // In this branch, from is a card value, not a position. It is removed wherever it
            // lies, and placing it on an occupied cell overwrites that card and lowers placedCount.
            // A card placed on an empty cell without coming from the board raises placedCount.
            for (int i = 0; i < entrantCount; i++) {
                if (slotTeams[i] == from) {
                    slotTeams[i] = -1;
                    temp = 0; // no longer -1, so placedCount is not raised below
                    if (i == userSlot) {
                        userSlot = to;
                    }
                    if (slotTeams[to] != -1) {
                        placedCount--;
                    }
                }
            }
            slotTeams[to] = from;

            // Once placedCount reaches 0, the cell just placed becomes home.
            if (placedCount == 0) {
                userSlot = to;
            }
            if (temp == -1) {
                placedCount++;
            }
        }


        if (slotTeams[to] != -1) {
            teamStats[to][0] = teamData[slotTeams[to]];
        }

        // Any held value is dropped after every swap.
        heldValue = -1;
    }

    private static void makeDraw(boolean keepPlaced, int size) {
        int cardCount = 0;
        if (keepPlaced || size != 32) {
            if (!keepPlaced && size == 56) {
                int temp2;

                slotTeams = new short[size + 2];

                for (int i = 0; i < size + 2; i++) {
                    slotTeams[i] = -1;
                }
                cardCount = 2;
                for (int i = 0; i < size + 2; i++) {
                    // Every position is filled except column 7 of rows 1 to 6 (15, 23 ... 55).
                    // Position 7, 56 and 57 are filled, giving 8 + 6*7 + 2 = 52 cards.
                    if ((i + 1) / 8 == 1 || (i + 1) % 8 != 0) {
                        // When worldCupTeams holds -1, the same position is retried with the next
                        // index. The index starts at 2 and wraps from 52 back to 0.
                        if ((temp2 = worldCupTeams[cardCount]) == -1) {
                            i--;
                        } else {
                            slotTeams[i] = (short) temp2;
                        }

                        cardCount++;
                        if (cardCount >= 52) {
                            cardCount -= 52;
                        }
                    } else {
                        slotTeams[i] = -1;
                    }
                }

                for (int i = 0; i < slotTeams.length; i++) {
                    // The position holding teamGrid[gridRow][gridCol] becomes both the
                    // tracked position and home. If that card appears twice, the later position
                    // wins.
                    if (slotTeams[i] == teamGrid[gridRow][gridCol]) {
                        currentIds[0] = i;
                        userSlot = i;
                    }
                }

                // A home in slot 56 or 57 skips the earlier rounds. Two distinct positions are
                // drawn per row, and play resumes at stage 15 with the layout stage 14 would
                // build.
                if (userSlot == 7 * 8 || userSlot == (7 * 8 + 1)) {
                    for (int i = 0; i < 7; i++) {
                        boolean flag = true;
                        // Row 0 draws from 0..7 because all eight of its cells hold cards. Rows 1
                        // to 6 draw 0..6 plus 8*i, which leaves out the empty column 7.
                        finalistSlots[i * 2] = (short) (i == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * i);
                        finalistSlots[i * 2 + 1] = (short) (i == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * i);

                        if (finalistSlots[i * 2] == finalistSlots[i * 2 + 1]) {
                            flag = false;
                        }

                        // This works as an if: on equal picks, i steps back so the same row is
                        // drawn again.
                        while (!flag) {
                            i--;
                            break;
                        }
                    }

                    finalistSlots[14] = (short) (7 * 8);
                    finalistSlots[15] = (short) (7 * 8 + 1);

                    stage = 15;

                    for (int i = 0; i < 4; i++) {
                        short heldShort = finalistSlots[i * 2];
                        finalistSlots[i * 2] = finalistSlots[i * 2 + 8 + 1];
                        finalistSlots[i * 2 + 8 + 1] = heldShort;
                    }

                    for (int i = 0; i < teamStats.length; i++) {
                        for (int j = 0; j < 8; j++) {
                            teamStats[i][j] = 0;
                        }
                    }

                    for (int i = 0; i < bracketSlots.length; i++) {
                        bracketSlots[i] = -1;
                    }

                    for (int i = 0; i < 16; i++) {
                        if (slotTeams[finalistSlots[i]] == -1) {
                            teamStats[i][0] = -1;
                        } else {
                            teamStats[i][0] = teamData[slotTeams[finalistSlots[i]]];
                        }
                    }
                }
            } else if (competitionId == 5) {
                int temp2 = 0;
                short temp3 = -1;

                for (int i = 0; i < size; i++) {
                    if (slotTeams[i] == -1) {
                        // temp2 walks 64 entries at row (temp2/8)%4, column colBegin +
                        // (temp2/32)*8 + temp2%8. For example, temp2 = 37 gives row 0, column
                        // colBegin+13. Values already placed and -1 are skipped, wrapping at 64,
                        // and temp2 carries over between empty positions.
                        temp3 = teamGrid[(temp2 / 8) % 4][colBegin + ((temp2 / 8) / 4) * 8 + ((temp2) % 8)];

                        while (true) {
                            // Repeat until the entry matches none already placed
                            boolean flag = true;
                            for (int j = 0; j < size; j++) {
                                if (slotTeams[j] == temp3 || temp3 == -1) {
                                    temp2++;
                                    temp2 %= 8 * 8;
                                    temp3 = teamGrid[(temp2 / 8) % 4][colBegin + ((temp2 / 8) / 4) * 8
                                            + ((temp2) % 8)];
                                    flag = false;
                                    break;
                                }
                            }

                            if (flag) {
                                slotTeams[i] = temp3;
                                break;
                            }
                        }
                    }
                }

                if (placedCount == 0) {
                    userSlot = randomRange(0, size - 1);
                }

            } else {
                int temp3;
                int temp2;
                short temp = -1;

                if (size == 56) {
                    temp3 = size + 2;
                } else {
                    temp3 = size;
                }

                for (int i = 0; i < temp3; i++) {
                    if (slotTeams[i] == -1) {
                        // For size 56, the empty column-7 positions of rows 1 to 6 stay -1; only
                        // the other empty positions are filled.
                        if (!(size == 56 && (i + 1) / 8 != 1 && (i + 1) % 8 == 0)) {
                        } else {
                            slotTeams[i] = -1;
                            continue;
                        }
                    } else {
                        continue;
                    }

                    temp2 = 0;
                    for (int j = colBegin; j <= colEnd; j++) {
                        for (int k1 = 0; k1 < 4; k1++) {
                            if (teamGrid[k1][j] != -1) {
                                temp2++;
                            }
                        }
                    }

                    if (competitionId > 5) {
                        temp2 += 8;
                    }

                    cardCount = randomRange(0, temp2 - 1);
                    // cardCount is split over four rows of width colEnd-colBegin+1. With
                    // colBegin=0 and colEnd=12 the width is 13, so cardCount 27 reads row 2,
                    // column 1.
                    temp = teamGrid[cardCount / (colEnd - colBegin + 1)][colBegin
                            + (cardCount % (colEnd - colBegin + 1))];

                    while (true) {
                        // Repeat until the entry matches none already placed
                        boolean flag = true;
                        for (int j = 0; j < (size == 56 ? size + 2 : size); j++) {
                            if (slotTeams[j] == temp || temp == -1) {
                                cardCount++;
                                // A duplicate or -1 entry moves the draw on to the next entry,
                                // wrapping over all four rows of the range.
                                cardCount %= ((colEnd - colBegin + 1) * 4);
                                temp = teamGrid[cardCount / (colEnd - colBegin + 1)][colBegin
                                        + (cardCount % (colEnd - colBegin + 1))];
                                flag = false;
                                break;
                            }
                        }

                        if (flag) {
                            slotTeams[i] = temp;
                            break;
                        }
                    }
                }

                // placedCount still holds its value from before this call; it is reset to entrantCount
                // at the end.
                if (placedCount == 0) {
                    if (competitionId > 5) {
                        cardCount = randomRange(0, size + 1);
                        // Rerolls so home is never an empty column-7 position of rows 1 and up.
                        // Row 0, 56 and 57 remain possible.
                        while (cardCount / 8 != 0 && cardCount % 8 == 7) {
                            cardCount = randomRange(0, size + 1);
                        }
                        userSlot = cardCount;
                    } else {
                        userSlot = randomRange(0, size - 1);
                    }
                }

                if (userSlot == 7 * 8 || userSlot == (7 * 8 + 1)) {
                    for (int i = 0; i < 7; i++) {
                        boolean flag = true;
                        finalistSlots[i * 2] = (short) (i == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * i);
                        finalistSlots[i * 2 + 1] = (short) (i == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * i);

                        if (finalistSlots[i * 2] == finalistSlots[i * 2 + 1]) {
                            flag = false;
                        }

                        while (!flag) {
                            i--;
                            break;
                        }
                    }

                    finalistSlots[14] = (short) (7 * 8);
                    finalistSlots[15] = (short) (7 * 8 + 1);

                    stage = 15;

                    for (int i = 0; i < 4; i++) {
                        short heldShort = finalistSlots[i * 2];
                        finalistSlots[i * 2] = finalistSlots[i * 2 + 8 + 1];
                        finalistSlots[i * 2 + 8 + 1] = heldShort;
                    }

                    for (int i = 0; i < teamStats.length; i++) {
                        for (int j = 0; j < 8; j++) {
                            teamStats[i][j] = 0;
                        }
                    }

                    for (int i = 0; i < bracketSlots.length; i++) {
                        bracketSlots[i] = -1;
                    }

                    for (int i = 0; i < 16; i++) {
                        if (slotTeams[finalistSlots[i]] == -1) {
                            teamStats[i][0] = -1;
                        } else {
                            teamStats[i][0] = teamData[slotTeams[finalistSlots[i]]];
                        }
                    }
                }
            }
        } else {
            // In this layout each position holds the card with its own number. slotTeams must
            // already have at least 32 entries.
            for (int i = 0; i < size; i++) {
                slotTeams[i] = (short) i;
            }
            userSlot = currentIds[0] = teamGrid[gridRow][gridCol];
        }

        // loadTeamStrengths runs only when home is a board position, not slot 56 or 57.
        if (userSlot == 56 || userSlot == 57) {
        } else {
            loadTeamStrengths();
        }

        loadLongNames();

        placedCount = entrantCount;
    }

    private static void clearPlayerStats() {
        for (int i = 0; i < squadGoals.length; i++) {
            squadGoals[i] = (short) 0;
        }

        for (int i = 0; i < squadAssists.length; i++) {
            squadAssists[i] = (short) 0;
        }

        for (int i = 0; i < squadRatings.length; i++) {
            squadRatings[i] = (short) 0;
        }

        for (int i = 0; i < ratingOffsets.length; i++) {
            ratingOffsets[i] = (byte) 0;
        }
    }
	public static int screenParam;
	public static int cursorWidth;

	// Builds the three ranking lists; each entry holds {score, (unit index << 8) | kind}
	private static void buildStatLists() {
		int groupSize;
		if (competitionId <= 3) {
			groupSize = entrantCount;
		} else if (competitionId < 5) {
			groupSize = entrantCount >> 1;
		} else if (competitionId == 5) {
			groupSize = leagueSizes[leagueIndex];
		} else {
			groupSize = stage > 14 ? 16 : entrantCount;
		}
		// Only competitionId 4 and 5 split the cells into groups; the shown group starts at cell
		// activeSlot * stride.
		int stride = competitionId > 3 && competitionId < 6 ? groupSize : 0;
		int userEntry = userSlot;
		if (stage > 14 && competitionKind == 4) {
			for (int i = 0; i < 16; i++) {
				if (finalistSlots[i] == userSlot) {
					userEntry = i;
				}
			}
		}

		boolean userGroupShown = true;
		// At competitionId 4 the home cell splits into group and position, e.g. stride 8 and
		// userSlot 19 give group 2, position 3; the extra rows exist only when that group is
		// shown.
		if (stride != 0 && competitionId != 5) {
			userEntry = userSlot % stride;
			userGroupShown = activeSlot == userSlot / stride;
		}

		int[] sizes = new int[3];
		// With the home group shown, the home unit's regular entries (two in list 0, one in list
		// 1) are replaced by 21, 21 and 11 entries from squadGoals, squadAssists and squadRatings; groupSize 8
		// gives 35, 28 and 21 rows.
		sizes[0] = (groupSize << 1) + (userGroupShown ? 19 : 0);
		sizes[1] = groupSize + (userGroupShown ? 20 : 0);
		sizes[2] = 10 + (userGroupShown ? 11 : 0);

		statLists = new short[3][][];
		statLists[0] = new short[sizes[0]][2];
		statLists[1] = new short[sizes[1]][2];
		statLists[2] = new short[sizes[2]][2];

		if (stage == 15 && competitionId > 5) {
			for (byte k = 0; k < 21; k++) {
				squadGoals[k] = 0;
				squadAssists[k] = 0;
			}

			for (byte k = 0; k < 11; k++) {
				squadRatings[k] = 0;
			}
		}

		// Two entries per unit, v being byte 7 of the cell: even slots hold kind 10 with v/3 +
		// v%3, odd slots kind 9 with v/3; v = 14 gives 6 and 4.
		for (int slot = 0; slot < sizes[0]; slot++) {
			// From the home unit on, the unit index is shifted up by one, so the home unit's
			// regular pair is skipped; the home unit gets the tail entries instead, kinds 0 to 20
			// from squadGoals.
			if (slot >> 1 >= userEntry && userGroupShown) {
				if (slot >> 1 >= userEntry && slot < (groupSize << 1) - 2) {
					if (slot % 2 == 0) {
						statLists[0][slot][0] = (short) (teamStats[activeSlot * stride + (slot + 2 >> 1)][7] / 3
								+ teamStats[activeSlot * stride + (slot + 2 >> 1)][7] % 3);
						statLists[0][slot][1] = 10;
					} else {
						statLists[0][slot][0] = (short) (teamStats[activeSlot * stride + (slot + 2 >> 1)][7] / 3);
						statLists[0][slot][1] = 9;
					}
					statLists[0][slot][1] |= slot + 2 >> 1 << 8;
				} else if (slot >= (groupSize << 1) - 2) {
					statLists[0][slot][1] = (short) (slot - ((groupSize << 1) - 2));
					statLists[0][slot][1] |= userEntry << 8;
					statLists[0][slot][0] = squadGoals[slot - (groupSize << 1) + 2];
				}
			} else {
				if (slot % 2 == 0) {
					statLists[0][slot][0] = (short) (teamStats[activeSlot * stride + (slot >> 1)][7] / 3
							+ teamStats[activeSlot * stride + (slot >> 1)][7] % 3);
					statLists[0][slot][1] = 10;
				} else {
					statLists[0][slot][0] = (short) (teamStats[activeSlot * stride + (slot >> 1)][7] / 3);
					statLists[0][slot][1] = 9;
				}
				statLists[0][slot][1] |= slot >> 1 << 8;
			}
		}

		// Reads list 0 by position, so it must run before the sort below reorders list 0. The
		// score is half the even-slot score rounded up, e.g. 7 gives 4.
		for (byte entry = 0; entry < sizes[1]; entry++) {
			if (entry >= userEntry && userGroupShown) {
				if (entry >= userEntry && entry < groupSize - 1) {
					// Below stage 15 with competitionId above 5, units 15, 23, 31 and so on get no
					// entry and stay {0, 0}.
					if (stage >= 15 || (entry + 1) / 8 == 0 || (entry + 1) % 8 != 7 || competitionId <= 5) {
						statLists[1][entry][1] = (short) findAttackSlot(entry + 1);
						statLists[1][entry][1] |= entry + 1 << 8;
						statLists[1][entry][0] = (short) (statLists[0][entry << 1][0] / 2
								+ statLists[0][entry << 1][0] % 2);
					}
				} else if (entry >= groupSize - 1) {
					statLists[1][entry][1] = (short) (entry - (groupSize - 1));
					statLists[1][entry][1] |= userEntry << 8;
					statLists[1][entry][0] = squadAssists[entry - (groupSize - 1)];
				}
			} else if (stage >= 15 || entry / 8 == 0 || entry % 8 != 7 || competitionId <= 5) {
				statLists[1][entry][1] = (short) findAttackSlot(entry);
				statLists[1][entry][1] |= entry << 8;
				statLists[1][entry][0] = (short) (statLists[0][entry << 1][0] / 2 + statLists[0][entry << 1][0] % 2);
			}
		}

		for (int list = 0; list < 3; list++) {
			if (list == 2) {
				// Lists 0 and 1 are already sorted here, so entries 0-4 copy the labels of the top
				// five non-home entries of list 0, and entries 5-9 those of list 1.
				int source = 0;
				if (stage == 16 && competitionId > 5) {
					for (byte k = 0; k < 10; k++) {
						ratingOffsets[k] = (byte) (randomRange(-1, 1) * 100);
					}
				}

				for (byte entry = 0; entry < sizes[2]; entry++) {
					if (entry < 10) {
						// The score is 800 plus a byte offset, so it falls in 672 to 927 and shows
						// as 6.72 to 9.27.
						statLists[2][entry][0] = (short) (ratingOffsets[entry] + 800);
						if (entry == 5) {
							source = 0;
						}

						// skip entries belonging to the home unit
						while ((statLists[entry < 5 ? 0 : 1][source][1] & 0xff00) >> 8 == userEntry) {
							source++;
						}
						statLists[2][entry][1] = statLists[entry < 5 ? 0 : 1][source][1];
						source++;
					} else {
						statLists[2][entry][1] = (short) (entry - 10);
						statLists[2][entry][1] |= userEntry << 8;
						statLists[2][entry][0] = squadRatings[entry - 10];
					}
				}
			}

			// sort by score, highest first
			for (int i = 0; i < sizes[list]; i++) {
				// Whole rows are swapped, so score and label move together; ties do not keep their
				// input order.
				for (int j = i + 1; j < sizes[list]; j++) {
					if (statLists[list][i][0] < statLists[list][j][0]) {
						short[] swap = statLists[list][i];
						statLists[list][i] = statLists[list][j];
						statLists[list][j] = swap;
					}
				}
			}
		}
	}

	/**
	 * Shows four rows of list statPage - 1 (statPage 1 to 3) from rowOffset on, so rowOffset + 4
	 * must not exceed that list's length.
	 */
	private static void drawStatList() {
		int groupSize;
		if (competitionId <= 3) {
			groupSize = entrantCount;
		} else if (competitionId < 5) {
			groupSize = entrantCount >> 1;
		} else if (competitionId == 5) {
			groupSize = leagueSizes[leagueIndex];
		} else {
			groupSize = stage > 14 ? 16 : entrantCount;
		}
		int stride = competitionId > 3 && competitionId < 6 ? groupSize : 0;
		drawBevelOutline(5, 38, 162, 113, 4, 7104883);
		drawBevelFilled(5, 56, 162, 93, 4, 13816534, true);
		drawButton(13, 40, strings[245 + statPage - 1], 1, 1, 2, false);
		if (competitionId > 3 && competitionId < 4) {
			GameApp.uiSprites.advance();
			drawScrollArrows(88, 132, 61, 1);
		}

		drawScrollArrows(88, 106, 44, rowOffset > 0 && rowOffset < 6 ? 0 : rowOffset <= 0 ? 6 : 5);
		String[] headers = {strings[242], strings[244], strings[248 + statPage - 1]};
		hintTextId = 297;

		for (int col = 0; col < 3; col++) {
			drawTextLine(screenGraphics, headers[col], 51 + col * 45, 71, 1, 2, 6);
		}

		for (int row = 0; row < 4; row++) {
			int unit = (statLists[statPage - 1][row + rowOffset][1] & 0xff00) >> 8;
			// The home unit's icon blinks: it is hidden for frames 5 to 9 of every 10. From stage
			// 15 with competitionId past 5, the cell index goes through finalistSlots first.
			if ((stage > 14 && competitionId > 5 ? (int) finalistSlots[activeSlot * stride + unit] : activeSlot * stride + unit) != userSlot
					|| screenFrame % 10 < 5) {
				drawFramedFlag(screenGraphics, stage > 14 && competitionId > 5 ? (int) slotTeams[finalistSlots[activeSlot * stride + unit]]
						: (int) slotTeams[activeSlot * stride + unit], 20, 64 + row * 15 + 20);
			}

			screenGraphics.setClip(0, 0, 176, 220);
			screenGraphics.setColor(16777215);
			screenGraphics.fillRect(36, 64 + row * 15 + 20 + 1, 132, 8);
			drawTextLine(screenGraphics, "" + (row + 1 + rowOffset), 51, 66 + row * 15 + 20, 2, 2, 4);
			short type = stage > 14 && competitionId > 5 ? slotTeams[finalistSlots[activeSlot * stride + unit]]
					: slotTeams[activeSlot * stride + unit];
			int kind = statLists[statPage - 1][row + rowOffset][1] & 0xff;
			drawTextLine(screenGraphics, "" + readPlayerName(type, kind), 96, 66 + row * 15 + 20, 2, 2, 4);
			String score = String.valueOf(statLists[statPage - 1][row + rowOffset][0]);
			if (statPage == 3) {
				// shown as a decimal with two places
				int cents = statLists[statPage - 1][row + rowOffset][0] % 100;
				// A leading zero is added below 10 cents, e.g. 805 gives "8.05" and 815 gives
				// "8.15".
				score = statLists[statPage - 1][row + rowOffset][0] / 100 + "." + (cents / 10 == 0 ? "0" : "") + cents;
			}

			drawTextLine(screenGraphics, score, 141, 66 + row * 15 + 20, 2, 2, 4);
		}

	}

	private static void drawStandings() {
		int count = 0;
		switch (competitionKind) {
			case 1:
				count = 4;
				break;
			case 2:
				if (competitionId == 5) {
					count = leagueSizes[leagueIndex];
					break;
				}
				count = entrantCount >> 1;
				break;
			case 4:
				count = stage > 14 ? 4 : 8;
				break;
			default:
				break;
		}

		if (activeSlot == 7 && stage <= 14 && competitionKind == 4) {
			drawBevelOutline(5, 38, 162, 113, 4, 7104883);
			drawBevelFilled(5, 38, 162, 93, 4, 13816534, true);
			int frames = GameApp.uiSprites.sprite.frameCount(16);
			GameApp.uiSprites.sprite.drawFrame(screenGraphics, 16, stateFrame % frames, 13, 137, 0, 0);
			GameApp.uiSprites.sprite.drawFrame(screenGraphics, 14, 0, 43, 139, 0, 0);
			drawArrows(88, 141, 61, 1, 0);
			drawTextLine(screenGraphics, strings[431], 88, 140, 1, 2, 4);

			for (int row = 0; row < 2; row++) {
				drawFramedFlag(screenGraphics, slotTeams[56 + row], 20, 66 + row * 15);
				drawTextLine(screenGraphics, strings[431], 91, 66 + row * 15 + 3, 2, 2, 4);
			}

		} else {
			// order keeps each cell's original position, so ranking never moves teamStats.
			byte[] order = new byte[count];

			for (int k = 0; k < count; k++) {
				order[k] = (byte) k;
			}

			byte[] points = new byte[count];
			short[] totals = new short[count];

			for (int k = 0; k < count; k++) {
				points[k] = teamStats[activeSlot * count + k][1];
				totals[k] = readShort(teamStats[activeSlot * count + k], 5);
			}

			// rank by points, then by total
			for (int a = 0; a < count; a++) {
				for (int b = a + 1; b < count; b++) {
					if (points[a] < points[b] || points[a] == points[b] && totals[a] < totals[b]) {
						byte point = points[a];
						points[a] = points[b];
						points[b] = point;
						byte index = order[a];
						order[a] = order[b];
						order[b] = index;
						short total = totals[a];
						totals[a] = totals[b];
						totals[b] = total;
					}
				}
			}

			screenGraphics.setClip(0, 0, 176, 220);
			drawBevelOutline(5, 38, 162, 113, 4, 7104883);
			drawBevelFilled(5, 38, 162, 93, 4, 13816534, true);
			if (stage > 0 && (stage != 15 || competitionKind != 4)) {
				hintTextId = 297;
			}

			int frames = GameApp.uiSprites.sprite.frameCount(16);
			GameApp.uiSprites.sprite.drawFrame(screenGraphics, 16, stateFrame % frames, 13, 137, 0, 0);
			GameApp.uiSprites.sprite.drawFrame(screenGraphics, 14, 0, 43, 139, 0, 0);
			// The group letter comes from activeSlot: 0 is 'A', 2 is 'C'.
			drawTextLine(screenGraphics, strings[competitionId > 3 && competitionId < 6 ? 29 : 209] + " " + (char) (65 + activeSlot),
					88, 139, 1, 2, 4);
			if (count != 4 || leagueSizes[leagueIndex] != 4 && competitionId == 5) {
				drawScrollArrows(88, 86, 42, 0);
			}

			if (competitionId != 5) {
				drawArrows(88, 141, 61, 1, 0);
			}

			screenGraphics.setColor(0);

			for (int col = 0; col < 6; col++) {
				drawTextLine(screenGraphics, strings[203 + col], 51 + col * 20, 51, 1, 2, 5);
			}

			// On the first frame, scroll so the home cell is on top, then clamp so four rows still
			// fit. With count 8 and home at rank index 5, this gives 4.
			if (competitionKind == 2 && screenFrame == 1) {
				for (int k = 0; k < count; k++) {
					if (userSlot == order[k] && competitionId != 5) {
						rowOffset = k;
						break;
					}
				}

				if (rowOffset > count - 4) {
					rowOffset = count - 4;
				}
			}

			if (competitionKind == 4 && screenFrame == 1 && stage < 15) {
				for (int k = 0; k < count; k++) {
					if (activeSlot * count + order[k] == userSlot) {
						rowOffset = k;
						break;
					}
				}

				if (rowOffset > count - 4 && activeSlot == 0 && count != 4) {
					rowOffset = count - 4;
				} else if (rowOffset > count - 5 && activeSlot != 0 && count != 4) {
					rowOffset = count - 5;
				}
			}

			// On screen 126, a bordered band marks ranks 1 and 2 while they are visible: two rows
			// at rowOffset 0, one at rowOffset 1.
			if (currentScreen == 126 && (rowOffset == 0 || rowOffset == 1)) {
				screenGraphics.setColor(0);
				screenGraphics.fillRect(9, 64, 159, 15 * (2 - rowOffset) + 1);
				screenGraphics.setColor(16776960);
				screenGraphics.fillRect(10, 65, 157, 15 * (2 - rowOffset) - 1);
			}

			for (int row = 0; row < 4; row++) {
				int y = 66 + row * 15 + 3;
				int cell = activeSlot * count + order[row + rowOffset];
				if (stage > 14 && competitionId >= 6 || cell == userSlot && screenFrame % 10 >= 5) {
					if (stage > 14 && competitionId >= 6 && (finalistSlots[cell] != userSlot || screenFrame % 10 < 5)) {
						drawFramedFlag(screenGraphics, slotTeams[finalistSlots[cell]], 20, y - 4);
					}
				} else {
					drawFramedFlag(screenGraphics, slotTeams[cell], 20, y - 4);
				}

				screenGraphics.setClip(0, 0, 176, 176);
				screenGraphics.setColor(16777215);
				// One pixel narrower, so the white fill stops short of the band's right border
				// column.
				if (currentScreen == 126 && row < 2) {
					screenGraphics.fillRect(36, y - 3, 131, 10);
				} else {
					screenGraphics.fillRect(36, y - 3, 132, 10);
				}

				drawTextLine(screenGraphics, "" + (row + 1 + rowOffset), 51, y - 1, 2, 2, 4);

				for (int col = 1; col < 5; col++) {
					drawTextLine(screenGraphics, "" + teamStats[cell][col], 51 + col * 20, y - 1, 2, 2, 4);
				}

				short total = readShort(teamStats[cell], 5);
				drawTextLine(screenGraphics, "" + total, 150, y - 1, 2, 2, 4);
			}

		}
	}

	private static void drawBracket() {
		// half is 0 or 1. At 0, bracketSlots 0-15 are listed as 8 rows per side, 18 px apart; at 1,
		// bracketSlots 16-23 are listed as 4 rows per side, 36 px apart.
		int half = skipsLast16 % 2;

		for (int row = 0; row < 8 / (1 + half); row++) {
			int y = 25 + 8 * (1 + half) + row * (18 + half * 18);
			int leftX = 7 + half * 8;
			screenGraphics.setClip(0, 0, 176, 220);
			drawTextLine(screenGraphics, teamShortNames[slotTeams[bracketSlots[half * 16 + row]]], leftX - 4, y + 3, 2, 1, 4);
			if (bracketSlots[half * 16 + row] != currentIds[0] || screenFrame % 10 < 5) {
				drawFramedFlag(screenGraphics, slotTeams[bracketSlots[half * 16 + row]], leftX + 18, y);
			}

			int rightX = 165 - half * 8;
			screenGraphics.setClip(0, 0, 176, 220);
			drawTextLine(screenGraphics, teamShortNames[slotTeams[bracketSlots[half * 16 + row + 8 / (1 + half)]]], rightX - 12, y + 3, 2, 1, 4);
			if (bracketSlots[half * 16 + row + 8 / (1 + half)] != currentIds[0] || screenFrame % 10 < 5) {
				drawFramedFlag(screenGraphics, slotTeams[bracketSlots[half * 16 + row + 8 / (1 + half)]], rightX - 30, y);
			}
		}

		screenGraphics.setClip(0, 0, 176, 220);

		// bracket lines, one round per pass
		for (int round = 4; round > 0; round--) {
			// Rounds 4 to 1 draw 16, 8, 4 and 2 stubs; skipsLast16 1 draws none for round 4.
			if (skipsLast16 != 1 || round != 4) {
				for (int match = 0; match < 2 << round - 1; match++) {
					// dirX is -1 on the left side and +1 on the right, so both halves draw toward
					// the centre.
					int dirY = match % 4 <= 1 ? 1 : -1;
					int side = match % 2;
					int dirX = side * 2 - 1;
					// A round lights up once progress passes 6 - round: round 4 from 3, round 1
					// from 6. Progress is stage, less 15 past competitionId 5.
					if ((competitionId > 5 ? stage - 15 : stage) > 6 - round) {
						if (round == 1) {
							if (bracketSlots[28 + side] == currentIds[0]) {
								screenGraphics.setColor(16723968);
							} else {
								screenGraphics.setColor(16776960);
							}
						} else if (bracketSlots[(4 - round) * (10 - 2 * (4 - round)) * 2 + side * pathLengths[round - 1] + match / 2]
								== currentIds[0]) {
							screenGraphics.setColor(16723968);
						} else {
							screenGraphics.setColor(16776960);
						}
					} else {
						screenGraphics.setColor(3368550);
					}

					int y1 = 10 * (pathLengths[4 - round] - 1) + match / 2 * pathLengths[4 + (4 - round)];
					int y2 = 10 * (pathLengths[4 - (round - 1)] - 1) + match / 2 / 2 * pathLengths[4 + (4 - (round - 1))];

					for (int w = 0; w < 2; w++) {
						screenGraphics.drawLine(7 + 158 * side - 35 * dirX - 8 * (4 - round) * dirX + 1 * dirX, 41 + y1 + w * dirY,
								7 + 158 * side - 35 * dirX - 8 * (4 - round + 1) * dirX, 41 + y1 + w * dirY);
					}

					if (round != 1) {
						// The joiner is lit only when this entrant is the one held for the next
						// round and that round has been reached.
						if (bracketSlots[16 + (4 - round) * (10 - 2 * (4 - round)) + side * pathLengths[round - 2] + match / 2 / 2]
								== bracketSlots[(4 - round) * (10 - 2 * (4 - round)) * 2 + side * pathLengths[round - 1] + match / 2]
								&& (competitionId > 5 ? stage - 15 : stage) > 6 - round + 1) {
							if (bracketSlots[16 + (4 - round) * (10 - 2 * (4 - round)) + side * pathLengths[round - 2] + match / 2 / 2]
									== currentIds[0]) {
								screenGraphics.setColor(16723968);
							} else {
								screenGraphics.setColor(16776960);
							}
						} else {
							screenGraphics.setColor(3368550);
						}

						for (int w = 0; w < 2; w++) {
							screenGraphics.drawLine(7 + 158 * side - 35 * dirX - 8 * (4 - round + 1) * dirX + w * dirX, 41 + y1,
									7 + 158 * side - 35 * dirX - 8 * (4 - round + 1) * dirX + w * dirX, 41 + y2);
						}
					}
				}
			}
		}

		// Indexed by competitionId, which must stay within 0-7. The 20 by 22 clip shows frame n of a
		// strip of 20 px frames; frame 3 draws the sheet at x 18.
		int frame = new int[]{4, 4, 1, 2, 3, 2, 1, 1}[competitionId];
		screenGraphics.setClip(78, 102, 20, 22);
		screenGraphics.drawImage(spriteSheet, 78 - frame * 20, 102, 0);
		screenGraphics.setClip(0, 0, 176, 220);
		hintTextId = 297;
	}

	// Saves (save == true) or loads the nine unlock flags
	private static void syncLockInfo(boolean save) {
		try {
			// Record 1 holds nine bytes, one per flag bit, 1 for set and 0 for clear.
			byte[] record = new byte[9];
			recordStore = RecordStore.openRecordStore("lockinfo", true);
			if (save) {
				for (int bit = 0; bit < 9; bit++) {
					if ((lockedTeamBits & 1 << bit) != 0) {
						record[bit] = 1;
					} else {
						record[bit] = 0;
					}
				}

				recordStore.setRecord(1, record, 0, record.length);
			} else if (recordStore.getNumRecords() > 0) {
				recordStore.getRecord(1, record, 0);
				// Flags are cleared only after the read succeeds; if opening or reading throws,
				// lockedTeamBits keeps its old value and the exception is dropped.
				lockedTeamBits = 0;

				for (int bit = 0; bit < 9; bit++) {
					if (record[bit] == 1) {
						lockedTeamBits |= 1 << bit;
					}
				}
			} else {
				for (int bit = 0; bit < 9; bit++) {
					if ((lockedTeamBits & 1 << bit) != 0) {
						record[bit] = 1;
					} else {
						record[bit] = 0;
					}
				}

				recordStore.addRecord(record, 0, record.length);
			}

			recordStore.closeRecordStore();
			return;
		} catch (Exception ex) {
			return;
		}

	}

	/**
	 * Ids 77 to 85 map to flag bits 0 to 8, e.g. 80 checks bit 3; any other id is never locked.
	 */
	private static boolean isTeamLocked(int id) {
		if (id >= 77 && id < 86 && (lockedTeamBits & 1 << id - 77) != 0) {
			return true;
		}
		return false;
	}

	public static int bestScore;


	public static int highScore;
	public static int curLevel;
	public static int bestLevel;
	public static int stageScore;
	public static int lastStageScore;
	public static int lives;
	public static int coinCount;
	public static int animSeq;

	/**
	 * Writes the game record in a fixed layout that unpackFromBuffer reads back field for field,
	 * so any change must be made in both. With 32 entries the layout ends at byte 490, and with 58
	 * entries plus the trailing 16 bytes it ends at 766, matching the sizes chosen in
	 * persistRecord.
	 */
	private static void packToBuffer() {
		int count = competitionId >= 5 ? 58 : 32;

		saveBuffer[0] = (byte) stage;
		saveBuffer[1] = (byte) userSlot;
		saveBuffer[2] = (byte) entrantCount;

		for (int idx = 0; idx < count; idx++)
			System.arraycopy(teamStats[idx], 0, saveBuffer, 3 + idx * 8, 8);

		int offset = 3 + count * 8;
		for (int j = 0; j < 32; j++) {
			// Shorts are stored low byte first.
			saveBuffer[offset + j * 2] = (byte) (bracketSlots[j] & 0xff);
			saveBuffer[offset + j * 2 + 1] = (byte) ((bracketSlots[j] & 0xff00) >> 8);
		}
		offset += 64;

		saveBuffer[offset++] = (byte) matchLengthIndex;
		saveBuffer[offset++] = (byte) difficultyLevel;

		for (int j = 0; j < count; j++) {
			saveBuffer[offset + j * 2] = (byte) (slotTeams[j] & 0xff);
			saveBuffer[offset + j * 2 + 1] = (byte) ((slotTeams[j] & 0xff00) >> 8);
		}

		int pos = offset + (count << 1);
		saveBuffer[pos++] = (byte) (userEliminated ? 1 : 0);
		saveBuffer[pos++] = lastResult;
		saveBuffer[pos++] = (byte) (returnLeg ? 1 : 0);

		saveBuffer[pos++] = (byte) handicapA;
		saveBuffer[pos++] = (byte) handicapB;
		for (int k = 0; k < 10; k++)
			saveBuffer[pos + k] = ratingOffsets[k];
		pos += 10;

		for (int k = 0; k < 16; k++) {
			saveBuffer[pos + 2 * k] = (byte) (squadGoals[k] & 0xff);
			saveBuffer[pos + 2 * k + 1] = (byte) ((squadGoals[k] & 0xff00) >> 8);
		}
		pos += 32;

		for (int k = 0; k < 16; k++) {
			saveBuffer[pos + 2 * k] = (byte) (squadAssists[k] & 0xff);
			saveBuffer[pos + 2 * k + 1] = (byte) ((squadAssists[k] & 0xff00) >> 8);
		}
		pos += 32;

		for (int k = 0; k < 11; k++) {
			saveBuffer[pos + 2 * k] = (byte) (squadRatings[k] & 0xff);
			saveBuffer[pos + 2 * k + 1] = (byte) ((squadRatings[k] & 0xff00) >> 8);
		}
		pos += 22;

		// Only the low byte of each finalistSlots entry is kept, and it is read back sign-extended, so
		// values outside -128..127 do not survive. At competitionId 5 the buffer is 766 bytes but
		// these last 16 bytes stay zero.
		if (competitionId > 5) {
			for (int k = 0; k < 16; k++)
				saveBuffer[pos + k] = (byte) finalistSlots[k];
		}
	}

	/**
	 * One-byte fields come back signed, so stage, userSlot, entrantCount and the other single-byte
	 * values must stay within 0..127 to round-trip.
	 */
	private static void unpackFromBuffer() {
		stage = saveBuffer[0];
		currentIds[0] = userSlot = saveBuffer[1];
		entrantCount = saveBuffer[2];

		int count = competitionId >= 5 ? 58 : 32;
		for (int idx = 0; idx < count; idx++)
			System.arraycopy(saveBuffer, 3 + idx * 8, teamStats[idx], 0, 8);

		int offset = 3 + count * 8;
		for (int j = 0; j < 32; j++) {
			bracketSlots[j] = (short) (saveBuffer[offset + j * 2] & 0xff);
			bracketSlots[j] |= (short) ((saveBuffer[offset + j * 2 + 1] << 8) & 0xff00);
		}
		offset += 64;

		matchLengthIndex = saveBuffer[offset++];
		// Multiplies the table entry by 60000, so an entry of 3 gives 180000.
		matchLengthMillis = matchMinutes[matchLengthIndex] * 60 * 1000;

		difficultyLevel = saveBuffer[offset++];
		for (int j = 0; j < count; j++) {
			slotTeams[j] = (short) (saveBuffer[offset + j * 2] & 0xff);
			slotTeams[j] |= (short) ((saveBuffer[offset + j * 2 + 1] << 8) & 0xff00);
		}

		int pos = offset + (count << 1);
		userEliminated = saveBuffer[pos++] == 1;
		lastResult = saveBuffer[pos++];
		returnLeg = saveBuffer[pos++] == 1;

		handicapA = saveBuffer[pos++];
		handicapB = saveBuffer[pos++];
		for (int k = 0; k < 10; k++)
			ratingOffsets[k] = saveBuffer[pos + k];
		pos += 10;

		for (int k = 0; k < 16; k++) {
			squadGoals[k] = (short) (saveBuffer[pos + 2 * k] & 0xff);
			squadGoals[k] |= (short) ((saveBuffer[pos + 2 * k + 1] << 8) & 0xff00);
		}
		pos += 32;

		for (int k = 0; k < 16; k++) {
			squadAssists[k] = (short) (saveBuffer[pos + 2 * k] & 0xff);
			squadAssists[k] |= (short) ((saveBuffer[pos + 2 * k + 1] << 8) & 0xff00);
		}
		pos += 32;

		for (int k = 0; k < 11; k++) {
			squadRatings[k] = (short) (saveBuffer[pos + 2 * k] & 0xff);
			squadRatings[k] |= (short) ((saveBuffer[pos + 2 * k + 1] << 8) & 0xff00);
		}
		pos += 22;

		if (competitionId > 5) {
			for (int k = 0; k < 16; k++)
				finalistSlots[k] = saveBuffer[pos + k];
		}

		// meetingRounds is not stored. It is rebuilt from entrantCount, read above, so this must follow
		// the field loads.
		if (competitionId > 3) {
			allocSchedule();
			if (competitionId == 5)
				buildNationalLeagueSchedule();
			else
				buildSchedule();
		}

		attackLevel = 5;
		defenceLevel = 5;
		tacticStyle = 2;
	}

	/**
	 * saveBuffer is sized from competitionId before packing or unpacking, so competitionId must already
	 * match the record. The record always lives at id 1. Loading from an empty store leaves all
	 * state and canContinue unchanged.
	 */
	private static void persistRecord(boolean save, String name) {
		try {
			if (competitionId <= 3)
				saveBuffer = new byte[490];
			else if (competitionId < 5)
				saveBuffer = new byte[490];
			else
				saveBuffer = new byte[766];

			recordStore = RecordStore.openRecordStore(name, true);
			if (save) {
				if (recordStore.getNumRecords() > 0) {
					packToBuffer();
					recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
				} else {
					packToBuffer();
					recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
				}
			}

			else {
				if (recordStore.getNumRecords() > 0) {
					recordStore.getRecord(1, saveBuffer, 0);
					unpackFromBuffer();
					canContinue = true;
				}
			}

			recordStore.closeRecordStore();
			saveBuffer = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * For example, entrantCount 16 below competitionId 5 gives an 8 by 8 meetingRounds.
	 */
	private static void allocSchedule() {
		if (competitionId == 5)
			meetingRounds = new byte[leagueSizes[leagueIndex]][leagueSizes[leagueIndex]];
		else
			meetingRounds = new byte[competitionId >= 6 ? 8 : entrantCount >> 1][competitionId >= 6 ? 8 : entrantCount >> 1];

		order = new byte[entrantCount];
	}

	private static void resetSeason() {
		stage = 0;
		for (int idx = 0; idx < entrantCount; idx++)
			for (int j = 0; j < 8; j++)
				teamStats[idx][j] = 0;
	}

	private static void clearSlots() {
		for (int idx = 0; idx < entrantCount; idx++)
			slotTeams[idx] = -1;
	}

	// Fills meetingRounds[a][b] with the round in which a meets b
	private static void buildSchedule() {
		int size = competitionKind == 4 ? 8 : entrantCount >> 1;
		for (int r = 0; r < size; r++)
			for (int c = 0; c < size; c++)
				meetingRounds[r][c] = 0;

		// Entry 0 meets entry n in round n. In mode 4 the mirrored cell gets round n + size - 1,
		// so with size 8 the first pass uses rounds 1..7 and the return pass uses 8..14.
		for (byte row = 1; row < size; row++) {
			meetingRounds[0][row] = row;
			if (competitionKind == 4)
				meetingRounds[row][0] = (byte) (row + size - 1);
		}

		for (byte row = 1; row < size - 1; row++) {
			for (int col = row + 1; col < size; col++) {
				// Starts one past the round above, wraps into 1..size-1, and steps past any round
				// already used in column row by an earlier row.
				byte cand = (byte) (meetingRounds[row - 1][col] + 1);
				int found = 0;
				while (found == 0) {
					if (cand > size - 1)
						cand -= size - 1;
					int clash = 0;
					for (int k = 0; k < row; k++) {
						if (meetingRounds[k][row] == cand) {
							clash = 1;
							cand++;
							break;
						}
					}
					if (clash == 0)
						found = 1;
				}
				meetingRounds[row][col] = cand;
				if (competitionKind == 4)
					meetingRounds[col][row] = (byte) (cand + size - 1);
			}
		}
	}

	/**
	 * Produces the same schedule as buildSchedule, but always mirrored and sized from
	 * leagueSizes[leagueIndex].
	 */
	private static void buildNationalLeagueSchedule() {
		int size = leagueSizes[leagueIndex];
		for (int r = 0; r < size; r++)
			for (int c = 0; c < size; c++)
				meetingRounds[r][c] = 0;

		for (byte row = 1; row < size; row++) {
			meetingRounds[0][row] = row;
			meetingRounds[row][0] = (byte) (row + size - 1);
		}

		for (byte row = 1; row < size - 1; row++) {
			for (int col = row + 1; col < size; col++) {
				byte cand = (byte) (meetingRounds[row - 1][col] + 1);
				int found = 0;
				while (found == 0) {
					if (cand > size - 1)
						cand -= size - 1;
					int clash = 0;
					for (int k = 0; k < row; k++) {
						if (meetingRounds[k][row] == cand) {
							clash = 1;
							cand++;
							break;
						}
					}
					if (clash == 0)
						found = 1;
				}
				meetingRounds[row][col] = cand;
				meetingRounds[col][row] = (byte) (cand + size - 1);
			}
		}
	}

	/**
	 * Both groups share one schedule, and ids in the second group are offset by 16. Each pairing
	 * takes four fixtureList slots, of which only the first two are written here, so entrantCount
	 * * 2 slots cover entrantCount / 2 pairings.
	 */
	private static void listClubLeagueFixtures() {
		for (int n = 0; n < entrantCount * 2; n++)
			fixtureList[n] = -1;

		int found = 0;
		for (int half = 0; half < 2; half++) {
			for (int r = 0; r < entrantCount >> 1; r++) {
				for (int c = 0; c < entrantCount >> 1; c++) {
					if (meetingRounds[r][c] == stage + 1) {
						fixtureList[4 * found] = (short) (half == 0 ? r : r + 16);
						fixtureList[4 * found + 1] = (short) (half == 0 ? c : c + 16);

						if (fixtureList[found * 4] == currentIds[0]) {
							currentIds[1] = fixtureList[found * 4 + 1];
							userIsHome = true;
						} else if (fixtureList[found * 4 + 1] == currentIds[0]) {
							currentIds[1] = fixtureList[found * 4];
							userIsHome = false;
						}
						found++;
					}
				}
			}
		}
		// Assumes currentIds[0] is paired in round stage + 1. If it is not, currentIds[1] keeps
		// its previous value.
		loadTeamRecord(1, slotTeams[currentIds[1]], 0);
	}

	private static void listNationalLeagueFixtures() {
		for (int n = 0; n < fixtureList.length; n++)
			fixtureList[n] = -1;

		int found = 0;
		currentIds[1] = -1;
		for (int r = 0; r < leagueSizes[leagueIndex]; r++) {
			for (int c = 0; c < leagueSizes[leagueIndex]; c++) {
				if (meetingRounds[r][c] == stage + 1) {
					fixtureList[4 * found] = (short) r;
					fixtureList[4 * found + 1] = (short) c;
					if (fixtureList[found * 4] == currentIds[0]) {
						currentIds[1] = fixtureList[found * 4 + 1];
						userIsHome = true;
					} else if (fixtureList[found * 4 + 1] == currentIds[0]) {
						currentIds[1] = fixtureList[found * 4];
						userIsHome = false;
					}
					found++;
				}
			}
		}
		// With no pairing this round, currentIds[1] stays -1 and no unit is loaded.
		if (currentIds[1] > -1)
			loadTeamRecord(1, slotTeams[currentIds[1]], 0);
	}

	private static void playClubLeagueRound() {
		fixtureCount = 0;
		int half = entrantCount >> 1;
		for (int side = 0; side < 2; side++) {
			int base = (side == 0) ? 0 : 16;
			for (int r = 0; r < half; r++) {
				for (int c = 0; c < half; c++) {
					if (meetingRounds[r][c] == stage) {
						// playFixture must return 1..3. A value of 3 gives the row entry 3 points
						// at index 1, 2 gives each side 1, and anything else gives the column
						// entry 3. Only for that range do the tallies at 5 - value and 1 + value
						// fall in 2..4.
						byte value = playFixture(r + base, c + base);
						teamStats[r + base][5 - value]++;
						teamStats[c + base][1 + value]++;

						if (value == 3) {
							teamStats[r + base][1] += 3;
						} else if (value == 2) {
							teamStats[r + base][1]++;
							teamStats[c + base][1]++;
						} else {
							teamStats[c + base][1] += 3;
						}
					}
				}
			}
		}
	}

	private static void playNationalLeagueRound() {
		fixtureCount = 0;
		for (int r = 0; r < leagueSizes[leagueIndex]; r++) {
			for (int c = 0; c < leagueSizes[leagueIndex]; c++) {
				if (meetingRounds[r][c] == stage) {
					byte value = playFixture(r + 0, c + 0);
					teamStats[r + 0][5 - value]++;
					teamStats[c + 0][1 + value]++;

					if (value == 3) {
						teamStats[r + 0][1] += 3;
					} else if (value == 2) {
						teamStats[r + 0][1]++;
						teamStats[c + 0][1]++;
					} else {
						teamStats[c + 0][1] += 3;
					}
				}
			}
		}
	}

	/**
	 * Sorts each group separately, by points at index 1 descending, then by the short read from
	 * offset 5. The second group is taken to start at 16. userRank ends as the position of
	 * currentIds[0] in order.
	 */
	private static void rankClubLeague() {
		int half = entrantCount >> 1;
		byte[] scores = new byte[entrantCount];
		short[] keys = new short[entrantCount];

		for (int i = 0; i < entrantCount; i++) {
			order[i] = (byte) i;
			scores[i] = teamStats[i][1];
			keys[i] = readShort(teamStats[i], 5);
		}

		for (int i = 0; i < 2; i++) {
			for (int j = (i == 0) ? 0 : 16; j < half + (i == 0 ? 0 : 16); j++) {
				for (int k = j + 1; k < half + (i == 0 ? 0 : 16); k++) {
					if (scores[j] < scores[k] || (scores[j] == scores[k] && keys[j] < keys[k])) {
						byte tmpByte = scores[j];
						scores[j] = scores[k];
						scores[k] = tmpByte;

						byte tmpOrder = order[j];
						order[j] = order[k];
						order[k] = tmpOrder;

						short tmpKey = keys[j];
						keys[j] = keys[k];
						keys[k] = tmpKey;
					}
				}
			}
		}

		for (int i = 0; i < entrantCount; i++) {
			if (order[i] == currentIds[0])
				userRank = i;
		}
	}

	/**
	 * Only the first leagueSizes[leagueIndex] entries are sorted, and that count must not exceed
	 * entrantCount. The remaining entries stay in index order.
	 */
	private static void rankNationalLeague() {
		int count = leagueSizes[leagueIndex];
		byte[] scores = new byte[entrantCount];
		short[] keys = new short[entrantCount];

		for (int i = 0; i < entrantCount; i++) {
			order[i] = (byte) i;
			scores[i] = teamStats[i][1];
			keys[i] = readShort(teamStats[i], 5);
		}

		for (int i = 0; i < count; i++) {
			for (int j = i + 1; j < count; j++) {
				if (scores[i] < scores[j] || (scores[i] == scores[j] && keys[i] < keys[j])) {
					byte tmpByte = scores[i];
					scores[i] = scores[j];
					scores[j] = tmpByte;

					byte tmpOrder = order[i];
					order[i] = order[j];
					order[j] = tmpOrder;

					short tmpKey = keys[i];
					keys[i] = keys[j];
					keys[j] = tmpKey;
				}
			}
		}

		for (int i = 0; i < entrantCount; i++) {
			if (order[i] == currentIds[0])
				userRank = i;
		}
	}

	/**
	 * The layout is: 0..623 history, 624 last slot, 625..654 level slots, 655 nextLesson, 656..658
	 * toggles, 659..666 options, 667..680 bestRanks. saveData therefore needs at least 681 bytes.
	 * When returnScreen is 120, bytes below 656 keep their current content. In matchPaused, bytes from
	 * 659 on do.
	 */
	private static void packSettings() {
		if (returnScreen != 120) {
			for (int i = 0; i < 624; i++)
				saveData[i] = teamResultCounts[i];
			saveData[624] = (byte) lastTrophySlot;
			System.arraycopy(trophySlots, 0, saveData, 625, 30);
			saveData[655] = (byte) nextLesson;
		}

		saveData[656] = (byte) (foulsOn ? 1 : 0);
		saveData[657] = (byte) (aimGuideOn ? 1 : 0);
		saveData[658] = (byte) (radarOn ? 1 : 0);

		if (matchPaused)
			return;

		saveData[659] = (byte) difficultyLevel;
		saveData[660] = (byte) matchLengthIndex;
		saveData[661] = (byte) (blinkDisabled ? 1 : 0);
		saveData[662] = (byte) stadiumType;
		saveData[663] = (byte) weatherType;
		saveData[664] = (byte) timeOfDay;
		saveData[665] = (byte) pitchType;
		saveData[666] = (byte) extraTimeOption;

		// Each bestRanks value is cut to one byte and read back signed.
		for (int i = 0; i < 14; i++)
			saveData[667 + i] = (byte) bestRanks[i];
	}

	private static void unpackSettings() {
		for (int i = 0; i < 624; i++)
			teamResultCounts[i] = saveData[i];
		lastTrophySlot = saveData[624];
		System.arraycopy(saveData, 625, trophySlots, 0, 30);
		nextLesson = saveData[655];

		foulsOn = saveData[656] == 1;
		aimGuideOn = saveData[657] == 1;
		radarOn = saveData[658] == 1;

		// In matchPaused the stored options are not applied, so the in-memory values stay.
		if (matchPaused)
			return;

		difficultyLevel = saveData[659];
		matchLengthIndex = saveData[660];
		blinkDisabled = saveData[661] == 1;
		stadiumType = saveData[662];
		weatherType = saveData[663];
		timeOfDay = saveData[664];
		pitchType = saveData[665];
		extraTimeOption = saveData[666];

		for (int i = 0; i < 14; i++)
			bestRanks[i] = saveData[667 + i];
	}

	/**
	 * Saving overwrites record 1 but never creates it. The load path adds it on first run, so a
	 * load must come before the first save. Failures are ignored.
	 */
	static void saveGame(boolean save) {
		try {
			if (save) {
				recordStore = RecordStore.openRecordStore("game_sav", true);
				packSettings();
				recordStore.setRecord(1, saveData, 0, saveData.length);
			} else {
				recordStore = RecordStore.openRecordStore("game_sav", true);
				if (recordStore.getNumRecords() > 0) {
					recordStore.getRecord(1, saveData, 0);
					unpackSettings();
				} else {
					packSettings();
					recordStore.addRecord(saveData, 0, saveData.length);
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * Maps competitionId to a 3-byte trophySlots slot. Stages 0 and 1 both use slot 0, stages 2..4 use
	 * slots 1..3, stage 5 uses 4 + leagueIndex, and stages 6 and 7 both use slot 9, the last of
	 * the ten. For example, competitionId 6 writes bytes 27..29.
	 */
	private static void awardTrophy() {
		int slot = 0;
		switch (competitionId) {
			case 0:
				slot = competitionId;
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				slot = competitionId - 1;
				break;
			case 5:
				slot = competitionId - 1 + leagueIndex;
				break;
			case 6:
			case 7:
				slot = 9;
				break;
			default:
				break;
		}

		// Writes marker 1, then the current entry's card type, low byte first.
		trophySlots[slot * 3] = 1;
		trophySlots[slot * 3 + 1] = (byte) (slotTeams[currentIds[0]] & 0xff);
		trophySlots[slot * 3 + 2] = (byte) ((slotTeams[currentIds[0]] & 0xff00) >> 8);

		lastTrophySlot = slot;
		// A title unlocks the first team still locked (ids 77 to 85), which screen 113 then
		// announces. With none left there is nothing to announce.
		confirmPending = false;
		for (int bit = 0; bit < 9 && !confirmPending; bit++)
			if ((lockedTeamBits & 1 << bit) != 0) {
				lockedTeamBits &= ~(1 << bit);
				unlockedTeam = 77 + bit;
				confirmPending = true;
			}
		saveGame(true);
	}
    public static int frameCounter = 0;
    public static byte[][][] spriteFrames;
    public static int[][] matchStats = new int[3][6];
    private static boolean clockPaused;
    public static final int[] timelineValues = new int[60];
    public static int pitchTop = 192;
    public static int cameraX;
    public static int cameraY;

    /**
     * Scenario rows are 12 entries: teams at 0-1, kit choice at 2, goals at 3-4, start minute at
     * 5, stoppage or penalties taken at 6, sent-off player at 9, match length index at 10, weather
     * at 11.
     */
    private static void setupScenarioTeams() {
        int index = 12 * challengeIndex;
        if (chosenTeam == 0) {
            currentIds[0] = challengeSetup[index++];
            currentIds[1] = challengeSetup[index++];
            userIsHome = true;
        } else {
            currentIds[1] = challengeSetup[index++];
            currentIds[0] = challengeSetup[index++];
            userIsHome = false;
        }
        // The scenario's first team always takes the kit given by kitSelection / 2 and the second
        // team kitSelection % 2, whichever side the player is on.
        kitSelection = challengeSetup[index];
        for (int i = 0; i < 42; i++) {
            // 42 entries give 21 squad places per side.
            lineupOrder[i] = initialLineupOrder[i] = (byte) (i % 21);
        }
        for (int i = 0; i < substitutionPairs.length; i++) {
            substitutionPairs[i] = -1;
        }
        substitutionsLeft[0] = 3;
        substitutionLimit[0] = 3;
        substitutionsLeft[1] = 3;
        substitutionLimit[1] = 3;
        difficultyLevel = 3;
        int setupIndex = 12 * (challengeIndex + 1) - 2;
        // Converts the length in minutes from matchMinutes into milliseconds.
        matchLengthMillis = matchMinutes[challengeSetup[setupIndex++]] * 60 * 1000;
        // Options still holding their "random" default get a random value
        if (timeOfDay == 2) {
            timeOfDay = randomRange(0, 1);
        }
        if (stadiumType == 3) {
            stadiumType = randomRange(0, 2);
        }
        weatherType = challengeSetup[setupIndex];
        if (weatherType != 0 && timeOfDay == 2) {
            timeOfDay = 1;
        }
        if (pitchType == 4) {
            pitchType = randomRange(0, 3);
        }
        if (ballType == 5) {
            ballType = randomRange(0, 4);
        }
        if (chosenTeam == 0) {
            loadScenarioTeam(0, currentIds[0], kitSelection / 2);
            loadScenarioTeam(1, currentIds[1], kitSelection % 2);
        } else {
            loadScenarioTeam(0, currentIds[0], kitSelection % 2);
            loadScenarioTeam(1, currentIds[1], kitSelection / 2);
        }
        initMatchPlayers();
        // A positive entry refers to a home player, a negative one to an away player
        int sentOff;
        // The sign picks the side and the absolute value the player index, so player 0 cannot be
        // marked this way.
        if ((sentOff = challengeSetup[12 * (challengeIndex + 1) - 3]) != 0) {
            int side = sentOff > 0 ? 0 : 1;
            int player = sentOff > 0 ? sentOff : -sentOff;
            GameState.teams[side].players[player].status = 1;
            GameState.teams[side].players[player].cards = 2;
        }
    }

    static void swapSides() {
        GameState.kickoffSide = 1 - GameState.kickoffSide;
        GameState.homeTeam.mirrored = !GameState.homeTeam.mirrored;
        GameState.awayTeam.mirrored = !GameState.awayTeam.mirrored;
    }

    static boolean isGoldenGoalPeriod() {
        // Only scenarios of type 1024 and only the extra-time periods (3 and 4).
        if (challengeGoals[3 * challengeIndex] == 1024 && matchPeriod > 2) {
            return true;
        }
        return false;
    }

    /**
     * The result is at most maxLength characters, with the last one replaced by a dot. For
     * example, "Wanderers" with 5 gives "Wand.". maxLength must be at least 1 when the text is
     * longer.
     */
    private static String truncate(String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        return new StringBuffer().append(text.substring(0, maxLength - 1)).append(".").toString();
    }

    private static void setupScenarioMatch() {
        // Index points at the starting home goals. Entries are read in row order up to the start
        // minute and then the value after it.
        int index = 12 * challengeIndex + 3;
        int fixedStoppage = 0;
        if (chosenTeam == 0) {
            GameState.homeTeam.score = challengeSetup[index++];
            GameState.awayTeam.score = challengeSetup[index++];
        } else {
            GameState.awayTeam.score = challengeSetup[index++];
            GameState.homeTeam.score = challengeSetup[index++];
        }
        goalCount = GameState.homeTeam.score + GameState.awayTeam.score;
        extraTimeOnDraw = false;
        switch (challengeGoals[3 * challengeIndex]) {
            case 4:
                // Pre-fills the side byte of each starting goal record, home goals first. These
                // records keep whatever scorer byte they already hold.
                for (int i = 0; i < GameState.homeTeam.score + GameState.awayTeam.score; i++) {
                    goalRecords[i * 6] = (byte) (i < GameState.homeTeam.score ? 0 : 1);
                }
                break;
            case 8:
                shootoutOnDraw = true;
                break;
            case 256:
            case 1024:
                extraTimeOnDraw = true;
                break;
            default:
                break;
        }
        int startMinute;
        // A start minute of 120 means the scenario begins in the penalty shootout
        if ((startMinute = challengeSetup[index++]) == 120) {
            GameState.inPlay = false;
            GameState.shotCount = 0;
            matchPeriod = 99;
            int penaltiesTaken;
            // The scoreline is replayed as alternating kicks, home on even indices and away on odd
            // ones, with each side's goals spent on its earliest kicks. For example, home 3, away
            // 2 and 6 taken gives home kicks 0, 2 and 4 scored, away kicks 1 and 3 scored, and
            // away kick 5 missed.
            if ((penaltiesTaken = challengeSetup[index]) != 0) {
                int homeLeft = GameState.homeTeam.score;
                int awayLeft = GameState.awayTeam.score;
                GameState.penaltyCount = penaltiesTaken;
                for (int i = 0; i < penaltiesTaken; i++) {
                    if (i % 2 == 0) {
                        if (homeLeft > 0) {
                            homeLeft--;
                            GameState.penaltyScored[i] = true;
                        } else {
                            GameState.penaltyScored[i] = false;
                        }
                    } else if (awayLeft > 0) {
                        awayLeft--;
                        GameState.penaltyScored[i] = true;
                    } else {
                        GameState.penaltyScored[i] = false;
                    }
                }
            } else {
                GameState.penaltyCount = 0;
            }
            // After an odd number of kicks, the kickoff side and both teams' facing are flipped.
            if (penaltiesTaken % 2 != 0) {
                swapSides();
            }
            projectToScreen(103936, 0, 0);
            setTargetPosition(true, projectedX, projectedY, 0, -1);
            updateCamera(true);
            GameApp.placeBall(103936, 256);
        } else if (startMinute > 90) {
            if ((fixedStoppage = challengeSetup[12 * challengeIndex + 6]) != 0) {
                matchPeriod = 2;
                startMinute -= 45;
            } else {
                matchPeriod = 3;
                startMinute -= 90;
                if (startMinute >= 15) {
                    matchPeriod++;
                    startMinute -= 15;
                    swapSides();
                }
            }
        } else if (startMinute >= 45) {
            matchPeriod = 2;
            startMinute -= 45;
        }
        if (fixedStoppage != 0) {
            addedMinutes = fixedStoppage;
        } else {
            // The first half gets 2 to 3 minutes of stoppage and later periods 2 to 5, unless the
            // scenario fixes it.
            addedMinutes = randomRange(2, matchPeriod == 1 ? 3 : 5);
        }
        // Halves last 45 minutes plus stoppage. Extra-time periods last a flat 15.
        periodLength = matchPeriod <= 2 ? 45 + addedMinutes : 15;
        int sentOff;
        // Only the status is set here. setupScenarioTeams also gives this player two cards.
        if ((sentOff = challengeSetup[12 * (challengeIndex + 1) - 3]) != 0) {
            int side = sentOff > 0 ? 0 : 1;
            int player = sentOff > 0 ? sentOff : -sentOff;
            GameState.teams[side].players[player].status = 1;
        }
        if (matchPeriod == 99) {
            GameState.startSetPiece(8, GameState.kickoffSide, 103680, 256);
        } else if (challengeIndex == 0) {
            swapSides();
            Slot.focusPlayer = GameState.awayTeam.players[6];
            GameState.placePlayers();
            GameState.startSetPiece(4, 1 - GameState.kickoffSide, 119296, 10240);
            halfTimeFlag = true;
            GameState.refreshTeams();
        } else if (challengeIndex == 4) {
            GameState.placePlayers();
            Slot.focusPlayer = GameState.homeTeam.players[6];
            GameState.startSetPiece(4, 1 - GameState.kickoffSide, 119296, randomRange(0, 1) == 0 ? 10240 : -10240);
            GameState.subPhase = 4;
            GameState.refreshTeams();
        } else {
            GameState.startSetPiece(2, GameState.kickoffSide, 0, 0);
        }
        lastClockTime = System.currentTimeMillis();
        // The match clock runs compressed: matchLengthMillis of real time stands for 90 minutes
        // (5400 s). For example, a start minute of 60 becomes period 2 at minute 15, so
        // periodElapsed is a sixth of the duration plus 1 ms, giving 900 s, shown as 15:00 and
        // then 60:00 after the 45 is added.
        periodElapsed = matchLengthMillis * startMinute / 90 + 1;
        seconds = (int) (5400L * periodElapsed / matchLengthMillis);
        minutes = seconds / 60;
        seconds %= 60;
        if (matchPeriod == 2) {
            minutes += 45;
        } else if (matchPeriod == 4) {
            minutes += 15;
        }
        startClock();
    }

    public static void evaluateResult() {
        // challengeGoals rows are 3 entries: goal type, home target, away limit.
        int index = 3 * challengeIndex;
        // challengeResult: 1 means success, -1 means failure, 0 means undecided.
        int goalType = challengeGoals[index++];
        int homeTarget = challengeGoals[index++];
        int awayLimit = challengeGoals[index];
        switch (goalType) {
            case 1:
            case 16:
                if (GameState.homeTeam.score > GameState.awayTeam.score) {
                    challengeResult = 1;
                    return;
                }
                challengeResult = 0;
                return;
            case 2:
                if (GameState.awayTeam.score >= awayLimit) {
                    challengeResult = -1;
                    return;
                }
                if (GameState.homeTeam.score >= homeTarget) {
                    challengeResult = 1;
                    return;
                }
                break;
            case 4:
                if (GameState.homeTeam.score <= GameState.awayTeam.score) {
                    challengeResult = 0;
                    return;
                }
                // Counts home goals whose scorer byte equals homeTarget.
                if (countHomeGoals(homeTarget) >= 3) {
                    challengeResult = 1;
                    return;
                }
                break;
            case 8:
                // Type 8 is decided only at period ends.
                return;
            case 512:
                if (GameState.awayTeam.score >= awayLimit) {
                    challengeResult = -1;
                    return;
                }
                if (GameState.homeTeam.score >= homeTarget) {
                    challengeResult = 1;
                    return;
                }
                break;
            case 1024:
                // Outside extra time this type is left undecided here.
                if (matchPeriod != 3 && matchPeriod != 4) {
                    break;
                }
                if (GameState.homeTeam.score > GameState.awayTeam.score) {
                    challengeResult = 1;
                    return;
                }
                if (GameState.homeTeam.score < GameState.awayTeam.score) {
                    challengeResult = -1;
                }
                break;
            default:
                break;
        }
    }

    public static void evaluatePeriodEnd() {
        int goalType = challengeGoals[3 * challengeIndex];
        if (matchPeriod == 1) {
            if (goalType == 128) {
                int index = 3 * challengeIndex + 1;
                int homeTarget = challengeGoals[index++];
                int awayLimit;
                // An away limit of 0 demands both a home lead and at least one goal from the
                // target scorer by half time.
                if ((awayLimit = challengeGoals[index]) == 0) {
                    if (GameState.homeTeam.score > GameState.awayTeam.score && countHomeGoals(homeTarget) > 0) {
                        challengeResult = 1;
                        return;
                    }
                    challengeResult = -1;
                    return;
                }
                if (GameState.awayTeam.score > awayLimit) {
                    challengeResult = -1;
                    return;
                }
                if (GameState.homeTeam.score >= homeTarget) {
                    challengeResult = 1;
                    return;
                }
            }
        } else if (matchPeriod == 2) {
            if (goalType != 256 && goalType != 1024) {
                // Scenarios that cannot go to extra time fail if still undecided when the second
                // half ends.
                if (challengeResult == 0) {
                    challengeResult = -1;
                    return;
                }
            } else {
                if (GameState.homeTeam.score > GameState.awayTeam.score) {
                    challengeResult = 1;
                    return;
                }
                if (GameState.homeTeam.score < GameState.awayTeam.score) {
                    challengeResult = -1;
                    return;
                }
            }
        } else if (matchPeriod == 3) {
            if (goalType == 256) {
                if (GameState.homeTeam.score > GameState.awayTeam.score) {
                    challengeResult = 1;
                    return;
                }
                if (GameState.homeTeam.score < GameState.awayTeam.score) {
                    challengeResult = -1;
                    return;
                }
            }
        } else if (matchPeriod == 4) {
            if (goalType == 8) {
                if (GameState.homeTeam.score > GameState.awayTeam.score) {
                    challengeResult = 1;
                    return;
                }
                if (GameState.homeTeam.score < GameState.awayTeam.score) {
                    challengeResult = -1;
                    return;
                }
            } else if (goalType == 32 || goalType == 256 || goalType == 1024) {
                // In the second extra-time period, anything but a home lead fails these types, a
                // draw included.
                if (GameState.homeTeam.score > GameState.awayTeam.score) {
                    challengeResult = 1;
                    return;
                }
                challengeResult = -1;
                return;
            }
        } else if (matchPeriod == 99 && (goalType == 16 || goalType == 8 || goalType == 64)) {
            if (GameState.homeTeam.score > GameState.awayTeam.score) {
                challengeResult = 1;
                return;
            }
            challengeResult = -1;
        }
    }

    /**
     * Goal records are 6 bytes each: byte 0 is the side (0 for home) and byte 1 the scorer. Only
     * records up to the current total goals are scanned.
     */
    private static int countHomeGoals(int scorer) {
        int count = 0;
        for (int i = 0; i < GameState.homeTeam.score + GameState.awayTeam.score; i++) {
            if (goalRecords[i * 6] == 0 && goalRecords[i * 6 + 1] == (byte) scorer) {
                count++;
            }
        }
        return count;
    }

    private static void resetBestRanks() {
        for (int i = 0; i < bestRanks.length; i++) {
            bestRanks[i] = 5;
        }
    }

    private static void updateScenarioRank() {
        int goalType = challengeGoals[3 * challengeIndex];
        int setupIndex = 12 * challengeIndex;
        int thresholdIndex = 5 * challengeIndex;
        int homeScored = GameState.homeTeam.score - challengeSetup[setupIndex + 3];
        int awayScored = GameState.awayTeam.score - challengeSetup[setupIndex + 4];
        // Extra-time clocks count from 0, so 90 is added to turn them into match minutes. This
        // changes minutes itself.
        if (matchPeriod >= 3) {
            minutes += 90;
        }
        int startMinute = challengeSetup[setupIndex + 5];
        // The start minute is capped at 90 so extra-time starts are measured from the end of
        // normal time.
        int minutesPlayed = minutes - (startMinute > 90 ? 90 : startMinute);
        // For example, 9 kicks give 5 rounds and 10 kicks give 6.
        int penaltyRounds = (GameState.penaltyCount + 2) / 2;
        // Rank 0 is the best, 4 the worst
        rankLevel = 4;
        switch (goalType) {
            case 1:
            case 2:
                for (int i = 0; i < 5; i++) {
                    if (GameState.homeTeam.score - GameState.awayTeam.score >= rankThresholds[thresholdIndex + i]) {
                        rankLevel = i;
                        break;
                    }
                }
                break;
            case 4:
            case 128:
                {
                    int goals = countHomeGoals(challengeGoals[3 * challengeIndex + 1]);
                    for (int i = 0; i < 5; i++) {
                        if (goals >= rankThresholds[thresholdIndex + i]) {
                            rankLevel = i;
                            break;
                        }
                    }
                    break;
                }
            case 8:
                if (matchPeriod == 4) {
                    rankLevel = 0;
                    break;
                }
                if (matchPeriod == 99) {
                    // The scan starts at 1 because rank 0 is reserved for winning in the second
                    // extra-time period.
                    for (int i = 1; i < 5; i++) {
                        if (penaltyRounds <= rankThresholds[thresholdIndex + i]) {
                            rankLevel = i;
                            break;
                        }
                    }
                }
                break;
            case 16:
            case 64:
                for (int i = 0; i < 5; i++) {
                    if (penaltyRounds <= rankThresholds[thresholdIndex + i]) {
                        rankLevel = i;
                        break;
                    }
                }
                break;
            case 32:
                // High nibble holds goals scored, low nibble goals conceded
                if (awayScored == 0) {
                    for (int i = 0; i < 3; i++) {
                        // For example, a threshold of 0x21 reaches that rank with a clean sheet
                        // and at least 2 goals. Ranks 3 and 4 instead allow at most the low-nibble
                        // number conceded.
                        if (homeScored << 4 >= (rankThresholds[thresholdIndex + i] & 0xf0)) {
                            rankLevel = i;
                            break;
                        }
                    }
                    break;
                }
                for (int i = 3; i < 5; i++) {
                    if (awayScored <= (rankThresholds[thresholdIndex + i] & 0xf)) {
                        rankLevel = i;
                        break;
                    }
                }
                break;
            case 256:
            case 1024:
                if (matchPeriod == 2) {
                    rankLevel = 0;
                    break;
                }
                if (matchPeriod == 3) {
                    for (int i = 1; i < 4; i++) {
                        if (minutesPlayed <= rankThresholds[thresholdIndex + i]) {
                            rankLevel = i;
                            break;
                        }
                    }
                    break;
                }
                rankLevel = 4;
                break;
            case 512:
                for (int i = 0; i < 5; i++) {
                    if (homeScored >= rankThresholds[thresholdIndex + i]) {
                        rankLevel = i;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        // A tie with the stored best also saves.
        if (rankLevel <= bestRanks[challengeIndex]) {
            bestRanks[challengeIndex] = rankLevel;
            saveGame(true);
        }
    }

    private static void drawFormations() {
        GameApp.pitchScreen.sprite.drawFrame(screenGraphics, 1, 0, 9, 57, 0, 0);
        setBounds(-11, 60, 112, 58);
        for (int i = 0; i < 11; i++) {
            Slot player;
            if ((player = GameState.teams[0].players[i]).status == 0) {
                // Pitch x is halved around -16 and both coordinates are scaled by 32 before
                // projection.
                computePoint(1, -((-16 + (player.posX + 16) / 2) << 5), player.posY << 5);
                byte position;
                // Player data is 14 bytes per player and 294 per side. Byte 13 picks the marker
                // frame, capped at 34.
                byte frame = (position = squadRecords[i * 14 + 13]) > 33 ? (byte) 34 : position;
                GameApp.pitchScreen.sprite.drawRegion(screenGraphics, 1 + frame, pitchPointX - 3, pitchPointY - 3, 0, 0, 0);
            }
        }
        setBounds(-11, 102, 112, 58);
        for (int i = 0; i < 11; i++) {
            Slot player;
            if ((player = GameState.teams[1].players[i]).status == 0) {
                computePoint(0, -((-16 + (player.posX + 16) / 2) << 5), player.posY << 5);
                byte position;
                byte frame = (position = squadRecords[294 + i * 14 + 13]) > 33 ? (byte) 34 : position;
                GameApp.pitchScreen.sprite.drawRegion(screenGraphics, 35 + frame, pitchPointX - 3, pitchPointY - 3, 0, 0, 0);
            }
        }
    }

    private static void drawDialogPage(boolean drawBackground) {
        GameApp screen = GameApp.dialogScreen;
        if (drawBackground) {
            drawView(viewLeft, viewTop);
        } else {
            GameApp.dialogScreen.sprite.drawFrame(screenGraphics, 2, 0, 9, 57, 0, 0);
        }
        screen.setAnimation(dialogPage - 1, false);
        screen.sprite.draw(screenGraphics, 58, 137, false, false, screen.frame, 0);
        screen.advance();
        if (screen.finished) {
            GameState.closeDialog(0);
            // Page 1 moves on to page 2. After any later page, an intro returns to page 1;
            // otherwise 0 closes the dialog.
            if (dialogPage == 1) {
                dialogPage++;
                return;
            }
            if (halfTimeFlag) {
                dialogPage = 1;
                return;
            }
            dialogPage = 0;
        }
    }

    private static void loadScenarioTeam(int side, int teamId, int kit) {
        // Team table entries are 15 bytes starting at 208. Each holds a name offset (short)
        // followed by the name length.
        int offset = 208 + 15 * challengeTeamIds[teamId];
        short nameOffset = readShort(teamData, offset);
        offset += 2;
        byte nameLength = teamData[offset];
        teamNames[side] = readString(nameOffset, nameLength);
        // Each kit byte holds the first kit's colour in the high nibble, the second kit's in the low one
        int kitOffset = 11 * teamId + 6;
        int packed = scenarioData[kitOffset++] & 0xff;
        int firstShirt = packed >> 4;
        int secondShirt = packed & 0xf;
        packed = scenarioData[kitOffset++] & 0xff;
        int firstShorts = packed >> 4;
        int secondShorts = packed & 0xf;
        packed = scenarioData[kitOffset++] & 0xff;
        int firstSocks = packed >> 4;
        int secondSocks = packed & 0xf;
        packed = scenarioData[kitOffset++] & 0xff;
        int firstTrim = packed >> 4;
        int secondTrim = packed & 0xf;
        if (side == 0) {
            homeFormation = scenarioData[kitOffset];
            GameState.homeTeam.applyFormation(homeFormation);
        } else {
            awayFormation = scenarioData[kitOffset];
            GameState.awayTeam.applyFormation(awayFormation);
        }
        if (kit == 0) {
            shirtColors[side] = (byte) firstShirt;
            Hud.buildPlayerSprite(side, 19, firstShirt, firstShorts, firstSocks, 19, 19, false, timeOfDay == 1, firstTrim, 0);
        } else {
            shirtColors[side] = (byte) secondShirt;
            Hud.buildPlayerSprite(side, 19, secondShirt, secondShorts, secondSocks, 19, 19, false, timeOfDay == 1, secondTrim, 0);
        }
        // Both shirt colours of the away team are kept, not just the one in use.
        if (side == 1) {
            awayShirtColors[0] = (byte) firstShirt;
            awayShirtColors[1] = (byte) secondShirt;
        }
        loadScenarioSquad(side, teamId);
        int variants = 0;
        byte[][] variantKeys = new byte[22][4];
        for (int i = 0; i < 11; i++) {
            int base = side * 294 + i * 14;
            int looks;
            // Looks byte: skin in bits 6-7, hair colour in bits 4-5, hair style in bits 2-3.
            byte hairStyle = (byte) ((looks = squadRecords[base + 9] & 0xff) >> 2 & 3);
            byte skin = (byte) ((looks >> 6 & 3) + 12);
            byte hair = (byte) ((looks >> 4 & 3) + 15);
            // Hair style 2 draws the hair in the skin colour.
            if (hairStyle == 2) {
                hair = skin;
            }
            // Flags are tested in priority order: 0x20, then 0x10, then 2, then 4, then a zero
            // first byte. Only the first match counts.
            int accessory = 0;
            if ((squadRecords[base + 6] & 0x20) != 0) {
                accessory = 5;
            } else if ((squadRecords[base + 6] & 0x10) != 0) {
                accessory = 4;
            } else if ((squadRecords[base + 6] & 2) != 0) {
                accessory = 3;
            } else if ((squadRecords[base + 6] & 4) != 0) {
                accessory = 2;
            } else if (squadRecords[base] == 0) {
                accessory = 1;
            }
            // The first player of each side also gets its own image in slot 2 + side.
            if (i == 0) {
                Hud.buildPlayerSprite(2 + side, 6, 6, 6, 6, skin, hair, hairStyle == 1, timeOfDay == 1, firstTrim, accessory);
            }
            // Players sharing the same looks reuse an already built image slot
            boolean reused = false;
            // Image slots run from 6 + 22 * side, one per distinct combination of hair, skin,
            // accessory and hair style.
            for (int j = 1; j < variants; j++) {
                if (variantKeys[j][0] == hair && variantKeys[j][1] == skin && variantKeys[j][2] == accessory && variantKeys[j][3] == hairStyle) {
                    reused = true;
                    // Overwrites the looks byte with an image slot index, so the looks must be
                    // read from freshly loaded squad data.
                    squadRecords[base + 9] = (byte) (6 + 22 * side + j);
                    break;
                }
            }
            if (!reused) {
                variantKeys[variants][0] = hair;
                variantKeys[variants][1] = skin;
                variantKeys[variants][2] = (byte) accessory;
                variantKeys[variants][3] = hairStyle;
                boolean lit = timeOfDay == 1;
                if (kit == 0) {
                    Hud.buildPlayerSprite(6 + 22 * side + variants, 19, firstShirt, firstShorts, firstSocks, skin, hair, hairStyle == 1, lit, firstTrim, accessory);
                } else {
                    Hud.buildPlayerSprite(6 + 22 * side + variants, 19, secondShirt, secondShorts, secondSocks, skin, hair, hairStyle == 1, lit, secondTrim, accessory);
                }
                squadRecords[base + 9] = (byte) (6 + 22 * side + variants);
                variants++;
            }
        }
    }
    public static long lastFrameTime = 0L;
    public static int nextTrack;

    // Reads the 11 entries of one side from the roster data into the names and card info tables.
    private static void loadScenarioSquad(int side, int squad) {
        for (int slot = 0; slot < 11; slot++) {
            if (slot >= 11) {
                slotNames[side][slot] = slotNames[side][slot - 4];
            } else {
                // Each side holds 21 slots of 14 bytes (stride 294), and only the first 11 are
                // filled here; for example, side 1, slot 2 starts at 294 + 28 = 322.
                int infoOffset = side * 294 + (slot * 14);
                // Side 0 records are 10 bytes and side 1 records are 5, with side 1 squads
                // numbered from 14. For example, side 0, squad 2, slot 3 gives 308 + 10 * 25 =
                // 558, and side 1, squad 14, slot 0 gives 1848.
                int offset = side == 0 ? 308 + 10 * (squad * 11 + slot) : 1848 + 5 * ((squad - 14) * 11 + slot);
                // The mask makes the name offset unsigned, so offsets up to 65535 stay positive.
                int nameOffset = readShort(scenarioData, offset) & 65535;
                int lengthPos = offset + 2;
                // The high nibble is the name length (0 to 15), and the low nibble is kept in
                // squadRecords slot 7.
                int packed = scenarioData[lengthPos] & 255;
                int nameLength = packed >> 4;
                int pos = lengthPos + 1;
                slotNames[side][slot] = readScenarioString(nameOffset, nameLength);
                if (side == 0) {
                    // Nibble values are stored inverted as 7 - n, so a raw 0 becomes 7 and a raw
                    // 15 becomes -8.
                    squadRecords[infoOffset + 2] = (byte) (7 - (((scenarioData[pos] >> 4) & 15) & 15));
                    squadRecords[infoOffset + 3] = (byte) (7 - (scenarioData[pos] & 15));
                    int secondPos = pos + 1;
                    squadRecords[infoOffset + 1] = (byte) (7 - (((scenarioData[secondPos] >> 4) & 15) & 15));
                    squadRecords[infoOffset + 0] = (byte) (7 - (scenarioData[secondPos] & 15));
                    int thirdPos = secondPos + 1;
                    squadRecords[infoOffset + 10] = (byte) (7 - (((scenarioData[thirdPos] >> 4) & 15) & 15));
                    squadRecords[infoOffset + 11] = (byte) (7 - (scenarioData[thirdPos] & 15));
                    int fourthPos = thirdPos + 1;
                    // This byte feeds two fields: its value mod 8 and its low nibble.
                    squadRecords[infoOffset + 12] = (byte) ((scenarioData[fourthPos] & 255) % 8);
                    squadRecords[infoOffset + 5] = (byte) (scenarioData[fourthPos] & 15);
                    pos = fourthPos + 1;
                    squadRecords[infoOffset + 6] = scenarioData[pos];
                    pos++;
                } else {
                    // Side 1 records carry no attribute bytes, so fixed values stand in and pos
                    // still points just past the length byte.
                    squadRecords[infoOffset + 2] = 5;
                    squadRecords[infoOffset + 3] = 5;
                    squadRecords[infoOffset + 1] = 5;
                    squadRecords[infoOffset + 0] = 5;
                    squadRecords[infoOffset + 10] = 5;
                    squadRecords[infoOffset + 11] = 5;
                    squadRecords[infoOffset + 12] = 0;
                    squadRecords[infoOffset + 13] = 0;
                    squadRecords[infoOffset + 5] = 0;
                    squadRecords[infoOffset + 6] = 0;
                }
                squadRecords[infoOffset + 7] = (byte) (packed & 15);
                squadRecords[infoOffset + 8] = (byte) slot;
                // On both sides the last two record bytes sit at pos and pos + 1, so pos must
                // already be past any side 0 attribute bytes.
                squadRecords[infoOffset + 9] = scenarioData[pos];
                squadRecords[infoOffset + 13] = scenarioData[pos + 1];
                // This runs after every field of the slot is written.
                randomizeStance(side, slot);
            }
        }
    }

    /**
     * Names start at byte 2618 of the roster data, one byte per char (0 to 255). A length of 0
     * gives an empty string.
     */
    private static String readScenarioString(int offset, int length) {
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            chars[i] = (char) (scenarioData[i + 2618 + offset] & 255);
            i++;
        }
        return new String(chars, 0, i);
    }

    private static String buildTitleLine() {
        // Each active slot owns 12 pair entries, and only the first two are read here.
        int base = 12 * activeSlot;
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            int teamNumber = challengeSetup[base + i];
            // Item records are 15 bytes from byte 208: a 2-byte name offset, then the name length.
            int offset = 208 + challengeTeamIds[teamNumber] * 15;
            short nameOffset = readShort(teamData, offset);
            int lengthPos = offset + 2;
            names[i] = readString(nameOffset, teamData[lengthPos]);
        }
        return new StringBuffer().append(names[0]).append(" ").append(strings[429]).append(" ").append(names[1]).toString();
    }

    private static void updateCheatMode() {
        if (!cheatActive) {
            // Progress restarts on the frame where screenFrame is 1.
            if (screenFrame == 1) {
                cheatIndex = 0;
            }
            // A correct key advances by one step, and any other new key press resets. The
            // completion check below runs before the next read, so cheatIndex never indexes past
            // the sequence.
            if (isKeyPressed(cheatSequence[cheatIndex])) {
                cheatIndex++;
            } else if (anyKeyPressed()) {
                cheatIndex = 0;
            }
            // Once set, the flag is never cleared in this method, so the banner is drawn every
            // later frame.
            if (cheatIndex == cheatSequence.length) {
                cheatActive = true;
            }
        }
        if (cheatActive) {
            screenGraphics.setClip(0, 0, 176, 220);
            screenGraphics.setColor(16711680);
            screenGraphics.drawString("Cheat mode enabled", 0, 20, 0);
        }
    }

    private static void updateDebugMenu() {
        // The debug menu only works while GameState.mode is 0.
        if (GameState.phase != 0) {
            return;
        }
        if (isKeyPressed(4096)) {
            debugMenuOpen = !debugMenuOpen;
            if (!debugMenuOpen) {
                // Closing the menu asks for a full redraw so its text does not stay on screen.
                showFullHud = true;
            }
        }
        if (debugMenuOpen) {
            fillScreen(0);
            screenGraphics.setColor(16777215);
            screenGraphics.drawString(strings[477], 0, 0, 0);
            screenGraphics.drawString(strings[478], 0, 24, 0);
            screenGraphics.drawString(strings[479], 0, 36, 0);
            screenGraphics.drawString(strings[480], 0, 48, 0);
            screenGraphics.drawString(strings[481], 0, 60, 0);
            screenGraphics.drawString(strings[487], 0, 72, 0);
            screenGraphics.drawString(strings[488], 0, 84, 0);
            screenGraphics.drawString(strings[489], 0, 120, 0);
            screenGraphics.drawString(strings[490], 0, 96, 0);
            screenGraphics.drawString(strings[491], 0, 108, 0);
            if (isKeyPressed(64)) {
                GameState.homeTeam.score = 3;
                GameState.awayTeam.score = 0;
                matchPeriod = 99;
                endPeriod();
                debugMenuOpen = false;
            } else if (isKeyPressed(256)) {
                GameState.homeTeam.score = 0;
                GameState.awayTeam.score = 0;
                matchPeriod = 99;
                endPeriod();
                debugMenuOpen = false;
            } else if (isKeyPressed(4)) {
                GameState.homeTeam.score = 0;
                GameState.awayTeam.score = 3;
                matchPeriod = 99;
                endPeriod();
                debugMenuOpen = false;
            } else if (isKeyPressed(1)) {
                GameState.homeTeam.score++;
                if (challengeMode) {
                    evaluateResult();
                }
                GameState.startSetPiece(1, 1, 0, 0);
                debugMenuOpen = false;
            } else if (isKeyPressed(16)) {
                GameState.awayTeam.score++;
                if (challengeMode) {
                    evaluateResult();
                }
                GameState.startSetPiece(1, 0, 0, 0);
                debugMenuOpen = false;
            } else if (isKeyPressed(128)) {
                // selectedPlayer must be set before startSetPiece, which is called after it.
                GameState.selectedPlayer = GameState.awayTeam.players[6];
                if (randomRange(0, 4) == 1) {
                    // This is the same object as selectedPlayer, so both fields land on one
                    // player.
                    Slot player = GameState.selectedPlayer;
                    GameState.selectedPlayer.foulState = 1;
                    player.cardState = 1;
                }
                GameState.startSetPiece(7, GameState.homeTeam.side, GameApp.ball.worldX, GameApp.ball.worldY);
                // projectToScreen fills projectedX and projectedY, which the following
                // setTargetPosition call reads, so the order matters.
                projectToScreen(GameApp.ball.worldX, GameApp.ball.worldY, 0);
                setTargetPosition(false, projectedX, projectedY, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(2)) {
                GameState.selectedPlayer = GameState.homeTeam.players[6];
                GameState.startSetPiece(7, GameState.awayTeam.side, GameApp.ball.worldX, GameApp.ball.worldY);
                projectToScreen(GameApp.ball.worldX, GameApp.ball.worldY, 0);
                setTargetPosition(false, projectedX, projectedY, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(32)) {
                GameState.startSetPiece(5, GameState.homeTeam.side, GameState.awayTeam.mirrored ? -134400 : 134400, GameApp.ball.worldY <= 0 ? -GameState.TOUCH_Y : GameState.TOUCH_Y);
                GameState.pendingAction = 4;
                projectToScreen(GameApp.ball.worldX, GameApp.ball.worldY, 0);
                setTargetPosition(false, projectedX, projectedY, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(8)) {
                GameState.startSetPiece(4, GameState.homeTeam.side, GameState.awayTeam.mirrored ? 119296 : -119296, GameApp.ball.worldY > 0 ? 10240 : -10240);
                GameState.pendingAction = 4;
                projectToScreen(GameApp.ball.worldX, GameApp.ball.worldY, 0);
                setTargetPosition(false, projectedX, projectedY, 1, -1);
                debugMenuOpen = false;
            }
            // Any option that closed the menu also forces a redraw.
            if (!debugMenuOpen) {
                showFullHud = true;
            }
            drawTabBar();
        }
    }

    private static void drawTabBar() {
        screenGraphics.setClip(0, 0, 176, 220);
        for (int i = 0; i < 9; i++) {
            // Draws one page of 9 icons at x 88, with y running from 17 to 153. The page number
            // selects frames 0 to 8 or 9 to 17.
            GameApp.uiSprites.sprite.drawRegion(screenGraphics, i + (tabIndex * 9), 88, (i * 17) + 17, 0, 0, 0);
        }
        // The page switch is seen only on the next frame, because drawing happens first. Past page
        // 1 it wraps to 0.
        if (isKeyPressed(2048)) {
            tabIndex++;
        }
        if (tabIndex > 1) {
            tabIndex = 0;
        }
    }

    private static void updateComboUnlock() {
        if (!comboDone) {
            if (screenFrame == 1) {
                comboStep = 0;
            }
            // The sequence is 1024, 128, 2, 1024. Only one step can advance per call.
            if ((comboStep == 0 && isKeyPressed(1024)) || ((comboStep == 1 && isKeyPressed(128)) || ((comboStep == 2 && isKeyPressed(2)) || (comboStep == 3 && isKeyPressed(1024))))) {
                comboStep++;
            } else if (anyKeyPressed()) {
                comboStep = 0;
            }
            if (comboStep == 4) {
                comboDone = true;
                // Finishing the combo clears every flag bit.
                lockedTeamBits = 0;
            }
        }
        if (comboDone) {
            screenGraphics.setClip(0, 0, 176, 220);
            screenGraphics.setColor(16777215);
            screenGraphics.drawString(strings[486], 0, 180, 0);
        }
    }

    @Override // javax.microedition.lcdui.Canvas
    public final void hideNotify() {
        hidden = true;
        // Keys held while hidden would otherwise stay down after the canvas returns.
        keysDown = 0;
        if (screenState == 4 || (screenState == 2 && currentScreen == 50)) {
            if (screenState == 2 && currentScreen == 50) {
                pausedInReplay = true;
            } else {
                // Play screens fall back to state 2 and screen 3 with matchPaused, while screen 50 in
                // state 2 is only marked as loading.
                setScreenState(2);
            }
            changeScreen(3);
            matchPaused = true;
        }
        try {
            // Only these tracks are remembered for resuming when shown again.
            if (currentTrack == 12 || currentTrack == 0 || currentTrack == 10 || currentTrack == 10) {
                resumePending = true;
                savedTrack = currentTrack;
            }
            // Exceptions from stopping playback are swallowed so hiding always completes.
            stopSound();
        } catch (Exception e) {
        }
    }

    @Override // javax.microedition.lcdui.Canvas
    public final void showNotify() {
        hidden = false;
        settingsTopRow = 0;
        isDirty = true;
        if (screenState == 5 && !firstRun) {
            loadingClearPending = true;
        }
        // activeSlot is recomputed on every show and picks which 12 pair entries buildTitleLine
        // reads.
        activeSlot = 0;
        if (currentScreen == 101) {
            mainMenuTopRow = 0;
        }
        lineupTopRow = 0;
        if (screenState == 1) {
            activeSlot = 1;
        }
        if ((screenState == 2 && (currentScreen == 124 || currentScreen == 53) && activeSlot == 0) || screenState == 9) {
            activeSlot = 1;
        }
        if (soundOn && resumePending) {
            // Only track 12 is replayed, but the resume request is dropped in every case.
            if (savedTrack == 12 && screenState != 6 && currentScreen != 3) {
                playSound(savedTrack);
            }
            resumePending = false;
        }
        // Waits 3 frames after being shown.
        delayFrames = 3;
    }

	public static int animProgress;

	public static int animStart;

	public static int cursorX2;
	public static int draws;

	// Handles key input for the screen that is currently shown.
	private static void handleKeys() {
		switch (currentScreen) {
			case 110:
				activeSlot = cycleSelection(1, 16, activeSlot, 2, true);
				if (isKeyPressed(4096)) {
					if (competitionId == 6)
						changeScreen(101);
					else
						changeScreen(129);
				} else if (isKeyPressed(8448)) {
					// Cell counts: competitionId 2 uses 16, 1 and 3 use 32, 4 uses 32 or 16 by
					// skipsLast16, 5 takes leagueSizes[leagueIndex], and 6 and up use 56.
					if (activeSlot == 0) {
						if (competitionId <= 3) {
							if (competitionId == 2)
								entrantCount = 16;
							else
								entrantCount = 32;
							resetCompetition();
							knockoutPhase = false;
							returnLeg = false;
							changeScreen(123);
						} else if (competitionId < 6) {
							showLeagueRules = true;
							dialogVariant = 3;
							if (competitionId != 5)
								entrantCount = 32 - skipsLast16 * 16;
							else
								entrantCount = leagueSizes[leagueIndex];
							allocSchedule();
							clearSlots();
							resetSeason();

							if (competitionId == 5) {
								buildNationalLeagueSchedule();
								changeScreen(123);
							} else {
								buildSchedule();
								changeScreen(123);
							}
						} else {
							entrantCount = 56;
							resetCompetition();
							knockoutPhase = false;
							returnLeg = false;
							allocSchedule();
							buildSchedule();
							changeScreen(123);
						}

						returnScreen = 110;
						showRules = true;
						dialogVariant = 3;
						clearPlayerStats();
					} else if (canContinue && stage >= 0) {
						changeScreen(114);
						loadTeamRecord(0, slotTeams[userSlot], 0);
					}
				}
				break;
			case 114:
			case 126:
				if (isKeyPressed(2048) && (stage > 0 && (stage != 15 || competitionKind != 4) || returnLeg)) {
					// statPage cycles 0, 1, 2, 3 and back to 0, and the row offset restarts with
					// each step.
					statPage = ++statPage % 4;
					rowOffset = 0;
				}

				if (isKeyPressed(8448)) {
					if (currentScreen == 114) {
						if (competitionKind == 1) {
							extraTimeOnDraw = shootoutOnDraw = stage > 2 && (competitionId != 3 || returnLeg || stage == 6);

							if (stage == 7) {
								stage++;
								changeScreen(111);
							} else {
								changeScreen(116);
								listCupFixtures();
								if (slotTeams[currentIds[1]] != -1)
									loadTeamRecord(1, slotTeams[currentIds[1]], 0);
								knockoutPhase = stage >= 3;
							}
						} else if (competitionKind == 4) {
							extraTimeOnDraw = shootoutOnDraw = stage > 17;

							if (stage == 18) {
								stage++;
								changeScreen(111);
							} else {
								changeScreen(116);
								prepareWorldCupRound();
								if (slotTeams[currentIds[1]] != -1)
									loadTeamRecord(1, slotTeams[currentIds[1]], 0);
								knockoutPhase = stage > 17;
							}
						} else if ((stage == (entrantCount >> 1) - 1 && competitionId != 5)
								|| (stage == (leagueSizes[leagueIndex] - 1) * 2 && competitionId == 5)) {
							stage++;
							changeScreen(122);
						} else {
							changeScreen(116);
							if (competitionId == 5)
								listNationalLeagueFixtures();
							else
								listClubLeagueFixtures();
						}
						// GameState.homeSide is 0 when userIsHome is set, otherwise 1. awaySide is always
						// the other one.
						GameState.homeSide = userIsHome ? 0 : 1;
						GameState.awaySide = 1 - GameState.homeSide;
					} else {
						if (competitionKind == 4 && (stage == 14 || stage == 18)) {
							prepareWorldCupRound();
							stage++;
						}
						statPage = 0;
						changeScreen(userEliminated ? 112 : 111);
					}
				} else if (isKeyPressed(4096) && currentScreen == 114)
					changeScreen(101);

				// rowOffset stays within 0 to 6 while a grid step is shown.
				if (statPage > 0) {
					if (isKeyPressed(1))
						rowOffset = rowOffset <= 0 ? 0 : --rowOffset;
					else if (isKeyPressed(16))
						rowOffset = rowOffset >= 6 ? 6 : ++rowOffset;
				} else {
					if (competitionKind == 1)
						activeSlot = cycleSelection(64, 4, activeSlot, entrantCount >> 2, false);
					else if (competitionKind == 2) {
						int prevSlot = activeSlot;
						if (competitionId == 5) {
							rowOffset = cycleSelection(1, 16, rowOffset, leagueSizes[leagueIndex] - 3, true);
						} else {
							rowOffset = cycleSelection(1, 16, rowOffset, (entrantCount >> 1) - 3, true);
							activeSlot = cycleSelection(64, 4, activeSlot, 2, false);
							if (prevSlot != activeSlot)
								buildStatLists();
						}
					} else {
						activeSlot = cycleSelection(64, 4, activeSlot, stage > 14 ? 4 : 8, false);
						if (stage < 15)
							if (activeSlot == 0)
								rowOffset = cycleSelection(1, 16, rowOffset, 5, true);
							else
								rowOffset = cycleSelection(1, 16, rowOffset, 4, true);
					}
					if ((isKeyPressed(64) || isKeyPressed(4)) && competitionId != 5)
						rowOffset = 0;
				}
				break;
			case 115:
				if (isKeyPressed(8448)) {
					activeSlot = 0;
					// Stage 3 applies when skipsLast16 is even, stage 4 when it is odd.
					if ((stage == 3 + skipsLast16 % 2 && competitionKind == 1 && !returnLeg)
							|| ((stage == 14 || stage == 18) && competitionKind == 4))
						changeScreen(126);
					else if (userEliminated && stage > 17 && stage < 22 && (competitionId > 5))
						changeScreen(112);
					else if (stage == 22 && competitionId != 5) {
						if (lastResult == 1)
							changeScreen(112);
						else {
							stage = -1;
							changeScreen(113);
							awardTrophy();
							persistRecord(true, new StringBuffer().append("cl_sav").append(competitionId).toString());
							saveGame(true);
							syncLockInfo(true);
						}
					} else {
						confirmPending = true;
						changeScreen(competitionKind == 1 ? 111 : 114);
					}
				}
				break;
			case 106:
				if (isKeyPressed(8448)) {
					showLineup = false;
					lineupSide = 0;
					if (competitionKind == 0) {
						changeScreen(101);
						// teamResultCounts holds three counters per id: 3*id for a home win on goals,
						// 3*id+1 for a draw, and 3*id+2 otherwise.
						if (GameState.homeTeam.score > GameState.awayTeam.score
								&& teamResultCounts[3 * currentIds[0]] < 255)
							teamResultCounts[3 * currentIds[0]]++;
						else if (GameState.homeTeam.score == GameState.awayTeam.score
								&& teamResultCounts[3 * currentIds[0] + 1] < 255)
							teamResultCounts[3 * currentIds[0] + 1]++;
						else if (teamResultCounts[3 * currentIds[0] + 2] < 255)
							teamResultCounts[3 * currentIds[0] + 2]++;
					} else {
						// lastResult records the result from the home side: 3 ahead, 2 level, 1 behind.
						// Later screens test lastResult == 1 to route to screen 112.
						if (GameState.homeTeam.score > GameState.awayTeam.score)
							lastResult = 3;
						else if (GameState.homeTeam.score == GameState.awayTeam.score)
							lastResult = 2;
						else
							lastResult = 1;
						// The goals column of both teams takes the user's goals and the opponent's.
						userGoals = (byte) GameState.player.score;
						userConceded = (byte) GameState.opponent.score;
						if (ratingOffsets == null)
							ratingOffsets = new byte[10];
						// Each entry is the running mean of the per-match samples times 100. The
						// first match stores the sample, and later ones weight the old mean by
						// stage. Example at stage 1: old 100 and sample -1 give (-100 + 100) / 2 =
						// 0.
						for (int n = 0; n < 10; n++)
							if (stage == 0) {
								ratingOffsets[n] = (byte) (randomRange(-1, 1) * 100);
							} else {
								byte rnd = (byte) randomRange(-1, 1);
								ratingOffsets[n] = (byte) ((rnd * 100 + ratingOffsets[n] * stage) / (stage + 1));
							}
						// The user's squad in the stat lists: the goals and assists of its players
						// in this match (by squad index; own goals aside), and each starter's
						// rating (out of 10) as a running mean like the other teams'.
						for (int n = 0; n < goalCount && n < 100; n++)
							if (goalRecords[n * 6] == 0 && goalRecords[n * 6 + 2] == 0) {
								squadGoals[goalRecords[n * 6 + 1]]++;
								if (goalRecords[n * 6 + 5] != -1)
									squadAssists[goalRecords[n * 6 + 5]]++;
							}
						for (int n = 0; n < 11; n++)
							squadRatings[n] = (short) ((GameState.homeTeam.players[n].matchRating * 100 + squadRatings[n] * stage) / (stage + 1));
						// This uses the same three-counter layout indexed by team id. Through 3
						// - lastResult, lastResult 3, 2 and 1 land on offsets 0, 1 and 2.
						if (teamResultCounts[3 * slotTeams[currentIds[0]] + 3 - lastResult] < 255)
							teamResultCounts[3 * slotTeams[currentIds[0]] + 3 - lastResult]++;
						if (competitionKind == 1) {
							playCupRound();
							// For competitionId 3, returnLeg marks a repeat of the current stage.
							// From stage 0 the sequence runs 0, 1, 2, 2 again, 1, 0, then 3, 3
							// again, 4, 4 again, 5, 5 again, 6, 7. Other stage indexes step by
							// one.
							if (competitionId == 3)
								if (stage == 0 && returnLeg) {
									stage += 3;
									returnLeg = false;
								} else if (stage == 2 || (stage < 2 && stage >= 0 && returnLeg)) {
									if (returnLeg) {
										stage--;
									}
									returnLeg = true;
								} else if (stage > 2 && stage < 6 && !returnLeg)
									returnLeg = true;
								else {
									stage++;
									returnLeg = false;
								}
							else {
								stage++;
							}
							// This runs after the step above, so with skipsLast16 1 a result of 3
							// always goes on to 4.
							if (stage == 3 && skipsLast16 == 1)
								stage++;
						} else if (competitionKind == 4) {
							playWorldCupRound();
							stage++;
						} else {
							stage++;
							if (competitionId == 5) {
								playNationalLeagueRound();
							} else {
								playClubLeagueRound();
							}
						}
					}
					if (competitionKind == 1 || competitionKind == 4) {
						changeScreen(115);
					} else {
						if (competitionKind == 2) {
							confirmPending = true;
							changeScreen(122);
						} else {
							changeScreen(101);
						}
					}

					saveGame(true);
				}
				if (isKeyPressed(2048) && !shootoutMode)
					showLineup = !showLineup;
				if (showLineup)
					lineupSide = cycleSelection(4, 4, lineupSide, 2, true);
				break;
			case 122:
				if (competitionId != 5 && stage == (entrantCount >> 1)) {
					rankClubLeague();
					// This exchanges the card types at order[14] and order[17], and at order[15]
					// and order[16]. The home card may move, so userSlot is found again by its
					// type below, and the first cell holding that type wins.
					short cardA = slotTeams[order[14]];
					short cardB = slotTeams[order[15]];
					short picked = slotTeams[userSlot];
					slotTeams[order[14]] = slotTeams[order[17]];
					slotTeams[order[15]] = slotTeams[order[16]];
					slotTeams[order[17]] = cardA;
					slotTeams[order[16]] = cardB;
					for (int n = 0; n < entrantCount; n++)
						if (picked == slotTeams[n]) {
							currentIds[0] = n;
							userSlot = n;
							break;
						}
					clearPlayerStats();
					resetSeason();
					stage = 0;
					dialogVariant = 0;
					showLeagueRules = false;
					showRules = false;
					if (userRank == 0) {
						dialogVariant = 1;
						changeScreen(113);
						awardTrophy();
						persistRecord(true, new StringBuffer().append("cl_sav").append(competitionId).toString());
						saveGame(true);
						syncLockInfo(true);
					} else {
						if (userRank == 14 || userRank == 15)
							dialogVariant = -1;
						if (userRank == 16 || userRank == 17)
							dialogVariant = 2;
						changeScreen(123);
					}
				} else if (competitionId == 5 && stage == (leagueSizes[leagueIndex] - 1) * 2 + 1) {
					rankNationalLeague();
					short picked = slotTeams[userSlot];
					for (int n = 0; n < entrantCount; n++)
						if (picked == slotTeams[n]) {
							currentIds[0] = n;
							userSlot = n;
							break;
						}
					clearPlayerStats();
					resetSeason();
					stage = 0;
					dialogVariant = 0;
					showLeagueRules = false;
					showRules = false;
					if (userRank == 0) {
						dialogVariant = 1;
						changeScreen(113);
						awardTrophy();
						persistRecord(true, new StringBuffer().append("cl_sav").append(competitionId).append(leagueIndex)
								.toString());
						saveGame(true);
						syncLockInfo(true);
					} else {
						changeScreen(123);
					}
				} else {
					if (stage == 0) {
						if (competitionId == 5) {
							listNationalLeagueFixtures();
						} else {
							listClubLeagueFixtures();
						}
						changeScreen(114);
						return;
					}
					if (competitionId == 5) {
						rankNationalLeague();
					} else {
						rankClubLeague();
					}
					changeScreen(115);
				}
				break;
			case 120: {
				// On trainingMode 2 or 6 the list is shorter, and m is shifted by 3 so the option
				// numbers match the full list.
				int n = trainingMode != 2 && trainingMode != 6 ? 0 : 1;
				int m = activeSlot = cycleSelection(1, 16, activeSlot, matchPaused ? n != 0 ? 2 : 5 : 7, true);
				if (trainingMode == 2 || trainingMode == 6)
					m += 3;

				if (isKeyPressed(68)) {
					if (m == 0) {
						foulsOn = !foulsOn;
					} else if (m == 1) {
						aimGuideOn = !aimGuideOn;
					} else if (m == 2) {
						radarOn = !radarOn;
					} else if (m == 3) {
						soundOn = !soundOn;

						if (!soundOn) {
							// Any exception from stopping playback is swallowed, so the toggle
							// still completes.
							try {
								stopSound();
							} catch (Exception ignored) {
							}
						} else
							playSound(9);
					}
				}

				if (isKeyPressed(8448)) {

					saveGame(true);
					if (m >= 4)
						if (m == 4)
							changeScreen(121);
						else if (m == 5)
							changeScreen(125);
						else if (m == 6) {
							changeScreen(102);
							returnScreen = 120;
						}

				}


				if (isKeyPressed(4096)) {
					saveGame(true);
					if (matchPaused) {
						changeScreen(3);
					} else
						changeScreen(101);
				}

				break;
			}
			case 121:
				if (isKeyPressed(4352))
					changeScreen(120);
				break;
			case 116:
				if (isKeyPressed(4096)) {
					changeScreen(114);
				} else if (isKeyPressed(8448))
					if (stage < 14 && competitionId > 5 && (slotTeams[currentIds[1 - GameState.homeSide]] == -1
							|| slotTeams[currentIds[GameState.homeSide]] == -1)) {
						if (slotTeams[currentIds[1 - GameState.homeSide]] == -1)
							teamStats[currentIds[1 - GameState.homeSide]][1] = -1;
						else
							teamStats[currentIds[GameState.homeSide]][1] = -1;
						lastResult = 0;
						playWorldCupRound();
						stage++;
						changeScreen(115);
					} else if (currentIds[1] == -1 && competitionId == 5) {
						lastResult = 0;
						stage++;
						playNationalLeagueRound();
						changeScreen(122);
					} else {
						pitchType = randomRange(0, 3);
						stadiumType = randomRange(0, 2);
						int roll = randomRange(0, 9);
						// Roll 1 gives mode 1, a roll divisible by 5 gives mode 2, and any other
						// roll gives 0. Only mode 0 turns timeOfDay off.
						weatherType = roll == 1 ? 1 : roll % 5 == 0 ? 2 : 0;
						timeOfDay = weatherType > 0 ? 1 : 0;
						changeScreen(104);
					}
				break;
			case 104:
				if (isKeyPressed(8448)) {
					updateColors();
					if (shootoutMode || isHidden) {
						trainingMode = 0;
						randomRange(0, 1);
						setScreenState(6);
					} else if (competitionKind == 0)
						changeScreen(102);
					else {
						tacticStyle = 2;
						attackLevel = 5;
						defenceLevel = 5;
						changeScreen(105);
					}
					if (competitionKind == 4 && stage < 15) {
						// Both copies of the 42 entries hold 0..20, since entry n gets n % 21.
						for (int n = 0; n < 42; n++)
							lineupOrder[n] = initialLineupOrder[n] = (byte) (n % 21);
					} else {
						for (int n = 0; n < 42; n++)
							lineupOrder[n] = initialLineupOrder[n] = (byte) (n % 21);
					}
					for (int n = 0; n < substitutionPairs.length; n++)
						substitutionPairs[n] = -1;
					// Both sides start with 3 free and 3 maximum.
					substitutionLimit[0] = substitutionsLeft[0] = 3;
					substitutionLimit[1] = substitutionsLeft[1] = 3;
				} else if (isKeyPressed(4096)) {
					if (competitionKind == 0) {
						changeScreen(isHidden ? 101 : 103);
					} else if (competitionKind == 1 || competitionKind == 2 || competitionKind == 4) {
						changeScreen(116);
					}
				} else if (isKeyPressed(68)) {
					int n;
					if (isKeyPressed(64)) {
						n = kitSelection - 1;
						kitSelection = n;
					} else {
						n = kitSelection + 1;
						kitSelection = n;
					}
					kitSelection = wrapIndex(n, 4);
					// kitSelection 0..3 gives one bit per side: kitSelection 2 gives side 0 argument
					// 1 and side 1 argument 0.
					loadTeamRecord(0, competitionKind == 0 ? currentIds[0] : slotTeams[currentIds[0]], kitSelection / 2);
					loadTeamRecord(1, competitionKind == 0 ? currentIds[1] : slotTeams[currentIds[1]], kitSelection % 2);
				}
				break;
			case 102:
				// Settings are applied on bit 256, on bit 8192 unless returnScreen is 120, or on bit
				// 4096 when returnScreen is 120. Otherwise bit 4096 alone goes back.
				if (!isKeyPressed(256) && (returnScreen == 120 || !isKeyPressed(8192))
						&& (returnScreen != 120 || !isKeyPressed(4096))) {
					if (isKeyPressed(4096)) {
						if (returnScreen == 120)
							changeScreen(returnScreen);
						else
							changeScreen(competitionKind == 0 ? 104 : returnScreen);
					}
				} else {
					saveGame(true);

					// Values left at their defaults (extraTimeOption 2, timeOfDay 2, stadiumType 3,
					// weatherType 3, ballType 5, pitchType 4) mean "pick at random" and are resolved
					// here.
					if (extraTimeOption == 2)
						extraTimeOption = randomRange(0, 1);
					if (timeOfDay == 2)
						timeOfDay = randomRange(0, 1);
					if (stadiumType == 3)
						stadiumType = randomRange(0, 2);
					// weatherType must be settled before ballType below. Mode 2 sets ballType
					// 5, which the next check then replaces with a random value. Below matchLoadCount
					// 3 the mode is always 0.
					if (weatherType == 3) {
						if (matchLoadCount < 3) {
							weatherType = 0;
						} else {
							int roll = randomRange(0, 9);
							weatherType = roll == 1 ? 1 : roll % 5 == 0 ? 2 : 0;
							if (weatherType != 0) {
								if (timeOfDay == 2) {
									timeOfDay = 1;
								}
							}
						}
						if (weatherType == 0) {
							ballType = 0;
						} else if (weatherType == 1) {
							ballType = 4;
						} else {
							ballType = 5;
						}
					}
					if (timeOfDay == 2)
						timeOfDay = randomRange(0, 1);
					if (ballType == 5)
						ballType = randomRange(0, 4);
					loadTeamRecord(0, currentIds[0], kitSelection / 2);
					loadTeamRecord(1, currentIds[1], kitSelection % 2);
					if (returnScreen == 120) {
						changeScreen(returnScreen);
						saveGame(true);
						return;
					} else if (competitionKind == 0) {
						tacticStyle = 2;
						attackLevel = 5;
						defenceLevel = 5;
						changeScreen(105);
					} else
						changeScreen(103);


					if (pitchType == 4)
						pitchType = randomRange(0, 3);


					// matchMinutes entries are multiplied by 60 * 1000, so an entry of 3 gives
					// 180000.
					matchLengthMillis = matchMinutes[matchLengthIndex] * 60 * 1000;


					if (competitionKind == 0)
						shootoutOnDraw = extraTimeOnDraw = extraTimeOption == 0;
				}
				break;
			case 105:
				if (isKeyPressed(2048)) {
					hasError = !hasError;
				}
				if (isKeyPressed(12544)) {
					if (tacticStyle == 2) {
						GameState.homeTeam.attackShift = minOffset;
						GameState.homeTeam.defenseShift = maxOffset;
					} else {
						// Shift binds looser than subtraction, so this is (5 - attackLevel) * 2.
						// attackLevel 7 gives -4, and defenceLevel 3 also gives -4 on the next line.
						// Preset 2 uses minOffset and maxOffset instead.
						GameState.homeTeam.attackShift = 5 - attackLevel << 1;
						GameState.homeTeam.defenseShift = defenceLevel - 5 << 1;
					}
					if (isKeyPressed(8448) && !matchPaused) {
						changeScreen(matchPaused ? 3 : 51);
						if (!matchPaused)
							squadCursorHidden = true;
					} else if (isKeyPressed(4096)) {
						changeScreen(matchPaused ? 3 : (competitionKind == 0 ? 102 : 104));
					}
				}
				if (activeSlot == 0 && isKeyPressed(68)) {
					int n;
					if (isKeyPressed(4)) {
						n = homeFormation + 1;
						homeFormation = n;
					} else {
						n = homeFormation - 1;
						homeFormation = n;
					}
					homeFormation = wrapIndex(n, formationCount);
					GameState.homeTeam.setFormation(homeFormation);
					isDirty = true;
				}
				if (activeSlot == 1) {
					// Every preset keeps attackLevel + defenceLevel at 10, and the manual edits below
					// restore that sum after each step.
					tacticStyle = cycleSelection(64, 4, tacticStyle, 5, false);
					if (tacticStyle == 4) {
						defenceLevel = 0;
						attackLevel = 10;
					} else if (tacticStyle == 3) {
						defenceLevel = 3;
						attackLevel = 7;
					} else if (tacticStyle == 2) {
						attackLevel = 5;
						defenceLevel = 5;
					} else if (tacticStyle == 1) {
						defenceLevel = 7;
						attackLevel = 3;
					} else if (tacticStyle == 0) {
						defenceLevel = 10;
						attackLevel = 0;
					}
				}
				if (activeSlot == 2) {
					if (isKeyPressed(4) && attackLevel < 10) {
						attackLevel++;
					} else if (isKeyPressed(64) && attackLevel > 0) {
						attackLevel--;
					}
					defenceLevel = 10 - attackLevel;
				} else if (activeSlot == 3) {
					if (isKeyPressed(4) && defenceLevel < 10) {
						defenceLevel++;
					} else if (isKeyPressed(64) && defenceLevel > 0) {
						defenceLevel--;
					}
					attackLevel = 10 - defenceLevel;
				}
				activeSlot = cycleSelection(1, 16, activeSlot, 2, true);
				break;
			case 131:
				if (isKeyPressed(8448)) {
					if (ballType == 5) {
						ballType = randomRange(0, 4);
					}
					loadTeamRecord(0, 10, 0);
					loadTeamRecord(1, 10, 0);
					if (activeSlot == 2) {
						trainingMode = 2;
					} else {
						trainingMode = 6;
						GameState.opponentType = activeSlot;
					}
					randomRange(0, 1);
					setScreenState(6);
					if (GameState.opponentType == 0) {
						GameState.controlMode = 2;
						break;
					}
					GameState.controlMode = 1;
				} else if (isKeyPressed(4096)) {
					changeScreen(101);
				}
				break;
			case 135:
				if (canChooseTeam && isKeyPressed(17)) {
					activeSlot = wrapIndex(++activeSlot, teamChoiceCount);
					chosenTeam = activeSlot;
				}
				if (isKeyPressed(8448)) {
					challengeResult = 0;
					if (challengeIndex == 0) {
						dialogPage = 1;
						GameState.showHints = false;
						GameApp.gameBar.setAnimation(0, true);
					} else {
						dialogPage = 0;
					}
					setScreenState(6);
				}
				if (isKeyPressed(4096)) {
					changeScreen(134);
					// Marks are cleared on all 11 slots of both teams. The only guard is the home
					// team's first slot.
					if (GameState.homeTeam != null && GameState.homeTeam.players[0] != null) {
						for (int n = 0; n < 11; n++) {
							Slot slot = GameState.homeTeam.players[n];
							GameState.awayTeam.players[n].status = 0;
							slot.status = 0;
						}
					}
				}
				if (isKeyPressed(32768) || isKeyPressed(4)) {
					activeSideIndex++;
					if (activeSideIndex > 1) {
						activeSideIndex = 0;
					}
					isDirty = true;
				}
				break;
			case 134:
				activeSlot = cycleSelection(64, 4, activeSlot, 14, true);
				if (isKeyPressed(8448)) {
					challengeIndex = activeSlot;
					activeSlot = 0;
					chosenTeam = 0;
					canChooseTeam = false;
					// challengeSetup holds 12 values per level, and entry 7 is that level's count. A
					// count above 1 enables cycling with mask 17.
					teamChoiceCount = challengeSetup[challengeIndex * 12 + 7];
					if (teamChoiceCount > 1) {
						canChooseTeam = true;
					}
					if (challengeIndex == 0) {
						dialogPage = 1;
						GameState.showHints = false;
						GameApp.gameBar.setAnimation(0, true);
					} else {
						dialogPage = 0;
					}
					changeScreen(135);
					challengeMode = true;
					GameState.showHints = false;
					trainingMode = 0;
					setupScenarioTeams();
				}
				if (isKeyPressed(4096)) {
					changeScreen(101);
				}
				break;
			case 136:
				if (isKeyPressed(8448)) {
					changeScreen(134);
				}
				break;
			case 139:
				if (isKeyPressed(8448)) {
					if (activeSlot == 0) {
						if ((competitionId == 3 && stage >= 3 && !returnLeg)) {
							for (int n = 0; n < entrantCount / 4; n++) {
								for (int m = 0; m < 4; m++) {
									teamStats[n * 4 + m][5] = 0;
									teamStats[n * 4 + m][6] = 0;
								}
							}
						}
						clearMatchReport();
						// The score is fixed at 0 to 3, so the result logic at screen 106 sees the
						// home side behind.
						GameState.homeTeam.score = 0;
						GameState.awayTeam.score = 3;
						matchPeriod = 99;
						endPeriod();
						buildSideFlags();
						changeScreen(106);
					} else {
						changeScreen(51);
					}
				}
				activeSlot = cycleSelection(1, 16, activeSlot, 2, true);
				break;
			case 51:
				if (isKeyPressed(4096)) {
					if (matchPaused) {
						// Back to the paused match: each bench player picked comes on in the place
						// of the starter he is linked to, then the substitutions are counted and
						// their bench entries spent.
						for (int k = 11; k < 21; k++) {
							if (lineupOrder[k] < 11) {
								moveSlot(0, lineupOrder[k], k);
							}
						}
						commitSubstitutions(0);
					}
					changeScreen(matchPaused ? 3 : (competitionKind == 0 ? 105 : 139));
					squadCursorHidden = false;
					selectedSlot = -1;
					lineupTopRow = 0;
				}
				if (anyKeyPressed() && !isKeyPressed(256) && squadCursorHidden && !matchPaused) {
					squadCursorHidden = false;
					activeSlot = 0;
				} else if (isKeyPressed(16)) {
					if (challengeMode) {
						// With challengeMode the list has 11 entries. Otherwise it has 21 shown through
						// an 11-row window starting at lineupTopRow, which shifts by one at either
						// edge and wraps between 0 and 10.
						activeSlot = wrapIndex(++activeSlot, 11);
					} else {
						if (activeSlot == lineupTopRow + 10)
							if (lineupTopRow == 10) {
								lineupTopRow = 0;
							} else
								lineupTopRow++;
						activeSlot = wrapIndex(++activeSlot, competitionKind == 4 && stage < 15 ? 21 : 21);
					}
					isDirty = true;
					nameTickerX = 64;
				} else if (isKeyPressed(1)) {
					if (challengeMode) {
						activeSlot = wrapIndex(--activeSlot, 11);
					} else {
						if (activeSlot == lineupTopRow)
							if (lineupTopRow == 0) {
								lineupTopRow = 10;
							} else
								lineupTopRow--;
						activeSlot = wrapIndex(--activeSlot, competitionKind == 4 && stage < 15 ? 21 : 21);
					}
					isDirty = true;
					nameTickerX = 64;
				} else if (compactView && isKeyPressed(64)) {
					compactView = false;
					isDirty = true;
				} else if (!compactView && isKeyPressed(4)) {
					compactView = true;
					isDirty = true;
				}
				if ((isKeyPressed(8192) && !matchPaused) || isKeyPressed(256))
					if (isKeyPressed(256) && (!squadCursorHidden || matchPaused)) {
						// This is a two-step pick: the first press stores selectedSlot, a second
						// press on another slot swaps the two, and the same slot cancels.
						if (selectedSlot == -1)
							selectedSlot = activeSlot;
						else if (selectedSlot != activeSlot) {
							trySwapSlots(0, selectedSlot, activeSlot);
							selectedSlot = -1;
						} else if (selectedSlot == activeSlot) {
							selectedSlot = -1;
							isDirty = true;
						}
						isDirty = true;
					} else {
						trainingMode = 0;
						selectedSlot = -1;
						lineupTopRow = 0;
						if (competitionId == 3 && stage >= 3 && !returnLeg) {
							for (int n = 0; n < entrantCount / 4; n++) {
								for (int m = 0; m < 4; m++) {
									teamStats[n * 4 + m][5] = 0;
									teamStats[n * 4 + m][6] = 0;
								}
							}
						}
						setScreenState(6);
					}
				if (isKeyPressed(512))
					if (selectedSlot >= 0) {
						selectedSlot = -1;
						isDirty = true;
						return;
					}
				break;
			case 15:
				if (isKeyPressed(8448)) {
					soundOn = activeSlot == 0;
					changeScreen(101);
				}
				break;
			case 103: {
				if (competitionKind == 1 || competitionKind == 2 || competitionKind == 4) {
					if (isKeyPressed(2048) && competitionId != 0 && competitionId != 6) {
						isDirty = true;
						showingDraw = !showingDraw;
						titleTickerX = 176;
						// Entering play mode drops any held card and homes the cursor: slot 7 in
						// competitionKind 4, otherwise slot 0.
						if (showingDraw) {
							heldFromDraw = false;
							heldValue = -1;
							if (competitionKind == 4) {
								activeSlot = 7;
							} else {
								activeSlot = 0;
							}
							firstVisibleRow = 0;
							rowOffset = 0;
						}
						altScrollX = clipRight;
					}
					if (isKeyPressed(8192)
							|| (isKeyPressed(256) && (competitionId == 0 || competitionId == 6))) {
						isDirty = true;
						if (competitionId == 0) {
							makeDraw(false, 32);
							changeScreen(competitionId > 3 ? 122 : 111);
							return;
						}
						if (competitionId == 6) {
							makeDraw(false, 56);
							changeScreen((competitionId > 3 && competitionId < 6) ? 122 : 111);
							return;
						}
						// Once all cells are placed, play moves on to a screen chosen by
						// competitionId.
						if (placedCount == entrantCount) {
							currentIds[0] = userSlot;
							switch (competitionId) {
								case 0:
								case 1:
								case 2:
								case 3:
									changeScreen(111);
									break;
								case 4:
								case 5:
									changeScreen(122);
									break;
								case 6:
								case 7:
									changeScreen(111);
									break;
								default:
									break;
							}
						} else {
							// The first placement of a play picks userSlot at random and gives it
							// the held card.
							if (placedCount == 0 && showingDraw && !heldFromDraw) {
								if (competitionId == 5) {
									userSlot = randomRange(0, entrantCount - 1);
									slotTeams[userSlot] = (short) heldValue;
								} else {
									userSlot = randomRange(0, entrantCount - 1);
									slotTeams[userSlot] = (short) heldValue;
								}
								placedCount++;
							}
							makeDraw(true, entrantCount);
							heldValue = -1;
							if (!showingDraw) {
								showingDraw = true;
							}
						}
					}
				}
				if (!isKeyPressed(256) && (!isKeyPressed(8192) || competitionKind != 0)) {
					if (isKeyPressed(4096)) {
						showingDraw = false;
						isDirty = true;
						// Backing out of side 1 restores side 0's saved cursor from pickedCells.
						if (activeSide > 0) {
							activeSide--;
							gridRow = pickedCells[activeSide * 2];
							gridCol = pickedCells[activeSide * 2 + 1];
							loadTeamRecord(activeSide, teamGrid[gridRow][gridCol], 0);
							if (competitionKind != 0 && competitionId != 0)
								break;
							altScrollX = clipRight;
							confirmPending2 = true;
						} else if (shootoutMode)
							changeScreen(137);
						else
							changeScreen(competitionKind == 0 ? 101 : 102);
						return;
					}
					// Mask 85 is bits 1, 4, 16 and 64, every direction bit this screen tests. Mask
					// 130 further down is bits 2 and 128.
					if (isKeyPressed(85)) {
						if (competitionKind == 0 || competitionId == 0) {
							altScrollX = clipRight;
							confirmPending2 = true;
						}
						if (showingDraw) {
							if (competitionId > 3 && competitionId < 6) {
								if (competitionId == 5) {
									if (isKeyPressed(68)) {
										activeSlot = 0;
									}
									// competitionId 5 scrolls the visible window only when the cursor
									// sits at its top or bottom edge. firstVisibleRow wraps over
									// leagueSizes[leagueIndex] rows.
									if (isKeyPressed(1) && firstVisibleRow == rowOffset) {
										firstVisibleRow--;
										if (firstVisibleRow < 0)
											firstVisibleRow = leagueSizes[leagueIndex] - 1;
									} else if (isKeyPressed(16)
											&& (firstVisibleRow == rowOffset - 3
													|| firstVisibleRow == leagueSizes[leagueIndex] + rowOffset - 3)) {
										firstVisibleRow++;
										if (firstVisibleRow > leagueSizes[leagueIndex] - 1) {
											firstVisibleRow = 0;
										}
									}
									rowOffset = cycleSelection(1, 16, rowOffset, leagueSizes[leagueIndex], true);
								} else {
									activeSlot = cycleSelection(64, 4, activeSlot, 2, true);
									if (isKeyPressed(68)) {
										// Cards form two halves of entrantCount >> 1 each, and
										// switching half keeps the row within the half. With
										// entrantCount 32, row 5 in half 0 becomes 21 in half 1.
										firstVisibleRow = activeSlot * (entrantCount >> 1)
												+ firstVisibleRow % (entrantCount >> 1);
									}
									if (isKeyPressed(1)
											&& firstVisibleRow == rowOffset + activeSlot * (entrantCount >> 1)) {
										firstVisibleRow--;
										if (firstVisibleRow < activeSlot * (entrantCount >> 1))
											firstVisibleRow = (activeSlot + 1) * (entrantCount >> 1) - 1;
									} else if (isKeyPressed(16)
											&& (firstVisibleRow == rowOffset + activeSlot * (entrantCount >> 1) - 3
													|| firstVisibleRow == rowOffset
															+ activeSlot * (entrantCount >> 1) + 13)) {
										firstVisibleRow++;
										if (firstVisibleRow > (activeSlot + 1) * (entrantCount >> 1) - 1)
											firstVisibleRow = activeSlot * (entrantCount >> 1);
									}
									rowOffset = cycleSelection(1, 16, rowOffset, entrantCount >> 1, true);
								}
							} else {
								activeSlot = cycleSelection(64, 4, activeSlot, competitionId >= 6 ? 8 : entrantCount >> 2,
										false);
								if (activeSlot == 7 && competitionId >= 6)
									rowOffset = cycleSelection(1, 16, rowOffset, 2, true);
								else if (activeSlot == 0)
									rowOffset = cycleSelection(1, 16, rowOffset, competitionId >= 6 ? 8 : 4, true);
								else
									rowOffset = cycleSelection(1, 16, rowOffset, competitionId >= 6 ? 7 : 4, true);
								// Example: competitionId 6, activeSlot 2 and rowOffset 5 give 2 * 8 +
								// 2 = 18. A rowOffset up to 3 adds nothing.
								firstVisibleRow = activeSlot * (competitionId >= 6 ? 8 : 4)
										+ (rowOffset > 3 ? (rowOffset - 3) : 0);
							}
						} else if (activeSide < 2) {
							isDirty = true;
							// teamGrid columns form blocks of 8 starting at pageStartCol. Stepping
							// past a block's end, or onto a -1 entry, jumps to the next block,
							// wrapping from colEnd to colBegin.
							if (isKeyPressed(4)) {
								int prevRow = gridRow;
								gridCol++;
								if (gridCol > colEnd)
									gridCol = colBegin;
								if (teamGrid[gridRow][gridCol] == -1 || gridCol % 8 == 0) {
									pageStartCol += 8;
									if (pageStartCol > colEnd)
										pageStartCol = colBegin;
									gridCol = pageStartCol;
								}
								// This climbs toward row 0 until a filled entry is found. At row 0
								// it tries the next block at the original row. The loop ends only
								// once a non -1 entry is reached.
								while (teamGrid[gridRow][gridCol] == -1) {
									if (gridRow == 0) {
										pageStartCol += 8;
										if (pageStartCol > colEnd)
											pageStartCol = colBegin;
										gridRow = prevRow;
									} else {
										gridRow--;
									}
									gridCol = pageStartCol;
								}
							} else if (isKeyPressed(64)) {
								int prevRow = gridRow;
								gridCol--;
								if (gridCol < colBegin)
									gridCol = colEnd;
								if (teamGrid[gridRow][gridCol] == -1
										|| (gridCol + 1) % 8 == 0) {
									pageStartCol -= 8;
									if (pageStartCol < colBegin)
										pageStartCol = colEnd - 7;
									gridCol = pageStartCol;
									while (teamGrid[gridRow][gridCol] == -1) {
										if (gridRow == 0) {
											pageStartCol -= 8;
											if (pageStartCol < colBegin)
												pageStartCol = colEnd - 7;
											gridRow = prevRow;
										} else
											gridRow--;
										gridCol = pageStartCol;
									}
									// This lands on the last filled entry of the new block, which
									// assumes filled entries are packed from the block's start.
									// With 5 filled it gives pageStartCol + 4.
									int n = 0;
									for (int m = 0; m < 8; m++)
										if (teamGrid[gridRow][pageStartCol + m] != -1)
											n++;
									gridCol = pageStartCol + n - 1;
								}
							} else if (isKeyPressed(1)) {
								// Up and down move within the four rows starting at gridTopRow and
								// wrap over the filled ones only. With 3 filled, moving up from
								// gridTopRow lands on gridTopRow + 2.
								int n = 0;
								for (int m = 0; m < 4; m++)
									if (teamGrid[gridTopRow + m][gridCol] != -1)
										n++;
								if (--gridRow - gridTopRow < 0)
									gridRow = gridTopRow + n - 1;
							} else if (isKeyPressed(16)) {
								int n = 0;
								for (int m = 0; m < 4; m++)
									if (teamGrid[gridTopRow + m][gridCol] != -1)
										n++;
								if (++gridRow - gridTopRow > n - 1)
									gridRow = gridTopRow;
							}
							loadTeamRecord(activeSide, teamGrid[gridRow][gridCol], 0);
							currentIds[activeSide] = teamGrid[gridRow][gridCol];
						}
						break;
					}
					if (isKeyPressed(130)) {
						if (competitionKind == 0 || competitionId == 0) {
							altScrollX = clipRight;
							confirmPending2 = true;
						}
						// Block jumps apply only when the range spans more than one block of 8.
						// Both the row and the row group restart at 0.
						if (activeSide < 2 && colEnd - colBegin > 7) {
							isDirty = true;
							if (isKeyPressed(2)) {
								gridCol = pageStartCol + 8;
								if (gridCol > colEnd)
									gridCol = colBegin;
								gridRow = 0;
								while (teamGrid[gridRow][gridCol] == -1) {
									gridCol += 8;
									if (gridCol > colEnd)
										gridCol = colBegin;
								}
							} else if (isKeyPressed(128)) {
								gridCol = pageStartCol - 8;
								if (gridCol < colBegin)
									gridCol = colEnd - 7;
								gridRow = 0;
								while (teamGrid[gridRow][gridCol] == -1) {
									gridCol -= 8;
									if (gridCol < colBegin)
										gridCol = colEnd - 7;
								}
							}
							gridTopRow = gridRow;
							pageStartCol = gridCol;
							loadTeamRecord(activeSide, teamGrid[gridRow][gridCol], 0);
							currentIds[activeSide] = teamGrid[gridRow][gridCol];
						}
					}
					break;
				}
				// This clears slotTeams 15, 23, ... 55, the last entry of each 8-wide group from
				// the second group to the seventh.
				if (competitionKind == 4) {
					for (int n = 1; n < 7; n++) {
						slotTeams[n * 8 + 7] = -1;
					}
				}
				isDirty = true;
				if (competitionKind != 1 && competitionKind != 2 && competitionKind != 4) {
					if (!isTeamLocked(teamGrid[gridRow][gridCol])) {
						// Side 0's pick is saved, and the side 1 cursor is placed beside it. That
						// is the next column if its entry is filled, unlocked and in the same
						// block; otherwise a move from the block start, or one column back.
						pickedCells[activeSide * 2] = gridRow;
						pickedCells[activeSide * 2 + 1] = gridCol;
						currentIds[activeSide] = teamGrid[gridRow][gridCol];
						if (activeSide == 0) {
							activeSide++;
							if (teamGrid[gridRow][(gridCol + 1) % (colEnd - colBegin)
									+ colBegin] != -1
									&& !isTeamLocked(teamGrid[gridRow][(gridCol + 1)
											% (colEnd - colBegin) + colBegin])
									&& gridCol % 8 != 7)
								gridCol++;
							else if (gridCol % 8 == 0) {
								if (gridRow == 0) {
									gridCol += 8;
								} else {
									gridCol += 7;
									gridRow--;
								}
							} else
								gridCol--;
							// This rounds down to the block start, so gridCol 13 gives 8.
							pageStartCol = gridCol / 8 * 8;
							pickedCells[2] = gridRow;
							pickedCells[3] = gridCol;
							currentIds[1] = teamGrid[gridRow][gridCol];
							loadTeamRecord(activeSide, currentIds[1], 0);
							if (competitionKind != 0 && competitionId != 0)
								break;
							altScrollX = clipRight;
							confirmPending2 = true;
							return;
						}
						kitSelection = 0;
						// kitSelection 1 splits as argument 0 for side 0 and 1 for side 1, as at
						// screen 104. So matching shirtColors entries load the two sides with
						// different third arguments.
						if (shirtColors[0] == shirtColors[1]) {
							kitSelection = 1;
							loadTeamRecord(1, currentIds[1], 1);
						}
						GameState.homeSide = userIsHome ? 0 : 1;
						GameState.awaySide = 1 - GameState.homeSide;
						updateColors();
						changeScreen(104);
					}
					break;
				}
				// Number of cards per row for the current stage layout.
				int perRow;
				if (competitionId <= 3) {
					perRow = 4;
				} else if (competitionId < 5) {
					perRow = entrantCount >> 1;
				} else if (competitionId == 5) {
					perRow = leagueSizes[leagueIndex];
				} else {
					perRow = 8;
				}
				// The first press records the card's linear index activeSlot * perRow + rowOffset
				// (perRow 4, activeSlot 2, rowOffset 3 gives 11). The second press swaps the held
				// card with the card at the new index.
				if (showingDraw) {
					if (heldValue == -1) {
						heldValue = activeSlot * perRow + rowOffset;
						heldFromDraw = true;
					} else {
						placeInDraw((short) heldValue, (short) (activeSlot * perRow + rowOffset));
					}
				} else {
					showingDraw = true;
					heldValue = teamGrid[gridRow][gridCol];
					if (competitionKind == 4) {
						activeSlot = 7;
					} else {
						activeSlot = 0;
					}
					heldFromDraw = false;
				}
				refreshDrawNames();
				break;
			}
			case 101:
				returnScreen = 101;
				if (choiceConfirmed) {
					// The chosen entry runs only once the menu footballer reports animId 9 or more and
					// has finished. Until then, confirm only sets choiceConfirmed.
					if (GameApp.menuActor.animId >= 9 && GameApp.menuActor.finished) {
						choiceConfirmed = false;
						GameApp.menuActor.setAnimation(0, true);
						menuPoseIndex = 0;
						lastSelection = activeSlot;
						isHidden = false;
						userIsHome = true;
						challengeMode = false;
						shootoutMode = false;
						if (activeSlot == 0) {
							competitionKind = 0;
							changeScreen(103);
						} else if (activeSlot == 1) {
							competitionGroup = 9;
							competitionKind = 4;
							competitionId = 6;
							skipsLast16 = 1;
							changeScreen(110);
						} else if (activeSlot == 2) {
							extraTimeOnDraw = false;
							shootoutOnDraw = false;
							competitionKind = 0;
							changeScreen(134);
						} else if (activeSlot == 3) {
							changeScreen(137);
						} else if (activeSlot == 4) {
							changeScreen(131);
						} else if (activeSlot == 6) {
							changeScreen(120);
						} else if (activeSlot == 5) {
							// Playback is stopped and a collection is requested before the help
							// panel opens. Any failure is ignored so the panel still opens.
							try {
								stopSound();
								System.gc();
								Thread.sleep(30L);
							} catch (Exception ignored) {
							}
							changeScreen(132);
							HelpPanel.show(strings[318]);
							// Only the first visit saves blinkDisabled and drops moreGamesBadge.
							if (!blinkDisabled) {
								blinkDisabled = true;
								saveGame(true);

								moreGamesBadge = null;
							}
						} else if (activeSlot == 7) {
							changeScreen(119);
						} else if (activeSlot == 8) {
							quitKind = 1;
							changeScreen(124);
						}
					}
				} else {
					// Nine entries are shown seven at a time. mainMenuTopRow (0 to 2) is the first
					// visible entry and moves when the cursor passes the window edge. The guards
					// stop at entries 0 and 8 instead of wrapping, and entry 5 is skipped while
					// moreGamesHidden is set (on a device low on memory).
					if (isKeyPressed(16)) {
						if (activeSlot == mainMenuTopRow + 7 - 1 && mainMenuTopRow != 2)
							mainMenuTopRow++;
						if (activeSlot < 8)
							activeSlot = wrapIndex(++activeSlot, 9);
						if (moreGamesHidden && activeSlot == 5)
							activeSlot++;
					} else if (isKeyPressed(1)) {
						if (activeSlot == mainMenuTopRow && mainMenuTopRow != 0)
							mainMenuTopRow--;
						if (activeSlot > 0)
							activeSlot = wrapIndex(--activeSlot, 9);
						if (moreGamesHidden && activeSlot == 5)
							activeSlot--;
					} else if (isKeyPressed(8448)
							&& !choiceConfirmed)
						choiceConfirmed = true;
				}
				break;
			case 119:
				if (isKeyPressed(4352))
					changeScreen(101);
				break;
			case 125:
				if (isKeyPressed(4352)) {
					changeScreen(120);
					trophyActor = null;
				}
				break;
			case 138:
				activeSlot = cycleSelection(1, 16, activeSlot, 5, true);
				if (isKeyPressed(8448)) {
					leagueIndex = activeSlot;
					userRank = 0;
					allocSchedule();
					changeScreen(110);
				}
				if (isKeyPressed(4096)) {
					changeScreen(129);
				}
				break;
			case 129:
				returnScreen = 129;
				// competitionGroup 1 and 9 offer two entries, the others three. competitionId becomes
				// activeSlot + 1, + 4 or + 6 depending on competitionGroup.
				activeSlot = cycleSelection(1, 16, activeSlot, competitionGroup != 1 && competitionGroup != 9 ? 3 : 2, true);
				if (isKeyPressed(8448)) {
					stage = 0;
					if (competitionGroup == 0) {
						competitionKind = 1;
						competitionId = activeSlot + 1;
						if (competitionId == 2) {
							skipsLast16 = 1;
						} else {
							skipsLast16 = 0;
						}
					} else if (competitionGroup == 1) {
						skipsLast16 = 0;
						competitionId = activeSlot + 4;
						competitionKind = 2;
						entrantCount = 32;
						userRank = 0;
						if (competitionId != 5) {
							allocSchedule();
						}
					} else if (competitionGroup == 9) {
						competitionKind = 4;
						competitionId = activeSlot + 6;
						skipsLast16 = 1;
					}
					canContinue = false;
					if (competitionId == 5) {
						changeScreen(138);
					} else {
						changeScreen(110);
					}
				}
				if (isKeyPressed(4096)) {
					changeScreen(competitionGroup == 9 ? 101 : 137);
				}
				break;
			case 137:
				if (isKeyPressed(16)) {
					activeSlot = wrapIndex(++activeSlot, 3);
				} else if (isKeyPressed(1)) {
					activeSlot = wrapIndex(--activeSlot, 3);
				} else if (isKeyPressed(8448)) {
					shootoutMode = false;
					isHidden = false;
					userIsHome = true;
					if (activeSlot == 0) {
						competitionGroup = 0;
						changeScreen(129);
					} else if (activeSlot == 1) {
						stage = 0;
						competitionKind = 2;
						extraTimeOnDraw = false;
						shootoutOnDraw = false;
						competitionGroup = 1;
						changeScreen(129);
					} else if (activeSlot == 2) {
						shootoutMode = true;
						competitionKind = 0;
						matchLengthMillis = matchMinutes[0] * 60 * 1000;
						extraTimeOnDraw = true;
						shootoutOnDraw = true;
						changeScreen(103);
					}
				} else if (isKeyPressed(4096)) {
					changeScreen(101);
				}
				break;
			case 111:
				// Stage 0 pairs userSlot with its neighbour in the same pair, so 4 and 5 map to
				// each other.
				if (stage == 0)
					opponentSlot = userSlot + (userSlot % 2 == 0 ? 1 : -1);
				else if (stage == 1) {
					// Stage 1 swaps the halves of a group of four: 1 gives 3, and 6 gives 4.
					if (userSlot % 4 / 2 == 0)
						opponentSlot = (byte) (userSlot + 2);
					else
						opponentSlot = (byte) (userSlot - 2);
				} else if (stage == 2) {
					// Stage 2 mirrors within the group of four: 5 gives 4 + 3 - 1 = 6.
					opponentSlot = (byte) ((userSlot >> 2) * 4 + 3 - userSlot % 4);
				} else if (stage < 7) {
					if (userEliminated && (competitionId != 3 || (competitionId == 3 && !returnLeg))) {
						changeScreen(112);
						break;
					}
					int n;
					// Stages 3 to 6 find userSlot in the bracketSlots segment at roundOffsets[stage -
					// 3], pathLengths[7 - stage] long. The target is the entry paired with it: +1
					// at an even position, -1 at an odd one. userSlot is expected to be in that
					// segment.
					for (n = 0; n < pathLengths[7 - stage] && bracketSlots[roundOffsets[stage - 3]
							+ n] != userSlot; n++) {
					}
					opponentSlot = bracketSlots[roundOffsets[stage - 3] + (n + (n % 2 == 0 ? 1 : -1))];
				} else if (stage == 8) {
					if (lastResult == 1) {
						changeScreen(112);
						break;
					}
					stage = -1;
					changeScreen(113);
					awardTrophy();
					persistRecord(true, new StringBuffer().append("cl_sav").append(competitionId).toString());
					saveGame(true);
					syncLockInfo(true);
					break;
				}
				currentIds[1] = opponentSlot;
				if (slotTeams[currentIds[1]] != -1)
					loadTeamRecord(1, slotTeams[currentIds[1]], 0);
				changeScreen(114);
				break;
			case 112:
				if (isKeyPressed(8448))
					changeScreen(101);
				break;
			case 113:
				if (isKeyPressed(8448)) {
					if (!confirmDone && confirmPending) {
						confirmDone = true;
					} else {
						// awardTrophy has already put the trophy in its slot of trophySlots.
						changeScreen(competitionId > 3 && competitionId < 6 ? 123 : 101);
						if (competitionId == 5)
							persistRecord(true, new StringBuffer().append("cl_sav").append(competitionId)
									.append(leagueIndex).toString());
						else
							persistRecord(true, new StringBuffer().append("cl_sav").append(competitionId).toString());
						trophyActor = null;
						confirmDone = false;
						confirmPending = false;
					}
				}
				break;
			case 124:
				if (isKeyPressed(8448) && !choiceConfirmed) {
					if (activeSlot == 0) {
						pressStartTick = stateFrame;
						choiceConfirmed = true;
					} else {
						changeScreen(matchPaused ? 3 : 101);
					}
				}
				// Nothing happens until more than 10 stateFrame ticks have passed since confirm.
				if (stateFrame - pressStartTick > 10 && choiceConfirmed) {
					choiceConfirmed = false;
					if (quitKind == 0) {
						endMatch();
						for (int n = 0; n < 42; n++) {
							lineupOrder[n] = (byte) (n % 21);
							if (n < substitutionPairs.length) {
								substitutionPairs[n] = -1;
							}
						}
						// The next default is screen 131 after a trainingMode 2 session, otherwise
						// 101.
						screenAfterLoad = trainingMode == 2 ? 131 : 101;
						matchPaused = false;
						pausedInReplay = false;
					} else {
						stopGameLoop();
					}
				}
				activeSlot = cycleSelection(1, 16, activeSlot, 2, true);
				break;
			default:
				break;
		}
	}

    /**
     * The same text drawing as drawTextLine, in the seven-argument form the menu screens call.
     */
    private static int drawText(Graphics g, String text, int x, int y, int font, int anchor, int color) {
        return drawTextLine(g, text, x, y, font, anchor, color);
    }

    /**
     * Screen state 2 driver: draws the current menu screen, then handles its keys.
     */
    private static void drawMenuScreen() {
        renderScreen();
        handleKeys();
    }

    /**
     * Opens menu screen screen (3, 50, 51, 101-139): its cursor and scroll start over, its frame
     * counter restarts and its static parts are drawn again. Screen 124 starts on "No".
     * Screen 103 (unless coming back from the kit screen 104, which keeps the picks) browses the
     * team grid columns colBegin..colEnd of its competition, side 0 picking first from the first
     * team: all 12 pages in a friendly and the two-division league, national teams (pages 0-5)
     * in cup 1, clubs (pages 6-11) in cups 2 and 3, the national league's own page, and the 52
     * World Cup teams (pages 0-2).
     */
    private static void changeScreen(int screen) {
        if (screen == 103 && currentScreen != 104) {
            colBegin = 0;
            colEnd = 95;
            if (competitionKind != 0) {
                switch (competitionId) {
                    case 1:
                        colEnd = 47;
                        break;
                    case 2:
                    case 3:
                        colBegin = 48;
                        break;
                    case 5:
                        colBegin = 48 + 8 * leagueIndex;
                        colEnd = colBegin + 7;
                        break;
                    case 6:
                    case 7:
                        colEnd = 23;
                        break;
                    default:
                        break;
                }
            }
            gridCol = pageStartCol = colBegin;
            gridRow = gridTopRow = activeSide = 0;
            showingDraw = false;
            loadTeamRecord(0, currentIds[0] = teamGrid[0][colBegin], 0);
        }
        currentScreen = screen;
        isDirty = true;
        screenFrame = 0;
        settingsTopRow = 0;
        lineupTopRow = 0;
        activeSlot = screen == 124 ? 1 : 0;
        rowOffset = 0;
        if (screen == 101) {
            mainMenuTopRow = 0;
        }
        // The scrolling texts of these screens start below their box.
        if (screen == 113 || screen == 119 || screen == 121) {
            scrollY = 164;
        }
        endScreenTick = 0;
        // The press that opened the screen is not read again by it in the same frame.
        keysJustPressed = 0;
        if (screen == 103 && competitionKind != 0) {
            // A competition's draw starts empty: nothing placed, nothing held.
            clearSlots();
            placedCount = 0;
            heldValue = -1;
            heldFromDraw = false;
        } else if (screen == 110) {
            // Continue is offered when the competition's record holds one in progress.
            canContinue = false;
            persistRecord(false, recordName());
        } else if (screen == 114) {
            // Each round's overview keeps the competition, and builds its stat lists.
            persistRecord(true, recordName());
            buildStatLists();
        }
    }

    /** The record of the competition in play: cl_sav, competitionId, and the league at competitionId 5. */
    private static String recordName() {
        return "cl_sav" + competitionId + (competitionId == 5 ? "" + leagueIndex : "");
    }

    /** Ends a menu frame: later drawing is not clipped by the screen's own clips. */
    private static void flushFrame() {
        screenGraphics.setClip(0, 0, 176, 220);
    }



    /** The menu footballer's shot keeps nothing of the screen: the chosen entry draws in full. */
    private static void captureScreen() {
    }

    /** The message panel's bottom bar: the one of the phases that have it (15, 16, 18). */
    private static void drawFooter() {
        drawSoftKeys();
    }

    /**
     * State 3: a new match (the first eleven on the pitch at their kick-off places, score, goal
     * records, statistics and clock at zero, the home team kicking off toward +x, then the stadium
     * intro), or at half time the interval's dialog.
     */
    private static void setupGame() {
        if (halfTimeFlag) {
            dialogPage = 1;
            return;
        }
        if (!challengeMode) {
            initMatchPlayers();
        }
        GameState.homeTeam.score = 0;
        GameState.awayTeam.score = 0;
        goalCount = 0;
        for (int i = 0; i < 24; i++) {
            matchStatCounts[i / 12][i % 12] = 0;
        }
        matchPeriod = 1;
        periodElapsed = 0;
        addedMinutes = randomRange(2, 3);
        periodLength = 45 + addedMinutes;
        inAddedTime = false;
        GameState.kickoffSide = 0;
        GameState.homeTeam.mirrored = true;
        GameState.awayTeam.mirrored = false;
        GameState.showingSummary = false;
        GameState.messageShown = false;
        GameState.homeSide = userIsHome ? 0 : 1;
        GameState.awaySide = 1 - GameState.homeSide;
        matchTeamNames[0] = teamNames[0];
        matchTeamNames[1] = teamNames[1];
        // the two goals on the goal lines
        for (int i = 0, k = -1; i < GameApp.entityCount; i++) {
            if (GameApp.entities[i].kind == 3) {
                GameApp.entities[i].worldX = k * GameState.GOAL_X;
                k = 1;
            }
        }
        Slot.lastTouch = null;
        Slot.previousTouch = null;
        Slot.highlighted = null;
        Slot.grabbed = null;
        Slot.control(GameState.player.players[10]);
        GameState.placePlayers();
        GameApp.ball.worldX = 0;
        GameApp.ball.worldY = 0;
        GameApp.ball.worldZ = 0;
        // a training lesson starts at its first step, without the stadium intro
        GameState.phase = trainingMode == 6 ? 10 : 11;
        GameState.subPhase = 0;
        GameState.phaseTimer = 0;
        startClock();
        // the penalty shoot-out mode (Competitions) is the shoot-out alone
        if (shootoutMode) {
            GameState.startShootout();
        }
    }

    /** Restarts the clock's reference time: time spent away from open play is not counted. */
    private static void startClock() {
        lastClockTime = System.currentTimeMillis();
    }

    /**
     * The match clock, once per frame: it runs in open play, matchLengthMillis ms of play for 90
     * minutes (a frame adds at most 250 ms, so a pause is not counted). Past 45 minutes of the
     * period (15 in extra time) the added time counts down in the pending box (addedMinutes - 1
     * minutes and remainingSeconds), and when it is over the period ends.
     */
    private static void updateTimer() {
        long now = System.currentTimeMillis();
        if (GameState.phase == 0 && matchPeriod != 99) {
            periodElapsed += Math.min(250, now - lastClockTime);
        }
        lastClockTime = now;
        int played = (int) (5400L * periodElapsed / matchLengthMillis);
        minutes = played / 60 + (matchPeriod == 2 ? 45 : matchPeriod == 4 ? 15 : 0);
        seconds = played % 60;
        if (GameState.phase == 0 && matchPeriod != 99 && played >= (matchPeriod <= 2 ? 45 : 15) * 60) {
            if (!inAddedTime) {
                inAddedTime = true;
                addedTimeSlide = 0;
            }
            int left = Math.max(0, periodLength * 60 - played);
            addedMinutes = left / 60 + 1;
            remainingSeconds = left % 60;
            if (left == 0) {
                endPeriod();
            }
        }
        redrawClock();
    }

    /**
     * The period is over (the clock, a golden goal, the shoot-out, a forced result or a forfeit):
     * play stops for the break panel (phase 9) with "Half time.", "Extra time!", "Second half of
     * extra time.", "Penalty shoot-out!", "End of extra time." or "Full time."; the referee then
     * goes on to the interval or the match report.
     */
    static void endPeriod() {
        inAddedTime = false;
        Slot.grabbed = null;
        GameApp.ball.velX = 0;
        GameApp.ball.velY = 0;
        GameState.phase = 9;
        GameState.subPhase = 0;
        GameState.phaseTimer = 0;
        currentText = strings[isFinalPeriod() ? (matchPeriod == 4 ? 353 : 350)
                : matchPeriod == 1 ? 349 : matchPeriod == 2 ? 351 : matchPeriod == 3 ? 352 : 354];
        resetPanelAnimation();
        if (challengeMode) {
            evaluatePeriodEnd();
        }
    }

    /**
     * The period that ended is the match's last: the second half unless a draw goes to extra time
     * (chosen in the settings, or a knockout round: extraTimeOnDraw or shootoutOnDraw), the first half of
     * extra time ended by a golden goal, the second half of extra time unless a draw goes to the
     * shoot-out (shootoutOnDraw), and the shoot-out.
     */
    static boolean isFinalPeriod() {
        boolean level = GameState.homeTeam.score == GameState.awayTeam.score;
        return matchPeriod == 2 && (!level || !extraTimeOnDraw && !shootoutOnDraw)
                || matchPeriod == 3 && !level && challengeMode && isGoldenGoalPeriod()
                || matchPeriod == 4 && (!level || !shootoutOnDraw) || matchPeriod >= 99;
    }

    /** Abandons the match: back to the menus through the load sequence. */
    private static void endMatch() {
        leaveMatch();
    }

    /**
     * The first eleven of both squads take the pitch: names (the home ones also as goal-record
     * keys), kit palettes (keepers 2 and 3), no cards, rating 6 out of 10.
     */
    private static void initMatchPlayers() {
        for (int i = 0; i < 22; i++) {
            int side = i / 11;
            Slot p = GameState.teams[side].players[i % 11];
            p.sprite = Hud.playerSprite;
            p.nameIndex = i % 11;
            p.palette = p.nameIndex == 0 ? 2 + side : squadRecords[side * 294 + p.nameIndex * 14 + 9];
            p.status = 0;
            p.cards = 0;
            p.cardState = 0;
            p.foulState = 0;
            p.action = 0;
            p.count = 0;
            p.matchRating = 6;
            p.labelVisible = true;
            if (side == 0) {
                homePlaceNames[p.nameIndex] = slotNames[0][p.nameIndex];
            }
        }
    }

    /** Leaves the match: the load sequence (state 5) frees it and opens screen screenAfterLoad. */
    static void leaveMatch() {
        setScreenState(5);
    }

    /** Leaves a decided challenge: the load sequence opens its result (screenAfterLoad 136). */
    private static void prepareResults() {
        leaveMatch();
    }

    /**
     * A decided challenge goes, graded if won, to its result screen: when its period ends, or
     * when the replay of its deciding goal closes.
     */
    static boolean endChallenge() {
        if (!challengeMode || challengeResult == 0) {
            return false;
        }
        if (challengeResult > 0) {
            updateScenarioRank();
        }
        prepareResults();
        screenAfterLoad = 136;
        return true;
    }

    /** While showingSummary (* at the break panel), the score and the ten statistics of both teams. */
    private static void drawMatchStats() {
        if (!GameState.showingSummary) {
            return;
        }
        screenGraphics.setClip(0, 0, 176, 220);
        drawBevelOutline(5, 40, 166, 140, 4, 7104883);
        drawBevelFilled(5, 40, 166, 140, 4, 15394538, true);
        drawText(screenGraphics, matchTeamNames[0] + " " + GameState.homeTeam.score + strings[459] + GameState.awayTeam.score + " " + matchTeamNames[1], 88, 46, 2, 2, 5);
        for (int i = 0; i < 10; i++) {
            int home = matchStatCounts[0][i];
            int away = matchStatCounts[1][i];
            if (i > 7) {
                home = matchStatCounts[0][i + 2] == 0 ? 0 : 100 * home / matchStatCounts[0][i + 2];
                away = matchStatCounts[1][i + 2] == 0 ? 0 : 100 * away / matchStatCounts[1][i + 2];
            }
            drawText(screenGraphics, "" + home, 14, 60 + i * 12, 2, 1, 5);
            drawText(screenGraphics, strings[265 + i], 88, 60 + i * 12, 2, 2, 5);
            drawText(screenGraphics, "" + away, 162, 60 + i * 12, 2, 4, 5);
        }
    }

    /**
     * A menu over the paused match (matchPaused) is built: the frozen match with its scanlines is
     * drawn into overlayImage, which drawBackground then paints under the menu's panels.
     */
    private static void prepareOverlay() {
        if (matchPaused) {
            if (overlayImage == null) {
                overlayImage = Image.createImage(176, 220);
            }
            Graphics screen = screenGraphics;
            screenGraphics = overlayImage.getGraphics();
            drawBackdrop(false, true);
            screenGraphics = screen;
        }
    }

    /** A challenge fixes the squads and tactics, so its pause menu leaves out line-up and tactics. */
    private static boolean isRestrictedMatch() {
        return challengeMode;
    }

    /** Screens 114 and 126: the table of the group or league shown. */
    private static void drawSummaryScreen() {
        drawStandings();
    }

    /** Screens 114 and 126 after *: the stat list statPage (scorers, assists, best players). */
    private static void drawStatListScreen() {
        drawStatList();
    }

    /**
     * A challenge won at a goal ends there unless its goal is to win the match (types 1, 4 and
     * 16), which a later goal can still undo.
     */
    private static boolean challengeEndsAtGoal() {
        int goalType = challengeGoals[3 * challengeIndex];
        return goalType != 1 && goalType != 4 && goalType != 16;
    }

    /** A forfeit plays no match: its report has no events and no stats. */
    private static void clearMatchReport() {
        goalCount = 0;
        for (int side = 0; side < 2; side++)
            for (int stat = 0; stat < matchStatCounts[side].length; stat++)
                matchStatCounts[side][stat] = 0;
    }

    /** The draw's names follow the teams placed or swapped. */
    private static void refreshDrawNames() {
        loadLongNames();
    }

    /** Screen 136, a won challenge: its grade, S best to D, in a badge beside the dancers. */
    private static void drawRankBadge() {
        drawBevelOutline(138, 146, 26, 26, 4, 7104883);
        drawBevelFilled(138, 146, 26, 26, 4, 16766720, true);
        drawText(screenGraphics, "" + "SABCD".charAt(rankLevel), 151, 152, 1, 2, 5);
    }
}
