import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// 游戏Canvas

public final class GameCanvas extends Canvas implements Runnable {
	public static int currentTime = 0;
	public static boolean active = true;
	private static Graphics g1;
	public static String[] strings;
	public static int screenParam;
	public static int currentScreen;
	private static Image backgroundImage;
	private static Image spriteSheet;
	public static Graphics backBuffer;
	public static boolean hasError;
	public static byte[] byteArrayA;
	public static byte[] keyBytes = new byte[6];
	private static int animTimer;
	public static byte[][][] levelData2;
	private static int animFrame3;
	private static int activeSlot;
	private static int rowOffset;
	private static int[] currentIds = new int[2];
	public static int cursorX;
	public static int cursorY;
	public static int cursorWidth;
	public static int cursorHeight;
	private static String[] unitNames;
	private static byte[][] boardCells;
	private static short[] codesA;
	public static short[] pathLengths;
	private static short[] codesB;
	private static short[] cardTypes;
	private static byte[] flagBuffer;
	private static short[][][] shortMap3d;
	private static short[] codesC;
	private static short[] codesD;
	private static short[] codesE;
	private static int stage;
	private static int gridStep;
	private static int homeIndex;
	private static int cellCount;
	private static int boardMode;
	private static int hardMode;
	private static int levelIndex;
	private static int stageIndex;
	private static int flagBits2;
	private static final int[] boardSizes;
	public static RecordStore lockStore;

	// Builds the three ranking lists; each entry holds {score, (unit index << 8) | kind}
	private static void initCards() {
		int groupSize;
		if (stageIndex <= 3) {
			groupSize = cellCount;
		} else if (stageIndex < 5) {
			groupSize = cellCount >> 1;
		} else if (stageIndex == 5) {
			groupSize = boardSizes[levelIndex];
		} else {
			groupSize = stage > 14 ? 16 : cellCount;
		}
		// Only stageIndex 4 and 5 split the cells into groups; the shown group starts at cell
		// activeSlot * stride.
		int stride = stageIndex > 3 && stageIndex < 6 ? groupSize : 0;
		int localHome = homeIndex;
		if (stage > 14 && boardMode == 4) {
			for (int i = 0; i < 16; i++) {
				if (codesB[i] == homeIndex) {
					localHome = i;
				}
			}
		}

		boolean isHero = true;
		// At stageIndex 4 the home cell splits into group and position, e.g. stride 8 and
		// homeIndex 19 give group 2, position 3; the extra rows exist only when that group is
		// shown.
		if (stride != 0 && stageIndex != 5) {
			localHome = homeIndex % stride;
			isHero = activeSlot == homeIndex / stride;
		}

		int[] sizes = new int[3];
		// With the home group shown, the home unit's regular entries (two in list 0, one in list
		// 1) are replaced by 21, 21 and 11 entries from codesC, codesD and codesE; groupSize 8
		// gives 35, 28 and 21 rows.
		sizes[0] = (groupSize << 1) + (isHero ? 19 : 0);
		sizes[1] = groupSize + (isHero ? 20 : 0);
		sizes[2] = 10 + (isHero ? 11 : 0);

		shortMap3d = new short[3][][];
		shortMap3d[0] = new short[sizes[0]][2];
		shortMap3d[1] = new short[sizes[1]][2];
		shortMap3d[2] = new short[sizes[2]][2];

		if (stage == 15 && stageIndex > 5) {
			for (byte k = 0; k < 21; k++) {
				codesC[k] = 0;
				codesC[k] = 0;
			}

			for (byte k = 0; k < 11; k++) {
				codesE[k] = 0;
			}
		}

		// Two entries per unit, v being byte 7 of the cell: even slots hold kind 10 with v/3 +
		// v%3, odd slots kind 9 with v/3; v = 14 gives 6 and 4.
		for (int slot = 0; slot < sizes[0]; slot++) {
			// From the home unit on, the unit index is shifted up by one, so the home unit's
			// regular pair is skipped; the home unit gets the tail entries instead, kinds 0 to 20
			// from codesC.
			if (slot >> 1 >= localHome && isHero) {
				if (slot >> 1 >= localHome && slot < (groupSize << 1) - 2) {
					if (slot % 2 == 0) {
						shortMap3d[0][slot][0] = (short) (boardCells[activeSlot * stride + (slot + 2 >> 1)][7] / 3
								+ boardCells[activeSlot * stride + (slot + 2 >> 1)][7] % 3);
						shortMap3d[0][slot][1] = 10;
					} else {
						shortMap3d[0][slot][0] = (short) (boardCells[activeSlot * stride + (slot + 2 >> 1)][7] / 3);
						shortMap3d[0][slot][1] = 9;
					}
					shortMap3d[0][slot][1] |= slot + 2 >> 1 << 8;
				} else if (slot >= (groupSize << 1) - 2) {
					shortMap3d[0][slot][1] = (short) (slot - ((groupSize << 1) - 2));
					shortMap3d[0][slot][1] |= localHome << 8;
					shortMap3d[0][slot][0] = codesC[slot - (groupSize << 1) + 2];
				}
			} else {
				if (slot % 2 == 0) {
					shortMap3d[0][slot][0] = (short) (boardCells[activeSlot * stride + (slot >> 1)][7] / 3
							+ boardCells[activeSlot * stride + (slot >> 1)][7] % 3);
					shortMap3d[0][slot][1] = 10;
				} else {
					shortMap3d[0][slot][0] = (short) (boardCells[activeSlot * stride + (slot >> 1)][7] / 3);
					shortMap3d[0][slot][1] = 9;
				}
				shortMap3d[0][slot][1] |= slot >> 1 << 8;
			}
		}

		// Reads list 0 by position, so it must run before the sort below reorders list 0. The
		// score is half the even-slot score rounded up, e.g. 7 gives 4.
		for (byte entry = 0; entry < sizes[1]; entry++) {
			if (entry >= localHome && isHero) {
				if (entry >= localHome && entry < groupSize - 1) {
					// Below stage 15 with stageIndex above 5, units 15, 23, 31 and so on get no
					// entry and stay {0, 0}.
					if (stage >= 15 || (entry + 1) / 8 == 0 || (entry + 1) % 8 != 7 || stageIndex <= 5) {
						shortMap3d[1][entry][1] = (short) findAttackSlot(entry + 1);
						shortMap3d[1][entry][1] |= entry + 1 << 8;
						shortMap3d[1][entry][0] = (short) (shortMap3d[0][entry + 1 << 1][0] / 2
								+ shortMap3d[0][entry + 1 << 1][0] % 2);
					}
				} else if (entry >= groupSize - 1) {
					shortMap3d[1][entry][1] = (short) (entry - (groupSize - 1));
					shortMap3d[1][entry][1] |= localHome << 8;
					shortMap3d[1][entry][0] = codesD[entry - (groupSize - 1)];
				}
			} else if (stage >= 15 || entry / 8 == 0 || entry % 8 != 7 || stageIndex <= 5) {
				shortMap3d[1][entry][1] = (short) findAttackSlot(entry);
				shortMap3d[1][entry][1] |= entry << 8;
				shortMap3d[1][entry][0] = (short) (shortMap3d[0][entry << 1][0] / 2 + shortMap3d[0][entry << 1][0] % 2);
			}
		}

		for (int list = 0; list < 3; list++) {
			if (list == 2) {
				// Lists 0 and 1 are already sorted here, so entries 0-4 copy the labels of the top
				// five non-home entries of list 0, and entries 5-9 those of list 1.
				int source = 0;
				if (stage == 16 && stageIndex > 5) {
					for (byte k = 0; k < 10; k++) {
						flagBuffer[k] = (byte) (randomRange(-1, 1) * 100);
					}
				}

				for (byte entry = 0; entry < sizes[2]; entry++) {
					if (entry < 10) {
						// The score is 800 plus a byte offset, so it falls in 672 to 927 and shows
						// as 6.72 to 9.27.
						shortMap3d[2][entry][0] = (short) (flagBuffer[entry] + 800);
						if (entry == 5) {
							source = 0;
						}

						// skip entries belonging to the home unit
						while ((shortMap3d[entry < 5 ? 0 : 1][source][1] & 0xff00) >> 8 == localHome) {
							source++;
						}
						shortMap3d[2][entry][1] = shortMap3d[entry < 5 ? 0 : 1][source][1];
						source++;
					} else {
						shortMap3d[2][entry][1] = (short) (entry - 10);
						shortMap3d[2][entry][1] |= localHome << 8;
						shortMap3d[2][entry][0] = codesE[entry - 10];
					}
				}
			}

			// sort by score, highest first
			for (int i = 0; i < sizes[list]; i++) {
				// Whole rows are swapped, so score and label move together; ties do not keep their
				// input order.
				for (int j = i + 1; j < sizes[list]; j++) {
					if (shortMap3d[list][i][0] < shortMap3d[list][j][0]) {
						short[] swap = shortMap3d[list][i];
						shortMap3d[list][i] = shortMap3d[list][j];
						shortMap3d[list][j] = swap;
					}
				}
			}
		}
	}

	/**
	 * Shows four rows of list gridStep - 1 (gridStep 1 to 3) from rowOffset on, so rowOffset + 4
	 * must not exceed that list's length.
	 */
	private static void drawCardList() {
		int groupSize;
		if (stageIndex <= 3) {
			groupSize = cellCount;
		} else if (stageIndex < 5) {
			groupSize = cellCount >> 1;
		} else if (stageIndex == 5) {
			groupSize = boardSizes[levelIndex];
		} else {
			groupSize = stage > 14 ? 16 : cellCount;
		}
		int stride = stageIndex > 3 && stageIndex < 6 ? groupSize : 0;
		drawBevelOutline(5, 38, 162, 113, 4, 7104883);
		drawBevelFilled(5, 56, 162, 93, 4, 13816534, true);
		drawLabel(13, 40, strings[245 + gridStep - 1], 1, 1, 2, false);
		if (stageIndex > 3 && stageIndex < 4) {
			GameApp.panel.prepare();
			drawCenteredUnit(88, 132, 61, 1);
		}

		drawCenteredUnit(88, 106, 44, rowOffset > 0 && rowOffset < 6 ? 0 : rowOffset <= 0 ? 6 : 5);
		String[] headers = {strings[242], strings[244], strings[248 + gridStep - 1]};
		animTimer = 297;

		for (int col = 0; col < 3; col++) {
			drawTextLine(g1, headers[col], 51 + col * 45, 71, 1, 2, 6);
		}

		for (int row = 0; row < 4; row++) {
			int unit = (shortMap3d[gridStep - 1][row + rowOffset][1] & 0xff00) >> 8;
			// The home unit's icon blinks: it is hidden for frames 5 to 9 of every 10. From stage
			// 15 with stageIndex past 5, the cell index goes through codesB first.
			if ((stage > 14 && stageIndex > 5 ? (int) codesB[activeSlot * stride + unit] : activeSlot * stride + unit) != homeIndex
					|| animFrame3 % 10 < 5) {
				drawBoxIcon(g1, stage > 14 && stageIndex > 5 ? (int) cardTypes[codesB[activeSlot * stride + unit]]
						: (int) cardTypes[activeSlot * stride + unit], 20, 64 + row * 15 + 20);
			}

			g1.setClip(0, 0, 176, 220);
			g1.setColor(16777215);
			g1.fillRect(36, 64 + row * 15 + 20 + 1, 132, 8);
			drawTextLine(g1, "" + (row + 1 + rowOffset), 51, 66 + row * 15 + 20, 2, 2, 4);
			short type = stage > 14 && stageIndex > 5 ? cardTypes[codesB[activeSlot * stride + unit]]
					: cardTypes[activeSlot * stride + unit];
			int kind = shortMap3d[gridStep - 1][row + rowOffset][1] & 0xff;
			drawTextLine(g1, "" + readName(type, kind), 96, 66 + row * 15 + 20, 2, 2, 4);
			String score = String.valueOf(shortMap3d[gridStep - 1][row + rowOffset][0]);
			if (gridStep == 3) {
				// shown as a decimal with two places
				int cents = shortMap3d[gridStep - 1][row + rowOffset][0] % 100;
				// A leading zero is added below 10 cents, e.g. 805 gives "8.05" and 815 gives
				// "8.15".
				score = shortMap3d[gridStep - 1][row + rowOffset][0] / 100 + "." + (cents / 10 == 0 ? "0" : "") + cents;
			}

			drawTextLine(g1, score, 141, 66 + row * 15 + 20, 2, 2, 4);
		}

	}

	private static void drawBoard() {
		int count = 0;
		switch (boardMode) {
			case 1:
				count = 4;
				break;
			case 2:
				if (stageIndex == 5) {
					count = boardSizes[levelIndex];
					break;
				}
				count = cellCount >> 1;
				break;
			case 4:
				count = stage > 14 ? 4 : 8;
				break;
			default:
				break;
		}

		if (activeSlot == 7 && stage <= 14 && boardMode == 4) {
			drawBevelOutline(5, 38, 162, 113, 4, 7104883);
			drawBevelFilled(5, 38, 162, 93, 4, 13816534, true);
			int frames = GameApp.assets.sprites.frameCount(16);
			GameApp.assets.sprites.drawFrame(g1, 16, currentTime % frames, 13, 137, 0, 0);
			GameApp.assets.sprites.drawFrame(g1, 14, 0, 43, 139, 0, 0);
			drawCenteredPanel(88, 141, 61, 1, 0);
			drawTextLine(g1, strings[431], 88, 140, 1, 2, 4);

			for (int row = 0; row < 2; row++) {
				drawBoxIcon(g1, cardTypes[56 + row], 20, 66 + row * 15);
				drawTextLine(g1, strings[431], 91, 66 + row * 15 + 3, 2, 2, 4);
			}

		} else {
			// order keeps each cell's original position, so ranking never moves boardCells.
			byte[] order = new byte[count];

			for (int k = 0; k < count; k++) {
				order[k] = (byte) k;
			}

			byte[] points = new byte[count];
			short[] totals = new short[count];

			for (int k = 0; k < count; k++) {
				points[k] = boardCells[activeSlot * count + k][1];
				totals[k] = readShort(boardCells[activeSlot * count + k], 5);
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

			g1.setClip(0, 0, 176, 220);
			drawBevelOutline(5, 38, 162, 113, 4, 7104883);
			drawBevelFilled(5, 38, 162, 93, 4, 13816534, true);
			if (stage > 0 && (stage != 15 || boardMode != 4)) {
				animTimer = 297;
			}

			int frames = GameApp.assets.sprites.frameCount(16);
			GameApp.assets.sprites.drawFrame(g1, 16, currentTime % frames, 13, 137, 0, 0);
			GameApp.assets.sprites.drawFrame(g1, 14, 0, 43, 139, 0, 0);
			// The group letter comes from activeSlot: 0 is 'A', 2 is 'C'.
			drawTextLine(g1, strings[stageIndex > 3 && stageIndex < 6 ? 29 : 209] + " " + (char) (65 + activeSlot),
					88, 139, 1, 2, 4);
			if (count != 4 || boardSizes[levelIndex] != 4 && stageIndex == 5) {
				drawCenteredUnit(88, 86, 42, 0);
			}

			if (stageIndex != 5) {
				drawCenteredPanel(88, 141, 61, 1, 0);
			}

			g1.setColor(0);

			for (int col = 0; col < 6; col++) {
				drawTextLine(g1, strings[203 + col], 51 + col * 20, 51, 1, 2, 5);
			}

			// On the first frame, scroll so the home cell is on top, then clamp so four rows still
			// fit. With count 8 and home at rank index 5, this gives 4.
			if (boardMode == 2 && animFrame3 == 1) {
				for (int k = 0; k < count; k++) {
					if (homeIndex == order[k] && stageIndex != 5) {
						rowOffset = k;
						break;
					}
				}

				if (rowOffset > count - 4) {
					rowOffset = count - 4;
				}
			}

			if (boardMode == 4 && animFrame3 == 1 && stage < 15) {
				for (int k = 0; k < count; k++) {
					if (activeSlot * count + order[k + rowOffset] == homeIndex) {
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
				g1.setColor(0);
				g1.fillRect(9, 64, 159, 15 * (2 - rowOffset) + 1);
				g1.setColor(16776960);
				g1.fillRect(10, 65, 157, 15 * (2 - rowOffset) - 1);
			}

			for (int row = 0; row < 4; row++) {
				int y = 66 + row * 15 + 3;
				int cell = activeSlot * count + order[row + rowOffset];
				if (stage > 14 && stageIndex >= 6 || cell == homeIndex && animFrame3 % 10 >= 5) {
					if (stage > 14 && stageIndex >= 6 && (codesB[cell] != homeIndex || animFrame3 % 10 < 5)) {
						drawBoxIcon(g1, cardTypes[codesB[cell]], 20, y - 4);
					}
				} else {
					drawBoxIcon(g1, cardTypes[cell], 20, y - 4);
				}

				g1.setClip(0, 0, 176, 176);
				g1.setColor(16777215);
				// One pixel narrower, so the white fill stops short of the band's right border
				// column.
				if (currentScreen == 126 && row < 2) {
					g1.fillRect(36, y - 3, 131, 10);
				} else {
					g1.fillRect(36, y - 3, 132, 10);
				}

				drawTextLine(g1, "" + (row + 1 + rowOffset), 51, y - 1, 2, 2, 4);

				for (int col = 1; col < 5; col++) {
					drawTextLine(g1, "" + boardCells[cell][col], 51 + col * 20, y - 1, 2, 2, 4);
				}

				short total = readShort(boardCells[cell], 5);
				drawTextLine(g1, "" + total, 150, y - 1, 2, 2, 4);
			}

		}
	}

	private static void drawSlots() {
		// half is 0 or 1. At 0, codesA 0-15 are listed as 8 rows per side, 18 px apart; at 1,
		// codesA 16-23 are listed as 4 rows per side, 36 px apart.
		int half = hardMode % 2;

		for (int row = 0; row < 8 / (1 + half); row++) {
			int y = 25 + 8 * (1 + half) + row * (18 + half * 18);
			int leftX = 7 + half * 8;
			g1.setClip(0, 0, 176, 220);
			drawTextLine(g1, unitNames[cardTypes[codesA[half * 16 + row]]], leftX - 4, y + 3, 2, 1, 4);
			if (codesA[half * 16 + row] != currentIds[0] || animFrame3 % 10 < 5) {
				drawBoxIcon(g1, cardTypes[codesA[half * 16 + row]], leftX + 18, y);
			}

			int rightX = 165 - half * 8;
			g1.setClip(0, 0, 176, 220);
			drawTextLine(g1, unitNames[cardTypes[codesA[half * 16 + row + 8 / (1 + half)]]], rightX - 12, y + 3, 2, 1, 4);
			if (codesA[half * 16 + row + 8 / (1 + half)] != currentIds[0] || animFrame3 % 10 < 5) {
				drawBoxIcon(g1, cardTypes[codesA[half * 16 + row + 8 / (1 + half)]], rightX - 30, y);
			}
		}

		g1.setClip(0, 0, 176, 220);

		// bracket lines, one round per pass
		for (int round = 4; round > 0; round--) {
			// Rounds 4 to 1 draw 16, 8, 4 and 2 stubs; hardMode 1 draws none for round 4.
			if (hardMode != 1 || round != 4) {
				for (int match = 0; match < 2 << round - 1; match++) {
					// dirX is -1 on the left side and +1 on the right, so both halves draw toward
					// the centre.
					int dirY = match % 4 <= 1 ? 1 : -1;
					int side = match % 2;
					int dirX = side * 2 - 1;
					// A round lights up once progress passes 6 - round: round 4 from 3, round 1
					// from 6. Progress is stage, less 15 past stageIndex 5.
					if ((stageIndex > 5 ? stage - 15 : stage) > 6 - round) {
						if (round == 1) {
							if (codesA[28 + side] == currentIds[0]) {
								g1.setColor(16723968);
							} else {
								g1.setColor(16776960);
							}
						} else if (codesA[(4 - round) * (10 - 2 * (4 - round)) * 2 + side * pathLengths[round - 1] + match / 2]
								== currentIds[0]) {
							g1.setColor(16723968);
						} else {
							g1.setColor(16776960);
						}
					} else {
						g1.setColor(3368550);
					}

					int y1 = 10 * (pathLengths[4 - round] - 1) + match / 2 * pathLengths[4 + (4 - round)];
					int y2 = 10 * (pathLengths[4 - (round - 1)] - 1) + match / 2 / 2 * pathLengths[4 + (4 - (round - 1))];

					for (int w = 0; w < 2; w++) {
						g1.drawLine(7 + 158 * side - 35 * dirX - 8 * (4 - round) * dirX + 1 * dirX, 41 + y1 + w * dirY,
								7 + 158 * side - 35 * dirX - 8 * (4 - round + 1) * dirX, 41 + y1 + w * dirY);
					}

					if (round != 1) {
						// The joiner is lit only when this entrant is the one held for the next
						// round and that round has been reached.
						if (codesA[16 + (4 - round) * (10 - 2 * (4 - round)) + side * pathLengths[round - 2] + match / 2 / 2]
								== codesA[(4 - round) * (10 - 2 * (4 - round)) * 2 + side * pathLengths[round - 1] + match / 2]
								&& (stageIndex > 5 ? stage - 15 : stage) > 6 - round + 1) {
							if (codesA[16 + (4 - round) * (10 - 2 * (4 - round)) + side * pathLengths[round - 2] + match / 2 / 2]
									== currentIds[0]) {
								g1.setColor(16723968);
							} else {
								g1.setColor(16776960);
							}
						} else {
							g1.setColor(3368550);
						}

						for (int w = 0; w < 2; w++) {
							g1.drawLine(7 + 158 * side - 35 * dirX - 8 * (4 - round + 1) * dirX + w * dirX, 41 + y1,
									7 + 158 * side - 35 * dirX - 8 * (4 - round + 1) * dirX + w * dirX, 41 + y2);
						}
					}
				}
			}
		}

		// Indexed by stageIndex, which must stay within 0-7. The 20 by 22 clip shows frame n of a
		// strip of 20 px frames; frame 3 draws the sheet at x 18.
		int frame = new int[]{4, 4, 1, 2, 3, 2, 1, 1}[stageIndex];
		g1.setClip(78, 102, 20, 22);
		g1.drawImage(spriteSheet, 78 - frame * 20, 102, 0);
		g1.setClip(0, 0, 176, 220);
		animTimer = 297;
	}

	// Saves (save == true) or loads the nine unlock flags
	private static void syncLockInfo(boolean save) {
		try {
			// Record 1 holds nine bytes, one per flag bit, 1 for set and 0 for clear.
			byte[] record = new byte[9];
			lockStore = RecordStore.openRecordStore("lockinfo", true);
			if (save) {
				for (int bit = 0; bit < 9; bit++) {
					if ((flagBits2 & 1 << bit) != 0) {
						record[bit] = 1;
					} else {
						record[bit] = 0;
					}
				}

				lockStore.setRecord(1, record, 0, record.length);
			} else if (lockStore.getNumRecords() > 0) {
				lockStore.getRecord(1, record, 0);
				// Flags are cleared only after the read succeeds; if opening or reading throws,
				// flagBits2 keeps its old value and the exception is dropped.
				flagBits2 = 0;

				for (int bit = 0; bit < 9; bit++) {
					if (record[bit] == 1) {
						flagBits2 |= 1 << bit;
					}
				}
			} else {
				for (int bit = 0; bit < 9; bit++) {
					if ((flagBits2 & 1 << bit) != 0) {
						record[bit] = 1;
					} else {
						record[bit] = 0;
					}
				}

				lockStore.addRecord(record, 0, record.length);
			}

			lockStore.closeRecordStore();
			return;
		} catch (Exception ex) {
			return;
		}

	}

	/**
	 * Ids 77 to 85 map to flag bits 0 to 8, e.g. 80 checks bit 3; any other id counts as locked.
	 */
	private static boolean isUnlocked(int id) {
		if (id >= 77 && id < 86 && (flagBits2 & 1 << id - 77) != 0) {
			return true;
		}
		return false;
	}
}
