import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	public static int animFrame4 = 0;
	private static Graphics screenGraphics;

	private static boolean blinkDisabled = false;
	private static int pendingKey = 101;
	public static byte[] byteArrayA;

	private static int bookmarkLevel = 1;
	private static int[] currentIds = new int[2];

	private static int levelIndex = 0;
	private static int boardSize = 2;

	public static int gridWidth = 5;
	public static int gridHeight = 5;
	public static boolean autoPlay = false;

	public static Image[] icons;
	public static int actionMode = 3;
	public static int cameraMode = 2;
	public static int colorC = 3;
	public static int colorD = 4;

	public static boolean showHud = true;

	private static boolean optionSlotB = true;

	private static boolean autoSave = true;

	public static int bestScore;

	public static final int boardSizeSmall;
	public static final int boardSizeMedium;
	public static final int boardSizeLarge;

	public static int highScore;
	public static int curLevel;
	public static int bestLevel;
	public static int stageScore;
	public static int lastStageScore;
	public static int highlight;
	public static int lives;
	public static int coinCount;
	public static int animId;
	public static int animSeq;
	public static int animFrame;
	public static int frameIndex;
	public static int cursorStep2;

	private static byte[] timeTable;
	private static int clockDivisor;
	private static byte[][] boardCells;
	private static short[] codesA;
	private static short[] codesB;
	private static short[] cardTypes;
	private static byte[] flagBuffer;
	private static short[] codesC;
	private static short[] codesD;
	private static short[] codesE;
	private static int stage;
	private static int homeIndex;
	private static short[] matchPositions;
	private static int unitCounter;
	private static byte flags;
	private static boolean autoSave2;
	private static int cellCount;
	private static int boardMode;
	private static int levelIndex2;
	private static int stageIndex;
	private static boolean canAdvance;
	public static int handicapA;
	public static int handicapB;
	private static final int[] boardSizes;
	public static boolean firstTurn;
	public static RecordStore rs;
	private static byte[] saveBuffer;
	private static boolean canSelect;
	private static byte[][] board;
	private static byte[] order;
	private static int lastScore;
	public static int bonus3;
	private static byte[] saveData;
	private static byte[] historyData;
	private static int lastStage;
	private static byte[] levelData;
	private static int[] bonusTable;

	/**
	 * Writes the game record in a fixed layout that unpackFromBuffer reads back field for field,
	 * so any change must be made in both. With 32 entries the layout ends at byte 490, and with 58
	 * entries plus the trailing 16 bytes it ends at 766, matching the sizes chosen in
	 * persistRecord.
	 */
	private static void packToBuffer() {
		int count = stageIndex >= 5 ? 58 : 32;

		saveBuffer[0] = (byte) stage;
		saveBuffer[1] = (byte) homeIndex;
		saveBuffer[2] = (byte) cellCount;

		for (int idx = 0; idx < count; idx++)
			System.arraycopy(boardCells[idx], 0, saveBuffer, 3 + idx * 8, 8);

		int offset = 3 + count * 8;
		for (int j = 0; j < 32; j++) {
			// Shorts are stored low byte first.
			saveBuffer[offset + j * 2] = (byte) (codesA[j] & 0xff);
			saveBuffer[offset + j * 2 + 1] = (byte) ((codesA[j] & 0xff00) >> 8);
		}
		offset += 64;

		saveBuffer[offset++] = (byte) bookmarkLevel;
		saveBuffer[offset++] = (byte) cursorStep2;

		for (int j = 0; j < count; j++) {
			saveBuffer[offset + j * 2] = (byte) (cardTypes[j] & 0xff);
			saveBuffer[offset + j * 2 + 1] = (byte) ((cardTypes[j] & 0xff00) >> 8);
		}

		int pos = offset + (count << 1);
		saveBuffer[pos++] = (byte) (autoSave2 ? 1 : 0);
		saveBuffer[pos++] = flags;
		saveBuffer[pos++] = (byte) (canAdvance ? 1 : 0);

		saveBuffer[pos++] = (byte) handicapA;
		saveBuffer[pos++] = (byte) handicapB;
		for (int k = 0; k < 10; k++)
			saveBuffer[pos + k] = flagBuffer[k];
		pos += 10;

		for (int k = 0; k < 16; k++) {
			saveBuffer[pos + 2 * k] = (byte) (codesC[k] & 0xff);
			saveBuffer[pos + 2 * k + 1] = (byte) ((codesC[k] & 0xff00) >> 8);
		}
		pos += 32;

		for (int k = 0; k < 16; k++) {
			saveBuffer[pos + 2 * k] = (byte) (codesD[k] & 0xff);
			saveBuffer[pos + 2 * k + 1] = (byte) ((codesD[k] & 0xff00) >> 8);
		}
		pos += 32;

		for (int k = 0; k < 11; k++) {
			saveBuffer[pos + 2 * k] = (byte) (codesE[k] & 0xff);
			saveBuffer[pos + 2 * k + 1] = (byte) ((codesE[k] & 0xff00) >> 8);
		}
		pos += 22;

		// Only the low byte of each codesB entry is kept, and it is read back sign-extended, so
		// values outside -128..127 do not survive. At stageIndex 5 the buffer is 766 bytes but
		// these last 16 bytes stay zero.
		if (stageIndex > 5) {
			for (int k = 0; k < 16; k++)
				saveBuffer[pos + k] = (byte) codesB[k];
		}
	}

	/**
	 * One-byte fields come back signed, so stage, homeIndex, cellCount and the other single-byte
	 * values must stay within 0..127 to round-trip.
	 */
	private static void unpackFromBuffer() {
		stage = saveBuffer[0];
		currentIds[0] = homeIndex = saveBuffer[1];
		cellCount = saveBuffer[2];

		int count = stageIndex >= 5 ? 58 : 32;
		for (int idx = 0; idx < count; idx++)
			System.arraycopy(saveBuffer, 3 + idx * 8, boardCells[idx], 0, 8);

		int offset = 3 + count * 8;
		for (int j = 0; j < 32; j++) {
			codesA[j] = (short) (saveBuffer[offset + j * 2] & 0xff);
			codesA[j] |= (short) ((saveBuffer[offset + j * 2 + 1] << 8) & 0xff00);
		}
		offset += 64;

		bookmarkLevel = saveBuffer[offset++];
		// Multiplies the table entry by 60000, so an entry of 3 gives 180000.
		clockDivisor = timeTable[bookmarkLevel] * 60 * 1000;

		cursorStep2 = saveBuffer[offset++];
		for (int j = 0; j < count; j++) {
			cardTypes[j] = (short) (saveBuffer[offset + j * 2] & 0xff);
			cardTypes[j] |= (short) ((saveBuffer[offset + j * 2 + 1] << 8) & 0xff00);
		}

		int pos = offset + (count << 1);
		autoSave2 = saveBuffer[pos++] == 1;
		flags = saveBuffer[pos++];
		canAdvance = saveBuffer[pos++] == 1;

		handicapA = saveBuffer[pos++];
		handicapB = saveBuffer[pos++];
		for (int k = 0; k < 10; k++)
			flagBuffer[k] = saveBuffer[pos + k];
		pos += 10;

		for (int k = 0; k < 16; k++) {
			codesC[k] = (short) (saveBuffer[pos + 2 * k] & 0xff);
			codesC[k] |= (short) ((saveBuffer[pos + 2 * k + 1] << 8) & 0xff00);
		}
		pos += 32;

		for (int k = 0; k < 16; k++) {
			codesD[k] = (short) (saveBuffer[pos + 2 * k] & 0xff);
			codesD[k] |= (short) ((saveBuffer[pos + 2 * k + 1] << 8) & 0xff00);
		}
		pos += 32;

		for (int k = 0; k < 11; k++) {
			codesE[k] = (short) (saveBuffer[pos + 2 * k] & 0xff);
			codesE[k] |= (short) ((saveBuffer[pos + 2 * k + 1] << 8) & 0xff00);
		}
		pos += 22;

		if (stageIndex > 5) {
			for (int k = 0; k < 16; k++)
				codesB[k] = saveBuffer[pos + k];
		}

		// The board is not stored. It is rebuilt from cellCount, read above, so this must follow
		// the field loads.
		if (stageIndex > 3) {
			allocBoards();
			if (stageIndex == 5)
				buildBoardLarge();
			else
				buildBoardVariant();
		}

		gridWidth = 5;
		gridHeight = 5;
		boardSize = 2;
	}

	/**
	 * saveBuffer is sized from stageIndex before packing or unpacking, so stageIndex must already
	 * match the record. The record always lives at id 1. Loading from an empty store leaves all
	 * state and canSelect unchanged.
	 */
	private static void persistRecord(boolean save, String name) {
		try {
			if (stageIndex <= 3)
				saveBuffer = new byte[490];
			else if (stageIndex < 5)
				saveBuffer = new byte[490];
			else
				saveBuffer = new byte[766];

			rs = RecordStore.openRecordStore(name, true);
			if (save) {
				if (rs.getNumRecords() > 0) {
					packToBuffer();
					rs.setRecord(1, saveBuffer, 0, saveBuffer.length);
				} else {
					packToBuffer();
					rs.addRecord(saveBuffer, 0, saveBuffer.length);
				}
			}

			else {
				if (rs.getNumRecords() > 0) {
					rs.getRecord(1, saveBuffer, 0);
					unpackFromBuffer();
					canSelect = true;
				}
			}

			rs.closeRecordStore();
			saveBuffer = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * For example, cellCount 16 below stageIndex 5 gives an 8 by 8 board.
	 */
	private static void allocBoards() {
		if (stageIndex == 5)
			board = new byte[boardSizes[levelIndex2]][boardSizes[levelIndex2]];
		else
			board = new byte[stageIndex >= 6 ? 8 : cellCount >> 1][stageIndex >= 6 ? 8 : cellCount >> 1];

		order = new byte[cellCount];
	}

	private static void clearCounts() {
		stage = 0;
		for (int idx = 0; idx < cellCount; idx++)
			for (int j = 0; j < 8; j++)
				boardCells[idx][j] = 0;
	}

	private static void clearSlots() {
		for (int idx = 0; idx < cellCount; idx++)
			cardTypes[idx] = -1;
	}

	// Fills board[a][b] with the round in which a meets b
	private static void buildBoardVariant() {
		int size = boardMode == 4 ? 8 : cellCount >> 1;
		for (int r = 0; r < size; r++)
			for (int c = 0; c < size; c++)
				board[r][c] = 0;

		// Entry 0 meets entry n in round n. In mode 4 the mirrored cell gets round n + size - 1,
		// so with size 8 the first pass uses rounds 1..7 and the return pass uses 8..14.
		for (byte row = 1; row < size; row++) {
			board[0][row] = row;
			if (boardMode == 4)
				board[row][0] = (byte) (row + size - 1);
		}

		for (byte row = 1; row < size - 1; row++) {
			for (int col = row + 1; col < size; col++) {
				// Starts one past the round above, wraps into 1..size-1, and steps past any round
				// already used in column row by an earlier row.
				byte cand = (byte) (board[row - 1][col] + 1);
				int found = 0;
				while (found == 0) {
					if (cand > size - 1)
						cand -= size - 1;
					int clash = 0;
					for (int k = 0; k < row; k++) {
						if (board[k][row] == cand) {
							clash = 1;
							cand++;
							break;
						}
					}
					if (clash == 0)
						found = 1;
				}
				board[row][col] = cand;
				if (boardMode == 4)
					board[col][row] = (byte) (cand + size - 1);
			}
		}
	}

	/**
	 * Produces the same schedule as buildBoardVariant, but always mirrored and sized from
	 * boardSizes[levelIndex2].
	 */
	private static void buildBoardLarge() {
		int size = boardSizes[levelIndex2];
		for (int r = 0; r < size; r++)
			for (int c = 0; c < size; c++)
				board[r][c] = 0;

		for (byte row = 1; row < size; row++) {
			board[0][row] = row;
			board[row][0] = (byte) (row + size - 1);
		}

		for (byte row = 1; row < size - 1; row++) {
			for (int col = row + 1; col < size; col++) {
				byte cand = (byte) (board[row - 1][col] + 1);
				int found = 0;
				while (found == 0) {
					if (cand > size - 1)
						cand -= size - 1;
					int clash = 0;
					for (int k = 0; k < row; k++) {
						if (board[k][row] == cand) {
							clash = 1;
							cand++;
							break;
						}
					}
					if (clash == 0)
						found = 1;
				}
				board[row][col] = cand;
				board[col][row] = (byte) (cand + size - 1);
			}
		}
	}

	/**
	 * Both groups share one schedule, and ids in the second group are offset by 16. Each pairing
	 * takes four matchPositions slots, of which only the first two are written here, so cellCount
	 * * 2 slots cover cellCount / 2 pairings.
	 */
	private static void locatePieces() {
		for (int n = 0; n < cellCount * 2; n++)
			matchPositions[n] = -1;

		int found = 0;
		for (int half = 0; half < 2; half++) {
			for (int r = 0; r < cellCount >> 1; r++) {
				for (int c = 0; c < cellCount >> 1; c++) {
					if (board[r][c] == stage + 1) {
						matchPositions[4 * found] = (short) (half == 0 ? r : r + 16);
						matchPositions[4 * found + 1] = (short) (half == 0 ? c : c + 16);

						if (matchPositions[found * 4] == currentIds[0]) {
							currentIds[1] = matchPositions[found * 4 + 1];
							firstTurn = true;
						} else if (matchPositions[found * 4 + 1] == currentIds[0]) {
							currentIds[1] = matchPositions[found * 4];
							firstTurn = false;
						}
						found++;
					}
				}
			}
		}
		// Assumes currentIds[0] is paired in round stage + 1. If it is not, currentIds[1] keeps
		// its previous value.
		loadUnit(1, cardTypes[currentIds[1]], 0);
	}

	private static void locatePiecesAll() {
		for (int n = 0; n < matchPositions.length; n++)
			matchPositions[n] = -1;

		int found = 0;
		currentIds[1] = -1;
		for (int r = 0; r < boardSizes[levelIndex2]; r++) {
			for (int c = 0; c < boardSizes[levelIndex2]; c++) {
				if (board[r][c] == stage + 1) {
					matchPositions[4 * found] = (short) r;
					matchPositions[4 * found + 1] = (short) c;
					if (matchPositions[found * 4] == currentIds[0]) {
						currentIds[1] = matchPositions[found * 4 + 1];
						firstTurn = true;
					} else if (matchPositions[found * 4 + 1] == currentIds[0]) {
						currentIds[1] = matchPositions[found * 4];
						firstTurn = false;
					}
					found++;
				}
			}
		}
		// With no pairing this round, currentIds[1] stays -1 and no unit is loaded.
		if (currentIds[1] > -1)
			loadUnit(1, cardTypes[currentIds[1]], 0);
	}

	private static void scoreBoardSplit() {
		unitCounter = 0;
		int half = cellCount >> 1;
		for (int side = 0; side < 2; side++) {
			int base = (side == 0) ? 0 : 16;
			for (int r = 0; r < half; r++) {
				for (int c = 0; c < half; c++) {
					if (board[r][c] == stage) {
						// evaluateMove must return 1..3. A value of 3 gives the row entry 3 points
						// at index 1, 2 gives each side 1, and anything else gives the column
						// entry 3. Only for that range do the tallies at 5 - value and 1 + value
						// fall in 2..4.
						byte value = evaluateMove(r + base, c + base);
						boardCells[r + base][5 - value]++;
						boardCells[c + base][1 + value]++;

						if (value == 3) {
							boardCells[r + base][1] += 3;
						} else if (value == 2) {
							boardCells[r + base][1]++;
							boardCells[c + base][1]++;
						} else {
							boardCells[c + base][1] += 3;
						}
					}
				}
			}
		}
	}

	private static void scoreBoard() {
		unitCounter = 0;
		for (int r = 0; r < boardSizes[levelIndex2]; r++) {
			for (int c = 0; c < boardSizes[levelIndex2]; c++) {
				if (board[r][c] == stage) {
					byte value = evaluateMove(r + 0, c + 0);
					boardCells[r + 0][5 - value]++;
					boardCells[c + 0][1 + value]++;

					if (value == 3) {
						boardCells[r + 0][1] += 3;
					} else if (value == 2) {
						boardCells[r + 0][1]++;
						boardCells[c + 0][1]++;
					} else {
						boardCells[c + 0][1] += 3;
					}
				}
			}
		}
	}

	/**
	 * Sorts each group separately, by points at index 1 descending, then by the short read from
	 * offset 5. The second group is taken to start at 16. lastScore ends as the position of
	 * currentIds[0] in order.
	 */
	private static void rankSplit() {
		int half = cellCount >> 1;
		byte[] scores = new byte[cellCount];
		short[] keys = new short[cellCount];

		for (int i = 0; i < cellCount; i++) {
			order[i] = (byte) i;
			scores[i] = boardCells[i][1];
			keys[i] = readShort(boardCells[i], 5);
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

		for (int i = 0; i < cellCount; i++) {
			if (order[i] == currentIds[0])
				lastScore = i;
		}
	}

	/**
	 * Only the first boardSizes[levelIndex2] entries are sorted, and that count must not exceed
	 * cellCount. The remaining entries stay in index order.
	 */
	private static void rankPlayers() {
		int count = boardSizes[levelIndex2];
		byte[] scores = new byte[cellCount];
		short[] keys = new short[cellCount];

		for (int i = 0; i < cellCount; i++) {
			order[i] = (byte) i;
			scores[i] = boardCells[i][1];
			keys[i] = readShort(boardCells[i], 5);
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

		for (int i = 0; i < cellCount; i++) {
			if (order[i] == currentIds[0])
				lastScore = i;
		}
	}

	/**
	 * The layout is: 0..623 history, 624 last slot, 625..654 level slots, 655 bonus3, 656..658
	 * toggles, 659..666 options, 667..680 bonusTable. saveData therefore needs at least 681 bytes.
	 * When pendingKey is 120, bytes below 656 keep their current content. In autoPlay, bytes from
	 * 659 on do.
	 */
	private static void packSettings() {
		int n = 0;
		if (pendingKey != 120) {
			for (int i = 0; i < 624; i++)
				saveData[i] = historyData[i];
			saveData[624] = (byte) lastStage;
			System.arraycopy(levelData, 0, saveData, 625, 30);
			saveData[655] = (byte) bonus3;
		}

		saveData[656] = (byte) (showHud ? 1 : 0);
		saveData[657] = (byte) (optionSlotB ? 1 : 0);
		saveData[658] = (byte) (autoSave ? 1 : 0);

		if (autoPlay)
			return;

		saveData[659] = (byte) cursorStep2;
		saveData[660] = (byte) bookmarkLevel;
		saveData[661] = (byte) (blinkDisabled ? 1 : 0);
		saveData[662] = (byte) colorC;
		saveData[663] = (byte) actionMode;
		saveData[664] = (byte) cameraMode;
		saveData[665] = (byte) colorD;
		saveData[666] = (byte) levelIndex;

		// Each bonusTable value is cut to one byte and read back signed.
		for (int i = 0; i < 14; i++)
			saveData[667 + i] = (byte) bonusTable[i];
	}

	private static void unpackSettings() {
		int n = 0;
		for (int i = 0; i < 624; i++)
			historyData[i] = saveData[i];
		lastStage = saveData[624];
		System.arraycopy(saveData, 625, levelData, 0, 30);
		bonus3 = saveData[655];

		showHud = saveData[656] == 1;
		optionSlotB = saveData[657] == 1;
		autoSave = saveData[658] == 1;

		// In autoPlay the stored options are not applied, so the in-memory values stay.
		if (autoPlay)
			return;

		cursorStep2 = saveData[659];
		bookmarkLevel = saveData[660];
		blinkDisabled = saveData[661] == 1;
		colorC = saveData[662];
		actionMode = saveData[663];
		cameraMode = saveData[664];
		colorD = saveData[665];
		levelIndex = saveData[666];

		for (int i = 0; i < 14; i++)
			bonusTable[i] = saveData[667 + i];
	}

	/**
	 * Saving overwrites record 1 but never creates it. The load path adds it on first run, so a
	 * load must come before the first save. Failures are ignored.
	 */
	private static void saveGame(boolean save) {
		try {
			if (save) {
				rs = RecordStore.openRecordStore("game_sav", true);
				packSettings();
				rs.setRecord(1, saveData, 0, saveData.length);
			} else {
				rs = RecordStore.openRecordStore("game_sav", true);
				if (rs.getNumRecords() > 0) {
					rs.getRecord(1, saveData, 0);
					unpackSettings();
				} else {
					packSettings();
					rs.addRecord(saveData, 0, saveData.length);
				}
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * Maps stageIndex to a 3-byte levelData slot. Stages 0 and 1 both use slot 0, stages 2..4 use
	 * slots 1..3, stage 5 uses 4 + levelIndex2, and stages 6 and 7 use slots 9 and 10. For
	 * example, stageIndex 6 writes bytes 27..29.
	 */
	private static void saveSlot() {
		int slot = 0;
		switch (stageIndex) {
			case 0:
				slot = stageIndex;
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				slot = stageIndex - 1;
				break;
			case 5:
				slot = stageIndex - 1 + levelIndex2;
				break;
			case 6:
			case 7:
				slot = stageIndex - 1 + 4;
				break;
			default:
				break;
		}

		// Writes marker 1, then the current entry's card type, low byte first.
		levelData[slot * 3] = 1;
		levelData[slot * 3 + 1] = (byte) (cardTypes[currentIds[0]] & 0xff);
		levelData[slot * 3 + 2] = (byte) ((cardTypes[currentIds[0]] & 0xff00) >> 8);

		lastStage = slot;
		saveGame(true);
	}

}
