import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	
	public static int state = 0;
	
	private static Graphics screenGraphics;
	
	public static int cursorY4;
	
	private static int[] tempValues = new int[4];
	
	public static int currentScreen;
	public static int nextScreen = 101;
	
	private static GameApp dialogBox;
	
	private static Image background;
	
	public static Image betweenMatchImage;
	
	public static Graphics backBuffer2;
	
	public static boolean compactView = false;
	
	private static StringBuffer textBuffer = new StringBuffer();
	
	public static byte[] byteArrayA;
	public static byte[] freeCounts = { 3, 3 };
	public static byte[] maxCounts = { 3, 3 };
	public static byte[] keyBytes = new byte[6];
	public static String statusText;
	
	private static String lastText;
	
	public static byte[][][] byteArray3;
	public static int[][] intArrayA = new int[3][6];
	public static int[][] intArrayBB = new int[3][6];
	
	public static byte byteZero = 0;
	
	public static boolean isBusy = false;
	
	public static int managerID = 0;
	public static int playerTwoSel = 0;
	
	public static int difficulty;
	public static int minutes;
	public static int seconds;
	
	public static short[] shortTable = new short[4784];
	
	public static int cameraMode = 2;
	
	public static int boundLeft;
	public static int boundTop;
	public static int boundRight;
	public static int boundBottom;
	public static int cellSize;
	public static int cursorStep;
	
	// radar colours: the colour* ones fill a marker, the index* ones outline it
	public static int colorTop;
	public static int colorBottom;
	
	public static int indexTop;
	public static int indexBottom;
	
	private static int[] bottomPaletteIndices;
	
	private static boolean blinkPhase;
	
	private static Random random;
	
	public static int mapHeight;
	
	public static byte[] recordData;
	
	public static short[][] hitCounts;
	
	private static int callCount;
	// six bytes per entry, at most 100 entries
	private static byte[] cardStates;
	
	public static byte[] packedData;
	public static byte[] layoutData;
	
	private static String[] unitNames;
	private static String[] itemNames;
	public static String[] playerNames;
	public static String[][] slotNames;
	
	public static String[] stringArrayD;
	public static byte[][] adjustments;
	// 14 bytes per slot, 21 slots per team
	public static byte[] cardInfo;
	private static byte[] unitStances;
	private static byte[][] boardCells;
	private static short[] cardTypes;
	
	private static int stage;
	private static int cellCount;
	private static int boardMode;
	private static int stageIndex;
	
	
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
			&& slot.state == 0) {
				// Positions are shifted by 12, so one radar pixel covers 4096 units around the
				// centre spot at (128, 194).
				int x = 128+ (slot.posX >> 12)-1;
				int y = 194 + (slot.posY >> 12)-1;
				screenGraphics.setColor(indexBottom);
				screenGraphics.drawRect(x-1, y-1, 2, 2);
				screenGraphics.setColor(colorBottom);
				screenGraphics.drawLine(x, y, x, y);
			}
		}
		
		// Drawn after the away side, so home markers cover overlapping ones.
		for (int i = 0; i < 11; ++i) {
			Slot slot;
			slot = GameState.homeTeam.players[i];
			if (slot != null
			&& slot.state == 0) {
				int x = 128 + (slot.posX >> 12)-1;
				int y = 194 + (slot.posY >> 12)-1;
				screenGraphics.setColor(indexTop);
				screenGraphics.drawRect(x-1, y-1, 2, 2);
				screenGraphics.setColor(colorTop);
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
		GameApp self = GameApp.controlled;
		int i = 128 + (self.posX >> 12)-1;
		int j = 194 + (self.posY >> 12)-1;
		screenGraphics.fillRect(i, j, 4, 4);
		screenGraphics.setColor(0x00C95102);
		screenGraphics.drawRect(i-1, j-1, 5, 5);
		
		if (GameState.ball != null)
		{
			if (blinkPhase) {
				screenGraphics.setColor(0x004492EE);
			} else {
				screenGraphics.setColor(0x004476EE);
			}
			int j2 = 128 + (GameState.ball.posX >> 12)-1;
			int k2 = 194 + (GameState.ball.posY >> 12)-1;
			screenGraphics.fillRect(j2, k2, 4, 4);
			screenGraphics.setColor(0x00004ECC);
			screenGraphics.drawRect(j2-1, k2-1, 5, 5);
		}
	}
	
	
	
	private static int readInt(byte[] i, int j) {
		// Big-endian. The top byte needs no mask because shifting by 24 drops its sign-extended
		// bits.
		return i[j] << 24 | (i[j + 1] & 0xff) << 16 | (i[j + 2] & 0xff) << 8
		| i[j + 3] & 0xff;
	}
	
	private static short readShort(byte[] i, int j) {
		// The cast makes values from 0x8000 up negative. loadUnitSlots masks the result back to
		// unsigned, but the other callers do not.
		return (short)((i[j] & 0xff) << 8 | i[j + 1] & 0xff);
	}
	
	/**
	 * Little-endian counterpart of readInt.
	 */
	private static int readIntLE(byte[] i, int j) {
		return i[j + 3] << 24 | (i[j + 2] & 0xff) << 16 | (i[j + 1] & 0xff) << 8
		| i[j] & 0xff;
	}
	
	/**
	 * Binary search over the bit position. Example: 1000 gives 9. Zero and negative input give 0.
	 */
	private static int floorLog2(int i) {
		int k = 0;
		int l;
		if (i >= 65536)
		{
			k += 16;
			l = 16777216;
		}
		else
			l = 256;
		if (i >= l)
		{
			k += 8;
			l <<= 4;
		}
		else
			l >>= 4;
		if (i >= l)
		{
			k += 4;
			l <<= 2;
		}
		else
			l >>= 2;
		if (i >= l)
		{
			k += 2;
			l <<= 1;
		}
		else
			l >>= 1;
		if (i >= l)
			k++;
		return k;
	}
	
	public static int clamp(int i, int j, int k)
	{
		return i <= k ? i >= j ? i : j : k;
	}
	
	// returns a random value between low and high, both included
	public static int randomRange(int i, int j)
	{
		if (j == i)
			return i;
		if (j < i)
		{
			int k = j;
			j = i;
			i = k;
		}
		return Math.abs(random.nextInt()) % (j - i + 1) + i;
	}
	
	
	public static int approxDistance(int i, int j)
	{
		if (i < 0)
			i = -i;
		if (j < 0)
			j = -j;
		int k = i;
		k = k > j ? j : k;
		// Returns max + 3/8 of min. Example: (3, 4) gives 7 - 1 - 0 + 0 = 6 against an exact 5.
		return i + j - (k >> 1) - (k >> 2) + (k >> 3);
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
	public static int distance(int i, int j)
	{
		if (i < 0)
			i = -i;
		if (j < 0)
			j = -j;
		// Each term is about the square over 256, and the root restores the scale. Example: (768,
		// 1024) gives 2304 + 4096 = 6400, and the root of 6400 * 256 is 1280, i.e. 3, 4, 5 in
		// units of 256.
		return sqrtApprox((i >> 8) * i + (j >> 8) * j);
	}
	
	public static int projectedDistance(int i, int j)
	{
		// The second coordinate adds its own half and quarter, so it is scaled by 1.75.
		return approxDistance(1345 * i / 1056 + 818 * j / 672, -450 * i
		/ 1056 + 274 * j / 672 + (-450 * i / 1056 + 274 * j / 672 >> 1)
		+ (-450 * i / 1056 + 274 * j / 672 >> 2));
	}
	
	// true when (x, y) projects onto the segment between (x1, y1) and (x2, y2)
	public static boolean isSameSide(int x, int y, int x1, int y1, int x2, int y2)
	{
		int dx = x1 - x2;
		int dy = y1 - y2;
		int c = x2 * x - x1 * x + y2 * y - y1 * y;
		return dx * x1 + dy * y1 + c > 0 ^ dx * x2 + dy * y2 + c > 0;
	}
	
	// true when (x, y) lies within i1 of the segment from (x2, y2) to (x3, y3)
	public static boolean isPointNearSegment(int x, int y, int x2, int y2, int x3, int y3, int i1)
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
			if (Math.abs(-dy * x + dx * y + x3 * y2 - x2 * y3) <= i1
			* approxDistance(dx, dy))
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	// Newton iteration towards sqrt(i * 256)
	public static int sqrtApprox(int i)
	{
		if (i == 0)
			return 0;
		int l = i;
		int k1 = 0;
		do
		{
			// Converges from above towards sqrt(i * 256) and stops once a step moves by less than
			// 256, so the result can sit up to about 256 above the exact root.
			int j = l + i / l * 256 >> 1;
			int i1 = l >= j ? l - j : j - l;
			if (i1 < 256)
				break;
			l = j;
		} while (true);
		return l;
	}
	
	// record count, then 67 bytes per record
	private static void loadRecords() {
		// Any failure is swallowed. recordData keeps its old value if the resource cannot be read.
		try {
			DataInputStream datainputstream = new DataInputStream(
					"/f7".getClass().getResourceAsStream("/f7"));
			mapHeight = datainputstream.readByte();
			recordData = new byte[mapHeight * 67];
			datainputstream.readFully(recordData);
			datainputstream.close();
		} catch (Exception e) {
		}
	}
	
	public static void incrementHit(int i, int j)
	{
		hitCounts[i][j]++;
	}
	
	// writes a six-byte entry to cardStates for side i
	public static void recordEvent(int i)
	{
		Slot slot;
		callCount++;
		// Mode 99 credits the shooter. Otherwise a recorded scorer is used. If the last touch was
		// by slot 0 and the previous touch belongs to side i, the previous toucher is used
		// instead.
		if (difficulty == 99)
			slot = GameState.shooter;
		else if (Slot.scorer != null)
			slot = Slot.scorer;
		else if (Slot.lastTouch != null
				&& Slot.lastTouch.slotIndex == 0
				&& Slot.previousTouch != null
				&& Slot.previousTouch.team.side == i)
			slot = Slot.previousTouch;
		else
			slot = Slot.lastTouch;
		int i2;
		// Uses the combined score minus one as the entry index, so the score must already include
		// this goal. From the hundredth goal on nothing is stored, though callCount still counts
		// the call.
		if ((i2 = GameState.homeTeam.score + GameState.awayTeam.score - 1) >= 100)
			return;
		
		cardStates[i2 * 6] = (byte)i;
		cardStates[i2 * 6 + 2] = (byte)slot.team.side;
		
		if(difficulty == 3 || difficulty == 4){
			// Modes 3 and 4 add 90 to the minute. Example: minute 10 is stored as 100.
			cardStates[i2 * 6 + 3] = (byte)(minutes + 90);
		}
		else if (difficulty ==99){
			if(isBusy){
				cardStates[i2 * 6 + 3] = (byte)-2;
			}
			else
				cardStates[i2 * 6 + 3] = (byte)-1;
		}
		else{
			cardStates[i2 * 6 + 3] = (byte)minutes;
		}
		
		cardStates[i2 * 6 + 4] = (byte)seconds;
		
		// past the time limit of the mode the minute is capped and the seconds cleared
		if(difficulty >= 1 && difficulty <=4)
		{
			final int[] times = new int[] {45, 90, 15, 30};
			if(minutes>=times[difficulty - 1])
			{
				// Example: mode 3 at minute 20 reaches its limit of 15 and is stored as 105 with 0
				// seconds.
				cardStates[i2 * 6 + 3] = (byte)(times[difficulty - 1]+ ((difficulty>=3)? 90:0) );
				cardStates[i2 * 6 + 4] = (byte)0;
			}
		}
		
		if (slot.team.side == 0)
		{
			cardStates[i2 * 6 + 5] = (byte)-1;
			final String abbrev = stringArrayD[slot.slotIndex];
			for (int key = 0; key < 21; key++)
			{
				if (abbrev == slotNames[0][key])
					cardStates[i2 * 6 + 1] = cardInfo[0 * 294 + key * 14 + 8];
				if (Slot.assist != null
				&& stringArrayD[Slot.assist.slotIndex] == slotNames[0][key]
				&& Slot.assist != slot)
					cardStates[i2 * 6 + 5] = cardInfo[0 * 294 + key * 14 + 8];
			}
		}
		else
			cardStates[i2 * 6 + 1] = (byte)slot.slotIndex;
	}
	
	
	private static void loadMainData() {
		packedData = new byte[75068];
		// loadShortNames reads packedData, so it must come after this.
		readResource("/d", packedData);
		loadShortNames();
		layoutData = new byte[4608+257];
		readResource("/cb", layoutData);
	}
	
	private static void loadShortNames()
	{
		// assumes packedData is loaded
		int n;
		if (unitNames == null)
			unitNames = new String[208];
		for (n = 0; n < 208; n++)
			unitNames[n] = new String(packedData, 208 + 15 * n
					+ 3, 3);
	}
	
	
	private static void loadLongNames() {
		// Allocated only while null, so the first cellCount fixes the length. Entries whose type
		// is -1 stay null.
		if (itemNames == null)
			itemNames = new String[cellCount == 56 ? cellCount + 2
					: cellCount];
		for (int n = 0; n < (cellCount == 56 ? cellCount + 2
				: cellCount); n++)
			if (cardTypes[n] != -1) {
				int i = 208 + 15 * cardTypes[n];
				int start = 0;
				int len = 0;
				start = readShort(packedData, i);
				i += 2;
				len = packedData[i];
				itemNames[n] = readString(start, len);
			}
	}
	
	private static void loadUnitFlags() {
		// Loads packedData on demand. Two extra cells are used in board mode 4.
		if (packedData == null)
			loadMainData();
		for (int n = 0; n < (boardMode == 4 ? cellCount + 2 : cellCount); n++)
			if (cardTypes[n] == -1)
				boardCells[n][0] = -1;
			else
				boardCells[n][0] = packedData[cardTypes[n]];
	}
	
	/**
	 * Mode 6 gives 0 for 0-3, 1 for 4-6, 2 for 7-10 and 3 from 11 on. Mode 7 adds one step per 5.
	 * Any other mode gives 0.
	 */
	private static int terrainBonus(int idx, int mode) {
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
	private static void loadUnit(int n, int id, int team)
	{
		int i;
		i = 208 + 15 * id; // start of the record
		int start = 0;
		int len = 0;
		start = readShort(packedData, i);
		i += 2;
		len = packedData[i++]; // length of name
		
		playerNames[n] = readString(start, len);
		
		int attack;
		int defense;
		int coord;
		int speed;
		int trait;
		// Bytes 3 to 5 hold the short name read by loadShortNames. Bytes 6 to 9 follow, one nibble
		// for each kit, then byte 10 holds the team id.
		i += 3;
		attack = packedData[i++] & 0xFF;
		defense = attack & 0x0F;
		attack >>= 4;
		coord = packedData[i++] & 0xFF;
		int agility = coord & 0x0F;
		coord >>= 4;
		speed = packedData[i++] & 0xFF;
		int speed2 = speed & 0x0F;
		speed >>= 4;
		trait = packedData[i++] & 0xFF;
		int trait2 = trait & 0x0F;
		trait >>= 4;
		int finesse;
		int awareness;
		if (n == 0) {
			managerID = packedData[i++];
			GameState.homeTeam.setTeamId(managerID);
		} else {
			playerTwoSel = packedData[i++];
			GameState.awayTeam.setTeamId(playerTwoSel);
		}
		int style = 19;
		if ((cursorY4 >> 3) == 2) {
			style = (id != 64) && (id != 66) ? 13
					: 19;
		} else if ((cursorY4 >> 3) == 3) {
			style = (id == 53) ? 19 : 13;
		} else if ((cursorY4 >> 3) == 4) {
			style = (id != 72) && (id != 76) ? 14
					: 13;
		}
		finesse = 19;
		awareness = 19;
		
		if (team == 0) {
			unitStances[n] = (byte) attack;
			Hud.buildPlayerSprite(n, finesse, attack, coord, speed, style, awareness, false,
					cameraMode == 1, trait, 0);
		} else {
			unitStances[n] = (byte) defense;
			Hud.buildPlayerSprite(n, finesse, defense, agility, speed2, style, awareness, false,
					cameraMode == 1, trait2, 0);
		}
		if (n == 1) {
			bottomPaletteIndices[0] = (byte) attack;
			bottomPaletteIndices[1] = (byte) defense;
		}
		
		// Must run before the loop below, which reads the raw colour byte this writes at offset 9
		// and then overwrites it with a sprite index.
		loadUnitSlots(n, id);
		
		byte temp6 = packedData[i++];
		
		// Each nibble becomes 7 minus itself, so 0 to 15 maps to 7 down to -8. Example: nibble 2
		// gives 5, nibble 12 gives -5. Byte 14 below is kept raw.
		adjustments[n][0] = (byte)(7 - ((temp6 >> 4) & 0x0F));
		adjustments[n][1] = (byte)(7 - (temp6 & 0x0F));
		temp6 = packedData[i++];
		adjustments[n][2] = (byte)(7 - ((temp6 >> 4) & 0x0F));
		adjustments[n][3] = (byte)(7 - (temp6 & 0x0F));
		temp6 = packedData[i++];
		adjustments[n][4] = (byte)(7 - ((temp6 >> 4) & 0x0F));
		adjustments[n][5] = (byte)(7 - (temp6 & 0x0F));
		
		temp6 = packedData[i];
		adjustments[n][6] = (byte)((temp6 >> 4) & 0x0F);
		adjustments[n][7] = (byte)(temp6 & 0x0F);
		
		// one sprite per distinct look; slots with the same look share it
		int slotUsed = 0;
		byte[][] tempV = new byte[22][4];
		for (int s = 0; s < 21; s++) {
			
			int offset = n * 294 + s * 14; // location in cardInfo
			int color = cardInfo[offset + 9] & 0xFF;
			
			// Bits 2-3 give the border, bits 6-7 the highlight (12 to 15) and bits 4-5 the
			// foreground (15 to 18). Example: 0xB4 gives border 1, highlight 14, foreground 18.
			byte border = (byte)((color >> 2) & 0x03);
			byte highlight = (byte)(12 + ((color >> 6) & 0x03));
			byte foreground = (byte)(15 + ((color >> 4) & 0x03));
			if (border == 2)
				foreground = highlight;
			// The checks go in priority order, so the first matching bit decides the condition.
			int condition = 0;
			if ((cardInfo[offset + 6] & 0x20) != 0)
				condition = 5;
			else if ((cardInfo[offset + 6] & 0x10) != 0)
				condition = 4;
			else if ((cardInfo[offset + 6] & 0x02) != 0)
				condition = 3;
			else if ((cardInfo[offset + 6] & 0x04) != 0)
				condition = 2;
			else if (cardInfo[offset + 0] == 0)
				condition = 1;
			if (s == 0)
				Hud.buildPlayerSprite(2 + n, 6, 6, 6, 6, highlight, foreground,
						border == 1, cameraMode == 1, trait, condition);
			
			boolean bExist = false;
			// Starts at 1, so the look stored at entry 0 is never matched and always gets its own
			// sprite.
			for (int a = 1; a < slotUsed; a++) {
				if (tempV[a][0] == foreground
				&& tempV[a][1] == highlight
				&& tempV[a][2] == condition
				&& tempV[a][3] == border) {
					bExist = true;
					cardInfo[offset + 9] = (byte)(6
							+ n * 22 + a);
					break;
				}
			}
			
			if (bExist == false) {
				tempV[slotUsed][0] = foreground;
				tempV[slotUsed][1] = highlight;
				tempV[slotUsed][2] = (byte) condition;
				tempV[slotUsed][3] = border;
				boolean bEnlarge = false;
				bEnlarge = cameraMode == 1;
				if (team == 0)
					Hud.buildPlayerSprite(n * 22 + slotUsed + 6, finesse, attack, coord, speed,
							highlight, foreground, border == 1, bEnlarge, trait, condition);
				else
					Hud.buildPlayerSprite(n * 22 + slotUsed + 6, finesse, defense, agility, speed2,
							highlight, foreground, border == 1, bEnlarge, trait2, condition);
				// Sprite indices run from 6 + n * 22, with 22 reserved per team and at most 21
				// used.
				cardInfo[offset + 9] = (byte)(6 + n * 22 + slotUsed);
				slotUsed++;
			}
			
		}
	}
	
	
	// get player name
	private static String readName(int team, int i) {
		String result;
		int directions = 3328 + (team * 21 + i) * 9;
		int start = readShort(packedData, directions);
		directions += 2;
		int type = packedData[directions];
		
		int length = type & 0xFF;
		length >>= 4;
		
		result = readString(start, length);
		return result;
	}
	
	
	private static int findAttackSlot(int type)
	{
		// Example: type 3 becomes 2, and type 7 stays 7.
		if ((stage < 15) && stageIndex > 5)
			type = type + (type + 1) / 8 - 1;
		
		// Scans from slot 10 down, so the highest matching slot wins. 8 is returned when none has
		// 4 in the low nibble of its byte 4.
		for (int s = 10; s >= 0; s--)
		{
			int offset = 3328 + (type * 21 + s) * 9;
			offset += 2;
			int mask = packedData[offset + 2] & 0x0F;
			
			if (mask == 4)
				return s;
		}
		
		return 8;
	}
	
	
	
	// fills slotNames and the 14-byte cardInfo entries of a team from its 9-byte slot records
	private static void loadUnitSlots(int n, int id) {
		
		for (int s = 0; s < ((boardMode == 4) && (stage < 15) ? 21 : 21); s++) {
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
				start = readShort(packedData, i) & 0x0000FFFF;
				i += 2;
				len = packedData[i];
				type = len & 0xFF;
				len = type;
				len >>= 4;
				i++;
				
				slotNames[n][s] = readString(start, len);
				
				start = packedData[i];
				cardInfo[offset + 2] = (byte) (7 - ((start >> 4) & 0x0F));
				cardInfo[offset + 3] = (byte) (7 - (start & 0x0F));
				
				i++;
				start = packedData[i];
				cardInfo[offset + 1] = (byte) (7 - ((start >> 4) & 0x0F));
				cardInfo[offset + 0] = (byte) (7 - (start & 0x0F));
				
				i++;
				start = packedData[i];
				cardInfo[offset + 10] = (byte) (7 - ((start >> 4) & 0x0F));
				cardInfo[offset + 11] = (byte) (7 - (start & 0x0F));
				
				i++;
				byte temp6 = packedData[i];
				
				// Example: 0x5B stores 3 here, 27 at offset 13 and 11 at offset 5.
				cardInfo[offset + 12] = (byte)(temp6 & 0x07);
				cardInfo[offset + 13] = (byte)(((temp6 >> 3) & 0x1F) + 16);
				
				cardInfo[offset + 7] = (byte)(type & 0x0F);
				
				i++;
				cardInfo[offset + 9] = (packedData[i]); // color
				if (currentScreen == 103
				|| currentScreen == 110
				|| currentScreen == 104
				|| currentScreen == 135){
					randomizeStance(n, s);
				}
				
				// Offset 4 is only written by randomizeStance on the listed screens.
				cardInfo[offset + 5] = (byte)(temp6 & 0x0F);
				
				i++;
				cardInfo[offset + 6] = (packedData[i]);
				
				
				cardInfo[offset + 8] = (byte)s;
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
			cardInfo[offset + stanceOffset] = 1;
		}
		else if (luck <= 70)
		{
			cardInfo[offset + stanceOffset] = 0;
		}
		else
		{
			cardInfo[offset + stanceOffset] = 2;
		}
	}
	
	
	
	// returns the number of bytes read, or -1 on failure
	private static int readResource(String s, byte[] abyte0) {
		Object obj = null;
		try {
			InputStream inputstream = s.getClass().getResourceAsStream(s);
			int i = inputstream.read(abyte0);
			inputstream.close();
			return i;
		} catch (Exception exception) {
		}
		return -1;
	}
	
	// reads a string from the text pool at the end of packedData
	private static String readString(int start, int len) {
		char[] ac = new char[len];
		int i;
		for (i = 0; i < len; i++)
			ac[i] = (char) (packedData[start + 42640 + i] & 0xff);
		String s;
		return s = new String(ac, 0, i);
	}
	
}
