import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen that runs as a Runnable and keeps its state in static fields. Key handling
 * dispatches on the numeric currentScreen.
 */
public final class GameCanvas extends Canvas implements Runnable {
	private static boolean isRunning = true;

	public static long frameTime = 0L;
	public static long blinkTick = 0L;
	public static int animFrame4 = 0;

	private static Graphics screenGraphics;

	public static boolean confirmed;

	private static boolean blinkDisabled = false;

	public static String[] strings;

	private static int unlockLevel = 0;

	public static byte[][] tileData;

	public static GameApp activeSprite;
	public static short[][] shortTables;

	private static int cursorRow2;
	private static int colStart;
	public static int cursorX4;
	public static int counter;
	private static int currentCol;
	private static int colEnd;

	// Saved cursor row and column for each of the two picks.
	private static int[] cursorStack = new int[4];

	public static int currentScreen;
	public static int defaultKey = 101;
	private static boolean confirmPending;
	private static boolean confirmDone;
	private static int dialogVariant;
	private static boolean isAdvanced;
	private static int setupMode;
	public static int cursorLevel = 0;

	private static Image boardImage;
	private static Image buttonImage2;
	private static boolean buffersReady;
	private static Image barBackground;
	private static Image ballImage;
	private static Image goalImage;
	private static Image fieldImage;
	public static Graphics backBuffer;
	public static Graphics overlayGraphics;
	public static int lastSelection = 0;
	public static boolean canScroll = true;
	public static boolean compactView = false;
	private static boolean dirty = false;
	private static int pendingKey = 101;
	public static int selectedSlot = -1;
	public static int frameCount;
	public static boolean hasError;
	public static byte[] byteArrayA;
	public static byte[] cellOwners;
	/**
	 * One entry per side, reset to 3 when a match is set up at screen 104.
	 */
	public static byte[] freeCounts = new byte[] { 3, 3 };
	public static byte[] maxCounts = new byte[] { 3, 3 };
	public static byte[] cellInitial;
	private static boolean hasSelection = false;
	private static int animFrame2 = 0;
	private static int pauseTimer = 0;
	public static int clipRight;
	private static int altScrollX = 0;
	private static boolean confirmPending2;
	public static int menuX = 0;
	public static byte[][][] levelData2;
	private static int scoreFrames = 0;
	public static boolean autoMode2;
	private static int pressStartTick;
	private static int activeSlot;
	private static int heldValue;
	private static int rowOffset;
	private static int firstVisibleRow;
	private static int bookmarkLevel = 1;
	private static int activeSide = 0;
	private static int[] currentIds = new int[2];
	private static boolean isHidden = false;
	public static boolean isBusy = false;
	private static int levelIndex = 0;
	public static int focusedSlot;
	private static int boardSize = 2;
	public static int gridWidth = 5;
	public static int gridHeight = 5;
	public static boolean autoPlay = false;
	public static boolean isLoading = false;
	private static int bonusMode = 0;
	public static int fieldIndex = 0;
	private static boolean isDirty = false;
	private static int minOffset = -4;
	private static int maxOffset = 8;
	public static int difficulty;
	public static Image logoImage;
	/**
	 * The defaults 3, 2, 3, 4 and 5 of actionMode, cameraMode, colorC, colorD and countLimit are
	 * sentinels that screen 102 resolves at random.
	 */
	public static int actionMode = 3;
	public static int cameraMode = 2;
	public static int colorC = 3;
	public static int colorD = 4;
	public static int countLimit = 5;
	public static int barY = 192;
	public static boolean showHud = true;
	private static boolean optionSlotB = true;
	private static boolean autoSave = true;

	public static int cellSize;

	public static int timerValue;

	public static int animFrame;

	public static int animProgress;

	public static int animStart;

	public static int moveIndex;

	public static int barHeight;

	public static int hintCount;

	public static int cursorX2;

	public static final int boardSizeMedium;

	public static final int boardSizeLarge;

	public static int highScore;
	public static int lives;
	public static int coinCount;
	public static int bonus;
	public static int animId;
	public static int draws;
	public static int frameIndex;
	public static int keysDown;
	public static int flagBits;
	public static int cursorCol;
	public static int bestTime;
	public static int screenMode;
	public static int mapHeight;
	private static byte[] cellPairs;
	private static boolean choiceFlag;
	private static byte[] timeTable;
	private static int clockDivisor;
	private static boolean cursorHidden;
	private static boolean bonusFlag;
	private static byte[][] boardCells;
	private static short[] codesA;
	private static byte[] offsetTable;
	public static short[] pathLengths;
	private static short[] cardTypes;
	private static byte[] flagBuffer;
	private static int stage;
	private static int gridStep;
	private static int homeIndex;
	private static int targetCell;
	private static byte flags;
	private static boolean autoSave2;
	private static int cellCount;
	private static int boardMode;
	private static boolean isPlaying;
	private static boolean isSecondaryView;
	private static boolean isCardView;
	private static int cardSide;
	private static int bonusTicks;
	private static int hardMode;
	private static int levelIndex2;
	private static int stageIndex;
	private static boolean canAdvance;
	private static final int[] boardSizes;
	public static boolean firstTurn;
	private static boolean canSelect;
	private static byte[] order;
	private static int lastScore;
	private static byte[] historyData;
	private static int lastStage;
	private static byte[] levelData;
	private static int levelIndex3;
	private static int stageLevels;
	private static int seatOrder;
	private static boolean hasExtraOptions;
	public static boolean autoMode;
	public static int idleTicks;
	private static int activeSideIndex;
	private static final int[] pairIndices;

	private static int cmpResult;

	// Handles key input for the screen that is currently shown.
	private static void handleKeys() {
		switch (currentScreen) {
			case 110:
				activeSlot = adjustWrapped(1, 16, activeSlot, 2, true);
				if (isKeyPressed(4096)) {
					if (stageIndex == 6)
						changeScreen(101);
					else
						changeScreen(129);
				} else if (isKeyPressed(8448)) {
					// Cell counts: stageIndex 2 uses 16, 1 and 3 use 32, 4 uses 32 or 16 by
					// hardMode, 5 takes boardSizes[levelIndex2], and 6 and up use 56.
					if (activeSlot == 0) {
						if (stageIndex <= 3) {
							if (stageIndex == 2)
								cellCount = 16;
							else
								cellCount = 32;
							resetState();
							hasSelection = false;
							canAdvance = false;
							changeScreen(123);
						} else if (stageIndex < 6) {
							isAdvanced = true;
							dialogVariant = 3;
							if (stageIndex != 5)
								cellCount = 32 - hardMode * 16;
							else
								cellCount = boardSizes[levelIndex2];
							allocBoards();
							clearSlots();
							clearCounts();

							if (stageIndex == 5) {
								buildBoardLarge();
								changeScreen(123);
							} else {
								buildBoardVariant();
								changeScreen(123);
							}
						} else {
							cellCount = 56;
							resetState();
							hasSelection = false;
							canAdvance = false;
							allocBoards();
							buildBoardVariant();
							changeScreen(123);
						}

						pendingKey = 110;
						dirty = true;
						dialogVariant = 3;
						clearBuffers();
					} else if (canSelect && stage >= 0) {
						changeScreen(114);
						loadUnit(0, cardTypes[homeIndex], 0);
					}
				}
				break;
			case 114:
			case 126:
				if (isKeyPressed(2048) && (stage > 0 && (stage != 15 || boardMode != 4) || canAdvance)) {
					// gridStep cycles 0, 1, 2, 3 and back to 0, and the row offset restarts with
					// each step.
					gridStep = ++gridStep % 4;
					rowOffset = 0;
				}

				if (isKeyPressed(8448)) {
					if (currentScreen == 114) {
						if (boardMode == 1) {
							cursorHidden = bonusFlag = stage > 2 && (stageIndex != 3 || canAdvance || stage == 6);

							if (stage == 7) {
								stage++;
								changeScreen(111);
							} else {
								changeScreen(116);
								findTargetPair();
								hasSelection = stage >= 3;
							}
						} else if (boardMode == 4) {
							cursorHidden = bonusFlag = stage > 17;

							if (stage == 18) {
								stage++;
								changeScreen(111);
							} else {
								changeScreen(116);
								buildMoves();
								hasSelection = stage > 17;
							}
						} else if ((stage == (cellCount >> 1) - 1 && stageIndex != 5)
								|| (stage == (boardSizes[levelIndex2] - 1) * 2 && stageIndex == 5)) {
							stage++;
							changeScreen(122);
						} else {
							changeScreen(116);
							if (stageIndex == 5)
								locatePiecesAll();
							else
								locatePieces();
						}
						// firstSide is 0 when firstTurn is set, otherwise 1. secondSide is always
						// the other one.
						GameState.firstSide = firstTurn ? 0 : 1;
						GameState.secondSide = 1 - GameState.firstSide;
					} else {
						if (boardMode == 4 && (stage == 14 || stage == 18)) {
							buildMoves();
							stage++;
						}
						gridStep = 0;
						changeScreen(autoSave2 ? 112 : 111);
					}
				} else if (isKeyPressed(4096) && currentScreen == 114)
					changeScreen(101);

				// rowOffset stays within 0 to 6 while a grid step is shown.
				if (gridStep > 0) {
					if (isKeyPressed(1))
						rowOffset = rowOffset <= 0 ? 0 : --rowOffset;
					else if (isKeyPressed(16))
						rowOffset = rowOffset >= 6 ? 6 : ++rowOffset;
				} else {
					if (boardMode == 1)
						activeSlot = adjustWrapped(64, 4, activeSlot, cellCount >> 2, false);
					else if (boardMode == 2) {
						int prevSlot = activeSlot;
						if (stageIndex == 5) {
							rowOffset = adjustWrapped(1, 16, rowOffset, boardSizes[levelIndex2] - 3, true);
						} else {
							rowOffset = adjustWrapped(1, 16, rowOffset, (cellCount >> 1) - 3, true);
							activeSlot = adjustWrapped(64, 4, activeSlot, 2, false);
							if (prevSlot != activeSlot)
								layoutCards();
						}
					} else {
						activeSlot = adjustWrapped(64, 4, activeSlot, stage > 14 ? 4 : 8, false);
						if (stage < 15)
							if (activeSlot == 0)
								rowOffset = adjustWrapped(1, 16, rowOffset, 5, true);
							else
								rowOffset = adjustWrapped(1, 16, rowOffset, 4, true);
					}
					if ((isKeyPressed(64) || isKeyPressed(4)) && stageIndex != 5)
						rowOffset = 0;
				}
				break;
			case 115:
				if (isKeyPressed(8448)) {
					activeSlot = 0;
					// Stage 3 applies when hardMode is even, stage 4 when it is odd.
					if ((stage == 3 + hardMode % 2 && boardMode == 1 && !canAdvance)
							|| ((stage == 14 || stage == 18) && boardMode == 4))
						changeScreen(126);
					else if (autoSave2 && stage > 17 && stage < 22 && (stageIndex > 5))
						changeScreen(112);
					else if (stage == 22 && stageIndex != 5) {
						if (flags == 1)
							changeScreen(112);
						else {
							stage = -1;
							changeScreen(113);
							saveSlot();
							persistRecord(true, new StringBuffer().append("cl_sav").append(stageIndex).toString());
							saveGame(true);
							syncLockInfo(true);
						}
					} else {
						confirmPending = true;
						changeScreen(boardMode == 1 ? 111 : 114);
					}
				}
				break;
			case 106:
				if (isKeyPressed(8448)) {
					isCardView = false;
					cardSide = 0;
					if (boardMode == 0) {
						changeScreen(101);
						// historyData holds three counters per id: 3*id for a home win on goals,
						// 3*id+1 for a draw, and 3*id+2 otherwise.
						if (GameState.homeTeam.goals > GameState.awayTeam.goals
								&& historyData[3 * currentIds[0]] < 255)
							historyData[3 * currentIds[0]]++;
						else if (GameState.homeTeam.goals == GameState.awayTeam.goals
								&& historyData[3 * currentIds[0] + 1] < 255)
							historyData[3 * currentIds[0] + 1]++;
						else if (historyData[3 * currentIds[0] + 2] < 255)
							historyData[3 * currentIds[0] + 2]++;
					} else {
						// flags records the result from the home side: 3 ahead, 2 level, 1 behind.
						// Later screens test flags == 1 to route to screen 112.
						if (GameState.homeTeam.goals > GameState.awayTeam.goals)
							flags = 3;
						else if (GameState.homeTeam.goals == GameState.awayTeam.goals)
							flags = 2;
						else
							flags = 1;
						if (flagBuffer == null)
							flagBuffer = new byte[10];
						// Each entry is the running mean of the per-match samples times 100. The
						// first match stores the sample, and later ones weight the old mean by
						// stage. Example at stage 1: old 100 and sample -1 give (-100 + 100) / 2 =
						// 0.
						for (int n = 0; n < 10; n++)
							if (stage == 0) {
								flagBuffer[n] = (byte) (randomRange(-1, 1) * 100);
							} else {
								byte rnd = (byte) randomRange(-1, 1);
								flagBuffer[n] = (byte) ((rnd * 100 + flagBuffer[n] * stage) / (stage + 1));
							}
						// This uses the same three-counter layout indexed by card type. Through 3
						// - flags, flags 3, 2 and 1 land on offsets 0, 1 and 2.
						if (historyData[3 * cardTypes[currentIds[0]] + 3 - flags] < 255)
							historyData[3 * cardTypes[currentIds[0]] + 3 - flags]++;
						if (boardMode == 1) {
							computeMoves();
							// For stageIndex 3, canAdvance marks a repeat of the current stage.
							// From stage 0 the sequence runs 0, 1, 2, 2 again, 1, 0, then 3, 3
							// again, 4, 4 again, 5, 5 again, 6, 7. Other stage indexes step by
							// one.
							if (stageIndex == 3)
								if (stage == 0 && canAdvance) {
									stage += 3;
									canAdvance = false;
								} else if (stage == 2 || (stage < 2 && stage >= 0 && canAdvance)) {
									if (canAdvance) {
										stage--;
									}
									canAdvance = true;
								} else if (stage > 2 && stage < 6 && !canAdvance)
									canAdvance = true;
								else {
									stage++;
									canAdvance = false;
								}
							else {
								stage++;
							}
							// This runs after the step above, so with hardMode 1 a result of 3
							// always goes on to 4.
							if (stage == 3 && hardMode == 1)
								stage++;
						} else if (boardMode == 4) {
							computeMovesLate();
							stage++;
						} else {
							stage++;
							if (stageIndex == 5) {
								scoreBoard();
							} else {
								scoreBoardSplit();
							}
						}
					}
					if (boardMode == 1 || boardMode == 4) {
						changeScreen(115);
					} else {
						if (boardMode == 2) {
							confirmPending = true;
							changeScreen(122);
						} else {
							changeScreen(101);
						}
					}

					saveGame(true);
				}
				if (isKeyPressed(2048) && !isBusy)
					isCardView = !isCardView;
				if (isCardView)
					cardSide = adjustWrapped(4, 4, cardSide, 2, true);
				break;
			case 122:
				if (stageIndex != 5 && stage == (cellCount >> 1)) {
					rankSplit();
					// This exchanges the card types at order[14] and order[17], and at order[15]
					// and order[16]. The home card may move, so homeIndex is found again by its
					// type below, and the first cell holding that type wins.
					short cardA = cardTypes[order[14]];
					short cardB = cardTypes[order[15]];
					short picked = cardTypes[homeIndex];
					cardTypes[order[14]] = cardTypes[order[17]];
					cardTypes[order[15]] = cardTypes[order[16]];
					cardTypes[order[17]] = cardA;
					cardTypes[order[16]] = cardB;
					for (int n = 0; n < cellCount; n++)
						if (picked == cardTypes[n]) {
							currentIds[0] = n;
							homeIndex = n;
							break;
						}
					clearBuffers();
					clearCounts();
					stage = 0;
					dialogVariant = 0;
					isAdvanced = false;
					dirty = false;
					if (lastScore == 0) {
						dialogVariant = 1;
						changeScreen(113);
						saveSlot();
						persistRecord(true, new StringBuffer().append("cl_sav").append(stageIndex).toString());
						saveGame(true);
						syncLockInfo(true);
					} else {
						if (lastScore == 14 || lastScore == 15)
							dialogVariant = -1;
						if (lastScore == 16 || lastScore == 17)
							dialogVariant = 2;
						changeScreen(123);
					}
				} else if (stageIndex == 5 && stage == (boardSizes[levelIndex2] - 1) * 2 + 1) {
					rankPlayers();
					short picked = cardTypes[homeIndex];
					for (int n = 0; n < cellCount; n++)
						if (picked == cardTypes[n]) {
							currentIds[0] = n;
							homeIndex = n;
							break;
						}
					clearBuffers();
					clearCounts();
					stage = 0;
					dialogVariant = 0;
					isAdvanced = false;
					dirty = false;
					if (lastScore == 0) {
						dialogVariant = 1;
						changeScreen(113);
						saveSlot();
						persistRecord(true, new StringBuffer().append("cl_sav").append(stageIndex).append(levelIndex2)
								.toString());
						saveGame(true);
						syncLockInfo(true);
					} else {
						changeScreen(123);
					}
				} else {
					if (stage == 0) {
						if (stageIndex == 5) {
							locatePiecesAll();
						} else {
							locatePieces();
						}
						changeScreen(114);
						return;
					}
					if (stageIndex == 5) {
						rankPlayers();
					} else {
						rankSplit();
					}
					changeScreen(115);
				}
				break;
			case 120: {
				// On screenMode 2 or 6 the list is shorter, and m is shifted by 3 so the option
				// numbers match the full list.
				int n = screenMode != 2 && screenMode != 6 ? 0 : 1;
				int m = activeSlot = adjustWrapped(1, 16, activeSlot, autoPlay ? n != 0 ? 2 : 5 : 7, true);
				if (screenMode == 2 || screenMode == 6)
					m += 3;

				if (isKeyPressed(68)) {
					if (m == 0) {
						showHud = !showHud;
					} else if (m == 1) {
						optionSlotB = !optionSlotB;
					} else if (m == 2) {
						autoSave = !autoSave;
					} else if (m == 3) {
						choiceFlag = !choiceFlag;

						if (!choiceFlag) {
							// Any exception from stopping playback is swallowed, so the toggle
							// still completes.
							try {
								stopTrack();
							} catch (Exception ignored) {
							}
						} else
							playTrack(9);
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
							pendingKey = 120;
						}

				}


				if (isKeyPressed(4096)) {
					saveGame(true);
					if (autoPlay) {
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
					if (stage < 14 && stageIndex > 5 && (cardTypes[currentIds[1 - GameState.firstSide]] == -1
							|| cardTypes[currentIds[GameState.firstSide]] == -1)) {
						if (cardTypes[currentIds[1 - GameState.firstSide]] == -1)
							boardCells[currentIds[1 - GameState.firstSide]][1] = -1;
						else
							boardCells[currentIds[GameState.firstSide]][1] = -1;
						flags = 0;
						computeMovesLate();
						stage++;
						changeScreen(115);
					} else if (currentIds[1] == -1 && stageIndex == 5) {
						flags = 0;
						stage++;
						scoreBoard();
						changeScreen(122);
					} else {
						colorD = randomRange(0, 3);
						colorC = randomRange(0, 2);
						int roll = randomRange(0, 9);
						// Roll 1 gives mode 1, a roll divisible by 5 gives mode 2, and any other
						// roll gives 0. Only mode 0 turns cameraMode off.
						actionMode = roll == 1 ? 1 : roll % 5 == 0 ? 2 : 0;
						cameraMode = actionMode > 0 ? 1 : 0;
						changeScreen(104);
					}
				break;
			case 104:
				if (isKeyPressed(8448)) {
					updateColors();
					if (isBusy || isHidden) {
						screenMode = 0;
						randomRange(0, 1);
						setScreenState(6);
					} else if (boardMode == 0)
						changeScreen(102);
					else {
						boardSize = 2;
						gridWidth = 5;
						gridHeight = 5;
						changeScreen(105);
					}
					if (boardMode == 4 && stage < 15) {
						// Both copies of the 42 entries hold 0..20, since entry n gets n % 21.
						for (int n = 0; n < 42; n++)
							byteArrayA[n] = cellInitial[n] = (byte) (n % 21);
					} else {
						for (int n = 0; n < 42; n++)
							byteArrayA[n] = cellInitial[n] = (byte) (n % 21);
					}
					for (int n = 0; n < cellOwners.length; n++)
						cellOwners[n] = -1;
					// Both sides start with 3 free and 3 maximum.
					maxCounts[0] = freeCounts[0] = 3;
					maxCounts[1] = freeCounts[1] = 3;
				} else if (isKeyPressed(4096)) {
					if (boardMode == 0) {
						changeScreen(isHidden ? 101 : 103);
					} else if (boardMode == 1 || boardMode == 2 || boardMode == 4) {
						changeScreen(116);
					}
				} else if (isKeyPressed(68)) {
					int n;
					if (isKeyPressed(64)) {
						n = focusedSlot - 1;
						focusedSlot = n;
					} else {
						n = focusedSlot + 1;
						focusedSlot = n;
					}
					focusedSlot = wrapIndex(n, 4);
					// focusedSlot 0..3 gives one bit per side: focusedSlot 2 gives side 0 argument
					// 1 and side 1 argument 0.
					loadUnit(0, boardMode == 0 ? currentIds[0] : cardTypes[currentIds[0]], focusedSlot / 2);
					loadUnit(1, boardMode == 0 ? currentIds[1] : cardTypes[currentIds[1]], focusedSlot % 2);
				}
				break;
			case 102:
				// Settings are applied on bit 256, on bit 8192 unless pendingKey is 120, or on bit
				// 4096 when pendingKey is 120. Otherwise bit 4096 alone goes back.
				if (!isKeyPressed(256) && (pendingKey == 120 || !isKeyPressed(8192))
						&& (pendingKey != 120 || !isKeyPressed(4096))) {
					if (isKeyPressed(4096)) {
						if (pendingKey == 120)
							changeScreen(pendingKey);
						else
							changeScreen(boardMode == 0 ? 104 : pendingKey);
					}
				} else {
					saveGame(true);

					// Values left at their defaults (levelIndex 2, cameraMode 2, colorC 3,
					// actionMode 3, countLimit 5, colorD 4) mean "pick at random" and are resolved
					// here.
					if (levelIndex == 2)
						levelIndex = randomRange(0, 1);
					if (cameraMode == 2)
						cameraMode = randomRange(0, 1);
					if (colorC == 3)
						colorC = randomRange(0, 2);
					// actionMode must be settled before countLimit below. Mode 2 sets countLimit
					// 5, which the next check then replaces with a random value. Below unlockLevel
					// 3 the mode is always 0.
					if (actionMode == 3) {
						if (unlockLevel < 3) {
							actionMode = 0;
						} else {
							int roll = randomRange(0, 9);
							actionMode = roll == 1 ? 1 : roll % 5 == 0 ? 2 : 0;
							if (actionMode != 0) {
								if (cameraMode == 2) {
									cameraMode = 1;
								}
							}
						}
						if (actionMode == 0) {
							countLimit = 0;
						} else if (actionMode == 1) {
							countLimit = 4;
						} else {
							countLimit = 5;
						}
					}
					if (cameraMode == 2)
						cameraMode = randomRange(0, 1);
					if (countLimit == 5)
						countLimit = randomRange(0, 4);
					loadUnit(0, currentIds[0], focusedSlot / 2);
					loadUnit(1, currentIds[1], focusedSlot % 2);
					if (pendingKey == 120) {
						changeScreen(pendingKey);
						saveGame(true);
						return;
					} else if (boardMode == 0) {
						boardSize = 2;
						gridWidth = 5;
						gridHeight = 5;
						changeScreen(105);
					} else
						changeScreen(103);


					if (colorD == 4)
						colorD = randomRange(0, 3);


					// timeTable entries are multiplied by 60 * 1000, so an entry of 3 gives
					// 180000.
					clockDivisor = timeTable[bookmarkLevel] * 60 * 1000;


					if (boardMode == 0)
						bonusFlag = cursorHidden = levelIndex == 0;
				}
				break;
			case 105:
				if (isKeyPressed(2048)) {
					hasError = !hasError;
				}
				if (isKeyPressed(12544)) {
					if (boardSize == 2) {
						GameState.homeTeam.attackShift = minOffset;
						GameState.homeTeam.defenseShift = maxOffset;
					} else {
						// Shift binds looser than subtraction, so this is (5 - gridWidth) * 2.
						// gridWidth 7 gives -4, and gridHeight 3 also gives -4 on the next line.
						// Preset 2 uses minOffset and maxOffset instead.
						GameState.homeTeam.attackShift = 5 - gridWidth << 1;
						GameState.homeTeam.defenseShift = gridHeight - 5 << 1;
					}
					if (isKeyPressed(8448) && !autoPlay) {
						changeScreen(autoPlay ? 3 : 51);
						if (!autoPlay)
							canScroll = true;
					} else if (isKeyPressed(4096)) {
						changeScreen(autoPlay ? 3 : (boardMode == 0 ? 102 : 104));
					}
				}
				if (activeSlot == 0 && isKeyPressed(68)) {
					int n;
					if (isKeyPressed(4)) {
						n = fieldIndex + 1;
						fieldIndex = n;
					} else {
						n = fieldIndex - 1;
						fieldIndex = n;
					}
					fieldIndex = wrapIndex(n, mapHeight);
					GameState.homeTeam.setFormation(fieldIndex);
					isDirty = true;
				}
				if (activeSlot == 1) {
					// Every preset keeps gridWidth + gridHeight at 10, and the manual edits below
					// restore that sum after each step.
					boardSize = adjustWrapped(64, 4, boardSize, 5, false);
					if (boardSize == 4) {
						gridHeight = 0;
						gridWidth = 10;
					} else if (boardSize == 3) {
						gridHeight = 3;
						gridWidth = 7;
					} else if (boardSize == 2) {
						gridWidth = 5;
						gridHeight = 5;
					} else if (boardSize == 1) {
						gridHeight = 7;
						gridWidth = 3;
					} else if (boardSize == 0) {
						gridHeight = 10;
						gridWidth = 0;
					}
				}
				if (activeSlot == 2) {
					if (isKeyPressed(4) && gridWidth < 10) {
						gridWidth++;
					} else if (isKeyPressed(64) && gridWidth > 0) {
						gridWidth--;
					}
					gridHeight = 10 - gridWidth;
				} else if (activeSlot == 3) {
					if (isKeyPressed(4) && gridHeight < 10) {
						gridHeight++;
					} else if (isKeyPressed(64) && gridHeight > 0) {
						gridHeight--;
					}
					gridWidth = 10 - gridHeight;
				}
				activeSlot = adjustWrapped(1, 16, activeSlot, 2, true);
				break;
			case 131:
				if (isKeyPressed(8448)) {
					if (countLimit == 5) {
						countLimit = randomRange(0, 4);
					}
					loadUnit(0, 10, 0);
					loadUnit(1, 10, 0);
					if (activeSlot == 2) {
						screenMode = 2;
					} else {
						screenMode = 6;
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
				if (hasExtraOptions && isKeyPressed(17)) {
					activeSlot = wrapIndex(++activeSlot, stageLevels);
					seatOrder = activeSlot;
				}
				if (isKeyPressed(8448)) {
					cmpResult = 0;
					if (levelIndex3 == 0) {
						idleTicks = 1;
						GameState.showHints = false;
						GameApp.gameBar.drawCommandBar(0, true);
					} else {
						idleTicks = 0;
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
							GameState.awayTeam.players[n].mark = 0;
							slot.mark = 0;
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
				activeSlot = adjustWrapped(64, 4, activeSlot, 14, true);
				if (isKeyPressed(8448)) {
					levelIndex3 = activeSlot;
					activeSlot = 0;
					seatOrder = 0;
					hasExtraOptions = false;
					// pairIndices holds 12 values per level, and entry 7 is that level's count. A
					// count above 1 enables cycling with mask 17.
					stageLevels = pairIndices[levelIndex3 * 12 + 7];
					if (stageLevels > 1) {
						hasExtraOptions = true;
					}
					if (levelIndex3 == 0) {
						idleTicks = 1;
						GameState.showHints = false;
						GameApp.gameBar.drawCommandBar(0, true);
					} else {
						idleTicks = 0;
					}
					changeScreen(135);
					autoMode = true;
					GameState.showHints = false;
					screenMode = 0;
					initLevel();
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
						if ((stageIndex == 3 && stage >= 3 && !canAdvance)) {
							for (int n = 0; n < cellCount / 4; n++) {
								for (int m = 0; m < 4; m++) {
									boardCells[n * 4 + m][5] = 0;
									boardCells[n * 4 + m][6] = 0;
								}
							}
						}
						resetBoard();
						// The score is fixed at 0 to 3, so the result logic at screen 106 sees the
						// home side behind.
						GameState.homeTeam.goals = 0;
						GameState.awayTeam.goals = 3;
						difficulty = 99;
						advancePhase();
						buildIcons();
						changeScreen(106);
					} else {
						changeScreen(51);
					}
				}
				activeSlot = adjustWrapped(1, 16, activeSlot, 2, true);
				break;
			case 51:
				if (isKeyPressed(4096)) {
					changeScreen(autoPlay ? 3 : (boardMode == 0 ? 105 : 139));
					canScroll = false;
					selectedSlot = -1;
					frameCount = 0;
				}
				if (hasNewKeyPress() && !isKeyPressed(256) && canScroll && !autoPlay) {
					canScroll = false;
					activeSlot = 0;
				} else if (isKeyPressed(16)) {
					if (autoMode) {
						// With autoMode the list has 11 entries. Otherwise it has 21 shown through
						// an 11-row window starting at frameCount, which shifts by one at either
						// edge and wraps between 0 and 10.
						activeSlot = wrapIndex(++activeSlot, 11);
					} else {
						if (activeSlot == frameCount + 10)
							if (frameCount == 10) {
								frameCount = 0;
							} else
								frameCount++;
						activeSlot = wrapIndex(++activeSlot, boardMode == 4 && stage < 15 ? 21 : 21);
					}
					isDirty = true;
					pauseTimer = 64;
				} else if (isKeyPressed(1)) {
					if (autoMode) {
						activeSlot = wrapIndex(--activeSlot, 11);
					} else {
						if (activeSlot == frameCount)
							if (frameCount == 0) {
								frameCount = 10;
							} else
								frameCount--;
						activeSlot = wrapIndex(--activeSlot, boardMode == 4 && stage < 15 ? 21 : 21);
					}
					isDirty = true;
					pauseTimer = 64;
				} else if (compactView && isKeyPressed(64)) {
					compactView = false;
					isDirty = true;
				} else if (!compactView && isKeyPressed(4)) {
					compactView = true;
					isDirty = true;
				}
				if ((isKeyPressed(8192) && !autoPlay) || isKeyPressed(256))
					if (isKeyPressed(256) && (!canScroll || autoPlay)) {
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
						screenMode = 0;
						selectedSlot = -1;
						frameCount = 0;
						if (stageIndex == 3 && stage >= 3 && !canAdvance) {
							for (int n = 0; n < cellCount / 4; n++) {
								for (int m = 0; m < 4; m++) {
									boardCells[n * 4 + m][5] = 0;
									boardCells[n * 4 + m][6] = 0;
								}
							}
						}
						setScreenState(6);
					}
				if (isKeyPressed(512))
					if (selectedSlot > 0) {
						selectedSlot = -1;
						isDirty = true;
						return;
					}
				break;
			case 15:
				if (isKeyPressed(8448)) {
					choiceFlag = activeSlot == 0;
					changeScreen(101);
				}
				break;
			case 103: {
				if (boardMode == 1 || boardMode == 2 || boardMode == 4) {
					if (isKeyPressed(2048) && stageIndex != 0 && stageIndex != 6) {
						isDirty = true;
						isPlaying = !isPlaying;
						animFrame2 = 176;
						// Entering play mode drops any held card and homes the cursor: slot 7 in
						// boardMode 4, otherwise slot 0.
						if (isPlaying) {
							isSecondaryView = false;
							heldValue = -1;
							if (boardMode == 4) {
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
							|| (isKeyPressed(256) && (stageIndex == 0 || stageIndex == 6))) {
						isDirty = true;
						if (stageIndex == 0) {
							initBoard(false, 32);
							changeScreen(stageIndex > 3 ? 122 : 111);
							return;
						}
						if (stageIndex == 6) {
							initBoard(false, 56);
							changeScreen((stageIndex > 3 && stageIndex < 6) ? 122 : 111);
							return;
						}
						// Once all cells are placed, play moves on to a screen chosen by
						// stageIndex.
						if (bonusTicks == cellCount) {
							currentIds[0] = homeIndex;
							switch (stageIndex) {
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
							// The first placement of a play picks homeIndex at random and gives it
							// the held card.
							if (bonusTicks == 0 && isPlaying && !isSecondaryView) {
								if (stageIndex == 5) {
									homeIndex = randomRange(0, cellCount - 1);
									cardTypes[homeIndex] = (short) heldValue;
								} else {
									homeIndex = randomRange(0, cellCount - 1);
									cardTypes[homeIndex] = (short) heldValue;
								}
								bonusTicks++;
							}
							initBoard(true, cellCount);
							heldValue = -1;
							if (!isPlaying) {
								isPlaying = true;
							}
						}
					}
				}
				if (!isKeyPressed(256) && (!isKeyPressed(8192) || boardMode != 0)) {
					if (isKeyPressed(4096)) {
						isPlaying = false;
						isDirty = true;
						// Backing out of side 1 restores side 0's saved cursor from cursorStack.
						if (activeSide > 0) {
							activeSide--;
							cursorRow2 = cursorStack[activeSide * 2];
							colStart = cursorStack[activeSide * 2 + 1];
							loadUnit(activeSide, shortTables[cursorRow2][colStart], 0);
							if (boardMode != 0 && stageIndex != 0)
								break;
							altScrollX = clipRight;
							confirmPending2 = true;
						} else if (isBusy)
							changeScreen(137);
						else
							changeScreen(boardMode == 0 ? 101 : 102);
						return;
					}
					// Mask 85 is bits 1, 4, 16 and 64, every direction bit this screen tests. Mask
					// 130 further down is bits 2 and 128.
					if (isKeyPressed(85)) {
						if (boardMode == 0 || stageIndex == 0) {
							altScrollX = clipRight;
							confirmPending2 = true;
						}
						if (isPlaying) {
							if (stageIndex > 3 && stageIndex < 6) {
								if (stageIndex == 5) {
									if (isKeyPressed(68)) {
										activeSlot = 0;
									}
									// stageIndex 5 scrolls the visible window only when the cursor
									// sits at its top or bottom edge. firstVisibleRow wraps over
									// boardSizes[levelIndex2] rows.
									if (isKeyPressed(1) && firstVisibleRow == rowOffset) {
										firstVisibleRow--;
										if (firstVisibleRow < 0)
											firstVisibleRow = boardSizes[levelIndex2] - 1;
									} else if (isKeyPressed(16)
											&& (firstVisibleRow == rowOffset - 3
													|| firstVisibleRow == boardSizes[levelIndex2] + rowOffset - 3)) {
										firstVisibleRow++;
										if (firstVisibleRow > boardSizes[levelIndex2] - 1) {
											firstVisibleRow = 0;
										}
									}
									rowOffset = adjustWrapped(1, 16, rowOffset, boardSizes[levelIndex2], true);
								} else {
									activeSlot = adjustWrapped(64, 4, activeSlot, 2, true);
									if (isKeyPressed(68)) {
										// Cards form two halves of cellCount >> 1 each, and
										// switching half keeps the row within the half. With
										// cellCount 32, row 5 in half 0 becomes 21 in half 1.
										firstVisibleRow = activeSlot * (cellCount >> 1)
												+ firstVisibleRow % (cellCount >> 1);
									}
									if (isKeyPressed(1)
											&& firstVisibleRow == rowOffset + activeSlot * (cellCount >> 1)) {
										firstVisibleRow--;
										if (firstVisibleRow < activeSlot * (cellCount >> 1))
											firstVisibleRow = (activeSlot + 1) * (cellCount >> 1) - 1;
									} else if (isKeyPressed(16)
											&& (firstVisibleRow == rowOffset + activeSlot * (cellCount >> 1) - 3
													|| firstVisibleRow == rowOffset
															+ activeSlot * (cellCount >> 1) + 13)) {
										firstVisibleRow++;
										if (firstVisibleRow > (activeSlot + 1) * (cellCount >> 1) - 1)
											firstVisibleRow = activeSlot * (cellCount >> 1);
									}
									rowOffset = adjustWrapped(1, 16, rowOffset, cellCount >> 1, true);
								}
							} else {
								activeSlot = adjustWrapped(64, 4, activeSlot, stageIndex >= 6 ? 8 : cellCount >> 2,
										false);
								if (activeSlot == 7 && stageIndex >= 6)
									rowOffset = adjustWrapped(1, 16, rowOffset, 2, true);
								else if (activeSlot == 0)
									rowOffset = adjustWrapped(1, 16, rowOffset, stageIndex >= 6 ? 8 : 4, true);
								else
									rowOffset = adjustWrapped(1, 16, rowOffset, stageIndex >= 6 ? 7 : 4, true);
								// Example: stageIndex 6, activeSlot 2 and rowOffset 5 give 2 * 8 +
								// 2 = 18. A rowOffset up to 3 adds nothing.
								firstVisibleRow = activeSlot * (stageIndex >= 6 ? 8 : 4)
										+ (rowOffset > 3 ? (rowOffset - 3) : 0);
							}
						} else if (activeSide < 2) {
							isDirty = true;
							// shortTables columns form blocks of 8 starting at cursorX4. Stepping
							// past a block's end, or onto a -1 entry, jumps to the next block,
							// wrapping from colEnd to currentCol.
							if (isKeyPressed(4)) {
								int prevRow = cursorRow2;
								colStart++;
								if (colStart > colEnd)
									colStart = currentCol;
								if (shortTables[cursorRow2][colStart] == -1 || colStart % 8 == 0) {
									cursorX4 += 8;
									if (cursorX4 > colEnd)
										cursorX4 = currentCol;
									colStart = cursorX4;
								}
								// This climbs toward row 0 until a filled entry is found. At row 0
								// it tries the next block at the original row. The loop ends only
								// once a non -1 entry is reached.
								while (shortTables[cursorRow2][colStart] == -1) {
									if (cursorRow2 == 0) {
										cursorX4 += 8;
										if (cursorX4 > colEnd)
											cursorX4 = currentCol;
										cursorRow2 = prevRow;
									} else {
										cursorRow2--;
									}
									colStart = cursorX4;
								}
							} else if (isKeyPressed(64)) {
								int prevRow = cursorRow2;
								colStart--;
								if (colStart < currentCol)
									colStart = colEnd;
								if (shortTables[cursorRow2][colStart] == -1
										|| (colStart + 1) % 8 == 0) {
									cursorX4 -= 8;
									if (cursorX4 < currentCol)
										cursorX4 = colEnd - 7;
									colStart = cursorX4;
									while (shortTables[cursorRow2][colStart] == -1) {
										if (cursorRow2 == 0) {
											cursorX4 -= 8;
											if (cursorX4 < currentCol)
												cursorX4 = colEnd - 7;
											cursorRow2 = prevRow;
										} else
											cursorRow2--;
										colStart = cursorX4;
									}
									// This lands on the last filled entry of the new block, which
									// assumes filled entries are packed from the block's start.
									// With 5 filled it gives cursorX4 + 4.
									int n = 0;
									for (int m = 0; m < 8; m++)
										if (shortTables[cursorRow2][cursorX4 + m] != -1)
											n++;
									colStart = cursorX4 + n - 1;
								}
							} else if (isKeyPressed(1)) {
								// Up and down move within the four rows starting at counter and
								// wrap over the filled ones only. With 3 filled, moving up from
								// counter lands on counter + 2.
								int n = 0;
								for (int m = 0; m < 4; m++)
									if (shortTables[counter + m][colStart] != -1)
										n++;
								if (--cursorRow2 - counter < 0)
									cursorRow2 = counter + n - 1;
							} else if (isKeyPressed(16)) {
								int n = 0;
								for (int m = 0; m < 4; m++)
									if (shortTables[counter + m][colStart] != -1)
										n++;
								if (++cursorRow2 - counter > n - 1)
									cursorRow2 = counter;
							}
							loadUnit(activeSide, shortTables[cursorRow2][colStart], 0);
							currentIds[activeSide] = shortTables[cursorRow2][colStart];
						}
						break;
					}
					if (isKeyPressed(130)) {
						if (boardMode == 0 || stageIndex == 0) {
							altScrollX = clipRight;
							confirmPending2 = true;
						}
						// Block jumps apply only when the range spans more than one block of 8.
						// Both the row and the row group restart at 0.
						if (activeSide < 2 && colEnd - currentCol > 7) {
							isDirty = true;
							if (isKeyPressed(2)) {
								colStart = cursorX4 + 8;
								if (colStart > colEnd)
									colStart = currentCol;
								cursorRow2 = 0;
								while (shortTables[cursorRow2][colStart] == -1) {
									colStart += 8;
									if (colStart > colEnd)
										colStart = currentCol;
								}
							} else if (isKeyPressed(128)) {
								colStart = cursorX4 - 8;
								if (colStart < currentCol)
									colStart = colEnd - 7;
								cursorRow2 = 0;
								while (shortTables[cursorRow2][colStart] == -1) {
									colStart -= 8;
									if (colStart < currentCol)
										colStart = colEnd - 8;
								}
							}
							counter = cursorRow2;
							cursorX4 = colStart;
							loadUnit(activeSide, shortTables[cursorRow2][colStart], 0);
							currentIds[activeSide] = shortTables[cursorRow2][colStart];
						}
					}
					break;
				}
				// This clears cardTypes 15, 23, ... 55, the last entry of each 8-wide group from
				// the second group to the seventh.
				if (boardMode == 4) {
					for (int n = 1; n < 7; n++) {
						cardTypes[n * 8 + 7] = -1;
					}
				}
				isDirty = true;
				if (boardMode != 1 && boardMode != 2 && boardMode != 4) {
					if (!isUnlocked(shortTables[cursorRow2][colStart])) {
						// Side 0's pick is saved, and the side 1 cursor is placed beside it. That
						// is the next column if its entry is filled, unlocked and in the same
						// block; otherwise a move from the block start, or one column back.
						cursorStack[activeSide * 2] = cursorRow2;
						cursorStack[activeSide * 2 + 1] = colStart;
						currentIds[activeSide] = shortTables[cursorRow2][colStart];
						if (activeSide == 0) {
							activeSide++;
							if (shortTables[cursorRow2][(colStart + 1) % (colEnd - currentCol)
									+ currentCol] != -1
									&& !isUnlocked(shortTables[cursorRow2][(colStart + 1)
											% (colEnd - currentCol) + currentCol])
									&& colStart % 8 != 7)
								colStart++;
							else if (colStart % 8 == 0) {
								if (cursorRow2 == 0) {
									colStart += 8;
								} else {
									colStart += 7;
									cursorRow2--;
								}
							} else
								colStart--;
							// This rounds down to the block start, so colStart 13 gives 8.
							cursorX4 = colStart / 8 * 8;
							cursorStack[2] = cursorRow2;
							cursorStack[3] = colStart;
							currentIds[1] = shortTables[cursorRow2][colStart];
							loadUnit(activeSide, currentIds[1], 0);
							if (boardMode != 0 && stageIndex != 0)
								break;
							altScrollX = clipRight;
							confirmPending2 = true;
							return;
						}
						focusedSlot = 0;
						// focusedSlot 1 splits as argument 0 for side 0 and 1 for side 1, as at
						// screen 104. So matching cellPairs entries load the two sides with
						// different third arguments.
						if (cellPairs[0] == cellPairs[1]) {
							focusedSlot = 1;
							loadUnit(1, currentIds[1], 1);
						}
						updateColors();
						changeScreen(104);
					}
					break;
				}
				// Number of cards per row for the current stage layout.
				int perRow;
				if (stageIndex <= 3) {
					perRow = 4;
				} else if (stageIndex < 5) {
					perRow = cellCount >> 1;
				} else if (stageIndex == 5) {
					perRow = boardSizes[levelIndex2];
				} else {
					perRow = 8;
				}
				// The first press records the card's linear index activeSlot * perRow + rowOffset
				// (perRow 4, activeSlot 2, rowOffset 3 gives 11). The second press swaps the held
				// card with the card at the new index.
				if (isPlaying) {
					if (heldValue == -1) {
						heldValue = activeSlot * perRow + rowOffset;
						isSecondaryView = true;
					} else {
						swapCards((short) heldValue, (short) (activeSlot * perRow + rowOffset));
					}
				} else {
					isPlaying = true;
					heldValue = shortTables[cursorRow2][colStart];
					if (boardMode == 4) {
						activeSlot = 7;
					} else {
						activeSlot = 0;
					}
					isSecondaryView = false;
				}
				refreshCards();
				break;
			}
			case 101:
				pendingKey = 101;
				if (autoMode2) {
					// The chosen entry runs only once the command bar reports animId 9 or more and
					// ready. Until then, confirm only sets autoMode2.
					if (GameApp.commandBar.animId >= 9 && GameApp.commandBar.ready) {
						autoMode2 = false;
						GameApp.commandBar.drawCommandBar(0, true);
						scoreFrames = 0;
						lastSelection = activeSlot;
						isHidden = false;
						firstTurn = true;
						autoMode = false;
						if (activeSlot == 0) {
							changeScreen(103);
							boardMode = 0;
						} else if (activeSlot == 1) {
							setupMode = 9;
							boardMode = 4;
							stageIndex = 6;
							hardMode = 1;
							changeScreen(110);
						} else if (activeSlot == 2) {
							cursorHidden = false;
							bonusFlag = false;
							boardMode = 0;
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
								stopTrack();
								System.gc();
								Thread.sleep(30L);
							} catch (Exception ignored) {
							}
							changeScreen(132);
							HelpPanel.show(strings[318]);
							// Only the first visit saves blinkDisabled and drops buttonImage2.
							if (!blinkDisabled) {
								blinkDisabled = true;
								saveGame(true);

								buttonImage2 = null;
							}
						} else if (activeSlot == 7) {
							changeScreen(119);
						} else if (activeSlot == 8) {
							bonusMode = 1;
							changeScreen(124);
						}
					}
				} else {
					// Nine entries are shown seven at a time. cursorLevel (0 to 2) is the first
					// visible entry and moves when the cursor passes the window edge. The guards
					// stop at entries 0 and 8 instead of wrapping, and entry 5 is skipped while
					// buffersReady is set.
					if (isKeyPressed(16)) {
						if (activeSlot == cursorLevel + 7 - 1 && cursorLevel != 2)
							cursorLevel++;
						if (activeSlot < 8)
							activeSlot = wrapIndex(++activeSlot, 9);
						if (buffersReady && activeSlot == 5)
							activeSlot++;
					} else if (isKeyPressed(1)) {
						if (activeSlot == cursorLevel && cursorLevel != 0)
							cursorLevel--;
						if (activeSlot > 0)
							activeSlot = wrapIndex(--activeSlot, 9);
						if (buffersReady && activeSlot == 5)
							activeSlot--;
					} else if (isKeyPressed(8448)
							&& !autoMode2)
						autoMode2 = true;
				}
				break;
			case 119:
				if (isKeyPressed(4352))
					changeScreen(101);
				break;
			case 125:
				if (isKeyPressed(4352)) {
					changeScreen(120);
					activeSprite = null;
				}
				break;
			case 138:
				activeSlot = adjustWrapped(1, 16, activeSlot, 5, true);
				if (isKeyPressed(8448)) {
					levelIndex2 = activeSlot;
					lastScore = 0;
					allocBoards();
					changeScreen(110);
				}
				if (isKeyPressed(4096)) {
					changeScreen(129);
				}
				break;
			case 129:
				pendingKey = 129;
				// setupMode 1 and 9 offer two entries, the others three. stageIndex becomes
				// activeSlot + 1, + 4 or + 6 depending on setupMode.
				activeSlot = adjustWrapped(1, 16, activeSlot, setupMode != 1 && setupMode != 9 ? 3 : 2, true);
				if (isKeyPressed(8448)) {
					stage = 0;
					if (setupMode == 0) {
						boardMode = 1;
						stageIndex = activeSlot + 1;
						if (stageIndex == 2) {
							hardMode = 1;
						} else {
							hardMode = 0;
						}
					} else if (setupMode == 1) {
						hardMode = 0;
						stageIndex = activeSlot + 4;
						boardMode = 2;
						cellCount = 32;
						lastScore = 0;
						if (stageIndex != 5) {
							allocBoards();
						}
					} else if (setupMode == 9) {
						boardMode = 4;
						stageIndex = activeSlot + 6;
						hardMode = 1;
					}
					canSelect = false;
					if (stageIndex == 5) {
						changeScreen(138);
					} else {
						changeScreen(110);
					}
				}
				if (isKeyPressed(4096)) {
					changeScreen(setupMode == 9 ? 101 : 137);
				}
				break;
			case 137:
				if (isKeyPressed(16)) {
					activeSlot = wrapIndex(++activeSlot, 3);
				} else if (isKeyPressed(1)) {
					activeSlot = wrapIndex(--activeSlot, 3);
				} else if (isKeyPressed(8448)) {
					isBusy = false;
					isHidden = false;
					firstTurn = true;
					if (activeSlot == 0) {
						setupMode = 0;
						changeScreen(129);
					} else if (activeSlot == 1) {
						stage = 0;
						boardMode = 2;
						cursorHidden = false;
						bonusFlag = false;
						setupMode = 1;
						changeScreen(129);
					} else if (activeSlot == 2) {
						isBusy = true;
						boardMode = 0;
						clockDivisor = timeTable[0] * 60 * 1000;
						cursorHidden = true;
						bonusFlag = true;
						changeScreen(103);
					}
				} else if (isKeyPressed(4096)) {
					changeScreen(101);
				}
				break;
			case 111:
				// Stage 0 pairs homeIndex with its neighbour in the same pair, so 4 and 5 map to
				// each other.
				if (stage == 0)
					targetCell = homeIndex + (homeIndex % 2 == 0 ? 1 : -1);
				else if (stage == 1) {
					// Stage 1 swaps the halves of a group of four: 1 gives 3, and 6 gives 4.
					if (homeIndex % 4 / 2 == 0)
						targetCell = (byte) (homeIndex + 2);
					else
						targetCell = (byte) (homeIndex - 2);
				} else if (stage == 2) {
					// Stage 2 mirrors within the group of four: 5 gives 4 + 3 - 1 = 6.
					targetCell = (byte) ((homeIndex >> 2) * 4 + 3 - homeIndex % 4);
				} else if (stage < 7) {
					if (autoSave2 && (stageIndex != 3 || (stageIndex == 3 && !canAdvance))) {
						changeScreen(112);
						break;
					}
					int n;
					// Stages 3 to 6 find homeIndex in the codesA segment at offsetTable[stage -
					// 3], pathLengths[7 - stage] long. The target is the entry paired with it: +1
					// at an even position, -1 at an odd one. homeIndex is expected to be in that
					// segment.
					for (n = 0; n < pathLengths[7 - stage] && codesA[offsetTable[stage - 3]
							+ n] != homeIndex; n++) {
					}
					targetCell = codesA[offsetTable[stage - 3] + (n + (n % 2 == 0 ? 1 : -1))];
				} else if (stage == 8) {
					if (flags == 1) {
						changeScreen(112);
						break;
					}
					stage = -1;
					changeScreen(113);
					saveSlot();
					persistRecord(true, new StringBuffer().append("cl_sav").append(stageIndex).toString());
					saveGame(true);
					syncLockInfo(true);
					break;
				}
				currentIds[1] = targetCell;
				if (cardTypes[currentIds[1]] != -1)
					loadUnit(1, cardTypes[currentIds[1]], 0);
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
						int stageCopy;
						lastStage = stageCopy = stageIndex;
						// levelData keeps three bytes per stageIndex: a set marker, then the card
						// type's low and high byte. Type 300 stores 44 and 1.
						levelData[stageCopy * 3] = (byte) 1;
						levelData[stageCopy * 3 + 1] = (byte) (cardTypes[currentIds[0]] & 255);
						levelData[stageCopy * 3 + 2] = (byte) ((cardTypes[currentIds[0]] & 65280) >> 8);
						changeScreen(stageIndex > 3 && stageIndex < 6 ? 123 : 101);
						if (stageIndex == 5)
							persistRecord(true, new StringBuffer().append("cl_sav").append(stageIndex)
									.append(levelIndex2).toString());
						else
							persistRecord(true, new StringBuffer().append("cl_sav").append(stageIndex).toString());
						activeSprite = null;
						confirmDone = false;
						confirmPending = false;
					}
				}
				break;
			case 124:
				if (isKeyPressed(8448) && !autoMode2) {
					if (activeSlot == 0) {
						pressStartTick = animFrame4;
						autoMode2 = true;
					} else {
						changeScreen(autoPlay ? 3 : 101);
					}
				}
				// Nothing happens until more than 10 animFrame4 ticks have passed since confirm.
				if (animFrame4 - pressStartTick > 10 && autoMode2) {
					autoMode2 = false;
					if (bonusMode == 0) {
						endMatch();
						for (int n = 0; n < 42; n++) {
							byteArrayA[n] = (byte) (n % 21);
							if (n < cellOwners.length) {
								cellOwners[n] = -1;
							}
						}
						// The next default is screen 131 after a screenMode 2 session, otherwise
						// 101.
						defaultKey = screenMode == 2 ? 131 : 101;
						autoPlay = false;
						isLoading = false;
					} else {
						quitApp();
					}
				}
				activeSlot = adjustWrapped(1, 16, activeSlot, 2, true);
				break;
			default:
				break;
		}
	}
}
